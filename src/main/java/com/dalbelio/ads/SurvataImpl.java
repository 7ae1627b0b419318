/*
 * Presents a Survata survey as an offer. The constructor reads the publisher id, which is replaced
 * by a test id when DEBUG is set, and creates a survey whose availability callback sets m_enabled,
 * the value hasOffer returns. Pausing marks the survey for recreation on resume. showOffer opens
 * the survey wall on the UI thread at most once every 2 seconds, and a completed survey adds one
 * point and notifies the listener with code 1.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.SystemClock;

import com.dalbelio.iad.IAdsManager;
import com.survata.Survey;
import com.survata.SurveyOption;

import java.util.Date;
import java.util.Map;

public class SurvataImpl extends AdBase {
	static private final String TAG = "survataImpl";
	
	String publisherId;
	Survey mSurvey;
	
	boolean m_enabled = false;
	boolean m_needs_create = false;
	
	/**
	 * The timer starts at construction, so showOffer does nothing during the first two seconds
	 * after this object is built.
	 */
	Long m_timer = SystemClock.uptimeMillis();
	
	public SurvataImpl(Activity context, IAdsManager listener, Map<String, String> resources) {
		super(context, listener, TAG);
		
		publisherId = resources.get("publisherId_survata");
		// In DEBUG the resources value is ignored, and the validity check below tests the fixed id
		// instead.
		if(DEBUG)
			publisherId = "YOUR_SURVATA_TEST_PUBLISHER_ID";

		if (!valid(publisherId)) {
			throw new Error("Survata fail , empty Keys");
		}
		
		log("publisherId = " + publisherId);
		
		createSurvey();
	}
	
	void createSurvey() {
		log("createSurvey");
		
		SurveyOption option = new SurveyOption(publisherId);
		Date date = new Date();
		// Each createSurvey call sets the content name to the current date text.
		option.contentName = date.toString();

		if(DEBUG)
		{
			// Testing mode and the preview id are applied only in DEBUG builds.
			option.testing = true;
			option.preview = "YOUR_SURVATA_PREVIEW_ID";
		}
		
		mSurvey = new Survey(option);

		mSurvey.create(m_context, new Survey.SurveyAvailabilityListener() {
		    @Override
		    public void onSurveyAvailable(Survey.SurveyAvailability surveyAvailability) {
		        log("onSurveyAvailable: " + surveyAvailability.toString());
		        // Each created survey sets m_enabled anew, so one no longer available clears it.
		        m_enabled = surveyAvailability == Survey.SurveyAvailability.AVAILABILITY;
		    }
		});
	}

	@Override
	public void onResume() {
		log("onResume " + m_needs_create);
		// m_needs_create stays true after the first pause, so every later resume recreates the
		// survey.
		if(m_needs_create)
			createSurvey();
	}

	@Override
	public void onPause() {
		log("onPause");
		m_needs_create = true;
	}
	
	@Override
	public boolean hasOffer() {		
		return m_enabled;
	}
	
	@Override
	public void showOffer() {
		// For example, a click at 10000 ms opens the wall, a click at 11500 ms (1500 elapsed) is
		// ignored, and one at 12000 ms opens it again.
		if(SystemClock.uptimeMillis() - m_timer >= 2 * 1000) { // 2 sec timer for fast double click protection

		// The timer is updated before the UI post, so a second click is dropped even if the wall
		// has not appeared yet.
		m_timer = SystemClock.uptimeMillis();
		m_context.runOnUiThread(new Runnable() {
				@Override public void run() {
					mSurvey.createSurveyWall(m_context, 
								new Survey.SurveyStatusListener() {
								@Override
								public void onEvent(Survey.SurveyEvents surveyEvents) {
									log("surveyEvents: " + surveyEvents);
									switch (surveyEvents) {
									case COMPLETED:
										// Only COMPLETED gives a reward: one point and
										// notification code 1. All other events are only logged.
										addPoints_(1);
										m_listener.notify(1, "survata");
				        				break;
									
				        			default:
				        				break;
									}
								}
		    });
				}
		});
		}
	}	
}
