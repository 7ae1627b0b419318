// Stand-in for the Facebook SDK (com.facebook.applinks.AppLinkData): not the real SDK.
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * No install here came through an app link, so the deferred lookup answers null, on the main
 * thread.
 */
public class AppLinkData {
    private final Bundle m_arguments;

    private AppLinkData(Bundle arguments) {
        m_arguments = arguments;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(null));
    }

    public Bundle getArgumentBundle() {
        return m_arguments;
    }
}
