/*
 * Lets the user choose a starting point for a bus stop search by typing a stop number or place
 * name, picking on a map, querying names, or using the device location. GPS and network updates
 * are registered in onCreate and onResume and removed in onPause, keeping the newest fix in
 * lastLocation. sourceAddress caches a resolved address and is cleared on every text edit; the
 * send button resolves it from the text when needed and hands an intent to BusStopTask along with
 * this activity. resultBusStop and retrieveNameList inspect an intent's result lists and, when
 * non-empty, start an activity with that same intent.
 */
package com.dranotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranotor.help.StopHelp;
import com.dranotor.service.BusStop;
import com.dranotor.service.RouteService;
import com.dranotor.task.BusStopTask;
import com.dranotor.task.RetrieveNameTask;

import java.util.List;

public class SearchStop extends Activity{
	
	/**
	 * Only onLocationChanged does anything; it copies each fix into lastLocation for the GPS
	 * button.
	 */
	protected LocationListener locationListener;
	protected Location lastLocation;
	
	/**
	 * Typed as Object; null means the typed text has not been resolved yet and must be looked up
	 * again before sending.
	 */
	protected Object sourceAddress;
	protected EditText sourceText;
	
	protected BusStopTask busstopTask;
	
	/**
	 * Built in the constructor so the listener exists before onCreate registers it with the
	 * location manager.
	 */
	public SearchStop(){
		locationListener = new LocationListener(){
			public void onStatusChanged(String provider, int status, Bundle extras){}
			public void onProviderEnabled(String provider){}
			public void onProviderDisabled(String provider){}
		
			public void onLocationChanged(Location location){
				SearchStop.this.lastLocation = location;	
			}
		};
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_stop);
		
		MapListener mapListener = new MapListener();
		Button sourceMapButton = (Button) this.findViewById(R.id.mapSource);
		sourceMapButton.setOnClickListener(mapListener);
		
		QueryClickListener queryListener = new QueryClickListener();
		Button sourceQueryButton = (Button) this.findViewById(R.id.querySource);
		sourceQueryButton.setOnClickListener(queryListener);
		
		GPSClickListener gpsListener = new GPSClickListener();
		Button sourceGPSButton = (Button) this.findViewById(R.id.gpsSource);
		sourceGPSButton.setOnClickListener(gpsListener);
		
