/*
 * Stand-in for ShareSDK's Platform, one social service. Nothing is sent anywhere: share reports
 * at once that it completed, through the listener's onComplete with ACTION_SHARE, posted on the
 * main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_WEBPAGE = 4;

	/**
	 * What to share. The stand-in keeps none of it.
	 */
	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setShareType(int shareType) {
		}

		public void setUrl(String url) {
		}

		public void setImageData(Bitmap imageData) {
		}
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
