/*
 * Connects a host app to the Qonversion SDK through the ICustomLibrary interface. createImpl reads
 * an activity, project key and Adjust id from a map, initializes Qonversion in analytics mode,
 * then starts a timer; syncPurchases starts another. Each timer waits ten seconds, posts a
 * purchase sync to the handler's thread, and cancels the timer held in the field.
 */
package com.dalbelio.qonversion;

import android.app.Activity;
import android.os.Handler;

import com.dalbelio.customlib.ICustomLibrary;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionConfig;
import com.qonversion.android.sdk.dto.QLaunchMode;
import com.qonversion.android.sdk.dto.QUserProperty;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class QonversionImpl implements ICustomLibrary {
    private static final String TAG = "!*** QonversionImpl";

    private Timer m_timerQonversion;
    private TimerTask m_qonversionTask;
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper and later
     * runs timer work there.
     */
    private Handler m_timerHandler = new Handler();

    public QonversionImpl() {
    }

    public void Log(String _msg) {
        // Logging is disabled.
    }

    @Override
    public void checkLicense(HashMap<String, Object> values) {
    }

    @Override
    public void createImpl(HashMap<String, Object> params) {
        Log("createImpl");

        // A missing "Activity" entry fails with a NullPointerException when the config is built;
        // entries of the wrong type fail the cast.
        Activity activity = (Activity) params.get("Activity");
        String projectKey = (String) params.get("projectKey");
        String adjustUserId = (String) params.get("adjustUserId");
        Log("projectKey: " + projectKey + "   adjustUserId: " + adjustUserId);

        QonversionConfig config = new QonversionConfig.Builder(activity.getApplication(), projectKey, QLaunchMode.Analytics)
                .build();
        Qonversion.initialize(config);

        // The Adjust property is set only after initialize, because it goes through the shared
        // instance, and it is skipped for a null or empty id.
        if (adjustUserId != null && !adjustUserId.isEmpty()) {
            Qonversion.getSharedInstance().setProperty(QUserProperty.AdjustAdId, adjustUserId);
        }

        startScheduler();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume(String url) {
    }

    public void onDestroy() {
    }

    public void connect() {
    }

    public void checkAge(){
    }

    public void syncPurchases() {
        Log("sendPurchaseEvent");
        startScheduler();
    }

    public void onPurchase() {
    }

    private void startScheduler() {
        Log("start timer");

        m_timerQonversion = new Timer();
        m_qonversionTask = new TimerTask() {
            @Override
            public void run() {
                m_timerHandler.post(new Runnable() {
                    public void run() {
                        Log("syncPurchases");
                        Qonversion.getSharedInstance().syncPurchases();
                        // The sync runs on its first firing, after 10000 ms, and this cancel stops
                        // the 20000 ms repeat.
                        m_timerQonversion.cancel();
                    }
                });
            }
        };
        m_timerQonversion.schedule(m_qonversionTask, 10000, 20000);
    }
}
