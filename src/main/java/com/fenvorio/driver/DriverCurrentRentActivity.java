/*
 * Shows one taxi order, either the active ride or a future booking, and drives it through confirm,
 * begin, end and cancel. onCreate binds the views and click handlers. onStart then loads the order
 * into _tc, from the application's current order or from intent extras, and calls updateStatus to
 * fill the screen. Button clicks queue DriverTask server actions on the application with _handler,
 * and the overridden on* reply callbacks update _tc. Replies that end the order go through
 * _finish, refreshAndFinish or clearAndFinish, which mark the driver free, queue a status update
 * and launch the future-job or main screen depending on isFuture.
 */
package com.fenvorio.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver.Types.TFutureItem;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver2.R;

import java.util.Calendar;
import java.util.Date;

public class DriverCurrentRentActivity extends DriverActivity implements View.OnClickListener{
	
	/**
	 * Order shown on this screen; for a non-future order it is the same object as
	 * _dapp._current_order, so edits here are seen app-wide.
	 */
	TClient _tc;
	long order_id;
	TextView tv_cost, tv_payment_type, tv_customer_phone;
	ImageButton tv_callBtn;
	TextView tv_status_rent_detail;
	Button b_begin_trip;
	/**
	 * Copied from _tc.actualCost only when the server reports the order as CANCELED.
	 */
	double actualCost = 0;
	View dateLyt;	
	ImageView iv_map_icon;
	private TextView tv_adress_from;
	private TextView tv_adress_to;
	LinearLayout ll_buttons, ll_tracking;
	TextView tv_customer_name;
	TextView tv_distance, tv_date, tv_passangers, tv_baby_seats, tv_luggage, tv_car_type;
	TextView tv_status;
	private TextView tv_comments;
	private static final String LogKey = "DriverCurrentRentActivity";
	/**
	 * Built once on the first CANCELED reply; the null check in onCheckOrder keeps a second copy
	 * from opening.
	 */
	Dialog _canceled_dialog = null;
	/**
	 * Progress dialog shown by the begin and end trip clicks and dismissed by the matching server
	 * reply callbacks.
	 */
	ProgressDialog _pd = null;
	/**
	 * Set in onStart from the presence of the IS_FUTURE extra; it picks DriverFutureGroup over
	 * DriverRentGroup on every exit path.
	 */
	boolean isFuture = false;
	/**
	 * Set by every cancel or close reply so that a later CANCELED check does not open the
	 * customer-cancel dialog again.
	 */
	boolean isCancelled = false;
	/**
	 * Created lazily by doCancelOrder and reused; onCancelOrder dismisses it.
	 */
	Dialog _cancel_booking_dialog = null;
	EditText et_cancel_reason; 
	Button b_cancel, b_back;
	boolean isPreOrder = false;
	boolean isTripBegin = false;
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(LogKey, "onStart()");
		// An order already held by the application takes priority, and the intent extras are not
		// read; isFuture keeps its previous value.
		if(_dapp._current_order != null){
			_tc = _dapp._current_order;
			order_id = _tc.order_id;	
		}
		else{
			Bundle _b = getIntent().getExtras();
			if(!_b.containsKey(DriverParams.ORDER_ID)) this._finish();
			order_id = _b.getLong(DriverParams.ORDER_ID);
			// Only the presence of IS_FUTURE matters, not its value; a future order is rebuilt
			// from FutureJob._tf rather than looked up by id.
			if(!_b.containsKey("IS_FUTURE")){
				_tc = _dapp.findClient(order_id);
				isFuture = false;
				b_back.setVisibility(View.GONE);
			}		
			else{
				_tc = new TClient(FutureJob._tf);
				isFuture = true;
				b_back.setVisibility(View.VISIBLE);
			}
			// If no order was found, leave for the list screen and return before any code below
			// reads _tc.
			if(_tc == null){
				Log.d(LogKey, "onStart() order_id = "+order_id + " client null.");
				isStop = true;
				_dapp._current_order = null;
				if(isFuture){
					_dapp.isFutureTrip = true;
					DriverFutureGroup.launch("DriverFutureJob", new Intent(DriverActions.ACTION_FUTURE_JOB));
				}
				else{
					DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
				}
				return;
			}
			// Each load from extras resets actualCost to the quoted cost.
			_tc.actualCost = _tc.cost;
			
			// Only a non-future order becomes the application's current order; a future booking
			// clears it.
			if(!isFuture)
				_dapp._current_order = _tc;
			else
				_dapp._current_order = null;
		}
		
