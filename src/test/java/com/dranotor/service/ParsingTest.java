/*
 * Feeds inline XML strings through the service package's SAX handlers and checks the lists they
 * build. It also checks RouteService's helpers that turn typed text and Address objects into query
 * strings and clean up answers. The shared parse helper returns its handler, so tests chain
 * getParsedData and can reuse a handler for a second parse.
 */
package com.dranotor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

	/** Parses as RouteService does. */
	static <H extends DefaultHandler> H parse(H handler, String xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness gives handlers local element names, which the KML test needs since
		// its root declares a default namespace.
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void navigationHandlerReadsStepsStopsAndKeepsTheRouteApart() throws Exception {
		// Four placemarks: a walking step with details, style and line; a bus stop with a point; a
		// destination with an escaped ampersand and an unknown type; and one named Ruta holding
		// only a line.
		NavigationDataSet set = parse(new NavigationSaxHandler(), "<kml xmlns=\"http://earth.google.com/kml/2.2\">"
				+ "<Placemark><name>Andar</name><details><starttime>08:00</starttime><endtime>08:04</endtime>"
				+ "<from>Porta do Sol</from><to>Príncipe</to><distance>300</distance></details>"
				+ "<Style><LineStyle><color>FF757575</color><width>5</width></LineStyle></Style>"
				+ "<LineString><coordinates>-8.72,42.23,0\n-8.71,42.24,0</coordinates></LineString></Placemark>"
				+ "<Placemark><name>Príncipe</name><type>BusStop</type><Point><coordinates>-8.722,42.2368,0</coordinates>"
				+ "</Point></Placemark><Placemark><name>Destino</name><description>Porto &amp; Bouzas</description><type>x</type>"
				+ "</Placemark><Placemark><name>Ruta</name><LineString><coordinates> -8.7,42.2,0 </coordinates>"
				+ "</LineString></Placemark></kml>").getParsedData();
		List<Placemark> placemarks = set.getPlacemarks();
		// Three, not four: the Ruta placemark is kept apart in routePlacemark instead of the list.
		assertEquals(3, placemarks.size());
		Detail walk = placemarks.get(0).getDetail();
		assertEquals("Andar|08:00|08:04|Porta do Sol|300", walk.getName() + "|" + walk.getStartTime() + "|"
				+ walk.getEndTime() + "|" + walk.getFrom() + "|" + walk.getDistance());
		assertEquals("FF757575", placemarks.get(0).getColor());
		assertEquals("5", placemarks.get(0).getWidth());
		// With no type element, or with the type x below, a placemark counts as a route; only
		// BusStop gives the stop type.
		assertEquals(Placemark.ROUTE_TYPE, placemarks.get(0).getType());
		assertEquals(Placemark.BUS_STOP_TYPE, placemarks.get(1).getType());
		assertEquals("-8.722,42.2368,0", placemarks.get(1).getCoordinates());
		assertEquals(Placemark.ROUTE_TYPE, placemarks.get(2).getType());
		assertEquals("Porto & Bouzas", placemarks.get(2).getDescription());
		assertEquals("-8.7,42.2,0", set.routePlacemark.getCoordinates());
	}

	@Test
	public void navigationHandlerGivesEmptyResultsWithoutCoordinates() throws Exception {
		// An empty document gives an empty list, not null, and a placemark with only a name is
		// still kept, titled by it.
		assertEquals(0, parse(new NavigationSaxHandler(), "<kml/>").getParsedData().getPlacemarks().size());
		assertEquals("Origen", parse(new NavigationSaxHandler(), "<kml><Placemark><name>Origen</name></Placemark></kml>")
				.getParsedData().getPlacemarks().get(0).getTitle());
	}

	@Test
	public void busStopHandlerReadsEachStopFromItsAttributes() throws Exception {
		// The first stop holds every value in attributes; the second gives its name only as a
		// child element, which is not read.
		BusStopSaxHandler handler = parse(new BusStopSaxHandler(), "<NewDataSet><Paradas>"
				+ "<Parada idparada=\"14\" nombre=\"Praza de España\" latitud=\"42.2318\" longitud=\"-8.7113\" distancia=\"35\"/>"
				+ "<Parada idparada=\"55\" latitud=\"42.2342\"><nombre>ignored</nombre></Parada></Paradas></NewDataSet>");
		List<BusStop> stops = handler.getParsedData();
		assertEquals(2, stops.size());
		assertEquals("14|Praza de España|42.2318|-8.7113", stops.get(0).getId() + "|" + stops.get(0).getName() + "|"
				+ stops.get(0).getLatitud() + "|" + stops.get(0).getLongitud());
		assertEquals("55", stops.get(1).getId());
		assertNull(stops.get(1).getName());
		assertNull(stops.get(1).getLongitud());
		// Reusing the handler on an empty set returns no stops, so each parse starts a new list
		// instead of keeping the two above.
		assertEquals(0, parse(handler, "<NewDataSet/>").getParsedData().size());
	}

	@Test
	public void busInfoHandlerReadsTrimmedFieldsOfEachEstimate() throws Exception {
		// Whitespace and newlines around values are trimmed, the Other element is skipped, and the
		// second estimate has no Ruta.
		List<BusInfo> buses = parse(new BusInfoSaxHandler(), "<NewDataSet><Estimaciones>\n <Linea> 4C </Linea>"
				+ "<Ruta>Praza de España - Samil</Ruta><minutos>7</minutos><metros>2100</metros></Estimaciones>"
				+ "<Other>skipped</Other><Estimaciones><Linea>10</Linea><minutos>\n3\n</minutos></Estimaciones>"
				+ "</NewDataSet>").getParsedData();
		assertEquals(2, buses.size());
		assertEquals("4C|Praza de España - Samil|7", buses.get(0).getLinea() + "|" + buses.get(0).getRuta() + "|"
				+ buses.get(0).getMinutos());
		assertEquals("10|null|3", buses.get(1).getLinea() + "|" + buses.get(1).getRuta() + "|" + buses.get(1).getMinutos());
	}

	@Test
	public void textHelpersMakeAddressesAndAnswersReadable() {
		// Spaces at the ends and around the comma are dropped, and inner spaces become plus signs.
		assertEquals("Rúa+do+Príncipe,22", RouteService.parseAddressName(" Rúa do Príncipe , 22 "));
		// Mis-decoded letter pairs, numeric character references and &apos; all come back as the
		// characters shown.
		assertEquals("España á í 'x'", RouteService.repairKMLResponse("Espa\u00c3\u00b1a &#225; \u00c3~ &apos;x&apos;"));
		assertEquals("aXaXa", RouteService.replace("a--a--a", "--", "X"));
		// When both comma halves are equal only one is kept; either way plus signs go back to
		// spaces.
		assertEquals("Praza de España", RouteService.deleteDuplicate("Praza+de+España,Praza+de+España"));
		assertEquals("Porta do Sol,Vigo", RouteService.deleteDuplicate("Porta+do+Sol,Vigo"));

		Address address = new Address(Locale.getDefault());
		address.setThoroughfare("Rúa do Príncipe");
		address.setFeatureName("22");
		// Thoroughfare and feature name are joined with a comma. The name is kept once when both
		// are the same, and an address line, once set, is used instead.
		assertEquals("Rúa do Príncipe,22", RouteService.getNameFromAddress(address));
		assertEquals("Rúa+do+Príncipe,22", RouteService.parseAddressName(address));
		address.setFeatureName("Rúa do Príncipe");
		assertEquals("Rúa do Príncipe", RouteService.getNameFromAddress(address));
		address.setAddressLine(0, "Rúa do Príncipe 22, Vigo");
		assertEquals("Rúa do Príncipe 22, Vigo", RouteService.getNameFromAddress(address));
	}
}
