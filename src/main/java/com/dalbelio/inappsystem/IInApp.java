/*
 * Provides the default in-app purchase backend, in which every query reports that purchases are
 * unavailable and every action does nothing. The activity lifecycle hooks are empty here, for a
 * subclass to override. OperationInfo ties a caller's opaque handle to its callback, so a later
 * reply can be matched to the request that caused it. That reply comes either from doCallback for
 * success or from the doWait family for failure.
 */
package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

public class IInApp
{
    /**
     * Each lifecycle hook is empty, so a subclass only needs to override the ones it uses.
     */
    public void onNewIntent(Intent intent) {}
    public void onCreate() {}
    public void onDestroy() {}
    public void onPause() {}
    public void onResume() {}
    public void onRestart() {}
    public void onStop() {}
    
    /**
     * This is an inner, non-static class, so creating one needs an enclosing IInApp instance, as
     * in outer.new OperationInfo(...).
     */
    public class OperationInfo
    {
        private final long mOpaque;
        private final InAppCallback mCallback;
        
        public OperationInfo(long opaque, InAppCallback callback)
        {
            mOpaque = opaque;
            mCallback = callback;
        }
        
        public long getOpaque()
        {
            return mOpaque;
        }

        public InAppCallback getCallback()
        {
            return mCallback;
        }

        /**
         * Answers the held callback with success, the opaque handle and the caller's keys.
         */
        public void doCallback(HashMap<String, Object> params)
        {
            // The keys go into the caller's own map, which is changed in place and replaces any
            // success or opaque entry it already held. A null map throws NullPointerException
            // before the callback runs.
            params.put("success", true);
            params.put("opaque", mOpaque);
            mCallback.callback(params);
        }

        // The doWait family answers a failed operation (the store is not ready, or it refused),
        // naming the store's reason in errorMsg, so native code can try again later.
        public void doWait() { doWait("not_ready"); }
        public void doWait_BILLING_UNAVAILABLE() { doWait("billing_unavailable"); }
        public void doWait_SERVICE_UNAVAILABLE() { doWait("service_unavailable"); }
        public void doWait_USER_CANCELED() { doWait("user_canceled"); }
        public void doWait_SERVICE_DISCONNECTED() { doWait("service_disconnected"); }
        public void doWait_NOT_SUPPORTED() { doWait("not_supported"); }

        /**
         * A fresh map is built each time, so every failure reply has the same four keys: success
         * false, the opaque handle, an empty prices string, and the reason as errorMsg.
         */
        private void doWait(String reason)
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("success", false);
            params.put("opaque", mOpaque);
            params.put("prices", "");
            params.put("errorMsg", reason);
            mCallback.callback(params);
        }
    }
    
    public IInApp() {}
    
    public boolean hasNonConsumableInApps()
    {
        return false;
    }
    
    public void setSubscriptionIds(List<String> subIds) {}

    public void setSubscriptionRestoredCallback(Runnable callback) {}

    public void setDefaultBuyInAppCallback(InAppCallback callback) {}

    /**
     * Returning false tells the caller that this backend did not handle the activity result.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        return false;
    }
    
    /**
     * -1 means that no request code belongs to this backend.
     */
    public int getRequestCode()
    {
        return -1;
    }
    
    public boolean isInAppReady()
    {
        return false;
    }
    
    public void showInAppMessages() {}

    public void retrievePriceList(List<String> productIds, long opaque, InAppCallback callback) {}

    public String getBonusForInApp(String productID)
    {
        return "";
    }
    
    public void retrievePurchases(long opaque, InAppCallback callback) {}
    
    public boolean isInAppEnabled()
    {
        return false;
    }

    public void buyInApp(String productID, long opaque, InAppCallback callback) {}
    
    public void consumeInApp(String productID, String purchaseToken, long opaque, InAppCallback callback) {}
    
    public void acknowledgeInApp(String productID, String purchaseToken, long opaque, InAppCallback callback) {}

    public void setConsent(boolean consent) {}

    public boolean hasExternalExitDialog() { return false; }

    public void showExternalExitDialog(Runnable onYes, Runnable onNo) {}
}
