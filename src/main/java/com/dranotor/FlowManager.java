package com.dranotor;

/**
 * 
 * Class whose main objective is to manage the data flow in the application.
 * 
 */
public class FlowManager {

	/** Address name key. **/
	public static final String ADDRESS_NAME_DATA = "AddressNameData";
	/** Address name list key. **/
	public static final String ADDRESS_NAME_LIST = "AddressNameList";
	/** Address key. **/
	public static final String ADDRESS_DATA = "AddressData";
	/** Bus data list key */
	public static final String BUS_DATA_LIST = "BusDataList";
	/** Bus Stop key */
	public static final String BUS_STOP_DATA_LIST = "BusStopDataList";
	/** Bundle data browse code key. **/
	public static final String CODE_KEY = "Code";
	/** Position address data. **/
	public static final String POSITION_ADDRESS_DATA = "PositionAddressData";
	/** Source date data. **/
	public static final String SOURCE_DATE_DATA = "SourceDateData";
	/** Source address data. **/
	public static final String SOURCE_ADDRESS_DATA = "SourceAddressData";
	/** Destination date data. **/
	public static final String DESTINATION_DATE_DATA = "DestinationDateData";
	/** Destination address data. **/
	public static final String DESTINATION_ADDRESS_DATA = "DestinationAddressData";

	/** Longitude data. **/
	public static final String LONGITUDE_DATA = "LongitudeData";
	/** Latitude data. **/
	public static final String LATITUDE_DATA = "LatitudeData";
	/** Route data. **/
	public static final String ROUTE_DATA = "RouteData";
	/** Calendar data. **/
	public static final String CALENDAR_DATA = "CalendarData";	
	
    /**
     * Bus stop name key; BusStopActivity shows it only when present.
     */
    public static final String NAME_DATA = "NameData";
	
	/**
	 * Key for an error message text.
	 */
	public static final String ERROR_MESSAGE = "ErrorMessage";

	/** Retrieve source name action. */
	public static final int RETRIEVE_SOURCE_NAME = 1;
	/** Retrieve destiny name action. */
	public static final int RETRIEVE_DESTINY_NAME = 2;
	/** Set source time action. */
	public static final int SET_SOURCE_TIME = 3;
	/** Set destination time action. */
	public static final int SET_DESTINATION_TIME = 4;
	/** Calculate route action. */
	public static final int ROUTE = 5;
	
	/** Retrieve position name action. */
	public static final int RETRIEVE_POSITION_NAME = 6;
	/**
	 * Equal to RETRIEVE_POSITION_NAME (6), so RetrieveLocation handles this code with the position
	 * marker.
	 */
	public static final int RETRIEVE_BUS_STOP = 6;
	
	/**
	 * Not one of the action codes above, which start at 1.
	 */
	public static final int SOURCE_POSITION = 0;

}
