/*
 * Checks, through the game object from GameTest, how the engine's storage calls behave on a
 * Robolectric device: files under the app's files folder, assets read from the APK, preferences
 * and resource values, and when the game asks for a memory flush. Asynchronous loads are read back
 * with Engine.await, which finds the engine's recorded callback line starting with a prefix. The
 * memory test depends on the order of its calls, because a true answer after a trim is used up by
 * the query that returns it.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.dalbelio.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Files and assets, settings and resources, and memory, as the engine asks for them.
 */
public class PlatformStorageTest extends GameTest
{
	/**
	 * Sorts the lines of a listing and joins them with '|', so the check does not depend on the
	 * order the file system lists entries; split drops the trailing empty string, so
	 * "slot1,d\nepisode1_save.xml,f\n" becomes "episode1_save.xml,f|slot1,d".
	 */
	private static String sortedLines( String text )
	{
		String[] lines = text.split( "\n" );
		Arrays.sort( lines );
		return String.join( "|", lines );
	}

	@Test
	public void filesLiveInTheDocumentsFolderAndAssetsAreReadFromTheApk() throws Exception
	{
		String doc = game.docPath();
		// The documents path is the app's data folder plus "files", and it already exists as a
		// directory after startup.
		assertEquals( new File( activity.getApplicationInfo().dataDir, "files" ).getAbsolutePath(), doc );
		assertTrue( new File( doc ).isDirectory() );
		// the APK has assets, so none are looked for on external storage
		assertFalse( GameService.DebugAssets );
		assertEquals( "", GameService.folderNameToAssets );

		assertTrue( game.createDirectory( doc + "/saves/slot1" ) );
		Files.write( new File( doc, "saves/episode1_save.xml" ).toPath(), "<save/>".getBytes( StandardCharsets.UTF_8 ) );
		// Each listing line is a name, a comma, and f for a file or d for a directory.
		assertEquals( "episode1_save.xml,f|slot1,d", sortedLines( game.getDirList( doc + "/saves" ) ) );
		// The load answers asynchronously with the opaque value, the bytes and their length;
		// "<save/>" is 7 bytes, so the answer is byte[7], 7.
		game.loadResource( doc + "/saves/episode1_save.xml", 6L );
		assertEquals( "loadResourceCallback(6, byte[7], 7)", Engine.await( "loadResourceCallback(6", 1000 ) );
		// A missing folder lists as an empty string instead of failing.
		assertEquals( "", game.getDirList( doc + "/none" ) );
		assertTrue( game.deleteFile( doc + "/saves/episode1_save.xml" ) );
		// A second delete of the same file returns false, and the remaining listing keeps its
		// trailing newline.
		assertFalse( game.deleteFile( doc + "/saves/episode1_save.xml" ) );
		assertEquals( "slot1,d\n", game.getDirList( doc + "/saves" ) );

		// The asset check accepts a leading slash.
		assertTrue( game.isFileExists( "/sounds/tap.wav" ) );
		assertFalse( game.isFileExists( "sounds/none.wav" ) );
		AssetFileDescriptor fd = game.getAssetFileDescriptor( "sounds/tap.wav" );
		assertEquals( 204, fd.getLength() );
		fd.close();
		// A missing asset gives null instead of throwing.
		assertNull( game.getAssetFileDescriptor( "sounds/none.wav" ) );

		game.loadResource( "sounds/tap.wav", 7L );
		assertEquals( "loadResourceCallback(7, byte[204], 204)", Engine.await( "loadResourceCallback(7", 1000 ) );
		game.loadResource( "about.txt", 8L );
		assertEquals( "loadResourceCallback(8, byte[12], 12)", Engine.await( "loadResourceCallback(8", 1000 ) );
		game.loadResource( "sounds/none.wav", 9L );
		// A missing asset still gets a callback, with an empty array and length 0.
		assertEquals( "loadResourceCallback(9, byte[0], 0)", Engine.await( "loadResourceCallback(9", 1000 ) );

		File downloads = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );
		// The Downloads folder is created before saving, because a name whose folder does not
		// exist ("none/x.xml") makes the save return false. A second save under the same name
		// replaces the content.
		downloads.mkdirs();
		assertTrue( game.saveFileToExternalStorage( "opened_elements_save.xml", "<opened/>" ) );
		assertTrue( game.saveFileToExternalStorage( "opened_elements_save.xml", "<e/>" ) );
		assertEquals( "<e/>", new String( Files.readAllBytes( new File( downloads, "opened_elements_save.xml" ).toPath() ), StandardCharsets.UTF_8 ) );
		assertFalse( game.saveFileToExternalStorage( "none/x.xml", "x" ) );
	}

	@Test
	public void settingsPersistAndResourcesAreReadByName()
	{
		// A stored preference can be read both through the game and through the shared resource's
		// getSetting. Storing null removes it, so the next read returns null.
		game.setSharedPreferences( "language", "fr" );
		assertEquals( "fr", game.getSharedPreferences( "language" ) );
		assertEquals( "fr", Game.getGameResource().getSetting( "language", "" ) );
		game.setSharedPreferences( "language", null );
		assertNull( game.getSharedPreferences( "language" ) );

		assertEquals( "Release", game.getResourceString( "version_type" ) );
		// A missing key gives an empty string, false, or the default passed in, instead of null.
		assertEquals( "", game.getResourceString( "no_such_key" ) );
		assertEquals( "x", game.getResourceString( "no_such_key", "x" ) );
		assertTrue( game.getResourceBoolean( "can_send_mail" ) );
		assertFalse( game.getResourceBoolean( "no_such_key" ) );
		assertTrue( game.getResourceBoolean( "no_such_key", true ) );
		// "anr_watchdog_ms" reads as the integer 5000, and a missing key returns the given default
		// of 3.
		assertEquals( 5000, game.getResourceIneger( "anr_watchdog_ms", 0 ) );
		assertEquals( 3, game.getResourceIneger( "no_such_key", 3 ) );
		// getResourceValue returns the raw text, so the memory need reads as "200".
		assertEquals( "200", game.getResourceValue( "need_available_ram" ) );
		assertEquals( "", game.getResourceValue( "no_such_key" ) );

		// only the stored value is lowercased
		assertTrue( GameService.compareResourceString( "platform", "phone" ) );
		// An uppercase argument fails to match. A missing key gives false even when compared with
		// an empty string.
		assertFalse( GameService.compareResourceString( "platform", "PHONE" ) );
		assertFalse( GameService.compareResourceString( "no_such_key", "" ) );

		// The identity values come from the app's resources and package. The app name must equal
		// the activity's label.
		assertEquals( "4.3.63.403063", game.getVersion() );
		assertEquals( "GOOGLE", game.getStore() );
		assertEquals( "PHONE", game.getPlatform() );
		assertEquals( "blitz", game.getGameID() );
		assertEquals( "dgb", game.getShortGameID() );
		assertEquals( activity.getApplicationInfo().loadLabel( activity.getPackageManager() ).toString(), game.getAppName() );
		assertEquals( "dalbelio.doodlegod_hd_blitz", game.getPackage() );

		// a stored version type wins over the resource, which stays the original
		assertEquals( "Release", game.getVersionType() );
		game.setVersionType( "Debug" );
		assertEquals( "Debug", game.getVersionType() );
		assertEquals( "Release", game.getOriginalVersionType() );
		// A new activity and GameService instance still read Debug, which shows that the version
		// type outlives the destroyed activity.
		controller.pause().stop().destroy();
		Robolectric.buildActivity( DoodleActivity.class ).setup();
		assertEquals( "Debug", GameService.getInstance().getVersionType() );
	}

	@Test
	public void memoryFlushIsAskedOnceAfterATrimAndWhileMemoryIsShort()
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// The test starts with 1024 MB free and no low-memory flag, so the first query answers
		// false.
		info.availMem = 1024L * 1048576L;
		info.lowMemory = false;
		ActivityManager am = (ActivityManager) activity.getSystemService( ActivityManager.class );
		shadowOf( am ).setMemoryInfo( info );
		assertFalse( game.isFlushMemory( 1L ) );

		activity.onTrimMemory( ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN );
		// TRIM_MEMORY_UI_HIDDEN does not ask for a flush, but RUNNING_LOW does. That request
		// answers true once, and the next query is false again.
		assertFalse( game.isFlushMemory( 2L ) );
		activity.onTrimMemory( ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW );
		assertTrue( game.isFlushMemory( 3L ) );
		assertFalse( game.isFlushMemory( 4L ) );
		activity.onTrimMemory( ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL );
		// RUNNING_CRITICAL asks for a flush again.
		assertTrue( game.isFlushMemory( 5L ) );

		// 150 MB free is below the 200 MB the game needs
		info.availMem = 150L * 1048576L;
		shadowOf( am ).setMemoryInfo( info );
		// With no trim pending, free memory below need_available_ram makes the query true.
		assertTrue( game.isFlushMemory( 6L ) );
		info.availMem = 1024L * 1048576L;
		info.lowMemory = true;
		shadowOf( am ).setMemoryInfo( info );
		// The system low-memory flag alone also gives true, even with 1024 MB free.
		assertTrue( game.isFlushMemory( 7L ) );
	}
}
