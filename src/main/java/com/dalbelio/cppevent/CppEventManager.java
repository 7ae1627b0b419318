package com.dalbelio.cppevent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes engine events to the Java listeners registered for their id. The proxy (GameService
 * between onResume and onPause) tells the engine which ids have Java listeners and carries Java
 * events to it.
 */
public class CppEventManager
{
	public interface ICppEventListener
	{
		void onCppEvent( String eventId, String params );
	}

	private static ICppEventProxy s_proxy = null;
	private static final Map<String, List<ICppEventListener>> s_listeners = new HashMap<>();

	/**
	 * A new proxy is told of every id that already has listeners.
	 */
	public static synchronized void setProxy( ICppEventProxy proxy )
	{
		s_proxy = proxy;
		if( proxy != null )
			for( String id : s_listeners.keySet() )
				proxy.attachListener( id );
	}

	public static synchronized void addListener( String eventId, ICppEventListener listener )
	{
		List<ICppEventListener> list = s_listeners.get( eventId );
		if( list == null )
		{
			list = new ArrayList<>();
			s_listeners.put( eventId, list );
			if( s_proxy != null )
				s_proxy.attachListener( eventId );
		}
		list.add( listener );
	}

	public static synchronized void removeListener( String eventId, ICppEventListener listener )
	{
		List<ICppEventListener> list = s_listeners.get( eventId );
		if( list != null && list.remove( listener ) && list.isEmpty() )
		{
			s_listeners.remove( eventId );
			if( s_proxy != null )
				s_proxy.detachListener( eventId );
		}
	}

	/**
	 * Sends a Java event to the engine; dropped while there is no proxy.
	 */
	public static synchronized void sendEvent( String eventId, String params )
	{
		if( s_proxy != null )
			s_proxy.proxyEvent( eventId, params );
	}

	public static void processEvent( String eventId, String params, ICppEventProxy sender )
	{
		List<ICppEventListener> list;
		synchronized( CppEventManager.class )
		{
			List<ICppEventListener> registered = s_listeners.get( eventId );
			if( registered == null )
				return;
			list = new ArrayList<>( registered );
		}
		for( ICppEventListener listener : list )
			listener.onCppEvent( eventId, params );
	}
}
