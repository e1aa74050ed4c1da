/*
 * Holds one order record and fills it from one of three sources: a database cursor row, SAX XML
 * attributes, or a TClient through setFutureTrip. The attribute constructor is the main path. It
 * parses each attribute, derives status, s_status and quoted from cost, opayment and order_state,
 * resolves addresses, formats distance, and then writes the item to future_table through
 * toDatabase. The cursor constructor reads those rows back, so most FIELD_ constants name both an
 * attribute and a column. TFutureJob loads saved rows back through the cursor constructor.
 */
package com.fenvorio.driver.Types;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.fenvorio.driver.DB.HistoryDB;
import com.fenvorio.driver.DriverApplication;
import com.fenvorio.driver.Utils;

import org.xml.sax.Attributes;

public class TFutureItem {
	private static final String LOG = "tfutureitem";
	/**
	 * Each constant here is the XML attribute key read by the attribute constructor and also the
	 * future_table column written by toDatabase and read by the cursor constructor. FIELD_D_ID is
	 * used only as a column.
	 */
	private static final String FIELD_COMMENTS = "comments";
	public static final String FIELD_FNAME = "fname";
	public static final String FIELD_SNAME = "sname";
	public static final String FIELD_PHONE = "phone";
	public static final String FIELD_COST = "cost";
	public static final String FIELD_ID = "id";
	public static final String FIELD_FROM = "from_place";
	public static final String FIELD_TO = "to_place";
	public static final String FIELD_DATE = "ordertime";
	public static final String FIELD_CLIENT_ID = "client_id";
	public static final String FIELD_CASH_TYPE = "cash_type";
	public static final String FIELD_ARR_TIME = "arr_time";
	public static final String FIELD_FLIGHT_NO = "flight_number";
	public static final String FIELD_FLIGHT_TYPE = "flight_type";
	public static final String FIELD_CARTYPE = "cartype";
	public static final String FIELD_PASS = "pass";
	public static final String FIELD_BABYSEATS = "baby_seats";
	public static final String FIELD_LUGGAGE = "luggage";
	public static final String FIELD_DISTANCE = "distance";
	public static final String FIELD_PREORDER = "is_preorder";

	public static final String FIELD_D_ID = "driver_id";
	
	public static final String FIELD_FROM_X = "from_x";
	public static final String FIELD_FROM_Y = "from_y";
	public static final String FIELD_TO_X = "to_x";
	public static final String FIELD_TO_Y = "to_y";
	
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_ORDER_STATE = "order_state";
	public static final String FIELD_ORDER_ID = "order_id";
	
	public boolean valid = false;
	/**
	 * Stays false for items built by the cursor constructor or by setFutureTrip, since neither
	 * assigns it.
	 */
	public boolean quoted = false;

	public long id;
	public String from;
	/**
	 * Holds the raw from_place attribute text before any reformatting. toDatabase stores this, not
	 * from, in the from_place column, so an item read back has the raw text in from.
	 */
	public String fromField;
	public String to;
	/**
	 * TFutureJob.addToFuture multiplies this by 1000 before building a Date, so it is treated as
	 * seconds there.
	 */
	public long date;
	public boolean canceled;
	public double from_x;
	public double from_y;
	public double to_x;
	public double to_y;
	public boolean preorder;
	public int orderState;
	public long clientId;
	public String fname; 
	public String sname; 
	public String phone;
	public int cashType;
	public String arrTime;
	public double cost;
	public String flight_type;
	
	/**
	 * The no-arg constructor starts this at CLIENT_GREYED. The cursor constructor does not call
	 * it, so rows read back have status 0.
	 */
	public int status;
	public String s_status;
	public TAddress address_from;
	public TAddress address_to;
	public String distance = "";
	public String flight_no = "";
	public String cartype;
	public String pass;
	public String babyseats;
	public String luggage;
	public String comments;
	
	/**
	 * Sets the defaults that the attribute constructor builds on through this(). Fields not named
	 * here keep Java defaults, such as null for to, cartype and comments.
	 */
	public TFutureItem(){
		status = TClient.CLIENT_GREYED;
		fname = "";
		sname = "";
		phone = "";
		cost =  0;
		arrTime = "";
		payment_type = 0;
		preorder = false;
		orderState = TClient.STATE_INITIAL;
		distance = "0.0";
		flight_no = "";
	}
	
