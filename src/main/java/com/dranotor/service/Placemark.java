/*
 * Holds a placemark's title, description, coordinates, colour and width as raw strings, together
 * with a point flag, a type and an optional Detail for its step. A placemark counts as ROUTE_TYPE
 * unless a reader calls setType.
 */
package com.dranotor.service;

import java.io.Serializable;

/**
 * A KML placemark of a route: a path (ROUTE_TYPE) or a point such as a bus stop (BUS_STOP_TYPE).
 */
public class Placemark implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int ROUTE_TYPE = 0;
	public static final int BUS_STOP_TYPE = 1;

	protected String title;
	protected String description;
	/**
	 * Kept as the raw KML text, one longitude,latitude[,altitude] entry per line, as RoutePathTest
	 * feeds it; parsing is left to whoever reads it.
	 */
	protected String coordinates;
	/**
	 * setPath reads this as ARGB hex, so FF2E7D32 becomes paint colour 0xFF2E7D32. Text that is
	 * not hex leaves the path with no paint.
	 */
	protected String color;
	protected String width;
	protected boolean point;
	/**
	 * This default decides the kind of every placemark whose reader never sets a type.
	 */
	protected int type = ROUTE_TYPE;
	protected Detail detail;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setPoint(boolean point) {
		this.point = point;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}
}
