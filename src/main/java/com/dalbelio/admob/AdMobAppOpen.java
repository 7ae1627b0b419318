/*
 * Loads and shows one AdMob app-open ad for a single ad unit, and reports each stage to an ads
 * manager through notify calls. init starts the Mobile Ads SDK, and the first load begins when
 * that completes. loadAd keeps at most one ad loading or cached, using isLoadingAd and the
 * appOpenAd reference as guards. showAdIfAvailable moves to the UI thread, attaches revenue and
 * full-screen callbacks to the cached ad, then shows it; dismissal or a show failure clears the ad
 * and starts the next load. init must run first, because the other methods use the activity,
 * manager and ad id it stores.
 */
package com.dalbelio.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dalbelio.ads.base.IAdmobAppOpen;
import com.dalbelio.ads.base.IAdsManager;

import java.util.HashMap;
import java.util.Map;

public class AdMobAppOpen implements IAdmobAppOpen {
    /**
     * Placement from the latest show request, read later inside the paid-event callback, so a
     * newer show call changes what an earlier ad's revenue event reports.
     */
    String m_placement;
    private String m_adId;
    private Activity m_activity;
    private IAdsManager m_adsManager;

    private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    long m_startLoadTime = 0;
    /**
     * Seconds taken by the last successful load; it stays 0 until one succeeds and is left
     * unchanged by failures.
     */
    float m_loadTime = 0;

    @Override
    public void init(Activity activity, IAdsManager adsManager, String adId){
        Log("init");
        m_adId = adId;
        m_activity = activity;
        m_adsManager = adsManager;

        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAd();

            }
        });
    }

    private boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void loadAd() {
        Log("load ad 1");
        // Returns early so a second request is never started while one is in flight or an unshown
        // ad is still cached.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        m_startLoadTime = System.currentTimeMillis();
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                m_activity, m_adId, request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final AppOpenAd ad) {
                        Log("Ad was loaded.");
                        appOpenAd = ad;
                        isLoadingAd = false;
                        // Converts elapsed milliseconds to seconds, for example a start at 1000 ms
                        // and a load at 3500 ms gives 2.5.
                        m_loadTime = (System.currentTimeMillis() - m_startLoadTime) / 1000.0f;
                        // Code 7 carries string status events to the manager; code 8, used in the
                        // paid callback, carries the revenue map.
                        m_adsManager.notify(7, "admob_appopen_load");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log(loadAdError.getMessage());
                        isLoadingAd = false;
                        m_adsManager.notify(7, "admob_appopen_load_error");

                    }
                });
    }

    @Override
    public boolean hasAppOpen() {
        Log("hasAppOpen: "+ isAdAvailable());
        return isAdAvailable();
    }
    
    @Override
    public void showAdIfAvailable(String placement){
        Log("showAdIfAvailable");
        m_placement = placement;
        

        // Showing and callback setup are posted to the activity's UI thread, so this method
        // returns before the ad is shown.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAdIfAvailable_();

            }});

    }


    
    private void showAdIfAvailable_() {
        // Sent before any check, so every request is reported, including one dropped because an ad
        // is already showing, which sends no error event.
        m_adsManager.notify(7, "admob_appopen_want_to_show");
        

        if (isShowingAd) {
            Log("The app open ad is already showing.");
            
            return;
        }

        if (!isAdAvailable()) {
            Log("The app open ad is not ready yet.");
            // Starts a load so that a later show request can succeed; the current request is not
            // retried.
            loadAd();
            m_adsManager.notify(7, "admob_appopen_want_to_show_error");
            return;
        }
        appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                String currency = adValue.getCurrencyCode();
                long priceMicros = adValue.getValueMicros();
                // Micros are millionths of the currency unit, so 2,500,000 micros becomes 2.5.
                double revenue = (double) priceMicros / 1000000L;
                int precision = adValue.getPrecisionType();
                Log("Currency: " + currency);
                Log("priceMicros: " + priceMicros);
                Log("revenue: " + revenue);
                Log("precision: " + precision);
                Log("placement: " + m_placement);

                Map<String, Object> data = new HashMap<String, Object>();

                data.put("AdType", "APPOPEN");
                data.put("Network", "ADMOB");
                data.put("Placement", m_placement);
                // A negative value is clamped to 0 before it is reported.
                if (revenue < 0) revenue = 0;
                data.put("Revenue", revenue);

                m_adsManager.notify(8, data);
                m_adsManager.notify(7, "admob_appopen_paid");
            }
        });

        appOpenAd.setFullScreenContentCallback(
            new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log("***** onAdDismissedFullScreenContent");
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    // With appOpenAd cleared, the loadAd call below passes its guard.
                    isShowingAd = false;

                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log("***** onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;

                    // Same reset as on dismissal, so a failed show still leads to a fresh load.
                    loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log("***** onAdShowedFullScreenContent");
                }

                @Override
                public void onAdClicked() {
                    // Called when the ad is clicked.
                    Log("***** onAdClicked");
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log("***** onAdImpression");
                }
            });

        // Reported just before show is called, not when the SDK confirms the ad appeared.
        m_adsManager.notify(7, "admob_appopen_watched");
        // Set before show so that a show request arriving while the ad is on screen returns early.
        isShowingAd = true;
        appOpenAd.show(m_activity);
    }

    void Log(String value) {
    }

    @Override
    public float getLoadTime() {
        return m_loadTime;
    }
}
