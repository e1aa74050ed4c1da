package com.fenvorio.driver;

import android.os.Bundle;

/**
 * One callback per server task code, ServerActions.ACTION_LOGIN to ACTION_DEVICE_ADD, each
 * receiving that task's result bundle from DriverServerHandler.
 */
public interface DriverServerInterface 
{
	void onDriverLoggedIn(Bundle data);
	void onDriverLoadData(Bundle data);
	void onDriverSearchClients(Bundle data);
	void onDriverSendPosition(Bundle data);
	void onDriverSubmitQuotation(Bundle data);
	void onDriverCancelOrder(Bundle data);
	void onDriverCheckOrder(Bundle data);
	void onDriverSendStatus(Bundle data);
	void onDriverCloseOrder(Bundle data);
	void onDriverLogout(Bundle data);
	void onDriverConfirmOrder(Bundle data);
	void onDriverCancelBid(Bundle data);
	void onDriverGetCustomerPosition(Bundle data);
	void onDriverConfirmTrip(Bundle data);
	void onDriverBeginTrip(Bundle data);
	void onDriverGetMoney(Bundle data);
	void onDriverDeviceAdd(Bundle data);
	
	/**
	 * Called for handler message ServerActions.LOCATION_UPDATED and carries no data.
	 */
	void onGPSLocationUpdated();
}
