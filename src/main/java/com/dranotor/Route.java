/*
 * Map screen that draws a route, its end points and bus stops from the extras of the launching
 * intent. onCreate reads each optional extra in turn: a NavigationDataSet under ROUTE_DATA gives
 * polylines through setPath and stop markers through setBusStop, each Address extra gets its own
 * marker overlay, and a bus stop list adds more stop markers. The view is then framed, and initMap
 * adds the live position overlay that onResume and onPause switch on and off. The bus stop panel
 * filled by showBusStop starts a RetrieveBusStopTask, and showBusList releases the executingTask
 * guard.
 */
package com.dranotor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.dranotor.service.BusStop;
import com.dranotor.service.NavigationDataSet;
import com.dranotor.service.Placemark;
import com.dranotor.task.RetrieveBusStopTask;
import com.dranotor.util.BusStopItemizedOverlay;
import com.dranotor.util.PositionOverlay;
import com.dranotor.util.ResourceItemizedOverlay;
import com.dranotor.util.RouteOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class to show route and bus stops. 
 */
public class Route extends MapActivity
{
  /**
   * Map controller, used by the options menu to recentre on the current location.
   */
  protected MapController mc;
  
  protected RouteOverlay routeOverlay;
  
  protected ResourceItemizedOverlay sourceOverlay;

  protected ResourceItemizedOverlay destinationOverlay;

  protected ResourceItemizedOverlay positionOverlay;
  
  protected BusStopItemizedOverlay busstopOverlay;
  
  protected PositionOverlay currentPositionOverlay;  
  
  protected MapView mapView;
  
  protected LinearLayout busStopGroup;
  
  protected TextView busStopAddressTextView;
  
  /**
   * Name and coordinates of the stop last given to showBusStop; the information link sends them to
   * BusStopActivity.
   */
  protected String busStopName; 
  
  protected String busStopLatitude; 
  
  protected String busStopLongitude;
  
  /**
   * True from the start of a RetrieveBusStopTask until showBusList runs, so only one task runs at
   * a time.
   */
  protected boolean executingTask = false;
  
  /**
   * Set when a position or bus stop list extra is present; it centres the map on the position
   * marker and suppresses the options menu.
   */
  protected boolean busstop = false; 
  
  /**
   * @see com.google.android.maps.MapActivity#isRouteDisplayed()
   */  
  @Override
  protected boolean isRouteDisplayed()
  {
    return false;
  }