	/**
	 * Reads one row by column name, so the cursor must already sit on a row, as loadFuture
	 * ensures. It calls neither this() nor toDatabase. Loading rows therefore never re-inserts
	 * them and leaves status, fromField, address_from, address_to and payment_type unset. preorder
	 * is true only for a stored 1.
	 */
	public TFutureItem(Cursor _c) {
		int _id = _c.getColumnIndex(FIELD_ID);
		int _from = _c.getColumnIndex(FIELD_FROM);
		int _to = _c.getColumnIndex(FIELD_TO);
		int _date = _c.getColumnIndex(FIELD_DATE);
		int _from_x = _c.getColumnIndex(FIELD_FROM_X);
		int _from_y = _c.getColumnIndex(FIELD_FROM_Y);
		int _to_x = _c.getColumnIndex(FIELD_TO_X);
		int _to_y = _c.getColumnIndex(FIELD_TO_Y);
		int _preorder = _c.getColumnIndex(FIELD_PREORDER);
		int _orderstate = _c.getColumnIndex(FIELD_ORDER_STATE);
		int _clientid = _c.getColumnIndex(FIELD_CLIENT_ID);
		int _fname = _c.getColumnIndex(FIELD_FNAME);
		int _sname = _c.getColumnIndex(FIELD_SNAME);
		int _phone = _c.getColumnIndex(FIELD_PHONE);
		int _cashType = _c.getColumnIndex(FIELD_CASH_TYPE);
		int _arrTime = _c.getColumnIndex(FIELD_ARR_TIME);
		int _cost = _c.getColumnIndex(FIELD_COST);
		int _flightNo = _c.getColumnIndex(FIELD_FLIGHT_NO);
		int _flightType = _c.getColumnIndex(FIELD_FLIGHT_TYPE);
		int _distance = _c.getColumnIndex(FIELD_DISTANCE);
		int _babyseats = _c.getColumnIndex(FIELD_BABYSEATS);
		int _pass = _c.getColumnIndex(FIELD_PASS);
		int _luggage = _c.getColumnIndex(FIELD_LUGGAGE);
		int _cartype = _c.getColumnIndex(FIELD_CARTYPE);
		int _comments = _c.getColumnIndex(FIELD_COMMENTS);
		
		id = _c.getLong(_id);
		from = _c.getString(_from);
		to = _c.getString(_to);
		date = _c.getLong(_date);
		from_x = _c.getDouble(_from_x);
		from_y = _c.getDouble(_from_y);
		to_x = _c.getDouble(_to_x);
		to_y = _c.getDouble(_to_y);
		preorder = _c.getInt(_preorder) == 1;
		orderState = _c.getInt(_orderstate);
		clientId = _c.getLong(_clientid);
		fname = _c.getString(_fname);
		sname = _c.getString(_sname);
		phone = _c.getString(_phone);
		cashType = _c.getInt(_cashType);
		arrTime = _c.getString(_arrTime);
		cost = _c.getDouble(_cost);
		flight_no = _c.getString(_flightNo);
		flight_type = _c.getString(_flightType);
		distance = _c.getString(_distance);
		babyseats = _c.getString(_babyseats);
		pass = _c.getString(_pass);
		luggage = _c.getString(_luggage);
		cartype = _c.getString(_cartype);
		comments = _c.getString(_comments);
	}
	
