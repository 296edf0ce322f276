/*
 * Stand-in for the Baidu location SDK's LocationClient, the device's position. start and
 * requestLocation hand one fix to the registered listeners, posted on the main thread: the Java
 * system property xn.location ("latitude,longitude" in degrees), with the street and address of
 * the nearest place of the place list; unset, a BDLocation without a fix.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.PlaceList;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	/**
	 * The context is ignored in this stub; Baidu's LocationClient uses it to reach its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!started) {
			started = true;
			deliver();
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			deliver();
		}
	}

	private void deliver() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 定位已停止则不再通知
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation locate() {
		BDLocation location = new BDLocation();
		String fix = System.getProperty("xn.location");
		if (fix != null) {
			String[] parts = fix.split(",");
			location.latitude = Double.parseDouble(parts[0].trim());
			location.longitude = Double.parseDouble(parts[1].trim());
			location.radius = 30;
			List<PlaceList.Place> near = PlaceList.byDistance(
					new GeoPoint((int) (location.latitude * 1e6), (int) (location.longitude * 1e6)));
			if (!near.isEmpty()) {
				location.street = near.get(0).street;
				location.addrStr = near.get(0).address;
			}
		}
		return location;
	}
}
