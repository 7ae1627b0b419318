/*
 * Stand-in for the Facebook sign-in and share service: not the real SDK.
 * One local user signs in when asked, with an id of its own and a fresh access token for each
 * sign-in; the session is kept in the app's preferences until disconnect. A share is kept (the
 * last post) and needs a session. Answers go to the callbacks given to createImpl
 * ("connectFacebookCallback", "shareFacebookCallback") unless a call brings its own, with the keys
 * "isConnect"/"id"/"accessToken"/"mail"/"opaq" and "isShare"/"opaq".
 */
package com.dalbelio.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.util.HashMap;
import java.util.UUID;

public class FacebookImpl implements ISocialNetwork
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences mPrefs;
    private ISocialNetworkCallback mConnectCallback;
    private ISocialNetworkCallback mShareCallback;

    @Override
    public boolean createImpl(HashMap<String, Object> params) {
        Activity activity = (Activity) params.get("mActivity");
        mPrefs = activity.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
        mConnectCallback = (ISocialNetworkCallback) params.get("connectFacebookCallback");
        mShareCallback = (ISocialNetworkCallback) params.get("shareFacebookCallback");
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume(String appId) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Runs on the main thread. */
    private void signIn() {
        if (mPrefs.getString("accessToken", null) != null) return;
        if (mPrefs.getString("id", null) == null) {
            mPrefs.edit().putString("id", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()))).apply();
        }
        mPrefs.edit().putString("accessToken", UUID.randomUUID().toString()).apply();
    }

    /** Runs on the main thread. */
    private void shareNow(long opaque, String message, ISocialNetworkCallback callback) {
        boolean shared = isConnect();
        if (shared) {
            mPrefs.edit().putString("lastPost", message).apply();
        }
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("isShare", shared);
        args.put("opaq", opaque);
        (callback != null ? callback : mShareCallback).callback(args);
    }

    @Override
    public void connect(final long opaque, final ISocialNetworkCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                signIn();
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("isConnect", true);
                args.put("id", mPrefs.getString("id", ""));
                args.put("accessToken", mPrefs.getString("accessToken", ""));
                args.put("mail", "");
                args.put("opaq", opaque);
                (callback != null ? callback : mConnectCallback).callback(args);
            }
        });
    }

    @Override
    public void disconnect() {
        mPrefs.edit().remove("accessToken").apply();
    }

    @Override
    public boolean isConnect() {
        return mPrefs.getString("accessToken", null) != null;
    }

    @Override
    public void share(final long opaque, final String message, final ISocialNetworkCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                shareNow(opaque, message, callback);
            }
        });
    }

    @Override
    public void connectAndShare(final long opaque, final String message, final ISocialNetworkCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                signIn();
                shareNow(opaque, message, callback);
            }
        });
    }
}
