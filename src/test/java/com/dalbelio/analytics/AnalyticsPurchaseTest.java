/*
 * Checks purchases reaching the providers. eventBuyInApp takes a receipt JSON that cannot pass
 * devtodev's signature check, and that marks the player with inapp_cheat. A Game shadow switches
 * off Facebook revenue. Purchases signed with a fresh RSA key are passed straight to
 * JAnalyticsManager, which reaches it through GameService's static field.
 */
package com.dalbelio.analytics;

import static org.junit.Assert.*;

import com.adjust.sdk.Adjust;
import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameService;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.people.DTDUserCard;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/** A bought item reaching the providers, and devtodev's receipt check deciding what follows. */
public class AnalyticsPurchaseTest extends AnalyticsBase {
	/**
	 * purchase() swaps the product id in this data before signing it.
	 */
	private static final String DATA = "{\"productId\":\"coins_pack\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"ptok\",\"purchaseTime\":1700000000000}";

	@Test
	public void receiptFailingTheCheckCountsAsCheat() throws Exception {
		startAnalytics();
		// 990000 micros gives the 0.99 USD in the Facebook line.
		JSONObject receipt = new JSONObject().put("Data", DATA).put("Sig", "c2ln").put("currency", "USD").put("priceAmountMicros", 990000);
		game.eventBuyInApp("coins_pack", receipt.toString());
		// Facebook's purchase is logged before the check.
		assertEquals(List.of("logPurchase 0.99 USD"), AppEventsLogger.sent());
		// this build has no store key, so the signature cannot check out
		assertTrue(waitForLine(() -> DTDUserCard.INSTANCE.sent(), "set inapp_cheat=1"));
		assertEquals(1, Game.getGameResource().getSettingLong("inapp_cheat", 0));
		assertFalse(DTDAnalytics.INSTANCE.sent().toString().contains("Payment"));
		// These negative checks need a pause, because the sends happen on other threads and an
		// early check would pass even if the line came later.
		Thread.sleep(300);
		assertFalse(Adjust.sent().toString().contains("tok_in_app_purchase"));
	}

	/** A build whose bool sendForceRevenueToFacebook is false. */
	@Implements(Game.class)
	public static class NoRevenueToFacebook extends ShadowApplication {
		/**
		 * This is the Game being shadowed, which the reflector needs to call its real getBoolean.
		 */
		@RealObject Game real;

		@Implementation
		protected boolean getBoolean(String key, boolean defaultValue) {
			// This is false for sendForceRevenueToFacebook. Every other key goes to the real
			// method through the @Direct reflector, which calls the original code and not this
			// shadow again.
			return !key.equals("sendForceRevenueToFacebook") && reflector(GameBoolean.class, real).getBoolean(key, defaultValue);
		}
	}

	@ForType(Game.class)
	interface GameBoolean {
		@Direct
		boolean getBoolean(String key, boolean defaultValue);
	}

	@Test
	@Config(shadows = NoRevenueToFacebook.class)
	public void revenueSwitchedOffForFacebookReachesNoFacebookEvent() throws Exception {
		startAnalytics();
		JSONObject receipt = new JSONObject().put("Data", DATA).put("Sig", "c2ln").put("currency", "USD").put("priceAmountMicros", 990000);
		game.eventBuyInApp("coins_pack", receipt.toString());
		// The cheat line is awaited first, so the empty Facebook log is read after the purchase
		// has been handled.
		assertTrue(waitForLine(() -> DTDUserCard.INSTANCE.sent(), "set inapp_cheat=1"));
		assertEquals(List.of(), AppEventsLogger.sent());
	}

	/**
	 * With valid signatures, coins_pack goes to Adjust as tok_in_app_purchase and to devtodev as
	 * realCurrencyPayment. SuperNoAds "true" sends tok_super_no_ads. A subscription goes to Adjust
	 * as trackPlayStoreSubscription with the raw micros, and to devtodev as subscriptionPayment
	 * with 990000 / 1,000,000 = 0.99.
	 */
	@Test
	public void validReceiptIsPaymentAndReachesAdjustOnce() throws Exception {
		startAnalytics();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		JAnalyticsManager manager = manager();

		manager.sendEventInAppPurchased(purchase(keys, "coins_pack", "false", "false"));
		manager.sendEventInAppPurchased(purchase(keys, "no_ads", "true", "false"));
		manager.sendEventInAppPurchased(purchase(keys, "vip_month", "false", "true"));
		assertTrue(waitForLine(Adjust::sent, "trackEvent tok_in_app_purchase revenue=0.99 USD orderId=GPA.1"));
		assertTrue(waitForLine(Adjust::sent, "trackEvent tok_super_no_ads revenue=0.99 USD orderId=GPA.1"));
		String subscription = "trackPlayStoreSubscription vip_month 990000 USD orderId=GPA.1 token=ptok time=1700000000000";
		assertTrue(waitForLine(Adjust::sent, subscription));
		List<String> d2d = DTDAnalytics.INSTANCE.sent();
		assertTrue(d2d.contains("realCurrencyPayment GPA.1 0.99 coins_pack USD"));
		assertTrue(d2d.contains("subscriptionPayment GPA.1 0.99 vip_month USD"));

		// a subscription already reported is not reported again
		manager.trackExistingSubscription(purchase(keys, "vip_month", "false", "true"));
		// The pause gives a repeated report time to arrive before the count is taken.
		Thread.sleep(500);
		assertEquals(1, Adjust.sent().stream().filter(subscription::equals).count());
		// No valid purchase sets the cheat flag.
		assertFalse(DTDUserCard.INSTANCE.values().containsKey("inapp_cheat"));
	}

	private static JAnalyticsManager manager() throws Exception {
		Field f = GameService.class.getDeclaredField("m_analyticsManager");
		f.setAccessible(true);
		return (JAnalyticsManager) f.get(null);
	}

	/** A purchase as GameService builds it, signed with a key made for the test. */
	private static HashMap<String, Object> purchase(KeyPair keys, String sku, String superNoAds, String subscription) throws Exception {
		// The signature covers the UTF-8 bytes of exactly the string stored as PurchaseData, so
		// any later change to that string would fail verification.
		String data = DATA.replace("coins_pack", sku);
		// The check has to verify with this same algorithm, SHA1withRSA.
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(keys.getPrivate());
		sig.update(data.getBytes(StandardCharsets.UTF_8));
		HashMap<String, Object> p = new HashMap<>();
		p.put("FullProductId", sku);
		p.put("InAppCurrency", "USD");
		p.put("InAppPriceAmountMicros", "990000");
		p.put("PurchaseData", data);
		p.put("DataSignature", Base64.getEncoder().encodeToString(sig.sign()));
		p.put("OrderId", "GPA.1");
		// getEncoded gives the X.509 form of the RSA public key, which is sent Base64-encoded next
		// to the signature.
		p.put("PublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		p.put("PurchaseToken", "ptok");
		// The flags are passed as the strings "true" and "false", not as booleans.
		p.put("SuperNoAds", superNoAds);
		p.put("IsSubscription", subscription);
		return p;
	}
}
