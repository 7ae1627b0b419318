package com.dalbelio.inappsystem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Answer of an external in-app system's activity (opaque, isBuy). Serializable, as it travels in
 * the activity's intent.
 */
public interface InAppCallbackExternalSystem extends Serializable
{
    void callback(HashMap<String, Object> args);
}
