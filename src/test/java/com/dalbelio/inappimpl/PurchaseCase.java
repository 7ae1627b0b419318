package com.dalbelio.inappimpl;

import static org.junit.Assert.assertNotNull;

import com.dalbelio.doodleeverything.GameTest;
import com.dalbelio.engine.Engine;

import org.json.JSONObject;
import org.junit.After;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Purchase tests' base: the game started with the billing stand-in's store, which answers
 * unpaid. Only here, among the tests, is the store switched to paid or given extra products
 * (by reflection on its private members); every test leaves it unpaid and owning nothing.
 */
public abstract class PurchaseCase extends GameTest
{
	private static final String STORE = "com.android.billingclient.api.Store";

	@After
	public void resetStore() throws Exception
	{
		storeField( "paid" ).setBoolean( null, false );
		( (Map<?, ?>) storeField( "owned" ).get( null ) ).clear();
	}

	protected static void payingStore() throws Exception
	{
		storeField( "paid" ).setBoolean( null, true );
	}

	protected static void addProduct( String json ) throws Exception
	{
		Method add = Class.forName( STORE ).getDeclaredMethod( "add", String.class );
		add.setAccessible( true );
		add.invoke( null, json );
	}

	private static Field storeField( String name ) throws Exception
	{
		Field field = Class.forName( STORE ).getDeclaredField( name );
		field.setAccessible( true );
		return field;
	}

	/** The engine's first line starting with prefix; fails when none arrives. */
	protected static String engine( String prefix )
	{
		String line = Engine.await( prefix, 5000 );
		assertNotNull( "engine got no " + prefix, line );
		return line;
	}

	protected void priceList( String ids )
	{
		game.retrievePriceList( ids, 1 );
		engine( "retrievePriceListCallback(" );
		Engine.clear();
	}

	/** A receipt in the shape the store's purchases give, for a purchase token the store never sold. */
	protected static String receipt( String token ) throws Exception
	{
		return new JSONObject().put( "Data", new JSONObject().put( "productId", "coins_small" ).put( "purchaseToken", token ).toString() )
				.put( "Sig", "" ).toString();
	}
}
