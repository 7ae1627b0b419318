package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * Builds the store's IInApp from the settings map GameService fills (activity, request code,
 * public key; an empty map for stores that need none).
 */
public interface IInAppFactory
{
    IInApp createImpl(HashMap<String, Object> params);
}
