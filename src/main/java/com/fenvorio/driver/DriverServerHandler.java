package com.fenvorio.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvorio.driver2.R;

/**
 * Routes result messages from server tasks and GPS events to the owning activity by message code.
 */
public class DriverServerHandler extends Handler{
	
	DriverServerInterface  _dsi = null;
	Activity _activity = null;
	public DriverServerHandler(DriverServerInterface dsi)
	{
		super();
		_dsi = dsi;
		// dsi must also be an Activity; any other implementation throws ClassCastException here.
		_activity = (Activity)dsi;
	}
	
	
	/**
	 * Returns true and shows a dialog when the bundle's error flag is set. The message is the
	 * string resource mapped from "data", or the raw "r0" text when the mapping is 0.
	 */
	public boolean checkError(Bundle b)
	{
		boolean _result = false;
		try{
			if(b.getBoolean("error"))
			{
				_result = true;
				
				// The parent is used while hosted inside an activity group. Otherwise the activity
				// itself shows the dialog.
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
		Bundle b = (Bundle) msg.obj;
		
		Context _c = _activity.getParent();
		if(_c==null)
		{
			_c = _activity;
		}
		
		// Codes 1 to 17 match the task codes passed to DriverTask, such as 5 for submit quotation
		// and 12 for cancel bid.
		switch (msg.what) 
		{
			case 1:
			{
				// Only login shows the error dialog here. The other codes pass the bundle
				// unchecked to their callbacks.
				checkError(b);
				_dsi.onDriverLoggedIn(b);
				
                break;
			}
            case 2:
			{
				_dsi.onDriverLoadData(b);
                break;
			}
            case 3:
			{
				_dsi.onDriverSearchClients(b);
                break;
			}
            case 4:{
                _dsi.onDriverSendPosition(b);
                break;
            }
            case 5:{
                _dsi.onDriverSubmitQuotation(b);
                break;
            }
            case 6:{
                _dsi.onDriverCancelOrder(b);
                break;
            }
            case 7:{
                _dsi.onDriverCheckOrder(b);
                break;
            }
            case 8:{
                _dsi.onDriverSendStatus(b);
                break;
            }
            case 9:{
                _dsi.onDriverCloseOrder(b);
                break;
            }
            case 10:{
                _dsi.onDriverLogout(b);
                break;
            }
            case 11:{
                _dsi.onDriverConfirmOrder(b);
                break;
            }
            case 12:{
                _dsi.onDriverCancelBid(b);
                break;
            }
            case 13:{
                _dsi.onDriverGetCustomerPosition(b);
                break;
            }
            case 14:{
                _dsi.onDriverConfirmTrip(b);
                break;
            }
            case 15:{
                _dsi.onDriverBeginTrip(b);
                break;
            }
            case 16:{
                _dsi.onDriverGetMoney(b);
                break;
            }
            case 17:{
                _dsi.onDriverDeviceAdd(b);
                break;
            }
            // network error
            case 100:
            {
                Utils.alert(_c, R.string.s_error, R.string.s_network_unavailable).show();
                break;
            }
            // GPS error
            case 200:
            {
            	DriverApplication _da = DriverApplication._instance;
            	// Repeated GPS errors show a dialog only when the application allows the next
            	// notification, then record the time.
            	if(_da.isNextGPSNotifyTime()){
                    Utils.alert(_c, R.string.s_error, R.string.s_gps_unavailable).show();
            		_da.setLastGPSNotify();
            	}
                break;
            }
            // GPS timeout
            case 201:
            {
            	DriverApplication _da = DriverApplication._instance;
            	if(_da.isNextGPSTimeoutTime()){
                    Utils.alert(_c, R.string.s_error, R.string.s_gps_update_timeout).show();
            		_da.setLastGPSTimeout();
            	}
                break;
            }
            // GPS location updated
            case 300:
            {
                _dsi.onGPSLocationUpdated();
                break;
            }
            
            
            default:
            {
            	super.handleMessage(msg);
            	break;	
            }
        }
	}

	
}
