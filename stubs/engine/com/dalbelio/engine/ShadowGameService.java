/*
 * Replaces each native method of GameService under Robolectric with a body that passes its name
 * and arguments to Engine.record. A call such as nativeSubscriptionPlans("main", 1, json) becomes
 * the line "nativeSubscriptionPlans(main, 1, {...})", which tests then find by prefix. Byte
 * arrays, as in loadResourceCallback, are recorded only as "byte[n]", with their length and not
 * their contents.
 */
package com.dalbelio.engine;

import com.dalbelio.doodleeverything.GameService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native C++ core is not part of this project. Every native callback of
 * GameService is recorded by {@link Engine}; native queries answer false. No game logic.
 */
@Implements(GameService.class)
public class ShadowGameService
{
	@Implementation
	protected static void convertVirtualCurrencyToIngame(String name, int amount) { Engine.record("convertVirtualCurrencyToIngame", name, amount); }

	@Implementation
	protected static boolean isSplashScreenActive() { Engine.record("isSplashScreenActive"); return false; }

	@Implementation
	protected static void onMrecDisplayedCallback(boolean shown) { Engine.record("onMrecDisplayedCallback", shown); }

	@Implementation
	protected static void onBannerDisplayedCallback(boolean shown) { Engine.record("onBannerDisplayedCallback", shown); }

	@Implementation
	protected static void onBillingSubscriptionRestoredCallback() { Engine.record("onBillingSubscriptionRestoredCallback"); }

	@Implementation
	protected static void forceCheckBonusCallback(String placementId) { Engine.record("forceCheckBonusCallback", placementId); }

	@Implementation
	protected static void endShowInterstitialAdCallback(String placementId) { Engine.record("endShowInterstitialAdCallback", placementId); }

	@Implementation
	protected static void endShowRewardAdCallback(String placementId) { Engine.record("endShowRewardAdCallback", placementId); }

	@Implementation
	protected static void updateMusicSettingCallback() { Engine.record("updateMusicSettingCallback"); }

	@Implementation
	protected static void turnMusicOffCallback() { Engine.record("turnMusicOffCallback"); }

	@Implementation
	protected static void sendAdEventExtToCPP(String eventId, String param) { Engine.record("sendAdEventExtToCPP", eventId, param); }

	@Implementation
	protected static void sendInAppEventExtToCPP(String eventId, String currency, double price) { Engine.record("sendInAppEventExtToCPP", eventId, currency, price); }

	@Implementation
	protected static void onRemoteConfigUpdateCallback(String str) { Engine.record("onRemoteConfigUpdateCallback", str); }

	@Implementation
	protected static void removeTag(String arg) { Engine.record("removeTag", arg); }

	@Implementation
	protected static void onInitAnalyticsProvidersCallback() { Engine.record("onInitAnalyticsProvidersCallback"); }

	@Implementation
	protected static void onCloseAdsClick() { Engine.record("onCloseAdsClick"); }

	@Implementation
	protected static void onAbTestConfigUpdateCallback(boolean active, String group) { Engine.record("onAbTestConfigUpdateCallback", active, group); }

	@Implementation
	protected static boolean isAbTestEnableN() { Engine.record("isAbTestEnableN"); return false; }

	@Implementation
	protected static boolean isRedCloseBtnN() { Engine.record("isRedCloseBtnN"); return false; }

	@Implementation
	protected static boolean onAbTestConfigReceivedN() { Engine.record("onAbTestConfigReceivedN"); return false; }

	@Implementation
	protected static boolean isSuperNoAds(String productID) { Engine.record("isSuperNoAds", productID); return false; }

	@Implementation
	protected static void pixtelInitCallback(String param) { Engine.record("pixtelInitCallback", param); }

	@Implementation
	protected static void videoPlaybackClosedCallback() { Engine.record("videoPlaybackClosedCallback"); }

	@Implementation
	protected static void videoPlaybackEndedCallback() { Engine.record("videoPlaybackEndedCallback"); }

	@Implementation
	protected static void videoPlaybackStartedCallback() { Engine.record("videoPlaybackStartedCallback"); }

	@Implementation
	protected static void onAdsCampaignInfoUpdateCallback(String key, String val) { Engine.record("onAdsCampaignInfoUpdateCallback", key, val); }

