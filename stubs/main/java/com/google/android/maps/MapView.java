/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves: a plain map with no tiles, only what this app calls.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its overlays in order on a plain background, hands touches to them (last added first) and
 * turns a tap into onTap(GeoPoint, MapView).
 */
public class MapView extends View {
	static final int MAX_ZOOM = 21;
	private static final int TAP_SLOP = 10;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 15;
	int latSpanE6;
	int lonSpanE6;
	private float downX;
	private float downY;
	private boolean tapping;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This stub draws a flat colour and fetches no tiles, unlike the Maps add-on, which draws
		// map tiles.
		setBackgroundColor(Color.rgb(236, 232, 222));
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * This stub ignores the flag, so no zoom controls appear, unlike the Maps add-on, which shows
	 * its built-in zoom buttons when the flag is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	void fitSpan() {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int level = MAX_ZOOM;
		while (level > 1 && (lonSpanE6 / 1E6 * Projection.pixelsPerDegree(level) > getWidth()
				|| latSpanE6 / 1E6 * Projection.pixelsPerDegree(level) > getHeight())) {
			level--;
		}
		zoom = level;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (latSpanE6 > 0 || lonSpanE6 > 0) {
			fitSpan();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				tapping = false;
				return true;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			tapping &= Math.abs(event.getX() - downX) <= TAP_SLOP && Math.abs(event.getY() - downY) <= TAP_SLOP;
			break;
		case MotionEvent.ACTION_UP:
			if (tapping) {
				GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			tapping = false;
			break;
		default:
			break;
		}
		return true;
	}
}
