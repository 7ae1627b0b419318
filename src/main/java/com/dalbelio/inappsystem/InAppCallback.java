package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * Answer of an in-app operation. Both callbacks do nothing until overridden: single operations
 * answer through the map form (success, opaque, errorMsg and the operation's own keys), the
 * purchase list through the product-id to receipt form.
 */
public class InAppCallback
{
    public void callback(HashMap<String, Object> args) {}

    public void callback(HashMap<String, String> receipts, long opaque, boolean isInApp) {}
}