  /**
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle icicle)
  {
    super.onCreate(icicle);
    setContentView(R.layout.route);

    busStopGroup = (LinearLayout) findViewById(R.id.busstop);
    busStopAddressTextView = (TextView) findViewById(R.id.busstop_address);

    TextView busStopClose = (TextView) findViewById(R.id.busstop_close);
    // Any touch on the close link hides the bus stop panel after the normal link handling runs.
    busStopClose.setMovementMethod(new LinkMovementMethod()
    {
      @Override
      public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
      {
        boolean result = super.onTouchEvent(widget, buffer, event);
        busStopGroup.setVisibility(View.GONE);
        return result;
      }
    });

    TextView busStopInformation = (TextView) findViewById(R.id.busstop_information);
    // onTouchEvent runs for each event of a tap (down, up, and so on), so without the
    // executingTask check one tap could start several tasks.
    busStopInformation.setMovementMethod(new LinkMovementMethod()
    {
      @Override
      public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
      {
        boolean result = super.onTouchEvent(widget, buffer, event);
        Intent myIntent = new Intent(Route.this, BusStopActivity.class);
        myIntent.putExtra(FlowManager.LATITUDE_DATA, busStopLatitude);
        myIntent.putExtra(FlowManager.LONGITUDE_DATA, busStopLongitude);
        myIntent.putExtra(FlowManager.NAME_DATA, busStopName);        
        
        if (!executingTask)
        {
          executingTask = true;
          RetrieveBusStopTask retrieveBusStopTask = new RetrieveBusStopTask(Route.this);
          retrieveBusStopTask.execute(myIntent);
        }
        return result;
      }
    });

    mapView = (MapView) findViewById(R.id.mapview);
    mapView.setBuiltInZoomControls(true);

    routeOverlay = new RouteOverlay();
    mapView.getOverlays().add(routeOverlay);

    mc = mapView.getController();

    Intent i = getIntent();
    
    // The launching intent must carry extras; getExtras() returning null fails here with nothing
    // to catch it.
    if ( i.getExtras().containsKey(FlowManager.ROUTE_DATA)) 
    {
      Object obj = i.getExtras().get(FlowManager.ROUTE_DATA);
      if (obj instanceof NavigationDataSet)
      {
        setPath((NavigationDataSet)obj, mapView);
        // The same data set feeds both calls: setPath draws the placemarks that are not bus stops,
        // setBusStop marks those that are.
        setBusStop((NavigationDataSet)obj, mapView);
      } 
   }    

    if ( i.getExtras().containsKey(FlowManager.POSITION_ADDRESS_DATA)) 
    {
      Address position = (Address)i.getExtras().get(FlowManager.POSITION_ADDRESS_DATA);
      
      Drawable drawable = getResources().getDrawable(R.drawable.ic_position);
      // The overlay is created even for a null address but joins the map only when it gets an
      // item, so its size() is then 0.
      positionOverlay = new ResourceItemizedOverlay(drawable, getApplicationContext()); 
      
      if (position != null)
      {
        // GeoPoint takes microdegrees as ints; for example 40.4168 degrees becomes 40416800, and
        // the cast truncates toward zero.
        GeoPoint point = new GeoPoint((int)(position.getLatitude() * 1E6), (int)(position.getLongitude() * 1E6));
        positionOverlay.addOverlay(new OverlayItem(point, "Position","")); 
        mapView.getOverlays().add(positionOverlay);
      }
      // Set whenever the key is present, even when the address itself is null.
      busstop = true;
    }    
    
    if ( i.getExtras().containsKey(FlowManager.SOURCE_ADDRESS_DATA)) 
    {
      Address source = (Address)i.getExtras().get(FlowManager.SOURCE_ADDRESS_DATA);
      
      Drawable drawable = getResources().getDrawable(R.drawable.ic_source);
      sourceOverlay = new ResourceItemizedOverlay(drawable, getApplicationContext()); 
      
      if (source != null)
      {
        GeoPoint point = new GeoPoint((int)(source.getLatitude() * 1E6), (int)(source.getLongitude() * 1E6));
        sourceOverlay.addOverlay(new OverlayItem(point, "Source","")); 
        mapView.getOverlays().add(sourceOverlay);
      }
    }    
    
    if ( i.getExtras().containsKey(FlowManager.DESTINATION_ADDRESS_DATA)) 
    {
      Address destination = (Address)i.getExtras().get(FlowManager.DESTINATION_ADDRESS_DATA);
      
      Drawable drawable = getResources().getDrawable(R.drawable.ic_destiny);
      destinationOverlay = new ResourceItemizedOverlay(drawable, getApplicationContext()); 
      
      if (destination != null)
      {
        GeoPoint point = new GeoPoint((int)(destination.getLatitude() * 1E6), (int)(destination.getLongitude() * 1E6));
        destinationOverlay.addOverlay(new OverlayItem(point, "Destination","")); 
        mapView.getOverlays().add(destinationOverlay);
      }
    }   
    
    if ( i.getExtras().containsKey(FlowManager.BUS_STOP_DATA_LIST)) 
    {
      List<BusStop> busStop = (List<BusStop>)i.getExtras().get(FlowManager.BUS_STOP_DATA_LIST);
      
      setBusStop(busStop);
      busstop = true;
    }       
    
    // An overlay whose address was null has no item 0.
    if (sourceOverlay != null && destinationOverlay != null && sourceOverlay.size() > 0 && destinationOverlay.size() > 0)
    {
      GeoPoint sourceP = sourceOverlay.getItem(0).getPoint(); 
      GeoPoint destinationP = destinationOverlay.getItem(0).getPoint();
      fitPoints(sourceP, destinationP);      
    }
    
    if (busstop && positionOverlay != null && positionOverlay.size() > 0)
    {
      // Centres on the position marker without changing the zoom level.
      mapView.getController().animateTo(positionOverlay.getItem(0).getPoint());
      
    }    

  
    
    // Runs last so the live position overlay sits at the end of the overlay list, after every
    // marker overlay.
    initMap();
  }
 
  /**
   * Adjust bounds the points.
   * @param p1 source position
   * @param p2 destination position
   */
  protected void fitPoints(GeoPoint p1, GeoPoint p2)
  {
    // Bounds start inverted so the first point's values replace them; NW_LAT ends as the largest
    // latitude, SE_LAT the smallest, NW_LON the smallest longitude and SE_LON the largest.
    int NW_LAT = -90000000;
    int NW_LON = 180000000;
    int SE_LAT = 90000000;
    int SE_LON = -180000000;

    NW_LAT = Math.max(NW_LAT, p1.getLatitudeE6());
    NW_LON = Math.min(NW_LON, p1.getLongitudeE6());
    SE_LAT = Math.min(SE_LAT, p1.getLatitudeE6());
    SE_LON = Math.max(SE_LON, p1.getLongitudeE6());

    NW_LAT = Math.max(NW_LAT, p2.getLatitudeE6());
    NW_LON = Math.min(NW_LON, p2.getLongitudeE6());
    SE_LAT = Math.min(SE_LAT, p2.getLatitudeE6());
    SE_LON = Math.max(SE_LON, p2.getLongitudeE6());

    // For p1 (40000000, -3000000) and p2 (41000000, -4000000) the centre is (40500000, -3500000);
    // sums of two E6 values stay well within int range.
    GeoPoint center = new GeoPoint( (NW_LAT + SE_LAT) / 2, (NW_LON + SE_LON) / 2);
    
    // In the same example both spans are 1000000, padded to 1100000.
    int latSpanE6 = (int) (Math.abs(NW_LAT - SE_LAT) * 1.1);

    // the 1.1 here introduces padding (by increasing the desired span)
    int lonSpanE6 = (int) (Math.abs(SE_LON - NW_LON) * 1.1);

    mapView.getController().animateTo(center);
    mapView.getController().zoomToSpan(latSpanE6, lonSpanE6);    
  }
  
