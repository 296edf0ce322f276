/*
 * Stand-in for the Baidu map SDK's MapController. setCenter and setZoom change the view at once
 * and tell no one; animateTo moves at once too and then calls the listener's
 * onMapAnimationFinish, posted on the main thread.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		mapView.zoom = zoom;
		mapView.refresh();
	}

	public void setCenter(GeoPoint pt) {
		mapView.center = pt;
		mapView.refresh();
	}

	public void animateTo(GeoPoint pt) {
		setCenter(pt);
		mapView.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mapView.listener != null) {
					mapView.listener.onMapAnimationFinish();
				}
			}
		});
	}

	/**
	 * Taps always reach the overlays in the stand-in.
	 */
	public void enableClick(boolean enable) {
	}
}
