package com.dalbelio.socialnetwork;

import java.util.HashMap;

/**
 * Answer of a social network request; the keys depend on the network and the request.
 */
public interface ISocialNetworkCallback
{
    void callback(HashMap<String, Object> args);
}
