/*
 * Holds process-wide static values: a mutable push token, starting empty, and a constant handle
 * name.
 */
package com.cylatra.util;

public class CacheData {

	public static String pushDeviceToken = "";
	/**
	 * call handle name
	 */

	public final static String CALLBACKHANDLE = "callBackHandle";

}
