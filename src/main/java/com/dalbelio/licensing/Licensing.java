/*
 * Checks the app's license through LicensingServiceHelper and reports the outcome as a single
 * boolean to an optional listener. checkLicense creates the helper from the public key in params
 * and registers this object as its callback. The helper then answers through allow (true),
 * dontAllow (shows the paywall, then false) or applicationError (false). onDestroy releases the
 * helper.
 */
package com.dalbelio.licensing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;

import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

import java.util.Map;

public class Licensing implements ILicensing, LicensingServiceCallback {
	private String TAG = "!*** "+Licensing.class.getSimpleName();
	/**
	 * Null until setCallback runs; each result method checks it, so outcomes that arrive with no
	 * listener are only logged.
	 */
	private ILicensingCallback mCallback = null;
	
	private LicensingServiceHelper licensingServiceHelper;
	
	public void setCallback(ILicensingCallback callback)
	{
		mCallback = callback;
	}
	
	@Override
	public void checkLicense(final Context applicationContext, Map<String, Object> params) {
		// A missing "mPublicKey" entry yields null, which is passed to the helper as is.
		String applicationPublicKey = (String)params.get("mPublicKey");
		
		licensingServiceHelper = new LicensingServiceHelper(applicationContext, applicationPublicKey);
		// The result arrives later through allow, dontAllow or applicationError, not as a return
		// value.
		licensingServiceHelper.checkLicense(this);
		
	}

	@Override
	public void allow(String policyReason) {
		Log("allow: " + policyReason);
		if (mCallback != null) {
			mCallback.callback(true);
		}
	}

	@Override
	public void dontAllow(PendingIntent paywallIntent) {
		Log("Don't allow access");
		try {
			// A failed paywall launch is only logged; the listener still receives false below.
			licensingServiceHelper.showPaywall(paywallIntent);
		} catch (IntentSender.SendIntentException e) {
			Log("Error launching paywall " + e);
		}
		if (mCallback != null) {
			mCallback.callback(false);
		}
	}

	@Override
	public void applicationError(String errorMessage) {
		Log("applicationError " + errorMessage);
		if (mCallback != null) {
			mCallback.callback(false);
		}
	}

	@Override
	public void onDestroy() {
		// Null when checkLicense was never called.
		if (licensingServiceHelper != null) {
			licensingServiceHelper.onDestroy();
		}
	}
	
	private final void Log(String text)
	{
	}
}
