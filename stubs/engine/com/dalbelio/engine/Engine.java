package com.dalbelio.engine;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Engine stand-in: the native C++ game core is not in this project and is not rebuilt. This
 * records every native call that reaches it, in order, with its arguments, prints each one as
 * "engine: name(arg, ...)", and runs what is posted to it on one game thread of its own.
 */
public final class Engine
{
	private static final List<String> s_calls = new ArrayList<>();
	private static final ExecutorService s_gameThread = Executors.newSingleThreadExecutor( r -> {
		Thread t = new Thread( r, "engine-game-thread" );
		t.setDaemon( true );
		return t;
	} );

	private Engine() {}

	static void post( Runnable r )
	{
		s_gameThread.execute( r );
	}

	static void record( String name, Object... args )
	{
		StringBuilder sb = new StringBuilder( name ).append( '(' );
		for( int i = 0; i < args.length; i++ )
		{
			if( i > 0 )
				sb.append( ", " );
			Object a = args[i];
			sb.append( a instanceof byte[] ? "byte[" + ( (byte[]) a ).length + "]" : String.valueOf( a ) );
		}
		String line = sb.append( ')' ).toString();
		synchronized( s_calls )
		{
			s_calls.add( line );
		}
		System.out.println( "engine: " + line );
	}

	public static List<String> calls()
	{
		synchronized( s_calls )
		{
			return new ArrayList<>( s_calls );
		}
	}

	public static void clear()
	{
		synchronized( s_calls )
		{
			s_calls.clear();
		}
	}

	/**
	 * The first recorded call starting with prefix, or null after timeoutMs. On the main thread
	 * the main looper is idled meanwhile, so delayed posts and the game thread both progress.
	 */
	public static String await( String prefix, long timeoutMs )
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while( true )
		{
			for( String line : calls() )
				if( line.startsWith( prefix ) )
					return line;
			if( System.currentTimeMillis() > end )
				return null;
			if( Looper.myLooper() == Looper.getMainLooper() )
				ShadowLooper.shadowMainLooper().idleFor( Duration.ofMillis( 50 ) );
			try
			{
				Thread.sleep( 10 );
			}
			catch( InterruptedException e )
			{
				return null;
			}
		}
	}
}