	/**
	 * Every attribute is optional, and absent ones keep the defaults from this(). Numeric text
	 * goes straight to Long.parseLong, Integer.parseInt or Double.parseDouble. A malformed id,
	 * date, order_state, cash_type, client_id, cost, opayment or distance therefore throws
	 * NumberFormatException out of the constructor; only the coordinates are guarded.
	 */
	public TFutureItem(Attributes _attrs){
		this();
		TAddress _ta = new TAddress();
		String _s = _attrs.getValue("id");
		
		if (_s != null)
			id = Long.parseLong(new String(_s));
		_s = _attrs.getValue(FIELD_FROM);
		
		// An address containing '*' is split by TAddress.parse and rebuilt as street_number,
		// street_name and locality joined by ", ". Any other text is used as it is. The same
		// TAddress object is reused for to below.
		if (_s != null){
			if (_s.contains("*")){
				_ta.parse(_s);
				Log.i(LOG, "_s");
				from = new String(new StringBuilder().append(_ta.street_number).append(", ").append(_ta.street_name).append(", ").append(_ta.locality).toString());
			}
			else 
				from = new String(_s);
			
		}
		_s = _attrs.getValue(FIELD_TO);
		if (_s != null) {
			if (_s.contains("*")){
				_ta.parse(_s);
				to = new String(new StringBuilder().append(_ta.street_number).append(", ").append(_ta.street_name).append(", ").append(_ta.locality).toString());
			}
			else
				to = new String(_s);
		}

		// A second pass over the same attributes parses address_from and address_to from the raw
		// text, whether or not it contained '*'. When either attribute is missing, the coordinate
		// lookup further down fills that address instead.
		_s = _attrs.getValue(FIELD_FROM);

		if (_s != null) {
			address_from = new TAddress();
			address_from.parse(new String(_s));
			fromField = new String(_s);
			Log.i(LOG, "_attr get from " + _attrs.getValue(FIELD_FROM));
		}
		
		_s = _attrs.getValue(FIELD_TO);

		if (_s != null) {
			address_to = new TAddress();
			address_to.parse(new String(_s));
		}
		
		// Empty date text is skipped just like a missing attribute, so date stays 0.
		_s = _attrs.getValue(FIELD_DATE);
		
		if (_s != null && _s.length() > 0)
			date = Long.parseLong(new String(_s));

		_s = _attrs.getValue(FIELD_ORDER_STATE);
		if (_s != null){
			orderState = Integer.parseInt(_s);
		}
		
		_s = _attrs.getValue(FIELD_FNAME);
		if (_s != null)
			fname = new String(_s);
		
		_s = _attrs.getValue(FIELD_SNAME);
		if (_s != null)
			sname = new String(_s);
		
		_s = _attrs.getValue(FIELD_PHONE);
		if (_s != null)
			phone = new String(_s);
		
		_s = _attrs.getValue(FIELD_CASH_TYPE);
		if (_s != null)
			cashType = Integer.parseInt(_s);
		
		_s = _attrs.getValue(FIELD_ARR_TIME);
		if (_s != null)
			arrTime = new String(_s);
		
		_s = _attrs.getValue(FIELD_FLIGHT_NO);
		if (_s != null)
			flight_no = new String(_s);
		
		_s = _attrs.getValue(FIELD_FLIGHT_TYPE);
		if (_s != null)
			flight_type = new String(_s);
		
		_s = _attrs.getValue(FIELD_BABYSEATS);
		if (_s != null)
			babyseats = new String(_s);
		
		_s = _attrs.getValue(FIELD_CARTYPE);
		if (_s != null)
			cartype = new String(_s);
		
		_s = _attrs.getValue(FIELD_LUGGAGE);
		if (_s != null)
			luggage = new String(_s);
		
		_s = _attrs.getValue(FIELD_COMMENTS);
		if (_s != null)
			comments = new String(_s);
		
		_s = _attrs.getValue(FIELD_PASS);
		if (_s != null)
			pass = new String(_s);
		
		// When client_id is absent, clientId falls back to the id attribute, so it equals the
		// order id for such orders.
		_s = _attrs.getValue(FIELD_CLIENT_ID);
		if (_s != null)
			clientId = Long.parseLong(_s);
		else{
			_s = _attrs.getValue(FIELD_ID);
			if (_s != null)
				clientId = Long.parseLong(_s);
		}
		
		// A cost without a decimal point gets ".0" appended before parsing, so "25" becomes "25.0"
		// and cost becomes 25.0. Later, the presence of this attribute, not its value, decides
		// CLIENT_QUOTED.
		_s = _attrs.getValue(FIELD_COST);
		if (_s != null){
			String _ss = new String(_s);
			if (!_ss.contains("."))
				_ss = _ss + ".0";
					
			cost = Double.parseDouble(_ss);
			
			Log.d("======================================================= > ", cost + " < ======================================================== ");
		}
		else {
			Log.d("======================================================= > ", " CLIENT_GREYED < ======================================================== ");
			// With no cost, status stays at the default CLIENT_GREYED.
			status = TClient.CLIENT_GREYED;
		}
		
		// Status is derived in a fixed order. It starts at CLIENT_GREYED, becomes CLIENT_QUOTED if a
		// cost is present, and CLIENT_CONFIRMED if opayment is non-empty. The order_state checks
		// below run last and override these.
		_s = _attrs.getValue("opayment");
		// Only a non-empty opayment sets payment_type; an empty string counts as absent.
		if (_s != null && _s.length() > 0){
			payment_type = Integer.parseInt(_s);
			status = TClient.CLIENT_CONFIRMED;
			
			Log.d("======================================================= > ", " CLIENT_CONFIRMED < ======================================================== ");
		}
		else{
			if (_attrs.getValue(FIELD_COST) != null){
				Log.d("======================================================= > ", " CLIENT_QUOTED < ======================================================== ");
				status = TClient.CLIENT_QUOTED;
			}
				
		}
		// Each check matches a single order_state value and also sets matching s_status text. When
		// none match, status keeps the value from the cost and opayment steps.
		if (orderState == TClient.STATE_DRIVER_ACCEPT_ORDER){
			Log.d("======================================================= > ", " CLIENT_TRIP_STARTED < ======================================================== ");
			status = TClient.CLIENT_TRIP_STARTED;
			s_status = "Driver accepted";
		}
		if (orderState == TClient.STATE_DRIVER_CONFIRM_TRIP){
			Log.d("======================================================= > ", " CLIENT_TRIP_STARTED < ======================================================== ");
			status = TClient.DRIVER_CONFIRM_TRIP;
			s_status = "Confirmed trip";
		}
		if (orderState == TClient.STATE_DRIVER_BEGIN_TRIP){
			Log.d("======================================================= > ", " CLIENT_TRIP_STARTED < ======================================================== ");
			status = TClient.DRIVER_BEGIN_TRIP;
			s_status = "Begin trip";
		}
		
		// Boolean.parseBoolean accepts "true" in any letter case, and the extra check also makes
		// "1" true. Any other text, such as "0" or "yes", gives false.
		_s = _attrs.getValue(FIELD_PREORDER);
		if (_s != null) {
			preorder = Boolean.parseBoolean(_s);
			if (_s.equals("1"))
				preorder = true;
		}
		
		// s_status is set only when no order_state override changed status. CLIENT_QUOTED leaves
		// s_status null.
		if (status == TClient.CLIENT_CONFIRMED)
			s_status = "Confirmed";
		// The coordinates are parsed in order inside one try, and a parse failure is ignored. The
		// failing coordinate and every later one then stay at 0.0: a bad from_y keeps from_x but
		// leaves from_y, to_x and to_y at 0.0.
		try {
			_s = _attrs.getValue(FIELD_FROM_X);
			if (_s != null)
				from_x = Double.parseDouble(_s);
			_s = _attrs.getValue(FIELD_FROM_Y);
			if (_s != null)
				from_y = Double.parseDouble(_s);
			_s = _attrs.getValue(FIELD_TO_X);
			if (_s != null)
				to_x = Double.parseDouble(_s);
			_s = _attrs.getValue(FIELD_TO_Y);
			if (_s != null)
				to_y = Double.parseDouble(_s);
		}
		catch(Exception _exc){
		}
			
		// GeoPoint takes integer micro-degrees, so each coordinate is scaled by a million and
		// truncated: 12.5 becomes 12500000. from_x and to_x go in as the first GeoPoint argument.
		// The lookup runs only when the matching address attribute was missing.
		int _coef = 1000000;
		
		if (address_from == null){
			address_from = DriverApplication._instance.getAddressFromPoint(new GeoPoint((int)(from_x * _coef), (int)
					(from_y * _coef)));
		}
		if (address_to == null){
			address_to = DriverApplication._instance.getAddressFromPoint(new GeoPoint((int)(to_x * _coef), (int)
					(to_y * _coef)));
		}

		// Any status other than the default CLIENT_GREYED counts as quoted.
		if (status != TClient.CLIENT_GREYED)
			quoted = true;

		// The attribute value is divided by 1000 before formatting with Utils.oneDigit, so "12345"
		// becomes 12.345. Missing or empty text formats 0 instead.
		_s = _attrs.getValue(FIELD_DISTANCE);
		
		if (_s != null && _s.length() > 0) {
			double d_dist = Double.parseDouble(new String(_s)) / 1000;
			
			distance = Utils.oneDigit.format(d_dist);
		}
		else
			distance = Utils.oneDigit.format(0);
		// Every item built from attributes is saved at once, so parsing attributes also writes a
		// row to future_table.
		toDatabase();
	}
	
