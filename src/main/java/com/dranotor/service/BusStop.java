/*
 * Carries a stop's id, name, latitud, longitud and distance as unparsed strings, with setters for
 * all of them and getters for all but distance. Because the coordinates stay as text, anything
 * that plots a stop must parse latitud and longitud itself, and any attribute that is never set
 * leaves its field null.
 */
package com.dranotor.service;

import java.io.Serializable;

/**
 * A bus stop, as read by BusStopSaxHandler from the attributes of a Parada element.
 */
public class BusStop implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;
	protected String name;
	protected String latitud;
	protected String longitud;
	protected String distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