  protected void initMap()
  {
    
    currentPositionOverlay = new PositionOverlay(this, mapView);
    mapView.getOverlays().add(currentPositionOverlay);
 
    currentPositionOverlay.enableCompass();
    // On first start onResume follows onCreate and enables location again.
    currentPositionOverlay.enableMyLocation();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    currentPositionOverlay.enableMyLocation();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Location updates stop while the activity is paused and resume in onResume.
    currentPositionOverlay.disableMyLocation();
  }  
  
  /**
   * Each BusStop latitude and longitude string is parsed as decimal degrees; a null or malformed
   * value throws out of this method and out of onCreate.
   */
  protected void setBusStop(List<BusStop> busStop)
  {
    if ( busStop != null && busStop.size() > 0)
    {
      for (int i = 0; i < busStop.size(); i++)
      {
        BusStop current = busStop.get(i);
        GeoPoint point = new GeoPoint(
           (int)(Double.parseDouble(current.getLatitud()) * 1E6),  
           (int)(Double.parseDouble(current.getLongitud()) * 1E6));            
        
        // The stop overlay is created on the first stop only, so an empty list adds no overlay;
        // both setBusStop methods share it.
        if (busstopOverlay == null)
        {  
          Drawable drawable = getResources().getDrawable(R.drawable.ic_busstop);
          busstopOverlay = new BusStopItemizedOverlay(drawable, Route.this); 
          mapView.getOverlays().add(busstopOverlay);
        }
        // Marker title is the stop name, snippet its id.
        busstopOverlay.addOverlay(new OverlayItem(point, current.getName(), current.getId()));
      }
    }    
    
  }
  
