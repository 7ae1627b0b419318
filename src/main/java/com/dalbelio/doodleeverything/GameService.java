/*
 * Connects the native game engine to Android. Native code calls the public methods to reach
 * stores, ads, analytics, social networks, files and device services, and most results go back
 * through the static native callbacks, usually carrying the opaque pointer the native caller
 * passed in. DoodleActivity builds one instance, which is kept as a static singleton and receives
 * the activity's lifecycle calls, passing them on to each optional subsystem. Most subsystems are
 * created by reflection from class names and set to null when the class or its setup fails, so the
 * wrappers check for null and return a default or report failure at once. Purchase, ad and
 * subscription results are often moved onto the engine's common thread with
 * OFAndroidApp.invokeOnCommonThread, analytics work runs on executors, and successful purchases
 * are also kept in the "inapps" setting so they can be listed again later.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalbelio.Utils.Crumbs;
import com.dalbelio.Utils.Utils;
import com.dalbelio.ads.base.IAdsManager;
import com.dalbelio.ads.base.IAdsManagerCallback;
import com.dalbelio.allieverything.IExtendLibs;
import com.dalbelio.allieverything.IRemoteConfigListener;
import com.dalbelio.analytics.JAnalyticsManager;
import com.dalbelio.appinitsystem.IAppInit;
import com.dalbelio.appinitsystem.IAppInitFactory;
import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventProxy;
import com.dalbelio.doodleeverything.alarms.AlarmManager;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackExternalSystem;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;
import com.dalbelio.subscription.ISubscriptionListener;
import com.dalbelio.subscription.ISubscriptionService;
import com.dalbelio.subscription.SubscriptionProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the activity as a ContextWrapper, so inherited Context calls such as getAssets,
 * startActivity and getSystemService reach it. Implements ICppEventProxy so CppEventManager can
 * pass listener attach, detach and events between Java and native code, and IRemoteConfigListener
 * so the remote config library can deliver its key/value map here.
 */
public class GameService extends ContextWrapper implements ICppEventProxy, IRemoteConfigListener {
    /**
     * Folder name under external storage that holds debug assets. It stays null until pathToAssets
     * first runs, and after that it is "" unless debug assets were switched on.
     */
    public static String folderNameToAssets;
    /**
     * Keys read from the game resource settings through getResourceString and the other getters
     * below.
     */
    public static final String APP_NAME = "app_name";
    public static final String PKG_NAME = "PKG_NAME";
    public static final String UDID = "UDID";
    public static final String STORE_ID = "store_id";
    public static final String PLATFORM = "platform";
    public static final String VERSION_TYPE = "version_type";
    public static final String GAME_ID = "game_id";
    public static final String SHORT_GAME_ID = "short_game_id";
    public static final String REVIEW_URL = "review_url";
    public static final String FULL_MARKET_LINK = "fullMarketLink";
    public static final String FAST_SPEED_AD = "fast_speed_ad";
    public static final String HUAWEI_DRM_PUBLIC_KEY = "HUAWEI_DRM_PUBLIC_KEY";
    public static final String HUAWEI_DRM_ID = "HUAWEI_DRM_ID";
    public static final String SUPPORT_REMOTE_NOTIFICATION = "support_remote_notification";
    public static final String SUPPORT_LOCAL_NOTIFICATION = "support_local_notification";
    public static final String SUPPORT_SEND_MAIL = "can_send_mail";
    public static final String TWITTE_CONSUMER_KEY = "twitter_consumer_key";
    public static final String TWITTE_CONSUMER_SECRET = "twitter_consumer_secret";
    public static final String TWITTE_CONSUMER_OAUTH = "twitter_callback_oauth";
    public static final String SUPPORT_FLUSH = "is_need_flush";
    public static final String SIZE_AVAILABLE_RAM = "need_available_ram";
    public static final String APPLICATION = "Application";
    public static final String GAME_SHORT_VARIANT = "GameShortVariant";
    public static final String FACEBOOK_APP_ID = "facebook_app_id";
    public static final String GAME_SERVICE_APP_ID = "game_service_app_id";
    private static final String FILES_DIR_FILE = "file";
    private static final String FILES_DIR_FILES = "files";

    /**
     * Store ids as they appear after lowercasing. compareResourceString and the store checks
     * lowercase the stored STORE_ID value but not these constants, so they must stay lowercase or
     * no match is possible.
     */
    public static final String STORE_ID_PLAYPHONE = "playphone";
    public static final String STORE_ID_GOOGLE = "google";
    public static final String STORE_ID_AMAZON = "amazon";
    public static final String STORE_ID_AMAZON_ARBOR = "amazon_arbor";
    public static final String STORE_ID_TRICOLOR = "tricolor";
    public static final String STORE_ID_HUAWEI = "huawei";
    public static final String STORE_ID_BAZAR = "bazar";
    public static final String STORE_ID_PIXTEL = "pixtel";
    public static final String STORE_ID_NOOK = "nook";

    public static final String HAS_DISABLE_NET = "has_disable_net";
    private static final String TAG = "!*** GameService";
    /**
     * Request code handed to the in-app system when the store is STORE_ID_GOOGLE or
     * STORE_ID_PLAYPHONE, so it can recognise its own results in onActivityResult.
     */
    private static final int GOOGLE_INAPP_ACTIVITY_CODE = 10002;
    /**
     * Used both as a setting key, which the constructor reads and then clears, and as an intent
     * extra key, which onNewIntent reads.
     */
    public static final String LAUNCH_FROM_ALARM = "launchFromAlarm";
    public static final String ORIENTATION_FROM_ACTIVITY = "orientationFromActivity";
    /**
     * Setting that counts launches. The constructor adds one on each new GameService, and
     * initAdsSystem passes the count to the ad manager.
     */
    static final String SESSION_COUNT = "session_count";
    public static final String PLAY_PASS_VERSION = "play_pass_version";
    public static final String DISCORD_URL = "discord_url";
    public static final String INITIAL_APP_VERSION = "initial_app_version";
    public static final String PRODUCT_DETAILS_EAN = "product_details_ean";
    public static final String AB_TEST_GROUP = "ab_test_group";
    /**
     * Delay before preloadWebView builds its throwaway WebView and then starts the ad system.
     */
    private static final long WEBVIEW_PRELOAD_DELAY_MS = 1500L;


    /**
     * Set to true by pathToAssets when the APK asset root lists no files. Assets are then looked
     * for in an external storage folder.
     */
    public static boolean DebugAssets = false;
    /**
     * Directory listings (JSON array strings) keyed by relative path. listDir returns these
     * without touching assets or the file system. cacheDirs fills the map during initGame.
     */
    private Map<String, String> m_cacheDirs;


    /**
     * Maps short in-app ids to full store ids for getFullCorrectedInAppId and
     * getFullOriginalInAppId. While it is null, both methods return their argument unchanged.
     */
    JSONObject correctedInApps;

    /**
     * Static so that the static callbacks and helpers can reach the activity. The constructor sets
     * it, and most instance methods assume it is not null.
     */
    private static DoodleActivity mDoodleActivity;

    /**
     * Singleton set by the constructor. Static methods such as buyInAppSend reach instance helpers
     * like getPurchaseToken through getInstance().
     */
    private static GameService mGameService;
    public static GameService getInstance(){
        return mGameService;
    }

    public String m_abTestGroup = "";

    public IAdsManager mAdManager;
    ScheduledExecutorService m_initAdsSystem = Executors.newSingleThreadScheduledExecutor();
    private AndroidSound mAndroidSound;
    private IInApp mInternalInAppSystem;
    private GSNEverything mGameSocialNetwork;
    private ISocialNetwork mFacebookImpl;
    private ISocialNetwork mGooglePlus;
    private IExtendLibs m_remoteConfig;

    private boolean mLaunchedFromAlarm;

    private ISubscriptionService mSubscriptionService;
    /**
     * Lowercased product ids that retrievePriceList saw with a "sub:" prefix. buildPurchaseData
     * and trackExistingSubscriptions use it to mark purchases as subscriptions, so it stays empty
     * until a price list has been requested.
     */
    private final Set<String> mSubscriptionProductIds = new HashSet<>();
    /**
     * These three flags are static because the static retrievePriceListSend writes them.
     * isPlayPassVersion needs both the resource flag and a successful price list.
     */
    private static boolean m_playPassVersion;
    private static boolean mHaveZeroPriceInApp;
    private static boolean m_priceListRetrived;
    /**
     * Six worker threads for event forwarding. Two events submitted one after the other may run in
     * parallel, so native code and analytics can receive them out of order.
     */
    private final ExecutorService m_sendEventExecutor = Executors.newFixedThreadPool(6);
    /**
     * A single thread, so profile attribute updates reach the analytics manager in the order they
     * were requested.
     */
    private final ExecutorService m_profileAttrExecutor = Executors.newSingleThreadExecutor();

    private static JAnalyticsManager m_analyticsManager;

    /**
     * Written only by the default-network callback registered in startNetworkMonitoring. It stays
     * false until the system reports a network.
     */
    private boolean m_isNetworkAvailable = false;

    private ConnectivityManager.NetworkCallback m_networkCallback;

    /**
     * Cache for getVersion. The empty string means it has not been computed yet.
     */
    String m_versionName = "";

    // Logging is disabled in this build
    private static void Log(final String text){
    }

    /**
     * Unlike Log, this passes the text on to Utils.Log with the class tag.
     */
    private static final void LogTapTap( String text ) {
        Utils.Log( TAG, text );
    }

    private String mDocPath = "";
    /**
     * Returns the external-storage path for an asset when debug assets are active and their folder
     * exists, and otherwise null so that callers read from the APK assets. The folder name is
     * worked out once and then kept in the static folderNameToAssets.
     */
    private String pathToAssets(String path){
        if(folderNameToAssets==null){
            int listSize = 1;
            try {
                // If listing the asset root throws, listSize keeps its value of 1 and debug-asset
                // mode stays off.
                listSize = mDoodleActivity.getAssets().list("").length;
            } catch (IOException e) {}
            // No bundled assets: load them from external storage instead
            if(listSize == 0) DebugAssets = true;
            folderNameToAssets = "";
            if(GameService.DebugAssets){
                // Example: game id "abc", version type "Release", store "google" and a platform
                // without "phone" give "abc-release-google-tablet". getStore and getPlatform
                // return upper case, so they are lowercased again here.
                folderNameToAssets = this.getGameID() + "-" + this.getVersionType().toLowerCase() + "-" + this.getStore().toLowerCase() + "-"
                        + (!this.getPlatform().toLowerCase().contains("phone") ? "tablet" : "phone");
            }
        }
        if(GameService.DebugAssets){
            // The folder is looked up on every call, so creating or removing it takes effect
            // without a restart. Only the folder name itself is cached.
            String sdCardPathToAssets = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderNameToAssets;
            File testFile = new File(sdCardPathToAssets);
            if (testFile.exists()){
                return sdCardPathToAssets + "/" + path;
            }
        }
        return null;
    }

    public void enableWaiting(boolean enabled){
        mDoodleActivity.longOperation(enabled);
    }

    public void showSplash(boolean isVisible){
        mDoodleActivity.splashActivate(isVisible);
    }
    public void showLogo(){
        mDoodleActivity.showLogo();
    }

    public void hideLogo(){
        mDoodleActivity.hideLogo();
    }
    public void setSplashType(String type){
        mDoodleActivity.setTypeSplash(type);
    }



    /**
     * Returns "" both when no in-app system exists and when it has no bonus for the sku, so native
     * code never receives null.
     */
    public String getBonusForInApp(String skuId){
        if(mInternalInAppSystem == null) return "";
        String res = mInternalInAppSystem.getBonusForInApp(skuId);
        if(res == null) res = "";
        return res;
    }


    int m_sessionCount;
    private boolean mIsTablet;


