/*
 * Stand-in for the Baidu map SDK's MKAddrInfo, a reverse-geocode result: the point asked for, its
 * address and the places around it.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public String strBusiness;
	public MKGeocoderAddressComponent addressComponents;
	public ArrayList<MKPoiInfo> poiList;
}
