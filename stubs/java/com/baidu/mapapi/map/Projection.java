/*
 * Stand-in for the Baidu map SDK's Projection: turns a pixel of the map view into a point
 * (MapView maps pixels to points linearly around its centre).
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Declares only fromPixels, while the SDK's Projection also has toPixels.
 */
public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
