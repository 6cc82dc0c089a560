/*
 * Static helpers behind a bound Android service that fetch bus and route data and turn it into app
 * objects. SOAP calls through ksoap2 return bus-stop XML or address suggestions. A two-step HTTP
 * exchange with the route server returns a KML route. The platform Geocoder converts between
 * names, coordinates and Address objects. Each fetched document passes through repairKMLResponse
 * before a SAX handler turns it into BusStop, BusInfo or NavigationDataSet objects. The only
 * shared state is the static date formatters, the no-op location listener and the boundary fields.
 */
package com.dranotor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dranotor.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Apart from onBind and the binder, every method here is static, so callers can use them without
 * binding to the service.
 */
public class RouteService extends Service {

	/**
	 * Used as the namespace of every SOAP request and its parameters; each SOAPAction is this
	 * value followed by the method name.
	 */
	public static final String TARGET_NAMESPACE = "http://tempuri.org/";
	public static final String SERVICE_ADDRESS = "http://routes.example/AutoComplete.asmx?WSDL";

	/**
	 * Root of the route server: the route query is sent here, and the generated file is then read
	 * from the RETRIEVE_FILE folder below it.
	 */
	protected static final String SERVICE_URL = "http://busstops.example";
	protected static final String RETRIEVE_FILE = "gmaps";

	// Query parameters of the route search
	protected static final String DIRECTO = "Directo";
	protected static final String DIRECCIONO = "DireccionO";
	protected static final String DIRECCIOND = "DireccionD";
	protected static final String TIPOHORA = "TipoHora";
	protected static final String HORA = "Hora";
	protected static final String DIA = "Dia";
	protected static final String COORDENADASORIGEN = "CoordenadasOrigen";
	protected static final String COORDENADASDESTINO = "Coordenadasdestino";
	protected static final String NOMBREARCHIVO = "NombreArchivo";

	/**
	 * Shared by every call of getIntecoRouteKML; SimpleDateFormat keeps internal state while
	 * formatting, so those calls must not run on several threads at once.
	 */
	protected static final DateFormat hourFormat = new SimpleDateFormat("HH:mm");
	protected static final DateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");

	public static final String ADDRESS_LIST_METHOD_NAME = "GetWordList";
	/**
	 * Each *_RETURN name is the SOAP method name plus "Result", which is the response property
	 * that holds the answer.
	 */
	public static final String ADDRESS_LIST_RETURN_METHOD = "GetWordListResult";

	public static final String BUS_STOP_SERVICE_ADDRESS = "http://busstops.example/SWEstimacionParada.asmx?WSDL";

	public static final String RETRIEVE_BUS_STOP_INFO = "EstimacionParadaCoordenadas";
	public static final String RETRIEVE_BUS_STOP_INFO_RETURN = "EstimacionParadaCoordenadasResult";

	public static final String RETRIEVE_BUS_STOP_POSITION = "BuscarParadas";
	public static final String RETRIEVE_BUS_STOP_POSITION_RETURN = "BuscarParadasResult";

	public static final String RETRIEVE_BUS_STOP_ID_POSITION = "BuscarParadasIdParada";
	public static final String RETRIEVE_BUS_STOP_ID_POSITION_RETURN = RETRIEVE_BUS_STOP_ID_POSITION + "Result";

	// Navigation boundaries
	public static double upper_right_latitude = 42.264828;
	public static double upper_right_longitude = -8.687586;
	public static double lower_left_latitude = 42.204638;
	public static double lower_left_longitude = -8.754182;

