/*
 * Drives the game service as the engine would for device facts, network state, HTTP, outbound
 * links and the support mail, and checks each outcome through Robolectric shadows of the system
 * services. Values are set on the shadows first and then read back through game, so each assertion
 * shows how a getter chooses among its sources or how an opener turns its argument into an Intent.
 * Started activities are taken from the application one at a time, after the main looper has run,
 * through nextStarted and assertView.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

/**
 * What the engine asks of the device and the network, the links and other apps it opens, and
 * the support mail.
 */
public class PlatformDeviceTest extends GameTest
{
	/**
	 * The game's store page, expected from the universe store link, the market link, the review
	 * url and rateAndReview.
	 */
	private static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=dalbelio.doodlegod_hd_blitz";

	/**
	 * Returns the next activity start the application recorded, or null when nothing was started.
	 */
	private Intent nextStarted()
	{
		// Runs the main looper for 300 ms first, so a start the game posts to the main thread is
		// recorded before the check.
		ShadowLooper.shadowMainLooper().idleFor( Duration.ofMillis( 300 ) );
		return shadowOf( activity.getApplication() ).getNextStartedActivity();
	}

	/**
	 * Checks that the next start is a VIEW intent for exactly this link.
	 */
	private void assertView( String link )
	{
		Intent intent = nextStarted();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( link, intent.getDataString() );
	}

