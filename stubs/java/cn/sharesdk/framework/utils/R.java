/*
 * Stand-in for ShareSDK's utils.R helper, of which the app uses the cache folder only.
 */
package cn.sharesdk.framework.utils;

import java.io.File;

import android.content.Context;

public class R {

	/**
	 * A "ShareSDK" folder in the app's cache, made if missing, with a trailing separator so a file
	 * name can be appended. The app passes a null category; the stand-in has no others.
	 */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), "ShareSDK");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
