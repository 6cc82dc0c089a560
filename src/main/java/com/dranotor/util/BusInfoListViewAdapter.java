/*
 * Adapts a list of BusInfo entries to rows showing line, route and minutes to arrival, with the
 * shortest wait first. The constructor sorts the list it is given in place. That list is also the
 * adapter's backing list, so the caller's list is reordered as well. getView reads rows from it by
 * position.
 */
package com.dranotor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranotor.R;
import com.dranotor.service.BusInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class to show information about next buses in stop
 */
public class BusInfoListViewAdapter extends ArrayAdapter<BusInfo> {

	/**
	 * Same list object as the one given to ArrayAdapter, so both see the sorted order.
	 */
	protected List<BusInfo> items;
	/**
	 * Creates the adapter and sorts the elements
	 *  
	 * @param context Context to use
	 * @param textViewResourceId Text View Resource Id
	 * @param details Elements
	 */
	public BusInfoListViewAdapter(Context context, int textViewResourceId, List<BusInfo> details) {
		super(context, textViewResourceId, details);
		items = details;
		
		// Sort data by waiting time
		Collections.sort(items, new Comparator<BusInfo>(){

			@Override
            public int compare(BusInfo b1, BusInfo b2) {
				// Minutes that are not an integer, or are null, stay at 0 and sort as if due now:
				// "5", "n/a", "12" orders as "n/a", "5", "12".
				int intTime1 = 0;
				int intTime2 = 0;
				
				try {
					intTime1 = Integer.parseInt(b1.getMinutos());
				} catch (Exception e) {
					// Ignore
				}
				
				try {
					intTime2 = Integer.parseInt(b2.getMinutos());
				} catch (Exception e) {
					// Ignore
				}
				
				// Ascending order; Collections.sort is stable, so buses with equal times keep
				// their received order.
				return intTime1 > intTime2 ? 1 : (intTime1 < intTime2 ? -1 : 0);
            }});
	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A new row is inflated only when there is no recycled view to reuse.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.bus_item, null);
		}
		BusInfo detail = items.get(position);
		if (detail != null) {
			TextView line = (TextView) v.findViewById(R.id.line);
			TextView route = (TextView) v.findViewById(R.id.route);
			TextView minutes = (TextView) v.findViewById(R.id.minutes);
			
			// Each view is checked so a layout lacking one of the ids still renders the others.
			if (line != null) {
      				line.setText(detail.getLinea());
      			}

			if (route != null) {
      				route.setText(detail.getRuta());
      			}

			if (minutes != null) {
      				// The raw minutes text is shown, not the parsed number used for sorting.
      				minutes.setText(detail.getMinutos());
      			}
			
		}
		
		return v;
	}
}
