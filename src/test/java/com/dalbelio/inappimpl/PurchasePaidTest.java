/*
 * Checks buying, consuming and acknowledging against the store switched to paid, with prices for
 * coins_small, no_ads and the vip subscription loaded before each test. The receipt the engine
 * gets from a purchase is stored in the "inapps" preference and reported by retrievePurchases.
 * Consuming the item removes the receipt from that list and from what the store owns.
 */
package com.dalbelio.inappimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbelio.engine.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The paid path, switched on here among the tests alone. */
public class PurchasePaidTest extends PurchaseCase
{
	@Before
	public void paying() throws Exception
	{
		// The prices are loaded before any buy; the "sub:" prefix marks vip as a subscription.
		payingStore();
		priceList( "coins_small,no_ads,sub:vip" );
	}

	/** Buys id with opaque and returns the receipt the engine got. */
	private String buy( String id, long opaque )
	{
		game.buyInApp( id, opaque );
		// A successful answer ends with ", true, , id)": success, an empty error, then the product
		// id.
		String line = engine( "buyInAppCallback(" + opaque + "," );
		String tail = ", true, , " + id + ")";
		assertTrue( line, line.endsWith( tail ) );
		// Cuts out the receipt between the prefix and that tail. For opaque 21 the prefix
		// "buyInAppCallback(21, " is 21 characters long.
		return line.substring( ( "buyInAppCallback(" + opaque + ", " ).length(), line.length() - tail.length() );
	}

	@Test
	public void buyCompletesWithAReceiptThatIsStoredAndReported() throws Exception
	{
		String receipt = buy( "coins_small", 21 );
		JSONObject json = new JSONObject( receipt );
		JSONObject data = new JSONObject( json.getString( "Data" ) );
		assertEquals( "coins_small", data.getString( "productId" ) );
		// Data holds the purchase as a JSON string, with an order id shaped like
		// GPA.dddd-dddd-dddd-ddddd; buy_data repeats its purchase time.
		assertTrue( data.getString( "orderId" ).matches( "GPA\\.\\d{4}-\\d{4}-\\d{4}-\\d{5}" ) );
		assertTrue( data.getString( "purchaseToken" ).length() > 20 );
		assertEquals( data.getLong( "purchaseTime" ), json.getLong( "buy_data" ) );
		assertEquals( "USD", json.getString( "currency" ) );
		// 990000 micros is 0.99 USD, the amount sent to the event callback.
		assertEquals( 990000, json.getLong( "priceAmountMicros" ) );
		assertEquals( "sendInAppEventExtToCPP(coins_small, USD, 0.99)", engine( "sendInAppEventExtToCPP(" ) );

		JSONArray stored = new JSONArray( game.retrievePurchasesJ() );
		assertEquals( 1, stored.length() );
		assertEquals( receipt, stored.getJSONObject( 0 ).getString( "receipt" ) );
		game.retrievePurchases( 31 );
		// The callback is a JSON array of name and receipt pairs, followed by the opaque value.
		assertEquals( "retrievePurchasesCallback(" + new JSONArray().put( new JSONObject().put( "name", "coins_small" ).put( "receipt", receipt ) ) + ", 31)",
				engine( "retrievePurchasesCallback(" ) );
	}

	@Test
	public void consumedItemLeavesStoreAndStoredList() throws Exception
	{
		String receipt = buy( "coins_small", 21 );
		game.acknowledgeInApp( "coins_small", receipt, 41 );
		assertEquals( "acknowledgeInAppCallback(41, true, )", engine( "acknowledgeInAppCallback(41" ) );
		game.consumeInApp( "coins_small", receipt, 42 );
		assertEquals( "consumeInAppCallback(42, true, )", engine( "consumeInAppCallback(42" ) );
		// After the consume the stored list is "[]" and the store no longer owns the item, so an
		// acknowledge fails with item_not_owned and a new buy succeeds.
		assertEquals( "[]", game.retrievePurchasesJ() );
		game.retrievePurchases( 31 );
		assertEquals( "retrievePurchasesCallback([], 31)", engine( "retrievePurchasesCallback(" ) );
		game.acknowledgeInApp( "coins_small", receipt, 43 );
		assertEquals( "acknowledgeInAppCallback(43, false, item_not_owned)", engine( "acknowledgeInAppCallback(43" ) );
		buy( "coins_small", 22 );
	}

	@Test
	public void consumeDropsEveryStoredCopyOfThePurchase() throws Exception
	{
		String receipt = buy( "coins_small", 21 );
		String other = buy( "no_ads", 22 );
		JSONArray list = new JSONObject( game.getSharedPreferences( "inapps" ) ).getJSONArray( "inapps" );
		// Stores the coins receipt twice next to the no_ads one, so one consume must remove both
		// copies and leave only no_ads.
		JSONArray twice = new JSONArray().put( list.get( 0 ) ).put( list.get( 0 ) ).put( list.get( 1 ) );
		game.setSharedPreferences( "inapps", new JSONObject().put( "inapps", twice ).toString() );
		game.consumeInApp( "coins_small", receipt, 42 );
		assertEquals( "consumeInAppCallback(42, true, )", engine( "consumeInAppCallback(42" ) );
		JSONArray left = new JSONArray( game.retrievePurchasesJ() );
		assertEquals( 1, left.length() );
		assertEquals( other, left.getJSONObject( 0 ).getString( "receipt" ) );
	}

	@Test
	public void ownedItemCannotBeBoughtAgain()
	{
		buy( "no_ads", 21 );
		game.buyInApp( "no_ads", 22 );
		// A second buy of no_ads fails with already_owned and carries no receipt.
		assertEquals( "buyInAppCallback(22, , false, already_owned, )", engine( "buyInAppCallback(22," ) );
	}
}
