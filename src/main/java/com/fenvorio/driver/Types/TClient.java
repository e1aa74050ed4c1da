/*
 * Represents one passenger order, built with defaults, by copying another TClient, from a
 * TFutureItem, or from the attributes of a SAX XML element. The attribute constructor parses each
 * attribute that is present, derives status and s_status from pay, cash_type, cost and
 * order_state, and asks DriverApplication._instance for a TAddress when no address text came.
 * getDistanceKm and getDistance query the Google Directions web service through getStream and
 * read, returning the first leg's distance or "0.0" on failure.
 */
package com.fenvorio.driver.Types;

import android.net.Uri;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.fenvorio.driver.DriverApplication;
import com.fenvorio.driver.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class TClient {

	/** possible states of client  */
	static public final  int 	STATE_INITIAL 				= 0;
	static public final  int 	STATE_PICK_DRIVER 			= 1;
	static public final  int 	STATE_DRIVER_ACCEPT_ORDER 	= 2;
	static public final  int 	STATE_DRIVER_UNSUBSCRIBE_ORDER = 3;
	static public final  int 	STATE_DRIVER_CANCELED_ORDER = 4;
	static public final  int 	STATE_DRIVER_CLOSE_ORDER 	= 6;
	static public final  int 	STATE_DRIVER_BUSY 			= 7;
	static public final  int 	STATE_DRIVER_LOGOUT 		= 8;
	static public final  int 	STATE_CUSTOMER_ACCEPT_BID  	= 9;
	static public final  int 	STATE_CUSTOMER_DIDNT_ACCEPT_BID  = 10;
	static public final  int 	STATE_DRIVER_CONFIRM_TRIP  	=      11;
	static public final  int 	STATE_DRIVER_BEGIN_TRIP  	=      12;

	/**
	 * The attribute constructor writes both of these into status and also compares order_state
	 * against DRIVER_CONFIRM_TRIP, which has the same value 7 as STATE_DRIVER_BUSY.
	 */
	static public final  int 	DRIVER_CONFIRM_TRIP  	=      7;
	static public final  int 	DRIVER_BEGIN_TRIP  	=      8;

	static public final int     CLIENT_GREYED = 1;
	static public final int     CLIENT_DENIED = 2;
	static public final int     CLIENT_QUOTED = 3;
	static public final int     CLIENT_CONFIRMED = 4;
	static public final int     CLIENT_TRIP_STARTED = 5;

	public double 	latitude;
	public double 	longitude;
	public boolean 	confirmed;
	public boolean	canceled;
	public boolean valid = false;

	public boolean quoted = false;
	public long 		date = -1;
	private boolean  		isPlayed = false;
	public double   actualCost      = 0.0d;
	public TAddress address_from;
	public TAddress address_to;

	public boolean 		isWaiting   = false;
	public boolean 		isConfirmed = false;
	public String  		distance 	= "";
	public String 		arrival = "";
	public String 		flight_no;
	public String 		flight_type;

	public int 			aid = -1;
	public String 			pass = "";
	public String 		luggage = "";
	public String 		babyseats = "";
	public String  		comments = "";
	public String       cartype = "";
	public int earlierStatus;


	/* Passenger Information */
	public String 		to_place = "";
	public String 		from_place = "";
	public int 			status = CLIENT_GREYED;
	public long 		order_id = -1;
	public long 		client_id;
	public String 		first_name = "";
	public String 		last_name = "";
	public String 		s_status;
	public String 		phone = "";
	public boolean      visible = true;

	/**
	 * Pickup (from) and drop-off (to) coordinates in degrees; when GeoPoints are built from them,
	 * x is used as latitude and y as longitude.
	 */
	public double 		p_from_x;
	public double 		p_from_y;
	public double 		p_to_x;
	public double 		p_to_y;
	public int payment_type = 0;

	public double   cost    = 0;
	public boolean 	pre_order = false;
	/** Current order state */
	public int 		order_state;

	/**
	 * Every other constructor calls this() first, so any field it does not set keeps these
	 * defaults.
	 */
	public TClient(){
		isWaiting = false;
		order_state = STATE_INITIAL;
		distance = "0.0";
		earlierStatus = -1;
		flight_no = "";
		aid = -1;
	}

	@Override 
	public String toString() {

		String  str = "client_id : "+  client_id+"order_id : "+ order_id;
		return str;
	}


	public boolean getPlayedStatus() {
		return isPlayed;
	}

	public void setIsPlayed() {
		this.isPlayed = true;
	}
	/**
	 * Copies ids, coordinates, names, cost, state and trip details; address_from, address_to,
	 * s_status, quoted, flight_type, from_place and to_place are not copied and keep the defaults
	 * from this().
	 */
	public TClient(TClient _c){

		this();

		client_id 		= _c.client_id;
		order_id		= _c.order_id;
		p_from_x 		= _c.p_from_x;
		p_from_y 		= _c.p_from_y;
		p_to_x 			= _c.p_to_x;
		p_to_y 			= _c.p_to_y;
		payment_type 	= _c.payment_type;

		first_name 		= new String(_c.first_name);
		last_name 		= new String(_c.last_name);
		phone          	= new String(_c.phone);
		pre_order      = _c.pre_order;
		date		= _c.date;
		status 		= _c.status;
		pre_order =_c.pre_order;
		isWaiting = _c.isWaiting;

		arrival = _c.arrival;
		cost = _c.cost;
		order_state = _c.order_state;
		distance = _c.distance;
		earlierStatus= _c.earlierStatus;
		flight_no = _c.flight_no;

		pass = _c.pass;
		luggage = _c.luggage;
		cartype = _c.cartype;
		babyseats = _c.babyseats;
		comments = _c.comments;

		aid = _c.aid;
		Log.i("tclient","Tclient (TClient _c )" + " order state " + "order id " + order_state + " order id " + order_id + " status "+status + "order_id" + _c.order_id +	 "p_from_x" + _c.p_from_x + "p_from_y" + _c.p_from_y
				+"p_to_x" + _c.p_to_x + "p_to_y" + _c.p_to_y
				+"payment_type" + _c.payment_type + pass +_c.pass + luggage + _c.luggage + " pre order " + pre_order + " is waiting " + isWaiting);

	}

	/**
	 * Maps a TFutureItem onto a client; the TAddress objects are shared by reference, while
	 * isWaiting, arrival and aid keep their defaults.
	 */
	public TClient(TFutureItem _tf){

		this();

		client_id 		= _tf.clientId;
		order_id		= _tf.id;
		p_from_x 		= _tf.from_x;
		p_from_y 		= _tf.from_y;
		p_to_x 			= _tf.to_x;
		p_to_y 			= _tf.to_y;
		payment_type 	= _tf.cashType;

		first_name 		= new String(_tf.fname);
		last_name 		= new String(_tf.sname);
		phone          	= new String(_tf.phone);
		pre_order      	=  _tf.preorder;
		date			= _tf.date;
		status 			= _tf.status;
		s_status		= _tf.s_status;
		quoted          = _tf.quoted;

		cost = _tf.cost;

		flight_no = _tf.flight_no;
		flight_type = _tf.flight_type;

		order_state = _tf.orderState;
		distance = _tf.distance;

		address_from = _tf.address_from;
		address_to = _tf.address_to;

		distance = _tf.distance;

		pass = _tf.pass;
		luggage = _tf.luggage;
		cartype = _tf.cartype;
		babyseats = _tf.babyseats;

		comments = _tf.comments;

		from_place = _tf.from;
		to_place = _tf.to;

		Log.i("tclient","Tclient (TFutureItem _tf _c )" + " order state " + "order id " + order_state + " " + order_id + " status "+status + " pre order " + pre_order + " is waiting " + isWaiting);

	}

	/**
	 * Attributes are read in an order that later steps rely on: isWaiting needs arrival, status
	 * needs pay, cash_type and order_state, and the address fallback needs the coordinates.
	 */
	public TClient(Attributes _attrs) {

		this();
		/*
		 * Parsing XML atrributes of received Client object.
		 * All this done manually, since some of
		 * those fields may be null
		 * */



		String _s = _attrs.getValue("is_preorder");

		// Boolean.parseBoolean accepts only "true" in any case, so "1" is checked separately; any
		// other value gives false.
		if(_s != null) {

			pre_order = Boolean.parseBoolean(_s);

			if(_s.equals("1")){

				pre_order = true;
			}
		}
		/** Parsing UNIX Time of order time. */
		_s = _attrs.getValue("ordertime");
		// An empty ordertime keeps date at -1; a non-numeric one throws NumberFormatException out
		// of the constructor, as do the other unguarded numeric parses below.
		if(_s != null && _s.length() > 0)
			date = Long.parseLong(new String(_s));

		/** parsing starting Taddress */
		_s = _attrs.getValue("from_addr");
		// Any from_addr that is present, even an empty one, creates a TAddress and so skips the
		// coordinate fallback; parse("") sets nothing and leaves its point at 0,0.
		if(_s != null) {
			address_from = new TAddress();
			address_from.parse(new String(_s));
		}

		/** parsing ending Taddress */
		_s = _attrs.getValue("to_addr");
		if(_s != null) {
			address_to = new TAddress();
			address_to.parse(new String(_s));	
		}

		/** parsing client ID */
		_s = _attrs.getValue("client_id");
		// The meaning of id depends on client_id: with client_id present, id is the order id;
		// without it, id is the client id and order_id carries the order id.
		if(_s != null) {
			client_id = Long.parseLong(_s);
			/** and order ID  */
			_s = _attrs.getValue("id");
			if(_s != null)
				order_id = Long.parseLong(_s);
		} else {
			_s = _attrs.getValue("id");

			if(_s != null)
				client_id = Long.parseLong(_s);

			_s = _attrs.getValue("order_id");
			if(_s != null)
				order_id = Long.parseLong(_s);
		}

		// An unparsable order_state is ignored and stays STATE_INITIAL, which matches none of the
		// checks that set status below.
		_s = _attrs.getValue("order_state");
		if(_s != null) {

			try
			{
				order_state = Integer.parseInt(_s);

				Log.i("tclient", "order getvalue "  + _s + " order state" + order_state);
			}
			catch(NumberFormatException ex) {}

		}

		_s = _attrs.getValue("arr_time");
		if(_s != null) {
			arrival = new String(_s);
		}

		_s = _attrs.getValue("flight_number");
		if(_s != null) {
			flight_no = new String(_s);
		}

		_s = _attrs.getValue("flight_type");
		if(_s != null) {
			flight_type = new String(_s);
		}

		/** parsing cost */
		_s = _attrs.getValue("pay");
		// A whole number gets ".0" appended first, so "25" becomes "25.0" and cost 25.0; a missing
		// or empty pay sets CLIENT_GREYED, which the steps below can still override.
		if(_s != null && _s.length() > 0)
		{
			String _ss = new String(_s);

			if (!_ss.contains(".")) {
				_ss+=".0";
			}
			cost = Double.parseDouble(_ss);
		}
		else
		{

			status = CLIENT_GREYED;
		}

		// arrival starts as "" and is only replaced by non-null text, so any non-empty arr_time
		// marks the client as waiting.
		if (!arrival.equalsIgnoreCase("")) {

			isWaiting = true;
		} else {

			isWaiting = false;
		}

		/** cash_type != null --> payment type  known */
		_s = _attrs.getValue("cash_type");

		// A non-empty cash_type means the payment type is known and gives CLIENT_CONFIRMED;
		// otherwise a non-empty cost gives CLIENT_QUOTED; with neither, status stays as set above.
		if(_s != null && _s.length() > 0)
		{
			payment_type = Integer.parseInt(_s);
			status = CLIENT_CONFIRMED;
		} else {

			_s = _attrs.getValue("cost");
			if(_s != null && _s.length() > 0)
				status = CLIENT_QUOTED;
		}

		// order_state overrides the payment-based status: 2 gives CLIENT_TRIP_STARTED, 11 gives
		// status 7 and 7 gives status 8, each with its own s_status; since order_state holds one
		// value, at most one of these three checks applies.
		if (order_state ==  STATE_DRIVER_ACCEPT_ORDER) {

			status = CLIENT_TRIP_STARTED;
			s_status = "Driver accepted";
		}

		if (order_state ==  STATE_DRIVER_CONFIRM_TRIP) {

			status = DRIVER_CONFIRM_TRIP;
			s_status = "Confirmed trip";
		}

		if (order_state ==  DRIVER_CONFIRM_TRIP) {

			status = DRIVER_BEGIN_TRIP;
			s_status = "Begin trip";

		}

		/** loading position of client */
		_s = _attrs.getValue("from_x");
		if(_s != null)
		{
			p_from_x = Double.parseDouble(_s);
		}

		_s = _attrs.getValue("from_y");
		if(_s != null)
		{
			p_from_y = Double.parseDouble(_s);
		}

		_s = _attrs.getValue("to_x");
		if(_s != null)
		{
			p_to_x = Double.parseDouble(_s);
		}

		_s = _attrs.getValue("to_y");
		if(_s != null)
		{
			p_to_y = Double.parseDouble(_s);
		}

		/** loading Client name */
		_s = _attrs.getValue("fname");
		if(_s != null) {
			first_name = new String(_s);

		}
		_s = _attrs.getValue("sname");
		if(_s != null) {
			last_name = new String(_s);
		}

		_s = _attrs.getValue("phone");
		if(_s != null) {
			phone = new String(_s);
		}

		_s = _attrs.getValue("distance");
		if(_s != null && _s.length() > 0)
		{
			// The value is divided by 1000, so "12345" becomes 12.345 before Utils.oneDigit
			// formats it; a missing or empty distance formats 0 instead.
			double d_dist = Double.parseDouble(new String(_s))/ 1000;
			distance = Utils.oneDigit.format(d_dist);
		}
		else {
			distance = Utils.oneDigit.format(0);
		}

		/** If the server sent no address, it is determined
		 * from the coordinates.*/

		if (address_from == null){
			// This must run after the coordinates are parsed, or the lookup would use 0,0.
			// Example: p_from_x -33.86 and p_from_y 151.2 give GeoPoint(-33860000, 151200000),
			// latitude first.
			address_from = DriverApplication._instance.getAddressFromPoint(
					new GeoPoint((int)(p_from_x * 1e6), (int)(p_from_y * 1e6)));
		}
		if (address_to == null){
			address_to = DriverApplication._instance.getAddressFromPoint(
					new GeoPoint((int)(p_to_x * 1e6), (int)(p_to_y * 1e6)));
		}

		_s = _attrs.getValue("aid");
		if(_s != null) {
			try {
				// A non-numeric aid is ignored and aid stays -1.
				aid = Integer.parseInt(_s);
			}
			catch (NumberFormatException e) {};
		}

		_s = _attrs.getValue("pass");
		if(_s != null) {

			pass = new String(_s);
		}

		_s = _attrs.getValue("cartype");
		if(_s != null) {

			cartype = new String(_s);
		}

		_s = _attrs.getValue("luggage");
		if(_s != null) {

			luggage = new String(_s);
		}

		_s = _attrs.getValue("baby_seats");
		if(_s != null) {

			babyseats = new String(_s);
		}

		_s = _attrs.getValue("comments");
		if(_s != null) {
			comments = new String(_s);
		}

		_s = _attrs.getValue("from_place");
		if(_s != null) {

			from_place= new String(_s);

		}

		_s = _attrs.getValue("to_place");
		if(_s != null) {

			to_place= new String(_s);
		}


		Log.i("tclient", "Tclient (Attributes _attrs )" + " order state " + "order id " + "p_from_x" + from_place + "p_from_y" + to_place +

				"payment_type" + payment_type + pass +pass + luggage + luggage+ order_state + " "+ order_id + " status "+status + " pre order " + pre_order + " is waiting " + isWaiting + " comments " + comments);


	}

	/**
	 * Takes routes[0].legs[0].distance.value in metres and returns kilometres as text. Spaces are
	 * removed and ",," is collapsed in one pass, so "1 Main St, , Town" becomes "1MainSt,Town". An
	 * empty routes array makes getJSONObject(0) throw JSONException, and like any IOException,
	 * including the one read throws on a null stream, this leaves "0.0".
	 */
	public String getDistanceKm(String start, String finish) {

		String distance = "0.0";



		Uri.Builder b = Uri.parse("http://maps.googleapis.com").buildUpon();


		start = start.replaceAll(" ", "");
		String start_temp = start.replaceAll(",,", ",");
		finish = finish.replaceAll(" ", "");
		String finish_temp  = finish.replaceAll(",,", ",");

		Uri directionsUri = b.path("/maps/api/directions/json").
				appendQueryParameter("origin", start_temp).appendQueryParameter("destination", finish_temp).
				appendQueryParameter("sensor", "false").build();

		try {
			String response = read(getStream(directionsUri));
			JSONObject jsonObject = new JSONObject(response);
			JSONArray routesArray = jsonObject.getJSONArray("routes");
			JSONObject route = routesArray.getJSONObject(0);
			JSONArray legs = route.getJSONArray("legs");
			JSONObject leg = legs.getJSONObject(0);

			JSONObject distanceObject = leg.getJSONObject("distance");
			String dist = distanceObject.getString("value");
			// One decimal with grouping: 12345 metres become 12.345 km, shown as "12.3", and
			// 1234567 metres give "1,234.6".
			DecimalFormat oneDigit = new DecimalFormat("#,##0.0");

			double d_dist = Double.parseDouble(dist)/ 1000;

			distance = oneDigit.format(d_dist);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return distance;

	}

	/**
	 * Same request and fallback as getDistanceKm, but returns the raw metres string from
	 * distance.value, e.g. "12345".
	 */
	public String getDistance(String start, String finish) {

		String distance = "0.0";



		Uri.Builder b = Uri.parse("http://maps.googleapis.com").buildUpon();


		start = start.replaceAll(" ", "");
		String start_temp = start.replaceAll(",,", ",");
		finish = finish.replaceAll(" ", "");
		String finish_temp  = finish.replaceAll(",,", ",");

		Uri directionsUri = b.path("/maps/api/directions/json").
				appendQueryParameter("origin", start_temp).appendQueryParameter("destination", finish_temp).
				appendQueryParameter("sensor", "false").build();

		try {
			String response = read(getStream(directionsUri));
			JSONObject jsonObject = new JSONObject(response);
			JSONArray routesArray = jsonObject.getJSONArray("routes");
			JSONObject route = routesArray.getJSONObject(0);
			JSONArray legs = route.getJSONArray("legs");
			JSONObject leg = legs.getJSONObject(0);

			JSONObject distanceObject = leg.getJSONObject("distance");
			String dist = distanceObject.getString("value");
			distance = dist;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return distance;

	}




	/**
	 * Creates a new DefaultHttpClient on each call and returns the response body stream, or null
	 * if execute throws; closing the stream is left to the caller, which read does.
	 */
	public InputStream getStream(Uri directionsUri) {

		InputStream is = null;
		HttpGet myGet;
		HttpClient httpClient = new DefaultHttpClient();
		try {

			myGet = new HttpGet(directionsUri.toString());

			HttpResponse httpResp = httpClient.execute(myGet);

			is = httpResp.getEntity().getContent();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
		return is;
	}




	/**
	 * Joins the lines with no separator, which keeps JSON valid because raw line breaks in JSON
	 * can only be whitespace.
	 */
	private static String read(InputStream in) throws IOException {
		// getStream returns null when the request failed
		if (in == null) {
			throw new IOException("No response stream");
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		try {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} finally {
			// closing the content stream also releases its connection, on error too
			in.close();
		}
		return sb.toString();
	}



}
