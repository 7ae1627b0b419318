package com.dalbelio.dev2dev;

import android.content.Context;

import com.devtodev.analytics.external.DTDLogLevel;
import com.devtodev.analytics.external.abtest.DTDRemoteConfig;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigChangeResult;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigListener;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigReceiveResult;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigValue;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.devtodev.analytics.external.anticheat.DTDAntiCheat;
import com.devtodev.analytics.external.anticheat.DTDReceiptStatus;
import com.devtodev.analytics.external.anticheat.DTDVerifyResponse;
import com.devtodev.analytics.external.people.DTDUserCard;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public class Dev2DevImpl extends AnalyticsEverything implements DTDRemoteConfigListener {

    private final static String TAG = "!*** Dev2DevAnalytics";

    /**
     * Read from args in init. It chooses between plain initialize and initializeWithAbTest, so it
     * must be set before initDevToDev runs.
     */
    boolean m_abTestEnable = false;
    /**
     * Set only by checkOldUser. While true, the map form of Event drops every event, but the
     * single-argument Event does not check it.
     */
    boolean m_isOldUser = false;
    /**
     * Filled from "initial_app_version" in initDevToDev and read by checkOldUser, so it stays ""
     * until initialization has run.
     */
    String  m_initialAppVersion = "";
    /**
     * Remote-config keys that onChanged copies onto the user card after a successful change.
     */
    String TEST_ID		= "test_id";
    String GROUP_NAME 	= "group_name";
    /**
     * Keeps the map passed to init so initWithAbTest can later add "defaultConfig" to it. For that
     * reason init must run before initWithAbTest.
     */
    Map<String, Object> m_args = null;

    /**
     * Whitelist for custom events. Only these ids reach customEvent, in both Event overloads;
     * other ids are forwarded only through the special branches of the map form of Event.
     */
    ArrayList<String > allowEvents = new ArrayList<String >() {{
        add("jb_reactions_total");
        add("level_play_time");
        add("d2d_extended_event");
    }};

    @Override
    public void init(IAnalyticsListener listener, Map<String, Object> args) {
        Log("try createImpl >>");
        super.init(listener, args);
        m_args = args;
        // The cast unboxes the value, so args must hold a Boolean under this key; if the key is
        // missing, the unboxing throws.
        m_abTestEnable = (boolean)args.get("dev2dev_ab_test_enable");
        if (m_abTestEnable) {
            // in A/B test mode initialization waits for setDefaultConfig
            Log("ab test mode, now return");
            Log("try createImpl <<");
            return;
        }
        initDevToDev(args);
    }

    /**
     * Reached from setDefaultConfig with the parsed defaults. They are stored under
     * "defaultConfig", where the A/B branch of initDevToDev reads them back.
     */
    public void initWithAbTest(Map<String, Object> args) {
        Log("**** initWithAbTest  **** >>");
        m_args.put("defaultConfig", args);
        initDevToDev(m_args);
        Log("**** initWithAbTest  **** <<");
    }



    private void initDevToDev(Map<String, Object> args) {
        Log("initDevToDev>>");
        if(args != null) {
            String appId = (String) args.get("appId");
            Log("appId: " + appId);

            // The SDK runs this once its initialization finishes. It is registered before
            // initialize is called so that the completion cannot be missed.
            Function0<kotlin.Unit> callback = () -> { Log("Initialized has been finished.");
                m_initialized = true;
                // The account id is requested only here, after the SDK reports it is ready.
                cacheObfuscatedAccountId();
                m_analyticsManager.onD2DReady();
                return null; };

            DTDAnalytics.INSTANCE.setInitializationCompleteCallback(callback);
            DTDAnalyticsConfiguration configuration = new DTDAnalyticsConfiguration();
            configuration.setLogLevel(DTDLogLevel.Error);

            if (!m_abTestEnable)
                DTDAnalytics.INSTANCE.initialize(appId, configuration, m_context);
            else {
                // The same value, 5, is used for both the remote-config wait and the
                // group-definition wait.
                double configWaitingInterval = 5;
                DTDRemoteConfig.INSTANCE.setRemoteConfigWaiting(configWaitingInterval);
                DTDRemoteConfig.INSTANCE.setGroupDefinitionWaiting(configWaitingInterval);

                // The cast requires a HashMap. setDefaultConfig builds exactly that type before
                // calling initWithAbTest.
                HashMap<String, Object> map = (HashMap<String, Object>)args.get("defaultConfig");
                Log("----------------------------");
                for (String key : map.keySet()) {
                    Log("default: key: " + key + " value: " + map.get(key).toString());
                }
                Log("----------------------------");

                // Defaults are registered before initializeWithAbTest, so they are in place when
                // the SDK starts resolving the config.
                DTDRemoteConfig.INSTANCE.setDefaults(map);
                DTDAnalytics.INSTANCE.initializeWithAbTest(appId, configuration, m_context, this);
            }

            // isEmpty needs a non-null value, so args must contain this key as a String.
            m_initialAppVersion = (String)args.get("initial_app_version");
            if(!m_initialAppVersion.isEmpty()) {
                Log("initialAppVersion: " + m_initialAppVersion);
                DTDUserCard.INSTANCE.set("initial_app_version", m_initialAppVersion);
            }

            // A stored value of 0 means this user has never sent the tutorial start. It is set to
            // -1 first, so tutorial(-1) goes out only once per user.
            if(m_analyticsManager.getUserSharedPreferences("d2d_tutorial", 0) == 0) {
                m_analyticsManager.setUserSharedPreferences("d2d_tutorial", -1);
                DTDAnalytics.INSTANCE.tutorial(-1);
            }
        }
    }

    private void cacheObfuscatedAccountId() {
        try {
            // The id arrives through a callback. Null or empty ids, or a missing context, are
            // ignored, and nothing is written in those cases.
            DTDAnalytics.INSTANCE.getObfuscatedAccountId(accountId -> {
                if (accountId != null && !accountId.isEmpty() && m_context != null) {
                    m_context
                            .getSharedPreferences(DTD_BRIDGE_PREFS, Context.MODE_PRIVATE)
                            .edit()
                            .putString(DTD_OBFUSCATED_ACCOUNT_ID, accountId)
                            .apply();

                    Log("cached obfuscatedAccountId: " + accountId);
                }
                return null;
            });
        } catch (Exception error) {
            Log("cacheObfuscatedAccountId error: " + error.getMessage());
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
        Log("onResume");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {

    }

    public void connect() {

    }

    @Override
    public String getUserId() {
        // The id is requested asynchronously. The method returns whatever m_userId currently
        // holds, which is "" until the first callback has run, and each callback also calls
        // onD2DReady.
        DTDAnalytics.INSTANCE.getUserId((userId) -> {
            m_userId = userId;
            m_analyticsManager.onD2DReady();
            return null;
        });
        return m_userId;
    }

    @Override
    public void FlushBuffer() {
    }

    @Override
    public void EventInApp(Map<String, Object> args) {

        Log("EventInApp");

        String fullProductId = (String) args.get("FullProductId");
        String inAppCurrency = (String) args.get("InAppCurrency");
        // The price arrives as a string in micros.
        long inAppPrice = Long.parseLong((String)args.get("InAppPriceAmountMicros"));
        String googleOrderId = (String) args.get("OrderId");
        // Converts micros to currency units, for example 990000 becomes 0.99.
        double transactionAmount = (double)inAppPrice / 1000000.0;
        // Only the exact string "true" marks a subscription. Any other value, including a missing
        // key, counts as a one-off purchase.
        boolean isSubscription = "true".equals(args.get("IsSubscription"));

        Log("EventInApp: sku: " + fullProductId + "  currency: " + inAppCurrency + "  price: " + transactionAmount + "   orderId: " + googleOrderId);

        String data = (String) args.get("PurchaseData");
        String signature = (String) args.get("DataSignature");
        String key = (String)args.get("PublicKey");

        // Purchase data, signature and key go to receipt verification. The payment is reported
        // only inside this callback, and only for a valid receipt.
        DTDAntiCheat.INSTANCE.verifyPayment(data, signature, key, (DTDVerifyResponse response) -> {

            if(response.getReceiptStatus() == DTDReceiptStatus.ReceiptValid) {
                Log("DTDReceiptStatus.ReceiptValid");
                if (isSubscription) {
                    Log("subscriptionPayment");
                    DTDAnalytics.INSTANCE.subscriptionPayment(googleOrderId, transactionAmount, fullProductId, inAppCurrency);
                } else {
                    DTDAnalytics.INSTANCE.realCurrencyPayment(googleOrderId, transactionAmount, fullProductId, inAppCurrency);
                }
                // The manager hears about success only. An invalid receipt never calls
                // verifyInAppCallback.
                m_analyticsManager.verifyInAppCallback(true, args);
            }
            else {
                Log("DTDReceiptStatus: " + response.getReceiptStatus());
                // Counts failed verifications per user. For example, a stored 2 becomes 3, which
                // is written both to preferences and to the profile attribute.
                int inappCheat = (int)m_analyticsManager.getUserSharedPreferences("inapp_cheat", 0);
                m_analyticsManager.setUserSharedPreferences("inapp_cheat", inappCheat + 1);

                setProfileAttribute("inapp_cheat", inappCheat + 1);
            }

            return null;

        });
    }

    @Override
    public void Event(String eventId, Map<String, Object> args) {

        if (m_isOldUser)
            return;

        // This id is always dropped, before any other branch runs.
        if(eventId.compareTo("user_have_save") == 0) {
            return;
        }

        if(eventId.startsWith("element_opened")) {
            // The "value" entry must be an Integer, or the cast throws.
            int numOpened = (int)args.get("value");
            // Only a new highest level is sent. With a stored 4, a value of 5 sends levelUp(5),
            // while a later 5 or 3 sends nothing. The default of -1 lets a first value of 0
            // through.
            int elementLevel = (int)m_analyticsManager.getUserSharedPreferences("d2d_element_level", -1);
            if(elementLevel < numOpened) {
                m_analyticsManager.setUserSharedPreferences("d2d_element_level", numOpened);
                LogEvent("event: " + eventId + "  numOpened: " + numOpened);
                DTDAnalytics.INSTANCE.levelUp(numOpened);
                DTDAnalytics.INSTANCE.sendBufferedEvents();
            }
        }

        // Reports the start of a progression for the given game mode. The id is not in
        // allowEvents, so no custom event follows.
        if(eventId.compareTo("jb_gamemodes_progression") == 0) {
            String gameMode = (String) args.get("gamemode");
            String source = (String) args.get("source");
            LogEvent("event: " + eventId + "  gameMode: " + gameMode);

            DTDAnalytics.INSTANCE.startProgressionEvent(gameMode);
            DTDAnalytics.INSTANCE.sendBufferedEvents();
        }

        // Every argument is written onto the user card, and the method then returns before the
        // whitelist loop.
        if(eventId.compareTo("jb_gamemodes_total") == 0) {
            for(Map.Entry<String,Object> entry : args.entrySet()) {
                // Concatenating with "" turns any value into text, so both 7 and "7" are stored as
                // the int 7, while "7.5" or "abc" are stored as strings.
                Integer parsedInt = tryParseInt("" + entry.getValue());
                if(parsedInt != null) {
                    DTDUserCard.INSTANCE.set(entry.getKey(), parsedInt.intValue());
                }
                else {
                    DTDUserCard.INSTANCE.set(entry.getKey(), "" + entry.getValue());
                }
            }
            DTDAnalytics.INSTANCE.sendBufferedEvents();
            return;
        }

        // The loop keeps scanning after a match. The list holds no duplicates, so an event is sent
        // at most once.
        for (String s: allowEvents) {
            if(s.compareTo(eventId) == 0) {
                if(args.isEmpty()) {
                    DTDAnalytics.INSTANCE.customEvent(eventId);
                }
                else {
                    DTDCustomEventParameters customEventParameters = new DTDCustomEventParameters();
                    for(Map.Entry<String, Object> entry : args.entrySet()) {
                        String key = entry.getKey();
                        // The keys s1 to s4 are always sent as strings, and empty ones are skipped
                        // entirely.
                        if(key.compareTo("s1") == 0 || key.compareTo("s2") == 0 || key.compareTo("s3") == 0 || key.compareTo("s4") == 0) {
                            if(("" + entry.getValue()).isEmpty()) {
                                continue;
                            }
                            customEventParameters.add(entry.getKey(), "" + entry.getValue());
                        }
                        else if(key.compareTo("eventId") == 0) {
                            customEventParameters.add(entry.getKey(), "" + entry.getValue());
                        }
                        else {
                            // send integer, boolean or float values with their own type
                            Integer parsedInt = tryParseInt("" + entry.getValue());
                            Float  parsedFloat = tryParseFloat("" + entry.getValue());
                            Boolean parsedBoolean = tryParseBoolean("" + entry.getValue());
                            // Int is tried first, then boolean, then float. For example, "3"
                            // becomes int 3, "true" becomes a boolean and "2.5" becomes float 2.5.
                            // A value matching none of these, such as "abc", is left out of the
                            // parameters.
                            if(parsedInt != null) {
                                customEventParameters.add(entry.getKey(), parsedInt.intValue());
                            }
                            else if(parsedBoolean != null) {
                                customEventParameters.add(entry.getKey(), parsedBoolean.booleanValue());
                            }
                            else if(parsedFloat != null) {
                                customEventParameters.add(entry.getKey(), parsedFloat.floatValue());
                            }


                        }
                    }
                    Log("-------------------------->>>>>");
                    Log("eventId: " + eventId);
                    customEventParameters.getAllParameters();
                    for(Map.Entry<String, Object> entry : args.entrySet()) {
                        Log("key: " + entry.getKey() + "  value: " + entry.getValue());
                    }
                    DTDAnalytics.INSTANCE.customEvent(eventId, customEventParameters);
                }
                // Each forwarded event is flushed at once rather than waiting for the SDK's own
                // buffering.
                DTDAnalytics.INSTANCE.sendBufferedEvents();
            }
        }
    }

    @Override
    public void EventAdRevenue(Map<String, Object> args) {

        String adNetwork = (String) args.get("Network");
        String adType = (String) args.get("AdType");
        // Revenue must be stored as a Double, since unboxing an Object to double requires that
        // exact type.
        double revenue = (double) args.get("Revenue");
        String placement = (String) args.get("Placement");
        DTDAnalytics.INSTANCE.adImpression(adNetwork, revenue, placement, adType);
        DTDAnalytics.INSTANCE.sendBufferedEvents();
        LogEvent("EventAdRevenue: " + revenue);
    }

    /**
     * Only whitelisted ids are sent, with no parameters and without the old-user check.
     */
    @Override
    public void Event(String eventId) {

        for (String s: allowEvents) {
            if(s.compareTo(eventId) == 0) {
                LogEvent("eventId: " + eventId);
                DTDAnalytics.INSTANCE.customEvent(eventId);
                DTDAnalytics.INSTANCE.sendBufferedEvents();
            }
        }
    }

    @Override
    public void setProfileAttribute(String attrName, int attrValue) {
        DTDUserCard.INSTANCE.set(attrName, attrValue);
        Log("attr name: " + attrName + "  attr value: " + attrValue);
    }

    @Override
    public void setProfileAttribute(String attrName, String attrValue) {
        DTDUserCard.INSTANCE.set(attrName, attrValue);
        Log("attr name: " + attrName + "  attr value: " + attrValue);
    }

    @Override
    public void setProfileAttribute(String attrName, boolean attrValue) {
    }

    @Override
    public void concatProfileAttribute(String attrName, String attrValue) {
        Log("updateProfileAttribute");

        // The current value is read asynchronously and then extended with ", " between entries.
        // For example, "a" plus "b" gives "a, b", and a null or empty stored value gives just "b".
        // A stored value that is not a String would fail the cast.
        DTDUserCard.INSTANCE.getValue(attrName, (value) -> {
            Log(attrName + " : " + value);
            String str;
            if(value != null && !((String)value).isEmpty())
            {
                str = value + ", ";
            }
            else {
                str = "";
            }
            str += attrValue;
            DTDUserCard.INSTANCE.set(attrName, str);
            return null;
        });

        Log("attr name: " + attrName + "  attr value: " + attrValue);
    }

    @Override
    public void setProfileAttribute(Map<String, String> data) {
        Log("updateProfileAttribute>>");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // The key is matched ignoring case, and its value is also copied to "ad_tracker_id".
            // The original key is still set on the next line.
            if(key.equalsIgnoreCase("adjust_adid")) {
                DTDUserCard.INSTANCE.set("ad_tracker_id", value);
            }
            DTDUserCard.INSTANCE.set(key, value);
            Log("attr name: " + key + "  attr value: " + value);
        }
        Log("updateProfileAttribute<<");
    }

    @Override
    public void tutorialProgress(String jsonString) {
        try {
            // Expects JSON such as {"progress": 3}, and "progress" must be an Integer for the
            // cast. Malformed JSON is silently ignored by the catch below.
            JSONObject jsonObject = new JSONObject(jsonString);
            int stepNumber = (int)jsonObject.get("progress");
            Log("tutorial progress: " + stepNumber);
            // Only a higher step is sent. With a saved 2, step 3 is sent and stored, while a
            // repeated 3 is skipped.
            int savedStep = (int)m_analyticsManager.getUserSharedPreferences("d2d_tutorial_step", -1);
            if(savedStep < stepNumber) {
                m_analyticsManager.setUserSharedPreferences("d2d_tutorial_step", stepNumber);
                DTDAnalytics.INSTANCE.tutorial(stepNumber);
                DTDAnalytics.INSTANCE.sendBufferedEvents();
            }
        }
        catch (JSONException err) {

        }
    }

    /**
     * Turns a flat JSON object into a string map. On a parse error it returns whatever entries
     * were collected before the error, which may be an empty map.
     */
    HashMap<String, String> parseJson(String jsonStr) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            Iterator<String> iter = jsonObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jsonObj.getString(key);

                map.put(key, value);
            }
        } catch (JSONException err) {
        }
        return map;
    }

    @Override
    public void onChanged(DTDRemoteConfigChangeResult result, Exception e) {
        Log("* onChanged:" + result.toString() + "  >>>>>");
        if (e != null) {
            Log("* onChanged:" + e.getMessage());
            e.printStackTrace();
        }

        Log("***********");

        // The new config is applied only on success.
        if (result == DTDRemoteConfigChangeResult.Success) {
            DTDRemoteConfig.INSTANCE.applyConfig();
        }

        // The config is read in either case, so the failure path reports the config currently held
        // without applying anything new.
        HashMap<String, String> data = getRemoteConfig();
        if (result == DTDRemoteConfigChangeResult.Success) {
            if (data.containsKey(GROUP_NAME)) {
                DTDUserCard.INSTANCE.set(GROUP_NAME, data.get(GROUP_NAME));
            }
            if (data.containsKey(TEST_ID)) {
                DTDUserCard.INSTANCE.set(TEST_ID, data.get(TEST_ID));
            }

            m_analyticsManager.onAbTestConfigUpdate(true, data);
        } else {
            m_analyticsManager.onAbTestConfigUpdate(false, data);
        }
        Log("********** onChanged<<<");
    }

    @Override
    public void onPrepareToChange() {
        Log("********** onPrepareToChange:");
    }

    /**
     * Only forwards the notice to the manager. The values are read later, in onChanged.
     */
    @Override
    public void onReceived(DTDRemoteConfigReceiveResult result) {
        Log("************ onReceived:" + result.toString());
        m_analyticsManager.onAbTestConfigReceived();
    }

    private HashMap<String, String> getRemoteConfig(String group) {
        Log("getRemoteConfig");
        HashMap<String, String> map = new HashMap<String, String>();
        if (group == "control") {
            map.put("group_name", "control");
        } else if (group == "A") {
            map.put("group_name", "A");
        }
        Log("----------------------------");
        return map;
    }

    private HashMap<String, String> getRemoteConfig() {
        Log("getRemoteConfig>>");
        // Each value is reduced to its string form and trimmed, and a null string becomes "". The
        // manager and the user card therefore always receive text.
        Set<Map.Entry<String, DTDRemoteConfigValue>> entries = DTDRemoteConfig.INSTANCE.getConfig().entrySet();
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, DTDRemoteConfigValue> entry : entries) {
            String key = entry.getKey();
            String stringValue = entry.getValue().getStringValue();
            String value;
            if (stringValue != null) {
                value = stringValue.trim();
            } else {
                value = "";
            }
            map.put(key, value);
            Log("Received: key: " + key + " value: " + value);
        }
        Log("getRemoteConfig<<");
        return map;
    }

    // each non-empty line holds "key value"; integer values are stored as numbers
    @Override
    public void setDefaultConfig(String config) {
        Log("setDefaultConfig --->");
        HashMap<String, Object> map = new HashMap<String, Object>();
        Scanner scanner = new Scanner(config);
        while (scanner.hasNextLine()) {
            // The whole line is lowercased, so "Group_Name A" yields the key "group_name" and the
            // value "a".
            String line = scanner.nextLine().trim().toLowerCase();
            if(line.isEmpty())
                continue;
            // The split is on a single space. Lines that do not split into exactly two parts,
            // including those with double spaces, are skipped.
            String[] parts = line.split(" ");
            if(parts.length == 2) {
                String key = parts[0];
                String value = parts[1];
                Integer parsedInt = tryParseInt(value);
                if(parsedInt != null) {
                    map.put(key, parsedInt.intValue());
                }
                else {
                    map.put(key, value);
                }
            }
        }
        scanner.close();
        // This starts the SDK in A/B mode, so it should run once, after init has stored m_args.
        initWithAbTest(map);
        Log("setDefaultConfig ---<");
    }

    /**
     * Returns null instead of throwing. For example, "007" gives 7, while "1.0" or "" give null.
     */
    public Integer tryParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Float tryParseFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Only the exact lowercase strings "true" and "false" match. Anything else, such as "TRUE",
     * gives null.
     */
    public Boolean tryParseBoolean(String value) {
        try {
            Boolean result = null;
            if(value.equals("true"))
                result = Boolean.TRUE;
            if(value.equals("false"))
                result = Boolean.FALSE;
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void checkOldUser(boolean checkVersion) {
        m_isOldUser = false;
        // A stored old_user flag decides the status right away on later runs.
        if(m_analyticsManager.getUserSharedPreferences("old_user", 0) > 0) {
            m_isOldUser = true;
        }

        if(m_isOldUser)
            return;

        // The "dev2dev" flag makes the version check below run at most once per user.
        if(m_analyticsManager.getUserSharedPreferences("dev2dev", 0) > 0) {
            return;
        }
        m_analyticsManager.setUserSharedPreferences("dev2dev", 1);
        // Separators are stripped to get a number, for example "2.0.1" becomes "201", which is 201
        // and below 1355.
        String versionDigits = m_initialAppVersion.replaceAll("[-+.^:,]","");
        Integer buildVersion = tryParseInt(versionDigits);
        if(buildVersion != null) {
            if(buildVersion >= 1355 && checkVersion)
                m_isOldUser = true;
            // The result is stored only when the digits parse. Otherwise old_user stays unset and
            // m_isOldUser stays false.
            m_analyticsManager.setUserSharedPreferences("old_user", m_isOldUser ? 1 : 0);
        }
    }

    private void Log(String msg){
    }

    private void LogEvent(String msg){
    }

    /**
     * Updated by the callback registered in getUserId, and returned as "" until that callback has
     * run.
     */
    private String m_userId = "";
}
