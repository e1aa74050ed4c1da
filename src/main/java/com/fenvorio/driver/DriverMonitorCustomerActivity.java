/*
 * Shows the driver's car and one customer on a map, and keeps the customer marker current while
 * the screen is started. onStart picks the customer from the application's current order, from the
 * order id in the intent, or from FutureJob._tf when the intent carries IS_FUTURE. It then
 * schedules ACTION_GET_CUSTOMER_POS polls and starts the location helper. Poll replies arrive in
 * onDriverGetCustomerPosition and location callbacks in onGPSLocationUpdated and
 * onSVC_UpdatePosition, and each redraws both markers through updateMap; onStop removes the
 * schedule and stops the helper.
 */
package com.fenvorio.driver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.fenvorio.driver.Scheduler.DriverSchedulerCallback;
import com.fenvorio.driver.Services.ServiceLocationUpdaterHelper;
import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver.Types.TDriver;
import com.fenvorio.driver2.R;

public class DriverMonitorCustomerActivity  extends MapActivity  implements View.OnClickListener, DriverServerInterface, ServiceLocationUpdaterHelper.ISLUH {

	private static final String LogKey = "DriverMonitorCustomerActivity";
	
	DriverApplication _dapp;
	
	/**
	 * Created in onCreate with this activity and handed to each queued task, including the
	 * scheduled position poll.
	 */
	DriverServerHandler _handler;

	MapView _mv = null;
	
	TClient _t_client;
	
	TDriver _driver;
	
	long order_id;
	
	/**
	 * onStart turns polling on only while this is true and clears it. onStop sets it and turns
	 * polling off, so every stop ends polling and the next start resumes it.
	 */
	boolean isStop = true;
	
	ServiceLocationUpdaterHelper _sluh;

	/**
	 * Set in onStart from the IS_FUTURE extra; _finish uses it to choose the future-job group over
	 * the rent group.
	 */
	boolean isFuture = false;
	
	/**
	 * Each run queues ACTION_GET_CUSTOMER_POS carrying the client id.
	 */
	DriverSchedulerCallback _update_customer_position = new DriverSchedulerCallback() {
		@Override
		protected void doSchedule() {
			Log.d("DriverSchedulerCallback", "doSchedule()");
			Bundle b = new Bundle();
			b.putString("client_id", Long.toString(_t_client.client_id));
			_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_GET_CUSTOMER_POS, b));
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(LogKey, "onStop()");
		isStop = true;
		_dapp.removeSchedule(_update_customer_position);
		if(_sluh != null)
			_sluh.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The application's current order takes precedence over the intent and leaves isFuture as
		// it was.
		if(_dapp._current_order != null) {
			_t_client = _dapp._current_order;
		} else {
		
			Log.d(LogKey, "onStart()");
			Log.d(LogKey, "onStart() -> _dapp = " + _dapp + " _update_customer_position = " + _update_customer_position);
			
			Bundle _bundle = this.getIntent().getExtras();
			
			if (_bundle == null)
				return;
			
			if (!_bundle.containsKey(DriverParams.ORDER_ID)) {
				finish();
			}
	
			order_id = _bundle.getLong(DriverParams.ORDER_ID);
	
			Log.d(LogKey, "onStart() -> _dapp = " + _dapp + " _update_customer_position = " + _update_customer_position + " order_id = " + order_id);
			
			// Without IS_FUTURE the client is looked up by order id and may come back null; with
			// it, a new TClient is built from FutureJob._tf.
			if(!_bundle.containsKey("IS_FUTURE")) {
			
				_t_client = _dapp.findClient(order_id);
				
				isFuture = false;
				
			} else {
				
				_t_client = new TClient(FutureJob._tf);
				
				isFuture = true;
				
			}
		}
		
		if (_t_client == null) {
			// Nothing to monitor: leave once this start is over, since a screen launched from
			// inside it would be shown under this one.
			_handler.post(new Runnable() {
				public void run() {
					_finish();
				}
			});
			return;
		}
		
		// This check keeps repeated starts without a stop in between from adding a second schedule
		// or restarting the helper.
		if(isStop) {
			isStop = false;
		
			_dapp.addSchedule(Constants.SCHEDULE_CHECK_INTERVAL, _update_customer_position);
			
			if(_sluh == null) {
				_sluh = new ServiceLocationUpdaterHelper(this, this);
			}
			_sluh.onStart();
		}
		
