/*
 * Declares action name strings, each made of a shared dotted prefix followed by the constant's own
 * name, such as ACTION_LOGIN ending in ACTION_LOGIN.
 */
package com.fenvorio.driver;

public class DriverActions {
	/**
	 * These are compile-time constant strings, so Java copies the value itself into any class
	 * compiled against them; changing a value means recompiling the code that uses it.
	 */
	public final static String ACTION_LOGIN =				"ITCreate.Taxi.Driver.ACTION_LOGIN";
	public final static String ACTION_MAIN_ACTIVITY = 		"ITCreate.Taxi.Driver.ACTION_MAIN_ACTIVITY";
	public final static String ACTION_TABS_ACTIVITY = 		"ITCreate.Taxi.Driver.ACTION_TABS_ACTIVITY";
	public final static String ACTION_CURRENT_RENT = 		"ITCreate.Taxi.Driver.ACTION_CURRENT_RENT";
	public final static String ACTION_SETTINGS = 			"ITCreate.Taxi.Driver.ACTION_SETTINGS";
	public final static String ACTION_ORDERS_HISTORY = 	"ITCreate.Taxi.Driver.ACTION_ORDERS_HISTORY";
	public final static String ACTION_FUTURE_JOB =			"ITCreate.Taxi.Driver.ACTION_FUTURE_JOB";
	public final static String ACTION_MAKE_QUOTATION =		"ITCreate.Taxi.Driver.ACTION_MAKE_QUOTATION";
	public final static String ACTION_MAKE_AGENT_QUOTATION =		"ITCreate.Taxi.Driver.ACTION_MAKE_AGENT_QUOTATION";
	public final static String ACTION_FUTURE_RENT =		"ITCreate.Taxi.Driver.ACTION_FUTURE_RENT";
	public final static String ACTION_DRIVER_RENT_GROUP =		"ITCreate.Taxi.Driver.ACTION_DRIVER_RENT_GROUP";
	public final static String ACTION_DRIVER_FUTURE_GROUP =		"ITCreate.Taxi.Driver.ACTION_DRIVER_FUTURE_GROUP";
	public final static String ACTION_DRIVER_MONITOR_CUSTOMER =		"ITCreate.Taxi.Driver.ACTION_DRIVER_MONITOR_CUSTOMER";
	


}
