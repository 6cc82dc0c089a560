/*
 * Adapts a list of route steps (Detail) to rows with an icon, start place, start time, step name,
 * bus marker and end time. Each step falls into one of three kinds: a DestinoDetail destination, a
 * walking step whose name equals ANDAR ignoring case, or any other step, drawn as a bus ride. The
 * kind chooses both icons, and a walking step shows its name followed by its distance in metres.
 */
package com.dranotor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotor.R;
import com.dranotor.service.Detail;

import java.util.List;

/**
 * List view class to show a route
 */
public class DetailListViewAdapter extends ArrayAdapter<Detail> {

	/**
	 * Same list object as the adapter's backing list.
	 */
	protected List<Detail> items;
	/**
	 * Creates the adapter
	 *  
	 * @param context Context to use
	 * @param textViewResourceId Text View Resource Id
	 * @param details Elements
	 */
	public DetailListViewAdapter(Context context, int textViewResourceId, List<Detail> details) {
		super(context, textViewResourceId, details);
		items = details;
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
			v = vi.inflate(R.layout.detail_item, null);
		}
		// Looked up before the null check on the entry, but only used when the entry is present.
		TextView  tt = (TextView) v.findViewById(R.id.row_toptext);
		ImageView im = (ImageView) v.findViewById(R.id.icon);
		
		Detail detail = items.get(position);
		if (detail != null) {
			TextView time = (TextView) v.findViewById(R.id.start_time);
			TextView name = (TextView) v.findViewById(R.id.row_name);
			ImageView imt = (ImageView) v.findViewById(R.id.icon_t);
			TextView endTime = (TextView) v.findViewById(R.id.end_time);
			
			if (im != null) {
      				// The destination type is tested before the name, so a DestinoDetail named
      				// "Andar" still gets the destination icon.
      				if (detail instanceof Detail.DestinoDetail) {
      					// Icono de destino
      					im.setImageResource(R.drawable.ic_destiny);
      				} else if (ANDAR.equalsIgnoreCase(detail.getName())) {
      					// Icono de posicion
      					im.setImageResource(R.drawable.ic_position);
      				} else {
      					// Icono de parada de bus
      					im.setImageResource(R.drawable.ic_busstop);
      				}
      			}
      			
      			if (tt != null) {
      				tt.setText(detail.getFrom());
      			}
      			
      			if (time != null) {
      				time.setText(detail.getStartTime());
      			}
      			
      			if (name != null) {	
      				// ANDAR is the receiver, so a null name simply fails the test and falls to the
      				// else branch. If getDistance gives 350, the row reads "Andar 350 m.".
      				if (ANDAR.equalsIgnoreCase(detail.getName())) {
      					StringBuffer description = new StringBuffer();
      					description.append(detail.getName()).append(" ");
      					description.append(detail.getDistance());
      					description.append(" m.");
      					name.setText(description.toString());
      				} else {
      					if (detail.getName() != null) {
      						name.setText(detail.getName());		
      					} else {
      						// A recycled row must not keep the previous step's name.
      						name.setText("");
      					}
      				}
      			}
			
      			// Destination and walking rows clear the bus marker, so a recycled row from a bus
      			// step does not keep it; only ride steps get ic_bus.
      			if (imt != null) {	
      				if (detail instanceof Detail.DestinoDetail) {
      					imt.setImageDrawable(null);
      				} else if (ANDAR.equalsIgnoreCase(detail.getName())) {
      					imt.setImageDrawable(null);
      				} else {
      					imt.setImageResource(R.drawable.ic_bus);	
      				}	
      			}
      			
      			// Set for every kind of step, including destinations and walking.
      			if (endTime != null) {
      				endTime.setText(detail.getEndTime());
      			}
		}
		
		return v;
	}
	
	/**
	 * Walking constant
	 */
	public static final String ANDAR = "Andar";
}
