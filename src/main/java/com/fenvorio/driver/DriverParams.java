/*
 * Holds the intent extra key used to pass an order id between screens.
 */
package com.fenvorio.driver;

public class DriverParams {
	public static final String ORDER_ID = "ITCreate.Taxi.Driver.order_id";
}
