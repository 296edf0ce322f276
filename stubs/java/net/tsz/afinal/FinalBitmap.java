/*
 * Stand-in for afinal's FinalBitmap: loads an image URL on a background thread and shows it in
 * the ImageView on the main thread.
 */
package net.tsz.afinal;

import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/**
	 * There is no memory or disk cache, so each call downloads the image again, unlike afinal,
	 * which caches bitmaps.
	 */
	public void display(final View imageView, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] data = FinalHttp.readAll(new URL(url).openStream());
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						main.post(new Runnable() {
							public void run() {
								((ImageView) imageView).setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// 图片加载失败时保留原图
				}
			}
		}).start();
	}
}
