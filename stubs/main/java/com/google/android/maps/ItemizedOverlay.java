/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves: a plain map with no tiles, only what this app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a marker for each item, its bottom centre on the item's point, and calls onTap(index) for
 * the topmost item whose marker holds a tap.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Rect markerBounds(Item item, MapView mapView) {
		Point pt = mapView.getProjection().toPixels(item.getPoint(), null);
		int w = defaultMarker.getIntrinsicWidth();
		int h = defaultMarker.getIntrinsicHeight();
		return new Rect(pt.x - w / 2, pt.y - h, pt.x - w / 2 + w, pt.y);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (Item item : items) {
			defaultMarker.setBounds(markerBounds(item, mapView));
			defaultMarker.draw(canvas);
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Rect bounds = markerBounds(items.get(i), mapView);
			bounds.inset(-4, -4);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
