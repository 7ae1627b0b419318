/*
 * Bridges the app's analytics layer to the Facebook SDK's app-event logger. init runs the base
 * init, reads two boolean resources, configures the SDK, creates the shared logger and marks the
 * instance initialized. It then requests deferred app link data; if that data carries a
 * target_url, parseReferrer turns the URL's query parameters into user prefs. Ad revenue and
 * in-app purchases become purchase events on the shared logger, gated by one resource flag, while
 * the lifecycle hooks and generic Event calls do nothing.
 */
package com.dalbelio.analytics.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FacebookAnalyticsImpl extends AnalyticsEverything
{   
    private	 static final String TAG = "!*** FacebookAnalyticsImpl";
	private CallbackManager callbackManager;
	private AppEventsLogger m_eventsLogger = null;
	/**
	 * Defaults to true, then init replaces it with the "sendForceRevenueToFacebook" resource
	 * (default true); when false, both revenue methods return before logging anything.
	 */
	boolean m_sendForceRevenue = true;

	@Override
	public void init(IAnalyticsListener listener, Map<String, Object> args)
	{
		super.init(listener, args);

		boolean autoLogAppEvents = m_analyticsManager.getResourceBoolean("facebook_auto_events", false);

		m_sendForceRevenue = m_analyticsManager.getResourceBoolean("sendForceRevenueToFacebook", true);
		
		Log("createImpl>>");
		Log("Facebook is init: " + FacebookSdk.isInitialized());

		// Auto-logging follows the "facebook_auto_events" resource and stays off unless that
		// resource is set.
		FacebookSdk.setAutoLogAppEventsEnabled(autoLogAppEvents);
		FacebookSdk.setIsDebugEnabled(false);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		
		m_eventsLogger = AppEventsLogger.newLogger(m_context);

		m_initialized = true;
		
		///////////////// Deferred Deep Linking   /////////////////////////////
		AppLinkData.fetchDeferredAppLinkData(m_context,
	            new AppLinkData.CompletionHandler() 
				{
	                @Override
	                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) 
	                {
		               	// Runs when the SDK finishes the fetch; a null result, a missing bundle or
		               	// a missing target_url leaves user prefs untouched.
		               	if(appLinkData != null)
		               	{
		               		Bundle bundle = appLinkData.getArgumentBundle();
		               	    if(bundle != null)
		               	    {
	               			    if(bundle.containsKey("target_url"))  
	               			    {
	               			    	Map<String, String> referrer = parseReferrer(bundle.getString("target_url"));
	               			    	// Only a non-empty map is passed on, so a URL without a query
	               			    	// adds nothing.
	               			    	if(referrer.size()>0)
	               			        {
			            	           m_analyticsManager.setUserPrefs(referrer);
	               			    	}
	               			    }
		               	    }
		                } // if(appLinkData  
	                 } // onDeferredAppLinkDataFetched
	         }
		);// AppLinkData.fetchDeferredAppLinkData
	    ///////////////////////////////////////////////////////////////////////
		
		Log("createImpl<<");
	}
	
    /**
     * Splits the raw query, which is still percent-encoded, so an encoded "&" inside a value does
     * not split it; for query "a=1&b" the result is {jb_a=1, jb_b=""}. A later duplicate key
     * overwrites an earlier one, and any exception returns the pairs collected so far.
     */
    private Map<String, String> parseReferrer(String uri)
    {
    	final Map<String, String> ret = new HashMap<>();

    	try
    	{
    			URI u = new URI(uri);
    			String query = u.getRawQuery();
    			if(query != null)
    			{
    				String[] pairs = query.split("&");  
    	            for(String item : pairs)
    	            {  
    	                // The limit of 2 keeps later "=" signs in the value: "k=a=b" gives key k
    	                // and value "a=b".
    	                String[] param = item.split("=", 2);  
    	                String key = Uri.decode(param[0]);
    	                String value = param.length>1 ? Uri.decode(param[1]) : "";
    	                ret.put("jb_" + key, value);
    	            } 
    			}
    	} catch(Exception e){}
    	return ret;
    }
    
	@Override
	public void onDestroy() {
	}
	
    @Override
    public void onPause()
    {
    }
    
    @Override
    public void onResume()
    {
    }
    
    @Override
	public void onStart()
    {
    }
    
    @Override
	public void onStop()
    {
    }

	@Override
	public void setProfileAttribute(String attributeId, boolean value) {
	}

	@Override
    public void setProfileAttribute(Map<String, String> args)
	{
	}
	
	@Override
	public void Event(String globalEventName) {
	}

	@Override
	public void Event(String eventId, Map<String, Object> args) {
	}
	
	public void EventVideoCount(String eventName) {
		Bundle params = new Bundle();
		params.putString("fb_description", eventName);
	}

	@Override
	public void EventAdRevenue(Map<String, Object> args)
	{
		if(!m_sendForceRevenue) return;
		Log("EventAdRevenue   ");
		try
		{
			String adType = (String)args.get("AdType");
			Log("adType in: " + adType);
			// Only "REWARDED" is renamed; every other ad type passes through unchanged.
			if(adType.compareTo("REWARDED")==0) adType = "reward_video";
			Log("adType modif: " + adType);
			
			// The cast needs "Revenue" to be a Double; a missing or differently typed value throws
			// here, before any event is logged.
			double revenue = (double) args.get("Revenue");
			
			Log("revenue: " + revenue);

			Bundle parameters = new Bundle();
			parameters.putString("ad_type", adType);
			parameters.putString("fb_currency", "USD");
			
			// The impression is logged before the purchase, so a failure in logPurchase still
			// leaves it recorded.
			m_eventsLogger.logEvent("AdImpression", parameters);
			
			
			// valueOf uses the double's string form, so 0.0015 stays exactly 0.0015.
			BigDecimal price = BigDecimal.valueOf(revenue);
			
			Log("price in BigDecimal: " + price);
			
			
			m_eventsLogger.logPurchase(price, Currency.getInstance("USD"));
		} catch(Exception e){Log("error EventAdRevenue");}
	}
	
	public void EventAdRevenueMaxAd(Object ad){}
	
	@Override
	public void EventInApp(Map<String, Object> eventArgsMap)
	{
		Log("EventInApp1");
		if(!m_sendForceRevenue) return;

		Log("EventInApp2");
		
		try
		{
			
			String currency = (String)eventArgsMap.get("InAppCurrency");
			
			// The price arrives as a string in micros, for example "1990000" becomes 1.99; a
			// missing or non-numeric value throws and is caught below.
			long priceMicros = Long.parseLong((String)eventArgsMap.get("InAppPriceAmountMicros"));
			double revenue = priceMicros/1000000.0;
			Log("revenue: " + revenue + "  currency: " + currency);
			
			BigDecimal price = BigDecimal.valueOf(revenue);
			
			// Currency.getInstance throws on an unknown code, so no purchase is logged in that
			// case.
			m_eventsLogger.logPurchase(price, Currency.getInstance(currency));
		} catch(Exception e){Log("error EventInApp");}
	}
	
	static void Log(String message) {
	}	
	
	@Override
	public void FlushBuffer() {
	}

	@Override
	public void setDefaultConfig(String config) {
	}

	@Override
	public void tutorialProgress(String json) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
