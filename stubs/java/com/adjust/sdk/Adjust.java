// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): not the real SDK.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps every call in order (sent(), e.g. "trackEvent tok1 callback={level_number=5}"). initSdk
 * makes the adid once per install and, the first time, answers the attribution as organic.
 * Callbacks run on the main thread.
 */
public class Adjust {
    private static final String PREFS = "adjust_standin";
    private static final List<String> s_sent = new ArrayList<>();
    private static final List<OnAdidReadListener> s_adidWaiting = new ArrayList<>();
    private static String s_adid;

    private Adjust() {
    }

    public static void initSdk(AdjustConfig config) {
        record("initSdk " + config.appToken + " " + config.environment);
        SharedPreferences prefs = config.context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String adid = prefs.getString("adid", null);
        if (adid == null) {
            // The adid is made locally as a random UUID without dashes and kept in shared
            // preferences, whereas the Adjust SDK receives it from Adjust's backend.
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).commit();
        }
        List<OnAdidReadListener> waiting;
        synchronized (Adjust.class) {
            s_adid = adid;
            waiting = new ArrayList<>(s_adidWaiting);
            s_adidWaiting.clear();
        }
        for (OnAdidReadListener l : waiting) answerAdid(l, adid);

        final OnAttributionChangedListener listener = config.attributionListener;
        if (listener != null && !prefs.getBoolean("attribution_sent", false)) {
            prefs.edit().putBoolean("attribution_sent", true).commit();
            final AdjustAttribution attribution = new AdjustAttribution();
            attribution.trackerName = "Organic";
            attribution.network = "Organic";
            post(() -> listener.onAttributionChanged(attribution));
        }
    }

    /** Answered once the SDK has started and has an adid. */
    public static void getAdid(OnAdidReadListener listener) {
        String adid;
        synchronized (Adjust.class) {
            adid = s_adid;
            if (adid == null) {
                s_adidWaiting.add(listener);
                return;
            }
        }
        answerAdid(listener, adid);
    }

    public static void trackEvent(AdjustEvent event) {
        // The event is only added to the in-memory record that sent() returns; unlike the Adjust
        // SDK, nothing is sent to Adjust's servers.
        record("trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        record("trackAdRevenue " + adRevenue);
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        record("trackPlayStoreSubscription " + subscription);
    }

    public static void onResume() {
        record("onResume");
    }

    public static void onPause() {
        record("onPause");
    }

    private static void answerAdid(final OnAdidReadListener l, final String adid) {
        post(() -> l.onAdidRead(adid));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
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

    /** Forgets the record and the started SDK, as a new process would. */
    public static void clear() {
        synchronized (s_sent) {
            s_sent.clear();
        }
        synchronized (Adjust.class) {
            s_adid = null;
            s_adidWaiting.clear();
        }
    }
}
