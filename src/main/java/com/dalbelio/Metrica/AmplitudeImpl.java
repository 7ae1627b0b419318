/*
 * Filters game stat events against a whitelist and sends them to Amplitude, and reports in-app
 * purchases as revenue. init must run first: it stores the Context that every SharedPreferences
 * read and write goes through and starts the Amplitude session, then createListEvent fills the
 * whitelist, the quest and puzzle name lists and the price table. The string Event turns counters
 * and one-shot flags kept in preferences into suffixed event names, so only chosen milestones
 * reach Amplitude. onPause and onResume switch session tracking off and on, and onResume refills
 * the lists.
 */
package com.dalbelio.Metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.dalbelio.iAnalytics.AnalyticsEverething;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Forwards a fixed whitelist of game stat events and in-app purchases to Amplitude. One-shot flags
 * and milestone counters live in the SharedPreferences file named by PREFS_NAME, so they persist
 * across launches.
 */
public class AmplitudeImpl extends AnalyticsEverething {

	private static final String TAG = "amplitudeImpl";
	
	private Context mContext;
		
	/**
	 * Prices in USD keyed by lower-case in-app name; the purchase Event lower-cases names before
	 * lookup, so keys added here must be lower case.
	 */
	HashMap<String, Float> prices = new HashMap<>();

	private String mUdid;
	private String mPackageName;
	
	private ArrayList<String> eventsList = new ArrayList<>();
	private ArrayList<String> puzzleList = new ArrayList<>();
	private ArrayList<String> questList = new ArrayList<>();

	private final  String STAT_TEASER_SKIP = "STAT_TEASER_SKIP";
	private final  String STAT_ELEMENT_OPENED = "STAT_ELEMENT_OPENED";
	private final  String STAT_PLAY_IN_PLANET = "STAT_PLAY_IN_PLANET";
	private final  String STAT_PLAY_EPISODE = "STAT_PLAY_EPISODE";
	private final  String STAT_PUZZLE_COMPLETE = "STAT_PUZZLE_COMPLETE";
	private final  String STAT_QUEST_COMPLETE = "STAT_QUEST_COMPLETE";
	private final  String STAT_MAIN_COMPLETE = "STAT_MAIN_COMPLETE";
	
	/**
	 * Every counter and flag lives in this preferences file, so renaming it starts all of them
	 * again from 0.
	 */
	private final String PREFS_NAME = "AmplitudeImpl0.1";
	
	private void Log(String mes){
		Log.e(TAG,mes);
	}	
	
	public AmplitudeImpl() {
		super();
	}

	@Override
	public void init(Context context, Application application, HashMap<String, Object> data) {
		mContext = context;
		// Both values are cast to String, so a non-String entry under either key throws
		// ClassCastException.
		final String amplitudeID = (String) data.get("amplitudeID");
		final String UDID = (String) data.get("UDID");

		Amplitude
            .getInstance()
            .initialize(context, amplitudeID, UDID)
            .enableForegroundTracking(application)
			.trackSessionEvents(true);

		createListEvent();
	}

	/**
	 * Returns true when the key is whitelisted and the event is either sent or deliberately
	 * suppressed as a repeat; returns false for null, empty or unlisted keys, for an empty
	 * STAT_PLAY_EPISODE parameter, and when an exception is swallowed before logging.
	 */
	@Override	
	public boolean Event(String key, String parameters) {	
		boolean handled = false;
		if (key == null || key.length() == 0)
			return handled;
		try {
			if (eventsList.contains(key)) {
				// Counts openings across launches and logs only the 1st, 10th, 20th and 30th, as
				// e.g. STAT_ELEMENT_OPENED_10 with value "10". The counter stops at 30, so from
				// then on every call reads 30, computes 31 and returns without logging.
				if (key.compareTo(STAT_ELEMENT_OPENED) == 0){
					int amount = getStoredValue(key);
					amount++;
					if (amount <=30){
						setStoredValue(key, amount);
					}
					if (amount == 1 || amount == 10 || amount == 20 || amount == 30){
						parameters = String.valueOf(amount);
						key += "_" + parameters;
					} else  
						return true;
				} else if (key.compareTo(STAT_PLAY_IN_PLANET) == 0){
					// Logs STAT_PLAY_IN_PLANET_1 and _2 on the first two calls ever; from the
					// third call the stored 2 becomes 3, which is neither stored nor logged.
					int amount = getStoredValue(key);
					amount++;
					if (amount == 1 || amount == 2){
						setStoredValue(key, amount);
						parameters = String.valueOf(amount);
						key += "_" + parameters;
					} else  
						return true;
				} else if (key.compareTo(STAT_PUZZLE_COMPLETE) == 0
						|| key.compareTo(STAT_QUEST_COMPLETE) == 0
						|| key.compareTo(STAT_MAIN_COMPLETE) == 0){
					// A null or empty parameter leaves a trailing underscore, e.g.
					// STAT_QUEST_COMPLETE_, which is then logged with no properties.
					if (parameters == null || parameters.length() == 0) {
						parameters = "";
					} 
					key += "_" + parameters;
				} else if (key.compareTo(STAT_PLAY_EPISODE) == 0){
					if (parameters == null || parameters.length() == 0) {
						return handled;
					}
					// One flag per list, not per name: the first quest episode ever logs e.g.
					// STAT_PLAY_QUEST_quest_2 and later quest episodes are suppressed, and the
					// same holds for puzzles; names in neither list are suppressed too.
					if (questList.contains(parameters)
							&& getStoredValue(key + 'q') == 0) {
						setStoredValue(key + 'q', 1);
						key = "STAT_PLAY_QUEST_" + parameters;
					} else if (puzzleList.contains(parameters)
							&& getStoredValue(key + 'p') == 0) {
						setStoredValue(key + 'p', 1);
						key = "STAT_PLAY_PUZZLE_" + parameters;
					} else
						return true;
				} else {	
					// Every other whitelisted key is one-shot: logged on the first call ever,
					// swallowed afterwards.
					if (getStoredValue(key) != 0) {
						return true;
					}
					setStoredValue(key);
				}
				// A parameter that parses as a JSON object keeps its fields; anything else, such
				// as "10", gives an empty object. Either way the raw string is added under
				// "value".
				if (parameters != null && parameters.length() != 0) {
					JSONObject body = null;
					try {
						body = new JSONObject(parameters);
					} catch (Exception e) {}
					if (body == null) {
						body = new JSONObject();
					}
					try {
						body.put("value", parameters);
					} catch (Exception e) {}
					Amplitude
		            .getInstance()
		            .logEvent(key, body);
					handled = true;
				} else {
					Amplitude
		            .getInstance()
		            .logEvent(key);
					handled = true;
				}
			}
		} catch (Exception e) {
		}
		return handled;
	}
	
