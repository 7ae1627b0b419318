package com.dalbelio.doodleeverything;

import static org.robolectric.Shadows.shadowOf;

import com.dalbelio.engine.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does: DoodleActivity created, started and resumed, with the engine
 * stand-in recording what reaches the native core.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	protected ActivityController<DoodleActivity> controller;
	protected DoodleActivity activity;
	protected GameService game;

	@Before
	public void startGame()
	{
		Engine.clear();
		controller = Robolectric.buildActivity( DoodleActivity.class ).setup();
		activity = controller.get();
		// the start asks for the notification permission
		shadowOf( activity ).clearNextStartedActivities();
		game = GameService.getInstance();
		Engine.await( "resume(", 5000 );
	}
}
