package com.dalbelio.firebase.remoteconfig;

import android.app.Activity;

import com.dalbelio.allieverything.IExtendLibs;
import com.dalbelio.allieverything.IRemoteConfigListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Remote Config for GameService, which loads this class by name. At start it fetches
 * and activates the config, then hands every parameter, as a string, to the listener.
 */
public class JFirebaseRemoteConfig implements IExtendLibs {
	private static final String TAG = "!*** JFirebaseRemoteConfig";
	private FirebaseRemoteConfig m_remoteConfig;
	private IRemoteConfigListener m_listener;

	@Override
	public void init(Activity activity, IRemoteConfigListener listener) {
		Log("init >>");
		m_listener = listener;
		m_remoteConfig = FirebaseRemoteConfig.getInstance();
		m_remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				// A failed fetch leaves the parameters activated before, so the engine is only
				// told after a successful one.
				if (!task.isSuccessful()) {
					Log("fetchAndActivate failed: " + task.getException());
					return;
				}
				Log("fetchAndActivate ok, updated: " + task.getResult());
				onConfigActivated();
			}
		});
		Log("init <<");
	}

	private void onConfigActivated() {
		Map<String, String> params = new HashMap<>();
		for (Map.Entry<String, FirebaseRemoteConfigValue> entry : m_remoteConfig.getAll().entrySet()) {
			params.put(entry.getKey(), entry.getValue().asString());
		}
		if (m_listener != null) {
			m_listener.onRemoteConfigUpdate(params);
		}
	}

	private void Log(String str) {
	}
}
