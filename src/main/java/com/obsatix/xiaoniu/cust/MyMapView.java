/*
 * MapView subclass that only passes through the XML-inflation constructor.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

public class MyMapView extends MapView {
	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
