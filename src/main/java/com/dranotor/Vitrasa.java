/*
 * Lets the user choose a start and an end point for a bus route, plus an optional departure or
 * arrival time, and then starts a background route task with them. Each end can be filled by
 * typing a name or bus stop number, by picking on a map screen, by using the current GPS or
 * network position, or by choosing from a list of matching names. The chosen Address is cached in
 * sourceAddress or destinationAddress, and any edit to the matching text box clears that cache, so
 * the typed text is resolved again on send. Child screens report back through onActivityResult,
 * keyed by FlowManager request codes, while retrieveNameList and retrieveRoute are public entry
 * points that take a name-search result Intent and a computed route. Location updates are
 * registered in onCreate and onResume and removed in onPause, and the newest fix is kept in
 * lastLocation for the GPS buttons.
 */
package com.dranotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotor.service.NavigationDataSet;
import com.dranotor.service.RouteService;
import com.dranotor.task.RetrieveNameTask;
import com.dranotor.task.RouteTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Vitrasa extends Activity {

	/**
	 * Formats a chosen time for the date panels as a 24-hour clock time followed by day, month and
	 * two-digit year.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yy");
	protected EditText sourceText;
	protected EditText destinationText;
	protected TextView destinationDate;
	protected RelativeLayout destinationPanel;
	protected TextView sourceDate;
	protected RelativeLayout sourcePanel;
	protected QueryClickListener queryListener;
	/**
	 * Resolved start point. Null means the text in sourceText has to be resolved again before
	 * routing. It is set by the map screen, the GPS button or the send button, and cleared by any
	 * edit to sourceText.
	 */
	protected Address sourceAddress;
	protected Address destinationAddress;
	/**
	 * After a time is picked, at most one of the two calendars is non-null, because
	 * onActivityResult clears the other one. The clear buttons can also set either of them back to
	 * null.
	 */
	protected Calendar sourceCalendar;
	protected Calendar destinationCalendar;
	protected RouteTask routeTask;
	protected ComponentName serviceName;
	/**
	 * Newest fix from either provider, written by locationListener. It stays null until the first
	 * update arrives after registration.
	 */
	protected Location lastLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.search_route);
	    
	    ImageView intecoView = (ImageView)findViewById(R.id.inteco);
	    intecoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.partner-site.example");  
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	     
	    sourceText = (EditText)findViewById (R.id.editSource);
	    sourceText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This also fires for programmatic setText calls, such as fillText. That is why
				// callers assign the cached Address only after filling the text, or the watcher
				// would wipe it.
				sourceAddress = null;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	    
	    destinationText = (EditText)findViewById(R.id.editDestination);
	    destinationText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				destinationAddress = null;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	    
	    sourceDate = (TextView)findViewById(R.id.sourceDate);
	    sourcePanel = (RelativeLayout)findViewById(R.id.sourcePanel);
	    
	    TextView sourceDateClear = (TextView)findViewById(R.id.sourceClear);
	    // Clearing hides the panel and drops the departure time, so the next route request is sent
	    // without a source time.
	    sourceDateClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sourceCalendar = null;
				sourcePanel.setVisibility(View.GONE);
			}
		});
	    
	    destinationDate = (TextView)findViewById(R.id.destinationDate);
	    destinationPanel = (RelativeLayout)findViewById(R.id.destinationPanel);
	    
	    TextView destinationDateClear = (TextView)findViewById(R.id.destinationClear);
	    destinationDateClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				destinationCalendar = null;
				destinationPanel.setVisibility(View.GONE);
			}
		});
	    
	    // One listener instance serves both map buttons. onClick tells them apart by view id. The
	    // GPS and query listeners below are shared in the same way.
	    MapListener mapListener = new MapListener();
	    Button sourceMapButton = (Button)findViewById(R.id.mapSource);
	    sourceMapButton.setOnClickListener(mapListener);
	    Button destinyMapButton = (Button)findViewById(R.id.mapDestination);
	    destinyMapButton.setOnClickListener(mapListener);
	    
	    GPSClickListener gpsListener = new GPSClickListener();
	    Button sourceGPSButton = (Button)findViewById(R.id.gpsSource);
	    sourceGPSButton.setOnClickListener(gpsListener);
	    Button destinyGPSButton = (Button)findViewById(R.id.gpsDestination);
	    destinyGPSButton.setOnClickListener(gpsListener);
	    
	    QueryClickListener queryListener = new QueryClickListener();
	    Button sourceQueryButton = (Button)findViewById(R.id.querySource);
	    sourceQueryButton.setOnClickListener(queryListener);
	    Button destinyQueryButton = (Button)findViewById(R.id.queryDestination);
	    destinyQueryButton.setOnClickListener(queryListener);
	    
	    Button routeButton = (Button)findViewById(R.id.send);
	    routeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				
				try {	    	
					// When checkNetwork returns false, nothing happens and no message is shown.
					if (RouteService.checkNetwork(getApplicationContext())) {				
						// The address is resolved lazily, only when no cached Address exists. A
						// failed lookup stops the send with a toast, before the destination is
						// tried.
						if (sourceAddress == null) {
									
							sourceAddress = retrieveSourceAddress();
						    
						    
						    if (sourceAddress == null) {
						    	Toast.makeText(v.getContext(), 
							    		v.getContext().getResources().getString(R.string.invalid_source_address), 
							    		Toast.LENGTH_SHORT).show();
							    
						    	return;
							}
						}
						
						if (destinationAddress == null) {
							   							
						    destinationAddress = retrieveDestinationAddress();
						    
						    if (destinationAddress == null) {
						    	Toast.makeText(v.getContext(), 
						    			v.getContext().getResources().getString(R.string.invalid_destination_address), 
						    			Toast.LENGTH_SHORT).show();
							    
						    	return;
							}
						}
						
						
						routeTask = new RouteTask(Vitrasa.this);
						
						// The order matters to RouteTask: source, destination, source time,
						// destination time. Either time may be null, and usually one of them is.
						Object[] addresses = {sourceAddress, destinationAddress, sourceCalendar, destinationCalendar};		
						
						routeTask.execute(addresses);				
						
					}
					
				} catch (Exception e) {
					// Any exception here is only logged. The user gets no feedback and no route
					// task is started.
					Log.e(Application.NAME, e.getMessage(), e);
				}
				
			}
		});
	    
	    // register for location updates
	    enabledGPSListener();
	}


	/**
	 * Both providers are asked for updates with zero minimum time and distance, so every fix
	 * either provider delivers replaces lastLocation.
	 */
	protected void enabledGPSListener() {
		LocationManager lm = (LocationManager) getApplicationContext().getSystemService(
		        Context.LOCATION_SERVICE);
		    
	    lm.requestLocationUpdates(
	            LocationManager.GPS_PROVIDER,
	            0, // minTime in ms
	            0F, // minDistance in meters
	            locationListener);
	    
	    lm.requestLocationUpdates(
	            LocationManager.NETWORK_PROVIDER, 
	            0, // minTime in ms
	            0F,  // minDistance in meters
	            locationListener);
	}
	
	protected void disableGPSListener() {
		LocationManager lm = (LocationManager) getApplicationContext().getSystemService(
		        Context.LOCATION_SERVICE);
		    
	    // Both providers were registered with the same listener, so this one call stops updates
	    // from both.
	    lm.removeUpdates(locationListener);
	}

	
	@Override
	protected void onResume() {
		super.onResume();		
		enabledGPSListener();
	}


	@Override
	protected void onPause() {
		super.onPause();
		disableGPSListener();
	}
	
	protected LocationListener locationListener = new LocationListener() {
		
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;		
		}
	};	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only RESULT_OK is handled, so a cancelled child screen leaves the fields and cached
	    // addresses unchanged.
	    super.onActivityResult(requestCode, resultCode, data);

	    //Check if response is okay
	    if (Activity.RESULT_OK == resultCode) 
	    {
	    	switch (requestCode) 
	    	{
	    	case FlowManager.RETRIEVE_SOURCE_NAME:
	    		// A name result only fills the text. The watcher nulls sourceAddress, so the name
	    		// is resolved again when Send is pressed.
	    		if (data.getExtras().containsKey(FlowManager.ADDRESS_NAME_DATA)) 
	    		{
	    			String text = (String)data.getExtras().get(FlowManager.ADDRESS_NAME_DATA);
	    			
	    			fillText(text, sourceText);
	    		}
	    		else if (data.getExtras().containsKey(FlowManager.ADDRESS_DATA)) 
	    		{
	    			Address currentAddress = (Address)data.getExtras().get(FlowManager.ADDRESS_DATA);
	    			
	    			// The text is filled before the address is cached. The other order would let
	    			// the text watcher reset sourceAddress to null.
	    			fillText(currentAddress, sourceText);
	    			
	    			sourceAddress = currentAddress;
	    		}
		    	    
		    	break;
		    	    
	    	case FlowManager.RETRIEVE_DESTINY_NAME:
	    		if (data.getExtras().containsKey(FlowManager.ADDRESS_NAME_DATA)) 
	    		{
	    			String text = (String)data.getExtras().get(FlowManager.ADDRESS_NAME_DATA);
	    			
	    			fillText(text, destinationText);
	    		}
	    		else if (data.getExtras().containsKey(FlowManager.ADDRESS_DATA)) 
	    		{
	    			Address currentAddress = (Address)data.getExtras().get(FlowManager.ADDRESS_DATA);
	    			
	    			// This does the same as fillText(Address, EditText) inline. The assignment
	    			// again comes after setText so the watcher does not clear it.
	    			destinationText.setText(RouteService.getNameFromAddress(currentAddress));
		    	    Editable etext = destinationText.getText();
		    	    int position = etext.length();
		    	    Selection.setSelection(etext, position);
		    	    
		    	    destinationAddress = currentAddress;
	    		}
		    	    
		    	break;
		    	    
	    	// Picking a departure time shows its panel and removes any arrival time, so at most
	    	// one time constraint goes to the route task.
	    	case FlowManager.SET_SOURCE_TIME:
	    		if (data.getExtras().containsKey(FlowManager.CALENDAR_DATA)) 
	    		{
	    			sourceCalendar = (Calendar)data.getExtras().get(FlowManager.CALENDAR_DATA);
	    			
	    			sourcePanel.setVisibility(View.VISIBLE);	    			
	    			sourceDate.setText(dateFormat.format(sourceCalendar.getTime()));
	    			
	    			destinationPanel.setVisibility(View.GONE);
	    			destinationCalendar = null;
	    		}
	    	    
	    	    break;
	    	    
	    	case FlowManager.SET_DESTINATION_TIME:
	    		if (data.getExtras().containsKey(FlowManager.CALENDAR_DATA)) 
	    		{
	    			destinationCalendar = (Calendar)data.getExtras().get(FlowManager.CALENDAR_DATA);
	    			
	    			destinationPanel.setVisibility(View.VISIBLE);
	    			destinationDate.setText(dateFormat.format(destinationCalendar.getTime()));
	    			
	    			sourcePanel.setVisibility(View.GONE);
	    			sourceCalendar = null;
	    		}
	    	    
	    	    break;
	    	}	
	    }
	}
	
	
	/**
	 * setText triggers the field's TextWatcher, which clears the cached Address for that field.
	 * The cursor is then moved to the end of the new text.
	 */
	public static void fillText(String text, EditText editText)
	{
		editText.setText(text);
	    
	    Editable etext = editText.getText();
	    int position = etext.length();
	    Selection.setSelection(etext, position);
	}
	
	
	public static void fillText(Address address, EditText editText)
	{
		editText.setText(RouteService.getNameFromAddress(address));
	    
	    Editable etext = editText.getText();
	    int position = etext.length();
	    Selection.setSelection(etext, position);
	}
	
	
	
	/**
	 * Resolution order is the cached address first, then the typed text. Text such as "123" parses
	 * as an Integer and is looked up as a bus stop number. Text such as "Main St" throws
	 * NumberFormatException, busStopNumber stays null, and the finally block falls back to a name
	 * lookup. If the number parses but the stop lookup throws, busStopNumber is non-null, so there
	 * is no name fallback and null is returned. Empty text also returns null.
	 */
	protected Address retrieveSourceAddress() 
	{
		Address address = null;	
		
		if (sourceAddress != null) {
			address = sourceAddress;
		}
		else {
			String addressName = sourceText.getText().toString();

		    if (addressName != null && addressName.length() > 0) {
		    
		        Integer busStopNumber = null;
		        
			    try {
					busStopNumber = new Integer(addressName);
					
					address = RouteService.getAddressFromBusStopNumber(getApplicationContext(), busStopNumber);
			    }
			    catch (Exception e) {
			    	// Not a number
				}
			    finally
				{
					if (busStopNumber == null)
					{
						address = RouteService.getAddressFromName(getApplicationContext(), addressName);
					}
				}
		    }
		}

	    return address;
	}
	
	/**
	 * This mirrors retrieveSourceAddress but uses destinationAddress and destinationText, with the
	 * same number-then-name fallback.
	 */
	protected Address retrieveDestinationAddress() 
	{
		Address address = null;
		
		if (destinationAddress != null) {
			address = destinationAddress;
		}
		else {
			String addressName = destinationText.getText().toString();
			
		    if (addressName != null && addressName.length() > 0) {
		    
		        Integer busStopNumber = null;
		        
			    try {
					busStopNumber = new Integer(addressName);
					
					address = RouteService.getAddressFromBusStopNumber(getApplicationContext(), busStopNumber);
			    }
			    catch (Exception e) {
			    	// Not a number
				}
			    finally
				{
					if (busStopNumber == null)
					{
						address = RouteService.getAddressFromName(getApplicationContext(), addressName);
					}
				}
		    }
		}

	    return address;
	}

	/**
	 * Opens the RetrieveLocation screen for the pressed end. It passes the cached Address when one
	 * exists, otherwise the typed text if the field is non-empty, otherwise nothing extra.
	 */
	public class MapListener implements View.OnClickListener
	{ 
		
		@Override
		public void onClick(View v) {
			
			// Without network the click is ignored silently.
			if (RouteService.checkNetwork(v.getContext())) {					
				
				Intent myIntent = new Intent(v.getContext(), RetrieveLocation.class);
				int code = FlowManager.RETRIEVE_SOURCE_NAME;
				EditText currentText = null;
				Address address = null;
				
				// Views other than Buttons do nothing. A Button with another id still launches the
				// screen with the default source request code and no address data.
				if (v instanceof Button) {
					if (v.getId() == R.id.mapSource) {
						code = FlowManager.RETRIEVE_SOURCE_NAME;
						currentText = sourceText;
						address = sourceAddress;
					}
					else if (v.getId() == R.id.mapDestination) {
						code = FlowManager.RETRIEVE_DESTINY_NAME;
						currentText = destinationText;
						address = destinationAddress;
					}
					
					myIntent.putExtra(FlowManager.CODE_KEY, code);
					
					if (address != null) {
						myIntent.putExtra(FlowManager.ADDRESS_DATA, address);
					}
					else if (currentText != null && currentText.getText().length() > 0) {
						myIntent.putExtra(FlowManager.ADDRESS_NAME_DATA, currentText.getText());
					}
					
					// The request code sent is the same one stored in CODE_KEY, so
					// onActivityResult routes the answer to the matching field.
					startActivityForResult(myIntent, code);		
				} 
			}
		}		 
	}
	
	public class GPSClickListener implements View.OnClickListener
	{	
		/**
		 * Opens the system location settings screen.
		 */
		private void launchGPSOptions() {  
    		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    		// Request code 0 has no case in onActivityResult, so returning from settings changes
    		// nothing.
    		startActivityForResult(intent, 0); 
    	}
		
		/**
		 * Back cannot dismiss the dialog. Yes opens location settings and No simply closes it.
		 */
		protected void buildAlertMessageNoGps(Context context) {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage(R.string.gps_warning)
	               .setCancelable(false)
	               .setPositiveButton(R.string.yes_value, new DialogInterface.OnClickListener() {
	                   public void onClick(final DialogInterface dialog, final int id) {
	                       launchGPSOptions();
	                   }
	               })
	               .setNegativeButton(R.string.no_value, new DialogInterface.OnClickListener() {
	                   public void onClick(final DialogInterface dialog, final int id) {
	                        dialog.cancel();
	                   }
	               });
	        final AlertDialog alert = builder.create();
	        alert.show();
	    }

		@Override
		public void onClick(View v) {
			try	{
				LocationManager lm = (LocationManager) v.getContext().getSystemService(
				        Context.LOCATION_SERVICE);
				
				// The warning appears only when both providers are off. Execution still continues
				// and tries any stored fixes.
				if ( !lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) && 
						!lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
					buildAlertMessageNoGps(v.getContext());
				} 
				    
				// Fallback chain: the fix from the listener, then the last known GPS fix, then the
				// last known network fix. A toast is shown only when all three are null.
				Location currentLocation = lastLocation; 
				
				if (currentLocation == null) {
					currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				
				if (currentLocation == null) {
					currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (currentLocation == null) {
					Toast.makeText(v.getContext(), R.string.gps_location_wrong, Toast.LENGTH_SHORT).show();
				}
				else {
					// The position is turned into an Address. The field is filled first and the
					// Address cached afterwards, so the text watcher does not erase the cache.
					Address address = RouteService.getAddressFromPosition(v.getContext(), currentLocation);
				    
					if (v instanceof Button) {
						if (v.getId() == R.id.gpsSource) {
							EditText editText = (EditText)findViewById (R.id.editSource);
							fillText(address, editText);
							
							sourceAddress = address; 
						}
						else if (v.getId() == R.id.gpsDestination) {
							EditText editText = (EditText)findViewById (R.id.editDestination);
							fillText(address, editText);
							
							destinationAddress = address;
						}	
					}
				}
			}
			catch (Exception e) {
				// Any failure, for example a missing location permission, is shown to the user as
				// a toast and also logged.
				Toast.makeText(v.getContext(), "GPS Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				
				Log.e(Application.NAME, e.getMessage(), e);
			}
		}
		 
	}
	
	
	/**
	 * Starts a background name search for the pressed end. The Intent built here targets the
	 * RetrieveNames screen and carries the request code plus the typed text. The Intent is handed
	 * to RetrieveNameTask rather than started directly.
	 */
	public class QueryClickListener implements View.OnClickListener
	{
		 @Override
		    public void onClick(View v) { 
			 	
			 if (RouteService.checkNetwork(getApplicationContext())) {
				 
		         Intent myIntent = new Intent(v.getContext(), RetrieveNames.class);
		         int code = FlowManager.RETRIEVE_SOURCE_NAME;
		         EditText currentText = null;
		         	         
		         	if (v instanceof Button) {
		         	    
		         		if (v.getId() == R.id.querySource) {
		         		// Query names for the source
		         	    code = FlowManager.RETRIEVE_SOURCE_NAME;
		         	    currentText = sourceText;
		         	  }
		         		else if (v.getId() == R.id.queryDestination) {
		         	    // Query names for the destination
		         	    code = FlowManager.RETRIEVE_DESTINY_NAME;
		         	    currentText = destinationText;
		         		}
		         		
		         		myIntent.putExtra(FlowManager.CODE_KEY, code);
		         		
		         		// More than two characters are required: "ab" gets the query_wrong toast,
		         		// while "abc" starts the search. An unknown Button id also leaves
		         		// currentText null and shows the toast.
		         		if (currentText != null && currentText.getText().length() > 2) {
		         			myIntent.putExtra(FlowManager.ADDRESS_NAME_DATA, currentText.getText());
			        		
			        		RetrieveNameTask retrieveNameTask = new RetrieveNameTask(Vitrasa.this);
			        		
			        		retrieveNameTask.execute(myIntent);
			         	}
		         		else {
		        			Toast.makeText(v.getContext(), R.string.query_wrong, Toast.LENGTH_SHORT).show();
		        		}
		         	}
			 }
		 }

	}
	
	
 	@Override 
 	public boolean onCreateOptionsMenu(Menu menu) {
 	 	MenuInflater menuInflater = getMenuInflater(); 
 	 	menuInflater.inflate(R.menu.vitrasa_menu, menu); 
 	 	
 	 	return true; 
 	}
 	
 	@Override 
 	public boolean onOptionsItemSelected(MenuItem item) {
 	 	boolean result = true; 
 	 	
 	 	// The help item opens the help screen. The two time items open the Time screen with the
 	 	// matching request code, preloaded with the current calendar when one exists. Its answer
 	 	// arrives in onActivityResult under SET_SOURCE_TIME or SET_DESTINATION_TIME.
 	 	switch (item.getItemId()) { 
	 	
	 	case R.id.itemHelp:
	 		
	 	 	Intent intent = new Intent(getApplicationContext(), com.dranotor.help.RouteHelp.class);    	
			
			startActivity(intent);
	 	 		
 	 		break;
 	 		
 	 	case R.id.itemSource:
 	 		Intent sourceTimeIntent = new Intent(getApplicationContext(), Time.class);
 	  		sourceTimeIntent.putExtra(FlowManager.CODE_KEY, FlowManager.SET_SOURCE_TIME);
 	  		
 	  		if (sourceCalendar != null) {
 	  			sourceTimeIntent.putExtra(FlowManager.CALENDAR_DATA, sourceCalendar);
 	  		}
 	  		
 	  		startActivityForResult(sourceTimeIntent, FlowManager.SET_SOURCE_TIME);
 	  		
 	  		break;
 	  		
 	 	case R.id.itemDestination:
 	 		Intent destinationTimeIntent = new Intent(getApplicationContext(), Time.class);
 	  		destinationTimeIntent.putExtra(FlowManager.CODE_KEY, FlowManager.SET_DESTINATION_TIME);
 	  		
 	  		if (destinationCalendar != null) {
 	  			destinationTimeIntent.putExtra(FlowManager.CALENDAR_DATA, destinationCalendar);
 	  		}
 	  		
 	  		startActivityForResult(destinationTimeIntent, FlowManager.SET_DESTINATION_TIME);
 	  		
 	  		break;

	 	default:
	 		// Unknown items are passed to the base Activity, and its return value is used.
	 		result = super.onOptionsItemSelected(item); 
	 		break;
 	 	} 
 	 	
 	 	return result; 
 	} 
 	
 	
 	/**
 	 * Handles a name-search result Intent. A non-empty name list starts that Intent itself for a
 	 * result, so the chosen name returns through onActivityResult. An empty list shows
 	 * query_empty. An ERROR_MESSAGE extra is shown as is. Anything else shows query_wrong.
 	 */
 	public void retrieveNameList(Intent data)
 	{
 		if (data.getExtras().containsKey(FlowManager.ADDRESS_NAME_LIST)) 
		{
			@SuppressWarnings("unchecked")
			List<String> names = (List<String>)data.getExtras().get(FlowManager.ADDRESS_NAME_LIST);
			
			if (names.size() > 0) 
			{		   	
				// The request code comes from the CODE_KEY extra. On the Intent that
				// QueryClickListener hands to RetrieveNameTask, this is RETRIEVE_SOURCE_NAME or
				// RETRIEVE_DESTINY_NAME.
				int code = (Integer)data.getExtras().get(FlowManager.CODE_KEY);
				
				startActivityForResult(data, code);
			}
			else 
			{
    			Toast.makeText(getApplicationContext(), R.string.query_empty, Toast.LENGTH_SHORT).show();
			}
		}
		else if (data.getExtras().containsKey(FlowManager.ERROR_MESSAGE)) 
		{
			Toast.makeText(getApplicationContext(), (String)data.getExtras().get(FlowManager.ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
		}
		else 
		{
		    Toast.makeText(getApplicationContext(), R.string.query_wrong, Toast.LENGTH_SHORT).show();
		}
 	}
 	
 	
 	/**
 	 * A null data set means the route could not be computed and only a toast is shown. Otherwise
 	 * the result screen receives the route together with the two cached addresses that were used
 	 * on send.
 	 */
 	public void retrieveRoute(NavigationDataSet navigationDataSet)
 	{
 		if (navigationDataSet != null) {
 	    Intent routeIntent = new Intent(this, ResultActivity.class);
 	    
 	    routeIntent.putExtra(FlowManager.ROUTE_DATA, navigationDataSet);
 	    routeIntent.putExtra(FlowManager.SOURCE_ADDRESS_DATA, sourceAddress);
 	    routeIntent.putExtra(FlowManager.DESTINATION_ADDRESS_DATA, destinationAddress);
 	    
 	    startActivity(routeIntent);	    
	    }
		else {
	    	Toast.makeText(getApplicationContext(), R.string.calculating_route_error, Toast.LENGTH_SHORT).show();
		}
 	}
}
