package com.dalbelio.cppevent;

/**
 * Carries Java listeners' registrations and events to the native side.
 */
public interface ICppEventProxy
{
	void attachListener( String methodId );
	void detachListener( String methodId );
	void proxyEvent( String methodId, Object params );
}