	/**
	 * Inserts one row into future_table for the current driver, whose id comes from
	 * DriverApplication's _driver.driver_id. It always does a plain insert, never an update. Every
	 * exception is caught and ignored, so callers get no sign of failure.
	 */
	public void toDatabase(){
		try{
			if (HistoryDB.db == null)
				HistoryDB.open();
		
			HistoryDB.open();
	
			ContentValues _db_vals = new ContentValues();
			_db_vals.put("id", id);
			_db_vals.put(FIELD_D_ID, DriverApplication.getInstance()._driver.driver_id);
			// from_place receives fromField, the raw attribute text, while to_place receives to,
			// which may hold the reformatted address.
			_db_vals.put("'from_place'", fromField);
			_db_vals.put("'to_place'", to);
			_db_vals.put(FIELD_FROM_X, from_x);
			_db_vals.put(FIELD_FROM_Y, from_y);
			_db_vals.put(FIELD_TO_X, to_x);
			_db_vals.put(FIELD_TO_Y, to_y);
			// Stored as 1 or 0 to match the cursor constructor's == 1 test.
			_db_vals.put(FIELD_PREORDER, preorder ? 1 : 0);
			_db_vals.put(FIELD_DATE, date);
			_db_vals.put(FIELD_COST, cost);
			_db_vals.put(FIELD_ORDER_STATE, orderState);
			_db_vals.put(FIELD_CASH_TYPE, cashType);
			_db_vals.put(FIELD_ARR_TIME, arrTime);
			_db_vals.put(FIELD_CLIENT_ID, clientId);
			_db_vals.put(FIELD_FNAME, fname);
			_db_vals.put(FIELD_SNAME, sname);
			_db_vals.put(FIELD_PHONE, phone);
			_db_vals.put(FIELD_DISTANCE, distance);
			_db_vals.put(FIELD_FLIGHT_NO, flight_no);
			_db_vals.put(FIELD_FLIGHT_TYPE, flight_type);
			_db_vals.put(FIELD_BABYSEATS, babyseats);
			_db_vals.put(FIELD_CARTYPE, cartype);
			_db_vals.put(FIELD_LUGGAGE, luggage);
			_db_vals.put(FIELD_PASS, pass);
			_db_vals.put(FIELD_COMMENTS, comments);

			HistoryDB.db.insert("future_table", null, _db_vals);
	
			HistoryDB.close();
		}catch(Exception _exc){
		}
	}

