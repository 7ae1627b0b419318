/*
 * Wraps the Play Billing client behind the IInApp interface. It connects when constructed, caches
 * product details, launches purchase flows, and reports purchases, consumptions, acknowledgements
 * and owned items back as InAppCallback maps. The steps share state. dictProductDetails must hold
 * an item, filled by retrievePriceList or querySubscriptionDetails, before buyInApp or
 * buySubscriptionPlan can launch it. A pending purchase is carried by buy_callback/buy_opaque or
 * plan_callback/plan_productId until purchasesUpdatedListener answers it. Ids registered through
 * setSubscriptionIds are priced and bought as subscriptions, and all other ids as one-time items.
 * getReceipt builds receipt JSON strings and getPurchaseToken parses them back.
 */
package com.dalbelio.inappimpl;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageParams.InAppMessageCategoryId;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.InAppMessageResult.InAppMessageResponseCode;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.subscription.SubscriptionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppImpl extends IInApp {
    private static final String TAG = "!*** InAppImpl";
    /**
     * Set to true only after the client is built and its connection started in the constructor,
     * and cleared only by onDestroy. If the constructor throws earlier, it stays false and
     * isInAppEnabled reports false.
     */
    private boolean mAvailable = false;
    /**
     * True only between a successful onBillingSetupFinished and a disconnect. retrievePriceList,
     * showInAppMessages and buySubscriptionPlan refuse to do their work while it is false.
     */
    private boolean mReady = false;
    /**
     * Cache of product id to details, written by both price queries and by
     * querySubscriptionDetails. It is read by buyInApp, buySubscriptionPlan and getReceipt. A
     * re-query replaces an entry, and nothing removes entries.
     */
    HashMap<String, ProductDetails> dictProductDetails = new HashMap<>();
    /**
     * Decides whether an id is queried as SUBS or INAPP and whether buyInApp adds an offer token.
     * It is empty until setSubscriptionIds is called, so until then every id is treated as a
     * one-time item.
     */
    private List<String> subscriptionIds = new ArrayList<>();
    GoogleSubscriptionService mSubService;
    /**
     * Holds the opaque value and callback of the latest retrievePriceList call. The listeners read
     * this field when they answer, so a newer call replaces the target of any answer still in
     * flight.
     */
    OperationInfo info_retrievePriceList;
    /**
     * Run by showInAppMessages when a subscription status update comes back, and by
     * fireSubscriptionRestored.
     */
    Runnable mSubscriptionRestoredCallback;

    /**
     * ok is true exactly when the query returned OK. productIds holds the first product id of each
     * owned subscription purchase and is empty when ok is false.
     */
    interface OwnedSubsListener {
        void onOwnedSubs(boolean ok, List<String> productIds);
    }

    /**
     * details is keyed by product id. ok is false without any query when no ids were given.
     */
    interface SubsDetailsListener {
        void onSubsDetails(boolean ok, HashMap<String, ProductDetails> details);
    }

    /**
     * The result values come from notifyPlanPurchase callers: 1 purchased, 4 pending, 5 user
     * cancelled, and 3 for any other failure or unrecognized state.
     */
    interface PlanPurchaseListener {
        void onPlanPurchase(int result);
    }

    /**
     * volatile makes each write visible to every thread that reads it. This field and
     * plan_productId are set together in buySubscriptionPlan and cleared together in
     * notifyPlanPurchase.
     */
    private volatile PlanPurchaseListener plan_callback;
    /**
     * handlePurchase checks whether a purchase's product list contains this id to decide whether
     * an update belongs to the pending plan purchase.
     */
    private volatile String plan_productId;

    /**
     * Receives successful purchases when no buy_callback is pending. The params it gets carry no
     * "opaque" entry.
     */
    InAppCallback defaultBuyCallback;
    /**
     * Set by buyInApp and cleared after the first handlePurchase or handlePurchaseError. Only one
     * buy can be pending, so a second buyInApp call replaces the first call's callback and opaque
     * value.
     */
    InAppCallback buy_callback;
    long buy_opaque = 0;

    /**
     * Set by retrievePurchases and invoked once after both the INAPP and the SUBS purchase queries
     * have answered.
     */
    InAppCallback retrieve_callback;
    long retrieve_opaque = 0;
    boolean queryPurchases = false;
    BillingClient mBillingClient;
    /**
     * Used to launch billing flows, to post work to the UI thread, and to read shared preferences.
     */
    Activity mActivity;

    // Logging is disabled.
    private final void Log(String s) {
    }

    /**
     * Enabling pending purchases for one-time products lets PENDING purchases reach
     * handlePurchase. startConnection is asynchronous, so mReady stays false here and becomes true
     * only in the setup listener. Any exception is printed and leaves later fields unassigned.
     */
    public InAppImpl(Activity activity, String pubKey, int env) {
        Log("InAppImpl");
        try {
            mActivity = activity;
            PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams
                    .newBuilder()
                    .enableOneTimeProducts()
                    .build();
            mBillingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases(pendingPurchasesParams)
                    .setListener(purchasesUpdatedListener)
                    .build();

            // mSubService is assigned after the connection starts. The setup listener therefore
            // checks it for null in case setup finishes first, or the constructor failed before
            // assigning it.
            mBillingClient.startConnection(billingClientStateListener);
            mAvailable = true;
            queryPurchases = false;
            mSubService = new GoogleSubscriptionService(this);
            SubscriptionProvider.set(mSubService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only an OK setup result sets mReady and tells the subscription service that billing is
     * usable. Any other code leaves mReady false. A disconnect clears mReady, and this listener
     * starts no reconnect.
     */
    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            Log("onBillingSetupFinished responseCode = " + responseCode );
            Log("onBillingSetupFinished responseDesc = " + billingResult.getDebugMessage() );
            if (responseCode == BillingResponseCode.OK) {
                Log("The billing client is ready. You can query purchases here.");
                mReady = true;
                if (mSubService != null) mSubService.onBillingReady();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            Log("onBillingServiceDisconnected" );
            mReady = false;
        }
    };

    private boolean validInApp(String str)
    {
        // Returns true when the string contains any digit from 1 to 9. For example, "1,99 €" gives
        // true, while "0.00" or a string without digits gives false.
        for (int i=1; i<=9; i++) {
            if (str.contains(String.valueOf(i))) return true;
        }
        return false;
    }

    /**
     * Receives the outcome of every launched billing flow. OK with an empty list is reported as
     * DEVELOPER_ERROR. OK with a null list falls to the else branch, so handlePurchaseError
     * receives the OK code itself.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            Log("onPurchasesUpdated responseCode = " + responseCode );
            Log("onPurchasesUpdated responseDesc = " + billingResult.getDebugMessage() );
            if (responseCode == BillingResponseCode.OK && purchases != null) {
                if (purchases.size() <= 0) {
                    handlePurchaseError(BillingResponseCode.DEVELOPER_ERROR);
                    return;
                }
                // handlePurchase clears buy_callback after the first purchase. When several
                // purchases arrive together, only the first one can reach buy_callback, and the
                // later ones go to defaultBuyCallback.
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
            else {
                handlePurchaseError(responseCode);
            }
        }
    };

    /**
     * Any pending plan purchase is resolved first, with 5 for USER_CANCELED and 3 otherwise, even
     * when the error came from buyInApp. After that, buy_callback, if set, receives one failure
     * map and is cleared.
     */
    void handlePurchaseError(int error) {
        Log("handlePurchaseError>>");
        Log("handlePurchaseError responseCode = " + error );
        notifyPlanPurchase(error == BillingResponseCode.USER_CANCELED ? 5 : 3);
        if (buy_callback == null)
        {
            Log("buy_callback is null");
            Log("handlePurchaseError<<");
            return;
        }

        // The message is "already_owned" or "inapp_user_cancelled" for those two codes. Any other
        // code is sent as its number in decimal text.
        String msg = "" + error;
        if (error == BillingResponseCode.ITEM_ALREADY_OWNED) msg = "already_owned";
        else if (error == BillingResponseCode.USER_CANCELED) msg = "inapp_user_cancelled";
        HashMap<String, Object> params = new HashMap<>();
        params.put("receiptString", "");
        params.put("success", false);
        params.put("errorMsg",msg);
        params.put("inAppId","");
        params.put("opaque",buy_opaque);
        buy_callback.callback(params);
        buy_callback = null;
        Log("handlePurchaseError<<");
    }

    void handlePurchase(Purchase purchase) {
        Log("handle purchases>>");
        Log("purchase = " + purchase.toString());
        Log("signature = " + purchase.getSignature());
        Log("______________________");

        // The update counts as plan-related only while a plan purchase is pending and the purchase
        // lists that product id.
        boolean planRelated = plan_productId != null && purchase.getProducts() != null && purchase.getProducts().contains(plan_productId);
        // For a plan purchase, both the plan listener and a buy callback are informed, because the
        // PURCHASED branch runs the buy path whether or not the update is plan-related.
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            Log("PurchaseState.PURCHASED");
            if (planRelated) notifyPlanPurchase(1);
            HashMap<String, Object> params = new HashMap<>();
            params.put("receiptString", getReceipt(purchase));
            params.put("success", true);
            params.put("errorMsg", "");
            params.put("PurchaseObject", purchase);
            List<String> skus = purchase.getProducts();
            // inAppId is left out when the purchase lists no products.
            if (skus.size() > 0)
                params.put("inAppId", skus.get(0));

            InAppCallback callback = buy_callback;
            // When no buy is pending, the result goes to defaultBuyCallback without an opaque
            // value. When that is also unset, the purchase is dropped.
            if (callback == null) {
                Log("buyInApp_callback is null");
                callback = defaultBuyCallback;
                if (callback==null) {
                    Log("default buyInApp_callback is null");
                    return;
                }
            }
            else {
                params.put("opaque",buy_opaque);
            }

            callback.callback(params);
        }
        else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
            Log("PurchaseState.PENDING");
            if (planRelated) notifyPlanPurchase(4);
        }
        else {
            Log("PurchaseState.UNSPECIFIED_STATE");
            if (planRelated) notifyPlanPurchase(3);
        }

        buy_callback = null;
        Log("handle purchases<<");
    }

    @Override
    public void setDefaultBuyInAppCallback(InAppCallback callback)
    {
        Log("setDefaultBuyInAppCallback");
        defaultBuyCallback = callback;
    }

    @Override
    public void retrievePriceList(List<String> priseList, long opaque, InAppCallback callback)
    {
        Log("**********************");
        Log("retrievePriceList>");
        // Must be stored before any early return, because both the not-ready path and every
        // asynchronous answer report through this field.
        info_retrievePriceList = new OperationInfo(opaque, callback);
        if (!mReady) {
            Log("retrievePriceList : not ready: return");
            info_retrievePriceList.doWait();
            return;
        }

        Log("------------------------");

        // Ids are split by subscriptionIds. The INAPP query runs first, and its answer chains into
        // the SUBS query, so the single result string collects both kinds.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        List<QueryProductDetailsParams.Product> subProducts = new ArrayList<>();
        for (String productName : priseList) {
            if (subscriptionIds.contains(productName)) {
                Log("sub sku: " + productName);
                subProducts.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productName)
                                .setProductType(BillingClient.ProductType.SUBS).build());
                continue;
            }
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productName)
                            .setProductType(BillingClient.ProductType.INAPP).build());
        }

        // When there are no one-time ids, the subscription query starts the JSON object itself
        // with "{" and no entries written yet.
        if (products.isEmpty()) {
            querySubscriptionPrices(subProducts, new StringBuffer("{"), true, false);
            return;
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products).build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    // Each call gets its own buffer, which starts empty. The opening brace is
                    // added once the response arrives.
                    private final StringBuffer resultBuf = new StringBuffer("");

                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {

                        List<ProductDetails> productDetailsList = result != null ? result.getProductDetailsList() : null;
                        logUnfetched("inapp", result);
                        int responseCode = billingResult.getResponseCode();
                        Log("onSkuDetailsResponse responseCode = " + responseCode);
                        Log("onSkuDetailsResponse responseDesc = " + billingResult.getDebugMessage());

                        if (productDetailsList == null) {
                            Log("Sku list is null");
                        }
                        JSONObject json = new JSONObject();
                        JSONArray array = new JSONArray();
                        boolean onListFirstItem = true;
                        resultBuf.append("{");
                        boolean haveZeroPrice = false;
                        if (responseCode == BillingResponseCode.OK) {
                            if (productDetailsList != null) {
                                for (ProductDetails details : productDetailsList) {
                                    Log("product: " + details.getProductId() + "     price: " + details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                    // Only INAPP details are written or cached here.
                                    if (details.getProductType().compareTo(BillingClient.ProductType.INAPP) != 0)
                                        continue;
                                    String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    if (price == null || price.length() <= 0 || !validInApp(price))
                                        Log("price error");
                                    // Every comma becomes a dot, so "1,99 €" is reported as "1.99
                                    // €".
                                    price = price.replace(',', '.');
                                    // The flag is set when any one-time item costs zero micros.
                                    // The subscription query only passes it through.
                                    if (details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() == 0) {
                                        Log("haveZeroPrice is true");
                                        haveZeroPrice = true;
                                    }
                                    // onListFirstItem tracks whether a separator comma is needed.
                                    // It is handed on so that subscription entries and the final
                                    // key continue the same object.
                                    if (onListFirstItem) {
                                        onListFirstItem = false;
                                        resultBuf.append("\"" + details.getProductId() + "\":" + "\"" + price + "\"");
                                    } else {
                                        resultBuf.append("," + "\"" + details.getProductId() + "\":" + "\"" + price +"\"");
                                    }
                                    dictProductDetails.put(details.getProductId(), details);
                                }
                                // On success, either the subscription prices are added or the
                                // object is closed. Both paths end in finishPriceListCallback.
                                if (!subProducts.isEmpty()) {
                                    querySubscriptionPrices(subProducts, resultBuf, onListFirstItem, haveZeroPrice);
                                } else {
                                    finishPriceListCallback(resultBuf, onListFirstItem, haveZeroPrice);
                                }
                                return;
                            }
                        }

                        // This path runs for a non-OK code or an OK with a null list.
                        // finishPriceListCallback is not reached and subscription prices are not
                        // queried. The doWait variant is chosen by the response code, with plain
                        // doWait for OK and any unlisted code.
                        Log("do wait");
                        if (responseCode == BillingResponseCode.BILLING_UNAVAILABLE) {
                            info_retrievePriceList.doWait_BILLING_UNAVAILABLE();
                        } else if (responseCode == BillingResponseCode.SERVICE_UNAVAILABLE) {
                            info_retrievePriceList.doWait_SERVICE_UNAVAILABLE();
                        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
                            info_retrievePriceList.doWait_USER_CANCELED();
                        } else if (responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
                            info_retrievePriceList.doWait_SERVICE_DISCONNECTED();
                        } else if (responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            info_retrievePriceList.doWait_NOT_SUPPORTED();
                        } else {
                            info_retrievePriceList.doWait();
                        }

                    }
                }
        );
    }

    private void finishPriceListCallback(StringBuffer resultBuf, boolean onListFirstItem, boolean haveZeroPrice) {
        // Closes the object with a string-valued flag. After one entry it produces {"a":"1.99
        // €","haveZeroPrice":"false"}. With no entries it produces {"haveZeroPrice":"false"}.
        if (!onListFirstItem)
            resultBuf.append(",");
        resultBuf.append("\"haveZeroPrice\":" + "\"" + haveZeroPrice + "\"");

        resultBuf.append("}");
        HashMap<String, Object> params = new HashMap<>();
        params.put("prices", resultBuf.toString());
        Log(resultBuf.toString());
        info_retrievePriceList.doCallback(params);
    }

    private void querySubscriptionPrices(
            List<QueryProductDetailsParams.Product> subProducts,
            StringBuffer resultBuf,
            boolean onListFirstItem,
            boolean haveZeroPrice) {
        Log("querySubscriptionPrices>>");
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(subProducts).build();
        // Unlike the INAPP path, this listener always finishes the price list whatever the
        // response code. A failure yields only the entries already collected.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {

                        List<ProductDetails> productDetailsList = result != null ? result.getProductDetailsList() : null;
                        logUnfetched("subs", result);
                        int responseCode = billingResult.getResponseCode();
                        Log("onSubsDetailsResponse responseCode = " + responseCode);
                        // Copied into a local because the captured parameter must stay effectively
                        // final, while the loop needs to update it.
                        boolean first = onListFirstItem;
                        if (responseCode == BillingResponseCode.OK && productDetailsList != null) {
                            for (ProductDetails details : productDetailsList) {
                                Log("sub product: " + details.getProductId());
                                dictProductDetails.put(details.getProductId(), details);
                                // report the price of the first paid phase
                                ProductDetails.SubscriptionOfferDetails offer = selectOffer(details);
                                // Reports the first phase with a positive price in the offer that
                                // selectOffer picks. For an offer with a free week followed by
                                // 4,99 €, "4.99 €" is reported. A subscription with no offer or no
                                // paid phase gets no entry.
                                if (offer != null) {
                                    List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                                    for (ProductDetails.PricingPhase phase : phases) {
                                        if (phase.getPriceAmountMicros() > 0) {
                                            String price = phase.getFormattedPrice().replace(',', '.');
                                            if (!first) resultBuf.append(",");
                                            first = false;
                                            resultBuf.append("\"" + details.getProductId() + "\":" + "\"" + price +"\"");
                                            break;
                                        }
                                    }
                                    // The trial price only feeds the log and is not added to the
                                    // result.
                                    if (phases.size() > 0 && phases.get(0).getPriceAmountMicros() == 0) {
                                        String trialPrice = phases.get(0).getFormattedPrice().replace(',', '.');
                                        Log("sub trial price: " + trialPrice);
                                    }
                                }
                            }
                        }
                        finishPriceListCallback(resultBuf, first, haveZeroPrice);
                    }
                }
        );
    }


    @Override
    public void buyInApp(String name, long opaque, InAppCallback callback)
    {
        Log("buyInApp>>");
        Log("buyInApp : name= " + name);

        // The callback is stored first so that failures found below are reported through it by
        // handlePurchaseError.
        buy_opaque = opaque;
        buy_callback = callback;
        // Details must already be cached by retrievePriceList or querySubscriptionDetails. An
        // unknown id fails at once with ITEM_UNAVAILABLE.
        if (dictProductDetails.containsKey(name)) {
            Log("item available");
            ProductDetails skuDetails = dictProductDetails.get(name);
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams.Builder pdpBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails);
            if (subscriptionIds.contains(name)) {
                ProductDetails.SubscriptionOfferDetails selectedOffer = selectOffer(skuDetails);
                // When no offer is found, no token is set on the product parameters.
                if (selectedOffer != null) pdpBuilder.setOfferToken(selectedOffer.getOfferToken());
            }
            productDetailsParamsList.add(pdpBuilder.build());

            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList);
            if (subscriptionIds.contains(name)) applyObfuscatedAccountId(flowBuilder);
            BillingFlowParams billingFlowParams = flowBuilder.build();

            Log("launchBillingFlow");
            BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            Log("responseCode: " + responseCode);

            // An OK code only means the flow started. The purchase outcome arrives later in
            // purchasesUpdatedListener.
            if (responseCode != BillingResponseCode.OK) {
                Log("Could'n purchase item " + name);
                handlePurchaseError(responseCode);
            }
        }
        else {
            Log("item not available");
            handlePurchaseError(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        Log("buyInApp<<");
    }

    @Override
    public void retrievePurchases(long opaque, InAppCallback callback)
    {
        Log("retrievePurchases");
        // Starts the INAPP then SUBS query chain. The callback gets one map of product id to
        // receipt.
        retrieve_opaque = opaque;
        retrieve_callback = callback;
        queryPurchasesAsync();
    }

    /**
     * Expects getReceipt's format: an object whose "Data" string is the purchase's original JSON,
     * which holds "purchaseToken". Any exception while parsing returns null. A receipt built by
     * getReceipt's fallback is not JSON and also yields null.
     */
    private String getPurchaseToken(String receipt)
    {
        String token = null;
        Log(receipt);
        try {
            JSONObject js0n = new JSONObject(receipt);

            String data = js0n.getString("Data");
            JSONObject jsData = new JSONObject(data);

            token = jsData.getString("purchaseToken");
        }
        catch (Exception e) {
            return null;
        }
        return token;
    }

    @Override
    public void consumeInApp(String name, String receipt, long opaque, InAppCallback callback)  {
        Log("consumeInApp>>");
        Log(receipt);
        String purchaseToken = getPurchaseToken(receipt);
        // A receipt that cannot be parsed fails immediately with "json error", and no billing call
        // is made.
        if (purchaseToken == null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("success",false);
            params.put("errorMsg","json error");
            params.put("opaque",opaque);
            params.put("receipt",receipt);
            callback.callback(params);
            return;
        }

        Log("consume " + purchaseToken);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, @NonNull String outToken) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log("onConsumeResponse responseCode = " + responseCode);
                Log("onConsumeResponse responseDesc = " + billingResult.getDebugMessage());
                Log(" outToken = " + outToken );
                // success is true exactly when the code is OK, in which case errorMsg is empty.
                // Code 8 is reported as "item_not_owned", and any other code carries the debug
                // message.
                boolean success = true;
                if (responseCode != BillingResponseCode.OK) success = false;
                else debugMessage = "";

                HashMap<String, Object> params = new HashMap<>();
                params.put("success",success);
                if (responseCode == 8)
                    params.put("errorMsg","item_not_owned");
                else
                    params.put("errorMsg",debugMessage);
                params.put("opaque",opaque);
                params.put("receipt",receipt);
                callback.callback(params);
            }
        });
        Log("consumeInApp<<");
    }

    @Override
    public void acknowledgeInApp(String name, String receipt, long opaque, InAppCallback callback)
    {
        // Same receipt handling and error mapping as consumeInApp, except that the result params
        // do not echo the receipt.
        String purchaseToken = getPurchaseToken(receipt);
        if (purchaseToken == null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("success",false);
            params.put("errorMsg","json error");
            params.put("opaque",opaque);
            callback.callback(params);
            return;
        }

        AcknowledgePurchaseParams param = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        mBillingClient.acknowledgePurchase(param, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log("onAcknowledgeResponse responseCode = " + responseCode);
                String debugMessage = "";
                boolean success = true;
                if (responseCode != BillingResponseCode.OK) {
                    success = false;
                    debugMessage = billingResult.getDebugMessage();
                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("success",success);
                if (responseCode == 8)
                    params.put("errorMsg","item_not_owned");
                else
                    params.put("errorMsg",debugMessage);
                params.put("opaque",opaque);
                callback.callback(params);
            }
        });

    }

    /**
     * Pick the best offer: prefer phases[0] with priceAmountMicros == 0 (trial).
     * If no trial offer exists, fallback to the first offer.
     */
    private ProductDetails.SubscriptionOfferDetails selectOffer(ProductDetails details) {
        // No offers, or a null list, returns null. buyInApp then sets no offer token, and the
        // price and receipt code skip the item.
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            Log("no subscription offers for " + details.getProductId());
            return null;
        }

        ProductDetails.SubscriptionOfferDetails trial = null;
        ProductDetails.SubscriptionOfferDetails fallback = null;
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
            StringBuilder phaseLog = new StringBuilder();
            for (ProductDetails.PricingPhase p : phases) {
                phaseLog.append(" [").append(p.getBillingPeriod()).append(" ").append(p.getFormattedPrice()).append("]");
            }
            Log("offer " + details.getProductId()
                    + " basePlan: " + offer.getBasePlanId()
                    + " offerId: " + offer.getOfferId()
                    + " tags: " + offer.getOfferTags()
                    + " phases:" + phaseLog);

            // An offer counts as a trial when its first phase costs zero micros, and an empty
            // phase list counts as no trial. For offers [paid monthly, free week then paid,
            // another free], the second is chosen. Without a trial, the first non-trial offer is
            // returned.
            boolean isTrial = !phases.isEmpty() && phases.get(0).getPriceAmountMicros() == 0;
            if (isTrial && trial == null) {
                trial = offer;
            } else if (!isTrial && fallback == null) {
                fallback = offer;
            }
        }

        ProductDetails.SubscriptionOfferDetails selected = trial != null ? trial : fallback;
        if (selected == null) selected = offers.get(0);
        Log("selected offer " + details.getProductId()
                + " basePlan: " + selected.getBasePlanId()
                + " offerId: " + selected.getOfferId()
                + (trial != null ? " (with trial)" : " (no trial offer available)"));
        return selected;
    }

    private void logUnfetched(String tag, QueryProductDetailsResult result) {
        // Only feeds the log and changes no result.
        if (result == null) return;
        List<UnfetchedProduct> unfetched = result.getUnfetchedProductList();
        if (unfetched == null || unfetched.isEmpty()) return;
        for (UnfetchedProduct u : unfetched) {
            Log("unfetched " + tag + " product: " + u.getProductId() + " status: " + u.getStatusCode());
        }
    }

    private String getReceipt(Purchase purchase)
    {
        // The receipt holds Data (original purchase JSON), Sig (signature) and buy_data (purchase
        // time in milliseconds). It also holds currency and priceAmountMicros when the first
        // product id is cached.
        JSONObject js = new JSONObject();
        try {
            js.put("Data",purchase.getOriginalJson().toString());
            js.put("Sig", purchase.getSignature().toString());
            js.put("buy_data", purchase.getPurchaseTime());
            Log("------------------");
            Log(purchase.getOriginalJson().toString());
            Log(purchase.getSignature().toString());
            ArrayList<String> skus = purchase.getSkus();
            if (skus.size() > 0) {
                String sku = skus.get(0);
                if (dictProductDetails.containsKey(sku)) {
                    ProductDetails details = dictProductDetails.get(sku);
                    // one-time product: use oneTimePurchaseOfferDetails
                    String currencyCode = null;
                    long microsPrice = 0;
                    ProductDetails.OneTimePurchaseOfferDetails otp = details.getOneTimePurchaseOfferDetails();
                    if (otp != null) {
                        currencyCode = otp.getPriceCurrencyCode();
                        microsPrice = otp.getPriceAmountMicros();
                    } else {
                        // subscription path: take last (full) phase price
                        ProductDetails.SubscriptionOfferDetails offer = selectOffer(details);
                        if (offer != null) {
                            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                            if (phases != null && !phases.isEmpty()) {
                                ProductDetails.PricingPhase last = phases.get(phases.size() - 1);
                                currencyCode = last.getPriceCurrencyCode();
                                microsPrice = last.getPriceAmountMicros();
                            }
                        }
                    }
                    // With no one-time details and no usable offer, the receipt carries no price
                    // fields.
                    if (currencyCode != null) {
                        Log("getReceipt: " + sku + "  " + currencyCode);
                        js.put("currency", currencyCode);
                        js.put("priceAmountMicros", microsPrice);
                    } else {
                        Log("getReceipt: no offer details for " + sku);
                    }
                }
            } else {
                Log("sku not found!!!!");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // This fallback is the token followed by the purchase time, with no separator. It is
            // not JSON, so getPurchaseToken cannot read it back.
            return purchase.getPurchaseToken() + purchase.getPurchaseTime();
        }
        return js.toString();
    }

    @Override
    public boolean isInAppEnabled()
    {
        Log("isInAppEnabled: " + mAvailable);
        return mAvailable;
    }

    @Override
    public boolean isInAppReady()
    {
        Log("isInAppReady: " + mReady);
        return mReady;
    }

    @Override
    public void onDestroy()
    {
        Log("onDestroy");
        mAvailable = false;
    }

    /**
     * Receipts are keyed by each purchase's first product id, and other ids of a multi-product
     * purchase are ignored. A failed query adds nothing, but the chain still continues to the
     * subscription query.
     */
    void queryPurchasesAsync() {
        Log("queryPurchasesAsync>>");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        Log("onQueryPurchasesResponse INAPP responseCode = " + responseCode);
                        HashMap<String, String> receipts = new HashMap<>();
                        if (responseCode == BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                List<String> skus = purchase.getProducts();
                                if (skus.size() > 0) {
                                    String name = skus.get(0);
                                    receipts.put(name, getReceipt(purchase));
                                    Log("inapp name: " + name);
                                }
                            }
                        }

                        querySubscriptionPurchasesAsync(receipts);
                    }
                }
        );
    }

    void querySubscriptionPurchasesAsync(HashMap<String, String> receipts) {
        Log("querySubscriptionPurchasesAsync>>");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build();

        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        Log("onQueryPurchasesResponse SUBS responseCode = " + responseCode);
                        // Subscription receipts are added to the same map, and one with the same
                        // id replaces the INAPP receipt. The callback is invoked even when both
                        // queries failed, and then gets an empty map.
                        if (responseCode == BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                List<String> skus = purchase.getProducts();
                                if (skus.size() > 0) {
                                    String name = skus.get(0);
                                    String receipt = getReceipt(purchase);
                                    receipts.put(name, receipt);
                                    Log("sub name: " + name);
                                }
                            }
                        }
                        retrieve_callback.callback(receipts, retrieve_opaque, true);
                        Log("queryPurchasesAsync<<");
                    }
                }
        );
    }

    @Override
    public void setSubscriptionIds(List<String> ids) {
        // Copied so that later changes to the caller's list do not change which ids are treated as
        // subscriptions.
        subscriptionIds = new ArrayList<>(ids);
        Log("setSubscriptionIds: " + subscriptionIds.toString());
    }

    @Override
    public void setSubscriptionRestoredCallback(Runnable callback) {
        mSubscriptionRestoredCallback = callback;
    }

    @Override
    public void onResume() {
        // Checks for in-app messages on every resume.
        showInAppMessages();
    }

    @Override
    public void showInAppMessages() {
        // Skipped until billing is ready. The restored callback is therefore never run before the
        // first successful setup.
        if (!mReady || mBillingClient == null || mActivity == null) {
            Log("showInAppMessages: billing is not ready, skip");
            return;
        }
        // Show only transactional in-app messages.
        final InAppMessageParams params = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(InAppMessageCategoryId.TRANSACTIONAL)
                .build();
        // Posted to the UI thread because showInAppMessages displays UI over the activity.
        // Exceptions from the call are caught and only logged.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mBillingClient.showInAppMessages(mActivity, params, new InAppMessageResponseListener() {
                        @Override
                        public void onInAppMessageResponse(@NonNull InAppMessageResult result) {
                            if (result.getResponseCode() == InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                                Log("showInAppMessages: subscription restored, token: " + result.getPurchaseToken());
                                // The field is read when the response arrives, so the callback
                                // most recently set is the one that runs.
                                if (mSubscriptionRestoredCallback != null) mSubscriptionRestoredCallback.run();
                            } else {
                                Log("showInAppMessages: no action needed");
                            }
                        }
                    });
                } catch (Exception e) {
                    Log("showInAppMessages error: " + e.toString());
                }
            }
        });
    }

    private void applyObfuscatedAccountId(BillingFlowParams.Builder builder) {
        // Reads the account id from the app's private shared preferences. It is set on the flow
        // only when a non-empty value is stored there.
        String token = mActivity.getSharedPreferences("devtodev_bridge", Context.MODE_PRIVATE)
                .getString("obfuscated_account_id", null);
        if (token != null && !token.isEmpty()) {
            Log("set obfuscatedAccountId for subscription: " + token);
            builder.setObfuscatedAccountId(token);
        }
    }

    // --- subscription helpers ---
    void querySubscriptionDetails(List<String> ids, SubsDetailsListener listener) {
        Log("querySubscriptionDetails: " + ids);
        // An empty id list answers false with an empty map at once, without calling billing.
        if (ids.isEmpty()) {
            listener.onSubsDetails(false, new HashMap<>());
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.SUBS).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products).build();
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                int responseCode = billingResult.getResponseCode();
                Log("querySubscriptionDetails responseCode = " + responseCode);
                logUnfetched("subs plans", result);
                HashMap<String, ProductDetails> map = new HashMap<>();
                List<ProductDetails> detailsList = result != null ? result.getProductDetailsList() : null;
                // Each result is also put into dictProductDetails so buySubscriptionPlan can find
                // it. ok reflects only the response code, so OK with a null list gives true and an
                // empty map.
                if (responseCode == BillingResponseCode.OK && detailsList != null) {
                    for (ProductDetails d : detailsList) {
                        Log("sub plan product: " + d.getProductId());
                        map.put(d.getProductId(), d);
                        dictProductDetails.put(d.getProductId(), d);
                    }
                }
                listener.onSubsDetails(responseCode == BillingResponseCode.OK, map);
            }
        });
    }

    void buySubscriptionPlan(String productId, String offerToken, PlanPurchaseListener listener) {
        // Preconditions are cached details, a non-empty offer token and a ready client. Failing
        // any of them answers 3 immediately and stores nothing.
        ProductDetails details = productId != null ? dictProductDetails.get(productId) : null;
        if (details == null || offerToken == null || offerToken.isEmpty()) {
            Log("buySubscriptionPlan: no product details or offer token for " + productId);
            listener.onPlanPurchase(3);
            return;
        }
        if (!mReady) {
            Log("buySubscriptionPlan: billing is not ready");
            listener.onPlanPurchase(3);
            return;
        }
        // Stored before the flow starts, because the answer comes later through handlePurchase or
        // handlePurchaseError and then notifyPlanPurchase. A second call before the first resolves
        // replaces the first listener.
        plan_callback = listener;
        plan_productId = productId;
        Log("buySubscriptionPlan: " + productId + " offerToken = " + offerToken);
        // The flow is launched on the UI thread. A launch that does not return OK, or any
        // throwable, resolves the plan purchase with 3.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
                    list.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .setOfferToken(offerToken)
                            .build());
                    BillingFlowParams.Builder fb = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(list);
                    applyObfuscatedAccountId(fb);
                    BillingFlowParams params = fb.build();
                    BillingResult r = mBillingClient.launchBillingFlow(mActivity, params);
                    int code = r.getResponseCode();
                    Log("buySubscriptionPlan responseCode = " + code);
                    if (code != BillingResponseCode.OK) {
                        notifyPlanPurchase(3);
                    }
                } catch (Throwable tr) {
                    Log("buySubscriptionPlan error: " + tr.getMessage());
                    notifyPlanPurchase(3);
                }
            }
        });
    }

    void queryOwnedSubscriptions(OwnedSubsListener listener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build();
        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, @NonNull List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                Log("queryOwnedSubscriptions responseCode = " + responseCode);
                List<String> ids = new ArrayList<>();
                // ok follows the response code. Ids are added only on OK, one per purchase, taking
                // its first product id.
                boolean ok = responseCode == BillingResponseCode.OK;
                if (ok && purchases != null) {
                    for (Purchase p : purchases) {
                        List<String> skus = p.getProducts();
                        if (skus != null && !skus.isEmpty()) ids.add(skus.get(0));
                    }
                }
                listener.onOwnedSubs(ok, ids);
            }
        });
    }

    void fireSubscriptionRestored() {
        // Read into a local so that the null check and the run use the same value.
        Runnable callback = mSubscriptionRestoredCallback;
        if (callback != null) callback.run();
    }

    private void notifyPlanPurchase(int result) {
        // Both fields are cleared before the listener runs, so each plan purchase is answered at
        // most once. A listener can also start a new plan purchase from inside its callback
        // without it being cleared.
        PlanPurchaseListener cb = plan_callback;
        plan_callback = null;
        plan_productId = null;
        if (cb != null) {
            Log("notifyPlanPurchase: " + result);
            cb.onPlanPurchase(result);
        }
    }
}
