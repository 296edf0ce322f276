/*
 * Stand-in for ShareSDK's ShareSDK entry point: hands out stand-in platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here; ShareSDK sets itself up for the context.
	 */
	public static void initSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
