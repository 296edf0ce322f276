/*
 * Stand-in for the Baidu map SDK's MKGeocoderAddressComponent, the parts of a reverse-geocoded
 * address that the app reads.
 */
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
