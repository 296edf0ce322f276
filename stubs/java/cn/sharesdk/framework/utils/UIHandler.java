/*
 * Stand-in for ShareSDK's UIHandler: delivers a message to a Handler.Callback on the main thread.
 */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {

	public static boolean sendEmptyMessageDelayed(int what, long delayMillis, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessageDelayed(what, delayMillis);
	}
}
