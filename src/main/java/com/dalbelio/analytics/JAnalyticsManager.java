/*
 * Loads whichever analytics provider implementations are present by reflection, keeps them in the
 * shared static map keyed by the name constants, and forwards lifecycle callbacks, events, ad
 * revenue and purchase data to them. init must run first: it stores the game service and activity
 * that later calls use, and initializes each provider either at once or after a per-name delay on
 * the main thread. After that it starts the user-id linking poll and the first daily-active check.
 * As the listener handed to every provider, the class routes their ready, A/B-test and
 * verification callbacks back to the game service or across providers, such as copying one
 * provider's user id into another's profile. The day boundary for "dau" and a few once-only
 * markers persist through Game.getGameResource() settings, while several forwards run on
 * background threads that read the same synchronized map.
 */
package com.dalbelio.analytics;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;
import com.dalbelio.iAnalytics.IAnalyticsProvider;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Passed as the listener to every provider's init, and as the state listener for the
 * install-referrer connection.
 */
public class JAnalyticsManager implements IAnalyticsListener, InstallReferrerStateListener {
    private static final String TAG = "!*** AnalyticsManagerJava";
    /**
     * Assigned in init; the callbacks that forward to the game service dereference it, so they
     * rely on init having run.
     */
    GameService m_gameService;
    /**
     * Only read here, by getAdCampaign; while it is null that method returns an empty string.
     */
    public HashMap<String, String> m_tenjinAttributes;
    /**
     * Written by onResume after providers are resumed is not the order: it is cleared before them
     * on resume and set after them on pause.
     */
    private volatile boolean m_isPaused;
    private InstallReferrerClient m_referrerClient;
    /**
     * One thread, so queued setDefaultConfig tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService m_d2dInitAbTestExecutor = Executors.newSingleThreadExecutor();
    /**
     * A new executor and future are created by each setUserId call that finds a provider to link.
     */
    private ScheduledExecutorService m_setUserExecutor;
    private ScheduledFuture<?> m_setUserFuture;
    /**
     * Bound to the main looper, so delayed provider inits run on the main thread whatever thread
     * called init.
     */
    private final Handler m_initHandler = new Handler(Looper.getMainLooper());
    /**
     * Parsed once on first use and then reused; null means the resource has not been read yet.
     */
    private Map<String, Integer> m_initDelays = null;

    /**
     * Keys of mAnalyticsProviders; GDPR is only looked up, by onRequestPermissionsResult.
     */
    public static final String FIREBASE = "Firebase";
    public static final String ADJUST = "Adjust";
    public static final String TENJIN = "Tenjin";
    public static final String FACEBOOK = "FacebookAnalytics";
    public static final String DEV2DEV = "Dev2Dev";
    public static final String APPSFLYER = "AppsFlyer";
    public static final String TIKTOK = "TikTok";
    public static final String GDPR = "gdpr";

    /**
     * Keys looked up in the game resource string table, not provider names.
     */
    public static final String TENJIN_SDK_KEY = "tenjin";
    public static final String DEV2DEV_APP_ID = "dev2dev";
    public static final String APPSFLYER_KEY = "apps_flyer_key";
    public static final String ANALYTICS_INIT_DELAY = "analytics_init_delay";
    public static final String TIKTOK_APP_ID = "tiktok_app_id";
    public static final String NAMEPACKAGE = "namePackage";
    public static final String FIREBASE_CUSTOM_AD = "fireabase_custom_ad";
    public static final String DEV2DEV_AB_TEST_ENABLE = "dev2dev_ab_test_enable";

    public static final String FB_UTM_SOURCE = "fb_utm_source";
    public static final String FB_UTM_MEDIUM = "fb_utm_medium";
    public static final String FB_UTM_CAMPAIGN = "fb_utm_campaign";

    private static final String RESOURCE_STRING = "string";
    /**
     * Static, so shared by every instance. It is a synchronized HashMap, as the polling and async
     * tasks read it off the main thread; iteration order is not the order the providers were added.
     */
    public static Map<String, IAnalyticsProvider> mAnalyticsProviders = Collections.synchronizedMap(new HashMap<>());
    Activity m_mainActivity;