    /**
     * Reads the legacy active-network info. It is null when no network is active, and the three
     * checks below then report false.
     */
    public static NetworkInfo getNetworkInfo(final Context context)
    {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context){
        NetworkInfo info = GameService.getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    public static boolean isConnectedWifi(Context context){
        NetworkInfo info = GameService.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context){
        NetworkInfo info = GameService.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Uses the flag kept by the registered network callback, which requires a validated internet
     * capability. The Wi-Fi and mobile checks use NetworkInfo instead, so the answers can differ
     * for a short time.
     */
    public boolean allInternetConnectionIsAvailable(){
        return isNetworkAvailable();
    }
    public boolean wifiInternetConnectionIsAvailable(){
        if(isConnectedWifi(mDoodleActivity)) return true;
        Log("no wifi connection");
        return false;
    }
    public boolean mobileInternetConnectionIsAvailable(){
        if(isConnectedMobile(mDoodleActivity)) return true;
        Log("no mobile connection");
        return false;
    }

 /**
  * mkdirs creates any missing parents. It returns false when the directory already exists as well
  * as when creation fails.
  */
 public boolean createDirectory(String path) {
     return new File(path).mkdirs();
 }

    /**
     * Overrides ContextWrapper.deleteFile but takes an absolute path instead of a name inside the
     * app's files directory. It returns false when nothing was deleted.
     */
    @Override
    public boolean deleteFile( String path ) {
        return new File( path ).delete();
    }

    /**
     * Checks the APK assets only, not the file system. A leading slash is removed because
     * AssetManager paths are relative.
     */
    public boolean isFileExists(String path){
        if(path.startsWith("/")) path = path.substring(1);
        AssetManager assetManager = getAssets();
        try {
            InputStream stream = assetManager.open(path);
            stream.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Lists a file-system directory as lines of "name,d" or "name,f" (directory or file), each
     * ending in a newline. If the path cannot be listed, listFiles returns null, the loop throws,
     * and the exception is swallowed, leaving "".
     */
    public String getDirList(String path){
        String ret = "";
        try {
            File dir = new File(path);
            File[] filelist = dir.listFiles();

            for (int i = 0; i < filelist.length; i++) {
                ret += filelist[i].getName() + ",";
                if(filelist[i].isDirectory()){
                    ret += "d";
                } else {
                    ret += "f";
                }
                ret += "\n";
            }
        } catch (Exception e){
        }
        return ret;
    }


    /**
     * The singleton and the activity reference must be set first, because initGame and its helpers
     * read mGameService and mDoodleActivity.
     */
    public GameService(DoodleActivity mainActivity){
        super(mainActivity);
        Log("GameService()>>");
        mGameService = this;
        mDoodleActivity = mainActivity;

        // The alarm flag is read and then cleared in the settings, so only this launch sees it.
        // onResume later passes it to native code once.
        mLaunchedFromAlarm = Game.getGameResource().getSetting(LAUNCH_FROM_ALARM,false);
        Game.getGameResource().setSetting(LAUNCH_FROM_ALARM, null);

        // Example: a stored count of 4 becomes 5, is saved, and is reported to the ad manager as
        // "5".
        m_sessionCount = Game.getGameResource().getSetting(SESSION_COUNT, 0) + 1;
        Game.getGameResource().setSetting(SESSION_COUNT, m_sessionCount);
        Log("session: " + m_sessionCount);

        mIsTablet = Utils.isTablet(mDoodleActivity);
        // Starts from the device's tablet check, then applies the orientation stored in the
        // settings.
        int orientation = Game.getGameResource().getInteger(ORIENTATION_FROM_ACTIVITY, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // A stored sensor portrait orientation, which is also the default when none is stored,
        // forces phone layout whatever the device size.
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            mIsTablet = false;
        }

        // Called before initGame so the safe-area array is filled from the activity before native
        // code starts and asks for it.
        getSafeArea();
        initGame();
        Log("GameService()<<");
    }

    /**
     * The order of the steps matters. The document path has to exist before
     * OFAndroidApp.init_onCommonThread receives it, and the analytics manager is created before
     * anything that may send events.
     */
    private void initGame(){
        Log("initGame>>");
        // Registered first so that m_isNetworkAvailable can flip to true while the rest of setup
        // runs. onDestroy unregisters the same callback.
        startNetworkMonitoring();

        m_analyticsManager = new JAnalyticsManager();

        // cacheDirs runs next and calls listDir, which can reach pathToAssets and the resource
        // getters.
        setDocPath();
        cacheDirs();

        // Only the resource half of the check. isPlayPassVersion also needs m_priceListRetrived.
        m_playPassVersion = this.getResourceBoolean(PLAY_PASS_VERSION, false);

        createGooglePlus();

        mAndroidSound = new AndroidSound(mGameService);

        AlarmManager.createNotificationChannel(mDoodleActivity);
        createGameSocialNetwork(false);
        createInternalInAppSystem();
        initRemoteConfig();

        // Starts native code with this service, the document path and the asset manager. It must
        // be the last step so that every subsystem above already exists or is null.
        OFAndroidApp.init_onCommonThread(GameService.mGameService, docPath(), getApplicationContext().getAssets());
        Log("initGame<<");
    }

    /**
     * An existing dataDir/file directory (with any prefix) wins. Otherwise dataDir/files is
     * created and used.
     */
    private void setDocPath(){
        // Both candidate paths pass through makeDocPath, so any prefix applies to both.
        String filesDirPath = makeDocPath(FILES_DIR_FILES);
        String fileDirPath = makeDocPath(FILES_DIR_FILE);

        File filesDir = new File(filesDirPath);
        if (new File(fileDirPath).exists() ){
            mDocPath = fileDirPath;
            Log("present path " + mDocPath);
        } else {
            filesDir.mkdir();
            mDocPath =  filesDirPath;
        }
    }

    /**
     * Builds dataDir/<path>, or dataDir/<path>/<prefix> when an app-init implementation can be
     * loaded by reflection and gives a non-null prefix. Example: dataDir "/data/data/pkg", path
     * "files", prefix "p" gives "/data/data/pkg/files/p".
     */
    private String makeDocPath(String path){
        String ret = path;

        File rootDir = new File(mDoodleActivity.getApplicationInfo().dataDir);

        try{
            // If the implementation class cannot be loaded or created, the exception is swallowed
            // and the path is used without a prefix.
            Class<?> classImpl = Class.forName("com.dalbelio.appinitimpl.AppInitFactory");
            IAppInitFactory internalAppInitFactory = ((IAppInitFactory) classImpl.newInstance());
            if(internalAppInitFactory != null){
                IAppInit internalAppInit = internalAppInitFactory.getImpl();
                if(internalAppInit != null){

                    String prefix = internalAppInit.getDocumentPathPrefix();

                    Log("prefix: " + prefix);

                    if(prefix != null){
                        ret = path + "/" + prefix;
                    }
                } else {
                    Log("com.dalbelio.appinitsystem.IAppInit is null");
                }
            } else {
                Log("com.dalbelio.appinitsystem.IAppInitFactory is null");
            }


        } catch (Exception e){

        }
        // The result is made absolute against the app's data directory, never against the working
        // directory.
        File docDir =  new File (rootDir, ret);
        return docDir.getAbsolutePath();
    }

    public String docPath(){
        return mDocPath;
    }

    /**
     * Loads the in-app factory by reflection, passes it store-specific settings, and wires the
     * default purchase and subscription-restored callbacks. Any exception leaves
     * mInternalInAppSystem null, which makes every in-app entry point do nothing or report
     * failure.
     */
    public void createInternalInAppSystem() {
        Log("createInternalInAppSystem>>");
        // Reset here so that a stale zero-price flag from an earlier system does not carry over.
        // Only retrievePriceListSend sets it again.
        mHaveZeroPriceInApp = false;
        try {
            Class<?> classImpl = Class.forName("com.dalbelio.inappimpl.InAppFactory");
            IInAppFactory inAppSystemFactory = ((IInAppFactory) classImpl.newInstance());
            HashMap<String, Object> mapInAppInit = new HashMap<String, Object>();
            final String storeId = getResourceString( STORE_ID );
            // Only STORE_ID_GOOGLE and STORE_ID_PLAYPHONE, in any letter case, receive the
            // activity, request code and public key. Other stores get an empty init map.
            if (storeId.toLowerCase().equals( STORE_ID_GOOGLE) || storeId.toLowerCase().equals( STORE_ID_PLAYPHONE ) ) {
                Log("STORE_ID_GOOGLE");
                mapInAppInit.put("mMainActivity", mDoodleActivity);
                mapInAppInit.put("mActivityCode", GOOGLE_INAPP_ACTIVITY_CODE);
                mapInAppInit.put("mPublicKey", getResourceString("playstore_public_key"));
            }

            Log("createInternalInAppSystem try");
            mInternalInAppSystem = inAppSystemFactory.createImpl(mapInAppInit);

            // The restore notification comes from the billing library. It is passed on to the
            // common thread before native code is called.
            mInternalInAppSystem.setSubscriptionRestoredCallback(new Runnable() {
                @Override
                public void run() {
                    OFAndroidApp.invokeOnCommonThread(new Runnable() {
                        @Override
                        public void run() {
                            Log("billing message: subscription restored");
                            onBillingSubscriptionRestoredCallback();
                        }
                    });
                }
            });

            // Handles purchases that reach the app without a buyInApp call. It uses opaque 0
            // because no native request pointer is attached to them.
            mInternalInAppSystem.setDefaultBuyInAppCallback(new InAppCallback() {
                @Override
                public void callback(HashMap<String, Object> args) {
                    // Handle the purchase on the common thread
                    OFAndroidApp.invokeOnCommonThread(new Runnable() {
                        @Override
                        public void run() {
                            Log("DefaultBuyInAppCallback:buyInAppSend:");
                            String receiptString = (String)args.get("receiptString");
                            Boolean success = (Boolean)args.get("success");
                            String errorMsg = (String)args.get("errorMsg");
                            String skuId = (String)args.get("inAppId");
                            Log("receiptString: " + receiptString + "  success: " + success + " errorMsg: " + errorMsg + "  inAppId: " + skuId);
                            // Stores and reports the purchase first. Analytics and the extended
                            // purchase event follow, using the same receipt.
                            buyInAppSend(0, receiptString, success, errorMsg, skuId);
                            Log("setDefaultBuyInAppCallback:buyInAppSend:ok");
                            GameService.this.eventBuyInApp(skuId, receiptString, args.get("PurchaseObject"));
                            GameService.this.sendPurchaseEventExtCallback(receiptString);
                        }
                    });
                }
            });

            // onCreate runs only after both callbacks are set, so events raised during start-up
            // already have a handler.
            mInternalInAppSystem.onCreate();
        } catch (Exception e) {
            Log("endCreateInternalInAppSystem:error!!!!! " );
            e.printStackTrace();
            // Null is the signal checked throughout, for example by hasInAppSupport and
            // isInAppEnabled.
            mInternalInAppSystem = null;
        }
        Log("endCreateInternalInAppSystem " + (mInternalInAppSystem!=null)  );
    }

    /**
     * Builds the social-network implementation by reflection. When the class is missing or
     * createImpl throws, mGooglePlus stays null and the connect and share wrappers report failure.
     */
    private void createGooglePlus() {
        Log("createSocialNetwork");
        try {
            Class<?> classImpl = Class.forName("com.dalbelio.socialnetworkimpl.SocialNetworkImpl");
            mGooglePlus = ((ISocialNetwork) classImpl.newInstance());
            HashMap<String, Object> mapSocialNetwork = new HashMap<String, Object>();
            mapSocialNetwork.put("mActivity", mDoodleActivity);
            mapSocialNetwork.put("mService", mGameService);
            mGooglePlus.createImpl(mapSocialNetwork);
        } catch (Exception e) {
            mGooglePlus = null;
        }
        Log("endCreateSocialNetwork " + (mGooglePlus!=null));
    }

    /**
     * Keeps the game-services preference only for STORE_ID_GOOGLE. For other stores the call does
     * nothing.
     */
    private void setSupportGSN(boolean value){
        String storeId = getResourceString( STORE_ID, "" );
        if (storeId.toLowerCase().equals( GameService.STORE_ID_GOOGLE )) {
            Game.getGameResource().setSetting("supportGSN", value);
        }
    }

    /**
     * Returns true when forced or when the store is not STORE_ID_GOOGLE. Otherwise it returns the
     * stored "supportGSN" flag, which defaults to true.
     */
    private boolean getSupportGSN(boolean force){
        if(force) return true;
        String storeId = getResourceString( STORE_ID );
        if(storeId == null || !storeId.toLowerCase().equals( GameService.STORE_ID_GOOGLE )) return true;
        return Game.getGameResource().getSetting("supportGSN", true);
    }

    /**
     * Builds the game social network by reflection, with achievement and leaderboard id maps for
     * the STORE_ID_GOOGLE and Amazon store ids. Reflection or setup exceptions leave
     * mGameSocialNetwork null, and onResume then tries again.
     */
    private void createGameSocialNetwork(boolean force) {
        Log("createGameSocialNetwork>>");

        // Stops only when an instance exists and support is off. If an instance exists and support
        // is on, creation runs again and replaces it. If no instance exists, the stored flag is
        // not consulted here.
        if(mGameSocialNetwork != null && !getSupportGSN(force)) {
            return;
        }

        // The resource can turn off automatic creation at start-up and resume. showAchievements
        // still forces creation by passing true.
        if (Game.getGameResource().getBoolean("disableGSN_onStart",false) && !force) {
            Log("disableGSN_onStart");
            Log("createGameSocialNetwork<<");
            return;
        }
        Log("createGameSocialNetwork 2");
        try {
            String storeId = getResourceString( STORE_ID, "" ).toLowerCase();
            Class<?> classImpl = Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl");
            mGameSocialNetwork = (GSNEverything) classImpl.newInstance();
            Log("createGameSocialNetwork1");
            HashMap<String, Object> mapGameSocialNetwork = new HashMap<String, Object>();
            mapGameSocialNetwork.put("mMainActivity", mDoodleActivity);
            String resourcePrefix = null;
            // Auto-connect follows force, so only an explicit request such as showAchievements
            // connects right away.
            if (storeId.equals(STORE_ID_GOOGLE)) {
                Log("createGameSocialNetwork2");
                resourcePrefix = "google_";
                String appId = getResourceString(GAME_SERVICE_APP_ID);
                mapGameSocialNetwork.put("mAppId", appId);
                mapGameSocialNetwork.put("mAutoConnect", force);
            } else if (storeId.equals(STORE_ID_AMAZON) || storeId.equals(STORE_ID_AMAZON_ARBOR)) {
                resourcePrefix = "amazon_";
            }
            if (resourcePrefix != null) {
                // Ids are space-separated. Each id's value comes from the resource prefix+id with
                // dots turned into underscores. Example: "ach.one" under "google_" looks up
                // "google_ach_one" and falls back to the text "null".
                String allKeys = getResourceString(resourcePrefix + "all_achievments");
                String[] achievementIds = allKeys.split(" ");
                HashMap<String, String> achievementMap = new HashMap<String, String>();
                for (String achievementId : achievementIds) {
                    // A blank resource splits into one empty id, which is still added to the map.
                    achievementMap.put(achievementId, getResourceString((resourcePrefix + achievementId).replace(".", "_"), "null"));
                }
                allKeys = getResourceString(resourcePrefix + "all_leaderboard");
                HashMap<String, String> mapLeaderboard = null;
                if (allKeys != null) {
                    String[] arrayLeaderboard = allKeys.split(" ");
                    mapLeaderboard = new HashMap<String, String>();
                    for (String leaderboardId : arrayLeaderboard) {
                        mapLeaderboard.put(leaderboardId, getResourceString((resourcePrefix + leaderboardId).replace(".", "_"), "null"));
                    }
                }
                mapGameSocialNetwork.put("mAchievements", achievementMap);
                mapGameSocialNetwork.put("mLeaderboard", mapLeaderboard);
            }
            Log("createGameSocialNetwork3");
            // A false result is only logged. The instance is kept and used by the wrappers.
            if ( !mGameSocialNetwork.createImpl(mapGameSocialNetwork) ) {
                Log("Can't create game social network");
            }
        } catch (Exception e) {
            // Any exception, including a missing class, clears the field so that callers see no
            // network.
            mGameSocialNetwork = null;
        }

        Log("endCreateGameSocialNetwork " + (mGameSocialNetwork!=null));
    }

    public void onDestroy() {
        Log("onDestroy");
        // The analytics manager is shut down first and the network callback from
        // startNetworkMonitoring is unregistered, then subsystems are destroyed and cleared to
        // null before native code is torn down.
        m_analyticsManager.onDestroy();
        ((ConnectivityManager) mDoodleActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(m_networkCallback);
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onDestroy();
            mGameSocialNetwork = null;
        }
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onDestroy();
            mInternalInAppSystem = null;
        }
        OFAndroidApp.destroy_onCommonThread();
        Log("onDestroy end");
    }

    public void onRestart() {
        if(mInternalInAppSystem != null){
            mInternalInAppSystem.onRestart();
        }
    }
    /**
     * Order on resume: the event proxy is set, notifications are cleared, analytics and native
     * code resume, then sound, in-app and social subsystems resume.
     */
    public void onResume() {
        Log("onResume>>");
        // The proxy is set only while the app is resumed. onPause sets it back to null, so native
        // events are not routed here while paused.
        CppEventManager.setProxy( this );

        // Any pending local notifications are cancelled each time the game comes to the
        // foreground.
        clearLocalNotifications();

        if(m_analyticsManager != null) m_analyticsManager.onResume();
        // Native code learns once whether this resume came from an alarm. The flag is cleared
        // right after so that later resumes report false.
        OFAndroidApp.resume_onCommonThread(mLaunchedFromAlarm);
        mLaunchedFromAlarm = false;
        if (mAndroidSound != null) {
            mAndroidSound.onResume();
        }

        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onResume();
        }

        // If the social network failed or was destroyed, for example after a logout in
        // onActivityResult, creation is tried again on each resume.
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onResume(mDoodleActivity);
        } else {
            createGameSocialNetwork(false);
        }

        if (mFacebookImpl != null) {
            mFacebookImpl.onResume(getResourceString(FACEBOOK_APP_ID));
        }

        Log("onResume<<");
    }

    /**
     * Passes onStart to the social subsystems that exist.
     */
    public void onStart() {
        Log("onStart>>");
        if(mFacebookImpl != null){
            mFacebookImpl.onStart();
        }
        if (mGameSocialNetwork!=null){
            mGameSocialNetwork.onStart(mDoodleActivity);
        }
        if(mGooglePlus != null) {
            mGooglePlus.onStart();
        }
        Log("onStart<<");
    }

    /**
     * Pauses in roughly the reverse order of onResume. Clearing the event proxy last stops native
     * events from reaching a paused service.
     */
    public void onPause() {
        Log("onPause>>");
        if(mAndroidSound != null) {
            mAndroidSound.onPause();
        }

        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onPause();
        }

        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onPause();
        }