		// flight_type "0" adds the Domestic prefix, "1" adds International, and any other value
		// shows the bare flight number; with no flight number both flight rows are hidden.
		if (_tc.flight_no != null && _tc.flight_no.length() > 0) {
			if(!_tc.flight_type.equals("") && _tc.flight_type.equals("0")) {
				((TextView)findViewById(R.id.flight_num)).setText("Domestic " + _tc.flight_no);
			}
			else if(!_tc.flight_type.equals("") && _tc.flight_type.equals("1")) {
				((TextView)findViewById(R.id.flight_num)).setText("International " + _tc.flight_no);
			} else {
				((TextView)findViewById(R.id.flight_num)).setText(_tc.flight_no);
			}
		}
		else {
			findViewById(R.id.flight_divider).setVisibility(View.GONE);
			findViewById(R.id.flight_row).setVisibility(View.GONE);
		}
		// updateStatus must run first because it refreshes _tc.s_status, which updateTracking
		// logs.
		updateStatus();
		
		if(isFuture)
			updateTracking();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_rent);
		
		b_begin_trip = (Button) findViewById(R.id.b_trip);
		b_begin_trip.setOnClickListener(this);
		
		iv_map_icon = (ImageView)findViewById(R.id.iv_map_icon);
		iv_map_icon.setOnClickListener(this);
	
		tv_distance = (TextView)findViewById(R.id.et_distance);
		tv_date = (TextView) findViewById(R.id.et_date);
		
		tv_cost = (TextView)findViewById(R.id.tv_cost);
		tv_payment_type = (TextView) findViewById(R.id.tv_payment_type);
		tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
		tv_callBtn = (ImageButton) findViewById(R.id.cell_icon);
		ll_buttons = (LinearLayout) findViewById(R.id.ll_buttons);
		ll_tracking = (LinearLayout) findViewById(R.id.ll_tracking);
		
		tv_passangers = (TextView) findViewById(R.id.passengers_tv);
		tv_baby_seats = (TextView) findViewById(R.id.baby_seats_tv);
		tv_luggage = (TextView) findViewById(R.id.luggage_tv);
		tv_car_type = (TextView) findViewById(R.id.cartype_tv);
		tv_status_rent_detail = (TextView) findViewById(R.id.tv_status_rent_detail);
		tv_adress_from = (TextView)findViewById(R.id.tv_from);
		tv_adress_to = (TextView)findViewById(R.id.tv_to);
		tv_comments = (TextView)findViewById(R.id.comments_tv);
		
		Log.d(LogKey, "onCreate()");
		isStop = true;
		b_cancel = (Button) findViewById(R.id.b_cancel);
		b_cancel.setOnClickListener(this);
		b_cancel.setEnabled(true);
		b_back = (Button) findViewById(R.id.b_back);
		b_back.setOnClickListener(this);
		b_back.setEnabled(true);
		
		dateLyt = findViewById(R.id.date_row);
		tv_customer_name = (TextView)findViewById(R.id.tv_customer_name);
		tv_callBtn.setOnClickListener(this);
		tv_status = (TextView)findViewById(R.id.tv_status);
	}
	
	/**
	 * Copies _tc into the views and sets the trip button's id and label from the status, so the
	 * next click goes to the begin or the end branch of onClick.
	 */
	public void updateStatus(){
		Log.d(LogKey, "updateStatus()");
		int vis = View.GONE;
		if(isFuture){
			b_back.setVisibility(View.VISIBLE);
		}else{
			b_back.setVisibility(View.GONE);
		}
		if(_tc.pre_order){
			long date = _tc.date;
			Date _d = new Date();
			// Order dates are in seconds and Date expects milliseconds, so 90 becomes 90000 ms.
			_d.setTime(date*1000);
			String _sc_date = TFutureJob._server_date_time_format.format(_d);
			tv_date.setText(_sc_date);
		}
		// Every branch leaves vis at VISIBLE; the status only changes the trip button's id and
		// label.
		switch(_tc.status) {
		case TClient.CLIENT_CONFIRMED:
			vis = View.VISIBLE;
			break;
		case TClient.CLIENT_TRIP_STARTED:
		case TClient.DRIVER_CONFIRM_TRIP:
			// Restores the begin id in case an earlier DRIVER_BEGIN_TRIP pass switched the button
			// to 77777.
			b_begin_trip.setId(R.id.b_trip);
			b_begin_trip.setText("Begin trip");
			vis = View.VISIBLE;
			break;
		case TClient.DRIVER_BEGIN_TRIP:
			// the trip button now ends the trip
			b_begin_trip.setId(77777);
			b_begin_trip.setText("End trip");
			tv_status_rent_detail.setText("Trip started");
			_tc.s_status = "Trip started";
			vis = View.VISIBLE;
			break;
		default:
			vis = View.VISIBLE;
		}
		ll_buttons.setVisibility(vis);
		ll_tracking.setVisibility(vis);
		
		tv_cost.setText(Utils.twoDigit.format(_tc.cost));
		Log.i(LogKey, " paym "+_tc.payment_type);
		tv_payment_type.setText("Account");
		tv_customer_name.setText(_tc.first_name+" "+_tc.last_name);
		tv_customer_phone.setText(_tc.phone);
		
		tv_passangers.setText(_tc.pass);
		tv_baby_seats.setText(_tc.babyseats);
		tv_luggage.setText(_tc.luggage);
		tv_car_type.setText(_tc.cartype);
		if (_tc.status != TClient.DRIVER_BEGIN_TRIP) tv_status_rent_detail.setText("Confirmed");
		tv_adress_from.setText(_tc.from_place);
		tv_adress_to.setText(_tc.to_place);
		tv_comments.setText(_tc.comments);
		
		tv_adress_from.setText(_tc.from_place);
		// CLIENT_CONFIRMED maps to "Confirmed" and DRIVER_BEGIN_TRIP to "Begin trip"; other codes
		// leave s_status unchanged.
		if(_tc.status == TClient.CLIENT_CONFIRMED) _tc.s_status = "Confirmed";
		else if(_tc.status == TClient.DRIVER_BEGIN_TRIP) {
			Log.i(LogKey, "status "+_tc.status);
			_tc.s_status = "Begin trip";	
			tv_status.setText(_tc.s_status);
		}
		// Addresses are resolved only once; after both are set, later calls just refresh the
		// distance.
		if(_tc.address_from != null && _tc.address_to != null){
			updateAddresses();
		}
		else {
			// resolve both addresses off the UI thread
			new Thread() {
				public void run() {
					// GeoPoint takes integer microdegrees, so a coordinate of 12.345678 becomes
					// 12345678.
					_tc.address_from = 
						DriverApplication._instance.getAddressFromPoint(
								new GeoPoint(
									(int)(_tc.p_from_x*1e6),
									(int)(_tc.p_from_y*1e6)
								)
						);
					_tc.address_to = 
						DriverApplication._instance.getAddressFromPoint(
								new GeoPoint(
									(int)(_tc.p_to_x*1e6),
									(int)(_tc.p_to_y*1e6)
								)
						);
					// The lookups run on a worker thread, and views may only be touched on the UI
					// thread, so the refresh is posted back.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updateAddresses();
						}
					});
				}
			}.start();
		}
	}
	
	/**
	 * Releases the order: marks it invalid, frees the driver, queues ACTION_STATUS with status_busy
	 * false, and returns to the future job list or the main screen.
	 */
	public void _finish(){
		// Does nothing when no order is loaded; isStop is set before launching the next screen.
		if(_tc != null){
			_tc.valid = false;
			_dapp.getDriver().new_status = true;
			_dapp.getDriver().status_free = true;
			Bundle b = new Bundle();
			b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
			b.putString("status_busy", "false");
			_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_STATUS, b));
			isStop = true;
			if(isFuture){
				_dapp.isFutureTrip = true;
				_dapp.futureTripDate = String.valueOf(_tc.date);
				_dapp._current_order = null;
				DriverFutureGroup.launch("DriverFutureJob", new Intent(DriverActions.ACTION_FUTURE_JOB));
			}else{
				DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
			}
		}	
	}
	
	/**
	 * Enables the map icon and trip button only when more than FutureJob.TEN_MINUTES of
	 * milliseconds have passed since the trip time; otherwise, including any time before the trip,
	 * both are disabled.
	 */
	private void updateTracking() {
		long tripTime = _tc.date * 1000 ;
		Log.i(LogKey, "begin status "+_tc.s_status);
		Calendar c = Calendar.getInstance();
		long currentTime = c.getTimeInMillis();
		// Example: with a trip date of 100 s, tripTime is 100000 ms, and the buttons stay disabled
		// while currentTime is at most 100000 plus TEN_MINUTES.
		if (currentTime - tripTime <= FutureJob.TEN_MINUTES) {
			iv_map_icon.setEnabled(false);
			b_begin_trip.setEnabled(false);
		}
		else {
			iv_map_icon.setEnabled(true);
			b_begin_trip.setEnabled(true);
		}
	}
	
	/**
	 * Shows only the distance; the resolved addresses are not written to any view here.
	 */
	public void updateAddresses(){
		tv_distance.setText(_tc.distance+" km");
	}
	
	/**
	 * Queues ACTION_CANCEL_BID for this order and driver; onCancelBid handles the reply.
	 */
	public void doCancelBid(){
		Bundle b = new Bundle();
		b.putString("order_id", Long.toString(order_id));
		b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CANCEL_BID, b));
	}
	public void doCancelOrder(){
		// The activity may be hosted inside a group, so the dialog is attached to the parent when
		// one exists.
		Context _c = getParent();
		if(_c == null) _c = this;
		// The dialog and et_cancel_reason are kept after the first call, so a reason typed earlier
		// is still there when it reopens.
		if(_cancel_booking_dialog == null){
			_cancel_booking_dialog = new Dialog(_c);
			_cancel_booking_dialog.setContentView(R.layout.cancel_booking);
			et_cancel_reason = (EditText)_cancel_booking_dialog.findViewById(R.id.et_cancel_reason);
			Button buttonCanlecBack = (Button) _cancel_booking_dialog.findViewById(R.id.b_cancel_back);
			buttonCanlecBack.setOnClickListener(this);
			Button buttonCancelBooking = (Button) _cancel_booking_dialog.findViewById(R.id.b_cancel_booking);
			buttonCancelBooking.setOnClickListener(this);
		}
		_cancel_booking_dialog.show();
	}
	
	
	/**
	 * Clears the application's check list and client list before the normal release in _finish.
	 */
	public void clearAndFinish(){
		_dapp.clearCheckList();
		_dapp.clearClients();
		_dapp.getDriver().status_free = true;
		_finish();
	}
	
	/**
	 * Unlike _finish, it also empties the future job list and leaves isFutureTrip false, and it
	 * reads _tc without a null check.
	 */
	public void refreshAndFinish(){
		_dapp.getFutureJobs().clear();
		_dapp.isFutureTrip = false;
		_tc.valid = false;
		_dapp.getDriver().status_free = true;
		_dapp.getDriver().new_status = true;

		Bundle b = new Bundle();
		b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
		b.putString("status_busy", "false");
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_STATUS, b));
		isStop = true;
		if(isFuture){
			_dapp.isFutureTrip = false;
			_dapp.futureTripDate = String.valueOf(_tc.date);
			_dapp._current_order = null;
			DriverFutureGroup.launch("DriverFutureJob", new Intent(DriverActions.ACTION_FUTURE_JOB));
		}else{
			DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
		}

	}
	
	@Override
	protected void onCancelOrder(Bundle data) {
		super.onCancelOrder(data);
		_dapp.stopSound();
		isCancelled = true; 
		_dapp.getDriver().status_free = true;
		// The cancel dialog exists here because the cancel request is only sent from its own
		// button.
		_cancel_booking_dialog.dismiss();
		if(isFuture){
			refreshAndFinish();
		}else{
			clearAndFinish();
		}
	}

	@Override
	protected void onCancelBid(Bundle data) {
		super.onCancelBid(data);
		_dapp.stopSound();
		isCancelled = true; 
		_dapp.getDriver().status_free = true;
		if(isFuture){
			refreshAndFinish();
		}else{
			clearAndFinish();
		}
	}

	
	@Override
	protected void onCloseOrder(Bundle data) {
		super.onCloseOrder(data);
		if(_pd != null){
			_pd.dismiss();
		}
		// Dismisses the end-trip progress, drops invalid clients, then leaves the screen like the
		// cancel replies do.
		isCancelled = true; 
		_dapp.getDriver().status_free = true;		
		_dapp.clearInvalidClients();
		_dapp.stopSound();
		if(isFuture){
			refreshAndFinish();
		}else{
			clearAndFinish();
		}
	}
	
	@Override
	protected void onCheckOrder(Bundle data) {
		super.onCheckOrder(data);
		Log.d(LogKey, "onDriverCheckOrder().." + data.toString() + " < ---------------------------------------------------------------");
		if(data.containsKey("order_id")){
			long oid = -1;
			String ordStr = data.getString("order_id");
			try {
				// An empty order_id leaves oid at -1; a non-numeric one throws, and the catch at
				// the end swallows it.
				if(!ordStr.equalsIgnoreCase("")){
					oid = Long.parseLong(ordStr);
				}
				if(_tc != null){
					Log.d(LogKey, "onDriverCheckOrder().. _tc not null");
					// On success the status ends at CLIENT_TRIP_STARTED with "Begun trip"; a
					// non-numeric r0 throws and is caught below, leaving it at DRIVER_CONFIRM_TRIP.
					if(!data.getBoolean("error")){
						// On success the status ends at CLIENT_TRIP_STARTED with "Begun trip"; a
						// non-numeric r0 throws and is caught below, leaving it at
						// DRIVER_CONFIRM_TRIP.
						_tc.status = TClient.DRIVER_CONFIRM_TRIP;
						_tc.s_status = "Confirmed";
						_tc.payment_type = Integer.parseInt(data.getString("r0"));
						_tc.status = TClient.CLIENT_TRIP_STARTED;
						_tc.s_status = "Begun trip";
					}
					else{
						String r0 = data.getString("r0");
						if(r0 == null) return;
						if(r0.equals("NOT_CONFIRMED")){
							// The server no longer holds this order for the driver, so it is
							// dropped from the client map and the main screen is shown.
							_dapp._clients.remove(oid);
							isStop = true;
							DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
						}
						else if(r0.equals("CANCELED")) {
							actualCost = _tc.actualCost;
							_dapp._clients.remove(oid);
							_dapp._current_order = null;
							String cancel_reason;
							if(data.containsKey("r1"))
								 cancel_reason = data.getString("r1");
							else 
								 cancel_reason = "No reason";
							// The reason dialog opens only once, only for a non-empty reason, and
							// not after this screen has already handled a cancel.
							if(cancel_reason != null 
									&& _canceled_dialog == null 
									&& cancel_reason.length() > 0
									&& !isCancelled){
								isCancelled = true;
								_canceled_dialog = new Dialog(getParent());
								_canceled_dialog.setContentView(R.layout.customer_cancel_booking);
								Button b = (Button) _canceled_dialog.findViewById(R.id.b_cancel_booking_ok);
								b.setOnClickListener(this);
								TextView dcr = (TextView)_canceled_dialog.findViewById(R.id.tv_customer_cancel_reason);
								dcr.setText(cancel_reason);
								_canceled_dialog.show();
							}
						}
						// s_status keeps the raw server code, such as CANCELED.
						_tc.s_status = r0;
					}
					// The screen is refreshed only when the reply is for the order on display.
					if(oid == order_id) updateStatus();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	private void onAddMoney(Bundle data){
		if(!data.containsKey("error")){
			Toast.makeText(this, "Add money success", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Parses a plain reply split on ?, ; and :, for example "OK:5:x" gives error false, r "OK",
	 * data and r0 "5", r1 and r2 "x".
	 */
	public Bundle parseResponse (String _response){
		Bundle _result = new Bundle();
		try{
			// An XML reply produces an empty bundle.
			if(_response.startsWith("<?xml")) {
			}
			else{
				Log.d(LogKey, "CustomerTaskProcessor.parseResponse() - "+_response);
				String _rparts[] = _response.split("\\?|\\;|\\:");
				if(_rparts[0].equals("FAIL")) _result.putBoolean("error", true);
				else _result.putBoolean("error", false);
				if(_rparts[0] != null) _result.putString("r", new String(_rparts[0]));
				// With fewer than three parts the index throws, and the empty catch returns what
				// was filled so far; "OK:5" has no r1.
				if(_rparts[1] != null) {
					_result.putString("data", new String(_rparts[1]));
					_result.putString("r0", new String(_rparts[1]));
				}
				if(_rparts[2] != null) {
					_result.putString("r1", new String(_rparts[2]));
					_result.putString("r2", new String(_rparts[2]));
				}
				
			}
		}catch (Exception e) {
		}
		return _result;
	}


	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
	    // The trip button's id changes at runtime, so 77777 here means the end-trip click and
	    // R.id.b_trip the begin-trip click.
	    switch (v.getId()) {
	    case R.id.b_cancel_back:
			_cancel_booking_dialog.dismiss();
			break;
		case R.id.b_cancel_booking:
			// Queues ACTION_CANCEL_ORDER with the typed reason; onCancelOrder handles the reply.
			String cancel_reason = et_cancel_reason.getText().toString();
			b.putString("order_id",Long.toString(order_id));
			b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
			b.putString("reason", cancel_reason);
			_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CANCEL_ORDER, b));
			_cancel_booking_dialog.dismiss();
			break;
		case R.id.b_back:
			_finish();
			break;
		case R.id.b_cancel_booking_ok:
			if(_canceled_dialog != null){
				_canceled_dialog.dismiss();
				Bundle _b = new Bundle();
				_b.putString("order_id", String.valueOf(order_id));
				_b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
				ProgressDialog _pd = Utils.progress(getParent(), R.string.progress_title, R.string.progress_amount);
				_pd.show();
				_pd.dismiss();
				_dapp.getDriver().status_free = true;
				if(isFuture){
					refreshAndFinish();
				}else{
					clearAndFinish();
				}
			}
			break;
		case R.id.b_cancel:
			// Cancelling from this screen resets earlierStatus to -1 and silences the alert sound
			// first.
			_tc.earlierStatus = -1;
			_dapp.stopSound();
			doCancelOrder();
			break;
		case R.id.cell_icon: {
			// Dials the number shown in the phone view, not a value read from _tc.
			Intent i = new Intent("android.intent.action.CALL");
			i.setData(Uri.parse("tel:"+tv_customer_phone.getText().toString()));
			startActivity(i);
			}
			break;
		case R.id.iv_map_icon: {
			// Opens the customer monitor inside the same group as this screen, passing IS_FUTURE
			// on so that screen can rebuild the future order.
			Intent i = new Intent(DriverActions.ACTION_DRIVER_MONITOR_CUSTOMER);
			i.putExtra(DriverParams.ORDER_ID, order_id);
			isStop = true;
			if(isFuture){
				i.putExtra("IS_FUTURE", true);
				DriverFutureGroup.launch("DriverMonitorCustomer", i);
			}else{
				DriverRentGroup.launch("DriverMonitorCustomer", i);
			}
			}
			break;
		case R.id.b_trip:
		{
			// the same button ends the trip on the next click
			v.setId(77777);
			// The local status changes to DRIVER_BEGIN_TRIP before the server answers;
			// onDriverBeginTrip only dismisses the progress.
			_tc.earlierStatus = -1;
			this._pd = Utils.progress(getParent(), R.string.progress_title, R.string.progress_title);
			this._pd.show();
			_tc.status = TClient.DRIVER_BEGIN_TRIP;
			((Button)v).setText("End trip");
			tv_status_rent_detail.setText("Begin trip");
			b.putString("order_id", Long.toString(order_id));
			_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_BEGIN_TRIP, b));
			_dapp.getDriver().status_free = true;
		}
			break;
		case 77777:
		{
			// With no order id, shows the application's current order in an alert instead of
			// closing.
			if(order_id == 0) {
				AlertDialog _ad = Utils.alert(getParent());
				_ad.setMessage(_dapp.getCurrentOrder().toString());
				_ad.show();
				return ;
			}
			this._pd = Utils.progress(getParent(), R.string.progress_title, R.string.progress_title);
			this._pd.show();
			{
				b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
				b.putString("order_id", Long.toString(order_id));
				// ACTION_CLOSE_ORDER closes the order; onCloseOrder handles the reply.
				_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CLOSE_ORDER, b));
				_dapp.getDriver().status_free = true;
			}
			break;
		}
		default:break;
		}
	}
	@Override
	public void onDriverConfirmTrip(Bundle data) {
		super.onDriverConfirmTrip(data);
		// Re-enables the controls that updateTracking may have disabled.
		if(_pd != null)_pd.dismiss();
		iv_map_icon.setEnabled(true);
		b_begin_trip.setEnabled(true);
		// A normal order becomes the current order and is added to the client list only if not
		// already there, so there are no duplicates.
		if(!_tc.pre_order){
			_dapp.setCurrentOrder(_tc);
			if(_dapp.findClient(order_id) == null)
				_dapp.addClient(_tc);
		}
		else {
			_dapp._current_order = null;
		}
		// A pre-order is saved as a future item, both locally and in the future job list, and the
		// tabs switch to its date before the screen is released.
		if(_tc.pre_order){
			TFutureItem _tf = new TFutureItem();
			_tf.setFutureTrip(_tc, _dapp.getDriver());
			_tf.toDatabase();
			DriverApplication.addToFutureJobs(_tf);
			_dapp.isFutureTrip = true;
			_dapp.futureTripDate = String.valueOf(_tc.date);
			_dapp._current_order = null;
			DriverTabs._instance.showFutureDetails(_tc.date);
			_finish();
		}
	}
	@Override
	public void onDriverBeginTrip(Bundle data) {
		super.onDriverBeginTrip(data);
		if(_pd != null)_pd.dismiss();
	}
	
	@Override
	public void onDriverConfirmOrder(Bundle data) {
		super.onDriverConfirmOrder(data);
		// The progress is dismissed here because the follow-up request shows none of its own.
		if(_pd != null)_pd.dismiss();
		Bundle b = new Bundle();
		b.putString("order_id", Long.toString(order_id));
		b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
		// Confirming an order is followed by ACTION_CONFIRM_TRIP for the same order and driver.
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CONFIRM_TRIP, b));
	}

};
