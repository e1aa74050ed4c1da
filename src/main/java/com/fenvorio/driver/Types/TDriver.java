/*
 * Holds a driver profile that fromXML fills from SAX attributes, keeping the old value of any
 * absent attribute. It then turns supcash, a ';'-separated list of indices, into payment names
 * from Constants.Payment_types.
 */
package com.fenvorio.driver.Types;

import android.util.Log;

import com.fenvorio.driver.Constants;

import org.xml.sax.Attributes;

public class TDriver {

	public String first_name= "";
	public String last_name= "";
	public String car_type= "";
	public String phone= "";
	public String plate= "";
	public long driver_id;
	public String supported_payments;
	public double latitude;
	public double longitude;
	public boolean status_free;
	
	public String payments;
	public boolean new_status = true;
	
	public void fromXML(Attributes _attrs){
		
		String _s = _attrs.getValue("fname");
		if(_s != null) { first_name = new String(_s);}

		_s = _attrs.getValue("sname");
		if(_s != null) { last_name = new String(_s); }

		
		_s = _attrs.getValue("type");
		if(_s != null) { car_type = new String(_s); }
		
		_s = _attrs.getValue("phone");
		if(_s != null) { phone = new String(_s); }
		
		_s = _attrs.getValue("plate");
		if(_s != null) { plate = new String(_s); }
		
		_s = _attrs.getValue("supcash");		
		if(_s != null) {
			
			 supported_payments = new String(_s);
		}
		
		// Example: supcash "0;2" gives tmp "0;2;", split drops the trailing empty part, and
		// payments becomes name 0, "/ ", then name 2; an empty supcash gives ";" of length 1, so
		// payments is left as it was.
		String tmp = supported_payments + ";";
		Log.d("TDriver.constructor.FromXML()", tmp + " length = " + tmp.length() + " fname " + first_name + " cartype " + car_type + "phone " + phone);
		try
		{
			if (tmp.length() > 1)
			{
				payments = new String();
				String[] sp = tmp.split(";");
				Log.d("TDriver.constructor.FromXML()", sp.toString());
				for (int i = 0; i < sp.length; i++) {
					// A non-numeric or out-of-range entry throws, is caught below, and leaves
					// payments holding the names joined so far.
					String _name = Constants.Payment_types[Integer.parseInt(sp[i])];
					if (payments.length() != 0) payments = payments + "/ ";
					payments = payments + _name;
				}
			}
		} catch (Exception ex) {ex.printStackTrace();}		
	}
	
}
