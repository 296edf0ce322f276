/*
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client reports the
 * same fix, with its address, whatever the options say.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean need) {
	}
}