        sourceText = (EditText) this.findViewById(R.id.editSource);
        sourceText.addTextChangedListener(new TextWatcher() {
			
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		// Any edit invalidates a previously picked address, so the next send resolves the
        		// current text instead of a stale location.
        		SearchStop.this.sourceAddress = null;
        	}
        	
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
	    
	    Button routeButton = (Button) this.findViewById(R.id.send);
	    routeButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				try{
					if (RouteService.checkNetwork(getApplicationContext())){
						// Resolution happens only when no map, GPS or picker address is cached.
						if (SearchStop.this.sourceAddress == null){
							SearchStop.this.sourceAddress = SearchStop.this.retrievePositionAddress();
							// Neither a stop number lookup nor a name lookup produced a result, so
							// nothing is sent.
							if (SearchStop.this.sourceAddress == null){
								Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.invalid_position_address), Toast.LENGTH_SHORT).show();
								return ;
							}
						}
						
						// The task receives this activity, and the intent carries
						// RETRIEVE_BUS_STOP as its code.
						SearchStop.this.busstopTask =  new BusStopTask(SearchStop.this);
				
						Intent myIntent = new Intent(SearchStop.this, Route.class);
    				
						myIntent.putExtra(FlowManager.POSITION_ADDRESS_DATA, (Address) SearchStop.this.sourceAddress );
						myIntent.putExtra(FlowManager.CODE_KEY, FlowManager.RETRIEVE_BUS_STOP);
						SearchStop.this.busstopTask.execute(myIntent);
					}
				}catch(Exception e){
					Log.e(Application.NAME, e.getMessage(), e);		
				}
			}
		});
	    
	    this.enabledGPSListener();
		
	}

	protected void enabledGPSListener(){
		LocationManager lm = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance ask for every update both providers produce.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, SearchStop.this.locationListener);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, SearchStop.this.locationListener);
	}
	
	protected void disableGPSListener(){
		LocationManager lm = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// One listener serves both providers, so this single call stops updates from both.
		lm.removeUpdates(locationListener);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		this.enabledGPSListener();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		this.disableGPSListener();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.stop_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Stays true for the help item; other items defer to the superclass result.
	    boolean retorno = true;
	    
	    switch (item.getItemId()) {
	    case R.id.itemHelp:
	    	this.startActivity(new Intent(this.getApplicationContext(),StopHelp.class));
	    	break;
	    default:
	    	retorno = super.onOptionsItemSelected(item);
	    }
	    
	    return retorno;
	}
	
	// The typed text is taken as a bus stop number if it parses, otherwise as a place name
	protected Object retrievePositionAddress(){
		// Examples: "1234" parses, so the stop number lookup runs; "Plaza" throws
		// NumberFormatException while busStopNumber is still null, so the name lookup runs. If the
		// stop number lookup itself throws, busStopNumber is already set, no name fallback happens
		// and null is returned. Empty text also returns null.
		Object positionAddress = null;
		
		if (this.sourceAddress != null){
			positionAddress = this.sourceAddress;
		}else{
			String address = this.sourceText.getText().toString();
			if (address != null && address.length() > 0){
				Integer busStopNumber = null;
				try{
					busStopNumber = new Integer(address);
					positionAddress =  RouteService.getAddressFromBusStopNumber(this.getApplicationContext(),busStopNumber);
				}catch(Exception e){
					if (busStopNumber == null){
						positionAddress = RouteService.getAddressFromName(this.getApplicationContext(),address);
					}
				}
			}
		}
		
		return positionAddress;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, and RETRIEVE_POSITION_NAME is the only request
		// code handled.
		if (Activity.RESULT_OK == resultCode){
			switch(requestCode){
				case FlowManager.RETRIEVE_POSITION_NAME:
					// A name result only fills the text; sourceAddress stays unset, so the send
					// button resolves the name later.
					if (data.getExtras().containsKey(FlowManager.ADDRESS_NAME_DATA)){
						final String text = (String) data.getExtras().get(FlowManager.ADDRESS_NAME_DATA);
						Vitrasa.fillText(text, this.sourceText);
					}else if (data.getExtras().containsKey(FlowManager.ADDRESS_DATA)){
						final Address address = (Address) data.getExtras().get(FlowManager.ADDRESS_DATA);
						Vitrasa.fillText(address, this.sourceText);
						// Assigned after filling the text, so a text change listener clearing
						// sourceAddress during the fill cannot undo it.
						this.sourceAddress = address;
					}
					break;
				default:
					break;
				
			}
		}
		
	}
	
	/**
	 * Prefers the fix from the activity's listener, then the last known GPS fix, then the last
	 * known network fix, and turns the chosen location into an address for the source field.
	 */
	public class GPSClickListener implements View.OnClickListener{
		
		private void launchGPSOptions() {
			final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 falls into the default case of onActivityResult, so returning from
			// settings does nothing here.
			SearchStop.this.startActivityForResult(intent, 0);
		}
		
		protected void buildAlertMessageNoGps(Context context) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancellable by back press; the user must pick yes, which opens the location
			// settings, or no.
			builder.setMessage(R.string.gps_warning)
					.setCancelable(false)
					.setPositiveButton(R.string.yes_value, new DialogInterface.OnClickListener() {
						public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
								GPSClickListener.this.launchGPSOptions();
							}
						})
					.setNegativeButton(R.string.no_value, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
								dialog.cancel();
							}
						});
			final AlertDialog alert = builder.create();
			alert.show();
		}

		public GPSClickListener(){
		}
		
		public void onClick(View v) {
			try{
				final LocationManager lm = (LocationManager) v.getContext().getSystemService(Context.LOCATION_SERVICE);
				// The warning appears only when both providers are off; one enabled provider is
				// enough to continue.
				if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					buildAlertMessageNoGps(v.getContext());
				}else{
					Location currentLocation = SearchStop.this.lastLocation;
		    		if (currentLocation == null){
		    			currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    		}
		    		if (currentLocation == null){
		    			currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    		}
		    		
		    		if (currentLocation != null){
		    			Address address = RouteService.getAddressFromPosition(v.getContext(), currentLocation);
		    			if (v instanceof Button){
		    				// Only the gpsSource button fills the field and caches the address.
		    				if (v.getId() == R.id.gpsSource){
		    					EditText editText = (EditText) SearchStop.this.findViewById(R.id.editSource);
		    					Vitrasa.fillText(address, editText);
		    					SearchStop.this.sourceAddress = address;
		    				}
		    			}
		    		}
		    		else{
		    			Toast.makeText(v.getContext(), R.string.gps_location_wrong, Toast.LENGTH_SHORT).show();
		    		}
				}
		    	
			}catch(Exception e){
				// Unlike the send button, errors here are shown to the user as well as logged.
				Toast.makeText(v.getContext(), "GPS Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				Log.e(Application.NAME, e.getMessage(), e);
			}
		}
		
	}
	
	/**
	 * Opens RetrieveLocation, passing the cached address if it is an Address, otherwise the typed
	 * text as a name, otherwise neither.
	 */
	public class MapListener implements View.OnClickListener{
		
		public MapListener(){
		}
		
		public void onClick(View v) {
			if (RouteService.checkNetwork(v.getContext())){
				Intent myIntent = new Intent(v.getContext(), RetrieveLocation.class);
				int code = FlowManager.RETRIEVE_POSITION_NAME;
				EditText currentText = null;
				Address address = null;
				if (v instanceof Button){
					if (v.getId() == R.id.mapSource){
						code = FlowManager.RETRIEVE_POSITION_NAME;
						currentText = SearchStop.this.sourceText;
						if (SearchStop.this.sourceAddress instanceof Address){
							address = (Address) SearchStop.this.sourceAddress;
						}
					}
					
					myIntent.putExtra(FlowManager.CODE_KEY, code);
			
					if (address != null){		
						myIntent.putExtra(FlowManager.ADDRESS_DATA, address);
					}else if (currentText != null && currentText.getText().length() > 0){
						// Passes the Editable from getText, not a String copy.
						myIntent.putExtra(FlowManager.ADDRESS_NAME_DATA, currentText.getText());
					}
					
					// Uses RETRIEVE_POSITION_NAME as request code so the result reaches the only
					// case onActivityResult handles.
					SearchStop.this.startActivityForResult(myIntent, code);
				}
			}
		}
	}
	
	/**
	 * Three outcomes: a non-empty name list relaunches with the received intent, an empty list or
	 * an error message shows a toast, and anything else shows query_wrong.
	 */
	public void retrieveNameList(Intent data){
		if (data.getExtras().containsKey(FlowManager.ADDRESS_NAME_LIST)){
			List<String> list = (List<String>)data.getExtras().get(FlowManager.ADDRESS_NAME_LIST);
			if (list.size() > 0){					
				int code = ((Integer)data.getExtras().get(FlowManager.CODE_KEY)).intValue();
				// The received intent itself is started, with its CODE_KEY value as request code.
				SearchStop.this.startActivityForResult(data, code);
			}else{
				Toast.makeText(this.getApplicationContext(), R.string.query_empty, Toast.LENGTH_SHORT).show();
			}
		}else if (data.getExtras().containsKey(FlowManager.ERROR_MESSAGE)){
			Toast.makeText(this.getApplicationContext(), (String)data.getExtras().get(FlowManager.ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this.getApplicationContext(), R.string.query_wrong, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same pattern as retrieveNameList, but with no error message case: a missing list always
	 * shows bus_stop_wrong.
	 */
	public void resultBusStop(Intent data){
		if (data.getExtras().containsKey(FlowManager.BUS_STOP_DATA_LIST)){
			List<BusStop> list = (List<BusStop>)data.getExtras().get(FlowManager.BUS_STOP_DATA_LIST);
			if (list.size() > 0){
				int code = ((Integer)data.getExtras().get(FlowManager.CODE_KEY)).intValue();
				this.startActivityForResult(data, code);
			}else{
				Toast.makeText(this.getApplicationContext(), R.string.bus_stop_empty, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this.getApplicationContext(), R.string.bus_stop_wrong, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the typed text to RetrieveNameTask, which is given this activity, only when it has
	 * more than two characters.
	 */
	public class QueryClickListener implements View.OnClickListener{
		
		public QueryClickListener(){}
		
		public void onClick(View v) {
			if (RouteService.checkNetwork(SearchStop.this.getApplicationContext())){
				Intent myIntent = new Intent(v.getContext(), RetrieveNames.class);
				int code = FlowManager.RETRIEVE_POSITION_NAME;
				EditText currentText = null;
				if (v instanceof Button){
					if (v.getId() == R.id.querySource){
						code = FlowManager.RETRIEVE_POSITION_NAME;
						currentText = SearchStop.this.sourceText;
					}					
					
					myIntent.putExtra(FlowManager.CODE_KEY, code);
			
					// For example "ab" shows query_wrong while "abc" starts the task; an empty
					// field is rejected the same way.
					if (currentText != null && currentText.getText().length() > 2){
						myIntent.putExtra(FlowManager.ADDRESS_NAME_DATA, currentText.getText());
						RetrieveNameTask retrieveNameTask = new RetrieveNameTask(SearchStop.this);
						retrieveNameTask.execute(myIntent);
					}else{
						
						Toast.makeText(v.getContext(), R.string.query_wrong, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}

}
