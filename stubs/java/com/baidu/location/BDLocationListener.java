/*
 * Stand-in for the Baidu location SDK's BDLocationListener. The stand-in LocationClient calls
 * onReceiveLocation only.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
