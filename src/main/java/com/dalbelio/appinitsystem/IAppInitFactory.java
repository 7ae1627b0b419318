/*
 * Supplies the current IAppInit and builds implementations from named parameters.
 */
package com.dalbelio.appinitsystem;

import java.util.HashMap;

public interface IAppInitFactory
{
	IAppInit getImpl();
	Object createImpl( HashMap<String, Object> params );
}
