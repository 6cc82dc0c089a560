/*
 * Keeps its items in mOverlays and serves them to ItemizedOverlay through createItem and size.
 * Each add or remove calls populate() straight after, so the base class re-reads the list.
 */
package com.dranotor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay of items drawn with one marker resource.
 */
public class ResourceItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	protected ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	protected Context context;

	public ResourceItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		this.context = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// Without populate(), the base class would keep its old item count and would not draw or
		// hit-test the new item.
		populate();
	}

	public void removeOverlay(int index) {
		// remove(int) shifts the later items down, so any index a caller holds for them changes
		// after a removal.
		mOverlays.remove(index);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