        OFAndroidApp.pause_onCommonThread();
        if(m_analyticsManager != null) m_analyticsManager.onPause();
        // From here on CppEventManager has no proxy until the next onResume.
        CppEventManager.setProxy( null );
        Log("onPause<<");
    }
    public void onStop() {
        Log("onStop>>");
        if(mFacebookImpl != null){
            mFacebookImpl.onStop();
        }
        if(mGooglePlus != null) {
            mGooglePlus.onStop();
        }
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onStop();
        }
        m_analyticsManager.onStop();
        Log("onStop<<");
    }
    /**
     * Each existing subsystem receives the result. Each one is expected to check requestCode
     * itself.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log("onActivityResult");
        if(mFacebookImpl != null){
            mFacebookImpl.onActivityResult(requestCode, resultCode, data);
        }
        // On internal in-app system..
        if (mInternalInAppSystem != null)
            mInternalInAppSystem.handleActivityResult(requestCode, resultCode, data);

        if(mGameSocialNetwork != null) {
            mGameSocialNetwork.onActivityResult(requestCode, resultCode, data);
            // A logout is stored as support turned off and the instance is destroyed. The next
            // onResume creates a new one with auto-connect off, because createGameSocialNetwork
            // looks at the flag only while an instance exists.
            boolean isLogOut = mGameSocialNetwork.isLogOut();
            setSupportGSN(!isLogOut);
            if(isLogOut){
                mGameSocialNetwork.onDestroy();
                mGameSocialNetwork = null;
            }
        }

        if (mGooglePlus != null) {
            mGooglePlus.onActivityResult(requestCode, resultCode, data);
        }

        if(mAdManager != null){
            mAdManager.onActivityResult(requestCode, resultCode, data);
        }

        Log("onActivityResult end");
    }

    public void onNewIntent(Intent intent) {
        // OR-ed so that an alarm launch stays recorded until onResume consumes it, even when
        // several intents arrive first.
        mLaunchedFromAlarm |= intent.getBooleanExtra(LAUNCH_FROM_ALARM, false);
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onNewIntent(intent);
        }
    }

    /**
     * The back key is always consumed, so the activity never handles it by default. Other keys
     * return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean ret = false;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK: {
                // Native code hears about back presses only when isPlayPassVersion (resource flag
                // plus a retrieved price list) is true and a zero-price in-app was reported.
                // Otherwise back does nothing.
                if(isPlayPassVersion() && haveZeroPriceInApps()) {
                    OFAndroidApp.backPressed_onCommonThread();
                }
                // Returning true here means the system back action never runs, whatever the branch
                // above did.
                ret = true;
            }
            break;
        }
        return ret;
    }

    private void changeStoredVersionType(String versionType) {
        Game.getGameResource().setSetting("version", versionType);
    }

    private String getStoredVersionType() {
        return Game.getGameResource().getSetting("version", null);
    }

    /**
     * False when there is no in-app system, because isInAppEnabled returns false when
     * mInternalInAppSystem is null.
     */
    private boolean checkInAppEnabled(){
        if( isInAppEnabled() == false ){
            return false;
        }
        return true;
    }

    /**
     * Returns null when the Player constructor throws IOException, so callers must check for null.
     */
    public Player createPlayer(String path, long handle) {
        Player player = null;
        try {
            player = new Player(mDoodleActivity, path, handle);
        } catch (IOException e) {
            Log("Can't create player for \"" + path + "\"");
        }
        return player;
    }

    public AndroidSound getAndroidSound() {
        return mAndroidSound;
    }

    public String getUDID(){
        return Utils.getUDID(mDoodleActivity);
    }

    public String getAdvID(){
        return "";
    }



    public String getCountry(){
        String country = "";
        try{
            country = Utils.getCountry(mDoodleActivity);
        } catch (Exception e){}
        Log("country = " + country );
        return country;
    }

    public String getCurrentConnectBSSID(){
        return Utils.getCurrentBSSID(mDoodleActivity);
    }

    public String getAdMobID(){
        return "";
    }

    /**
     * Starts the shop-details activity with the EAN extra in a new task. It returns true only if
     * startActivity did not throw.
     */
    public boolean nookStore(String isbn){
        try
        {
            Intent i = new Intent();
            i.setAction("com.bn.sdk.shop.details");
            i.putExtra(PRODUCT_DETAILS_EAN, isbn);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mDoodleActivity.startActivity(i);
            return true;
        } catch (Exception e){
            Log("nookStore = Exception: " + e.getLocalizedMessage());
        }
        return false;
    }
    /**
     * The url is a plain link, the marker "BAZAAR_REVIEW", or a JSON object naming a store.
     */
    public void openBrowserWithUrl(String url) {
        Log("openBrowserWithUrl: " + url);
        // The marker opens the store app with an ACTION_EDIT intent for this package. This branch
        // has no try, so an ActivityNotFoundException reaches the caller.
        if(url.equals("BAZAAR_REVIEW")) {
            Intent i = new Intent(Intent.ACTION_EDIT);
            i.setData(Uri.parse("bazaar://details?id=" + getPackage()));
            i.setPackage("com.farsitel.bazaar");
            startActivity(i);
        } else {
            try {
                // JSON input selects a store. A valid object whose store is not "nook" falls
                // through and opens nothing.
                JSONObject jObject = new JSONObject(url);
                String storeName = (String) jObject.get("store");
                // A missing "store" or "ean" key throws JSONException, so that text then goes to
                // the catch and is opened as a plain link.
                if (storeName.equals("nook")) {
                    String isbn = jObject.getString("ean");
                    nookStore(isbn);
                    return;
                }
                // no other store
            } catch (JSONException  e) {
                // Text that is not JSON goes through openLink, which also handles "nook_ean="
                // links.
                e.printStackTrace();
                if (openLink(url)) return;
                Log("Couldn't open browser with url \"" + url + "\"");
            }
        }
    }

    public boolean isCanSendMail(){
        return Game.getGameResource().getBoolean(SUPPORT_SEND_MAIL);
    }

    /**
     * Builds a multi-attachment email that carries two fixed save files from the public Downloads
     * folder and lets the user pick the mail app. Any failure, including FileProvider rejecting
     * the paths, is swallowed.
     */
    public void sendMail( String mailTo, String subject, String mailBody ) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Attachments come from the public Downloads folder, where saveFileToExternalStorage
            // writes files.
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            ArrayList<Uri> uriList = new ArrayList<>();
            // FileProvider turns the files into content URIs under the given authority. The
            // manifest must declare that authority and a path that covers Downloads, or this
            // throws.
            Uri uri = FileProvider.getUriForFile(this,"dalbelio.doodlegod_hd_blitz.provider", new File(file ,"episode1_save.xml"));
            Uri uri2 = FileProvider.getUriForFile(this,"dalbelio.doodlegod_hd_blitz.provider", new File(file ,"opened_elements_save.xml"));
            uriList.add(uri);
            uriList.add(uri2);

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            // Lets the receiving app read the content URIs without holding the storage permission.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            mDoodleActivity.startActivity(Intent.createChooser(emailIntent, ""));

        } catch (Exception e){
            Log("Couldn't send mail");
        }
    }


    /* Return Application Package Name */
    public String getPackage (){
        try {
            return mDoodleActivity.getPackageName();
        } catch (Exception e){
            return null;
        }
    }


    /**
     * Splits the comma-separated ids, strips "sub:" from subscription ids and asks the in-app
     * system for prices. The result returns through retrievePriceListSend. When no in-app system
     * exists, no reply is sent.
     */
    public void retrievePriceList(String inAppsIds, long objectPointer) {
        // Cleared at the start of every request, so isPlayPassVersion is false until this request
        // succeeds.
        m_priceListRetrived = false;
        LogTapTap("retrievePriceList " + inAppsIds);

        try {
            if (mInternalInAppSystem != null) {
                // A disabled in-app system answers at once with failure and an empty price string,
                // so native code is not left waiting.
                if(checkInAppEnabled() == false){
                    Log("retrievePriceList: inApp not enabled");
                    retrievePriceListSend(false, "", objectPointer);
                    return;
                }

                // Example: "coins,sub:vip" gives skuList [coins, vip] and subIds [vip], and "vip"
                // is added to mSubscriptionProductIds.
                String[] itemsArray = inAppsIds.split(",");
                List<String> skuList = new ArrayList<String>();
                List<String> subIds = new ArrayList<String>();
                for (String productId : itemsArray) {
                    // The prefix is case-sensitive, so "SUB:x" is treated as an ordinary product.
                    // The stored id is lowercased for the case-insensitive lookups later on.
                    if (productId.startsWith("sub:")) {
                        String subId = productId.substring("sub:".length());
                        skuList.add(subId);
                        subIds.add(subId);
                        mSubscriptionProductIds.add(subId.toLowerCase());
                    } else {
                        skuList.add(productId);
                    }
                }
                // Subscription ids are registered before the price query so the in-app system can
                // ask for both product types in the same call.
                if (!subIds.isEmpty()) {
                    mInternalInAppSystem.setSubscriptionIds(subIds);
                }
                InAppCallback callback = new InAppCallback(){
                    @Override
                    public void callback(HashMap<String, Object> args) {
                        retrievePriceListSend((Boolean)args.get("success"), (String)args.get("prices"), (Long)args.get("opaque"));
                    }
                };
                // objectPointer comes back as "opaque" in the callback args and is passed through
                // unchanged to native code.
                mInternalInAppSystem.retrievePriceList(skuList, objectPointer, callback);
            }
        } catch (Exception e) {
            Log("Couldn't retrieve price list");
        }
    }

    /**
     * Records success and the zero-price flag, then passes the raw prices string to native code.
     */
    public static void retrievePriceListSend(boolean success, String prices, long opaque) {
        Log("PricesGet: success: " + success );
        // Only success sets the flag. A failure leaves the false value set by retrievePriceList.
        if(success){
            m_priceListRetrived = true;
        }
        try{
            JSONObject jobj = new JSONObject(prices.trim());
            // optString returns "" for a missing key, which parseBoolean turns into false. Text
            // that is not JSON throws instead and keeps the previous value. Example:
            // {"haveZeroPrice":true} gives "true" and then true.
            String strHaveZeroPrice = jobj.optString("haveZeroPrice").trim();
            mHaveZeroPriceInApp = Boolean.parseBoolean(strHaveZeroPrice);
            Log("haveZeroPrice: " + mHaveZeroPriceInApp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exceptions from the native callback are swallowed so they do not escape into the in-app
        // system's thread.
        try {
            retrievePriceListCallback(success, prices, opaque);
        } catch (Exception e){
        }
    }

    /**
     * Asks the in-app system for owned purchases. Subscription tracking runs first, then the map
     * is sent to native code as a JSON array. A disabled or missing system sends no reply.
     */
    public void retrievePurchases(long objectPointer){
        Log("retrievePurchases>>");
        try {
            if(!checkInAppEnabled()){
                return;
            }
            if (mInternalInAppSystem != null) {
                // This callback takes the map, opaque and isInApp arguments instead of the args
                // map used by the other in-app callbacks.
                InAppCallback callback = new InAppCallback() {
                    @Override
                    public void callback(HashMap<String, String> map, long opaque, boolean isInApp) {
                        try {
                            // Errors while tracking subscriptions are logged and skipped so that
                            // the purchase list still reaches native code.
                            trackExistingSubscriptions(map);
                        } catch (Exception e) {
                            Log("trackExistingSubscriptions error: " + e.getMessage());
                        }
                        // Each entry becomes {"name": id, "receipt": receipt}, and the receipt is
                        // passed through unchanged.
                        retrievePurchasesSend(mapToJsonArray(map), opaque);
                    }
                };

                mInternalInAppSystem.retrievePurchases(objectPointer, callback);
            }
        } catch (Exception e) {
            Log("Couldn't retrieve purchases");
        }
    }

    public static void retrievePurchasesSend(String items, long opaque) {
        Log("items " + items);
        retrievePurchasesCallback(items, opaque);
    }

    public boolean isInAppEnabled(){
        if(mInternalInAppSystem != null) {
            return mInternalInAppSystem.isInAppEnabled();
        } else {
            return false;
        }
    }

    public boolean hasInAppSupport() {
        return mInternalInAppSystem != null;
    }

    public boolean hasNonConsumableInApps(){
        if (mInternalInAppSystem != null) {
            return mInternalInAppSystem.hasNonConsumableInApps();
        }
        Utils.Log("Game doesn't have internal inapp system");
        return false;
    }

    /**
     * Starts a purchase. The result is handled on the common thread: stored, reported through
     * buyInAppSend, then sent to analytics. If an exception occurs, a failure is reported from a
     * new thread.
     */
    public void buyInApp(final String inAppId, final long objectPointer) {
        Log("buyInApp= " + inAppId);
        try {
            // Returns without calling back when in-app is disabled or not ready, so native code
            // gets no result in these cases.
            if(checkInAppEnabled() == false){
                Log("retrievePriceList: inApp not enabled");
                return;
            }

            // checkInAppEnabled passed, so mInternalInAppSystem is not null here.
            if(mInternalInAppSystem.isInAppReady() == false){
                Log("retrievePriceList: inApp not ready");
                return;
            }
            if (mInternalInAppSystem != null) {

                // The billing result may arrive on another thread. Everything is done on the
                // common thread so native code and the settings are touched from one thread.
                InAppCallback callback = new InAppCallback(){
                    @Override
                    public void callback(final HashMap<String, Object> args) {
                        OFAndroidApp.invokeOnCommonThread(new Runnable() {

                            @Override
                            public void run() {
                                Long opaque = (Long) args.get("opaque");
                                String receiptString = (String) args.get("receiptString");
                                Boolean success = (Boolean) args.get("success");
                                String errorMsg = (String) args.get("errorMsg");
                                String skuId = (String) args.get("inAppId");
                                Log("receiptString: " + receiptString + "  success: " + success + " errorMsg: " + errorMsg + "  inAppId: " + skuId);
                                // buyInAppSend persists the purchase before calling native code,
                                // then analytics and the extended purchase event use the same
                                // receipt.
                                buyInAppSend(opaque, receiptString, success, errorMsg, skuId);
                                GameService.this.eventBuyInApp(skuId, receiptString, args.get("PurchaseObject"));
                                GameService.this.sendPurchaseEventExtCallback(receiptString);
                            }
                        });
                    }
                };

                mInternalInAppSystem.buyInApp(inAppId, objectPointer, callback);
            }
        } catch (Exception e) {
            Log("Couldn't buy In-App item: " + e.toString());
            // report the failure from a separate thread
            final String errorString = e.toString();
            // The failure reply is sent from a new thread, so native code never receives it inside
            // its own buyInApp call.
            Thread sendBuyProccess = new Thread(new Runnable() {
                @Override
                public void run() {
                    buyInAppSend(objectPointer, "", false, errorString, inAppId);
                }
            });
            sendBuyProccess.start();
        }
    }

    /**
     * Overload with no purchase object. buildPurchaseData then leaves out "PurchaseObject".
     */
    public void eventBuyInApp(String skuId, String receiptString) {
        eventBuyInApp(skuId, receiptString, null);
    }

    /**
     * Sends analytics only when buildPurchaseData can parse the receipt and finds a non-empty
     * currency.
     */
    public void eventBuyInApp(String inAppId, String receiptString, Object purchaseObject) {
        Log("eventBuyInApp: "+inAppId);
        HashMap<String, Object> props = buildPurchaseData(inAppId, receiptString, purchaseObject);
        // A null result means the receipt could not be read, so no analytics event is sent.
        if (props != null) {
            m_analyticsManager.sendEventInAppPurchased(props);
        }
    }

    /**
     * Turns a receipt into the analytics property map. The outer JSON must carry Data (inner JSON
     * as a string), Sig, currency and priceAmountMicros, and the inner JSON must carry productId
     * and orderId. It returns null if any of them is missing or the currency is empty.
     */
    private HashMap<String, Object> buildPurchaseData(String inAppId, String receiptString, Object purchaseObject) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("ReceiptString", receiptString);
        if (purchaseObject != null) {
            resultMap.put("PurchaseObject", purchaseObject);
        }
        try {

            // Surrounding whitespace is trimmed before parsing. Any missing key throws, and the
            // catch returns null.
            JSONObject jobj = new JSONObject(receiptString.trim());
            String productInfo = jobj.getString("Data");
            String signature = jobj.getString("Sig");
            String currency = jobj.getString("currency");
            long price = jobj.getLong("priceAmountMicros");
            Log("eventBuyInApp: " + inAppId + " price: " + price);
            // The native check runs before the currency test, so a receipt with an empty currency
            // still causes one native call.
            boolean superNoAds = GameService.isSuperNoAds(inAppId);

            if (currency != null && !currency.isEmpty()) {
                Log("Currency: " + currency);
                JSONObject jobj2 = new JSONObject(productInfo);
                String fullProductId = jobj2.getString("productId");
                Log("fullProductId: " + fullProductId);
                String orderId = jobj2.getString("orderId");
                Log("OrderId: " + orderId);

                resultMap.put("FullProductId", fullProductId);
                resultMap.put("InAppCurrency", currency);
                // Stored as text. Example: 990000 micros is stored as "990000", not as a decimal
                // price.
                resultMap.put("InAppPriceAmountMicros", ""+price);
                resultMap.put("PurchaseData", productInfo);
                resultMap.put("DataSignature", signature);
                resultMap.put("OrderId", orderId);
                resultMap.put("PublicKey", getResourceString("playstore_public_key") );
                resultMap.put("PurchaseToken", getInstance().getPurchaseToken(receiptString));
                resultMap.put("SuperNoAds", ""+superNoAds);
                // Subscriptions are found only through ids that retrievePriceList recorded with
                // "sub:". Until then every purchase is reported as "false".
                boolean isSubscription = fullProductId != null && mSubscriptionProductIds.contains(fullProductId.toLowerCase());
                resultMap.put("IsSubscription", "" + isSubscription);
                return resultMap;
            }
        } catch (Exception ex) {
            Log("json error");
        }
        // Reached when the currency is empty or parsing failed.
        return null;
    }
    /**
     * Reports owned subscriptions to analytics. It skips null keys, ids not recorded as
     * subscriptions, pending receipts, and receipts that buildPurchaseData cannot parse.
     */
    private void trackExistingSubscriptions(HashMap<String, String> purchases) {
        if (purchases == null) return;
        if (m_analyticsManager == null) return;
        for (Map.Entry<String, String> entry : purchases.entrySet()) {
            String key = entry.getKey();
            if (key == null) continue;
            if (!mSubscriptionProductIds.contains(key.toLowerCase())) continue;
            String receipt = entry.getValue();
            // Pending purchases are not reported until their state changes.
            if (isPendingPurchase(receipt)) {
                Log("trackExistingSubscriptions: pending, skip " + key);
                continue;
            }
            HashMap<String, Object> resultMap = buildPurchaseData(key, receipt, null);
            if (resultMap == null) continue;
            Log("trackExistingSubscriptions: " + key);
            m_analyticsManager.trackExistingSubscription(resultMap);
        }
    }

    /**
     * Returns true only when the receipt's inner Data JSON has purchaseState 4. A missing state
     * counts as 0, and any parse failure returns false.
     */
    private static boolean isPendingPurchase(String receiptString) {
        try {
            JSONObject jobj = new JSONObject(receiptString.trim());
            String productInfo = jobj.getString("Data");
            JSONObject jobj2 = new JSONObject(productInfo);
            // optInt also accepts a numeric string, so "4" as text matches as well.
            int purchaseState = jobj2.optInt("purchaseState", 0);
            return purchaseState == 4;
        } catch (Exception ignored) {
        }
        return false;
    }


    /**
     * On success, the purchase is appended to the "inapps" setting as {"inapps":[{name, receipt,
     * purchaseToken}]} and added to the analytics user property. Native code is then told the
     * result whether or not it succeeded.
     */
    public static void buyInAppSend(long opaque, String receiptString, boolean success, String errorMsg, String inAppId) {
        Log("buyInAppSend receiptString=" + receiptString + "   success=" +  success + "  errorMsg" + errorMsg);
        if(success){
            String sharedInApps = Game.getGameResource().getSetting("inapps","");
            Log("stored inapps info: " + sharedInApps);
            try {
                // Receipts without a purchase token are not stored, but native code is still
                // called below.
                String purchaseToken = getInstance().getPurchaseToken(receiptString);
                if(purchaseToken != null && !purchaseToken.isEmpty()) {
                    JSONObject jobj;
                    // An empty setting starts a new object. Stored text that is not JSON throws,
                    // and the purchase is not stored.
                    if(sharedInApps.isEmpty()) {
                        jobj = new JSONObject();
                    } else {
                        jobj = new JSONObject(sharedInApps);
                    }
                    JSONArray jarray;
                    if(jobj.has("inapps")){
                        jarray = jobj.getJSONArray("inapps");
                    } else {
                        jarray = new JSONArray();
                    }
                    JSONObject inApp = new JSONObject();
                    inApp.put("name", inAppId);
                    // The receipt is stored in Base64. retrievePurchasesJ decodes it with the same
                    // default charset.
                    String encodedReceiptString = Base64.getEncoder().encodeToString(receiptString.getBytes());
                    inApp.put("receipt", encodedReceiptString);
                    inApp.put("purchaseToken", purchaseToken);
                    Log("receipt:" + encodedReceiptString);
                    Log("purchaseToken: " + purchaseToken );
                    // No existing entry is checked, so reporting the same purchase twice stores
                    // two entries with the same token.
                    jarray.put(inApp);
                    jobj.put("inapps", jarray);
                    Game.getGameResource().setSetting("inapps", jobj.toString());
                    // Runs only after the setting has been written, so analytics sees the purchase
                    // only once it is stored.
                    m_analyticsManager.concatUserPrefs("inapps", inAppId);
                }
            } catch (Exception e) {

            }
        }
        // Called in every case, including failure and storage errors, so native code always gets
        // its purchase result.
        buyInAppCallback(opaque, receiptString, success, errorMsg, inAppId);
    }

    /**
     * Consumes a purchase through the in-app system. The result comes back through
     * consumeInAppSend, and nothing is sent when in-app is disabled or missing.
     */
    public void consumeInApp(final String inAppId, final String receiptString, long objectPointer) {
        try {
            if(checkInAppEnabled() == false){
                return;
            }

            if (mInternalInAppSystem != null) {
                InAppCallback callback = new InAppCallback(){
                    @Override
                    public void callback(HashMap<String, Object> args) {
                        consumeInAppSend((Long)args.get("opaque"), (Boolean)args.get("success"), (String)args.get("errorMsg"), (String)args.get("receipt"));
                    }
                };

                mInternalInAppSystem.consumeInApp(inAppId, receiptString, objectPointer, callback);
            }
        } catch (Exception e) {
            Log("Couldn't consumeInApp");
        }
    }

    /**
     * On success, removes every stored "inapps" entry whose purchaseToken matches the consumed
     * receipt, then always reports to native code.
     */
    public static void consumeInAppSend(long opaque, boolean success, String errorMsg, String receiptString) {
        Log("consumeInAppSend success=  " + success + " errorMsg =" + errorMsg + " opaque= " + opaque );
        if(success){

            // If the receipt gives no token, the equals call below throws inside the try and the
            // stored list is left unchanged.
            String purchaseToken = getInstance().getPurchaseToken(receiptString);
            String sharedInApps = Game.getGameResource().getSetting("inapps","");
            Log("stored inapps info: " + sharedInApps);
            if(!sharedInApps.isEmpty())
            {
                try {
                    JSONObject jobj = new JSONObject(sharedInApps);
                    if(jobj.has("inapps")){
                        JSONArray jarray = jobj.getJSONArray("inapps");
                        // Example: tokens [a, b, a] with token a. Index 0 is removed and i goes
                        // back so b is checked next. The later a is removed too, leaving [b].
                        for(int i = 0; i < jarray.length(); i++){

                           JSONObject purchase = jarray.getJSONObject(i);
                           String token = purchase.optString("purchaseToken", "");
                           if(purchaseToken.equals(token)) {
                               // Stepping i back after remove makes the element that shifted into
                               // slot i get checked as well.
                               jarray.remove(i--);
                           }
                        }
                        Game.getGameResource().setSetting("inapps", jobj.toString());
                    }
                } catch (Exception e) {

                }
            }
        }
        // Called whether or not the purchase was found in storage.
        consumeInAppCallback(opaque, success, errorMsg);
    }

    /**
     * A version type stored with setVersionType overrides the resource value. "debug" is returned
     * only when reading throws.
     */
    public String getVersionType(){
        try {
            String rc = getStoredVersionType();
            if( rc != null ){
                return rc;
            }
            return getOriginalVersionType();
        } catch (Exception e){
            Log("Couldn't retrieve version type");
        }
        return "debug";
    }

    public String getOriginalVersionType() {
        return getResourceString( VERSION_TYPE );
    }

    /**
     * Saves an override that getVersionType returns from then on, in place of the resource value.
     */
    public void setVersionType(String versionType) {
        try {
            changeStoredVersionType(versionType);
        } catch (Exception e){
            Log("Couldn't set version type");
        }
    }


    public String getGameID() {
        return getResourceString(GAME_ID);
    }

    public String getShortGameID() {
        return getResourceString(SHORT_GAME_ID);
    }

    /**
     * Example: brand "acme", product "x1", model "X-1" gives "acme x1 (X-1)".
     */
    public String getDeviceDesc(){
        return "" + Build.BRAND + " " + Build.PRODUCT + " (" + Build.MODEL + ")";
    }

    /* Return Review Url */

    public String getReviewUrl (){
        String reviewUrl = getResourceString(REVIEW_URL);
        // The resource value is kept if it is the "BAZAAR_REVIEW" marker or passes either Utils
        // check. Otherwise the full market link is used.
        if(!reviewUrl.equals("BAZAAR_REVIEW") && !Utils.valid(reviewUrl) && !Utils.validURL(reviewUrl)){
            reviewUrl = getFullMarketLink();
        }
        return reviewUrl;
    }

    /* Return Full Market Link */

    public String getFullMarketLink (){
        String fullMarketLink = getResourceString(FULL_MARKET_LINK);
        // Falls back to a link built from the store id and package when the resource is not a
        // valid URL.
        if( !Utils.validURL(fullMarketLink) ){
            fullMarketLink = getUniverseStoreLink();
        }
        return fullMarketLink;
    }

    /**
     * Gives the store's own link for the Amazon, STORE_ID_GOOGLE and Nook store ids, and "" for
     * any other store.
     */
    public String getUniverseStoreLink(){
        if (compareResourceString(STORE_ID, STORE_ID_AMAZON)) {
            return "amzn://apps/android?p=" + getPackage();
        }
        if (compareResourceString(STORE_ID, STORE_ID_GOOGLE)) {
            return "https://play.google.com/store/apps/details?id=" + getPackage();
        }
        if (compareResourceString(STORE_ID, STORE_ID_NOOK)) {
            return getResourceValue(FULL_MARKET_LINK);
        }
        return "";
    }

    /**
     * Returns "" when the value fails Utils.valid, so callers get one value for "unset".
     */
    public String getResourceValue(String key){
        String tmp = getResourceString( key );

        if( Utils.valid (tmp) ) {
            return tmp;
        }
        return "";
    }

    /**
     * Upper-cased for native code. pathToAssets lowercases it again.
     */
    public String getStore() {
        return getResourceString(STORE_ID).toUpperCase();
    }
    public String getPlatform() {
        return getResourceString(PLATFORM).toUpperCase();
    }


    public String getRegion() {
        try{
            return Locale.getDefault().getCountry();
        } catch (Exception e){
            Log("Couldn't retrieve region");
        }
        return "";
    }

    /**
     * Puts the default language first, then the language of every available locale. All are
     * uppercased and separated by spaces, duplicates are kept, and the list ends with a space.
     * Example: default en, locales [en, fr] gives "EN EN FR ".
     */
    public String getSystemLocalizationList() {
        String localizationList = "";
        Locale[] locales = Locale.getAvailableLocales();
        String defaultLanguage = Locale.getDefault().getLanguage(); // current language
        defaultLanguage = defaultLanguage.toUpperCase(Locale.US);

        // The default language is put in front so native code can read the first token as the
        // current language.
        localizationList = defaultLanguage + " ";

        for(int x=0; x<locales.length; x++) {
            String language = locales[x].getLanguage();
            language = language.toUpperCase(Locale.US);
            localizationList += language;
            localizationList += " ";
        }
        return localizationList;
    }


    /**
     * Built once, as versionName.versionCode. Example: "1.2" and "34" give "1.2.34", and "0.0"
     * when both are missing.
     */
    public String getVersion(){
        if(m_versionName.isEmpty()) {
            final String versionCode = getResourceString("versionCode", "0");
            final String versionName = getResourceString("versionName", "0");
            m_versionName = versionName + "." + versionCode;
            Log(m_versionName);
        }
        return m_versionName;
    }

    /**
     * Missing keys give "", never null.
     */
    public String getResourceString(String key){
        return Game.getGameResource().getString(key, "");
    }
    public String getResourceString(String key, String defaultValue){
        return Game.getGameResource().getString(key, defaultValue);
    }
    public boolean getResourceBoolean(String key){
        return getResourceBoolean(key, false);
    }
    public boolean getResourceBoolean(String key, boolean defaultValue){
        return Game.getGameResource().getBoolean(key, defaultValue);
    }
    public int getResourceIneger(String key, int defaultValue){
        return Game.getGameResource().getInteger(key, defaultValue);
    }

    public String getApkFileName() {
        return mDoodleActivity.getPackageResourcePath();
    }

    /**
     * Checks the package name through PackageManager. Any exception, including
     * NameNotFoundException, means the app is not installed.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = mDoodleActivity.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a JSON array of entry names, checking the cache first. Paths under dataDir/files are
     * listed from disk, debug assets from external storage, and anything else from the APK assets.
     * Failures give "[]".
     */
    private String listDir(String dirPath){
        if( m_cacheDirs != null &&
            m_cacheDirs.containsKey(dirPath) ){
            return  m_cacheDirs.get(dirPath);
        }

        Log("ListDir: " + dirPath);
        JSONArray fileNames = new JSONArray();

        String[] files;
        // The caller passes a path without a leading slash, so one is added before comparing with
        // the absolute dataDir path.
        if(("/"+dirPath).equals(mDoodleActivity.getApplicationInfo().dataDir+"/files")){
            File dir = new File( dirPath );
            files = dir.list();
        } else {
            try {
                // pathToAssets is null unless debug assets are on and their folder exists. In that
                // case the external copy is used instead of the APK.
                if (pathToAssets(dirPath) != null) {
                    files = new File(pathToAssets(dirPath)).list();
                } else {
                    files = mDoodleActivity.getAssets().list(dirPath);
                }
            } catch (IOException e) {
                Log("DirList( " + dirPath + " )  IOException");
                files = null;
            }
        }

        if (files != null) {
            for (String file : files) {
                fileNames.put( file );
            }
        }

        return fileNames.toString();
    }

    /**
     * Native code always gets a reply, with an empty array on any failure. A name without a
     * separator is read from the assets root.
     */
    public void loadResource(String fileName, final long opaque) {
        // Starts as an empty array so the callback gets size 0 when opening or reading fails.
        byte[] ret = new byte[0];
        try {
            if(fileName.startsWith("/")) fileName = fileName.substring(1);
            // Takes the directory part to choose the source. Example: "data/data/pkg/files/s.xml"
            // gives "/data/data/pkg/files", which is read from disk, while "img/a.png" gives
            // "/img", which is read from assets.
            String path = fileName.substring(0, Math.max(0, fileName.lastIndexOf(File.separator)));
            path = "/"+path;
            InputStream is;
            // The leading slash removed earlier is put back, so the disk path is absolute again.
            if (path.startsWith(mDoodleActivity.getApplicationInfo().dataDir+"/files")) is = new FileInputStream("/" + fileName);
            else is = mDoodleActivity.getAssets().open(fileName);
            try {
                // The buffer is sized from available() and filled with a single read.
                int size = is.available();
                ret = new byte[size];
                is.read( ret );
            } finally {
                is.close();
            }
        } catch (Exception err) {
        }

        // Reached on every path, so native code always gets a reply for this opaque.
        loadResourceCallback(opaque, ret, ret.length);
    }

    /**
     * Returns null when the asset cannot be opened, which includes compressed assets, because
     * openFd throws for those.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String fileName){
        try{
            return mDoodleActivity.getAssets().openFd(fileName);
        } catch (Exception err) {}
        return null;
     }

    /**
     * Starts the external payment activity on the UI thread. If the service id resource is empty,
     * it reports "not bought" at once. The result returns through buyManaSendExternalInAppSystem.
     */
    public void buyManaExternalInAppSystem(long objectPointer) {

        final long opaque = objectPointer;
        try
        {
            // The outer try covers only posting to the UI thread. Exceptions inside run() are not
            // caught here.
            mDoodleActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The callback goes into the intent as a Serializable extra, so it must be
                    // serializable. The empty writeObject and readObject below write and restore
                    // no fields.
                    InAppCallbackExternalSystem callback = new InAppCallbackExternalSystem(){
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void callback(HashMap<String, Object> args) {
                            buyManaSendExternalInAppSystem((Long)args.get("opaque"), (Boolean)args.get("isBuy"));
                        }

                        @SuppressWarnings("unused")
                        private void writeObject(ObjectOutputStream stream) {
                            //we don't need serialisable this class
                        }

                        @SuppressWarnings("unused")
                        private void readObject(ObjectInputStream stream) {
                            //we don't need serialisable this class
                        }
                    };

                    Intent intent = null;
                    // With no service id configured, no activity starts and native code gets a
                    // false result.
                    if (getResourceString("fortumo_id_service").isEmpty()) {
                        buyManaSendExternalInAppSystem(opaque, false);
                        return;
                    }

                    try {
                        intent = new Intent(mDoodleActivity, Class.forName("com.dalbelio.inappimpl.InAppImpl"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The target activity receives the callback, the opaque and both resource
                    // values through these extras.
                    intent.putExtra("mCallback", callback);
                    intent.putExtra("mOpaque", opaque);
                    intent.putExtra("mIdService", getResourceString("fortumo_id_service"));
                    intent.putExtra("mSecretKey", getResourceString("fortumo_secret_key"));

                    mDoodleActivity.startActivity(intent);
                }
            });
        }
        catch (Exception e) {
            Log("Can't create external in-app system");
        }
    }

    public static void buyManaSendExternalInAppSystem(long opaque, boolean isBuy) {
        Log("Callback from activity");
        buyManaCallbackExternalInAppSystem(opaque, isBuy);
    }

    public void setSharedPreferences(String key, String value) {
        Game.getGameResource().setSetting(key, value);
    }

    public String getSharedPreferences(String key) {
        return Game.getGameResource().getSetting(key, null);
    }

    /**
     * A connect callback is made only when not connected and the pointer is non-zero. Otherwise
     * null is passed and native code is not notified.
     */
    public void connectToGameCenter( final long objectPointer ) {
        if ( mGameSocialNetwork != null ) {
            final long opaque = objectPointer;
            IGSNCallback callback = null;
            // opaque 0 means the native caller wants no reply.
            if ( !mGameSocialNetwork.isConnect() && (opaque != 0) ) {
                callback = new IGSNCallback(){
                     @Override
                    public void callback(boolean isConnect) {
                        connectToSocialNetworkCallback( opaque, isConnect );
                    }
                };
            }
            mGameSocialNetwork.connectToGameCenter( callback );
        }
    }

    public void reportAchievement(String id, float percent) {
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.reportAchievement(id, percent);
        }
    }

    /**
     * The implementation takes score first and id second, the reverse of this method's parameters.
     */
    public void reportScore(String id, long score) {
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.reportScore(score, id);
        }
    }

    /**
     * If not connected, the callback shows the achievements after a successful connect. If no
     * network object exists, it is force-created and nothing is shown on this call.
     */
    public void showAchievements() {
        if ( mGameSocialNetwork != null ) {
            IGSNCallback callback = null;
            // When already connected, null is passed and the implementation shows the list
            // directly.
            if ( !mGameSocialNetwork.isConnect() ) {
                callback = new IGSNCallback(){
                     @Override
                    public void callback(boolean isConnect) {
                        if (isConnect) {
                            mGameSocialNetwork.showAchievements(null);
                        }
                    }
                };
            }
            mGameSocialNetwork.showAchievements(callback);
        } else {
            // force creation of the game social network
            createGameSocialNetwork(true);
        }
    }

    /**
     * Same connect-then-show pattern as showAchievements. When no network object exists, nothing
     * happens and creation is not forced.
     */
    public void showLeaderboard( final String leaderboardID ) {
        if ( mGameSocialNetwork != null ) {
            IGSNCallback callback = null;
            if ( !mGameSocialNetwork.isConnect() ) {
                callback = new IGSNCallback(){
                    @Override
                    public void callback(boolean isConnect) {
                        if (isConnect) {
                            mGameSocialNetwork.showLeaderboard( leaderboardID,null );
                        }
                    }
                };

            }
            mGameSocialNetwork.showLeaderboard( leaderboardID,callback );
        }
    }

    /**
     * Always true, whatever mGameSocialNetwork holds. isConnectToGSN reports whether an instance
     * exists.
     */
    public boolean hasGameSocialNetwork(){
        return true;
    }

    /**
     * Reports only that an instance exists, not a live sign-in. Use the implementation's isConnect
     * for that.
     */
    public boolean isConnectToGSN() {
        return mGameSocialNetwork != null;
    }

    public boolean isGooglePlaySupport() {
        return mGooglePlus != null;
    }

    /**
     * Connects and passes the implementation's result to native code. When mGooglePlus is null,
     * native code gets no callback.
     */
    private void connectToGooglePlus( final long objectPointer ) {
        if ( mGooglePlus != null ) {
            final long opaque = objectPointer;
            ISocialNetworkCallback callback = new ISocialNetworkCallback() {
                @Override
                public void callback(HashMap<String, Object> args) {
                    // The args must hold a Boolean "mIsConnect" and a Long "mOpaque". A missing
                    // value fails at unboxing.
                    boolean isConnect = (boolean)args.get("mIsConnect");
                    connectToGooglePlusCallback( (long)args.get("mOpaque"),
                            isConnect, (String)args.get("mId") );
                }
         };
         mGooglePlus.connect( opaque, callback );
        }
    }

    private void disconnectToGooglePlus() {
        if ( mGooglePlus != null ) {
            mGooglePlus.disconnect();
        }
    }

    private boolean isConnectToGooglePlus() {
        if ( mGooglePlus != null ) {
            return mGooglePlus.isConnect();
        } else {
            return false;
        }
    }

    /**
     * Shares {message, link}. The message comes from the JSON in link, and the link is the review
     * URL resource. Without an implementation, failure is reported at once.
     */
    private void shareToGooglePlus( String link, final long objectPointer ) {
        if ( mGooglePlus != null ) {
            String jsonParams = "";
            try {
                // If the message cannot be parsed, jsonParams stays "" and the share call still
                // runs with it.
                String message = (String) Utils.parseInJava( link ).get("message");
                String customLink = getResourceString( REVIEW_URL );
                JSONObject shareParams = new JSONObject();
                shareParams.put( "message", message );
                shareParams.put( "link", customLink );
                jsonParams = shareParams.toString();
            } catch ( JSONException e ) {
                Utils.Log (TAG, "Faild parse json message");
            }
            // The same opaque comes back in "mOpaque" and is passed on to native code.
            final long opaque = objectPointer;
            ISocialNetworkCallback callback = new ISocialNetworkCallback() {
                @Override
                public void callback( HashMap<String, Object> args ) {
                    boolean isConnect = (boolean)args.get("mIsConnect");
                    shareToGooglePlusCallback( (long)args.get("mOpaque"), isConnect );
                }
            };
            mGooglePlus.share( opaque, jsonParams, callback );
        } else {
            // Native code is told the share failed at once, so it does not wait.
            shareToGooglePlusCallback( objectPointer, false );
        }
    }

    /**
     * Loads the implementation by reflection and registers three callbacks that turn its arg maps
     * into native calls. It runs at most once, and a failure leaves mFacebookImpl null.
     */
    private void createFacebook() {
        Log("createFacebook");
        // Returns early if it already exists, so callbacks are never registered twice.
        if ( mFacebookImpl != null )
            return;

        try {
            Class<?> classImpl = Class.forName("com.dalbelio.facebook.FacebookImpl");
            mFacebookImpl = ((ISocialNetwork) classImpl.newInstance());

            HashMap<String, Object> mapSocialNetwork = new HashMap<String, Object>();
            mapSocialNetwork.put("mActivity", mDoodleActivity);

            // Create connect callback
            ISocialNetworkCallback connectFacebookCallback = new ISocialNetworkCallback () {
                @Override
                public void callback(HashMap<String, Object> args) {
                    // Each key is optional. Missing keys keep these defaults, so native code
                    // always gets non-null strings and opaque 0 when no pointer came back.
                    boolean isConnect = false;
                    String id = "";
                    String accessToken = "";
                    String mail = "";
                    long opaque = 0;

                    if   (args != null ) {
                        if(args.containsKey("isConnect"))
                            isConnect = (boolean) args.get("isConnect");
                        if (args.containsKey("id"))
                            id = (String) args.get("id");
                        if (args.containsKey("accessToken"))
                            accessToken = (String) args.get("accessToken");
                        if (args.containsKey("mail"))
                            mail = (String) args.get("mail");
                        if (args.containsKey("opaq"))
                            opaque = (long)args.get("opaq");
                    }
                    connectFacebookCallback( opaque, isConnect, id, accessToken, mail );
                }
            };
            // The implementation finds each callback by these map keys, so the names must match
            // what it reads.
            mapSocialNetwork.put("connectFacebookCallback", connectFacebookCallback );

            // Create like callback
            ISocialNetworkCallback checkLikeFacebookCallback = new ISocialNetworkCallback () {
                @Override
                public void callback(HashMap<String, Object> args) {
                    boolean isLike = false;
                    String msg = "";
                    long opaque = 0;

                    if   (args != null ) {
                        if(args.containsKey("isLike"))
                            isLike = (boolean) args.get("isLike");
                        if (args.containsKey("msg"))
                            msg = (String) args.get("msg");
                        if (args.containsKey("opaq"))
                            opaque = (long)args.get("opaq");
                    }
                    checkLikeFacebookCallback( opaque, isLike, msg );
                }
            };
            mapSocialNetwork.put("checkLikeFacebookCallback", checkLikeFacebookCallback );

            // Create Share callback
            ISocialNetworkCallback shareFacebookCallback = new ISocialNetworkCallback () {
                @Override
                public void callback(HashMap<String, Object> args) {
                    boolean isShare = false;
                    long opaque = 0;

                    if   (args != null ) {
                        if(args.containsKey("isShare"))
                            isShare = (boolean) args.get("isShare");
                        if (args.containsKey("opaq"))
                            opaque = (long)args.get("opaq");
                    }
                    shareFacebookCallback( opaque, isShare );
                }
            };
            mapSocialNetwork.put("shareFacebookCallback", shareFacebookCallback );

             // getResourceValue gives "" instead of an invalid value.
             mapSocialNetwork.put("clientToken", getResourceValue("facebook_client_token"));

             mFacebookImpl.createImpl(mapSocialNetwork);
        } catch ( Exception e ) {
            mFacebookImpl = null;
        }
        Log("endCreateFacebook");
    }

    public boolean isFacebookSupport() {
        Log("isFacebookSupport: " + (mFacebookImpl!=null));
        return mFacebookImpl != null;
    }

    public void connectFacebook( final long objectPointer ) {
        Utils.Log (TAG, "connectFacebook opaque= " + objectPointer );
        if (mFacebookImpl != null) {
            mFacebookImpl.connect(objectPointer, null);
        } else {
            // With no implementation, native code is told at once that the connect failed, with
            // empty id, token and mail.
            connectFacebookCallback(objectPointer, false, "", "", "");
        }
    }

    public void disconnectFacebook() {
        if (mFacebookImpl != null) {
            mFacebookImpl.disconnect();
        } else {
            Log("Facebook impl is null");
        }
    }

    public boolean isConnectedFacebook() {
        if (mFacebookImpl != null) {
            return mFacebookImpl.isConnect();
        } else {
            return false;
        }
    }

    /**
     * The callback registered in createFacebook reports the share result. Without an
     * implementation, failure is reported at once.
     */
    public void shareFacebook(String message, long objectPointer) {
        if (mFacebookImpl != null) {
            mFacebookImpl.share(objectPointer, message, null);
         } else {
           shareFacebookCallback(objectPointer, false);
        }
    }

    public void connectAndShareFacebook( String message, final long objectPointer ){
        if ( mFacebookImpl != null ) {
            mFacebookImpl.connectAndShare( objectPointer, message, null );
        } else {
            shareFacebookCallback( objectPointer, false );
        }
    }

    /**
     * Always reports "not liked" with an empty page id. The implementation is never asked.
     */
    public void checkLikeFacebook( String message, long objectPointer ) {
        checkLikeFacebookCallback( objectPointer, false, "" );
    }

    /**
     * Set by onTrimMemory and consumed by isFlushMemory, which clears it when it reports a flush.
     */
    private Boolean mTrimMemory = false;
    /**
     * Only the RUNNING_LOW and RUNNING_CRITICAL levels set the flag. Other trim levels are
     * ignored.
     */
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            synchronized (mTrimMemory) {
                mTrimMemory = true;
            }
        }
    }

    /**
     * Free RAM in megabytes, or 0 when the system says memory is low.
     */
    private long getAvailableMemory() {
        long ret = 0;

        ActivityManager activityManager = (ActivityManager) mDoodleActivity.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Example: availMem 314572800 bytes gives 300 MB. Under lowMemory the result stays 0,
        // which makes isFlushMemory request a flush.
        if (!memoryInfo.lowMemory) {
            ret = memoryInfo.availMem / 1048576L; // MB
        }

        return ret;
    }

    /**
     * Tells native code to free memory when flushing is enabled and either a trim signal arrived
     * since the last check or free RAM is below need_available_ram megabytes.
     */
    public boolean isFlushMemory(long opaque) {
        boolean isRequired = Game.getGameResource().getBoolean(SUPPORT_FLUSH);
        if (!isRequired) return false;

        // Parsed on every call. The resource must hold a whole number, or parseLong throws out of
        // this method.
        long needAvailableRam = Long.parseLong(getResourceString(SIZE_AVAILABLE_RAM));
        boolean ret = false;

        // A pending trim signal is used up here, so it triggers only one flush.
        synchronized (mTrimMemory) {
            if (mTrimMemory) {
                mTrimMemory = false;
                ret = true;
            }
        }

        if (!ret) {
            // Example: need 200 with 150 free returns true, and with 300 free returns false. Low
            // memory reports 0 and always returns true.
            long availableRam = getAvailableMemory();
            if (availableRam <= 0 || availableRam < needAvailableRam) {
                ret = true;
            }
        }

        return ret;
    }


    public boolean supportsLocalNotifications() {
        return Game.getGameResource().getBoolean(SUPPORT_LOCAL_NOTIFICATION);
    }

    public String getAppName() {
        return getResourceString( APP_NAME );
    }

    /**
     * Schedules one local notification after the given number of seconds, titled with the app name
     * ("" if invalid). It does nothing when local notifications are not supported.
     */
    public void setupLocalNotification(String text, long seconds) {
        if( !supportsLocalNotifications() ) {
            Log("No local notifications support");
            return;
        }
        String appName = getAppName();
        if( !Utils.valid(appName) )
            appName = "";
        // text is passed for both text arguments.
        AlarmManager.createAndScheduleAlarm(mDoodleActivity, appName, text, text, seconds);
    }

    /**
     * Called from onResume, so pending notifications are cancelled whenever the game returns to
     * the foreground.
     */
    public void clearLocalNotifications() {
        AlarmManager.cancelAll(mDoodleActivity);
    }

    public boolean supportsRemoteNotifications() {
        return Game.getGameResource().getBoolean(SUPPORT_REMOTE_NOTIFICATION, false);
    }

    /**
     * Always true. setRemoteNotifications below does nothing.
     */
    public boolean getRemoteNotification() {
        return true;
    }

    public void setRemoteNotifications(boolean enabled) {

    }

    public void exitGame() {
        Log("-->>exit game!!!!!");
        mDoodleActivity.finish();
    }



    public boolean haveAd() {
        return  mAdManager != null;
    }

    /**
     * Waits WEBVIEW_PRELOAD_DELAY_MS on the main looper, builds a throwaway WebView there, then
     * queues initAdsSystem on the same handler so ad setup runs after it.
     */
    void preloadWebView(){

        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main thread. A WebView has to be built on a looper thread, and this one is.
        handler.postDelayed(() -> {
            Log("preloadWebView");
            try {
                // The instance is not kept. A failure is logged and does not stop the ad system
                // from starting.
                WebView webView = new WebView(getApplicationContext());
            } catch (Exception e) {
                Log("preloadWebView error: " +e.toString());
            }

            // Posted, not called directly, so ad setup runs in its own main-thread message after
            // the WebView work.
            handler.post(() -> {
                initAdsSystem();
            });

        }, WEBVIEW_PRELOAD_DELAY_MS);
    }
    /**
     * Moves to the UI thread before preloadWebView creates its main-looper handler and delayed
     * work.
     */
    public void initJavaAdsLibs() {
        mDoodleActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                preloadWebView();
            }
        });

    }

    /**
     * Builds the ad parameter map and callback table, loads the ad manager by reflection and
     * initialises it. Once a manager exists, later calls do nothing. On failure mAdManager stays
     * null and the ad wrappers return defaults.
     */
    private void initAdsSystem() {
       Log("initAdsSystem " + (mAdManager == null));
        // Guards against starting twice, for example when initJavaAdsLibs is called again.
        if(mAdManager != null) return;

        String userId = getUDID();

        Map param = new HashMap<String, String>();
            param.put("session_count", "" + m_sessionCount);
            param.put("adMobAppOpen", getResourceString("adMobAppOpen"));
            param.put("admobCollapsibleId", getResourceString("admobCollapsibleId"));
            param.put("user_id", userId);
            param.put("maxSDK_KEY", getResourceString("maxSDK_KEY"));
            param.put("maxRewarderAdUnit", getResourceString("maxRewarderAdUnit"));
            param.put("maxInterstitialAdUnit", getResourceString("maxInterstitialAdUnit"));
            param.put("maxBannerAdUnit", getResourceString("maxBannerAdUnit"));
            param.put("maxMRECAdUnit", getResourceString("maxMRECAdUnit"));
            // The native red-close-button choice picks which layout placeholders the ad manager
            // uses. getBannerSize applies the same test to scale the height.
            if( isRedCloseBtn() ) {
                param.put("mrecViewId", ""+R.id.mrec_placeholder_new);
                param.put("bannerViewId", ""+R.id.banner_placeholder_new);
                param.put("mrecBkgViewId", ""+R.id.mrecBkg2);
                param.put("bannerBkgViewId", ""+R.id.bannerBkg2);
            } else {
                param.put("mrecViewId", ""+R.id.mrec_placeholder_old);
                param.put("bannerViewId", ""+R.id.banner_placeholder_old);
                param.put("mrecBkgViewId", ""+R.id.mrecBkg);
                param.put("bannerBkgViewId", ""+R.id.bannerBkg);
            }
            param.put("collapsibleBannerViewId", ""+R.id.ad_view_container);
            param.put("maxAppOpenAdUnit", getResourceString("maxAppOpenAdUnit"));
            param.put("cleverAppId", getResourceString("namePackage"));
            // Sent as "true" or "false". Until adsConsent stores an answer, consent defaults to
            // true.
            param.put("consent", "" + Game.getGameResource().getSettingBoolean("consent", true));

        // The integer keys are the slots the ad manager calls back through. Each wrapper fills
        // only the overload its slot uses and leaves the others empty.
        Map callbackMap = new HashMap<Integer, IAdsManagerCallback>();

        IAdsManagerCallback forceCallback = new IAdsManagerCallback() {
            public void callback(String par) {
                forceCheckBonusCallback(par);
            }
            public void callback(String eventId, Map param){
            }
            public void callback(Map param){
            }
        };
        // Slot 1 passes the placement string on to native code for a forced bonus check.
        callbackMap.put( 1, forceCallback );

        IAdsManagerCallback musicCallback = new IAdsManagerCallback() {
            public void callback(String par) {
                updateMusicSettingCallback();
            }
            public void callback(String eventId, Map param){
            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 2, musicCallback );

        IAdsManagerCallback endShowReward = new IAdsManagerCallback() {
            public void callback(String par) {
                // new Handler() binds to the looper of the thread that delivers this callback, so
                // it must arrive on a looper thread. Native code is called 250 ms later on the
                // common thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Crumbs.adState("reward end");
                            Log("endShowRewardAdCallback : " + par);
                            OFAndroidApp.invokeOnCommonThread(new Runnable() {
                                @Override
                                public void run() {
                                    endShowRewardAdCallback(par);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }, 250);
            }
            public void callback(String eventId, Map param){

            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 3, endShowReward );

        IAdsManagerCallback endShowInterstitial = new IAdsManagerCallback() {
            public void callback(String par) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Crumbs.adState("interstitial end");
                            Log("endShowInterstitialAdCallback : " + par);

                            OFAndroidApp.invokeOnCommonThread(new Runnable() {
                                @Override
                                public void run() {
                                    endShowInterstitialAdCallback(par);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }, 250);
            }
            public void callback(String eventId, Map param){
            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 4, endShowInterstitial );

        // Records the end of an app-open ad in crumbs and the log only. Native code is not called.
        IAdsManagerCallback endShowAppOpenAd = new IAdsManagerCallback() {
            public void callback(String par) {
                Crumbs.adState("appopen end");
                Log("endShowAppOpenAdCallback : ");
            }
            public void callback(String eventId, Map param){
            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 5, endShowAppOpenAd );

        IAdsManagerCallback musicOff = new IAdsManagerCallback() {
            public void callback(String par) {
                turnMusicOffCallback();
            }
            public void callback(String eventId, Map param){
            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 6, musicOff );

        // Slot 7 forwards to the one-argument and the map analytics overloads. Slot 12 forwards
        // only the map form, to native code.
        IAdsManagerCallback sendAdEvent = new IAdsManagerCallback() {
            public void callback(String par) {
                sendAdEventCallback(par);
            }
            public void callback(String eventName, Map params){
                sendAdEventCallback(eventName, params);
            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 7, sendAdEvent );

        IAdsManagerCallback sendAdEventExt = new IAdsManagerCallback() {
            public void callback(String par) {
            }
            public void callback(String eventName, Map params){
                sendAdEventExtCallback(eventName, params);
            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 12, sendAdEventExt );

        IAdsManagerCallback adRevenueEvent = new IAdsManagerCallback() {
            public void callback(String par) {
            }
            public void callback(String eventName, Map params){
            }
            public void callback(Map param){
                sendAdRevenueEventCallback(param);
            }
        };
        callbackMap.put( 8, adRevenueEvent );

        // The displayed flag comes as text. Only "true" counts as shown, and null would throw.
        IAdsManagerCallback onBannerDisplayed = new IAdsManagerCallback() {
            public void callback(String displayed) {
                GameService.this.onBannerDisplayed(displayed.equals("true"));
            }
            public void callback(String eventName, Map params){
            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 10, onBannerDisplayed );

        IAdsManagerCallback onMrecDisplayed = new IAdsManagerCallback() {
            public void callback(String displayed) {
                GameService.this.onMrecDisplayed(displayed.equals("true"));
            }
            public void callback(String eventName, Map params){
            }
            public void callback(Map param){
            }
        };
        callbackMap.put( 11, onMrecDisplayed );

        // Reflection keeps the ad library optional. A missing class, a failed cast or an error in
        // init() ends in the catch below.
        try{
            Class<?> classImpl = Class.forName("com.dalbelio.ads.base.AdManager");
            mAdManager = (IAdsManager) classImpl.newInstance();
            if(mAdManager != null) Log("initAd : found ad manager");
            else Log("initAd : not found ad manager");

            mAdManager.init(mDoodleActivity, param, callbackMap);
        } catch (Exception e){
            e.printStackTrace();
            Utils.Log( TAG, "ads init err");
            // Cleared so that a manager that failed init() is not used by the wrappers below.
            mAdManager = null;
        }
        Log("endInitAd");
    }

    public void showDebugAd() {
        Intent intent = new Intent(this, TestAdsActivity.class);
        mDoodleActivity.startActivity(intent);
    }

    /**
     * Returns 0 when no ad manager exists.
     */
    public int getAdPoints(String point){
        if(mAdManager != null){
            return mAdManager.getPoints(point);
        } else {
            return 0;
        }
    }

    public void spendAdPoints(String point){
        if(mAdManager != null){
            mAdManager.spendPoints(point);
        }
    }


    /**
     * placementID is not passed on. The manager's hasOffer takes no placement.
     */
    public boolean hasOffer(String placementID){
        if(mAdManager != null){
            return mAdManager.hasOffer();
        } else {
            return false;
        }
    }

    public boolean hasInterstitial(){
        if(mAdManager != null){
            return mAdManager.hasInterstitial();
        } else {
            return false;
        }
    }

    public boolean hasReward(){
        if(mAdManager != null){
            return mAdManager.hasReward();
        } else {
            return false;
        }
    }
    public boolean hasBanner(){
        if(mAdManager != null){
            return mAdManager.hasBanner();
        } else {
            return false;
        }
    }

    public boolean isBannerVisible(){
        if(mAdManager != null){
            return mAdManager.isBannerVisible();
        } else {
            return false;
        }
    }


    public void showOffer(String placementID){
        if(mAdManager != null){
            mAdManager.showOffer();
        }
    }

    public void showInterstitial(String placementID){
        Log("showInterstitial");

        Crumbs.adState("interstitial show: " + placementID);
        if(mAdManager != null){
            mAdManager.showInterstitial(placementID);

        }
    }

    public void showReward(String key, String placementID){
        Log("showReward: " + " key: " + key + "  placementID: " + placementID);
        Crumbs.adState("reward show: " + placementID);
        if(mAdManager != null){
            mAdManager.showReward(key, placementID);
        }
    }

    public void showAppOpen(String placementID){
        Log("showAppOpen: " + " placementID: " + placementID);

        if(mAdManager != null){
            mAdManager.showAppOpen(placementID);
        }
    }

    public boolean hasAppOpen() {
        if(mAdManager != null){
            return mAdManager.hasAppOpen();
        }

        return false;
    }

    /**
     * Reads only resource settings, so it can be true before the ad manager exists.
     */
    public boolean isAppOpenEnable() {
        return !getResourceString("maxAppOpenAdUnit").isEmpty() || !getResourceString("adMobAppOpen").isEmpty();
    }

    public void setVisibleBanner(boolean visible, String placementID){
        if(mAdManager != null){
            mAdManager.setVisibleBanner(visible, placementID);
        }
    }
    public void setVisibleMrec(boolean visible, String placementID){
        if(mAdManager != null){
            mAdManager.showMrec(visible, placementID);
        }
    }
    public boolean hasMrec(){
        if(mAdManager != null){
            return mAdManager.hasMrec();
        } else {
            return false;
        }
    }
    public boolean isMrecVisible(){
        if(mAdManager != null){
            return mAdManager.isMrecVisible();
        } else {
            return false;
        }
    }
    /**
     * Without a manager it returns a new zero-filled {0, 0}.
     */
    public int[] getMrecSize(){
        if(mAdManager != null){
            return mAdManager.getMrecSize();
        } else {
            return new int[2];
        }
    }
    /**
     * Gives the manager's banner size, with the height grown by 1.5 for the red-close-button
     * layout.
     */
    public int[] getBannerSize(){
        if(mAdManager != null){
            int[] size = mAdManager.getBannerSize();
            if( isRedCloseBtn() ) {
                // The element is changed in place and the result cut back to an int. Example: 50
                // becomes 75 and 33 becomes 49.
                size[1] *= 1.5;
            }
            return size;
        } else {
            return new int[2];
        }
    }

    public void deleteMrec() {
        if(mAdManager != null){
            mAdManager.deleteMrec();
        }
    }

    public void beginLoadCollapsible(){
        Log("beginLoadCollapsible");
        if(mAdManager != null){
            mAdManager.beginLoadCollapsible();
        }
    }
    public void showCollapsible(String placementID){
        Log("showCollapsible");
        if(mAdManager != null){
            mAdManager.showCollapsible(placementID);
        }
    }
    public void hideCollapsible(){
        if(mAdManager != null){
            mAdManager.hideCollapsible();
        }
    }
    public boolean hasCollapsible(){
        if(mAdManager != null){
            return mAdManager.hasCollapsible();
        }
        return false;
    }
    public void loadCollapsible(){
        if(mAdManager != null){
            mAdManager.loadCollapsible();
        }
    }


    /**
     * Reflects the constructor's decision. A stored sensor-portrait orientation forces false.
     */
    public boolean isTablet(){
        return mIsTablet;
    }

    /**
     * Runs the old-save conversion only when the short game id is "dd".
     */
    private void convertOldSaveDD() {
        if(getShortGameID().equals("dd")) {
            Utils.ConvertOldSaveDD(mDoodleActivity);
        }
    }

    /**
     * Blocking GET that returns the body as UTF-8. Any exception gives "", including an HTTP error
     * status, because getInputStream throws for those. It must not run on the main thread.
     */
    public String httpSubmitRequest(String httpURL) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(httpURL).openConnection();
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = is.read(buffer)) != -1; ) {
                body.write(buffer, 0, count);
            }
            is.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens a link in a new task. It returns false for empty text or when no activity handles the
     * link. Links containing "nook_ean=" go to nookStore.
     */
    public boolean openLink( String link ) {
        if (link.isEmpty()) return false;
        // The test ignores case, but the whole link is lowercased before the marker is removed.
        // Example: "nook_ean=9781234" gives "9781234".
        if (link.toLowerCase().contains("nook_ean=")) {
            String isbn = link.toLowerCase().replace("nook_ean=", "");
            return nookStore(isbn);
        }
        try
        {
            // Only ActivityNotFoundException is turned into false. Other exceptions from parse or
            // startActivity reach the caller.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mDoodleActivity.startActivity(i);
        } catch (ActivityNotFoundException e){
            return false;
        }
        return true;
    }

    /**
     * Compares the stored value, lowercased, with value as given, so value must already be
     * lowercase. Example: stored "Google" matches "google" but not "GOOGLE". A missing key gives
     * false.
     */
    public static boolean compareResourceString(String key, String value) {

        try
        {
            String storedValue = Game.getGameResource().getString( key, null );
            if( storedValue == null ) return false;

            // Uses equals, not a prefix test, so "amazon_arbor" does not match STORE_ID_AMAZON.
            if ( storedValue.toLowerCase().equals( value ) )
                return true;
        } catch (Exception e){
        }

        return false;
    }

    /**
     * Passes touches to native code on the common thread. Every pointer is reported with its id,
     * then an extra event with id -1 carries pointer 0's coordinates. Cancel and other actions are
     * ignored, yet true is still returned.
     */
    public boolean onTouch(MotionEvent event) {
        boolean ret = true;
        int action = event.getActionMasked();
        int nPointer = event.getPointerCount();

        switch(action)
        {
            case MotionEvent.ACTION_DOWN :
            case MotionEvent.ACTION_POINTER_DOWN :
                // Every active pointer is sent again for a POINTER_DOWN or POINTER_UP, not only
                // the one that changed.
                for(int i = 0; i < nPointer; i++)
                {
                    OFAndroidApp.touchDown_onCommonThread(
                            event.getPointerId(i),event.getX(i),event.getY(i));
                }
                // The -1 event repeats the first pointer as a single-touch stream.
                OFAndroidApp.touchDown_onCommonThread(-1,event.getX(0),event.getY(0));
                break;
            case MotionEvent.ACTION_MOVE :
                for(int i = 0; i < nPointer; i++)
                {
                    OFAndroidApp.touchMoved_onCommonThread(
                            event.getPointerId(i),event.getX(i),event.getY(i));
                }
                OFAndroidApp.touchMoved_onCommonThread(-1,event.getX(0),event.getY(0));

                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_POINTER_UP :
                for(int i = 0; i < nPointer; i++)
                {
                    OFAndroidApp.touchUp_onCommonThread(
                            event.getPointerId(i),event.getX(i),event.getY(i));
                }
                OFAndroidApp.touchUp_onCommonThread(-1,event.getX(0),event.getY(0));
                break;
        }

        return ret;
    }


    /**
     * Delegates to the in-app system. With none present, no external exit dialog exists.
     */
    public boolean hasExternalExitDialog()
    {
        if (mInternalInAppSystem != null)
            return mInternalInAppSystem.hasExternalExitDialog();
        return false;
    }
    /**
     * When the dialog confirms, exitGame is called and the activity finishes. With no in-app
     * system nothing happens.
     */
    public void showExternalExitDialog()
    {
        if (mInternalInAppSystem != null)
            mInternalInAppSystem.showExternalExitDialog(new Runnable () {
            public void run() {
                exitGame();
            }
        }, null);
    }


    /**
     * CppEventManager decodes the event and may call back into attachListener, detachListener or
     * proxyEvent on this object.
     */
    public void eventFromCpp(String eventID, String params){
        CppEventManager.processEvent( eventID, params, GameService.this );
    }
    @Override
    public void attachListener(String methodId){
        eventAttachListener(methodId);
    }

    @Override
    public void detachListener(String methodId){
        eventDetachListener(methodId);
    }

    /**
     * params must be a String or null. null is sent to native code as "".
     */
    @Override
    public void proxyEvent(String methodId, Object params){
        String param = "";
        if( params != null ) {
            param = (String) params;
        }
        eventSendToCpp( methodId, param );
    }

    /**
     * Returns the mapped full id, or shortId when no mapping exists or correctedInApps is null.
     */
    public String getFullCorrectedInAppId( String shortId ){
        if( correctedInApps != null ){
            String tmp = correctedInApps.optString(shortId, shortId);
            return tmp;
        }
        return shortId;
    }

    /**
     * Reverse lookup that scans every key and returns the first whose value equals fullId. Without
     * a match, fullId is returned as is.
     */
    public String getFullOriginalInAppId( String fullId ){
        if( correctedInApps != null ){
            Iterator<String> it = correctedInApps.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    if( ((String)correctedInApps.get(key)).compareTo(fullId) == 0 ) {
                        return key;
                    }
                } catch ( JSONException e ){
                }
            }
        }
        return fullId;
    }

    /**
     * Static so it can be called from the Application before any activity exists. It loads the
     * app-init factory by reflection and calls onAppCreate. Any failure is logged and ignored.
     */
    static public void InitAppInit(Application application) {
        try {
            Log("InitAppInit");
            Class<?> classImpl = Class.forName("com.dalbelio.appinitimpl.AppInitFactory");
            IAppInitFactory internalAppInitFactory = ((IAppInitFactory) classImpl.newInstance());
            HashMap<String, Object> appInitParams = new HashMap<String, Object>();
            appInitParams.put("app",application);
            IAppInit appInit = (IAppInit)internalAppInitFactory.createImpl(appInitParams);
            if(appInit != null){
                appInit.onAppCreate();
            }
        } catch (Exception e) {
            Utils.Log( TAG, "Error: Create internal application initialization system" );
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_analyticsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True only after a successful price list in this session and with the PLAY_PASS_VERSION
     * resource set.
     */
    public boolean isPlayPassVersion(){
        return m_playPassVersion && m_priceListRetrived;
    }

    public boolean haveZeroPriceInApps(){
        return mHaveZeroPriceInApp;
    }

    public boolean playVideo(String videoID, boolean interstitial){
        return false;
    }
    /**
     * Before the ad manager exists the answer is kept in the "consent" setting, which it reads
     * when it starts.
     */
    public void adsConsent(boolean consent){
        Log("adsConsent: " + consent);
        if(mAdManager != null){
            mAdManager.setConsentStatus(consent);
        } else {
            Game.getGameResource().setSettingBoolean("consent", consent);
        }
    }

    /**
     * Sends at once on the caller's thread, unlike the Ext variant below.
     */
    public void sendAdEventCallback(String eventId, Map<String, Object> param){
        m_analyticsManager.sendEvent(eventId, param);
    }

    /**
     * Serialises the params to JSON with Jackson on the six-thread pool, then calls native code. A
     * serialisation failure drops the event without a message.
     */
    public void sendAdEventExtCallback(final String eventId, final Map<String, Object> param){

        // Events sent close together may reach native code out of order because the pool runs them
        // in parallel.
        m_sendEventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    String paramsJson = objectMapper.writeValueAsString(param);
                    Log("sendAdEventCallback: eventId: " + eventId +"  json: " + paramsJson);
                    sendAdEventExtToCPP(eventId, paramsJson);
                } catch (Exception e){}
            }
        });

    }

    public void sendAdEventCallback(String eventId){
        Crumbs.log("ad event: " + eventId);
        m_analyticsManager.sendEvent(eventId);
    }

    public void sendAdRevenueEventCallback(Map<String, Object> param){
        m_analyticsManager.sendAdRevenueEvent(param);
    }

    /**
     * Reads the flag from the network callback, not a fresh system query.
     */
    private boolean isNetworkAvailable() {
        return m_isNetworkAvailable;
    }

    boolean openOfferwall() {
        return false;
    }

    boolean canShowOfferwall() {
        return false;
    }

    public boolean isDiscordSupport() {
        String discordUrl = getResourceString(DISCORD_URL);
        return !discordUrl.isEmpty();
    }

    /**
     * Opens a cross-promotion link 200 ms after switching to the UI thread. utm_source is the
     * utmGameName resource and utm_medium is referer.
     */
    void openSteam(final String referer, final String campaign) {
        mDoodleActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            String utmGameName = Game.getGameResource().getString("utmGameName", "");
                            String steamLink = "https://store.example/app/0000000/game?utm_source="+utmGameName+"&utm_medium="+referer+"&utm_campaign=android";

                            String link = getResourceString("steam_crosspromo_url");
                            // Only the "steam_custom_promo" campaign with a non-empty
                            // steam_crosspromo_url resource replaces the built link.
                            if(campaign.equals("steam_custom_promo") && !link.isEmpty()) {
                                steamLink = link;
                            }
                            Log(steamLink);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(steamLink)));
                        }
                    };
                    // The delayed run uses startActivity from this wrapper with no new-task flag
                    // and outside the try, so its exceptions are not caught here.
                    handler.postDelayed(r, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs "open_discord" to analytics before the link opens. The link is opened 200 ms later on
     * the UI thread, and a failure to start it is swallowed.
     */
    void openDiscord() {
        m_analyticsManager.sendEvent("open_discord");
        mDoodleActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            String discordUrl = "https://chat.example/invite";
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(discordUrl)));
                            } catch (Exception e) {
                            }
                        }
                    };
                    handler.postDelayed(r, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Launches the installed package with a promo data URI. If no launch intent exists, its store
     * page opens instead. Neither startActivity is guarded.
     */
    public void startNewActivity(String packageName) {
        PackageManager manager = mDoodleActivity.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, which leads to the store fallback.
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null) {
            i.setData(Uri.parse("https://link.example/promo"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mDoodleActivity.startActivity(i);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            mDoodleActivity.startActivity(intent);
        }
    }

    public boolean openParentControll(){
        return false;
    }

    public String getAdCampaign(){
        return m_analyticsManager.getAdCampaign();
    }
    public String getAdPlatform(){
        if(mAdManager != null) {
            String adPlatform = mAdManager.getPlatformName();
            Log("getAdPlatform: " + adPlatform);
            return adPlatform;
        } else {
            Log("getAdPlatform: ad manager is null !!!!!!!!!!");
        }
        return "";
    }

    public void setAbTestGroup(String group){
        m_abTestGroup = group;
    }

    public String getAnalyticsProvidersNames(){
        return m_analyticsManager.getAnalyticsProvidersNames();
    }

    public boolean isAnalyticsProvidersReady(String name){
        return m_analyticsManager.isAnalyticsProvidersReady(name);
    }

    /**
     * Parses params as a JSON object into a map on the event pool and sends it to the named
     * provider.
     */
    public void analyticsEvent(String providerName, final String eventId,final String params ){
        m_sendEventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map param = null;
                try {
                    // Empty or invalid JSON leaves param null, and the event is still sent without
                    // properties.
                    if(!params.isEmpty()) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        param = objectMapper.readValue(params, HashMap.class);
                    }
                } catch (Exception e) {
                }
                m_analyticsManager.sendEvent(providerName, eventId, param);
            }
        });

    }

    public void tutorialProgress(String providerName, String json){
        m_analyticsManager.sendTutorialEvent(providerName, json);
    }

    public void setDefaultConfig(String param){
        m_analyticsManager.setDefaultConfig(param);
    }



    public void onAbTestConfigUpdate(boolean active, String group){
        onAbTestConfigUpdateCallback(active, group);
    }
    public float getLoadTime(String unitId){
        Log("getLoadTime: adUnitId: " + unitId);
        if(mAdManager != null) {
            return mAdManager.getLoadTime(unitId);
        }
        return 0;
    }
    public String getLastError(String unitId){
        Log("getLastError: adUnitId: " + unitId);
        if(mAdManager != null) {
            return mAdManager.getLastError(unitId);
        }
        return "not defined";
    }
    public int getLastErrorCode(String unitId){
        Log("getLastErrorCode: adUnitId: " + unitId);
        if(mAdManager != null) {
            return mAdManager.getLastErrorCode(unitId);
        }
        return 1;
    }

    public void onBannerDisplayed(boolean shown){
        onBannerDisplayedCallback( shown );
    }
    public void onMrecDisplayed(boolean shown){
        onMrecDisplayedCallback( shown );
    }
    public String getBannerFormat(){
        if(mAdManager != null) {
            return mAdManager.getBannerFormat();
        } else {
            return "";
        }
    }

    /**
     * "__file__" keys are written as files. The rest become "key value" lines. Example: {a: 1,
     * __file__x__json: "{}"} writes x.json and sends "a 1\n" to native code.
     */
    @Override
    public void onRemoteConfigUpdate(Map<String, String> map) {
        Log("onRemoteConfigUpdate");
        String param = "";
        for (Map.Entry<String, String> me : map.entrySet()){
            String key = me.getKey();
            String value = me.getValue();
            // "__file__" entries are written to the documents folder
            if( key.startsWith("__file__") ){
                writeRemoteConfigFile(key.substring("__file__".length()), value);
            } else {
                // Values are not escaped, so a value holding a newline adds a line to what native
                // code receives.
                param += key + " " + value + "\n";
            }

        }
        Log("onRemoteConfigUpdate: config: " + param);
        onRemoteConfigUpdateCallback(param);
    }

    /**
     * Writes or deletes a remote-config file inside the documents folder.
     */
    private void writeRemoteConfigFile(String fname, String data) {
        // "__" in the key stands for the extension dot
        int extSeparator = fname.indexOf("__");
        if(extSeparator >= 0) fname = fname.substring(0,extSeparator) + "." + fname.substring(extSeparator+2);
        // Only the first "__" becomes a dot. Example: "levels__json" gives "levels.json", and a
        // bare "__json" gives ".json".
        if(fname.isEmpty() ) return;

        File file = new File(docPath(), fname);

        try {
            // Names that resolve outside docPath, such as "../x", are skipped. A canonicalisation
            // error skips the write too.
            if (!isInsideFolder(new File(docPath()), file)) {
                Log("writeRemoteConfigFile skipped " + fname);
                return;
            }
        } catch (IOException e) {
            Log("writeRemoteConfigFile failed for " + fname + ": " + e.toString());
            return;
        }

        // An empty or null value removes the file, so the config can withdraw a file it shipped
        // before.
        if (data == null || data.isEmpty()) {
            file.delete();
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            Log("writeRemoteConfigFile failed for " + fname + ": " + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The base itself is not
     * counted as inside.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        // The separator stops sibling folders from matching. Example: base "/a/doc" and target
        // "/a/docs/x" do not match "/a/doc/".
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Loads the remote config library once by reflection and registers this object as its
     * listener. A failure leaves it null and no updates arrive.
     */
    private void initRemoteConfig() {
        Log("initRemoteConfig");
        if(m_remoteConfig == null) {
            try {
                Class<?> classImpl = Class.forName("com.dalbelio.firebase.remoteconfig.JFirebaseRemoteConfig");
                m_remoteConfig = ((IExtendLibs) classImpl.newInstance());
                m_remoteConfig.init(mDoodleActivity,this);
            } catch (Exception e) {
            }
        }
    }

    public void animateAdsOut(String placementId){
        if(mAdManager != null) {
            mAdManager.animateOut(placementId);
        }
    }

    public void animateAdsIn(String placementId){
        if(mAdManager != null) {
            mAdManager.animateIn(placementId);
        }
    }

    /**
     * The banner is animated out and native code is told right away.
     */
    public void onCloseBanner() {
        animateAdsOut("BANNER");
        onCloseAdsClick();
    }

    /**
     * The MREC is animated out and native code is told 300 ms later on the main looper.
     */
    public void onCloseMrec() {
        animateAdsOut("MREC");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onCloseAdsClick();
            }
        }, 300);
    }

    public void disableAdsBkg(String placementId){
        if(mAdManager != null) {
            mAdManager.disableAdsBkg(placementId);
        }
    }
    public void enableAdsBkg(String placementId){
        if(mAdManager != null) {
            mAdManager.enableAdsBkg(placementId);
        }
    }

    /**
     * Gives {left, top, width, height} from the activity, or zeros if it has none. A height of 0
     * is filled from the screen size.
     */
    public int[] getSafeArea(){
        if(mDoodleActivity.m_safeRect != null) {
            // Shares the activity's array instead of copying it, so the fill below changes the
            // activity's copy too.
            m_safeRect = mDoodleActivity.m_safeRect;
            int[] screenSize = getRealDisplaySize();
            // Example: a 1080x2400 screen and {0, 80, 0, 0} give {0, 80, 1080, 2320}.
            if(m_safeRect[3]==0){
                m_safeRect[2] = screenSize[0];
                m_safeRect[3] = screenSize[1]-m_safeRect[1];
            }
        } else {
            m_safeRect = new int[4];
        }
        return m_safeRect;
    }

    /**
     * Measured on the first call and cached, so later display changes are not seen.
     */
    public int[] getRealDisplaySize(){
        if(m_displaySize == null) {
            Utils.ScreenInfo screenInfo = Utils.getRealDeviceSizeInPixels(this);
            m_displaySize = new int[2];
            m_displaySize[0]=screenInfo.mScreenWidth;
            m_displaySize[1]=screenInfo.mScreenHeight;
        }
        return m_displaySize;
    }
    int[] m_displaySize;
    int[] m_safeRect;

    /**
     * The single-thread executor applies attribute updates in the order they were called. A
     * failure is logged and does not stop later updates.
     */
    public void updateProfileAttribute(final String attribute, final int value){
        m_profileAttrExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    m_analyticsManager.setUserPrefs(attribute, value);
                } catch (Exception e){
                    Log("updateProfileAttribute failed: " + e);
                }
            }
        });

    }
    public void updateProfileAttributeS(final String attribute, final String value){
        m_profileAttrExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    m_analyticsManager.setUserPrefs(attribute, value);
                } catch (Exception e){
                    Log("updateProfileAttributeS failed: " + e);
                }
            }
        });

    }

    /**
     * Overwrites the named file in the public Downloads folder using the default charset. It
     * returns false on any error, such as missing storage permission.
     */
    public boolean saveFileToExternalStorage(String filename, String data) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final String absPath = file.getPath() + "/" + filename;
        try {
            FileOutputStream fileOut = new FileOutputStream(absPath, false);
            DataOutputStream out = new DataOutputStream(fileOut);
            try {
                byte[] bytes = data.getBytes();
                out.write(bytes, 0, bytes.length);
            } finally {
                out.close();
                fileOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Uses the default locale, so results can depend on the device language.
     */
    public String toUpperUTF8( String text ) {
        return text.toUpperCase();
    }

    public String toLowerUTF8( String text ) {
        return text.toLowerCase();
    }

    /**
     * Turns micros into a decimal price before calling native code. Example: 990000 micros gives
     * 0.99. Any missing field skips the event without a message.
     */
    public void sendPurchaseEventExtCallback(String receiptString){

            try {

                JSONObject jobj = new JSONObject(receiptString.trim());
                String productInfo = jobj.getString("Data");
                String currency = jobj.getString("currency");
                double doublePrice = jobj.getLong("priceAmountMicros") / 1E06;

                JSONObject jobj2 =  new JSONObject( productInfo );
                String fullProductId = jobj2.getString("productId");

                sendInAppEventExtToCPP(fullProductId, currency, doublePrice);
            } catch (Exception ex) {
            }
    }

    void showConsent(){
        mDoodleActivity.showConsent();
    }

    /**
     * Calls implemented in native code. Those ending in Callback or Send return results or events
     * to the engine.
     */
    public static native void convertVirtualCurrencyToIngame(String name, int amount);
    private static native boolean isSplashScreenActive();
    static native void onMrecDisplayedCallback(boolean shown);
    static native void onBannerDisplayedCallback(boolean shown);
    private static native void onBillingSubscriptionRestoredCallback();
    public static native void forceCheckBonusCallback(String placementId);
    public static native void endShowInterstitialAdCallback(String placementId);
    public static native void endShowRewardAdCallback(String placementId);
    public static native void updateMusicSettingCallback();
    public static native void turnMusicOffCallback();
    public static native void sendAdEventExtToCPP( String eventId, String param );
    public static native void sendInAppEventExtToCPP( String eventId, String currency, double price );
    static native void onRemoteConfigUpdateCallback(String str);
    public static native void removeTag(String arg);
    private static native void onInitAnalyticsProvidersCallback();
    static native void onCloseAdsClick();
    static native void onAbTestConfigUpdateCallback(boolean active, String group);
    private static native boolean isAbTestEnableN();
    private static native boolean isRedCloseBtnN();
    private static native boolean onAbTestConfigReceivedN();
    private static native boolean isSuperNoAds(String productID);
    static native void pixtelInitCallback(String param);

    public static native void videoPlaybackClosedCallback();
    public static native void videoPlaybackEndedCallback();
    public static native void videoPlaybackStartedCallback();

    private void endVideo() {}

    boolean isRedCloseBtn(){
        return isRedCloseBtnN();
    }

    public void onAbTestConfigReceived(){
        onAbTestConfigReceivedN();
    }

    static native void onAdsCampaignInfoUpdateCallback( String key, String val );
    public void onAdsCampaignInfoUpdate(String key, String val){
        onAdsCampaignInfoUpdateCallback( key,  val );
    }

    public int[] getBannerRect(){
        if(mAdManager != null) {
            return mAdManager.getBannerRect();
        } else {
            return new int[4];
        }
    }

    public int[] getMrecRect(){
        if(mAdManager != null) {
            return mAdManager.getMrecRect();
        } else {
            return new int[4];
        }
    }

    public void initAnalytics(){
        m_analyticsManager.init(this, mDoodleActivity);
    }

    public void onInitAnalyticsProviders(){
        onInitAnalyticsProvidersCallback();
    }

    /**
     * Native replies to the social, in-app and resource requests above. Each carries back the
     * opaque pointer the native caller passed in.
     */
    private native static void acknowledgeInAppCallback( long opaque, boolean arg0, String arg1 );
    private static native void consumeInAppCallback( long opaque, boolean arg0, String arg1 );
    public native static void sendOfferwallEvent(String placementId, String name, String param);
    public native static void eventAttachListener(String methodId);
    public native static void eventDetachListener( String methodId);
    public native static void eventSendToCpp(String methodId, String params);
    public native static void setTag( String tag);

    private native static void shareFacebookCallback(long opaque, boolean isShare);
    private native static void connectFacebookCallback( long opaque, boolean isConnect, String id, String accessToken, String mail );
    private native static void checkFollowTwitterCallback( long opaque, boolean isFollow, String id );
    private native static void connectToGooglePlusCallback( long opaque, boolean isConnect, String id );
    private native static void shareToGooglePlusCallback( long opaque, boolean isConnect );
    private native static void checkLikeFacebookCallback( long opaque, boolean isLike, String pageId );
    private native static void shareTwitterCallback( long opaque, boolean isShare );
    private native static void connectTwitterCallback( long opaque, boolean isConnect, String accessToken );
    private native static void connectToSocialNetworkCallback(long opaque, boolean isConnect);

    private native static void buyInAppCallback( long opaque, String arg0, boolean arg1, String arg2, String arg3 );
    private native static void retrievePriceListCallback(boolean arg0, String arg1, long arg2);
    private native static void retrievePurchasesCallback(String arg0, long arg1);
    /**
     * size always equals data.length, and is 0 when loadResource failed.
     */
    private static native void loadResourceCallback(long opaque, byte[] data, int size);

    private static native void buyManaCallbackExternalInAppSystem(long opaque, boolean isBuy);

    /**
     * Native receivers for the subscription listener below. Strings must not be null, which the
     * listener's nz helper ensures.
     */
    private static native void nativeSubscriptionInitialize(int status);
    private static native void nativeSubscriptionProfile(String planId, int status, String price);
    private static native void nativeSubscriptionPlans(String planId, int status, String price);
    private static native void nativeSubscriptionPurchase(String planId, int status);
    private static native void nativeSubscriptionRestore(int status);

    /**
     * Passes subscription events straight to native code, replacing null strings with "" first.
     */
    private final ISubscriptionListener mSubscriptionListener = new ISubscriptionListener() {
        @Override
        public void onSubscriptionInitialize(int status) {
            Log("subscription: initialize " + status);
            nativeSubscriptionInitialize(status);
        }

        @Override
        public void onSubscriptionProfile(String planId, int status, String price) {
            Log("subscription: profile (" + planId + ") " + status);
            nativeSubscriptionProfile(nz(planId), status, nz(price));
        }

        @Override
        public void onSubscriptionPlans(String planId, int status, String price) {
            Log("subscription: plans " + planId + " " + status);
            nativeSubscriptionPlans(nz(planId), status, nz(price));
        }

        @Override
        public void onSubscriptionPurchase(String planId, int status) {
            Log("subscription: purchase " + planId + " " + status);
            nativeSubscriptionPurchase(nz(planId), status);
        }

        @Override
        public void onSubscriptionRestore(int status) {
            Log("subscription: restore " + status);
            nativeSubscriptionRestore(status);
        }

        // Turns null into "" so the native side always gets a string.
        private String nz(String s) {
            return s != null ? s : "";
        }
    };

    /**
     * Must be called before the other subscription methods, which do nothing while
     * mSubscriptionService is null. It returns false when no service is available.
     */
    public boolean subscriptionInitialize() {
        mSubscriptionService = SubscriptionProvider.get();
        if (mSubscriptionService == null) {
            Log("subscription: service is not available");
            return false;
        }
        mSubscriptionService.setListener(mSubscriptionListener);
        // Asks the service to send its current state again, so the listener, set just before,
        // receives it.
        mSubscriptionService.resendState();
        return true;
    }

    public void subscriptionInitPlans(String offeringId) {
        if (mSubscriptionService != null) {
            mSubscriptionService.initPayWall(offeringId);
        }
    }

    public void subscriptionInitPlansWithProduct(String offeringId, String productId) {
        if (mSubscriptionService != null) {
            mSubscriptionService.initPayWall(offeringId, productId);
        }
    }

    public void subscriptionMakePurchase(String planId) {
        if (mSubscriptionService != null) {
            mSubscriptionService.makePurchase(planId);
        }
    }

    public void subscriptionMakePlanPurchase(String productId, int planIndex) {
        if (mSubscriptionService != null) {
            mSubscriptionService.makePurchase(productId, planIndex);
        }
    }

    public void subscriptionRequestProfile(String planId) {
        if (mSubscriptionService != null) {
            mSubscriptionService.requestProfile(planId);
        }
    }

    /**
     * Returns true when no service exists, so callers treat a missing service as having a profile.
     */
    public boolean subscriptionHasStoreProfile() {
        return mSubscriptionService == null || mSubscriptionService.hasStoreProfile();
    }

    public void subscriptionRestorePurchases() {
        if (mSubscriptionService != null) {
            mSubscriptionService.restorePurchases();
        }
    }

    //----------------------------------------------------------------
    // Haptic Feedback (vibration feedback)
    //----------------------------------------------------------------

    public boolean getDefaultOptionsVibration(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * On API 30 and above it plays the predefined tick if supported, else click, else a long-press
     * haptic. Older versions always use the long-press haptic. The level argument is only logged.
     */
    public void hapticPlay(int level){
        Log("hapticPlay: "+level);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Vibrator vibrator = mDoodleActivity.getSystemService(Vibrator.class);
                // check whether the device supports the predefined effects
                int[] effectSupport = vibrator.areEffectsSupported(VibrationEffect.EFFECT_TICK, VibrationEffect.EFFECT_CLICK);
                // areEffectsSupported returns results in argument order, so index 0 is the tick
                // and index 1 the click.
                if (effectSupport[0] == Vibrator.VIBRATION_EFFECT_SUPPORT_YES) {
                    vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
                } else if (effectSupport[1] == Vibrator.VIBRATION_EFFECT_SUPPORT_YES) {
                    vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
                } else {
                    // fall back to app-designed haptic feedback
                    mDoodleActivity.getSurfaceView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            } catch (Exception ignored) {}
        } else {
            mDoodleActivity.getSurfaceView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    /**
     * Tries the store link first. An empty link or no handler makes openLink return false, and
     * then the full market link is used.
     */
    public void rateAndReview(){
        boolean result = openLink(getUniverseStoreLink());
        if(!result){
            openLink(getFullMarketLink());
        }
    }
    /**
     * Acknowledges a purchase through the in-app system, and the result returns through
     * acknowledgeInAppSend. A disabled or missing system sends no reply.
     */
    public void acknowledgeInApp(final String inAppId, final String receiptString, long objectPointer) {
        try {
            if(checkInAppEnabled() == false){
                return;
            }

            if (mInternalInAppSystem != null) {
                InAppCallback callback = new InAppCallback(){
                    @Override
                    public void callback(HashMap<String, Object> args) {
                        acknowledgeInAppSend((Long)args.get("opaque"), (Boolean)args.get("success"), (String)args.get("errorMsg"));
                    }
                };

                mInternalInAppSystem.acknowledgeInApp(inAppId, receiptString, objectPointer, callback);
            }
        } catch (Exception e) {
            Log("Couldn't consumeInApp");
        }
    }

    public static void acknowledgeInAppSend(long opaque, boolean success, String errorMsg) {
        Log("acknowledgeInAppSend success=  " + success + " errorMsg =" + errorMsg + " opaque= " + opaque );
        acknowledgeInAppCallback( opaque, success, errorMsg );
    }


    /**
     * Builds [{"name": key, "receipt": value}] with receipts passed through unchanged. A null map
     * throws and is caught, giving "".
     */
    public String mapToJsonArray(Map<String, String> receipts){
            String json = "";
        try {

            JSONArray resultPurchases = new JSONArray();
            Iterator iterator = receipts.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                JSONObject purchase = new JSONObject();
                purchase.put("name", pair.getKey());
                String encodedReceiptString = (String) pair.getValue();
                purchase.put("receipt", encodedReceiptString);

                resultPurchases.put(purchase);
            }
            json = resultPurchases.toString();
        } catch (Exception e){
            e.printStackTrace();
        }

        return json;

    }

    /**
     * Reads purchaseToken from the receipt's inner Data JSON. It returns null when any level is
     * missing or the text is not JSON.
     */
    private String getPurchaseToken(String receiptString) {
        Log(receiptString);

        try {
            JSONObject jsonObject1 = new JSONObject(receiptString);
            String productInfo = jsonObject1.getString("Data");
            JSONObject jsonObject2 = new JSONObject(productInfo);
            String purchaseToken = jsonObject2.getString("purchaseToken");

            return purchaseToken;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Rebuilds the purchase list from the "inapps" setting with receipts decoded from Base64, in
     * the same shape as mapToJsonArray. It returns "" when nothing is stored, when there is no
     * "inapps" key, or on any error.
     */
    public String retrievePurchasesJ(){
        Log("retrievePurchasesJ>>");

        String sharedInAppsInfo = Game.getGameResource().getSetting("inapps", "");
        Log("stored inapps info: " + sharedInAppsInfo);
        if(!sharedInAppsInfo.isEmpty()) {
            try {
                JSONObject jobj = new JSONObject(sharedInAppsInfo);
                if (jobj.has("inapps")) {
                    JSONArray resultPurchases = new JSONArray();
                    JSONArray jarray = jobj.getJSONArray("inapps");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject inApp = jarray.getJSONObject(i);
                        String inAppName = inApp.optString("name", "");
                        String inAppReceipt = inApp.optString("receipt", "");
                        // Entries lacking a name or receipt are skipped, so the result can be
                        // "[]".
                        if (!inAppName.isEmpty() && !inAppReceipt.isEmpty()) {
                            byte[] decodedBytes = Base64.getDecoder().decode(inAppReceipt);
                            String decodedReceiptString = new String(decodedBytes);
                            JSONObject purchase = new JSONObject();
                            purchase.put("name", inAppName);
                            purchase.put("receipt", decodedReceiptString);
                            resultPurchases.put(purchase);
                        }
                    }
                    // Stored tokens are left out. Only name and decoded receipt are returned.
                    return resultPurchases.toString();
                }
            } catch (Exception e) {
                Log("Couldn't retrieve purchases");
            }
        }

        return "";
    }

    public void showAdsDebugWindow() {
        if(mAdManager != null){
            mAdManager.showAdsDebugWindow();
        }
    }

    /**
     * Nothing is posted when no manager exists. Otherwise loading starts on the UI thread.
     */
    public void beginLoadAds() {
        if(mAdManager != null) {
            mDoodleActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdManager.beginLoadAds();
                }
            });
        }
    }

    /**
     * Clipboard access is done on the UI thread. The clip label is "key".
     */
    public void setClipboardText( final String text  ){
        mDoodleActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log("setClipboardText: " + text );

                ClipboardManager clipboard = (ClipboardManager) mDoodleActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText( "key", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public void onLoadingComplete() {
        mDoodleActivity.onLoadingComplete();
    }


    public boolean isAbTestEnable(){
        return isAbTestEnableN();
    }

    public void startPreloadingImages(int imageCount) {
        mDoodleActivity.startPreloadingImages(imageCount);
    }

    public void setLeftToPreloadCount(int leftCount) {
        mDoodleActivity.setLeftToPreloadCount(leftCount);
    }

    private void cacheDirs(){
        m_cacheDirs = new HashMap<String, String>();
        m_cacheDirs.put("aspect", "[\"320x568\"]");
        m_cacheDirs.put("resolution", "[\"640x1136\",\"640x960\"]");
        m_cacheDirs.put("shop", "[ \"commodities.xml\" ]");
        m_cacheDirs.put("localization", "[\"de\", \"en\", \"es\", \"fa\", \"fr\", \"it\", \"ja\", \"ko\", \"nl\", \"pl\", \"pt\", \"ru\", \"sv\", \"zh-Hans\" ]");

        // const files
        String files = listDir("localization/ru");
        // The ru listing is fetched once and stored under each language key, so those lookups
        // never reach assets and assume every language folder has the same files.
        m_cacheDirs.put("localization/ru", files);
        m_cacheDirs.put("localization/en", files);
        m_cacheDirs.put("localization/de", files);
        m_cacheDirs.put("localization/es", files);
        m_cacheDirs.put("localization/fr", files);
        m_cacheDirs.put("localization/it", files);
        m_cacheDirs.put("localization/ja", files);
        m_cacheDirs.put("localization/ko", files);
        m_cacheDirs.put("localization/nl", files);
        m_cacheDirs.put("localization/pl", files);
        m_cacheDirs.put("localization/pt", files);
        m_cacheDirs.put("localization/sv", files);
        m_cacheDirs.put("localization/zh_Hans", files);

    }

    /**
     * Registers a default-network callback that keeps m_isNetworkAvailable current. onDestroy
     * unregisters the same instance.
     */
    private void startNetworkMonitoring(){

            m_networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log("onAvailable");
                    m_isNetworkAvailable = true;
                }
                @Override
                public void onLost(Network network) {
                    Log("onLost");
                    m_isNetworkAvailable = false;
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    boolean isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                    // A network counts only when it has internet and has been validated, so a
                    // connected network that is not yet validated reads as unavailable.
                    m_isNetworkAvailable = hasInternet && isValidated;
                }
            };

        ConnectivityManager cm = (ConnectivityManager) mDoodleActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback follows whichever network is the system default, switching with it.
        cm.registerDefaultNetworkCallback(m_networkCallback);

    }
}
