/*
 * Robolectric tests of the inline ad formats on the main layout. Each test starts the ads, drives
 * GameService as the engine would, and checks three things: the placeholder and background views,
 * the sizes and rects the service reports in pixels, and the callbacks the stub Engine records.
 * Engine.await waits, up to a timeout, for the next recorded call starting with the given prefix.
 * Engine.clear empties the record so later checks see only new calls.
 */
package com.dalbelio.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.dalbelio.doodleeverything.R;
import com.dalbelio.engine.Engine;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Banner, MREC and collapsible banner in the placeholder views of the main layout. */
public class AdBannerTest extends AdHarness
{
	/**
	 * Converts dp to pixels the way the layout does; at density 2.0, 50 dp is 100 px.
	 */
	private int dp( int value )
	{
		return Math.round( value * activity.getResources().getDisplayMetrics().density );
	}

	/** A background is a plain colour that shows, as high as its ad. */
	private static void assertShows( View bkg, int height )
	{
		assertEquals( height, bkg.getHeight() );
		// The cast fails if the background is anything but a plain colour; a non-zero alpha means
		// it is drawn.
		assertNotEquals( 0, ( (ColorDrawable) bkg.getBackground() ).getAlpha() );
	}

	@Test
	public void bannerShowsWithItsBackgroundAtTheBottomAndReportsItsRect()
	{
		startAds();
		View holder = activity.findViewById( R.id.banner_placeholder_old );
		View bkg = activity.findViewById( R.id.bannerBkg );
		// Before any show, the placeholder is GONE and the rect is all zeros.
		assertEquals( View.GONE, holder.getVisibility() );
		assertArrayEquals( new int[4], game.getBannerRect() );

		game.setVisibleBanner( true, "menu" );
		assertEquals( "onBannerDisplayedCallback(true)", Engine.await( "onBannerDisplayedCallback(", 2000 ) );
		assertTrue( game.isBannerVisible() );
		assertEquals( View.VISIBLE, holder.getVisibility() );
		assertEquals( View.VISIBLE, bkg.getVisibility() );
		assertEquals( "BANNER", game.getBannerFormat() );
		assertArrayEquals( new int[] { dp( 320 ), dp( 50 ) }, game.getBannerSize() );
		// the rect the engine asks for once told is the laid-out one
		int[] rect = game.getBannerRect();
		View root = activity.findViewById( R.id.rootView );
		int[] at = new int[2];
		root.getLocationOnScreen( at );
		// The rect is in screen coordinates, so its bottom edge (top plus height) must meet the
		// root view's bottom on screen.
		assertEquals( at[1] + root.getHeight(), rect[1] + rect[3] );
		assertEquals( dp( 320 ), rect[2] );
		assertShows( bkg, dp( 50 ) );

		// Only the background view toggles; the banner itself stays shown.
		game.disableAdsBkg( "BANNER" );
		assertEquals( View.GONE, bkg.getVisibility() );
		game.enableAdsBkg( "BANNER" );
		assertEquals( View.VISIBLE, bkg.getVisibility() );

		// a repeated show tells the engine nothing new
		Engine.clear();
		game.setVisibleBanner( true, "menu" );
		game.setVisibleBanner( false, "menu" );
		assertEquals( "onBannerDisplayedCallback(false)", Engine.await( "onBannerDisplayedCallback(", 2000 ) );
		// The first show after clear is a repeat and sends nothing, so the only displayed callback
		// is the hide.
		assertEquals( 1, Engine.calls().stream().filter( c -> c.startsWith( "onBannerDisplayedCallback(" ) ).count() );
		assertEquals( View.GONE, bkg.getVisibility() );
		assertArrayEquals( new int[4], game.getBannerRect() );
	}

	/**
	 * A 1024 dp wide screen makes the service pick the 728x90 leaderboard format. At density 1
	 * that centres it at x = (1024 - 728) / 2 = 148.
	 */
	@Test
	@Config( qualifiers = "w1024dp-h600dp" )
	public void aWideScreenGetsALeaderBannerCentredOnItsBackground()
	{
		startAds();
		game.setVisibleBanner( true, "menu" );
		assertEquals( "onBannerDisplayedCallback(true)", Engine.await( "onBannerDisplayedCallback(", 2000 ) );
		assertEquals( "LEADER", game.getBannerFormat() );
		View root = activity.findViewById( R.id.rootView );
		assertArrayEquals( new int[] { ( root.getWidth() - dp( 728 ) ) / 2, root.getHeight() - dp( 90 ), dp( 728 ), dp( 90 ) }, game.getBannerRect() );
		assertShows( activity.findViewById( R.id.bannerBkg ), dp( 90 ) );
	}

