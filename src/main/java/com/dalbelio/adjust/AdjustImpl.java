/*
 * Connects the app's analytics interface to the Adjust SDK. init reads one token per known event
 * id from string resources, found by reflection on the app's R class, and stores them in m_events.
 * It then starts Adjust only when an app token resource exists, and asks for the device id that
 * getUserId later returns. Each event handler turns an app event name or counter into a token
 * through getToken and sends nothing when no token was found. Purchases split into one-off revenue
 * events and Play Store subscriptions, and subscriptions are deduplicated by purchase token in
 * SharedPreferences.
 */
package com.dalbelio.adjust;

import android.content.Context;
import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class AdjustImpl extends AnalyticsEverything implements OnAttributionChangedListener
{
    /**
     * Only ids listed here can ever resolve in getToken, because init probes exactly these names.
     * An event needs both an entry here and a string resource named EVENT_PREFIX plus the id. Ids
     * without a resource are only logged and never sent.
     */
    String[] ALL_ADJUST_EVENTS =
    {
        "video_watched",
        "video_1",
        "video_5",
        "video_10",
        "video_25",
        "video_30",
        "video_50",
        "video_100",
        "rew",
        "int",

        "element_opened_5","element_opened_6","element_opened_7","element_opened_8","element_opened_9",
        "element_opened_10","element_opened_11","element_opened_12","element_opened_13","element_opened_14"
        ,"element_opened_15",
        "element_opened_20","element_opened_25",
        "element_opened_30","element_opened_35","element_opened_40","element_opened_45","element_opened_50","element_opened_55"
        ,"element_opened_60"
        ,"element_opened_65"
        ,"element_opened_70"
        ,"element_opened_75"
        ,"element_opened_80"
        ,"element_opened_85"
        ,"element_opened_90"
        ,"element_opened_95"
        ,"element_opened_100",
        "element_opened_105",
        "element_opened_110",
        "element_opened_115",
        "element_opened_120",
        "element_opened_125",
        "element_opened_130",
        "element_opened_135",
        "element_opened_140",
        
        "Elem_5"
                ,"Elem_10"
                ,"Elem_15"
                ,"Elem_20"
                ,"Elem_25"
                ,"Elem_30"
                ,"Elem_35"
                ,"Elem_40"
                ,"Elem_45"
                ,"Elem_50"
                ,"Elem_55"
                ,"Elem_60"
                ,"Elem_65"
                ,"Elem_70"
                ,"Elem_75"
                ,"Elem_80"
                ,"Elem_85"
                ,"Elem_90"
                ,"Elem_95"
                ,"Elem_100"
                ,"Elem_120"
                ,"Elem_140"
                ,"Elem_200"
                ,"Elem_250"
                ,"Elem_300"
                ,"Elem_350"
                ,"Elem_400"
                ,"Elem_450"
                ,"Elem_500"
                ,"Elem_550"
                ,"Elem_600"
                ,"Elem_650"
                ,"Elem_685",
        "level_completed",
        "super_no_ads",
        "reward_10",
        "reward_30",
        "reward_50",
        "reward_100",
        "reward_300",
        "reward_400",
        "reward_500",
        "in_app_purchase",
        "ad_impression",
        "Lvl_5",
        "Lvl_12",
        "Lvl_20",
        "Lvl_40",
        "Lvl_65",
        "Lvl_90",
        "Lvl_110",
        "Lvl_160",
        "Lvl_200",
        "Lvl_340",
        "Lvl_460",
    };
    /**
     * Builds the resource name for each event id, e.g. "rew" is looked up as the string resource
     * "adjust_event_token_rew".
     */
    String        EVENT_PREFIX = "adjust_event_token_";
    private static final String TAG = "!!!*** AdjustImpl";
    private static final String RESOURCE_STRING = "string";
    
    /**
     * Filled only by init, so before init every getToken call returns "" and no event is sent.
     */
    HashMap<String, String> m_events = new HashMap<>();
    /**
     * Starts empty and is replaced asynchronously in onAdidRead, so getUserId returns "" until
     * Adjust reports an id, or null if Adjust reports none.
     */
    String m_userId = "";
    
    @Override
    public void init( IAnalyticsListener analyticsListener, Map<String, Object> settings )
    {
        super.init( analyticsListener, settings );

        Log("init: >>");
        for (String eventId : ALL_ADJUST_EVENTS)
        {
            String token_id = EVENT_PREFIX+eventId;
            // getString returns the "" default when the resource is missing or reflection fails,
            // so an empty value means the event stays unmapped.
            String token_value = getString(token_id, "");
            if (!token_value.isEmpty())
            {
                m_events.put(eventId, token_value);
                Log("EventId: " + eventId + " token: " + token_value);
            }
            else
            {
                Log("EventId: " + eventId + " token not found !!!");
            }
        }
        
        // Without this app token the SDK is never started and m_initialized is not set here,
        // although m_events is already filled.
        String adjustAppToken = getString(ADJUST_APP_TOKEN, "");

        if(!adjustAppToken.isEmpty())
        {
            // Uses the production environment with SDK logging suppressed, and routes attribution
            // updates to onAttributionChanged on this instance.
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(m_context, adjustAppToken, environment);
            config.setLogLevel(LogLevel.SUPPRESS);
            config.setOnAttributionChangedListener(this);

            // Lets the SDK keep sending queued events while the app is in the background.
            config.enableSendingInBackground();

            Adjust.initSdk(config);
            
            // The listener runs later, when the SDK has an id. onAdjustReady fires only for a
            // non-null, non-empty adid, while m_userId is assigned either way.
            Adjust.getAdid(new OnAdidReadListener()
            {
                @Override
                public void onAdidRead(String adid)
                {
                    m_userId = adid;
                    Log("adid: " + adid);
                    if( m_analyticsManager != null && adid != null && !adid.isEmpty())
                    {
                        m_analyticsManager.onAdjustReady();
                    }
                }
            });
            // Set right after initSdk, before the adid callback arrives, so being initialized does
            // not mean getUserId already has a value.
            m_initialized = true;
            Log("init ok: <<");
        }
        else
        {
            Log("init error, invalid app token: <<");
        }
    }
    
  /**
   * One static daemon thread shared by all instances. Tasks run one at a time in submission order,
   * so a pause followed by a resume reaches Adjust in that order. The daemon flag keeps this
   * thread from holding the process open.
   */
  private static final ExecutorService s_lifecycleExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AdjustLifecycle");
            t.setDaemon(true);
            return t;
        }
    });
    
    /**
     * Start and stop are no-ops; Adjust sees the lifecycle only through onPause and onResume.
     */
    @Override
    public void onStart(){}

    @Override
    public void onStop(){}

    @Override
    public void onPause() {
        // Adjust lifecycle calls run on a dedicated background thread
        s_lifecycleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Adjust.onPause();
            }
        });
    }

    @Override
    public void onResume() {
        s_lifecycleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Adjust.onResume();
            }
        });
    }

    @Override
    public void onDestroy(){}

    /**
     * Copies the four attribution fields into a map with adjust_ keys. A field Adjust does not
     * know arrives as a null value. The same map instance goes to setUserPrefs and then to
     * onAdjustAttribution.
     */
    @Override
    public void onAttributionChanged(AdjustAttribution attribution)
    {
        Log("Attribution callback called!");
        Log("Attribution: " + attribution.toString());
        
        HashMap<String, String> attributionPrefs = new HashMap<String, String>();
        attributionPrefs.put("adjust_adgroup", attribution.adgroup);
        attributionPrefs.put("adjust_campaign", attribution.campaign);
        attributionPrefs.put("adjust_creative", attribution.creative);
        attributionPrefs.put("adjust_network", attribution.network);
        m_analyticsManager.setUserPrefs( attributionPrefs );
        m_analyticsManager.onAdjustAttribution( attributionPrefs );
    }

    /**
     * Names the preferences file and the key whose string set holds every subscription purchase
     * token already reported.
     */
    private static final String SUBSCRIPTIONS_PREFS = "adjust_subscriptions";
    private static final String SENT_SUBSCRIPTION_TOKENS = "sent_purchase_tokens";

    @Override
    public void OnVerifiedInApp(Map<String, Object> data)
    {
        Log("OnVerifiedInApp: send inapp purchase: " + " value: " + data);

        // Matches only the String "true"; a Boolean value in the map is not equal to it and falls
        // through to the one-off purchase path.
        if ("true".equals(data.get("IsSubscription")))
        {
            trackSubscription(data);
            return;
        }

        // When SuperNoAds is "true" the super_no_ads token replaces the generic one. If that token
        // is missing nothing is sent, even when in_app_purchase has a token.
        String currentEventToken = getToken("in_app_purchase");

        String isSuperNoAds = (String) data.get("SuperNoAds");
        if (isSuperNoAds != null && isSuperNoAds.compareTo("true") == 0)
        {
            currentEventToken = getToken("super_no_ads");
        }

        if (!currentEventToken.isEmpty())
        {
            try
            {
                Log("send event: inapp purchase" + " token: " + currentEventToken);

                String currency = (String)data.get("InAppCurrency");
                String sku = (String)data.get("FullProductId");

                // Price arrives as a micros string, e.g. "4990000" becomes 4.99 revenue. A missing
                // price sends revenue 0. A non-numeric string throws, and the catch below skips
                // the event.
                String priceAmountMicros = (String) data.get("InAppPriceAmountMicros");
                long priceAmountMicros_i = 0;
                if (priceAmountMicros != null)
                {
                    priceAmountMicros_i = Long.parseLong(priceAmountMicros);
                }

                String orderId = (String) data.get("OrderId");

                Log("Currency: " + currency);
                Log("Product id: " + sku);
                Log("priceAmountMicros: " + priceAmountMicros_i);
                Log("orderId: " + orderId);

                AdjustEvent event = new AdjustEvent(currentEventToken);
                event.setRevenue(priceAmountMicros_i / 1000000.0, currency);
                event.setOrderId(orderId);
                Adjust.trackEvent(event);

            }
            catch (Exception e)
            {
                Log(e.toString());
            }
        }
    }

    /**
     * Synchronized on the instance so two calls with the same purchase token cannot both pass
     * isSubscriptionSent before either marks it.
     */
    private synchronized void trackSubscription(Map<String, Object> data)
    {
        try
        {
            String currency = (String) data.get("InAppCurrency");
            String sku = (String) data.get("FullProductId");
            String orderId = (String) data.get("OrderId");
            String dataSignature = (String) data.get("DataSignature");
            String purchaseToken = (String) data.get("PurchaseToken");
            String priceAmountMicros = (String) data.get("InAppPriceAmountMicros");
            long priceAmountMicros_i = 0;
            if (priceAmountMicros != null)
            {
                priceAmountMicros_i = Long.parseLong(priceAmountMicros);
            }

            // Purchase token and signature are required; currency, sku and orderId may still be
            // null when passed on.
            if (purchaseToken == null || purchaseToken.isEmpty() || dataSignature == null)
            {
                Log("trackSubscription: no token/signature, skip: " + sku);
                return;
            }

            if (isSubscriptionSent(purchaseToken))
            {
                Log("trackSubscription: already sent, skip: " + sku);
                return;
            }

            Log("trackSubscription: sku: " + sku + " currency: " + currency + " priceAmountMicros: " + priceAmountMicros_i + " orderId: " + orderId);

            // Unlike the one-off path, the price is passed in micros as a long, without dividing
            // by a million.
            AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                    priceAmountMicros_i,
                    currency,
                    sku,
                    orderId,
                    dataSignature,
                    purchaseToken
            );

            // Attach purchaseTime from receipt if available
            String purchaseData = (String) data.get("PurchaseData");
            if (purchaseData != null && !purchaseData.isEmpty())
            {
                // A malformed receipt throws JSONException before tracking, so the subscription is
                // neither sent nor marked and a later call can retry it.
                JSONObject receipt = new JSONObject(purchaseData);
                long purchaseTime = receipt.optLong("purchaseTime", 0);
                if (purchaseTime > 0)
                {
                    subscription.setPurchaseTime(purchaseTime);
                }
                else
                {
                    Log("trackSubscription: no purchaseTime in receipt");
                }
            }

            Adjust.trackPlayStoreSubscription(subscription);
            // Marked only after the track call returns, so any exception earlier in this method
            // leaves the token unmarked.
            markSubscriptionSent(purchaseToken);
        }
        catch (Exception e)
        {
            Log("trackSubscription error: " + e.toString());
        }
    }

    /**
     * Returns false when there is no context or no set has been stored yet.
     */
    private boolean isSubscriptionSent(String purchaseToken)
    {
        if (m_context == null) return false;
        SharedPreferences prefs = m_context.getSharedPreferences(SUBSCRIPTIONS_PREFS, Context.MODE_PRIVATE);
        Set<String> sentTokens = prefs.getStringSet(SENT_SUBSCRIPTION_TOKENS, null);
        return sentTokens != null && sentTokens.contains(purchaseToken);
    }

    private void markSubscriptionSent(String purchaseToken)
    {
        if (m_context == null) return;
        SharedPreferences prefs = m_context.getSharedPreferences(SUBSCRIPTIONS_PREFS, Context.MODE_PRIVATE);
        // Copies the stored set because Android requires callers not to modify the instance
        // returned by getStringSet. apply writes the result asynchronously.
        Set<String> sentTokens = new HashSet<>(prefs.getStringSet(SENT_SUBSCRIPTION_TOKENS, new HashSet<String>()));
        sentTokens.add(purchaseToken);
        prefs.edit().putStringSet(SENT_SUBSCRIPTION_TOKENS, sentTokens).apply();
    }


    @Override
    public void EventInApp(Map<String, Object> data)
    {
        
    }

    @Override
    public void FlushBuffer() {
        
    }
    
    /**
     * Handles three event names. element_opened_ext and total_element_open share the
     * adjust_elem_sent high-water mark, which only rises. The mark is raised before the token
     * check, e.g. mark 10 and value 12 stores 12 and sends nothing since Elem_12 is not listed; a
     * later 15 then sends Elem_15.
     */
    @Override
    public void Event(String name, Map<String, Object> data)
    {
        Log("Event with params: " + name + data.toString());
        String currentEventToken = "";
        if (name.compareTo("element_opened_ext") == 0 )
        {
            // Requires at least three entries, a progress mode present and not "total", and the
            // game id "main_game_1". Otherwise the event is silently ignored.
            if( data.size()  >= 3 )
            {
                String mode = (String) data.get("initgame_params_progress_mode");
                if( mode != null && mode.compareTo("total") != 0 )
                {
                    String currentGameId = (String) data.get("gameId");
                    Integer iElem = (Integer) data.get("value");
                    int savedMark = getSetting("adjust_elem_sent", 0);

                    if ("main_game_1".equals(currentGameId) && iElem != null && iElem > savedMark)
                    {
                        setSetting("adjust_elem_sent", iElem);
                        String eventElemName = "Elem_" + iElem;
                        currentEventToken = getToken(eventElemName);

                        if( !currentEventToken.isEmpty() )
                        {
                            Log("send event: " + eventElemName + " token: " + currentEventToken);

                            AdjustEvent event = new AdjustEvent(currentEventToken);
                            // Here level_number carries the element count, whereas the
                            // total_element_open branch uses the level value.
                            event.addCallbackParameter("level_number", String.valueOf(iElem));
                            Adjust.trackEvent(event);

                            return;
                        }
                    }
                }
            }
        }
        else if (name.compareTo("total_element_open") == 0 )
        {
            if(!data.isEmpty())
            {
                Integer iElem = (Integer) data.get("value");

                int savedMark = getSetting("adjust_elem_sent", 0);
                if (iElem != null && iElem > savedMark)
                {
                    setSetting("adjust_elem_sent", iElem);
                    String eventElemName = "Elem_" + iElem;
                    currentEventToken = getToken(eventElemName);

                    if( !currentEventToken.isEmpty() )
                    {
                        Log("send event: " + eventElemName + " token: " + currentEventToken);

                        // When a level is present the element event carries it, and a
                        // level_completed event for the same level follows.
                        Integer iLevel = (Integer)data.get("level");
                        if(iLevel != null)
                        {
                            AdjustEvent event = new AdjustEvent(currentEventToken);
                            event.addCallbackParameter("level_number", String.valueOf(iLevel));
                            Adjust.trackEvent(event);
                            sendLevelComplete(iLevel);
                        }
                        else
                        {
                            Adjust.trackEvent(new AdjustEvent(currentEventToken));
                        }

                        return;
                    }
                }
            }
        }
        else if (name.compareTo("simple_level_completed") == 0 )
        {
            // Always tries level_completed first, then a milestone event only for listed levels,
            // e.g. level 12 also sends Lvl_12, while level 13 sends only level_completed.
            if(!data.isEmpty())
            {
                Integer iLevel = (Integer)data.get("level");
                if(iLevel != null)
                {
                    sendLevelComplete(iLevel);
                    
                    currentEventToken = getToken("Lvl_" + iLevel);
                    if(!currentEventToken.isEmpty())
                    {
                        AdjustEvent event = new AdjustEvent(currentEventToken);
                        Adjust.trackEvent(event);
                    }
                }
            }
        }
    }

    /**
     * Shared by total_element_open and simple_level_completed; sends nothing when no
     * level_completed token was configured.
     */
    void sendLevelComplete(int iLevel)
    {
        String levelEventToken = getToken("level_completed");
        if(!levelEventToken.isEmpty())
        {
            Log("send event: level_completed token: " + levelEventToken + " level_number: " + iLevel);
            
            AdjustEvent event = new AdjustEvent(levelEventToken);
            event.addCallbackParameter("level_number", String.valueOf(iLevel));
            Adjust.trackEvent(event);
        }
    }
    
    @Override
    public void tutorialProgress(String param){}

    /**
     * A direct token lookup comes first. The two ad-watched names are not in ALL_ADJUST_EVENTS, so
     * they never have a token and always reach their handlers.
     */
    @Override
    public void Event(String name)
    {
        Log("try send event:" + name);
        
        String currentEventToken = getToken(name);
        if(!currentEventToken.isEmpty())
        {
            Log("send event: " + name + " token: " + currentEventToken);
            Adjust.trackEvent(new AdjustEvent(currentEventToken));
        }
        else 
        if(name.compareTo("interstitial_ads_watched") == 0)
        {
            interstitialWatched();
        }
        else
        if(name.compareTo("reward_video_ads_watched") == 0)
        {
            rewardedWatched();
        }
    }

    /**
     * Returns "" for any id that had no token at init, and callers treat "" as do not send.
     */
    String getToken(String event)
    {
        return m_events.getOrDefault(event, "");
    }

    @Override
    public void setDefaultConfig(String config){}
    
    /**
     * Sends the int token once per call when it is configured.
     */
    public void interstitialWatched()
    {
        Log("interstitialWatched");
        String currentEventToken = getToken("int");
        if(!currentEventToken.isEmpty())
        {
            Adjust.trackEvent(new AdjustEvent(currentEventToken));
            Log("sen event int ok");
        }
    }
    
    /**
     * The counter rises on every call, whether or not the rew token exists. A milestone fires only
     * when the count equals a listed value exactly, e.g. the 30th call sends reward_30 and the
     * 31st sends nothing extra.
     */
    public void rewardedWatched()
    {
        Log("rewardedWatched");
        String currentEventToken = getToken("rew");
        if(!currentEventToken.isEmpty())
        {
            Log("sen event rew ok");
            Adjust.trackEvent(new AdjustEvent(currentEventToken));
        }

        int rewCount = getSetting("adjust_rew_count", 0) + 1;

        setSetting("adjust_rew_count", rewCount);
            
        String rewEventId = "reward_" + rewCount;
        currentEventToken = getToken(rewEventId);

        if(!currentEventToken.isEmpty())
        {
            Log("send event rw" + rewCount + "  ok");
            Adjust.trackEvent(new AdjustEvent(currentEventToken));
        }
    }

    /**
     * Revenue must be a Double; a missing value fails on unboxing and the catch drops both the ad
     * revenue and the impression event. Currency is always USD and the source name is fixed. An
     * exception in the first call also stops the impression event.
     */
    @Override
    public void EventAdRevenue(Map<String, Object> data)
    {
        try
        {
            double revenue = (Double) data.get("Revenue");
            AdjustAdRevenue adRev = new AdjustAdRevenue("applovin_max_sdk");
            adRev.setRevenue(revenue, "USD");
            adRev.setAdRevenueNetwork((String) data.get("Network"));
            adRev.setAdRevenueUnit((String) data.get("AdUnit"));
            adRev.setAdRevenuePlacement((String) data.get("Placement"));
            Adjust.trackAdRevenue(adRev);

            String token = getToken(EVENT_AD_IMPRESSION);
            AdjustEvent event = new AdjustEvent(token);
            event.addPartnerParameter("value", "" + revenue);
            Adjust.trackEvent(event);
        }
        catch (Exception e)
        {

        }
    }
    
    /**
     * Returns def on any failure, including a missing resource or a failed R class lookup.
     */
    private String getString(String name, String def)
    {
        String result = def;
        try
        {
            int resId = getResourceId(name);
            result = m_context.getResources().getString(resId);
        }
        catch(Exception ex)
        {
            Log("Can't get resource " + name + ex );
        }
        return result;
    }
    
    // Looks up the id of a string resource by name through the app's R class
    private int getResourceId(String resName) throws NoSuchFieldException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException
    {
        // Expects the R class under the package name, e.g. "com.example.app.R$string"; if it lives
        // elsewhere, Class.forName throws and getString falls back to its default.
        String pkgName = m_context.getPackageName();
        Class<?> res   = Class.forName(pkgName + ".R$" + RESOURCE_STRING);
        Field   field = res.getField(resName);
        // Reads the static int field, so null is passed as the instance.
        return field.getInt(null);
    }
    
    /**
     * Holds the Adjust device id once onAdidRead has run, otherwise "".
     */
    @Override
    public String getUserId()
    {
        return m_userId;
    }
    private void Log(String str)
    {
    }
}
