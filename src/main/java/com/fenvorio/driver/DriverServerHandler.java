/*
 * Routes the results of background server tasks to an activity that implements
 * DriverServerInterface. Each Message carries a task code in what and the task's result Bundle in
 * obj. The code picks the matching callback, or shows an alert for network and GPS errors. Because
 * the constructor casts the interface to Activity, only an Activity may be passed in. Alerts are
 * attached to the parent activity when there is one, otherwise to the activity itself.
 */
package com.fenvorio.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvorio.driver2.R;

public class DriverServerHandler extends Handler{
	
	DriverServerInterface  _dsi = null;
	Activity _activity = null;
	public DriverServerHandler(DriverServerInterface dsi)
	{
		super();
		_dsi = dsi;
		_activity = (Activity)dsi;
	}
	
	
	/**
	 * Returns true when the bundle's "error" flag is set, and then shows an alert. The message is
	 * a string resource looked up by the bundle's "data" value through FLCI._instance._entries, or
	 * the raw "r0" text when that lookup gives 0. Any exception is printed and swallowed; the
	 * result then reflects only whether the flag was read as true.
	 */
	public boolean checkError(Bundle b)
	{
		boolean _result = false;
		try{
			if(b.getBoolean("error"))
			{
				_result = true;
				
				Activity _c = _activity.getParent();
				if(_c==null){
					_c = _activity;
				}
				AlertDialog _ad = Utils.alert(_c) ;
				_ad.setTitle("");
				int _s_id = FLCI._instance._entries.get(b.getString("data"));
				if(_s_id==0)
					_ad.setMessage(b.getString("r0"));
				else
					_ad.setMessage(_c.getString(_s_id));
				
				_ad.show();
				
				
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return _result;
	}
	public void handleMessage(Message msg) 
	{
		// Every server task result is expected to arrive as a Bundle in obj; the GPS and network
		// cases ignore it.
		Bundle b = (Bundle) msg.obj;
		
		Context _c = _activity.getParent();
		if(_c==null)
		{
			_c = _activity;
		}
		
		// The task codes passed to DriverTask come back as the message codes.
		switch (msg.what) 
		{
			case ServerActions.ACTION_LOGIN:
			{
				checkError(b);
				// The login callback runs whether or not checkError showed an alert; the other
				// task codes skip checkError.
				_dsi.onDriverLoggedIn(b);
				
                break;
			}
            case ServerActions.ACTION_LOAD_DATA:
			{
				_dsi.onDriverLoadData(b);
                break;
			}
            case ServerActions.ACTION_SEARCH_CLIENTS:
			{
				_dsi.onDriverSearchClients(b);
                break;
			}
            case ServerActions.ACTION_SEND_POSITION:{
                _dsi.onDriverSendPosition(b);
                break;
            }
            case ServerActions.ACTION_SUBMIT_QUOTATION:{
                _dsi.onDriverSubmitQuotation(b);
                break;
            }
            case ServerActions.ACTION_CANCEL_ORDER:{
                _dsi.onDriverCancelOrder(b);
                break;
            }
            case ServerActions.ACTION_CHECK_ORDER:{
                _dsi.onDriverCheckOrder(b);
                break;
            }
            case ServerActions.ACTION_STATUS:{
                _dsi.onDriverSendStatus(b);
                break;
            }
            case ServerActions.ACTION_CLOSE_ORDER:{
                _dsi.onDriverCloseOrder(b);
                break;
            }
            case ServerActions.ACTION_LOGOUT:{
                _dsi.onDriverLogout(b);
                break;
            }
            case ServerActions.ACTION_CONFIRM_ORDER:{
                _dsi.onDriverConfirmOrder(b);
                break;
            }
            case ServerActions.ACTION_CANCEL_BID:{
                _dsi.onDriverCancelBid(b);
                break;
            }
            case ServerActions.ACTION_GET_CUSTOMER_POS:{
                _dsi.onDriverGetCustomerPosition(b);
                break;
            }
            case ServerActions.ACTION_CONFIRM_TRIP:{
                _dsi.onDriverConfirmTrip(b);
                break;
            }
            case ServerActions.ACTION_BEGIN_TRIP:{
                _dsi.onDriverBeginTrip(b);
                break;
            }
            case ServerActions.ACTION_GET_MONEY:{
                _dsi.onDriverGetMoney(b);
                break;
            }
            case ServerActions.ACTION_DEVICE_ADD:{
                _dsi.onDriverDeviceAdd(b);
                break;
            }
            // network error
            case ServerActions.ERROR_IOEXCEPTION:
            {
                Utils.alert(_c, R.string.s_error, R.string.s_network_unavailable).show();
                break;
            }
            // GPS error
            case ServerActions.DIALOG_GPS_UNAVAILABLE:
            {
            	// The alert is shown only when the application says enough time has passed, and
            	// showing it records the time, which throttles repeated GPS alerts.
            	DriverApplication _da = DriverApplication._instance;
            	if(_da.isNextGPSNotifyTime()){
                    Utils.alert(_c, R.string.s_error, R.string.s_gps_unavailable).show();
            		_da.setLastGPSNotify();
            	}
                break;
            }
            // GPS timeout
            case ServerActions.DIALOG_GPS_TIMEDOUT:
            {
            	DriverApplication _da = DriverApplication._instance;
            	// Same throttling as above, with its own timeout timestamps kept by the
            	// application.
            	if(_da.isNextGPSTimeoutTime()){
                    Utils.alert(_c, R.string.s_error, R.string.s_gps_update_timeout).show();
            		_da.setLastGPSTimeout();
            	}
                break;
            }
            // GPS location updated
            case ServerActions.LOCATION_UPDATED:
            {
                _dsi.onGPSLocationUpdated();
                break;
            }
            
            
            default:
            {
            	// Unknown codes go to the base Handler.
            	super.handleMessage(msg);
            	break;	
            }
        }
	}

	
}
