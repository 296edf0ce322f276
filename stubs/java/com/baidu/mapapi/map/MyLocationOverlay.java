/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay: draws its marker at the LocationData given.
 * There is no compass in the stand-in.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private LocationData data;
	private Drawable marker;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public void enableCompass() {
	}

	/**
	 * This stub never calls it; Baidu's overlay calls it when the location marker is tapped.
	 */
	protected boolean dispatchTap() {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data != null && marker != null) {
			GeoPoint pt = new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6));
			marker.setBounds(markerBounds(marker, mapView.toPixels(pt)));
			marker.draw(canvas);
		}
	}
}
