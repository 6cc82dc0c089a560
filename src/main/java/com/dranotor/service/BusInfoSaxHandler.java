/*
 * Turns an XML response of Estimaciones records into a list of BusInfo objects, driven by a SAX
 * parser's callbacks. startDocument creates the list, and each Estimaciones opening tag creates a
 * BusInfo. The Linea, Ruta, minutos and metros elements fill that BusInfo from text gathered in
 * one shared buffer. Closing Estimaciones appends the record, and callers read getParsedData after
 * the parse ends.
 */
package com.dranotor.service;

import static com.dranotor.service.KMLTags.*;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BusInfoSaxHandler extends DefaultHandler {

	// =============================== Fields
	// ===================================
	private List<BusInfo> busInfoDataSet;
	/**
	 * The record being filled; it is set only at an Estimaciones opening tag, so the four field
	 * elements must sit inside one to land on the right record.
	 */
	private BusInfo currentBusInfo;
	private boolean in_newdatasettag = false;
	private boolean in_estimacionestag = false;
	private boolean in_linetag = false;
	private boolean in_rutatag = false;
	private boolean in_minutostag = false;
	private boolean in_metrostag = false;
	/**
	 * Shared text buffer, replaced with an empty one at each of the four field tags, so it holds
	 * only the text of the field opened most recently.
	 */
	private StringBuffer buffer;

	// ===========================================================
	// Methods
	// ===========================================================

	public List<BusInfo> getParsedData() {
		// Null until startDocument runs; each parse replaces it with a new list, so a list
		// returned earlier keeps its own records.
		return this.busInfoDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		this.busInfoDataSet = new ArrayList<BusInfo>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	/** Gets be called on opening tags like: <tag> Can provide attribute(s), when xml was like: <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (NEW_DATA_SET.equals(localName)) {
			this.in_newdatasettag = true;
		} else if (ESTIMACIONES.equals(localName)) {
			this.in_estimacionestag = true;
			this.currentBusInfo = new BusInfo();
		} else if (LINEA.equals(localName)) {
			this.in_linetag = true;
			this.buffer = new StringBuffer();
		} else if (RUTA.equals(localName)) {
			this.in_rutatag = true;
			this.buffer = new StringBuffer();
		} else if (MINUTOS.equals(localName)) {
			this.in_minutostag = true;
			this.buffer = new StringBuffer();
		} else if (METROS.equals(localName)) {
			this.in_metrostag = true;
			this.buffer = new StringBuffer();
		}
	}

	/** Gets be called on closing tags like: </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (NEW_DATA_SET.equals(localName)) {
			this.in_newdatasettag = false;
		} else if (ESTIMACIONES.equals(localName)) {
			this.in_estimacionestag = false;
			// Appends the same object the field tags filled, so records appear in document order;
			// an Estimaciones with no fields is still added.
			this.busInfoDataSet.add(currentBusInfo);
		} else if (LINEA.equals(localName)) {
			this.in_linetag = false;
			this.currentBusInfo.setLinea(this.buffer.toString().trim());
		} else if (RUTA.equals(localName)) {
			this.in_rutatag = false;
			this.currentBusInfo.setRuta(this.buffer.toString().trim());
		} else if (MINUTOS.equals(localName)) {
			this.in_minutostag = false;
			// Text is trimmed and kept as a string: <minutos> 5 </minutos> is stored as 5, with no
			// number conversion here.
			this.currentBusInfo.setMinutos(this.buffer.toString().trim());
		} else if (METROS.equals(localName)) {
			this.in_metrostag = false;
			this.currentBusInfo.setMetros(this.buffer.toString().trim());
		}


	}

	/** Gets be called on the following structure: <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside the four field elements, such as whitespace between records, is dropped; a
		// field's text may arrive in several chunks, which all append to the one buffer.
		if (this.in_linetag || this.in_rutatag || this.in_minutostag || this.in_metrostag) {
			this.buffer.append(new String(ch, start, length));
		}
	}

}
