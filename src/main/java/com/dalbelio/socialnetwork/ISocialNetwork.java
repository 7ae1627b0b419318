package com.dalbelio.socialnetwork;

import android.content.Intent;

import java.util.HashMap;

/**
 * A social network (sign-in and sharing) as GameService sees it. The implementation is loaded by
 * name and set up by createImpl with a map holding at least "mActivity". opaque is the native
 * request handle and comes back in the answer. A null callback means the network answers through
 * the callbacks given to createImpl.
 */
public interface ISocialNetwork
{
    boolean createImpl(HashMap<String, Object> params);

    void onStart();
    void onResume(String appId);
    void onStop();
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void connect(long opaque, ISocialNetworkCallback callback);
    void disconnect();
    boolean isConnect();
    void share(long opaque, String message, ISocialNetworkCallback callback);
    void connectAndShare(long opaque, String message, ISocialNetworkCallback callback);
}
