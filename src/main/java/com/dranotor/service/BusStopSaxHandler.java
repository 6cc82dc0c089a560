/*
 * Builds a list of BusStop objects from a SAX parse in which each Parada element carries its whole
 * record as attributes. startDocument creates the list, a Parada opening tag creates and fills a
 * BusStop, and the matching closing tag appends it; element text is never read.
 */
package com.dranotor.service;

import static com.dranotor.service.KMLTags.*;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BusStopSaxHandler extends DefaultHandler {

	// =============================== Fields
	// ===================================

	private boolean in_parada = false;
	
	/**
	 * Null until startDocument runs; each parse replaces it with a new list.
	 */
	private List<BusStop> busStopDataSet;
	protected BusStop currentBusStop;

	// ===========================================================
	// Methods
	// ===========================================================

	public List<BusStop> getParsedData() {
		return this.busStopDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		this.busStopDataSet = new ArrayList<BusStop>();
	}

	/** Gets be called on opening tags like: <tag> Can provide attribute(s), when xml was like: <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (PARADA.equals(localName)) {
			this.in_parada = true;
			this.currentBusStop =  new BusStop();
			
			// Each attribute is optional: a missing one leaves its setter uncalled, and values
			// pass through as raw strings, so coordinates and distance are not parsed here.
			String current = atts.getValue(ID_PARADA);
			if(current != null) this.currentBusStop.setId(current);
			
			current = atts.getValue(LATITUD);
			if(current != null) this.currentBusStop.setLatitud(current);
			
			current = atts.getValue(LONGITUD);
			if(current != null) this.currentBusStop.setLongitud(current);
			
			current = atts.getValue(DISTANCIA);
			if(current != null) this.currentBusStop.setDistance(current);
			
			current = atts.getValue(NOMBRE);
			if(current != null) this.currentBusStop.setName(current);
			
		}
	}

	/** Gets be called on closing tags like: </tag> */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (PARADA.equals(localName)) {
			// Added at the closing tag; a Parada with no attributes still yields an entry.
			this.busStopDataSet.add(this.currentBusStop);
		}	
	}	
}