	@Implementation
	protected static void acknowledgeInAppCallback(long opaque, boolean arg0, String arg1) { Engine.record("acknowledgeInAppCallback", opaque, arg0, arg1); }

	@Implementation
	protected static void consumeInAppCallback(long opaque, boolean arg0, String arg1) { Engine.record("consumeInAppCallback", opaque, arg0, arg1); }

	@Implementation
	protected static void sendOfferwallEvent(String placementId, String name, String param) { Engine.record("sendOfferwallEvent", placementId, name, param); }

	@Implementation
	protected static void eventAttachListener(String methodId) { Engine.record("eventAttachListener", methodId); }

	@Implementation
	protected static void eventDetachListener(String methodId) { Engine.record("eventDetachListener", methodId); }

	@Implementation
	protected static void eventSendToCpp(String methodId, String params) { Engine.record("eventSendToCpp", methodId, params); }

	@Implementation
	protected static void setTag(String tag) { Engine.record("setTag", tag); }

	@Implementation
	protected static void shareFacebookCallback(long opaque, boolean isShare) { Engine.record("shareFacebookCallback", opaque, isShare); }

	@Implementation
	protected static void connectFacebookCallback(long opaque, boolean isConnect, String id, String accessToken, String mail) { Engine.record("connectFacebookCallback", opaque, isConnect, id, accessToken, mail); }

	@Implementation
	protected static void checkFollowTwitterCallback(long opaque, boolean isFollow, String id) { Engine.record("checkFollowTwitterCallback", opaque, isFollow, id); }

	@Implementation
	protected static void connectToGooglePlusCallback(long opaque, boolean isConnect, String id) { Engine.record("connectToGooglePlusCallback", opaque, isConnect, id); }

	@Implementation
	protected static void shareToGooglePlusCallback(long opaque, boolean isConnect) { Engine.record("shareToGooglePlusCallback", opaque, isConnect); }

	@Implementation
	protected static void checkLikeFacebookCallback(long opaque, boolean isLike, String pageId) { Engine.record("checkLikeFacebookCallback", opaque, isLike, pageId); }

	@Implementation
	protected static void shareTwitterCallback(long opaque, boolean isShare) { Engine.record("shareTwitterCallback", opaque, isShare); }

	@Implementation
	protected static void connectTwitterCallback(long opaque, boolean isConnect, String accessToken) { Engine.record("connectTwitterCallback", opaque, isConnect, accessToken); }

	@Implementation
	protected static void connectToSocialNetworkCallback(long opaque, boolean isConnect) { Engine.record("connectToSocialNetworkCallback", opaque, isConnect); }

	@Implementation
	protected static void buyInAppCallback(long opaque, String arg0, boolean arg1, String arg2, String arg3) { Engine.record("buyInAppCallback", opaque, arg0, arg1, arg2, arg3); }

	@Implementation
	protected static void retrievePriceListCallback(boolean arg0, String arg1, long arg2) { Engine.record("retrievePriceListCallback", arg0, arg1, arg2); }

	@Implementation
	protected static void retrievePurchasesCallback(String arg0, long arg1) { Engine.record("retrievePurchasesCallback", arg0, arg1); }

	@Implementation
	protected static void loadResourceCallback(long opaque, byte[] data, int size) { Engine.record("loadResourceCallback", opaque, data, size); }

	@Implementation
	protected static void buyManaCallbackExternalInAppSystem(long opaque, boolean isBuy) { Engine.record("buyManaCallbackExternalInAppSystem", opaque, isBuy); }

	@Implementation
	protected static void nativeSubscriptionInitialize(int status) { Engine.record("nativeSubscriptionInitialize", status); }

	@Implementation
	protected static void nativeSubscriptionProfile(String planId, int status, String price) { Engine.record("nativeSubscriptionProfile", planId, status, price); }

	@Implementation
	protected static void nativeSubscriptionPlans(String planId, int status, String price) { Engine.record("nativeSubscriptionPlans", planId, status, price); }

	@Implementation
	protected static void nativeSubscriptionPurchase(String planId, int status) { Engine.record("nativeSubscriptionPurchase", planId, status); }

	@Implementation
	protected static void nativeSubscriptionRestore(int status) { Engine.record("nativeSubscriptionRestore", status); }
}