	/**
	 * The xlarge qualifier gives a large screen for the isTablet check below.
	 */
	@Test
	@Config(qualifiers = "xlarge")
	public void deviceDescriptionIdentityAndScreen()
	{
		Settings.Secure.putString( activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3" );
		// A set ANDROID_ID is returned unchanged.
		assertEquals( "a1b2c3", game.getUDID() );
		// without an ANDROID_ID an id is made once and kept
		Settings.Secure.putString( activity.getContentResolver(), Settings.Secure.ANDROID_ID, null );
		// The made id has 36 characters and a second call returns the same one.
		String made = game.getUDID();
		assertEquals( 36, made.length() );
		assertEquals( made, game.getUDID() );

		TelephonyManager tm = activity.getSystemService( TelephonyManager.class );
		shadowOf( tm ).setSimCountryIso( "fr" );
		shadowOf( tm ).setNetworkCountryIso( "de" );
		// The SIM country wins over the network country and comes back in upper case: "fr" on the
		// SIM with "de" on the network gives FR, with the SIM empty the network gives DE, and with
		// both empty the result is US.
		assertEquals( "FR", game.getCountry() );
		shadowOf( tm ).setSimCountryIso( "" );
		assertEquals( "DE", game.getCountry() );
		shadowOf( tm ).setNetworkCountryIso( "" );
		assertEquals( "US", game.getCountry() );
		assertEquals( "US", game.getRegion() );
		// The localization list starts with an upper-case language code followed by a space.
		assertTrue( game.getSystemLocalizationList().startsWith( "EN " ) );

		ShadowBuild.setBrand( "brand" );
		ShadowBuild.setProduct( "product" );
		ShadowBuild.setModel( "model 7" );
		// The description is brand, product and, in brackets, the model.
		assertEquals( "brand product (model 7)", game.getDeviceDesc() );

		// the orientation setting of 7 keeps the phone layout on a large screen
		assertFalse( game.isTablet() );
		// size holds width and height; safe holds x, y, width and height of the safe area, which
		// must be non-empty and lie inside the display.
		int[] size = game.getRealDisplaySize();
		int[] safe = game.getSafeArea();
		assertTrue( size[0] > 0 && size[1] > 0 );
		assertTrue( safe[2] > 0 && safe[3] > 0 );
		assertTrue( safe[0] + safe[2] <= size[0] && safe[1] + safe[3] <= size[1] );
	}

	@Test
	public void networkStateFollowsTheCallbacksAndTheActiveNetwork()
	{
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf( wifiInfo ).setBSSID( "02:00:00:00:01:00" );
		shadowOf( activity.getApplicationContext().getSystemService( WifiManager.class ) ).setConnectionInfo( wifiInfo );
		// The BSSID comes straight from the Wi-Fi connection info.
		assertEquals( "02:00:00:00:01:00", game.getCurrentConnectBSSID() );

		ConnectivityManager cm = activity.getSystemService( ConnectivityManager.class );
		// no callback yet: not available
		assertFalse( game.allInternetConnectionIsAvailable() );
		NetworkCapabilities unvalidated = ShadowNetworkCapabilities.newInstance();
		shadowOf( unvalidated ).addCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET );
		// Every callback registered with the connectivity service is called by hand, with a null
		// network.
		for( ConnectivityManager.NetworkCallback callback : shadowOf( cm ).getNetworkCallbacks() )
			callback.onAvailable( null );
		// onAvailable alone makes the connection count as available.
		assertTrue( game.allInternetConnectionIsAvailable() );
		for( ConnectivityManager.NetworkCallback callback : shadowOf( cm ).getNetworkCallbacks() )
			callback.onCapabilitiesChanged( null, unvalidated );
		// INTERNET without VALIDATED turns it back to not available, so only a validated network
		// counts.
		assertFalse( game.allInternetConnectionIsAvailable() );
		shadowOf( unvalidated ).addCapability( NetworkCapabilities.NET_CAPABILITY_VALIDATED );
		for( ConnectivityManager.NetworkCallback callback : shadowOf( cm ).getNetworkCallbacks() )
			callback.onCapabilitiesChanged( null, unvalidated );
		assertTrue( game.allInternetConnectionIsAvailable() );
		for( ConnectivityManager.NetworkCallback callback : shadowOf( cm ).getNetworkCallbacks() )
			callback.onLost( null );
		assertFalse( game.allInternetConnectionIsAvailable() );

		// The Wi-Fi and mobile checks read the active network info, not the callbacks, so they
		// follow this setting directly.
		shadowOf( cm ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED ) );
		assertTrue( game.wifiInternetConnectionIsAvailable() );
		assertFalse( game.mobileInternetConnectionIsAvailable() );
		shadowOf( cm ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED ) );
		assertFalse( game.wifiInternetConnectionIsAvailable() );
		assertTrue( game.mobileInternetConnectionIsAvailable() );
		// With no active network both are false.
		shadowOf( cm ).setActiveNetworkInfo( null );
		assertFalse( game.wifiInternetConnectionIsAvailable() );
		assertFalse( game.mobileInternetConnectionIsAvailable() );
	}

	@Test
	public void httpRequestsAnswerTheBodyAndNothingOnFailure() throws Exception
	{
		// Port 0 on loopback lets the system pick a free port, read back below for the base URL.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange -> {
			// Every path is answered with "path " and the path, so each body shows which URL was
			// asked for.
			byte[] body = ( "path " + exchange.getRequestURI().getPath() ).getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try
		{
			// The call returns the response body as a string.
			assertEquals( "path /news", game.httpSubmitRequest( base + "/news" ) );
			assertEquals( "path /levels/7", game.httpSubmitRequest( base + "/levels/7" ) );
		}
		finally
		{
			server.stop( 0 );
		}
		// With the server stopped the request fails, and the result is an empty string rather than
		// an exception.
		assertEquals( "", game.httpSubmitRequest( base + "/news" ) );
	}

	@Test
	public void linksStoresAndOtherAppsOpenTheIntentsTheyBuild()
	{
		assertTrue( game.openLink( "https://news.example/today" ) );
		Intent view = nextStarted();
		assertEquals( Intent.ACTION_VIEW, view.getAction() );
		assertEquals( "https://news.example/today", view.getDataString() );
		// The link is opened in a new task.
		assertTrue( ( view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK ) != 0 );
		// An empty link returns false and starts nothing.
		assertFalse( game.openLink( "" ) );
		assertNull( nextStarted() );

		// The NOOK_EAN= prefix turns the rest of the argument into the EAN extra of the shop's
		// details action.
		assertTrue( game.openLink( "NOOK_EAN=978" ) );
		Intent nook = nextStarted();
		assertEquals( "com.bn.sdk.shop.details", nook.getAction() );
		assertEquals( "978", nook.getStringExtra( GameService.PRODUCT_DETAILS_EAN ) );
		// A JSON argument naming the nook store does the same with its ean field; any other store
		// starts nothing.
		game.openBrowserWithUrl( "{\"store\":\"nook\",\"ean\":\"42\"}" );
		assertEquals( "42", nextStarted().getStringExtra( GameService.PRODUCT_DETAILS_EAN ) );
		game.openBrowserWithUrl( "{\"store\":\"other\"}" );
		assertNull( nextStarted() );
		// BAZAAR_REVIEW opens the game's page in the Bazaar app through an EDIT intent bound to
		// that package.
		game.openBrowserWithUrl( "BAZAAR_REVIEW" );
		Intent bazaar = nextStarted();
		assertEquals( Intent.ACTION_EDIT, bazaar.getAction() );
		assertEquals( "bazaar://details?id=dalbelio.doodlegod_hd_blitz", bazaar.getDataString() );
		assertEquals( "com.farsitel.bazaar", bazaar.getPackage() );
		// Any other argument is opened as a plain link.
		game.openBrowserWithUrl( "https://news.example/more" );
		assertView( "https://news.example/more" );

		// the review url and, with no market link of its own, the market link are the store's page
		assertEquals( PLAY_LINK, game.getUniverseStoreLink() );
		assertEquals( PLAY_LINK, game.getFullMarketLink() );
		assertEquals( PLAY_LINK, game.getReviewUrl() );
		game.rateAndReview();
		assertView( PLAY_LINK );

		// The game's own package counts as installed.
		assertTrue( game.isAppInstalled( "dalbelio.doodlegod_hd_blitz" ) );
		assertFalse( game.isAppInstalled( "com.example.other" ) );
		// An app that is not installed opens on its market page instead.
		game.startNewActivity( "com.example.other" );
		assertView( "market://details?id=com.example.other" );
		// An installed app is launched; for the game itself that is DoodleActivity, with a link as
		// the intent's data.
		game.startNewActivity( "dalbelio.doodlegod_hd_blitz" );
		Intent launch = nextStarted();
		assertEquals( DoodleActivity.class.getName(), launch.getComponent().getClassName() );
		assertEquals( "https://link.example/promo", launch.getDataString() );

		assertTrue( game.isDiscordSupport() );
		game.openDiscord();
		assertView( "https://chat.example/invite" );
		// The first argument becomes utm_medium, while source and campaign stay fixed.
		game.openSteam( "menu", "spring" );
		assertView( "https://store.example/app/0000000/game?utm_source=blitz&utm_medium=menu&utm_campaign=android" );
		// steam_custom_promo leads to the cross-promotion page, with no tracking parameters.
		game.openSteam( "menu", "steam_custom_promo" );
		assertView( "https://store.example/app/0000000/crosspromo" );
	}

	@Test
	public void supportMailAttachesBothSaveFilesThroughTheFileProvider()
	{
		assertTrue( game.isCanSendMail() );
		// as on a device, the public Download folder lies in the external storage
		ShadowEnvironment.setExternalStoragePublicDirectory( Environment.getExternalStorageDirectory().toPath() );
		// The mail leaves through a chooser that wraps a SEND_MULTIPLE intent.
		game.sendMail( "support@example.com", "Saves", "Here they are" );

		Intent chooser = nextStarted();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertNotNull( mail );
		assertEquals( Intent.ACTION_SEND_MULTIPLE, mail.getAction() );
		assertArrayEquals( new String[] { "support@example.com" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
		assertEquals( "Saves", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "Here they are", mail.getStringExtra( Intent.EXTRA_TEXT ) );
		// The read grant lets the mail app open the content uris of the attachments.
		assertTrue( ( mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION ) != 0 );
		ArrayList<Uri> files = mail.getParcelableArrayListExtra( Intent.EXTRA_STREAM );
		assertEquals( 2, files.size() );
		// Attachments are content uris of the package's file provider in a fixed order: the
		// episode save first, the opened elements save second.
		assertEquals( "dalbelio.doodlegod_hd_blitz.provider", files.get( 0 ).getAuthority() );
		assertEquals( "episode1_save.xml", new File( files.get( 0 ).getPath() ).getName() );
		assertEquals( "opened_elements_save.xml", new File( files.get( 1 ).getPath() ).getName() );
	}
}