    /**
     * Epoch millis of the midnight that opened the current counted day; 0 means not yet loaded
     * from the "day_start_time" setting.
     */
    long mDayStartTime = 0;
    /**
     * Once either flag is true it is never cleared, so the matching link check is not repeated on
     * later polls.
     */
    boolean stopAppsflyer = false;
    boolean stopFirebase = false;
    /**
     * Set only after a non-empty tracker id has been written, and read inside the synchronized
     * sendAdTrackerIdToD2D.
     */
    private boolean m_adTrackerIdSent = false;

    int debugCount = 0;

    public JAnalyticsManager() {
        Log("JAnalyticsManager");
    }

    /**
     * Providers are registered before setUserId and sendDau, because both do nothing while the map
     * is empty.
     */
    public void init(GameService gameService, Activity activity) {
        Log("init>>");

        m_gameService = gameService;
        m_mainActivity = activity;

        initAnalyticsProviders();
        setUserId();
        sendDau();

        Log("init complete");
        // Runs right after the loop, so providers with a configured delay are in the map but may
        // not have finished init when the game service is told.
        onInitAnalyticsProviders();

        Log("init<<");
    }

    private void onInitAnalyticsProviders() {
        m_gameService.onInitAnalyticsProviders();
    }

    /**
     * Returns init delay ms for provider name from `analytics_init_delay` resource, format: name1:500;name2:1000;...
     */
    private int getInitDelayMs(String name) {
        // Example: "Firebase:500; Adjust:x;Tenjin" gives Firebase→500, logs "Adjust:x" as bad, and
        // skips "Tenjin" silently since it has one part. An empty resource splits to one empty
        // item, leaving the map empty. A repeated name keeps its last value.
        if (m_initDelays == null) {
            m_initDelays = new HashMap<>();
            String delayString = Game.getGameResource().getString(ANALYTICS_INIT_DELAY, "");
            for (String item : delayString.split(";")) {
                String[] parts = item.split(":");
                if (parts.length == 2) {
                    try {
                        m_initDelays.put(parts[0].trim(), Integer.parseInt(parts[1].trim()));
                        continue;
                    } catch (NumberFormatException e) {
                        Log("bad " + ANALYTICS_INIT_DELAY + " item: " + item);
                    }
                }
            }
        }
        Integer value = m_initDelays.get(name);
        // An unlisted name yields 0, which initProvider treats as init at once.
        return value == null ? 0 : value;
    }

