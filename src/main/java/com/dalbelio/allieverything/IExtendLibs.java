package com.dalbelio.allieverything;

import android.app.Activity;

/**
 * An optional library that GameService loads by class name, so the build may leave it out.
 */
public interface IExtendLibs {
    /**
     * Starts the library; its results go to listener.
     */
    void init(Activity activity, IRemoteConfigListener listener);
}
