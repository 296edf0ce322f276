/*
 * Stand-in for the Baidu map SDK's BMapManager. There is no engine to start: init, start and stop
 * only report success, and destroy has nothing to release.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
