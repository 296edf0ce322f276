/*
 * Stand-in for the Baidu map SDK's MapView. It keeps a centre, a zoom level and its overlays and
 * draws a plain background with the markers and popups, but no tiles. Pixels map to points
 * linearly around the centre. A drag moves the centre and calls the listener's onMapMoveFinish; a
 * tap goes to a shown popup, then to the marker under it (ItemizedOverlay.onTap(index)), and
 * otherwise to each ItemizedOverlay's onTap(point, mapView).
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends FrameLayout {

	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;
	MKMapViewListener listener;
	final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final int touchSlop;

	// 拖动开始时的触点和中心点
	private float downX;
	private float downY;
	private GeoPoint downCenter;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFEDEAE2);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The stand-in shows no zoom controls either way.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public GeoPoint fromPixels(int x, int y) {
				return MapView.this.fromPixels(x, y);
			}
		};
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Redraws on the main thread, so it may be called from any thread.
	 */
	public void refresh() {
		postInvalidate();
	}

	/**
	 * These three are empty in this stub, while Baidu's MapView pauses and resumes its map drawing
	 * here and frees it in destroy.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	/**
	 * Micro-degrees per pixel, the same along both axes: at zoom 0 the 360 degrees span 256
	 * pixels, and each zoom level halves that. At zoom 15 one pixel is about 43 micro-degrees.
	 */
	double scale() {
		return 360e6 / (256 * Math.pow(2, zoom));
	}

	/**
	 * Latitude is linear here, but Baidu's map uses a Mercator projection, so distances north and
	 * south come out different from the real map away from the equator.
	 */
	GeoPoint fromPixels(int x, int y) {
		double s = scale();
		return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) * s),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) * s));
	}

	Point toPixels(GeoPoint pt) {
		double s = scale();
		return new Point((int) Math.round(getWidth() / 2.0 + (pt.getLongitudeE6() - center.getLongitudeE6()) / s),
				(int) Math.round(getHeight() / 2.0 - (pt.getLatitudeE6() - center.getLatitudeE6()) / s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
		for (PopupOverlay popup : popups) {
			popup.draw(canvas, this);
		}
	}

	/**
	 * This stub has no pinch zoom, unlike Baidu's MapView: extra fingers are ignored and only the
	 * first pointer's position drags or taps.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downCenter = center;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(dx, dy) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				dragBy(dx, dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragBy(dx, dy);
				dragging = false;
				if (listener != null) {
					listener.onMapMoveFinish();
				}
			} else {
				tap((int) event.getX(), (int) event.getY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * The map follows the finger: dragging right or down moves the centre west or north.
	 */
	private void dragBy(float dx, float dy) {
		double s = scale();
		center = new GeoPoint((int) Math.round(downCenter.getLatitudeE6() + dy * s),
				(int) Math.round(downCenter.getLongitudeE6() - dx * s));
		invalidate();
	}

	private void tap(int x, int y) {
		for (PopupOverlay popup : popups) {
			if (popup.tap(this, x, y)) {
				return;
			}
		}
		// 上层的图层先接收点击
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tap(this, x, y)) {
				return;
			}
		}
	}
}