	@Override
    public boolean Event(AnalyticsEverething.Events event, HashMap<String, String> values) {

	    boolean result = false;

        // Only purchase events carrying InAppName are handled; the price comes from the prices
        // table and is 0 for unknown names.
        if (event.equals(AnalyticsEverething.Events.EVENT_BUY_INAPP) && values.containsKey("InAppName")) {
            String InAppNameKey = values.get("InAppName").toLowerCase();
            float itemPriceUSD = 0.0f;
            float qty = 1.0f;
            String PurchaseData = values.get("PurchaseData");
            String DataSignature = values.get("DataSignature");
            if (prices.containsKey(InAppNameKey.toLowerCase())) {
                itemPriceUSD = prices.get(InAppNameKey.toLowerCase());
            }
            // Falls back to the lower-cased in-app name if the purchase data has no product id
            String identifier = InAppNameKey;
            try {
                // Expects PurchaseData to be a JSON object with productId; a null or malformed
                // string is caught and the lower-cased name stays as the id.
                JSONObject object = new JSONObject(PurchaseData);
                identifier = object.getString("productId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Revenue revenue = new Revenue();
            revenue.setProductId(identifier);
            revenue.setQuantity((int)qty);
            revenue.setPrice(itemPriceUSD);
            // The raw purchase data and its signature go with the revenue as its receipt.
            revenue.setReceipt(PurchaseData, DataSignature);
            Amplitude
                    .getInstance()
                    .logRevenueV2(revenue);
            result = true;
        }

        return result;
    }
		
	@Override
	public void onPause(Activity activity) {
		Amplitude
		.getInstance()
		.trackSessionEvents(false);
	}

	@Override
	public void onResume(Activity activity) {
		// Refilling here adds no duplicates, because createListEvent clears every collection
		// before adding.
		createListEvent();  
		Amplitude
		.getInstance()
		.trackSessionEvents(true);
	}
	
	void createListEvent() {
		prices.clear();
		prices.put("inappstarterkit", 3.99f);
		prices.put("mana_unlimited", 99.99f);
		prices.put("noads", 1.99f);
		prices.put("mana1000", 3.99f);
		prices.put("mana3000", 9.99f);
		prices.put("mana10000", 24.99f);
		prices.put("mana30000", 49.99f);
		prices.put("unlock",1.99f);

		questList.clear();
		questList.add("quest_1");
		questList.add("quest_2");
		questList.add("quest_3");		
		questList.add("quest_lost");
		questList.add("quest_20th");
		questList.add("quest_egypt");
		questList.add("quest_qad");

		puzzleList.clear();
		puzzleList.add("locomotive");
		puzzleList.add("skyscraper");
		puzzleList.add("ice_cream");
		puzzleList.add("flower");
		puzzleList.add("firework");
		puzzleList.add("tavern");
		puzzleList.add("greenrobot");
		puzzleList.add("snow");
		puzzleList.add("xmastree");
		puzzleList.add("lovebow");
		puzzleList.add("sheep");
		puzzleList.add("rabbit");
		puzzleList.add("puzzle_pumpkin");

		eventsList.clear();
		eventsList.add("STAT_PLAY_CLICK");
		eventsList.add(STAT_TEASER_SKIP);
		eventsList.add("STAT_TEASER_SHOWN");
		eventsList.add(STAT_PLAY_IN_PLANET);
		eventsList.add("STAT_TUTORIAL_COMPLETE");
		eventsList.add(STAT_ELEMENT_OPENED);
		eventsList.add("STAT_HINT_USE");
		eventsList.add("STAT_MANA_DEPLETED");
		eventsList.add("STAT_SHOP_ITEM_BUY");
		eventsList.add(STAT_PLAY_EPISODE);
		eventsList.add(STAT_PUZZLE_COMPLETE);
		eventsList.add(STAT_QUEST_COMPLETE);
		eventsList.add(STAT_MAIN_COMPLETE);
		eventsList.add(STAT_ELEMENT_OPENED + "_Q");
		eventsList.add(STAT_ELEMENT_OPENED + "_P");
		eventsList.add("STAT_ADS_BUTTON_CALLBACK");
	}	
	
	/**
	 * Missing keys read as 0, which Event treats as never seen. Needs the mContext set by init.
	 */
	private int getStoredValue(String key){
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}
	
	private void setStoredValue(String key){
		setStoredValue(key, 1);
	}
	
	private void setStoredValue(String key,int value){
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
	    e.putInt(key, value);
	    // apply() updates the in-memory preferences at once, so the next getStoredValue sees the new
	    // value before the disk write finishes.
	    e.apply();
	}

}