	@Test
	public void mrecShowsAndADeletedOneIsReloadedOnTheNextShow()
	{
		startAds();
		ViewGroup holder = activity.findViewById( R.id.mrec_placeholder_old );
		game.setVisibleMrec( true, "pause" );
		assertEquals( "onMrecDisplayedCallback(true)", Engine.await( "onMrecDisplayedCallback(", 2000 ) );
		assertTrue( game.isMrecVisible() );
		assertArrayEquals( new int[] { dp( 300 ), dp( 250 ) }, game.getMrecSize() );
		View root = activity.findViewById( R.id.rootView );
		// Centred both ways. For example, in a 1080x1920 root at density 1 the rect is [390, 835,
		// 300, 250].
		assertArrayEquals( new int[] { ( root.getWidth() - dp( 300 ) ) / 2, ( root.getHeight() - dp( 250 ) ) / 2, dp( 300 ), dp( 250 ) }, game.getMrecRect() );
		assertEquals( View.VISIBLE, activity.findViewById( R.id.mrecBkg ).getVisibility() );
		assertShows( activity.findViewById( R.id.mrecBkg ), dp( 250 ) );

		Engine.clear();
		// Deleting reports the MREC hidden and removes its view, so the next show has to load it
		// again, as the final child count of 1 checks.
		game.deleteMrec();
		assertEquals( "onMrecDisplayedCallback(false)", Engine.await( "onMrecDisplayedCallback(", 2000 ) );
		assertFalse( game.hasMrec() );
		assertEquals( 0, holder.getChildCount() );

		Engine.clear();
		game.setVisibleMrec( true, "pause" );
		assertEquals( "onMrecDisplayedCallback(true)", Engine.await( "onMrecDisplayedCallback(", 2000 ) );
		assertTrue( game.hasMrec() );
		assertEquals( 1, holder.getChildCount() );
	}

	@Test
	public void closeButtonsAnimateTheAdOutAndTellTheEngine() throws Exception
	{
		startAds();
		game.setVisibleMrec( true, "pause" );
		idle( 0 );
		Engine.clear();
		// Closing starts a fade: right after it, the MREC still counts as visible and no click is
		// heard. Once 350 ms pass, it is hidden and the engine gets both the hide and the click.
		onGameThread( game::onCloseMrec );
		assertTrue( game.isMrecVisible() );
		assertFalse( heard( "onCloseAdsClick(" ) );
		idle( 350 );
		assertFalse( game.isMrecVisible() );
		assertTrue( heard( "onMrecDisplayedCallback(false)" ) );
		assertTrue( heard( "onCloseAdsClick(" ) );

		// animateAdsIn brings the same MREC back; after the animation its placeholder is fully
		// opaque.
		game.animateAdsIn( "MREC" );
		assertTrue( game.isMrecVisible() );
		idle( 350 );
		assertEquals( 1f, activity.findViewById( R.id.mrec_placeholder_old ).getAlpha(), 0 );

		game.setVisibleBanner( true, "menu" );
		idle( 0 );
		Engine.clear();
		// For the banner, called directly rather than on the game thread, the click is heard
		// before the animation time passes.
		game.onCloseBanner();
		assertTrue( heard( "onCloseAdsClick(" ) );
		idle( 350 );
		assertFalse( game.isBannerVisible() );
		assertTrue( heard( "onBannerDisplayedCallback(false)" ) );
	}

	@Test
	public void collapsibleBannerLoadsOnRequestAndShowsInItsContainer()
	{
		startAds();
		ViewGroup container = activity.findViewById( R.id.ad_view_container );
		assertFalse( game.hasCollapsible() );
		game.beginLoadCollapsible();
		// The collapsible banner loads only on request, not with startAds.
		assertTrue( waitFor( game::hasCollapsible ) );
		game.showCollapsible( "game" );
		assertEquals( View.VISIBLE, container.getVisibility() );
		game.hideCollapsible();
		assertEquals( View.GONE, container.getVisibility() );

		View first = container.getChildAt( 0 );
		// A reload replaces the view: the container still holds one child, but a new instance.
		game.loadCollapsible();
		assertTrue( waitFor( game::hasCollapsible ) );
		assertEquals( 1, container.getChildCount() );
		assertNotSame( first, container.getChildAt( 0 ) );
	}
}
