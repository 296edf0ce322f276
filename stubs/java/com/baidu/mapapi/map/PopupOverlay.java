/*
 * Stand-in for the Baidu map SDK's PopupOverlay: bitmaps shown side by side above a point of the
 * map. A tap on one of them calls the PopupClickListener with its index.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap[] bitmaps;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.popups.add(this);
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
		mapView.refresh();
	}

	public void hidePop() {
		bitmaps = null;
		mapView.refresh();
	}

	/**
	 * The left edge of the row of bitmaps, which is centred on the point.
	 */
	private int left(Point p) {
		int width = 0;
		for (Bitmap b : bitmaps) {
			width += b == null ? 0 : b.getWidth();
		}
		return p.x - width / 2;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bitmaps == null) {
			return;
		}
		Point p = mapView.toPixels(point);
		int x = left(p);
		for (Bitmap b : bitmaps) {
			if (b != null) {
				canvas.drawBitmap(b, x, p.y - yOffset - b.getHeight(), null);
				x += b.getWidth();
			}
		}
	}

	@Override
	boolean tap(MapView mapView, int x, int y) {
		if (bitmaps == null) {
			return false;
		}
		Point p = mapView.toPixels(point);
		int left = left(p);
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap b = bitmaps[i];
			if (b == null) {
				continue;
			}
			if (x >= left && x < left + b.getWidth() && y >= p.y - yOffset - b.getHeight() && y < p.y - yOffset) {
				if (listener != null) {
					listener.onClickedPopup(i);
				}
				return true;
			}
			left += b.getWidth();
		}
		return false;
	}
}
