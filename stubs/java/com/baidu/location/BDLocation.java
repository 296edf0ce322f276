/*
 * Stand-in for the Baidu location SDK's BDLocation: a fix in degrees with its address. Without a
 * fix latitude and longitude are Double.MIN_VALUE (4.9E-324) and there is no address.
 */
package com.baidu.location;

public class BDLocation {
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	float radius;
	float direction;
	String street;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
