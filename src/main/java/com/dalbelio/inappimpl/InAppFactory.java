package com.dalbelio.inappimpl;

import android.app.Activity;

import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;

import java.util.HashMap;

/**
 * Loaded by name from GameService. A map with the main activity builds the Play Billing store;
 * without one (other stores) in-app purchases stay switched off.
 */
public class InAppFactory implements IInAppFactory {
    @Override
    public IInApp createImpl(HashMap<String, Object> params) {
        Activity activity = (Activity) params.get("mMainActivity");
        if (activity == null) {
            return new IInApp();
        }
        Integer code = (Integer) params.get("mActivityCode");
        return new InAppImpl(activity, (String) params.get("mPublicKey"), code != null ? code : -1);
    }
}
