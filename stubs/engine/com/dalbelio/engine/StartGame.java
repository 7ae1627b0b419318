package com.dalbelio.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalbelio.doodleeverything.DoodleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the game as Android would, under Robolectric with the engine stand-in.
 * DoodleActivity is created, started and resumed, the main looper runs a few seconds, the
 * engine's lines are printed as they arrive, and a PNG of the window is written to
 * target/start.png. Run with: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame
{
	@Test
	public void start() throws Exception
	{
		DoodleActivity activity = Robolectric.buildActivity( DoodleActivity.class ).setup().get();
		for( int i = 0; i < 30; i++ )
		{
			ShadowLooper.shadowMainLooper().idleFor( Duration.ofMillis( 100 ) );
			Thread.sleep( 20 );
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap( root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888 );
		root.draw( new Canvas( bitmap ) );
		File png = new File( "target/start.png" );
		try( FileOutputStream out = new FileOutputStream( png ) )
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "engine received " + Engine.calls().size() + " calls; window written to " + png.getAbsolutePath() );
	}
}
