/*
 * Stand-in for the Google+ sign-in and share service: not the real SDK.
 * One local account signs in when asked, with an id of its own, and is kept in the app's
 * preferences until disconnect. Like a client bound to the activity, it is connected only between
 * onStart and onStop. A share is kept (the last post) and needs a connection.
 * Answers carry "mIsConnect", "mOpaque" (Long) and, for connect, "mId".
 */
package com.dalbelio.socialnetworkimpl;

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

public class SocialNetworkImpl implements ISocialNetwork
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences mPrefs;
    private volatile boolean mConnect = false;

    @Override
    public boolean createImpl(HashMap<String, Object> params) {
        Activity activity = (Activity) params.get("mActivity");
        mPrefs = activity.getSharedPreferences("gplus_standin", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public void onStart() {
        mConnect = mPrefs.getString("account", null) != null;
    }

    @Override
    public void onResume(String appId) {
    }

    @Override
    public void onStop() {
        mConnect = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static HashMap<String, Object> answer(long opaque, boolean isConnect) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("mOpaque", opaque);
        args.put("mIsConnect", isConnect);
        return args;
    }

    @Override
    public void connect(final long opaque, final ISocialNetworkCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPrefs.getString("account", null) == null) {
                    mPrefs.edit().putString("account", "local-" + UUID.randomUUID()).apply();
                }
                mConnect = true;
                HashMap<String, Object> args = answer(opaque, true);
                args.put("mId", mPrefs.getString("account", ""));
                callback.callback(args);
            }
        });
    }

    @Override
    public void disconnect() {
        mConnect = false;
        mPrefs.edit().remove("account").apply();
    }

    @Override
    public boolean isConnect() {
        return mConnect;
    }

    @Override
    public void share(final long opaque, final String message, final ISocialNetworkCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean shared = mConnect;
                if (shared) {
                    mPrefs.edit().putString("lastPost", message).apply();
                }
                callback.callback(answer(opaque, shared));
            }
        });
    }

    @Override
    public void connectAndShare(final long opaque, final String message, final ISocialNetworkCallback callback) {
        connect(opaque, new ISocialNetworkCallback() {
            @Override
            public void callback(HashMap<String, Object> args) {
                share(opaque, message, callback);
            }
        });
    }
}
