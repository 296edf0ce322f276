/*
 * Stand-in for the Baidu map SDK's Overlay, the base of everything drawn on a MapView.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	/**
	 * Returns true when the tap at x, y was taken.
	 */
	boolean tap(MapView mapView, int x, int y) {
		return false;
	}

	/**
	 * Where a marker sits: centred on the point horizontally, its bottom edge on the point.
	 */
	static Rect markerBounds(Drawable marker, Point p) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}
}
