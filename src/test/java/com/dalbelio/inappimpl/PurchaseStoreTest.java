/*
 * Checks the purchase calls against the store in its unpaid state: price lists, buys that end
 * cancelled or unavailable, and consume or acknowledge calls for receipts the store never sold or
 * cannot parse. PurchaseCase resets the store after each test, so the free product added here does
 * not carry over into other tests.
 */
package com.dalbelio.inappimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalbelio.engine.Engine;

import org.junit.Test;

/** The purchase jobs as the engine calls them, against the unpaid store. */
public class PurchaseStoreTest extends PurchaseCase
{
	@Test
	public void priceListAnswersFromTheCatalogue()
	{
		game.retrievePriceList( "coins_small,coins_big,sub:vip,ghost", 11 );
		// The unknown id ghost is left out. The subscription is keyed without its "sub:" prefix,
		// prices are passed on as the store formats them, and haveZeroPrice is added as a string.
		assertEquals( "retrievePriceListCallback(true, {\"coins_small\":\"$0.99\",\"coins_big\":\"4.99 €\",\"vip\":\"$4.99\",\"haveZeroPrice\":\"false\"}, 11)",
				engine( "retrievePriceListCallback(" ) );
		assertFalse( game.isPlayPassVersion() );
		// No listed product costs zero, so haveZeroPriceInApps stays false.
		assertFalse( game.haveZeroPriceInApps() );
	}

	@Test
	public void zeroPricedProductIsFlagged() throws Exception
	{
		// A product at 0 micros sets the flag both in the answer and in haveZeroPriceInApps.
		addProduct( "{\"productId\":\"gift\",\"type\":\"inapp\",\"price\":\"Free\",\"micros\":0,\"currency\":\"USD\"}" );
		game.retrievePriceList( "gift", 12 );
		assertEquals( "retrievePriceListCallback(true, {\"gift\":\"Free\",\"haveZeroPrice\":\"true\"}, 12)", engine( "retrievePriceListCallback(" ) );
		assertTrue( game.haveZeroPriceInApps() );
	}

	@Test
	public void priceListOfSubscriptionsOnly()
	{
		game.retrievePriceList( "sub:vip", 13 );
		assertEquals( "retrievePriceListCallback(true, {\"vip\":\"$4.99\",\"haveZeroPrice\":\"false\"}, 13)", engine( "retrievePriceListCallback(" ) );
	}

	@Test
	public void buyEndsCancelledByTheUser()
	{
		priceList( "coins_small" );
		game.buyInApp( "coins_small", 21 );
		// The unpaid store ends the buy as cancelled by the user. Nothing is stored: there is no
		// "inapps" preference, and retrievePurchasesJ returns an empty string rather than "[]".
		assertEquals( "buyInAppCallback(21, , false, inapp_user_cancelled, )", engine( "buyInAppCallback(" ) );
		assertNull( game.getSharedPreferences( "inapps" ) );
		assertEquals( "", game.retrievePurchasesJ() );
	}

	@Test
	public void buyOfAProductWithoutPriceIsUnavailable()
	{
		game.buyInApp( "ghost", 22 );
		// A buy with no loaded price fails with error code 4.
		assertEquals( "buyInAppCallback(22, , false, 4, )", engine( "buyInAppCallback(" ) );
	}

	@Test
	public void nothingIsOwned()
	{
		game.retrievePurchases( 31 );
		assertEquals( "retrievePurchasesCallback([], 31)", engine( "retrievePurchasesCallback(" ) );
	}

	@Test
	public void consumeAndAcknowledgeOfNotOwnedOrUnreadableReceipts() throws Exception
	{
		game.consumeInApp( "coins_small", receipt( "never-sold" ), 41 );
		// A well-formed receipt whose token the store never sold gives item_not_owned for both
		// calls.
		assertEquals( "consumeInAppCallback(41, false, item_not_owned)", engine( "consumeInAppCallback(41" ) );
		game.acknowledgeInApp( "coins_small", receipt( "never-sold" ), 42 );
		assertEquals( "acknowledgeInAppCallback(42, false, item_not_owned)", engine( "acknowledgeInAppCallback(42" ) );
		game.consumeInApp( "coins_small", "not json", 43 );
		// Text that is not JSON, and Data holding an empty object, both fail with "json error".
		assertEquals( "consumeInAppCallback(43, false, json error)", engine( "consumeInAppCallback(43" ) );
		game.acknowledgeInApp( "coins_small", "{\"Data\":\"{}\"}", 44 );
		assertEquals( "acknowledgeInAppCallback(44, false, json error)", engine( "acknowledgeInAppCallback(44" ) );
	}

	@Test
	public void storeQueries()
	{
		assertTrue( game.isInAppEnabled() );
		assertTrue( game.hasInAppSupport() );
		assertFalse( game.hasNonConsumableInApps() );
		// With no bonus the answer is an empty string, and both id conversions return coins_small
		// unchanged.
		assertEquals( "", game.getBonusForInApp( "coins_small" ) );
		assertEquals( "coins_small", game.getFullCorrectedInAppId( "coins_small" ) );
		assertEquals( "coins_small", game.getFullOriginalInAppId( "coins_small" ) );
	}

	@Test
	public void manaWithoutAnExternalStoreIsNotBought()
	{
		game.buyManaExternalInAppSystem( 71 );
		// Without an external store the mana buy answers false and the activity keeps running.
		assertEquals( "buyManaCallbackExternalInAppSystem(71, false)", engine( "buyManaCallbackExternalInAppSystem(" ) );
		assertFalse( activity.isFinishing() );
	}
}
