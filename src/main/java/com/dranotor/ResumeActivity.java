/*
 * Turns the route held under ROUTE_DATA into the rows of a list, keeping placemark order. A
 * placemark that carries a Detail adds it as is. A detail-less placemark titled "Destino" adds a
 * DestinoDetail built from its description, and any other detail-less placemark is dropped.
 */
package com.dranotor;

import android.app.ListActivity;
import android.os.Bundle;

import com.dranotor.service.Detail;
import com.dranotor.service.NavigationDataSet;
import com.dranotor.service.Placemark;
import com.dranotor.util.DetailListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ResumeActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras must hold a NavigationDataSet under ROUTE_DATA, or this cast or the next call
		// fails.
		NavigationDataSet navigationDataSet = (NavigationDataSet) this.getIntent().getExtras().get(FlowManager.ROUTE_DATA);

		ArrayList<Placemark> placemarks = navigationDataSet.getPlacemarks();
		
		
		List<Detail> details = new ArrayList<Detail>();
		for (int i = 0 ; i < placemarks.size() ; i++){			
			Placemark placemark = placemarks.get(i);
			if (placemark.getDetail() != null) {
				details.add(placemark.getDetail());
			} else {
				// The title match ignores case, so "DESTINO" also qualifies; the description
				// becomes the row's origin text.
				if ("Destino".equalsIgnoreCase(placemark.getTitle())){
					Detail detail = new Detail.DestinoDetail();
					detail.setFrom(placemark.getDescription());
					details.add(detail);
				} 
			}
		}
		
		setListAdapter(new DetailListViewAdapter(this, R.layout.detail_item, details));
	}
}
