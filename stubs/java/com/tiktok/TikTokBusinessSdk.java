// Stand-in for the TikTok Business SDK (com.tiktok.TikTokBusinessSdk): not the real SDK.
package com.tiktok;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tiktok.appevents.base.TTAdRevenueEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every call in order (sent(), e.g. "initializeSdk app.id tt123"). Initialisation succeeds
 * when both the app id and the TikTok app id are set, and reports on the main thread.
 */
public class TikTokBusinessSdk {
    private static final List<String> s_sent = new ArrayList<>();

    private TikTokBusinessSdk() {
    }

    public enum LogLevel {
        NONE, INFO, WARN, DEBUG
    }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig {
        final Context context;
        final String accessToken;
        String appId;
        String ttAppId;
        LogLevel logLevel = LogLevel.INFO;

        public TTConfig(Context context, String accessToken) {
            this.context = context;
            this.accessToken = accessToken;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig setLogLevel(LogLevel level) {
            this.logLevel = level;
            return this;
        }
    }

    public static void initializeSdk(TTConfig config, final TTInitCallback callback) {
        record("initializeSdk " + config.appId + " " + config.ttAppId);
        final boolean ok = config.appId != null && !config.appId.isEmpty() && config.ttAppId != null && !config.ttAppId.isEmpty();
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.success();
            else callback.fail(1, "app id or TikTok app id missing");
        });
    }

    public static void startTrack() {
        record("startTrack");
    }

    /**
     * This stub only records the event's text; nothing is queued for sending.
     */
    public static void trackTTEvent(TTAdRevenueEvent event) {
        record("trackTTEvent " + event);
    }

    /**
     * This stub only records the call, unlike the TikTok SDK, whose flush sends queued events to
     * its servers.
     */
    public static void flush() {
        record("flush");
    }

    private static void record(String line) {
        synchronized (s_sent) {
            s_sent.add(line);
        }
    }

    public static List<String> sent() {
        synchronized (s_sent) {
            return new ArrayList<>(s_sent);
        }
    }

    public static void clear() {
        synchronized (s_sent) {
            s_sent.clear();
        }
    }
}
