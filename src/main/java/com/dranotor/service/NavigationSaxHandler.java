/*
 * Parses a route-search KML response into a NavigationDataSet through SAX callbacks. Each
 * Placemark opening tag makes a new current placemark that later elements fill. Name, type, detail
 * and description text gathers in temp, coordinates text in buffer, and from, to, times and
 * distance go to a Detail created at the details tag. On closing, a placemark titled Ruta becomes
 * the route placemark and any other is added to the set. getParsedData belongs after the parse,
 * since it writes the final trimmed coordinates.
 */
package com.dranotor.service;

import static com.dranotor.service.KMLTags.*;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NavigationSaxHandler extends DefaultHandler {

	// =============================== Fields
	// ===================================

	private boolean in_kmltag = false;
	private boolean in_placemarktag = false;
	private boolean in_nametag = false;
	private boolean in_descriptiontag = false;
	private boolean in_geometrycollectiontag = false;
	private boolean in_linestringtag = false;
	private boolean in_coordinatestag = false;
	private boolean in_linestyle = false;
	private boolean in_color = false;
	private boolean in_width = false;
	private boolean in_pointtag = false;
	private boolean in_type = false;
	private boolean in_details = false;
	private boolean in_starttime = false;
	private boolean in_endtime = false;
	private boolean in_from = false;
	private boolean in_to = false;
	private boolean in_distance = false;

	/** The Buffer for the coordinates */
	private StringBuffer buffer;
	/** The Buffer for all other XML Elements */
	private StringBuilder temp = new StringBuilder();
	/** "Return-Object" - This will hold the parsed navigation data */
	private NavigationDataSet navigationDataSet = new NavigationDataSet();

	// ===========================================================
	// Methods
	// ===========================================================

	public NavigationDataSet getParsedData() {

		// The last coordinates buffer goes, trimmed, to whichever placemark is current when
		// results are read; without a coordinates element there is none.
		if (buffer != null) {
			navigationDataSet.getCurrentPlacemark().setCoordinates(buffer.toString().trim());
		}

		return navigationDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		// Replaces the dataset created with the field, so each parse starts from an empty set.
		this.navigationDataSet = new NavigationDataSet();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	/** Gets be called on opening tags like: <tag> Can provide attribute(s), when xml was like: <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (KML.equals(localName)) {
			this.in_kmltag = true;
		} else if (PLACEMARK.equals(localName)) {
			this.in_placemarktag = true;
			navigationDataSet.setCurrentPlacemark(new Placemark()); // Create a new Placemark object when the start
																	// tag is found
		} else if (NAME.equals(localName)) {
			this.in_nametag = true;
		} else if (DESCRIPTION.equals(localName)) {
			this.in_descriptiontag = true;
		} else if (GEOMETRY_COLLECTION.equals(localName)) {
			this.in_geometrycollectiontag = true;
		} else if (LINE_STRING.equals(localName)) {
			this.in_linestringtag = true;
		} else if (COORDINATES.equals(localName)) {
			this.buffer = new StringBuffer();
			// A fresh buffer at each coordinates tag keeps one placemark's points from joining the
			// previous placemark's.
			this.in_coordinatestag = true;
		} else if (LINE_STYLE.equals(localName)) {
			this.in_linestyle = true;
		} else if (COLOR.equals(localName)) {
			this.in_color = true;
		} else if (WIDTH.equals(localName)) {
			this.in_width = true;
		} else if (POINT.equals(localName)) {
			this.in_pointtag = true;
		} else if (TYPE.equals(localName)) {
			this.in_type = true;
		} else if (DETAILS.equals(localName)) {
			this.in_details = true;
			// The detail copies the placemark's title at this moment, so a name element must come
			// before details within the placemark for the detail to carry it.
			Detail detail = new Detail();
			navigationDataSet.getCurrentPlacemark().setDetail(detail);
			detail.setName(navigationDataSet.getCurrentPlacemark().getTitle());
		} else if (START_TIME.equals(localName)) {
			this.in_starttime = true;
		} else if (END_TIME.equals(localName)) {
			this.in_endtime = true;
		} else if (FROM.equals(localName)) {
			this.in_from = true;
		} else if (TO.equals(localName)) {
			this.in_to = true;
		} else if (DISTANCE.equals(localName)) {
			this.in_distance = true;
		}

		// This runs after every opening tag, matched or not, so temp holds only text following the
		// element opened most recently; for <to>B</to> it holds B at the closing tag.
		this.temp.delete(0, this.temp.length()); // clear the temp
	}

	/** Gets be called on closing tags like: </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (KML.equals(localName)) {
			this.in_kmltag = false;
		} else if (PLACEMARK.equals(localName)) {
			this.in_placemarktag = false;
			// The comparison is exact and case-sensitive: a placemark titled Ruta is stored as the
			// route, while one titled ruta or anything else joins the list.
			if(ROUTE.equals(navigationDataSet.getCurrentPlacemark().getTitle())){
				navigationDataSet.setRoutePlacemark(navigationDataSet.getCurrentPlacemark());
			}else{
				navigationDataSet.addCurrentPlacemark();
			}
		} else if (NAME.equals(localName)) {
			this.in_nametag = false;
			// Trimmed, so <name> Stop A </name> gives the title Stop A.
			navigationDataSet.getCurrentPlacemark().setTitle(this.temp.toString().trim());
		} else if (DESCRIPTION.equals(localName)) {
			this.in_descriptiontag = false;
		} else if (GEOMETRY_COLLECTION.equals(localName)) {
			this.in_geometrycollectiontag = false;
		} else if (LINE_STRING.equals(localName)) {
			this.in_linestringtag = false;
		} else if (COORDINATES.equals(localName)) {
			this.in_coordinatestag = false;
		} else if (LINE_STYLE.equals(localName)) {
			this.in_linestyle = false;
		} else if (COLOR.equals(localName)) {
			this.in_color = false;
		} else if (WIDTH.equals(localName)) {
			this.in_width = false;
		} else if (POINT.equals(localName)) {
			this.in_pointtag = false;
			// A point tag only flags the placemark; its coordinates come through the same
			// coordinates handling as lines.
			navigationDataSet.getCurrentPlacemark().setPoint(true);
		} else if (TYPE.equals(localName)) {
			this.in_type = false;

			// Example: <type> BusStop </type> trims to BusStop, which matches ignoring case and
			// sets BUS_STOP_TYPE; walk, or an empty type, sets ROUTE_TYPE.
			if (BUSSTOP_TYPE.equalsIgnoreCase(temp.toString().trim())) {
				navigationDataSet.getCurrentPlacemark().setType(Placemark.BUS_STOP_TYPE);
			} else {
				navigationDataSet.getCurrentPlacemark().setType(Placemark.ROUTE_TYPE);
			}

		} else if (DETAILS.equals(localName)) {
			this.in_details = false;
		} else if (START_TIME.equals(localName)) {
			this.in_starttime = false;
			// These fields write to the Detail made at the details opening tag, so they rely on
			// appearing inside a details element of the current placemark.
			navigationDataSet.getCurrentPlacemark().getDetail().setStartTime(temp.toString().trim());
		} else if (END_TIME.equals(localName)) {
			this.in_endtime = false;
			navigationDataSet.getCurrentPlacemark().getDetail().setEndTime(temp.toString().trim());
		} else if (FROM.equals(localName)) {
			this.in_from = false;
			navigationDataSet.getCurrentPlacemark().getDetail().setFrom(temp.toString().trim());
		} else if (TO.equals(localName)) {
			this.in_to = false;
			navigationDataSet.getCurrentPlacemark().getDetail().setTo(temp.toString().trim());
		} else if (DISTANCE.equals(localName)) {
			this.in_distance = false;
			navigationDataSet.getCurrentPlacemark().getDetail().setDistance(temp.toString().trim());
		}

	}

	/** Gets be called on the following structure: <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		if (this.in_nametag) {

			// Creates a placemark when text arrives before any Placemark tag, such as a
			// document-level name; the next Placemark opening tag replaces it as current.
			if (navigationDataSet.getCurrentPlacemark() == null) {
				navigationDataSet.setCurrentPlacemark(new Placemark());
			}

			temp.append(new String(ch, start, length));
		} else if (this.in_descriptiontag) {

			if (navigationDataSet.getCurrentPlacemark() == null) {
				navigationDataSet.setCurrentPlacemark(new Placemark());
			}

			// Description text may arrive in several chunks; temp, cleared at its opening tag,
			// gathers them and the whole text is stored again after each one.
			temp.append(ch, start, length);
			navigationDataSet.getCurrentPlacemark().setDescription(temp.toString());
		} else if (this.in_coordinatestag) {
			if (navigationDataSet.getCurrentPlacemark() == null) {
				navigationDataSet.setCurrentPlacemark(new Placemark());
			}

			this.buffer.append(ch, start, length);

			// Stores the untrimmed text gathered so far after every chunk, so the placemark holds
			// the full coordinates text once the element closes.
			navigationDataSet.getCurrentPlacemark().setCoordinates(this.buffer.toString());
		} else if (this.in_linestyle && this.in_color) {
			// Color and width are set from the chunk itself rather than from temp, and only while
			// inside LineStyle; a color outside LineStyle falls through to temp.
			navigationDataSet.getCurrentPlacemark().setColor(new String(ch, start, length));
		} else if (this.in_linestyle && this.in_width) {
			navigationDataSet.getCurrentPlacemark().setWidth(new String(ch, start, length));
		} else {
			// Text of every other element, including type, from, to, times and distance, gathers
			// here for endElement to read.
			this.temp.append(new String(ch, start, length));
		}
	}

}