	/**
	 * Ignores every callback; getCurrentPosition only needs a listener object to pass to
	 * requestLocationUpdates and removeUpdates.
	 */
	protected static LocationListener locationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
		}
	};

	/**
	 * One binder per service instance, handed to every client that binds.
	 */
	private final IBinder mBinder = new RouteBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Lets a client in the same package and process reach the running service instance directly
	 * through getService.
	 */
	public class RouteBinder extends Binder {
		RouteService getService() {
			return RouteService.this;
		}
	}

	/**
	 * Gets the XML information of a bus stop.
	 */
	public static String getXMLBusStopInfo(String latitud, String longitud) throws Exception {
		// Sends the stop coordinates as two string properties and returns the raw XML text of the
		// stop estimate.
		final SoapObject request = new SoapObject(TARGET_NAMESPACE, RETRIEVE_BUS_STOP_INFO);

		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(TARGET_NAMESPACE);
		propertyInfo.setName("LatitudParada");
		propertyInfo.setValue(latitud);
		propertyInfo.setType(String.class);

		request.addProperty(propertyInfo);

		propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(TARGET_NAMESPACE);
		propertyInfo.setName("LongitudParada");
		propertyInfo.setValue(longitud);
		propertyInfo.setType(String.class);

		request.addProperty(propertyInfo);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "utf-8";

		envelope.setOutputSoapObject(request);
		final AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(BUS_STOP_SERVICE_ADDRESS);
		// The SOAPAction header must match the operation name that the request object carries.
		final String action = TARGET_NAMESPACE + RETRIEVE_BUS_STOP_INFO;
		androidHttpTransport.call(action, envelope);

		final Object result;

		// A normal answer arrives as a SoapObject whose return property is a primitive holding the
		// XML text, and a server error arrives as a SoapFault whose message is rethrown.
		if (envelope.bodyIn instanceof SoapObject) {
			result = ((SoapObject) envelope.bodyIn).getProperty(RETRIEVE_BUS_STOP_INFO_RETURN);

			if (result instanceof SoapPrimitive)
				return result.toString();
		} else if (envelope.bodyIn instanceof SoapFault) {
			final String str = ((SoapFault) envelope.bodyIn).faultstring;
			throw new Exception(str);
		}

		// Reached when the body is neither an object nor a fault, or when the return property is
		// not a primitive.
		throw new Exception("Web service result is empty.");
	}

	/**
	 * Fetch the address list for a specified name prefix.
	 * 
	 * @param strName
	 *            the name prefix to look up
	 * @return the matching address names
	 */
	public static List<String> getAddressList(Context ctx, String strName) throws Exception {
		// Returned unchanged, possibly empty, when the response holds no list; unlike the bus-stop
		// calls, this method does not throw in that case.
		List<String> addresses = new ArrayList<String>();

		final SoapObject request = new SoapObject(TARGET_NAMESPACE, ADDRESS_LIST_METHOD_NAME);

		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(TARGET_NAMESPACE);
		propertyInfo.setName("prefixText");
		propertyInfo.setValue(strName);
		propertyInfo.setType(String.class);

		request.addProperty(propertyInfo);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		final AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(SERVICE_ADDRESS);
		final String action = TARGET_NAMESPACE + ADDRESS_LIST_METHOD_NAME;

		androidHttpTransport.call(action, envelope);

		final Object result;

		if (envelope.bodyIn instanceof SoapObject) {
			result = ((SoapObject) envelope.bodyIn).getProperty(ADDRESS_LIST_RETURN_METHOD);

			// The return property is a list object, and each child that is a primitive is one
			// suggested address; other children are skipped.
			if (result instanceof SoapObject) {
				int count = ((SoapObject) result).getPropertyCount();

				for (int index = 0; index < count; index++) {
					Object obj = ((SoapObject) result).getProperty(index);
					if (((SoapObject) result).getProperty(index) instanceof SoapPrimitive) {
						addresses.add(obj.toString());
					}
				}

				return addresses;
			}
		} else if (envelope.bodyIn instanceof SoapFault) {
			final String str = ((SoapFault) envelope.bodyIn).faultstring;
			throw new Exception(str);
		}

		return addresses;
	}

	public static String getNameFromAddress(Address address) {
		// Prefers the first formatted address line and otherwise builds "thoroughfare,feature";
		// for example "Rua X" with feature "12" gives "Rua X,12".
		StringBuffer sb = new StringBuffer();

		try {
			// Any exception while reading the line is ignored, so the method falls back to the
			// thoroughfare and feature fields.
			String line = address.getAddressLine(0);
			if (line != null && line.length() > 0) {
				sb.append(line);
				return sb.toString();
			}
		} catch (Exception e) {
		}

		String thoroughfare = address.getThoroughfare();
		// Places that are not streets may have no thoroughfare; the feature name is then the name.
		if (thoroughfare == null) {
			// String.valueOf with a null feature name returns the text "null", not a null
			// reference.
			return String.valueOf(address.getFeatureName());
		}
		sb.append(thoroughfare);

		String feature = address.getFeatureName();
		// When the feature name repeats the thoroughfare, it is left out, so "Rua X" with feature
		// "Rua X" gives just "Rua X".
		if (!thoroughfare.equals(feature)) {
			sb.append(",");
			sb.append(address.getFeatureName());
		}

		return sb.toString();
	}

	public static Address getAddressFromName(Context ctx, String name) {
		// The Galician locale affects the language of the returned Address fields.
		Geocoder coder = new Geocoder(ctx, new Locale("gl"));

		List<Address> positions;

		if (name != null && name.length() > 0) {
			try {
				// The fixed ",vigo" suffix narrows the forward lookup; up to ten candidates are
				// requested, the first is used, and a null or empty name skips the lookup and
				// returns null.
				positions = coder.getFromLocationName(name + ",vigo", 10);
				if (positions.size() >= 1) {
					return positions.get(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static Address getAddressFromPosition(Context ctx, Location location) {
		return getAddressFromPosition(ctx, location.getLatitude(), location.getLongitude());
	}

	public static Address getAddressFromPosition(Context ctx, double latitude, double longitude) {

		List<Address> positions;

		final Geocoder coder = new Geocoder(ctx, Locale.getDefault());

		try {
			// Asks for at most one result and returns it only when exactly one comes back; an
			// empty list or an IOException gives null.
			positions = coder.getFromLocation(latitude, longitude, 1);

			// There's an address with the given coordinates
			if (positions.size() == 1) {
				return positions.get(0);
			}

			for (Address addr : positions) {

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Address getAddressFromBusStopNumber(Context ctx, Integer busStopNumber) {
		String strResponse;

		try {
			// Chain: fetch the stop XML by number, repair its characters, parse it into stops,
			// then reverse-geocode the single stop's coordinates.
			strResponse = getXMLBusStop(busStopNumber);

			strResponse = repairKMLResponse(strResponse);

			if (strResponse != null && strResponse.length() > 0) {

				// Parse the KML document
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				BusStopSaxHandler busStopSax2Handler = new BusStopSaxHandler();
				xr.setContentHandler(busStopSax2Handler);

				InputSource input = new InputSource(new ByteArrayInputStream(strResponse.getBytes()));
				xr.parse(input);

				List<BusStop> busStops = busStopSax2Handler.getParsedData();

				// Only a single matching stop is resolved
				if (busStops != null && busStops.size() == 1) {
					BusStop item = busStops.get(0);

					// Coordinates arrive as text; a non-numeric value throws
					// NumberFormatException, which the catch below turns into a null result.
					double latitud = Double.parseDouble(item.getLatitud());
					double longitud = Double.parseDouble(item.getLongitud());

					return getAddressFromPosition(ctx, latitud, longitud);
				}
			}
		} catch (Exception e) {
			// Network errors, SOAP faults, parse errors and number errors all end here, so callers
			// see only null.
			e.printStackTrace();
		}

		return null;
	}

	public static List<BusInfo> getBusStopLocation(Integer busStopNumber) throws Exception {
		// Sends the same stop-number query as getAddressFromBusStopNumber but parses the answer
		// with the bus-info handler and lets every exception reach the caller.
		String strResponse = getXMLBusStop(busStopNumber);

		strResponse = repairKMLResponse(strResponse);

		// Parse the KML document
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();

		BusInfoSaxHandler busInfoSax2Handler = new BusInfoSaxHandler();
		xr.setContentHandler(busInfoSax2Handler);

		InputSource input = new InputSource(new ByteArrayInputStream(strResponse.getBytes()));
		xr.parse(input);

		return busInfoSax2Handler.getParsedData();
	}

	public static String getXMLBusStop(Integer busStopNumber) throws Exception {
		final SoapObject request = new SoapObject(TARGET_NAMESPACE, RETRIEVE_BUS_STOP_ID_POSITION);

		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(TARGET_NAMESPACE);
		propertyInfo.setName("IdParada");
		propertyInfo.setValue(busStopNumber);
		propertyInfo.setType(Integer.class);

		request.addProperty(propertyInfo);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Registers the float mapping on this envelope so that float values in the exchange are
		// read and written by MarshalFloat.
		Marshal m = new MarshalFloat();
		m.register(envelope);

		envelope.setOutputSoapObject(request);
		final String action = TARGET_NAMESPACE + RETRIEVE_BUS_STOP_ID_POSITION;
		final AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(BUS_STOP_SERVICE_ADDRESS);

		androidHttpTransport.call(action, envelope);

		final Object result;

		if (envelope.bodyIn instanceof SoapObject) {
			result = ((SoapObject) envelope.bodyIn).getProperty(RETRIEVE_BUS_STOP_ID_POSITION_RETURN);

			if (result instanceof SoapPrimitive) {

				String strResult = result.toString();
				try {
					// Decoding the ISO-8859-1 bytes with the same charset gives the same
					// characters back; the text is then re-encoded as UTF-8 and decoded with the
					// platform default charset, and if an encoding exception occurs, the
					// unconverted text is returned.
					String anssi = new String(strResult.getBytes("ISO-8859-1"), "ISO-8859-1");
					strResult = new String(anssi.getBytes("UTF-8"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return strResult;
			}
		} else if (envelope.bodyIn instanceof SoapFault) {
			final String str = ((SoapFault) envelope.bodyIn).faultstring;
			throw new Exception(str);
		}

		throw new Exception("Web service result is empty.");
	}

	public static String getXMLBusStops(double latitud, double longitud) throws Exception {
		final SoapObject request = new SoapObject(TARGET_NAMESPACE, RETRIEVE_BUS_STOP_POSITION);

		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(TARGET_NAMESPACE);
		propertyInfo.setName("Latitud");
		// The casts to float keep about seven significant digits, so a latitude near 42.23 keeps
		// roughly five decimal places.
		propertyInfo.setValue(Float.valueOf((float) latitud));
		propertyInfo.setType(Float.class);

		request.addProperty(propertyInfo);

		propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(TARGET_NAMESPACE);
		propertyInfo.setName("Longitud");
		propertyInfo.setValue(Float.valueOf((float) longitud));
		propertyInfo.setType(Float.class);

		request.addProperty(propertyInfo);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Marshal m = new MarshalFloat();
		m.register(envelope);

		envelope.setOutputSoapObject(request);
		final String action = TARGET_NAMESPACE + RETRIEVE_BUS_STOP_POSITION;

		final AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(BUS_STOP_SERVICE_ADDRESS);

		androidHttpTransport.call(action, envelope);

		final Object result;

		if (envelope.bodyIn instanceof SoapObject) {
			result = ((SoapObject) envelope.bodyIn).getProperty(RETRIEVE_BUS_STOP_POSITION_RETURN);

			if (result instanceof SoapPrimitive) {

				String strResult = result.toString();
				try {
					String anssi = new String(strResult.getBytes("ISO-8859-1"), "ISO-8859-1");
					strResult = new String(anssi.getBytes("UTF-8"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return strResult;
			}
		} else if (envelope.bodyIn instanceof SoapFault) {
			final String str = ((SoapFault) envelope.bodyIn).faultstring;
			throw new Exception(str);
		}

		throw new Exception("Web service result is empty.");
	}

	/**
	 * Retrieves the list of bus stops for the given coordinates.
	 * 
	 * @param latitud
	 *            latitude of the position
	 * @param longitud
	 *            longitude of the position
	 * @return the parsed bus stops
	 * @throws Exception
	 */
	public static List<BusStop> getBusStops(double latitud, double longitud) throws Exception {

		String strResponse = getXMLBusStops(latitud, longitud);

		// Repair runs before parsing so that the numeric character references and &apos; are
		// replaced in the text before the SAX parser reads it.
		strResponse = repairKMLResponse(strResponse);

		// Parse the KML document
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();

		BusStopSaxHandler busStopSax2Handler = new BusStopSaxHandler();
		xr.setContentHandler(busStopSax2Handler);

		InputSource input = new InputSource(new ByteArrayInputStream(strResponse.getBytes()));
		xr.parse(input);

		return busStopSax2Handler.getParsedData();
	}

	/**
	 * Retrieves the bus information for the bus stop at the specified coordinates.
	 */
	public static List<BusInfo> getBusStopInfo(String latitud, String longitud) throws Exception {
		String strResponse = getXMLBusStopInfo(latitud, longitud);

		strResponse = repairKMLResponse(strResponse);

		// Parse the KML document
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();

		BusInfoSaxHandler busInfoSax2Handler = new BusInfoSaxHandler();
		xr.setContentHandler(busInfoSax2Handler);

		InputSource input = new InputSource(new ByteArrayInputStream(strResponse.getBytes()));
		xr.parse(input);

		return busInfoSax2Handler.getParsedData();
	}

	/**
	 * Retrieves the route between the given addresses.
	 * 
	 * @param sourceAddress
	 *            Source address
	 * @param destinationAddress
	 *            Destination address
	 * @param departureTime
	 *            Departure time
	 * @param arrivalTime
	 *            Arrival time
	 * @return An object containing route information
	 * @throws Exception
	 */
	public static NavigationDataSet getRouteKMLString(Address sourceAddress, Address destinationAddress,
			Calendar departureTime, Calendar arrivalTime) throws Exception {
		// Parse the KML document
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();

		NavigationSaxHandler navSax2Handler = new NavigationSaxHandler();
		xr.setContentHandler(navSax2Handler);

		// The parser is built before the request, but a failed request returns before any parsing
		// happens.
		String strResponse = getIntecoRouteKML(sourceAddress, destinationAddress, departureTime, arrivalTime);
		// A failed route request gives null: there is no route to parse.
		if (strResponse == null) {
			return null;
		}

		// The repaired text is turned into bytes with the platform default charset and given to
		// the parser.
		strResponse = repairKMLResponse(strResponse);
		InputSource input = new InputSource(new ByteArrayInputStream(strResponse.getBytes()));
		xr.parse(input);

		return navSax2Handler.getParsedData();
	}

	/**
	 * Queries the route service to get a KML document representing the route.
	 * 
	 * @param sourceAddress
	 *            Source address
	 * @param destinationAddress
	 *            Destination address
	 * @param departureDate
	 *            Departure time
	 * @param arrivalDate
	 *            Arrival time
	 * @return the KML document, or null if the route request failed
	 * @throws Exception
	 */
	public static String getIntecoRouteKML(Address sourceAddress, Address destinationAddress, Calendar departureDate,
			Calendar arrivalDate) throws Exception {

		StringBuffer serviceUrl = new StringBuffer();
		serviceUrl.append(SERVICE_URL);

		// When searching for routes:
		serviceUrl.append("/?").append(DIRECTO).append("=").append("true");
		// Spaces become '+' in parseAddressName and URLEncoder then escapes that '+' and the
		// comma, so "Rua X,12" is sent as "Rua%2BX%2C12".
		serviceUrl.append("&").append(DIRECCIONO).append("=")
				.append(URLEncoder.encode(RouteService.parseAddressName(sourceAddress)));
		serviceUrl.append("&").append(DIRECCIOND).append("=")
				.append(URLEncoder.encode(RouteService.parseAddressName(destinationAddress)));

		// TipoHora=llegada marks the time as an arrival time; it is added whenever an arrival date
		// is given, even if a departure date is also present.
		if (arrivalDate != null) {
			serviceUrl.append("&").append(TIPOHORA).append("=").append(URLEncoder.encode("llegada"));
		}

		Calendar c;

		// Departure wins over arrival, and with neither the current time is used, so Hora and Dia
		// are always sent.
		if (departureDate != null) {
			c = departureDate;
		} else if (arrivalDate != null) {
			c = arrivalDate;
		} else {
			c = Calendar.getInstance();
		}

		// A time of five past eight in the morning formats as "08:05" and is sent as "08%3A05".
		serviceUrl.append("&").append(HORA).append("=").append(URLEncoder.encode(hourFormat.format(c.getTime())));
		serviceUrl.append("&").append(DIA).append("=").append(URLEncoder.encode(dayFormat.format(c.getTime())));

		// Both coordinate pairs are appended as unencoded "latitude,longitude" doubles taken from
		// the Address objects.
		serviceUrl.append("&").append(COORDENADASORIGEN).append("=").append(sourceAddress.getLatitude()).append(",")
				.append(sourceAddress.getLongitude());

		serviceUrl.append("&").append(COORDENADASDESTINO).append("=").append(destinationAddress.getLatitude())
				.append(",").append(destinationAddress.getLongitude());

		// File name for the KML, based on the current time
		final String fileName = "android-" + System.currentTimeMillis() + ".txt";

		// The server writes the route under this time-based name, and the second request below
		// reads it back by the same name.
		serviceUrl.append("&").append(NOMBREARCHIVO).append("=").append(fileName);

		URL httpRequest = new URL(serviceUrl.toString());

		HttpURLConnection conn = (HttpURLConnection) httpRequest.openConnection();

		// Reading the status code performs the first request; its body is not read, because only
		// the status matters before the connection is closed.
		int response = conn.getResponseCode();

		conn.disconnect();

		// Any status other than 200 means no file was produced, so the caller receives null
		// instead of an exception.
		if (response != 200) {
			return null;
		}

		// The file is now in the server, retrieve it
		serviceUrl = new StringBuffer();
		// Download URL: SERVICE_URL + "/gmaps/" + the file name chosen above.
		serviceUrl.append(SERVICE_URL).append("/");
		serviceUrl.append(RETRIEVE_FILE).append("/");
		serviceUrl.append(fileName);

		URL url = new URL(serviceUrl.toString());
		Log.d("BusRoutes", "Request: " + serviceUrl.toString());

		HttpURLConnection fileConnection = (HttpURLConnection) url.openConnection();

		InputStream is = fileConnection.getInputStream();
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int count = 0;
		try {
			// Copies the body in chunks of up to 1024 bytes until read reports end of stream; the
			// stream and connection are closed in the finally block even if reading fails.
			while ((count = is.read(buffer)) > 0) {
				bytestream.write(buffer, 0, count);
			}
		} finally {
			is.close();
			fileConnection.disconnect();
		}

		String anssi;
		try {
			// ISO-8859-1 maps each byte to exactly one character, so this decode cannot lose
			// bytes; the text is then re-encoded as UTF-8 and decoded with the default charset,
			// and on an encoding error the raw bytes are decoded directly.
			anssi = new String(bytestream.toByteArray(), "ISO-8859-1");
			return new String(anssi.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new String(bytestream.toByteArray());
		}

	}

	/**
	 * Downloads the KML route document between two points from the Google Maps service.
	 * 
	 * @param startPoint
	 *            a lat/lng array representing start route point
	 * @param endPoint
	 *            a lat/lng array representing end route point
	 * @param lang
	 *            the language to compute directions in, for example es for Spanish
	 * @return the KML document
	 * @throws Exception
	 */
	public static String getRouteKMLString(double[] startPoint, double[] endPoint, String lang) throws Exception {
		// Fetches the KML over a plain GET; the input lines are joined without their line breaks
		// and decoded with the default charset.
		String link = getRouteHttpLink(startPoint, endPoint, lang);

		URL url = new URL(link);
		URLConnection conn = url.openConnection();

		InputStream is = conn.getInputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();
		String inputLine;
		try {
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine);
			}
		} finally {
			try {
				// Errors while closing are ignored so that they do not replace the result or an
				// exception from reading.
				in.close();
				is.close();
			} catch (Exception e) {
			}
		}

		return sb.toString();
	}

	/**
	 * Get an HTTP-GET link to the Google Maps service route.
	 * 
	 * @param startPoint
	 *            a lat/lng array representing start route point
	 * @param endPoint
	 *            a lat/lng array representing end route point
	 * @param lang
	 *            the language to compute directions in, for example es for Spanish
	 * @return the link to the Google Maps service
	 **/
	public static String getRouteHttpLink(double[] startPoint, double[] endPoint, String lang) throws Exception {

		// Index 0 of each array is the latitude and index 1 the longitude, joined by '+', so
		// {42.23, -8.72} becomes "42.23+-8.72"; arrays shorter than two elements throw
		// ArrayIndexOutOfBoundsException.
		return "http://maps.google.es/maps?f=d&saddr=" + startPoint[0] + "+" + startPoint[1]
			+ "&daddr=" + endPoint[0] + "+" + endPoint[1] + "&hl=" + lang + "&ie=ISO-8859-1&output=kml";
	}

	/*******
	 * 
	 * Get the URL that uses HTTP-GET to retrieve geolocation information regarding the specified address, in XML
	 * format.
	 * 
	 * @param addressName
	 *            The addresse to look for (Spanish format)
	 * @return A String containing the http link to geolocate the address.
	 */
	public static String getGPSHTTPLink(String addressName) {
		// The address is only space-to-plus converted, not URL-encoded, and the fixed ",vigo"
		// suffix limits the lookup to that city.
		return "http://maps.google.com/maps/geo?q=" + RouteService.parseAddressName(addressName) + ",vigo&output=xml";
	}

	protected static String parseAddressName(Address addressName) {
		StringBuffer name = new StringBuffer();
		// StringBuffer.append writes "null" for a missing thoroughfare or feature name, so the
		// joined text always has two comma-separated parts.
		name.append(addressName.getThoroughfare());
		name.append(",");
		name.append(addressName.getFeatureName());

		return parseAddressName(name.toString());
	}

	/**
	 * Makes a Spanish address name url-compatible.
	 * 
	 * @param addressName
	 *            The address to be parsed
	 * @return The Parsed Address
	 */
	protected static String parseAddressName(String addressName) {
		// Trims each comma-separated part and turns its inner spaces into '+', so " Rua Principal
		// , 12" becomes "Rua+Principal,12"; empty parts between consecutive commas are dropped by
		// StringTokenizer.
		StringTokenizer tokens = new StringTokenizer(addressName, ",");
		StringBuilder newAddress = new StringBuilder();

		while (tokens.hasMoreTokens()) {
			if (newAddress.length() > 0) {
				newAddress.append(",");
			}

			newAddress.append(tokens.nextToken().trim().replaceAll(" ", "+"));
		}

		return newAddress.toString();
	}

	/***
	 * Some strings returned by the service contain wrongly encoded or escaped characters. This method replaces those
	 * sequences.
	 * 
	 * @param badString
	 *            the string to fix
	 * @return the good string UTF-8 encoding compatible.
	 */
	public static String repairKMLResponse(String badString) {
		String result = badString;

		result = replace(result, "\u00c3\u2018", "\u00d1");
		result = replace(result, "\u00c3\u00b1", "\u00f1");
		result = replace(result, "\u00c3\u00a0", "\u00e1");
		result = replace(result, "\u00c3!", "\u00e1");
		result = replace(result, "\u00c3\u00a1", "\u00e1");
		result = replace(result, "\u00c3\u00a8", "\u00e9");
		result = replace(result, "\u00c3\u00a9", "\u00e9");
		result = replace(result, "\u00c3\u00ad", "\u00ed");
		result = replace(result, "\u00c3~", "\u00ed");
		result = replace(result, "\u00c3\u00b3", "\u00f3");
		result = replace(result, "\u00c3\u00ba", "\u00fa");
		result = replace(result, "\u00c3\u00b4", "\u00f4");

		// Decimal character references for accented letters are replaced with the letters
		// themselves.
		result = replace(result, "&#209;", "\u00d1");
		result = replace(result, "&#241;", "\u00f1");
		result = replace(result, "&#225;", "\u00e1");
		result = replace(result, "&#233;", "\u00e9");
		result = replace(result, "&#237;", "\u00ed");
		result = replace(result, "&#243;", "\u00f3");
		result = replace(result, "&#250;", "\u00fa");

		// &apos; becomes a plain apostrophe before parsing.
		result = replace(result, "&apos;", "'");

		return result;
	}

	/**
	 * Replaces all occurrences of ori in cadena for des.
	 * 
	 * @param cadena
	 *            Text string to work on.
	 * @param ori
	 *            Text to look for
	 * @param des
	 *            Text to replace for ori.
	 * @return The string result with ori replaced for des.
	 */
	public static String replace(String cadena, String ori, String des) {
		// A null input is returned as null; ori must not be empty, because indexOf finds an empty
		// string at every position.
		if (cadena != null) {
			int pos = 0;

			while (true) {
				int indice = cadena.indexOf(ori, pos);
				if (indice != -1) {
					cadena = cadena.substring(0, indice) + des + cadena.substring(indice + ori.length());
					// Scanning resumes after the inserted text, so a replacement that contains ori
					// is not replaced again; for example replace("a+b+c", "+", " ") gives "a b c".
					pos = indice + des.length();
				} else {
					break;
				}
			}

		}

		return cadena;
	}

	/**
	 * Maps the XML Schema float type to java.lang.Float for ksoap2 envelopes; it has no state, so
	 * a new instance is created for each envelope.
	 */
	public static class MarshalFloat implements Marshal {

		@Override
		public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
				throws IOException, XmlPullParserException {
			// Reads the element's text and parses it; text that is not a number throws
			// NumberFormatException from inside the SOAP call.
			return Float.parseFloat(parser.nextText());
		}

		@Override
		public void register(SoapSerializationEnvelope envelope) {
			// The mapping applies only to the envelope passed in, so each call that exchanges
			// floats must register it again.
			envelope.addMapping(envelope.xsd, "float", Float.class, this);

		}

		@Override
		public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
			// Writes the float using Float.toString, for example 42.23 is written as "42.23".
			writer.text(obj.toString());
		}
	}

	public static boolean checkNetwork(Context ctx) {
		// True as soon as any network reports connected; the array order does not matter, because
		// the loop stops at the first match.
		boolean hayConexion = false;
		ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] redes = connec.getAllNetworkInfo();
		for (int i = 0; i < redes.length; i++) {
			if (redes[i].isConnected()) {
				hayConexion = true;
				break;
			}
		}
		if (!hayConexion) {
			// Shows a short toast when no network is connected, so this must be called from a
			// thread with a Looper, normally the main thread.
			Toast.makeText(ctx, ctx.getResources().getString(R.string.not_network), Toast.LENGTH_SHORT).show();
			return hayConexion;
		}

		return hayConexion;
	}

	public static String deleteDuplicate(String item) {
		// An address may come back as the same text twice, separated by a comma

		if (item != null && item.lastIndexOf(",") > 0) {
			// Splits at the last comma and returns one half when both halves are equal, so
			// "Rua+X,Rua+X" gives "Rua X"; otherwise the whole text only has '+' turned into
			// spaces, and a comma at index 0 is not split.
			int index = item.lastIndexOf(",");
			String param1 = item.substring(0, index);
			String param2 = item.substring(index + 1);

			if (param1.equals(param2)) {
				return replace(param1, "+", " ");
			}
		}

		return replace(item, "+", " ");
	}

	public static Address getCurrentPosition(Context ctx) {
		// Returns null when GPS is off, when there is no last known GPS fix, or when the fix lies
		// outside the fixed box below.
		final LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		// Si el GPS no está habilitado, no resulta posible
		// encontrar la localización actual.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return null;

		// Registers and immediately removes the listener around the read; the returned fix is the
		// provider's last known one and may be old.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		lm.removeUpdates(locationListener);
		if (location == null)
			return null;

		// Solo se resuelven posiciones dentro de la zona de Vigo
		double UPPER_RIGHT_LATITUDE = 42.25, UPPER_RIGHT_LONGITUDE = -8.65, LOWER_LEFT_LATITUDE = 42.16, LOWER_LEFT_LONGITUDE = -8.81;

		// The bounds are strict and use local values, not the static boundary fields; a latitude
		// of exactly 42.25 is rejected, while 42.20 with longitude -8.72 passes.
		if (location.getLatitude() <= LOWER_LEFT_LATITUDE || location.getLatitude() >= UPPER_RIGHT_LATITUDE
				|| location.getLongitude() <= LOWER_LEFT_LONGITUDE || location.getLongitude() >= UPPER_RIGHT_LONGITUDE)

		{
			return null;
		}

		// Only a fix inside the box is reverse-geocoded, and that lookup can itself return null.
		return getAddressFromPosition(ctx, location);
	}

}