    /** Adds provider to the main map and initializes it. If `analytics_init_delay` for this provider set - delays it's init.
     */
    private void initProvider(String name, AnalyticsEverything provider, Map<String, Object> params) {
        // Put before init, so lifecycle forwards, event sends and sendDau already reach a provider
        // whose delayed init is still pending.
        mAnalyticsProviders.put(name, provider);
        int delayMs = getInitDelayMs(name);
        // Zero or negative delays init synchronously on the caller's thread; an exception then
        // propagates to the matching catch in initAnalyticsProviders.
        if (delayMs <= 0) {
            provider.init(this, params);
        } else {
            Log("delayed init " + name + ": " + delayMs + " ms");
            m_initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the activity is gone or finishing, init is skipped and the provider stays
                    // in the map without being initialized.
                    if (m_mainActivity != null && !m_mainActivity.isFinishing()) {
                        try {
                            provider.init(JAnalyticsManager.this, params);
                            Log("delayed init " + name + " ok");
                        } catch (Exception e) {
                            Log("delayed init " + name + " error: " + e);
                        }
                    } else {
                        Log("delayed init " + name + " skipped, activity is gone");
                    }
                }
            }, delayMs);
        }
    }

    private void initAnalyticsProviders() {
        Log("initAnalyticsProviders >>");
        AnalyticsEverything provider;
        // Stored only when empty, so the first launch records its version and later launches keep
        // passing that same value.
        String initialAppVersion = Game.getGameResource().getSetting("initial_app_version", "");
        if (initialAppVersion.isEmpty()) {
            initialAppVersion = m_gameService.getVersion();
            Game.getGameResource().setSetting("initial_app_version", initialAppVersion);
        }
        Log("initial_app_version  " + initialAppVersion);


        try {
            // The class is present only when its module is built in; ClassNotFoundException or a
            // failed construction lands in the catch and the provider is not registered.
            provider = (AnalyticsEverything) Class.forName("com.dalbelio.firebase.FirebaseImpl").newInstance();
            if (provider != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("Context", m_mainActivity);
                params.put("initial_app_version", initialAppVersion);
                params.put("ab_test_group", m_gameService.m_abTestGroup);
                String customAd = Game.getGameResource().getString(FIREBASE_CUSTOM_AD, "");
                params.put("CUSTOM_AD", customAd);
                initProvider(FIREBASE, provider, params);
                Log("init Firebase " + "OK");
            }
        } catch (Exception e) {
            Log("Firebase not found");
        }

        try {
            provider = (AnalyticsEverything) Class.forName("com.dalbelio.adjust.AdjustImpl").newInstance();
            if (provider != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("Context", m_mainActivity);
                initProvider(ADJUST, provider, params);
                Log("init Adjust OK");
            }
        } catch (Exception e) {}

        // Created only when Utils.valid accepts the configured key.
        String tenjin_sdk_key = Game.getGameResource().getString(TENJIN_SDK_KEY, null);
        if (Utils.valid(tenjin_sdk_key)) {
            Log("init Tenjin ");
            Log("init Tenjin sdk key: " + tenjin_sdk_key);
            try {
                provider = (AnalyticsEverything) Class.forName("com.dalbelio.Tenjin.Tenjin").newInstance();
                if (provider != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Context", m_mainActivity);
                    params.put("sdk_key", tenjin_sdk_key);
                    initProvider(TENJIN, provider, params);
                    Log("endCreate tenjin ");
                }
            } catch (Exception exc) {
                Log("error create tenjin ");
            }
        }

        Log("init facebook ");
        try {
            provider = (AnalyticsEverything) Class.forName("com.dalbelio.analytics.facebook.FacebookAnalyticsImpl").newInstance();
            if (provider != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("Context", m_mainActivity);
                initProvider(FACEBOOK, provider, params);
                Log("init facebook ok");
            }
        } catch (Exception exc) {
            Log("error init facebook ");
            exc.printStackTrace();
        }

        // Created only for a non-null, non-empty app id.
        String dev2devAppId = Game.getGameResource().getString(DEV2DEV_APP_ID, null);
        if (dev2devAppId != null && !dev2devAppId.isEmpty()) {
            Log("init dev2dev ");
            try {
                provider = (AnalyticsEverything) Class.forName("com.dalbelio.dev2dev.Dev2DevImpl").newInstance();
                if (provider != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Context", m_mainActivity);
                    params.put("appId", dev2devAppId);
                    params.put("initial_app_version", initialAppVersion);
                    params.put(DEV2DEV_AB_TEST_ENABLE, m_gameService.isAbTestEnable());
                    initProvider(DEV2DEV, provider, params);
                    Log("init dev2dev ok");
                }
            } catch (Exception exc) {
                Log("error create dev2dev ");
            }
        }
        try {
            // Created whenever the class loads; the key is passed as read, even when null.
            provider = (AnalyticsEverything) Class.forName("com.dalbelio.Metrica.AppsFlyerImpl").newInstance();
            if (provider != null) {
                HashMap<String, Object> params = new HashMap<>();
                String appsFlyerKey = Game.getGameResource().getString(APPSFLYER_KEY, null);
                params.put("Context", m_mainActivity);
                params.put(APPSFLYER_KEY, appsFlyerKey);
                initProvider(APPSFLYER, provider, params);
            }
        } catch (Exception e) {
            Log("FatalError: Create AppsFlyer Analytics analytics system");
        }

        // namePackage is read only for the TikTok params below.
        String namePackage = Game.getGameResource().getString(NAMEPACKAGE, null);
        String tiktokAppId = Game.getGameResource().getString(TIKTOK_APP_ID, null);

        // Created only for a non-null, non-empty app id.
        if (tiktokAppId != null && !tiktokAppId.isEmpty()) {
            Log("init TikTok");
            try {
                provider = (AnalyticsEverything) Class.forName("com.dalbelio.tiktok.TikTokImpl").newInstance();
                if (provider != null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("Context", m_mainActivity);
                    params.put(NAMEPACKAGE, namePackage);
                    params.put(TIKTOK_APP_ID, tiktokAppId);
                    initProvider(TIKTOK, provider, params);
                    Log("init TikTok ok");
                }
            } catch (Exception e) {
                Log("error init TikTok: " + e.getMessage());
            }
        }


        Log("initAnalyticsProviders <<");
    }

    /**
     * Permission results go only to the provider stored under GDPR; any exception it throws is
     * swallowed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log("onRequestPermissionsResult>>");
        try {
            IAnalyticsProvider provider = mAnalyticsProviders.get(GDPR);
            if (provider != null) {
                Log("gdpr not null");
                provider.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else Log("gdpr is null");
        } catch (Exception e) {
        }
    }

    /**
     * Providers are resumed before the day check, so a resume that starts a new day sends "dau" to
     * already-resumed providers.
     */
    public void onResume() {
        Log("onResume>>");
        m_isPaused = false;
        for (IAnalyticsProvider iAnalyticsProvider : mAnalyticsProviders.values())
            iAnalyticsProvider.onResume();
        sendDau();

        Log("onResume<<");
    }

    /**
     * Each provider gets onResume first. When DAU reports a new day, every provider in the map
     * also receives "dau". Before the providers are started the day is left unchecked, so a cold
     * start's day is counted when init starts them.
     */
    private void sendDau() {
        if(!mAnalyticsProviders.isEmpty() && DAU()){
            Log("is dau");
            for (IAnalyticsProvider iAnalyticsProvider : mAnalyticsProviders.values())
                iAnalyticsProvider.Event("dau");

        }else{
            Log("no dau");
        }
    }

    /**
     * Providers are paused before the flag is set.
     */
    public void onPause() {
        for (IAnalyticsProvider iAnalyticsProvider : mAnalyticsProviders.values())
            iAnalyticsProvider.onPause();
        m_isPaused = true;
    }

    public void onStop() {
        for (IAnalyticsProvider iAnalyticsProvider : mAnalyticsProviders.values())
            iAnalyticsProvider.onStop();
    }

    /**
     * Closes the install-referrer connection, if one was opened, before destroying providers.
     */
    public void onDestroy() {
        if (m_referrerClient != null) {
            m_referrerClient.endConnection();
        }
        for (IAnalyticsProvider iAnalyticsProvider : mAnalyticsProviders.values())
            iAnalyticsProvider.onDestroy();
    }

    /**
     * First call with no stored value saves today's midnight in the Europe/Moscow zone and returns
     * true. Later, diff is seconds since that midnight: stored at 00:00 of day D, a check at 23:59
     * gives 86340 and false, while 00:00:01 of D+1 gives 86401 and true, and the stored time moves
     * to D+1's midnight. A gap of several days still counts once.
     */
    boolean DAU() {
        Log("check dau");
        Date now = new Date();
        // Used only to format the log line, in the device's default zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (mDayStartTime == 0) {
            mDayStartTime = Game.getGameResource().getSettingLong("day_start_time", 0);
        }
        if (mDayStartTime == 0) {
            Calendar currCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
            currCal.set(currCal.get(Calendar.YEAR), currCal.get(Calendar.MONTH), currCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mDayStartTime = currCal.getTimeInMillis();
            Game.getGameResource().setSettingLong("day_start_time", mDayStartTime);
            return true;
        }
        Calendar currCal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
        // getTimeInMillis is absolute, so the zone matters only for the midnight built by set().
        long currTime = currCal.getTimeInMillis();
        long diff = (currTime - mDayStartTime) / 1000;
        Log("current diff sec: " + diff);
        if (diff > 60 * 60 * 24) {
            currCal.set(currCal.get(Calendar.YEAR), currCal.get(Calendar.MONTH), currCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mDayStartTime = currCal.getTimeInMillis();
            Game.getGameResource().setSettingLong("day_start_time", mDayStartTime);
            Log("new day current time:" + dateFormat.format(now));
            return true;
        }
        return false;
    }

    @Override
    public boolean getResourceBoolean(String key, boolean defaultValue) {
        return Game.getGameResource().getBoolean(key, defaultValue);
    }

    /**
     * Any failure, such as a missing field or a null activity, falls back to defaultValue.
     */
    private String getResourceString(String key, String defaultValue) {
        try {
            int id = getResourceId(key);
            Resources res = m_mainActivity.getResources();
            return res.getString(id);
        } catch (Exception excp) {
            Log("Can't get resource " + key + excp);
        }
        return defaultValue;
    }

    /**
     * Reads the static int field named resource_name from the app's generated R$string class; for
     * package "a.b" and key "x" it loads "a.b.R$string" and reads field x.
     */
    private int getResourceId(String resource_name) throws NoSuchFieldException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException {
        String packageName = m_mainActivity.getPackageName();
        Class res = Class.forName(packageName + ".R$" + RESOURCE_STRING);
        Field field = res.getField(resource_name);
        return field.getInt(null);
    }

    /**
     * The int default is widened to long.
     */
    @Override
    public long getUserSharedPreferences(String key, int defValue) {
        return Game.getGameResource().getSettingLong(key, defValue);
    }

    @Override
    public void setUserSharedPreferences(String key, int val) {
        Game.getGameResource().setSettingLong(key, val);
    }

    /**
     * Both single-attribute setters reach only DEV2DEV and are no-ops while it is absent.
     */
    @Override
    public void setUserPrefs(String key, int value) {
        IAnalyticsProvider iAP = mAnalyticsProviders.get(DEV2DEV);
        if (iAP != null) iAP.setProfileAttribute(key, value);
    }

    @Override
    public void setUserPrefs(String key, String value) {
        IAnalyticsProvider iAP = mAnalyticsProviders.get(DEV2DEV);
        if (iAP != null) iAP.setProfileAttribute(key, value);
    }

    /**
     * runAsync with no executor uses the common ForkJoinPool, so the order against other async
     * forwards is not guaranteed.
     */
    @Override
    public void concatUserPrefs(String key, String value) {
        CompletableFuture.runAsync(() -> {
            IAnalyticsProvider iAP = mAnalyticsProviders.get(DEV2DEV);
            if (iAP != null) {
                iAP.concatProfileAttribute(key, value);
            }
        });
    }

    /**
     * A null map is ignored; otherwise the same map goes to FIREBASE, then to DEV2DEV, each
     * skipped if absent.
     */
    @Override
    public void setUserPrefs(Map<String, String> userPrefs) {
        CompletableFuture.runAsync(() -> {
            if (userPrefs != null) {
                IAnalyticsProvider iAP = mAnalyticsProviders.get(FIREBASE);
                if (iAP != null) iAP.setProfileAttribute(userPrefs);
                iAP = mAnalyticsProviders.get(DEV2DEV);
                if (iAP != null) iAP.setProfileAttribute(userPrefs);
            }
        });
    }

    /**
     * ADJUST wins over APPSFLYER; the chosen provider's null id is returned as null, and "" comes
     * back only when neither is registered.
     */
    public String getUserId() {
        if (mAnalyticsProviders.containsKey(ADJUST)) {
            IAnalyticsProvider ad = mAnalyticsProviders.get(ADJUST);
            String user_id = ad.getUserId();
            if (user_id != null) Log("adjust user id: " + user_id);
            else Log("adjust user id is null ! ");
            return user_id;
        }
        if (mAnalyticsProviders.containsKey(APPSFLYER)) {
            IAnalyticsProvider ad = mAnalyticsProviders.get(APPSFLYER);
            String user_id = ad.getUserId();
            if (user_id != null) Log("appsflyer user id: " + user_id);
            else Log("appsflyer user id is null ! ");
            return user_id;
        }
        return "";
    }

    /**
     * True only for a registered, non-null entry; initialization state is not checked.
     */
    public boolean isAnalyticsEnabled(String name) {
        if (mAnalyticsProviders.containsKey(name)) {
            IAnalyticsProvider analyticsProvider = mAnalyticsProviders.get(name);
            if (analyticsProvider != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * get tenjin campaign name
     */
    public String getAdCampaign() {
        if (m_tenjinAttributes != null) {
            if (m_tenjinAttributes.containsKey("t_campaign")) {
                return m_tenjinAttributes.get("t_campaign");
            }
        }
        return "";
    }

    /**
     * Calls the one-argument public getResourceString, which reads game resources, not the
     * reflective private overload.
     */
    public String getAnalyticsProvidersNames() {
        String names = getResourceString("analytics_libs");
        Log(names);
        return names;
    }

    private boolean isProviderPresent(String id) {
        boolean present = mAnalyticsProviders.containsKey(id);
        Log("*** isProviderPresent:" + id + "  " + present);
        return present;
    }

    /**
     * False for an unregistered name; otherwise the provider's own IsInitialized decides.
     */
    public boolean isAnalyticsProvidersReady(String id) {
        IAnalyticsProvider analyticsProvider = mAnalyticsProviders.get(id);
        if (analyticsProvider != null) {
            return analyticsProvider.IsInitialized();
        }
        return false;
    }

    /**
     * Reads the game resource table with an empty-string default.
     */
    public String getResourceString(String key) {
        return Game.getGameResource().getString(key, "");
    }

    /**
     * Without a "group_name" entry the group name passed on is "".
     */
    @Override
    public void onAbTestConfigUpdate(boolean successful, Map<String, String> attributes) {
        Log("onAbTestConfigUpdate: successful: " + successful);
        String groupName = "";
        if (attributes != null && attributes.containsKey("group_name")) {
            groupName = attributes.get("group_name");
        }

        Log(groupName);
        m_gameService.onAbTestConfigUpdate(successful, groupName);
    }

    /**
     * The task polls every 200 ms until DEV2DEV is in the map, then hands it the config. Since
     * initProvider puts the key before a delayed init runs, this can reach DEV2DEV before its
     * init. An interrupt ends the task with a RuntimeException.
     */
    public void setDefaultConfig(final String config) {
        Log("setDefaultConfig >>");
        m_d2dInitAbTestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (!mAnalyticsProviders.containsKey(DEV2DEV)) {
                    Log("wait init d2d");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                IAnalyticsProvider iAP = mAnalyticsProviders.get(DEV2DEV);
                iAP.setDefaultConfig(config);
                Log("stop wait init dev2dev2");
            }
        });
        Log("setDefaultConfig <<");
    }

    /**
     * The setting is stored as true before connecting, so once saved the referrer is not queried
     * again, even if this attempt fails.
     */
    private void checkInstallReferrer() {
        Log("checkInstallReferrer>>");
        boolean checkInstallReferrer = Game.getGameResource().getSettingBoolean("checkInstallReferrer", false);
        if (!checkInstallReferrer) {
            Log("checkInstallReferrer1");
            Game.getGameResource().setSettingBoolean("checkInstallReferrer", true);
            m_referrerClient = InstallReferrerClient.newBuilder(m_mainActivity).build();
            m_referrerClient.startConnection(this);
        }
        Log("checkInstallReferrer<<");
    }

    /**
     * Only an OK response is handled: the referrer string is parsed into user prefs and the
     * connection is closed.
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            ReferrerDetails response = null;
            try {
                response = m_referrerClient.getInstallReferrer();
                String referrerUrl = response.getInstallReferrer();
                Log("Referrer: " + referrerUrl);
                parseReferrer(referrerUrl);
                m_referrerClient.endConnection();
            } catch (RemoteException e) {
            }

        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    /**
     * Example: "utm_source=abc&utm_medium=cpc&gclid=x" yields jb_source=abc and jb_medium=cpc;
     * gclid has no utm_ prefix and is ignored. Values are not URL-decoded, and an empty map is
     * still forwarded.
     */
    private void parseReferrer(String inParams) {
        // Group 2 is the name after "utm_", and group 3 is the value up to the next '&'.
        String regex = "(^|&)utm_([^&=]+)=([^&]*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(inParams);
        Map<String, String> utmParams = new HashMap<String, String>();
        while (matcher.find()) {
            String key = matcher.group(2);
            String value = matcher.group(3);
            utmParams.put("jb_" + key, value);
        }
        setUserPrefs(utmParams);
    }

    private void sendAnalyticsEvents() {
    }

    /**
     * Does nothing unless AppsFlyer or Firebase is in the map when it is called, so init calls it
     * once the providers are added. Otherwise it polls checkUserId on its own thread every 200 ms,
     * starting at once, and cancels and shuts down after the first true result.
     */
    void setUserId() {
        if (!isProviderPresent(APPSFLYER) && !isProviderPresent(FIREBASE)) return;
        m_setUserExecutor = Executors.newSingleThreadScheduledExecutor();
        m_setUserFuture = m_setUserExecutor.scheduleAtFixedRate(() -> {
            if (checkUserId()) {
                Log("cancel setUser");
                // The first run may come before scheduleAtFixedRate has returned the future.
                if (m_setUserFuture != null) m_setUserFuture.cancel(false);
                m_setUserExecutor.shutdownNow();
            }

        }, 0, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * A provider absent from the map counts as done at once. The poll ends only when both flags
     * are true: with APPSFLYER present and FIREBASE absent, stopFirebase becomes true on the first
     * call and the result waits on checkAppsflyerUserid alone.
     */
    boolean checkUserId() {
        Log("checkUserId>>");

        if (!isProviderPresent(APPSFLYER)) stopAppsflyer = true;
        if (!isProviderPresent(FIREBASE)) stopFirebase = true;

        if (isProviderPresent(APPSFLYER) && !stopAppsflyer)
            stopAppsflyer = checkAppsflyerUserid();
        // This side needs FIREBASE and DEV2DEV together, through checkD2DUserId.
        if (!stopFirebase) stopFirebase = checkD2DUserId();

        Log("setUserId<<");
        return stopAppsflyer && stopFirebase;
    }

    /**
     * Succeeds only when APPSFLYER and DEV2DEV are both registered, DEV2DEV is initialized and the
     * AppsFlyer id is non-empty. The id is then written as "ad_tracker_id" through setUserPrefs,
     * which targets DEV2DEV.
     */
    boolean checkAppsflyerUserid() {
        Log("*** checkAppsflyerUserid");
        IAnalyticsProvider appsFlyer = mAnalyticsProviders.get(APPSFLYER);
        IAnalyticsProvider dev2Dev = mAnalyticsProviders.get(DEV2DEV);
        if (appsFlyer != null && dev2Dev != null) {
            Log("check d2d and appsflyer ready");
            String userId = appsFlyer.getUserId();
            if (dev2Dev.IsInitialized() && userId != null && !userId.isEmpty()) {
                Log("*** set user prefs: " + userId);
                setUserPrefs("ad_tracker_id", userId);
                Log("*** checkAppsflyerUserid:stop");
                return true;
            } else {
                Log("wait d2d and appsflyer");
            }
        }
        return false;
    }

    /**
     * Once both providers report initialized and DEV2DEV's id is non-empty, that id is written as
     * FIREBASE's "user_id" attribute; until then it returns false and the poll repeats.
     */
    boolean checkD2DUserId() {
        Log("*** checkD2DUserId");
        IAnalyticsProvider firebase = mAnalyticsProviders.get(FIREBASE);
        IAnalyticsProvider dev2dev = mAnalyticsProviders.get(DEV2DEV);

        if (firebase != null && dev2dev != null) {
            Log("check d2d and firebase ready");
            boolean inited = firebase.IsInitialized();
            if (dev2dev.IsInitialized() && inited) {
                String userId = dev2dev.getUserId();
                Log("*** set firebase user id: " + userId);
                if (!userId.isEmpty()) {
                    firebase.setProfileAttribute("user_id", userId);
                    Log("*** checkD2DUserId:stop");
                    return true;
                }
            } else {
                Log("wait d2d and firebase");
            }
        }
        return false;
    }

    @Override
    public void onFirebaseReady() {
    }

    /**
     * DEV2DEV and ADJUST readiness both try the send, so whichever callback arrives second finds
     * both ready.
     */
    @Override
    public void onD2DReady() {
        sendAdTrackerIdToD2D();
    }

    @Override
    public void onAdjustReady() {
        sendAdTrackerIdToD2D();
    }

    @Override
    public void onAdjustAttribution(Map<String, String> attributes) {
    }

    /**
     * synchronized, so two ready callbacks on different threads cannot both send. An empty ADJUST
     * id leaves the flag unset, so a later callback can retry.
     */
    private synchronized void sendAdTrackerIdToD2D() {
        if (m_adTrackerIdSent) return;
        IAnalyticsProvider iAPAdjust = mAnalyticsProviders.get(ADJUST);
        IAnalyticsProvider dev2Dev = mAnalyticsProviders.get(DEV2DEV);
        if (iAPAdjust != null && dev2Dev != null && dev2Dev.IsInitialized()) {
            String userId = iAPAdjust.getUserId();
            if (userId != null && !userId.isEmpty()) {
                m_adTrackerIdSent = true;
                dev2Dev.setProfileAttribute("ad_tracker_id", userId);
                Log("*** sendAdTrackerIdToD2D: " + userId);
            } else {
                Log("*** sendAdTrackerIdToD2D: wait adjust adid");
            }

        }
    }

    @Override
    public void onAbTestConfigReceived() {
        m_gameService.onAbTestConfigReceived();
    }

    @Override
    public void onAppsflyerReady() {
    }

    /**
     * Each event type maps to one provider call; other types are skipped, and an unregistered
     * provider makes this a no-op.
     */
    private void sendToProvider(String provider, List<AnalyticsEvent> events) {
        Log("*** send to provider: " + provider);
        IAnalyticsProvider iAP = mAnalyticsProviders.get(provider);

        if (iAP != null) {
            for (AnalyticsEvent event : events) {
                Log("    *** process send to provider: " + provider + ",  " + event.toString());
                if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.SIMPLE_EVENT) {
                    iAP.Event(event.m_eventId);
                } else if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.PARAMS_EVENT) {
                    iAP.Event(event.m_eventId, event.m_eventParams);
                } else if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.AD_EVENT) {
                    iAP.EventAdRevenue(event.m_eventParams);
                } else if (event.m_eventType == AnalyticsEvent.EVENT_TYPE.IN_APP_EVENT) {
                    iAP.EventInApp(event.m_eventParams);
                }
            }
        }
    }

    /**
     * Goes through sendEvent(provider, id, null), so every registered provider gets the plain
     * Event call.
     */
    public void sendEvent(String eventId) {
        for (String provider : mAnalyticsProviders.keySet()) {
            if (provider != null) sendEvent(provider, eventId, null);
        }
    }

    public void sendEvent(String eventId, Map<String, Object> eventParams) {
        for (String provider : mAnalyticsProviders.keySet()) if (provider != null)
            sendEvent(provider, eventId, eventParams);
    }

    /**
     * Null or empty params select the plain Event overload.
     */
    public void sendEvent(String providerName, String eventId, Map<String, Object> eventParams) {
        IAnalyticsProvider iAP = mAnalyticsProviders.get(providerName);
        if (iAP != null) {
            if (eventParams == null || eventParams.isEmpty()) iAP.Event(eventId);
            else {
                iAP.Event(eventId, eventParams);
            }
        }
    }

    /**
     * Only providers that report initialized receive ad revenue.
     */
    public void sendAdRevenueEvent(Map<String, Object> adRevenueArgs) {
        Log("*** sendAdRevenueEvent: params: " + adRevenueArgs.toString());
        for (IAnalyticsProvider iAP : mAnalyticsProviders.values()) {
            if (iAP != null && iAP.IsInitialized()) {
                iAP.EventAdRevenue(adRevenueArgs);
            }
        }
    }

    /**
     * Unlike ad revenue, every registered provider gets the purchase, initialized or not.
     */
    public void sendEventInAppPurchased(HashMap<String, Object> args) {
        for (IAnalyticsProvider iAP : mAnalyticsProviders.values()) {
            Log(iAP.toString());
            iAP.EventInApp(args);
        }
    }

    /**
     * Off the calling thread, the purchase goes to ADJUST only when the "adjust_inapp_event"
     * resource is true, the result is true and ADJUST is registered.
     */
    @Override
    public void verifyInAppCallback(boolean result, Map<String, Object> params) {
        Log("verifyInAppCallback");
        CompletableFuture.runAsync(() -> {
            boolean inAppEvent = getResourceBoolean("adjust_inapp_event", false);
            if (inAppEvent) {
                IAnalyticsProvider iAP = mAnalyticsProviders.get(ADJUST);
                if (result && iAP != null) {
                    iAP.OnVerifiedInApp(params);
                }
            }
        });
    }

    /**
     * Same path as verifyInAppCallback without a verification result to check.
     */
    public void trackExistingSubscription(Map<String, Object> params) {
        CompletableFuture.runAsync(() -> {
            boolean inAppEvent = getResourceBoolean("adjust_inapp_event", false);
            if (inAppEvent) {
                IAnalyticsProvider iAP = mAnalyticsProviders.get(ADJUST);
                if (iAP != null) {
                    iAP.OnVerifiedInApp(params);
                }
            }
        });
    }

    /**
     * Only the named provider receives the step; an unknown name does nothing.
     */
    public void sendTutorialEvent(String providerName, String part) {
        IAnalyticsProvider iAP = mAnalyticsProviders.get(providerName);
        if (iAP != null) {
            iAP.tutorialProgress(part);
        }
    }

    private void Log(String str) {
    }
}
