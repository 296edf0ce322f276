/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay: a list of markers drawn on the map. A tap on a
 * marker calls onTap(index); a tap beside the markers calls onTap(point, mapView).
 */
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	// 商店图层可在后台线程中更新，绘制时不能因此出错
	private final List<Item> items = new CopyOnWriteArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public boolean removeItem(Item item) {
		return items.remove(item);
	}

	public void removeAll() {
		items.clear();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker != null) {
				marker.setBounds(markerBounds(marker, mapView.toPixels(item.getPoint())));
				marker.draw(canvas);
			}
		}
	}

	@Override
	boolean tap(MapView mapView, int x, int y) {
		// 后加的标注画在上面，先接收点击
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(items.get(i));
			if (marker != null && markerBounds(marker, mapView.toPixels(items.get(i).getPoint())).contains(x, y)) {
				onTap(i);
				return true;
			}
		}
		return onTap(mapView.getProjection().fromPixels(x, y), mapView);
	}
}
