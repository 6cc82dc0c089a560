/*
 * Holds four strings, linea, ruta, minutos and metros, with a setter for each and getters for all
 * but metros. Nothing is parsed or checked, so numeric values stay as text and an unset field
 * stays null.
 */
package com.dranotor.service;

import java.io.Serializable;

/**
 * Next bus of one line at a stop, as read by BusInfoSaxHandler.
 */
public class BusInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String linea;
	protected String ruta;
	protected String minutos;
	protected String metros;

	public String getLinea() {
		return linea;
	}

	public void setLinea(String linea) {
		this.linea = linea;
	}

	public String getRuta() {
		return ruta;
	}

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public String getMinutos() {
		return minutos;
	}

	public void setMinutos(String minutos) {
		this.minutos = minutos;
	}

	public void setMetros(String metros) {
		this.metros = metros;
	}
}
