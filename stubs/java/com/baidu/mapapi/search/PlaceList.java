/*
 * Not a Baidu class: the place list the stand-ins for MKSearch and LocationClient share. It is
 * read once from "/places.json" on the class path (stubs/places.json), a JSON array of places
 * with their names, addresses and points in degrees.
 */
package com.baidu.mapapi.search;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public final class PlaceList {

	public static final class Place {
		public String name;
		public String address;
		public String province;
		public String city;
		public String street;
		public GeoPoint pt;
	}

	private static List<Place> places;

	private PlaceList() {
	}

	public static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			// Without the file every search finds nothing.
			try (InputStream in = PlaceList.class.getResourceAsStream("/places.json")) {
				if (in != null) {
					JSONArray array = (JSONArray) JSONValue.parse(new InputStreamReader(in, "UTF-8"));
					for (Object o : array) {
						JSONObject obj = (JSONObject) o;
						Place p = new Place();
						p.name = (String) obj.get("name");
						p.address = (String) obj.get("address");
						p.province = (String) obj.get("province");
						p.city = (String) obj.get("city");
						p.street = (String) obj.get("street");
						p.pt = new GeoPoint((int) Math.round(((Number) obj.get("lat")).doubleValue() * 1e6),
								(int) Math.round(((Number) obj.get("lng")).doubleValue() * 1e6));
						places.add(p);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return places;
	}

	/**
	 * All places, the nearest to pt first.
	 */
	public static List<Place> byDistance(final GeoPoint pt) {
		List<Place> sorted = new ArrayList<Place>(all());
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(pt, a.pt), distance(pt, b.pt));
			}
		});
		return sorted;
	}

	/**
	 * Great-circle distance in metres (haversine, earth radius 6371 km).
	 */
	public static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
