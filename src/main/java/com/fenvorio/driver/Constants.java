/*
 * Holds shared settings: the server endpoint, request timeouts and method names, payment type
 * labels, scheduling intervals, and the status codes that ConnectionStatus switches on.
 */
package com.fenvorio.driver;

public class Constants {
	public static final String SERVER_URL =				"https://www.taxi-service.example/xml.php";
	public final static int READ_TIMEOUT = 				30000;
	public final static int CONNECT_TIMEOUT = 			30000;
	public final static String METHOD =					"POST";
	public final static String METHOD_GET =				"GET";
	public static final String APP_USER_AGENT = 			"CarRent.DriverAPP";
	
	/**
	 * Index 0 is an empty label, so the first named type, Cash, sits at index 1.
	 */
	public static final String[] Payment_types={
		"",
		"Cash",
		"Credit card",
		"Account",
		"Cabcharge"
	};//payment types
	
	
	public static final int SCHEDULE_CHECK_INTERVAL = 10*1000;
	/**
	 * 4*100*1000 evaluates to 400000; DriverActivity passes this value to addSchedule for its
	 * order checks.
	 */
	public static final int SCHEDULE_ADD_REQUEST =  4*100*1000;
	
	
	public static final int CONNECTION_STATUS_OK=1;
	public static final int CONNECTION_STATUS_WARNING=2;
	public static final int CONNECTION_STATUS_CRITICAL=3;

}
