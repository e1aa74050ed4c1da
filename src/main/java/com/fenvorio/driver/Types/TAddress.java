/*
 * Holds one address and its map point, filled by parse from a '*'-separated server string. The
 * parts are read by position, not by key, and toString writes them back in the same order. parse
 * sets the text fields part by part and replaces _gp only once, after the loop, so the lat and lng
 * from parts 0 and 1 both reach it.
 */
package com.fenvorio.driver.Types;

import android.util.Log;

import com.google.android.maps.GeoPoint;

/**
 * Object that represents an address received from the server
 * */
public class TAddress {

	public String 		address 	= "";
	/** Fields that represent different parts of Address */
	public String 		suburb 		= "";
	public String 		addr1 		= "";
	public String 		addr2 		= "";
	public String 		street_number = "";
	public String 		street_name = "";
	public String 		post_code 	= "";
	public String		country		= "";
	public String 		city 		= "";
	public String 		state		= ""; 
	public String 		locality	= "";
	public String 		admin_area	= "";
	public String 		subLocality	= "";
	/** Representation of Address on Google map */
	public GeoPoint 	_gp 		= new GeoPoint(0, 0);

	/** Parses the '*'-separated string that server returns and sets 
	 * fields of TAddress
	 * @param _data String that returned from Server*/
	public void parse(String _data) {
		double lat = 0, lng = 0;

		// Example: "lat=-33.86*lng=151.2*postal_code=2000" gives three parts, so part 0 sets lat,
		// part 1 sets lng and part 2 sets post_code, whatever their keys say.
		String[] _parts	= _data.split("\\*");

		for (int i = 0 ; i < _parts.length; i++){

			String[] 	_pair	= _parts[i].split("=");

			try {
				// A part with nothing after '=' splits to one element, so "postal_code=" leaves
				// post_code unchanged; a number that fails to parse is swallowed by the catch and
				// leaves lat or lng at 0.
				if (_pair.length > 1){

					Log.d("Tadress " + i + " ----- > ", _parts[i]);

					switch(i){
					case 0:
						lat = Double.parseDouble(_pair[1]);
						break;
					case 1:
						lng = Double.parseDouble(_pair[1]);
						break;
					case 2:
						post_code = new String(_pair[1]);
						break;
					case 3:
						street_number = new String(_pair[1]);
						break;
					case 4:
						street_name = new String(_pair[1]);
						break;
					case 5:
						locality = new String(_pair[1]);
						suburb	= locality;
						break;
					case 6:
						subLocality = new String(_pair[1]);
						break;
					case 7:
						admin_area = new String(_pair[1]);
						break;
					case 8:
						country = new String(_pair[1]);
						break;
					}
				}
			} catch (Exception ex){}

			// Runs after every part, so addr1 and addr2 end up built from the last values seen;
			// both fields start as "" and are never set to null, so the check always passes.
			if (street_name != null && street_number != null){
				addr1 = street_name + " " + street_number;
				addr2 = locality;
				suburb = locality;
			}
		}
		// -33.86 becomes (int)(-33860000.0) = -33860000; the cast truncates toward zero.
		_gp	= new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
	}

	@Override
	public String toString() {
		StringBuffer _sb = new StringBuffer();

		// Dividing the E6 value by 1e6 turns -33860000 back into -33.86; the key order matches the
		// positions that parse expects.
		_sb.append("lat=" + _gp.getLatitudeE6() / 1e6 + "*");
		_sb.append("lng=" + _gp.getLongitudeE6() / 1e6 + "*");
		_sb.append("postal_code="	+ post_code + "*");
		_sb.append("street_number=" + street_number + "*");
		_sb.append("street_address=" + street_name + "*");
		_sb.append("locality=" 		+ suburb + "*");
		_sb.append("sublocality=" 	+ subLocality + "*");
		_sb.append("administrative_area_level_1=" + admin_area + "*");
		_sb.append("country=" 		+ country);

		return _sb.toString();
	}
}
