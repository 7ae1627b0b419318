// Stand-in for the Facebook SDK (com.facebook.CallbackManager): not the real SDK. Only declared
// by the project's code, never called.
package com.facebook;

public interface CallbackManager {
}
