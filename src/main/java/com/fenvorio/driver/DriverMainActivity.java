/*
 * Shows the driver a map of nearby client orders, lets the driver switch between free and busy,
 * and opens the quotation or current-trip screen for a chosen order. onCreate wires the buttons
 * and map, queues a position report and draws the markers. onStart and onStop add and remove the
 * repeating _check_orders callback and the location helper, with isStop keeping the two paired.
 * Server replies come back through the onDriver... callbacks, which update the client map held by
 * DriverApplication and redraw through onSearchClients. Each client marker's snippet packs from,
 * to, distance and order id joined by "$", which the info window adapter and onInfoWindowClick
 * split apart again.
 */
package com.fenvorio.driver;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvorio.driver.Scheduler.DriverSchedulerCallback;
import com.fenvorio.driver.Services.ServiceLocationUpdaterHelper;
import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver.Types.TDriver;
import com.fenvorio.driver2.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own button listener, server callback target, location-helper listener and
 * info-window click listener, so all of these events arrive on this one instance and share its
 * fields.
 */
public class DriverMainActivity extends FragmentActivity 
                                implements View.OnClickListener, DriverServerInterface, ServiceLocationUpdaterHelper.ISLUH , GoogleMap.OnInfoWindowClickListener
                                {

	private static final String LogKey = "DriverMainActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    AtomicInteger msgId = new AtomicInteger();
    String regid;
    Context context;

    String msg = "";
    
	
	/**
	 * Application singleton that holds the driver record, the client map, the task queue and the
	 * schedules that every method here reads or feeds.
	 */
	private DriverApplication _dapp;
	/**
	 * Passed into every DriverTask queued here and built around this activity, which implements
	 * DriverServerInterface and so receives the onDriver... callbacks below.
	 */
	private DriverServerHandler _handler;
	private Button mFreeBtn;
	private Button mBusyBtn;
	TextView tv_status;
	Dialog couponDialog = null;
	Dialog _canceled_dialog = null;
	
	private View.OnClickListener l;
	DriverLogin activity;
	DriverLogin driverLogin;
	/**
	 * Starts true so that the very first onStart registers the schedule and creates the location
	 * helper.
	 */
	boolean isStop = true;
	GoogleMap _mv;
	
	/**
	 * Ends up holding whichever client marker the addClient loop created last.
	 */
	private Marker markerClient;
	private Marker markerDriver;
	private static final int ZOOM = 9;
    SharedPreferences prefs;  
	final int RQS_GooglePlayServices = 1;
	/**
	 * Overlay view that the MyInfoWindowAdapter constructor inflates; setClient and the adapter
	 * both read its text views, so an adapter must exist before setClient runs.
	 */
	private View _view = null;
	private TClient customer;
	private LatLng latLng;
	private TextView tv_customer_name;
	private TextView tv_suburb_from;
	private TextView tv_suburb_to;
	private TextView tv_suburb_dist;
	private View tv_alarm;
	private Marker mSydney;
	/**
	 * Clients added since the last onSearchClients, which clears it; as a HashSet, it keeps no
	 * insertion order.
	 */
	Set <TClient> setTc = new HashSet<TClient>();
	/**
	 * Set to the first entry of setTc after each addClient; because of the set's ordering, that is
	 * not necessarily the client just added.
	 */
	private TClient _tcChoice;
	private String client;
	private View myHandler;
	ServiceLocationUpdaterHelper _sluh;
	/**
	 * Static, so the OpenQuotationTask started from onInfoWindowClick reads the id stored there.
	 */
	private static Long orderId; 
	LinearLayout ll_holder;
	MyInfoWindowAdapter adapterInfoWindowAdapter;

	@Override
	protected void onStop()
	{
		super.onStop();
		
		Log.d(LogKey, "onStop()");
		
		// Every stop tears down and sets isStop, so the next onStart sets up again; onStart clears
		// it, so teardown and setup alternate.
		isStop = true;
		// Without this removal the search and order-check tasks would keep being queued while the
		// screen is hidden.
		_dapp.removeSchedule(_check_orders);
		// Null only if onStart never reached the point where it creates the helper.
		if (_sluh!=null)
		   _sluh.onStop();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Runs on every resume, so the device token is sent to the server again each time the
	    // screen comes back.
	    sendRegistrationIdToBackend();
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
	    Log.i("DriverMainActivity", "onresume customer "+ customer);
	    // On failure, shows the Play Services error dialog with request code
	    // RQS_GooglePlayServices; the screen stays up behind it.
	    if (resultCode != ConnectionResult.SUCCESS) 
	    	GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    RQS_GooglePlayServices).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_main);
		Log.i("DriverMainActivity", "customer " +client);
	    
		_dapp = DriverApplication.getInstance();
		_handler = new DriverServerHandler(this);
		
		mBusyBtn = (Button)findViewById(R.id.b_busy);
		mBusyBtn.setOnClickListener(this);
		
		mFreeBtn = (Button)findViewById(R.id.b_free);
		mFreeBtn.setOnClickListener(this);

		Button b = (Button)findViewById(R.id.b_refresh);
		b.setOnClickListener(this);

		tv_status = (TextView)findViewById(R.id.tv_status);
		
		// Reads the stored status_free, so the label shows the cached status before any server
		// reply arrives.
		updateStatus();

		 _mv = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView))
                .getMap();

		
		_mv.setMyLocationEnabled(false);
        _mv.getUiSettings().setZoomControlsEnabled(false);
        _mv.getUiSettings().setCompassEnabled(false);
        	// Centres on the last known position at zoom 10, which is closer than the ZOOM of 9
        	// used by the refresh button.
        	_mv.animateCamera(CameraUpdateFactory.newLatLngZoom(_dapp.getLastPosition(), 10.0f));
        
        
        Bundle _b = new Bundle();
        
        // All values travel as strings; the position comes from the application's cached latitude
        // and longitude.
        _b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
		_b.putString("pos_x", Double.toString(_dapp.getLat()));
		_b.putString("pos_y", Double.toString(_dapp.getLng()));		
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_SEND_POSITION, _b));
		
		// Draws the driver and clients at once; since onStart runs right after onCreate, a first
		// launch redraws twice.
		onSearchClients(null);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		Log.d(LogKey, "onStart()");

		// A second onStart without an onStop in between finds isStop false and registers nothing
		// again.
		if (isStop)
		{
			isStop = false;
			// _check_orders runs every SCHEDULE_CHECK_INTERVAL ms until removed.
			_dapp.addSchedule(Constants.SCHEDULE_CHECK_INTERVAL, _check_orders);
			onSearchClients(null);
			// The helper is created once and then reused across later start and stop cycles.
			if (_sluh ==null)
		        _sluh = new ServiceLocationUpdaterHelper(this, this);
			_sluh.onStart();

			// Warns only when neither GPS nor network location is available; one of the two is
			// enough.
			if (!_dapp.getGPSStatus() && !_dapp.getNetworkStatus()){
				Utils.alert(getParent(), R.string.s_error, R.string.s_geolocation_unavailable, false).show();
			}

		}
	}
	
	/**
	 * Fills the shared overlay view with the customer's from and to places and distance, and tags
	 * v with the customer under id 10000, which onClick's case 10000 reads back to open that
	 * order.
	 */
	public void setClient(TClient _customer, View v){
		
		tv_customer_name = (TextView)_view.findViewById(R.id.tv_customer_name);
		tv_suburb_from = (TextView)_view.findViewById(R.id.tv_suburb_from);
		tv_suburb_to = (TextView)_view.findViewById(R.id.tv_suburb_to);
		tv_suburb_dist = (TextView)_view.findViewById(R.id.tv_suburb_dist);
		tv_alarm=_view.findViewById(R.id.tv_alarm);
		customer =_customer;
		
		
		
		v.setId(10000);
		v.setTag(customer);		
		
		
		// The alarm marker is shown only for pre-orders and hidden otherwise, so a reused overlay
		// does not keep a stale alarm.
		if (customer.pre_order)
			tv_alarm.setVisibility(View.VISIBLE);
		else
			tv_alarm.setVisibility(View.GONE);
		
		if (v!=null){
			v.setId(10000);
			v.setTag(customer);
		}
		
		
		
				
				tv_suburb_from.setText(customer.from_place);		
				tv_suburb_to.setText(customer.to_place);
				tv_suburb_dist.setText("Distance: " + customer.distance + " km");
	}
	
	/**
	 * Reads the stored registration token from the private file regid.txt and queues
	 * ACTION_DEVICE_ADD with the driver id and that token. If the file is missing or cannot be
	 * read, the stack trace is printed and the task is still queued with an empty token.
	 */
	private void sendRegistrationIdToBackend() {
		Bundle _b = new Bundle();
        _b.putString("did", Long.toString(_dapp.getDriver().driver_id));
        String token = "";
        try {
            FileInputStream fis = openFileInput("regid.txt");
            // The buffer is sized by available() when the file opens, so the whole file is
            // expected to fit in one read.
            byte[] input = new byte[fis.available()];
            // read() on an empty buffer returns 0, so stop on anything but a positive count
            while (fis.read(input) > 0) {
            }
            fis.close();
            // Decodes the bytes with the platform default charset.
            token += new String(input);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        Log.i("DriverMainActivity", "regid " + token);
        _b.putString("token", token);
        _b.putString("type", "1");
        _dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_DEVICE_ADD, _b));
        Log.i("DriverMainActivity", "device_add open url ");
		
    }
	
	void updateStatus()
	{
		// true shows the FREE text and colour, and false shows BUSY.
		boolean _status = _dapp.getDriver().status_free;
		
		if (_status)
		{
			tv_status.setText(R.string.FREE);
			tv_status.setBackgroundResource(R.color.color_status_free);
		}
		else
		{
			tv_status.setText(R.string.BUSY);
			tv_status.setBackgroundResource(R.color.color_status_busy);
		}
	}
	
	private void doFreeStatus()
	{
		// Only records the requested status; onDriverSendStatus copies it into status_free once
		// the server answers without an error, and the label changes only then.
		_dapp.getDriver().new_status = true;
		
		Bundle b = new Bundle();
		b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
		b.putString("status_busy", "false");
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_STATUS, b));
	}
	
	private void doBusyStatus()
	{
		// Mirror of doFreeStatus: busy is requested as new_status false with status_busy "true".
		_dapp.getDriver().new_status = false;

		Bundle b = new Bundle();
		b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
		b.putString("status_busy", "true");
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_STATUS, b));		
	}
	
	protected void onSearchClients(Bundle data) 
	{
		// Removes every marker, including the driver's, before they are redrawn from the
		// application's client map.
		_mv.clear();
		setTc.clear();
		addDriver(_dapp.getDriver());
		// the task processor updates the clients under this lock while the map reads them
		synchronized (_dapp._clients) {
		Iterator<TClient> it=_dapp.getClients().iterator();
		TClient _c = null;
			while(it.hasNext()){
				_c = it.next();	
				// Clients whose status is CLIENT_DENIED get no marker; every other status is
				// drawn.
				if(_c.status != TClient.CLIENT_DENIED){
					Log.i("DriverMainActivity", "_c onsearch client " + _c);
					addClient(_c);
				}
			}
		}
			Log.i("DriverMainActivity", "mv clear ");
	}
	
	@Override
	public void onDriverSearchClients(Bundle obj) 
	{
		// Redraws first, then keeps the reply bundle's string form in client.
		onSearchClients(obj);
		setSearchClient(obj.toString());
			
	}
	
	public void setSearchClient(String client)
	{
		this.client = client;
	}
	
	public TClient getTc()
	{
		return _tcChoice;
	}
	
	/**
	 * Adds the client to setTc, places a gray marker for each client in the set, and installs a
	 * fresh info-window adapter, which re-inflates _view. It then fills the overlay through
	 * setClient, plays a sound once per client, and opens the current-rent screen for confirmed
	 * clients.
	 */
	public void addClient(TClient _tc) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// The set keeps the clients passed in since the last search, and each call adds a marker
		// for all of them again.
		setTc.add(_tc);
		
						
			
			List<TClient> list = new ArrayList<TClient>();
			list.addAll(setTc);
			Log.i("DriverMainActivity", "list size" + setTc.size());
			for (int i =0; i <list.size(); i++){
				
				// The marker sits at the pickup point, p_from_x as latitude and p_from_y as
				// longitude.
				latLng = new LatLng(list.get(i).p_from_x, list.get(i).p_from_y);
	    		Log.i("DriverMainActivity", "iterator size>0  _ tc latlng "+latLng + " " + list.get(i).p_from_x +" " +
	    		list.get(i).p_from_y + " title "+ _tc.first_name + " " +_tc.last_name.substring(0,Math.min(1, _tc.last_name.length()))+" list getname " + list.get(i).last_name);    		                		
				// Title is the first name plus the first letter of the last name; Math.min keeps
				// an empty last name at substring(0,0), an empty string, instead of throwing. A
				// two-letter last name gives just its first letter.
				markerClient = _mv.addMarker(new MarkerOptions()
		        					    .position(latLng)
		        					    .title(list.get(i).first_name + " " +list.get(i).last_name.substring(0,Math.min(1, list.get(i).last_name.length())))
		        					    .snippet(list.get(i).from_place.toString()+"$"+list.get(i).to_place.toString()+"$"+	       					   
		        							   "Distance: "+list.get(i).distance + " km"+"$"+list.get(i).order_id)
		        					    .icon(BitmapDescriptorFactory.fromResource(R.drawable.gray_man)).visible(true));
	    		
	    		builder.include(latLng);
			}
			_tcChoice= list.get(0);
	    		_mv.setInfoWindowAdapter(new MyInfoWindowAdapter());
	    		 Log.i("DriverMainActivity", "addclient ");
		         _mv.setOnInfoWindowClickListener(this);
		        ImageView _iv = new ImageView(this);
		        _iv.setPadding(10, 0, 10, 0);
		        _iv.setImageResource(R.drawable.gray_man);
		        setClient(_tc, _iv);
			
				// The played flag is stored on the client, so later redraws of the same order do
				// not replay the alert.
				if(_tc.getPlayedStatus() == false) {
					_tc.setIsPlayed();
					_dapp.playSound(false,true);
			        Log.i("DriverMainActivity", "play sound");
				}
				
				// A confirmed client goes straight to the current-rent screen. showCurrentRent
				// also calls onStop, which removes the check schedule.
				if (_tc.status == TClient.CLIENT_CONFIRMED) {
			         showCurrentRent(_tc);
						_dapp.playSound(true,true);
				}
				
	}
	
	/**
	 * Places the car marker at the application's last position rather than at anything read from
	 * the passed driver.
	 */
	public void addDriver(TDriver _td)
	{
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng latLng = _dapp.getLastPosition();
		builder.include(latLng);
		_mv.addMarker(new MarkerOptions()
							.position(latLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon)));
	}
	
	@Override
	public void onSVC_UpdatePosition() {
		onSearchClients(null);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any click silences a playing alert before the button is handled.
		_dapp.stopSound();
        
		switch (v.getId())
		{
			case R.id.b_busy:
			{				
				// Busy needs confirmation: doBusyStatus runs only from the dialog's positive
				// button, while free is sent at once.
				DialogInterface.OnClickListener dListner = new DialogInterface.OnClickListener()
				{
		        	@Override
		        	public void onClick(DialogInterface dialog, int which) 
		        	{
		        		doBusyStatus();
		        	}
		        };

				Utils.alert(getParent(), "", getString(R.string.busy_dialog), dListner, null).show();				
			}
			break;
			
			case R.id.b_free:
				doFreeStatus();
				break;
				
			case R.id.b_refresh:
				// Recentres on the last known position at ZOOM 9 without redrawing markers.
				_mv.animateCamera(CameraUpdateFactory.newLatLngZoom(_dapp.getLastPosition(), ZOOM));
				break;
				
			case R.id.b_cancel_booking_ok:
				if (_canceled_dialog != null) _canceled_dialog.dismiss();
				break;
				
			// Matches the id that setClient gives the overlay view, whose tag carries the client.
			case 10000:

				TClient _to = (TClient)v.getTag();
				Log.d(LogKey, "Selected order_id " + _to.order_id);
				showCurrentRent(_to);
				break;
		}
	}
	
	/**
	 * Opens the screen that fits the order's status, with the order id as an extra. Greyed or
	 * quoted orders go to a quotation screen, the agent one when aid is above zero, and confirmed
	 * or trip-confirmed orders go to the current-rent screen. Any other status returns before
	 * onStop, so nothing is launched or stopped.
	 */
	public void showCurrentRent(TClient _to)
	{	
    	Intent _i = new Intent();
    	
    	_i.putExtra(DriverParams.ORDER_ID, _to.order_id); 
    	
		switch (_to.status)
		{
			case TClient.CLIENT_GREYED :				
			case TClient.CLIENT_QUOTED :
								
				// Marked stopped before the onStop() call at the end, which tears down; the next
				// onStart re-registers the schedule.
				isStop = true;
				if (_to.aid > 0){
					_i.setAction(DriverActions.ACTION_MAKE_AGENT_QUOTATION);
					DriverRentGroup.launch("DriverAgentQuotation", _i);
				} else {

					_i.setAction(DriverActions.ACTION_MAKE_QUOTATION);

					DriverRentGroup.launch("DriverQuotation", _i); 
				}
				break;
							
			case TClient.CLIENT_CONFIRMED ://confirm quotation
			case TClient.DRIVER_CONFIRM_TRIP :
                isStop = true;
				_i.setAction(DriverActions.ACTION_CURRENT_RENT);
				DriverRentGroup.launch("DriverCurrentRent", _i);
				break;
				
			default:
				return;
		}
		
		// Stops the check schedule and location updates while the launched screen is in front.
		onStop();
	}

	@Override
	public void onDriverLoggedIn(Bundle obj) {
		
	}

	@Override
	public void onDriverLoadData(Bundle obj) {
		
	}

	@Override
	public void onDriverCloseOrder(Bundle obj) {
		
	}

	@Override
	public void onDriverSubmitQuotation(Bundle obj) {
		
	}

	@Override
	public void onDriverSendPosition(Bundle obj) {
		
	}
	
	@Override
	public void onDriverSendStatus(Bundle obj) {
        
		// Bundle.getBoolean returns false for a missing key, so a reply without an "error" entry
		// counts as success; on error the old status and label stay.
		if(obj.getBoolean("error") != true)
		{
			_dapp.getDriver().status_free = _dapp.getDriver().new_status;

			updateStatus();
		    // Going busy withdraws the driver from every open order: an ACTION_CANCEL_BID is
		    // queued per client, the list is emptied and the map redrawn.
		    if (!_dapp.getDriver().status_free)
		    {
			    for (TClient _c: _dapp.getClients())
			    {
			    	try {
						Bundle b = new Bundle();
			    		b.putString("order_id", Long.toString(_c.order_id));
						b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
						_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CANCEL_BID, b));
					} catch (Exception e) {
						e.printStackTrace();
					}			    	
			    }
		    	
		    	_dapp.clearClients();
			    onSearchClients(null);

		    	return;
		    }						
		}
	}
	
	@Override
	public void onDriverCheckOrder(Bundle data) 
	{
		Log.d(LogKey, "onDriverCheckOrder().."+data.toString()+" < ---------------------------------------------------------------");
		// Replies without an order id, or arriving after logout, only log the login state and
		// change nothing.
		if(data.containsKey("order_id") && DriverApplication.isLoggedIn())
		{
			// The id arrives as a string; a non-numeric value throws NumberFormatException here.
			long oid = Long.parseLong(data.getString("order_id"));
			
			TClient _tc = _dapp.findClient(oid);
			// A reply for an order no longer tracked skips the status handling but still redraws.
			if (_tc!=null)
			{
				if(data.getBoolean("error") != true)
				{
					String str = data.toString();
					Log.d(LogKey, "onDriverCheckOrder()..OK"+str+" < ---------------------------------------------------------------");
					if(data.containsKey("r0") 
				    && data.containsKey("r1")
				    && data.containsKey("r1"))
					{
						if(_tc.status == TClient.CLIENT_QUOTED)
						{
							// r1 is the coupon amount taken off the quoted cost. For example, cost
							// 30 and coupon 12 give newFare 18, while cost 10 and coupon 12 give
							// -2, which is clamped to 0.
							String fstr = data.getString("r1");
							double fare = Double.parseDouble(fstr);
							double newFare = _tc.cost - fare;
								
							if (newFare <= 0.0) newFare = 0.0;
							
							_tc.status = TClient.CLIENT_CONFIRMED;
							_tc.s_status = "Confirmed";
							// actualCost keeps the pre-coupon cost before cost is replaced by the
							// reduced fare.
							_tc.actualCost = _tc.cost;
							
							// The coupon message and reduced cost apply whenever the coupon is
							// positive, for each confirmed order.
							if (fare > 0.0)
							{
								_tc.cost = newFare;
								
								String couponmsg = getString(R.string.CUSTOMER_USED_COUPON_MSG_BEGIN);
								couponmsg += " " + Utils.twoDigit.format(fare);
								couponmsg += "\n" + getString(R.string.CUSTOMER_USED_COUPON_MSG_END);				
								couponmsg += " " + Utils.twoDigit.format(newFare);
						    					
								couponDialog = Utils.alert(getParent(), "", couponmsg, null);
								couponDialog.show();

    							// Drops pending search-client messages so a queued search does not
    							// run as the current-rent screen opens.
    							_handler.removeMessages(ServerActions.ACTION_SEARCH_CLIENTS);	
		
	        					// isConfirmed makes the screen open and the sound play only once
	        					// per order, even though later checks keep reporting the same
	        					// confirmation.
	        					if (!_tc.isConfirmed)
	        					{
	        						showCurrentRent(_tc);
	            					_tc.isConfirmed = true;
	            					_dapp.playSound(true,true);	        					
	        					}	        				
							}
							else
							{
								_handler.removeMessages(ServerActions.ACTION_SEARCH_CLIENTS);
	        					if (!_tc.isConfirmed)
	        					{
	        						showCurrentRent(_tc);
	            					_tc.isConfirmed = true;
	            					_dapp.playSound(true,true);	        					
	        					}
	        				}
						}
						else if(_tc.status == TClient.CLIENT_CONFIRMED)
						{
    						_handler.removeMessages(ServerActions.ACTION_SEARCH_CLIENTS);
		        			if (!_tc.isConfirmed)
		        			{
		        				showCurrentRent(_tc);
		            			_tc.isConfirmed = true;
		            			_dapp.playSound(true,true);	        					
		        			}	        				
						}
					}									
				}
				else
				{
					// On error, r0 carries the server's order state; without one, the method
					// returns before redrawing.
					String r0 = data.getString("r0"); 
	
					if (r0 == null) return;
	
					if(r0.equals("NOT_CONFIRMED"))
					{
						// The order is removed from the application map by its id, so the redraw
						// at the end no longer shows it.
						_dapp._clients.remove(oid);
					}
					else if(r0.equals("CANCELED"))
					{	
						_dapp._clients.remove(oid); 
					}
					// Any r0 value, including ones not matched above, is stored as the client's
					// status text.
					_tc.s_status = r0;
					
				}
			}	
			onSearchClients(null);	

		}		
		else{
			Log.i("DriverMainActivity", "islogg " + DriverApplication.isLoggedIn());
		}
	}
	
	@Override
	public void onDriverCancelOrder(Bundle obj) {
		
	}
	
	@Override
	public void onDriverLogout(Bundle obj) {
		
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
	public void onDriverCancelBid(Bundle obj) {
		
	}

	@Override
	public void onDriverGetMoney(Bundle obj) {
		
	}

	@Override
	public void onGPSLocationUpdated() {
		onSearchClients(null);
	}
	
	@Override
	public void onDriverGetCustomerPosition(Bundle data) {
		
	}
	@Override
	public void onDriverDeviceAdd(Bundle data) {
		
	}
	/**
	 * Runs each scheduler tick. It queues one client search, then one order check per tracked
	 * client with a positive order id. If a tick finds the driver logged out while reaching such a
	 * client, it removes itself and clears all schedules.
	 */
	DriverSchedulerCallback _check_orders = new DriverSchedulerCallback()
    {
    	@Override
    	protected void doSchedule() 
    	{
    		Bundle b = new Bundle();
    		b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
	    	_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_SEARCH_CLIENTS, b));
	    	
	    	for (TClient tc : _dapp._clients.values())
	    	{
	    		Bundle bund = new Bundle();
				if (tc.order_id>0){
	    		bund.putString("order_id", Long.toString(tc.order_id));
				bund.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
					if (DriverApplication.isLoggedIn()) {
	    				_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CHECK_ORDER, bund));	    		
	    				Log.i("DriverMainActivity", "check order is loggIn? " + DriverApplication.isLoggedIn());
					} else {
						Log.i("DriverMainActivity", "remove shedule");
						_dapp.removeSchedule(_check_orders);
						_dapp.clearSchedules();
					}
				}
	    	}
    	};
    };

	@Override
	public void onInfoWindowClick(Marker marker) {
		// For example, the snippet "A$B$Distance: 3.2 km$57" splits into four parts, and s2[3] is
		// "57".
		String s = marker.getSnippet();
		// snippet format: from$to$distance$order_id
		String[] s2 = s.split("\\$");
		String orderId=s2[3];
		Log.i("DriverMainActivity", marker.getSnippet());
		// Stored in a static field that OpenQuotationTask reads; it stays null until an info window
		// is clicked.
		DriverMainActivity.orderId = Long.parseLong(orderId);
		// The background step returns null right away; the real work runs in onPostExecute on the
		// main thread.
		new OpenQuotationTask().execute(null, null, orderId);
	}

	/**
	 * Does nothing off the main thread; onPostExecute reads the static orderId and launches the
	 * quotation screen for it.
	 */
	class OpenQuotationTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... orders) {
	        return null;
	    }

	    protected void onProgressUpdate(Void ... p) {
	        super.onProgressUpdate(p);
	    }
	    
	    protected void onPostExecute(String result) {

	        super.onPostExecute(result);
	        Intent _i = new Intent();
			_i.putExtra(DriverParams.ORDER_ID, orderId);
			Log.i("DriverMainActivity", "result onpost " +orderId);
			TClient _tc = _dapp.findClient(orderId);
			// an agent job gets the agent screen, any other order the normal quotation
			if (_tc == null || _tc.aid > 0) {
				_i.setAction(DriverActions.ACTION_MAKE_AGENT_QUOTATION);
				DriverRentGroup.launch("DriverAgentQuotation", _i);
			} else {
				_i.setAction(DriverActions.ACTION_MAKE_QUOTATION);
				DriverRentGroup.launch("DriverQuotation", _i);
			}
	    }

		
	}
	