  /**
   * Adds a marker for each bus stop placemark of the data set whose title is neither "Origen" nor
   * "Destino" (case ignored) and whose coordinates are not blank.
   */
  protected void setBusStop(NavigationDataSet navSet, MapView mapView)
  {
    ArrayList<Placemark> placemarks = navSet.getPlacemarks();
    for (Placemark currentPlacemark : placemarks)
    {
      if (currentPlacemark != null && Placemark.BUS_STOP_TYPE == currentPlacemark.getType())
      {   
        if (!"Origen".equalsIgnoreCase(currentPlacemark.getTitle()) && !"Destino".equalsIgnoreCase(currentPlacemark.getTitle()))
        {
          String coordinates = currentPlacemark.getCoordinates();
          
          if (coordinates != null && coordinates.trim().length() > 0)
          { 
            Log.d(Application.NAME, "Name: " + currentPlacemark.getTitle() + " path ="+coordinates);
            // Coordinates read as "longitude,latitude", so index 1 is latitude: "-3.70,40.41"
            // gives GeoPoint(40410000, -3700000).
            String[] lnglat = coordinates.split(",");
            GeoPoint point = new GeoPoint(
               (int)(Double.parseDouble(lnglat[1]) * 1E6),  
               (int)(Double.parseDouble(lnglat[0]) * 1E6));            
            
            if (busstopOverlay == null)
            {  
              Drawable drawable = getResources().getDrawable(R.drawable.ic_busstop);
              busstopOverlay = new BusStopItemizedOverlay(drawable, Route.this); 
              mapView.getOverlays().add(busstopOverlay);
            }
            busstopOverlay.addOverlay(new OverlayItem(point, currentPlacemark.getTitle(), currentPlacemark.getDescription()));
          }          
        }
      }
    }     
  }
  
