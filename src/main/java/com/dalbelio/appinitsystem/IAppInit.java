/*
 * Startup hook giving a document path prefix and an app-creation callback.
 */
package com.dalbelio.appinitsystem;

public interface IAppInit
{
	String getDocumentPathPrefix();
	void onAppCreate();
}
