package com.dalbelio.Utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.dalbelio.openframeworks.OFAndroidApp;

// ловит надолго застрявший UI-поток - без логов такой «тихий» подвис не виден
// периодически постит в main-поток задачу и меряет, как долго она ждёт выполнения
public class MainThreadWatchdog
{
	private static final String	TAG						= "MainThreadWatchdog";

	private static final int	POLL_INTERVAL_MS		= 500;	// интервал опроса
	private static final int	MAX_FRAMES				= 16;	// глубина снимаемого стека зависшего потока

	private static MainThreadWatchdog s_instance			= null;

	private final Handler		m_main					= new Handler( Looper.getMainLooper() );
	private final int			m_thresholdMs;
	private volatile boolean	m_running;
	private volatile boolean	m_reported;
	/**
	 * 0 means no ping is pending; otherwise it holds the uptime when the pong was posted. Both
	 * threads write it, hence volatile
	 */
	private volatile long		m_pingAt;

	private MainThreadWatchdog(int thresholdMs)
	{
		m_thresholdMs = thresholdMs;
	}

	// безопасно звать повторно - повторный старт игнорируется
	public static synchronized void start(int thresholdMs)
	{
		// a non-positive threshold leaves the watchdog off
		if( s_instance != null || thresholdMs <= 0 )
			return;
		final MainThreadWatchdog watchdog = new MainThreadWatchdog( thresholdMs );
		s_instance = watchdog;
		watchdog.m_running = true;
		final Thread thread = new Thread( new Runnable() {
			@Override public void run() { watchdog.loop(); }
		}, TAG );
		thread.setDaemon( true );	// не держим процесс, если приложение закрывается
		thread.start();
		Log.i( TAG, "started, threshold " + thresholdMs + " ms" );
	}

	public static synchronized void stop()
	{
		if( s_instance == null )
			return;
		// the loop stops at its next check, within one poll interval; a pong already posted may
		// still run
		s_instance.m_running = false;
		s_instance = null;
	}

	private final Runnable m_pong = new Runnable() {
		@Override
		public void run() {
			final long pingAt = m_pingAt;
			// clearing it lets the loop post the next ping
			m_pingAt = 0;
			// поток только что отписался после зависа - фиксируем длительность простоя
			if( !m_reported || pingAt == 0 )
				return;
			// measured from the post, so it covers the whole stall, not only the part after the
			// threshold
			final long stallMs = SystemClock.uptimeMillis() - pingAt;
			// след в крашлитиксе: если после зависа случится краш - в отчёте будет длительность простоя
			Crumbs.key( "main_stall_ms", stallMs );
			Crumbs.log( "main отвис, простой " + stallMs + " мс" );
			Log.w( TAG, "main recovered after " + stallMs + " ms" );
		}
	};

	private void loop()
	{
		while( m_running )
		{
			final long now = SystemClock.uptimeMillis();
			final long pingAt = m_pingAt;
			// only one ping is pending at a time and it is reported at most once, so a long hang
			// gives one report; detection is late by up to one poll, e.g. a 2000 ms threshold
			// reports between 2000 and 2500 ms
			if( pingAt == 0 )
			{
				m_reported = false;
				m_pingAt = now;
				m_main.post( m_pong );
			}
			else if( !m_reported )
			{
				final long stallMs = now - pingAt;
				if( stallMs >= m_thresholdMs )
				{
					m_reported = true;
					report( stallMs );
				}
			}

			try
			{
				Thread.sleep( POLL_INTERVAL_MS );
			}
			catch( InterruptedException ignored )
			{
				break;
			}
		}
	}

	private static final String NL_GAME = "\n  ";

	// состояние игрового потока - чтобы отличить «UI завис, игра дышит» от «всё встало разом»
	// смотрим счётчик итераций игрового цикла - если за 300 мс он не растёт, поток стоит
	private String gameThreadState()
	{
		try
		{
			final long before = OFAndroidApp.gameLoopCounter();
			if( before == 0 )
				return "игровой поток ещё не стартовал";
			// this runs on the watchdog thread and delays its next poll by 300 ms
			Thread.sleep( 300 );
			final long after = OFAndroidApp.gameLoopCounter();
			if( after > before )
				return "игровой поток крутится (+" + ( after - before ) + " за 300 мс, итерация " + after + ")";
			return "игровой поток СТОИТ на итерации " + after;
		}
		catch( InterruptedException tr )
		{
			// restores the interrupt flag, so the next sleep in the loop throws at once and the
			// loop ends
			Thread.currentThread().interrupt();
			return "состояние игрового потока неизвестно";
		}
		catch( Throwable tr )
		{
			return "состояние игрового потока недоступно: " + tr;
		}
	}

	// стек main-потока и состояние игрового потока - в лог и в crashlytics
	private void report( long stallMs )
	{
		final StringBuilder sb = new StringBuilder( "main завис на " ).append( stallMs ).append( " мс:" );
		try
		{
			final StackTraceElement[] frames = Looper.getMainLooper().getThread().getStackTrace();
			// at most MAX_FRAMES frames from the top of the stack
			for( int i = 0; i < frames.length && i < MAX_FRAMES; i++ )
				sb.append( "\n  at " ).append( frames[i] );
		}
		catch( Throwable tr )
		{
			sb.append( "\n  стек снять не удалось: " ).append( tr );
		}
		final String gameThread = gameThreadState();
		sb.append( NL_GAME ).append( gameThread );
		Log.w( TAG, sb.toString() );

		Crumbs.key( "main_stall_ms", stallMs );
		Crumbs.key( "game_thread", gameThread );
		Crumbs.log( sb.toString() );
	}
}
