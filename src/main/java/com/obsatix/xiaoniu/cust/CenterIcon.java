/*
 * Draws the current_position bitmap centred in the view and stores the top-left offset of the
 * latest draw in static fields. For a 400 by 300 view and a 40 by 40 bitmap, that offset is 180,
 * 130.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public class CenterIcon extends View {
	/**
	 * Static, so every instance shares the bitmap decoded by the most recent constructor.
	 */
	public static Bitmap mBitmap = null;
	public static int w;
	public static int h;
	public CenterIcon(Context context) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.current_position);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		w = getWidth()/2 - mBitmap.getWidth()/2;
		h = getHeight()/2 - mBitmap.getHeight()/2;
		canvas.drawBitmap(mBitmap, w, h, null);
	}
}