		updateMap();
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LogKey, "onCreate()");
		Bundle _bundle = this.getIntent().getExtras();
		
		if (_bundle == null)
			return;
		
		if (!_bundle.containsKey(DriverParams.ORDER_ID)) {
			finish();
		}

		order_id = _bundle.getLong(DriverParams.ORDER_ID);

		_dapp = DriverApplication._instance;

		Log.d(LogKey, "onResume() -> _dapp = " + _dapp);
		
		_handler = new DriverServerHandler(this);

		setContentView(R.layout.monitor_customer);

		Button b = (Button) findViewById(R.id.b_back);
		b.setOnClickListener(this);

		_mv = (MapView) findViewById(R.id.mapView);
		// Sets zoom 11 and clears any overlays; markers are added later, when onStart calls
		// updateMap.
		_mv.getController().setZoom(11);
		_mv.setBuiltInZoomControls(true);
		_mv.removeAllViews();
		
		// _driver refers to the application's driver object, so the coordinates written here and
		// in updateMap change it for the whole app.
		_driver = _dapp._driver;
		_driver.latitude = _dapp.latitude;
		_driver.longitude = _dapp.longitude;
		
	}

	/**
	 * Returns to the rent screen, or to the future-job screen with IS_FUTURE, passing the order
	 * id; with no client there is no rent, and the map is shown. Sets isStop so the next onStop
	 * ends polling.
	 */
	public void _finish() {
		isStop = true;
    	Intent _i = new Intent(_t_client != null ? DriverActions.ACTION_CURRENT_RENT : DriverActions.ACTION_MAIN_ACTIVITY);
		
		_i.putExtra(DriverParams.ORDER_ID, _t_client != null ? _t_client.order_id : order_id);
	
		if(!isFuture)
			DriverRentGroup.launch("DriverMainActivity", _i);
		else {
			_i.putExtra("IS_FUTURE", true);
			DriverFutureGroup.launch("DriverFutureJob", _i);
		}
    }
	
	public void addCustomer(TClient t_client) {
		Log.d(LogKey, "addCustomer()");
		ImageView _iv = new ImageView(this);
		_iv.setPadding(10, 0, 10, 0);
		_iv.setImageResource(R.drawable.man_icon);
		// GeoPoint takes microdegrees, so degrees are multiplied by 1E6 and truncated; for
		// example, latitude 51.5 becomes 51500000.
		GeoPoint _gp = new GeoPoint((int)(t_client.latitude * 1E6), (int)(t_client.longitude * 1E6));
		MapView.LayoutParams screenLP = new MapView.LayoutParams(
			    MapView.LayoutParams.WRAP_CONTENT,                
			    MapView.LayoutParams.WRAP_CONTENT, 
			    _gp,
			    MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP pins the icon's bottom centre to the geographic point, so it moves with panning
		// and zooming.
		screenLP.mode = MapView.LayoutParams.MODE_MAP;
		_mv.addView(_iv, screenLP);
	}
	
	public void addDriver(TDriver _td) {
		Log.d(LogKey, "addDriver()");
		ImageView _iv = new ImageView(this);
		_iv.setPadding(10, 0, 10, 0);
		_iv.setImageResource(R.drawable.car_icon);
		// The car marker uses the application's latitude and longitude, not fields of the driver
		// passed in.
		GeoPoint _gp = new GeoPoint((int)(_dapp.latitude * 1E6), (int)(_dapp.longitude * 1E6));
		MapView.LayoutParams screenLP = new MapView.LayoutParams(
			    MapView.LayoutParams.WRAP_CONTENT,                
			    MapView.LayoutParams.WRAP_CONTENT, 
			    _gp,
			    MapView.LayoutParams.BOTTOM_CENTER);
		screenLP.mode = MapView.LayoutParams.MODE_MAP;
		_mv.addView(_iv, screenLP);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_back:
			_finish();
			break;
		}
	}

	@Override
	public void onDriverLoggedIn(Bundle obj) {
	}

	@Override
	public void onDriverLoadData(Bundle obj) {
	}

	@Override
	public void onDriverSendStatus(Bundle obj) {
	}

	@Override
	public void onDriverCheckOrder(Bundle obj) {
	}

	@Override
	public void onDriverCancelOrder(Bundle obj) {
	}

	@Override
	public void onDriverCancelBid(Bundle obj) {
	}

	@Override
	public void onDriverConfirmOrder(Bundle obj) {
	}

	@Override
	public void onDriverConfirmTrip(Bundle obj) {
	}

	@Override
	public void onDriverBeginTrip(Bundle obj) {
	}

	@Override
	public void onDriverCloseOrder(Bundle obj) {
	}

	@Override
	public void onDriverSubmitQuotation(Bundle obj) {
	}

	@Override
	public void onDriverGetCustomerPosition(Bundle data) {
		Log.d(LogKey, "onDriverGetCustomerPosition( " + data.toString() + " )");
		// Latitude comes as r0 and longitude as r1. Both are parsed before either is stored, so a
		// bad value leaves the position as it was.
		if(!data.getBoolean("error")) {
			try {
				String lat = data.getString("r0");
				String lng = data.getString("r1");
				double _lat = Double.parseDouble(lat);
				_t_client.longitude = Double.parseDouble(lng);
				_t_client.latitude = _lat;
				updateMap();
			} catch(Exception e) {
				Log.d(LogKey, "onDriverGetCustomerPosition( " + data.toString() + " ) : ERROR -> " + e.getMessage());
			}
		}
	}

	public void updateMap() {
		Log.d(LogKey, "updateMap()");
		// Clearing all views first keeps exactly one car and one customer marker; without it, each
		// redraw would stack another pair.
		_mv.removeAllViews();
		
		// The driver's position is copied from the application on each redraw, so a location
		// callback only needs to call this method.
		_driver.latitude = _dapp.latitude;
		_driver.longitude = _dapp.longitude;
		
		addDriver(_driver);
		addCustomer(_t_client);
		
		_mv.invalidate();
	}

	@Override
	public void onDriverSendPosition(Bundle obj) {
	}

	@Override
	public void onDriverSearchClients(Bundle obj) {
	}

	@Override
	public void onDriverGetMoney(Bundle obj) {
	}

	@Override
	public void onDriverLogout(Bundle obj) {
	}

	@Override
	public void onGPSLocationUpdated() {
		Log.d(LogKey, "onGPSLocationUpdated()");
		updateMap();
		
	}

	@Override
	public void onSVC_UpdatePosition() {
		Log.d(LogKey, "onGPSLocationUpdated()");
		updateMap();
		
	}

	@Override
	public void onDriverDeviceAdd(Bundle obj) {
	}

}