  /**
   * Draws the route paths of the given navigation data set.
   * @param navSet navigation data with the placemarks to draw
   */
  public void setPath(NavigationDataSet navSet, MapView mapView)
  {
    // Clearing first makes a repeated call replace the drawn paths rather than add to them.
    routeOverlay.clearPaths();
    ArrayList<Placemark> placemarks = navSet.getPlacemarks();
    for (Placemark currentPlacemark : placemarks)
    {
      // Each placemark that is not a bus stop becomes one path.
      if (currentPlacemark != null && Placemark.BUS_STOP_TYPE != currentPlacemark.getType())
      {   
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        String coordinates = currentPlacemark.getCoordinates();
        if (coordinates != null && coordinates.trim().length() > 0)
        {
          Log.d(Application.NAME, "Name: " + currentPlacemark.getTitle() + " path ="+coordinates);
          // Tabs and line breaks become '|' separators, so each line is one "lng,lat[,alt]" tuple;
          // "\n-3.7,40.4,0\n-3.8,40.5,0\n" splits into "", "-3.7,40.4,0", "-3.8,40.5,0", and the
          // filter below drops the empty entry.
          String[] pairs = coordinates.replaceAll("[\r\t\n]", "|").trim().split("[|]");
          List<String> pairList = new ArrayList<String>();
          for (int i = 0; i < pairs.length; i++)
          {
            // Keeps only entries with a comma after their first character.
            if (pairs[i].length() > 0 && pairs[i].indexOf(",") > 0)
            {
              pairList.add(pairs[i].trim());
            }              
          }
          pairs = pairList.toArray(new String[pairList.size()]);
          
          Log.d(Application.NAME, "pairs.length="+pairs.length);
          
          // At least one entry must survive the filter for pairs[0] to exist.
          String[] lnglat = pairs[0].split(",");
          Log.d(Application.NAME, "lnglat ="+lnglat+", length: "+lnglat.length);
          // The start point is the first pair only if it has at least three fields; otherwise the
          // second pair is used, when there is one.
          if (lnglat.length < 3 && pairs.length > 1)
          {  
            lnglat = pairs[1].split(",");
          }   
          
          try
          {
            GeoPoint gp1 = new GeoPoint((int)(Double.parseDouble(lnglat[1]) * 1E6),  
                                        (int)(Double.parseDouble(lnglat[0]) * 1E6));
            GeoPoint gp2 = gp1;
    
            points.add(gp1);
            for (int i = 1; i < pairs.length; i++)
            {
              lnglat = pairs[i].split(",");
              // gp1 becomes the last point built and is used only in the log line.
              gp1 = gp2;
              
              // A trailing comma, as in "-3.7,", leaves one field after split, so that entry is
              // skipped.
              if (lnglat.length >= 2)
              {   
                gp2 = new GeoPoint((int)(Double.parseDouble(lnglat[1]) * 1E6),  
                                   (int)(Double.parseDouble(lnglat[0]) * 1E6));
                // A point whose latitude is exactly 22200000 microdegrees is left out of the path.
                if (gp2.getLatitudeE6() != 22200000)
                {
                  points.add(gp2);
                  Log.d(Application.NAME, "draw:"+ gp1.getLatitudeE6() + "/" + gp1.getLongitudeE6() + 
                                       " TO " + gp2.getLatitudeE6() + "/" + gp2.getLongitudeE6());
                }
              }
            }
            Paint currentPaint = null;
            try
            {             
              // The placemark colour is hex digits without '#', such as "FF0000"; the paint is
              // built only after both colour and width parse, so either failure leaves
              // currentPaint null.
              int color = Color.parseColor("#"+currentPlacemark.getColor());
              float strokeWidth = Float.parseFloat(currentPlacemark.getWidth());
              currentPaint = new Paint();
              currentPaint.setColor(color);
              currentPaint.setStrokeWidth(strokeWidth);
            }
            catch(Exception ex)
            {
              
            }
            // The path is added even when currentPaint is null.
            routeOverlay.addPath(points, currentPaint);
          }
          catch(NumberFormatException ex)
          {
            // A malformed number drops this placemark's path only; the loop goes on with the next
            // placemark.
            Log.e(Application.NAME, "Cannot draw route.", ex);
          }
        }
      }
    }
  }
  /**
   * Initialize the application's options menu
   * 
   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    boolean result;
    if (busstop)
    {
      // Returning false keeps the options menu from being shown.
      result = false;
    }
    else
    {    
      getMenuInflater().inflate(R.menu.route_menu, menu);
      result = true;
    }    
    return result;
  }

  /**
   * Handles options menu item selections
   * 
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    switch (item.getItemId())
    {
      case R.id.itemPosition:
      {
        // getMyLocation() is null until a location fix arrives, so the map is only moved once one
        // exists.
        GeoPoint gPoint = currentPositionOverlay.getMyLocation();
        if (gPoint != null)
        {
          mc.animateTo(currentPositionOverlay.getMyLocation());
        }
      }
      break;
      case R.id.itemRoute:
      {
        if (sourceOverlay != null && destinationOverlay != null)
        {
          GeoPoint sourceP = sourceOverlay.getItem(0).getPoint(); 
          GeoPoint destinationP = destinationOverlay.getItem(0).getPoint();
          // Frames source and destination the same way onCreate does.
          fitPoints(sourceP, destinationP);      
        }
      }
      break;
      default:
        result = false;
    }
    return result;
  }  

  /**
   * Stores the stop for the information link, then shows the panel with the stop name.
   */
  public void showBusStop(String name, String latitude, String longitude)
  {
    this.busStopName = name;
    this.busStopLatitude = latitude;
    this.busStopLongitude = longitude;
    this.busStopAddressTextView.setText(busStopName);
    this.busStopGroup.setVisibility(View.VISIBLE);
  }  
      
  public void showBusList(Intent intent)
  {    
    try
    {
    
      // An intent with a bus list opens that activity; otherwise the error message or "is Empty"
      // is shown in a toast.
      if (intent.getExtras().containsKey(FlowManager.BUS_DATA_LIST)) 
      {
        startActivity(intent);
      }   
      else if (intent.getExtras().containsKey(FlowManager.ERROR_MESSAGE)) 
      {
        Toast.makeText(getApplicationContext(), intent.getExtras().get(FlowManager.ERROR_MESSAGE).toString(), Toast.LENGTH_SHORT).show();            
      }        
      else
      {
        Toast.makeText(getApplicationContext(), "is Empty", Toast.LENGTH_SHORT).show();            
      }
    }
    finally
    {    
      // The finally block releases the guard even if startActivity throws, so a later tap can
      // start a new task.
      executingTask = false;
    }  
  }
  
  
}