	/**
	 * Set only from a non-empty opayment attribute; otherwise it stays 0.
	 */
	public int payment_type;
	
	/**
	 * Copies order data from a TClient, including its addresses and status text. It leaves
	 * fromField, cashType, arrTime, flight_type and quoted untouched. It does not call toDatabase,
	 * so this method does not save the copy.
	 */
	public void setFutureTrip(TClient _client, TDriver _driver){
		this.clientId 			= _client.client_id;
		this.id 				= _client.order_id;
		this.from_x 			= _client.p_from_x;
		this.from_y 			= _client.p_from_y;
		this.to_x 				= _client.p_to_x;
		this.to_y 				= _client.p_to_y;
		this.fname 				= _client.first_name;
		this.sname 				= _client.last_name; 
		this.phone 				= _client.phone;
		this.preorder 			= _client.pre_order;
		this.date 				= _client.date;
		this.status 			= _client.status;
		this.s_status 			= _client.s_status;
		this.cost 				= _client.cost;
		this.flight_no 			= _client.flight_no;
		
		this.orderState 	= _client.order_state;
		this.distance 		= _client.distance;
		
		this.address_from 	= _client.address_from;
		this.address_to 	= _client.address_to;
		
		this.distance 	= _client.distance;
		this.pass			= _client.pass;
		this.luggage 	= _client.luggage;
		this.cartype 	= _client.cartype;
		this.babyseats 	= _client.babyseats;
		this.comments 	= _client.comments;
		
		this.from = _client.from_place;
		this.to = _client.to_place;
	}
	
	/**
	 * The "from" label prints fromField, not from.
	 */
	@Override
	public String toString() {
		return "id = " + id + ", " +
				"from = " + fromField + ", " +
				"to = " + to + ", " +
				"date = " + date + ", " +
				"canceled = " + canceled  + ", " +
				"from_x = " + from_x + ", " +
				"from_y = " + from_y + ", " +
				"to_x = " + to_x + ", " +
				"to_y = " + to_y + ", " +
				"preorder = " + preorder + ", " +
				"orderState = " + orderState  + ", " +
				"clientId = " + clientId  + ", " +
				"fname = " + fname  + ", " +
				"sname = " + sname  + ", " +
				"phone = " + phone  + ", " +
				"cashType = " + cashType  + ", " +
				"arrTime = " + arrTime  + ", " +
				"cost = " + cost + ", " +
				"flight_no = " + flight_no + "flight_type = "
				+ flight_type + "babyseats = " + babyseats + "pass = " + pass + "luggage = " + luggage + "cartype = " + cartype + "comments = " + comments;
	}

}