/**
 * Builds the marker pop-up from the shared _view. getInfoWindow supplies the whole window, and
 * getInfoContents is what the Maps API falls back to when getInfoWindow returns null.
 */
class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

		/**
		 * Inflated and sized in the constructor, but never returned as a window.
		 */
		private View mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		
		MyInfoWindowAdapter(){
			// Replaces the activity's _view with a fresh inflation each time an adapter is
			// created, so setClient always writes into the latest one.
			_view = getLayoutInflater().inflate(R.layout.customer_overlay_item, null);
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(165, ViewGroup.LayoutParams.WRAP_CONTENT);			 
			_view.setLayoutParams(params);
			mWindow.setLayoutParams(params);
			_view.setOnClickListener(l);
		}
		@Override
		public View getInfoContents(Marker marker) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    params.gravity = Gravity.NO_GRAVITY;
			if (marker == markerDriver) Log.i("DriverMainActivity", "marker driver in info =" + markerDriver.getId());
			tv_customer_name = (TextView)_view.findViewById(R.id.tv_customer_name);
			tv_suburb_to = (TextView)_view.findViewById(R.id.tv_suburb_to);
			tv_suburb_dist = (TextView)_view.findViewById(R.id.tv_suburb_dist);
			tv_alarm=_view.findViewById(R.id.tv_alarm);
			_view.setLayoutParams(params);
			// Returning null here lets the map draw its default window whenever getInfoWindow also
			// returned null.
			return null;
		
		}

		@Override
		public View getInfoWindow(Marker marker) {
			Log.i("DriverMainActivity", "marker ? in info =" + marker.getId());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(105, ViewGroup.LayoutParams.WRAP_CONTENT);   
			_view.setLayoutParams(params);
			// The window is drawn half transparent at width 105, narrower than the 165 set in the
			// constructor.
			_view.setAlpha(0.5f);
			tv_customer_name = (TextView)_view.findViewById(R.id.tv_customer_name);
			Log.i("DriverMainActivity", " markerid " + marker.getId());
			
			tv_suburb_from = (TextView)_view.findViewById(R.id.tv_suburb_from);
			tv_suburb_to = (TextView)_view.findViewById(R.id.tv_suburb_to);
			tv_suburb_dist = (TextView)_view.findViewById(R.id.tv_suburb_dist);
			// The driver marker has no title or snippet, so it gets no custom window here.
			if (marker.getSnippet() == null || marker.getTitle()==null)
				return null;
			tv_customer_name.setText(marker.getTitle());
			// Fields 0 to 2 of the snippet are from, to and distance; the order id in field 3 is
			// read only by onInfoWindowClick.
			String[] arrayOfClientInfo = marker.getSnippet().trim().split("\\$");
			tv_suburb_from.setText(arrayOfClientInfo[0]);
			tv_suburb_to.setText(arrayOfClientInfo[1]);
			tv_suburb_dist.setText(arrayOfClientInfo[2]);
			return _view;
		}
    }

	
}
