/*
 * Stand-in for the Baidu map SDK's MKSearch, doing the searches over the place list (PlaceList):
 * a keyword search in a city or within a radius of a point, and reverse geocoding to the nearest
 * place. The result goes to the MKSearchListener, posted on the main thread, with error 0; a
 * search that finds nothing passes a null result and error 100. destory (the SDK's spelling) has
 * nothing to release.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final int ERROR_NO_RESULT = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int pageCapacity = 10;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void destory() {
	}

	public void setPoiPageCapacity(int capacity) {
		pageCapacity = capacity;
	}

	/**
	 * Places of the city (the list's city contains the name given, so "杭州" finds "杭州市")
	 * whose name or address contains the key, in the list's order.
	 */
	public void poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (PlaceList.Place p : PlaceList.all()) {
			if (found.size() < pageCapacity && p.city != null && city != null && p.city.contains(city)
					&& matches(p, key)) {
				found.add(poi(p));
			}
		}
		deliverPoi(found);
	}

	/**
	 * Places within radius metres of pt whose name or address contains the key, nearest first.
	 */
	public void poiSearchNearBy(String key, GeoPoint pt, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (PlaceList.Place p : PlaceList.byDistance(pt)) {
			if (found.size() < pageCapacity && PlaceList.distance(pt, p.pt) <= radius && matches(p, key)) {
				found.add(poi(p));
			}
		}
		deliverPoi(found);
	}

	/**
	 * The address of the nearest place, with the nearest places (up to the page capacity) as the
	 * POI list. geoPt is the point asked for. An empty place list gives an MKAddrInfo with no
	 * point, address or POIs, and error 100.
	 */
	public void reverseGeocode(GeoPoint pt) {
		final MKAddrInfo info = new MKAddrInfo();
		info.addressComponents = new MKGeocoderAddressComponent();
		List<PlaceList.Place> near = PlaceList.byDistance(pt);
		final int error;
		if (near.isEmpty()) {
			error = ERROR_NO_RESULT;
		} else {
			PlaceList.Place nearest = near.get(0);
			info.geoPt = pt;
			info.strAddr = nearest.address;
			info.addressComponents.province = nearest.province;
			info.addressComponents.city = nearest.city;
			info.poiList = new ArrayList<MKPoiInfo>();
			for (int i = 0; i < near.size() && i < pageCapacity; i++) {
				info.poiList.add(poi(near.get(i)));
			}
			error = 0;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, error);
			}
		});
	}

	private static boolean matches(PlaceList.Place p, String key) {
		return key != null && key.length() > 0
				&& ((p.name != null && p.name.contains(key)) || (p.address != null && p.address.contains(key)));
	}

	private static MKPoiInfo poi(PlaceList.Place p) {
		MKPoiInfo info = new MKPoiInfo();
		info.name = p.name;
		info.address = p.address;
		info.pt = p.pt;
		return info;
	}

	private void deliverPoi(ArrayList<MKPoiInfo> found) {
		final MKPoiResult result = found.isEmpty() ? null : new MKPoiResult(found);
		final int error = found.isEmpty() ? ERROR_NO_RESULT : 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The type argument is always 0 here, whichever search ran, where the SDK passes
				// the kind of result.
				listener.onGetPoiResult(result, 0, error);
			}
		});
	}
}
