package com.dalbelio.inappimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbelio.engine.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Subscriptions through SubscriptionProvider, as the engine calls them. */
public class PurchaseSubscriptionTest extends PurchaseCase
{
	@Before
	public void initialize()
	{
		assertTrue( game.subscriptionInitialize() );
		// The status the engine received is checked as well as the return value; this line stays
		// in the record until Engine.clear().
		assertEquals( "nativeSubscriptionInitialize(1)", engine( "nativeSubscriptionInitialize(" ) );
	}

	/** Plans of the paywall "main" selling vip, as the engine got them. */
	private JSONObject plans() throws Exception
	{
		game.subscriptionInitPlansWithProduct( "main", "vip" );
		String line = engine( "nativeSubscriptionPlans(main, " );
		assertTrue( line, line.startsWith( "nativeSubscriptionPlans(main, 1, {" ) );
		// Engine keeps every line until clear(), and a prefix search returns the first match, so
		// the record is emptied before the caller's own lookups.
		Engine.clear();
		// For "nativeSubscriptionPlans(main, 1, {...})" the substring starts right after the
		// prefix and stops one character before the end, dropping the closing ")" and leaving only
		// the JSON object.
		return new JSONObject( line.substring( "nativeSubscriptionPlans(main, 1, ".length(), line.length() - 1 ) );
	}

	@Test
	public void plansPutTheFreeTrialFirstThenShorterPeriods() throws Exception
	{
		JSONObject plans = plans();
		assertEquals( "vip:monthly:trial", plans.getString( "productKey" ) );
		assertEquals( "VIP", plans.getString( "localizedTitle" ) );
		assertTrue( plans.getBoolean( "trialAvailable" ) );
		JSONObject offer = plans.getJSONObject( "offer" );
		// Joined into one string so a failing assertion shows every field at once; the free trial
		// costs 0 micros.
		assertEquals( "free_trial FreeTrial 2 1 0", offer.getString( "type" ) + " " + offer.getString( "paymentMode" ) + " "
				+ offer.getInt( "unit" ) + " " + offer.getInt( "numUnits" ) + " " + offer.getLong( "priceMicros" ) );
		JSONObject period = plans.getJSONObject( "period" );
		// 4990000 micros is 4.99 in USD, the same amount as the localized "$4.99".
		assertEquals( "$4.99 3 1 4990000 USD", period.getString( "localizedPrice" ) + " " + period.getInt( "unit" ) + " "
				+ period.getInt( "numUnits" ) + " " + period.getLong( "priceMicros" ) + " " + period.getString( "currency" ) );
		JSONArray products = plans.getJSONArray( "products" );
		assertEquals( 3, products.length() );
		assertEquals( "vip:monthly", products.getJSONObject( 1 ).getString( "productKey" ) );
		// The plain monthly entry reports no trial, unlike the trial entry chosen as the top-level
		// plan.
		assertFalse( products.getJSONObject( 1 ).getBoolean( "trialAvailable" ) );
		assertEquals( "vip:yearly", products.getJSONObject( 2 ).getString( "productKey" ) );
	}

	@Test
	public void unknownPaywallsAndProductsFindNoPlans()
	{
		game.subscriptionInitPlans( "nowhere" );
		// An unknown paywall still gets a plans callback, with status 7 and an empty JSON
		// argument.
		assertEquals( "nativeSubscriptionPlans(nowhere, 7, )", engine( "nativeSubscriptionPlans(nowhere" ) );
		game.subscriptionInitPlansWithProduct( "shop", "coins_small" );
		assertEquals( "nativeSubscriptionPlans(shop, 7, )", engine( "nativeSubscriptionPlans(shop" ) );
		// A purchase on a paywall whose plans were never loaded answers with status 3.
		game.subscriptionMakePurchase( "nowhere" );
		assertEquals( "nativeSubscriptionPurchase(nowhere, 3)", engine( "nativeSubscriptionPurchase(" ) );
	}

	@Test
	public void purchaseEndsCancelledAndNoProfileOnAndroid() throws Exception
	{
		plans();
		game.subscriptionMakePurchase( "main" );
		// With the default store, buying the paywall's plan gives status 5, while plan index 3
		// gives 3.
		assertEquals( "nativeSubscriptionPurchase(main, 5)", engine( "nativeSubscriptionPurchase(" ) );
		// Cleared so the next prefix lookup cannot return the status-5 line again.
		Engine.clear();
		game.subscriptionMakePlanPurchase( "main", 3 );
		assertEquals( "nativeSubscriptionPurchase(main, 3)", engine( "nativeSubscriptionPurchase(" ) );
		assertFalse( game.subscriptionHasStoreProfile() );
		game.subscriptionRequestProfile( "main" );
		// The profile request still answers, with status 3 and an empty price argument.
		assertEquals( "nativeSubscriptionProfile(main, 3, )", engine( "nativeSubscriptionProfile(" ) );
	}

	@Test
	public void priceListKeepsThePaywallBuyable() throws Exception
	{
		plans();
		// Loading an in-app price list afterwards does not drop the paywall's plans: the purchase
		// still answers 5.
		priceList( "coins_small" );
		game.subscriptionMakePurchase( "main" );
		assertEquals( "nativeSubscriptionPurchase(main, 5)", engine( "nativeSubscriptionPurchase(" ) );
	}

	@Test
	public void restoreWithNothingOwnedAndResumeWithNoMessages()
	{
		game.subscriptionRestorePurchases();
		assertEquals( "nativeSubscriptionRestore(1)", engine( "nativeSubscriptionRestore(" ) );
		Engine.clear();
		// The record is checked only after the resume line is found, and it must not contain the
		// restored callback.
		controller.pause().resume();
		engine( "resume(" );
		assertFalse( Engine.calls().contains( "onBillingSubscriptionRestoredCallback()" ) );
	}

	@Test
	public void paidPlanPurchaseIsOwnedAndRestored() throws Exception
	{
		payingStore();
		plans();
		game.subscriptionMakePlanPurchase( "main", 2 );
		// With payingStore, plan 2 answers status 1 and is followed by a buyInAppCallback ending
		// in true, an empty string and "vip".
		assertEquals( "nativeSubscriptionPurchase(main, 1)", engine( "nativeSubscriptionPurchase(" ) );
		String bought = engine( "buyInAppCallback(0, " );
		assertTrue( bought, bought.endsWith( ", true, , vip)" ) );
		game.subscriptionRestorePurchases();
		assertEquals( "nativeSubscriptionRestore(1)", engine( "nativeSubscriptionRestore(" ) );
		// With the plan now owned, the restore is followed by
		// onBillingSubscriptionRestoredCallback.
		engine( "onBillingSubscriptionRestoredCallback(" );
	}
}
