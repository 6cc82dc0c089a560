/*
 * Holds the element, attribute and text values that the SAX handlers in this package match
 * against. The handlers import them statically and compare localName, attribute names or trimmed
 * text with them directly.
 */
package com.dranotor.service;

public class KMLTags {

	//Result from route search.
	public static final String KML = "kml";
	public static final String DESCRIPTION = "description";
	public static final String LINE_STYLE = "LineStyle";
	public static final String WIDTH = "width";
	public static final String COLOR = "color";
	public static final String PLACEMARK = "Placemark";
	public static final String NAME = "name";
	public static final String GEOMETRY_COLLECTION = "GeometryCollection";
	public static final String LINE_STRING = "LineString";
	public static final String COORDINATES = "coordinates";
	public static final String POINT = "Point";
	public static final String TYPE = "type";
	public static final String DETAILS = "details";
	public static final String TO = "to";
	public static final String FROM = "from";
	public static final String START_TIME = "starttime";
	public static final String END_TIME = "endtime";
	public static final String ROUTE_TYPE = "route";
	/**
	 * ROUTE and RUTA share the value Ruta: NavigationSaxHandler compares a placemark's title with
	 * ROUTE, while BusInfoSaxHandler matches an element name with RUTA.
	 */
	public static final String ROUTE = "Ruta";
	public static final String DISTANCE = "distance";
	/**
	 * Compared case-insensitively with a trimmed type element's text; any other value counts as a
	 * route.
	 */
	public static final String BUSSTOP_TYPE = "busstop";
	public static final String MULTI_GEOMETRY = "MultiGeometry";
	
	// Bus stop search
	public static final String PARADAS = "Paradas";
	public static final String PARADA = "Parada";
	public static final String NOMBRE = "nombre";
	public static final String LATITUD = "latitud";
	public static final String LONGITUD = "longitud";
	public static final String DISTANCIA = "distancia";

	// Bus Info
	public static final String ESTIMACIONES = "Estimaciones";
	public static final String LINEA = "Linea";
	public static final String RUTA = "Ruta";
	public static final String MINUTOS = "minutos";
	public static final String METROS = "metros";
	
	//Envelope
	public static final String NEW_DATA_SET = "NewDataSet";
	/**
	 * Read as an attribute of Parada rather than matched as an element name.
	 */
	public static final String ID_PARADA = "idparada";
	
	/**
	 * Private constructor keeps the class from being instantiated, since it only groups constants.
	 */
	private KMLTags(){

	}
}
