/*
 * Integer codes for server actions. Codes 1 to 17 select the request that DriverTaskProcessor
 * sends and become the message code its handlers receive; 100, 200–201 and 300 lie in separate
 * ranges.
 */
package com.fenvorio.driver;

public class ServerActions {
	public static final int ACTION_LOGIN = 1;
	public static final int ACTION_LOAD_DATA = 2;
	public static final int ACTION_SEARCH_CLIENTS = 3;
	public static final int ACTION_SEND_POSITION = 4;
	public static final int ACTION_SUBMIT_QUOTATION = 5;
	
	public static final int ACTION_CANCEL_ORDER = 6;
	public static final int ACTION_CHECK_ORDER = 7;
	public static final int ACTION_STATUS = 8;
	public static final int ACTION_CLOSE_ORDER = 9;
	public static final int ACTION_LOGOUT = 10;
	public static final int ACTION_CONFIRM_ORDER = 11;
	public static final int ACTION_CANCEL_BID = 12;
	public static final int ACTION_GET_CUSTOMER_POS = 13;
	public static final int ACTION_CONFIRM_TRIP = 14;
	public static final int ACTION_BEGIN_TRIP = 15;
	public static final int ACTION_GET_MONEY = 16;
	/**
	 * The only action sent with the "caction" parameter and the GET method.
	 */
	public static final int ACTION_DEVICE_ADD = 17;
	
	public static final int ERROR_IOEXCEPTION = 100;
	
	public static final int DIALOG_GPS_UNAVAILABLE = 200;
	public static final int DIALOG_GPS_TIMEDOUT = 201;
	
	public static final int LOCATION_UPDATED = 300;

}
