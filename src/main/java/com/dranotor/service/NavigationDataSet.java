package com.dranotor.service;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The placemarks of a route in document order, the one being parsed, and the Ruta placemark.
 */
public class NavigationDataSet implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
	protected Placemark currentPlacemark;
	protected Placemark routePlacemark;

	public ArrayList<Placemark> getPlacemarks() {
		return placemarks;
	}

	public Placemark getCurrentPlacemark() {
		return currentPlacemark;
	}

	public void setCurrentPlacemark(Placemark currentPlacemark) {
		this.currentPlacemark = currentPlacemark;
	}

	public void addCurrentPlacemark() {
		placemarks.add(currentPlacemark);
	}

	public void setRoutePlacemark(Placemark routePlacemark) {
		this.routePlacemark = routePlacemark;
	}
}
