/*
 * Map overlay of marker items. It gives every item the one default marker drawable and adds
 * nothing to ItemizedOverlay's behaviour.
 */
package com.obsatix.xiaoniu.cust;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 地图上的商店和我的位置标注。没有弹出窗口，点击标注不做处理。
 */
public class XNOverlay extends ItemizedOverlay<OverlayItem> {

	public XNOverlay(Drawable marker, MapView mMapView) {
		super(marker, mMapView);
	}
}
