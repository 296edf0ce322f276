/*
 * Stand-in for the Baidu map SDK's MKMapViewListener. Of these, the stand-in MapView calls
 * onMapMoveFinish after a drag and onMapAnimationFinish after animateTo.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
