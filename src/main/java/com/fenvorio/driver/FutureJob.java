/*
 * Shows the driver's future bookings in two levels, first a list of dates and then the trips on
 * the chosen date. Each resume fetches the latest future trips on a background thread and parses
 * them into application state. It then, on the UI thread, opens the flagged trip date directly or
 * shows the date list. The flags show_dates and show_details record which level is on screen. Item
 * clicks and the back button move between levels by changing the list's adapter.
 */
package com.fenvorio.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fenvorio.driver.Adapters.DriverDatesAdapter;
import com.fenvorio.driver.Adapters.DriverFutureAdapter;
import com.fenvorio.driver.Types.TFutureItem;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver.XMLParsers.XMLParseFuturejobs;
import com.fenvorio.driver2.R;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FutureJob extends DriverActivity implements AdapterView.OnItemClickListener,View.OnClickListener {	
	private static final String LogKey = "futurejob";
	private ViewFlipper mFlipper;
	
	private DriverAgentQuotation agentQuotation;
	
	List<String> _dates;
	List<TFutureItem> _future_items;
	/**
	 * The trip last tapped in the item list. It is static, so every instance of this activity
	 * shares it.
	 */
	public static TFutureItem _tf;
	private HashSet<String> set = new HashSet<String>();
	/**
	 * Cleared both when the latest trip date is shown and when the activity is destroyed.
	 */
	TFutureJob tFutureJob = new TFutureJob();
	
	// buttons
	Button b_cancel;
	Button b_begin_trip;
	
	// textViews
	TextView tv_from;
	TextView tv_to;
	TextView tv_date;
	TextView tv_cost;
	TextView tv_status;
	TextView tv_customer_name;
	TextView tv_customer_phone;
	TextView tv_payment_type;
	ImageButton tv_callBtn;	
	TextView tv_distance;
	
	
	//Layouts
	LinearLayout ll_buttons;
	LinearLayout ll_tracking;
	
	// ListView
	ListView lv_future;
	
	// View
	View dateLyt;
	
	
	// ImageView
	ImageView iv_map_icon;
	
	/**
	 * True while the list shows dates and false while it shows the trips of one date.
	 */
	boolean show_dates;
	
	boolean show_details;
	
	/**
	 * Half an hour and ten minutes in milliseconds: 1,800,000 and 600,000.
	 */
	static long HALF_HOUR = 1000*60*30;
	static long TEN_MINUTES = 1000*60*10;
	
	EditText et_cancel_reason;
	
	private ProgressDialog _pd;
	
	//Back button
	Button b_futureBack;
	
	protected void onResume() {
		super.onResume();
		Log.d(LogKey, "onResume()");
		
		reloadFutureJobs();
		
		// A new quotation agent is made on each resume. A "FAIL?ALREADY_CONFIRMED" response shows
		// a toast and returns to the tabs screen. Any exception from these checks, such as a null
		// response, is only logged.
		agentQuotation = new DriverAgentQuotation();
		try {
			if(agentQuotation!=null) {
				if(agentQuotation.getResponce()!=null&&!agentQuotation.equals(""))
				Log.i(LogKey, "responce " + agentQuotation.getResponce()   );
				if (agentQuotation.getResponce().equals("FAIL?ALREADY_CONFIRMED")) {
					doAlreadyAcceptedDialog();
					
				}
			}
		} catch (Exception e) {
			Log.i(LogKey, "not parse Already_confirmed" );
		}				
	}
	
	
	
	/**
	 * The request runs on a new thread and the list is updated through runOnUiThread. The dialog
	 * is dismissed even when the request fails, because the try covers only the request; the list
	 * is then built from whatever the application already holds.
	 */
	private void reloadFutureJobs() {
		
		b_futureBack.setVisibility(View.GONE);
		
		// The progress dialog is attached to the parent activity rather than to this one.
		_pd = Utils.progress(getParent(), R.string.s_progress, R.string.FUTURE_BOOKINGS);
		
		new Thread() {
			public void run() {
				
				Bundle _b = new Bundle();
				_b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
				try {
					String _response = Utils.openUrl("https://www.driver-dispatch.example/xml.php?daction=get_latest_future_trips",Constants.METHOD,_b);
					Log.d("LoadFutureJobsThread",_response);
					new XMLParseFuturejobs().process(_response);
					Log.i(LogKey, "responce " + _response);
				} catch (Exception e) {
					e.printStackTrace();
				}					
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// If the application has flagged a future trip, the trips of its date are
						// shown at once; otherwise the date list is shown.
						if(_dapp.isFutureTrip == true) {
							show_dates = false;
							showLatestFutureTrip();
						} else {
							show_dates = true;
							_dates = _dapp.getFutureDates();
							processFutureJobs();
						}
						_pd.dismiss();
					}
				});				
			};
		}.start();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LogKey,"onCreate()");
		setContentView(R.layout.future_job);						
		mFlipper = (ViewFlipper)findViewById(R.id.future_flipper);
		//set views
		lv_future = (ListView)findViewById(R.id.lv_futurejob);
		lv_future.setOnItemClickListener(this);
		
		
		//back button
		b_futureBack = (Button)findViewById(R.id.b_futureback);
		b_futureBack.setOnClickListener(this);
		b_futureBack.setVisibility(View.GONE);
		
		
		show_details = false;
	}
	
	private void doAlreadyAcceptedDialog() {
		Toast.makeText(getApplicationContext(), getString(R.string.ORDER_ALREADY_ACCEPTED), Toast.LENGTH_LONG).show();
		Intent intent  = new Intent(FutureJob.this,DriverTabs.class);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void processFutureJobs() {
		Log.d(LogKey, "processFutureJobs()");		
		if(show_dates == true) {			
			lv_future.setAdapter(new DriverDatesAdapter(this, 0, _dates));
		}		
	}
	


	/**
	 * Goes back to the first flipper child and sets the list animations; show_dates is left as it
	 * is.
	 */
	public void _finish() {
		show_details = false;
		
		mFlipper.setDisplayedChild(0);
		showList();
	}

	/**
	 * Clears the application's check list and clients before going back to the list.
	 */
	public void clearAndFinish() {
		_dapp.clearCheckList();
		_dapp.clearClients();
		_finish();
	}
	
	/**
	 * While dates are shown, a tap swaps in that date's trips, using the date stored in the row's
	 * tag by DriverDatesAdapter. While trips are shown, a tap opens that trip's current-rent
	 * screen.
	 */
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (show_dates == true) {
			
			b_futureBack.setVisibility(View.VISIBLE);
			
			DriverDatesAdapter.IRef _ref = (DriverDatesAdapter.IRef) v.getTag();
			_future_items = _dapp.getFutureJobs().getFutureItems(_ref.s_date);
			lv_future.setAdapter(new DriverFutureAdapter(this, 0, _future_items));
			show_dates = false;
			return;
		} else {
			show_details = true;
			show_dates = false;
			// The position indexes _future_items, the list that backs the adapter on screen.
			_tf = _future_items.get(position);

			
			Intent _i = new Intent();
			_i.putExtra(DriverParams.ORDER_ID, _tf.id);
			_i.putExtra("IS_FUTURE", true);
			_i.setAction(DriverActions.ACTION_CURRENT_RENT);
			DriverFutureGroup.launch("DriverCurrentRent", _i);
			
			return;
		}
		
	}
	

	
	// set view with latest future trip
	public void showLatestFutureTrip() {
		
		show_dates = false;
		
		b_futureBack.setVisibility(View.VISIBLE);
		
		// get future jobs for the latest future trip date
		Date _d = new Date();
		// The stored date is in seconds and Date takes milliseconds, so "90" becomes 90000. It is
		// formatted with TFutureJob's server date format to make the key that looks up the trips.
		_d.setTime(Long.parseLong(_dapp.futureTripDate)*1000);
		
		String _sc_date = TFutureJob._server_date_format.format(_d);
		tFutureJob.clear();
		_future_items = _dapp.getFutureJobs().getFutureItems(_sc_date);
		lv_future.setAdapter(new DriverFutureAdapter(this, 0, _future_items));
		Log.i(LogKey, " _future_items showfuture " + _future_items);
		
		// reset future trip status
		_dapp.isFutureTrip = false;
		_dapp.futureTripDate = null;
		
	}
	
	
	
	
	
	/**
	 * Only sets the animations for the next flipper change; it does not change the child shown.
	 */
	public void showDetails() {
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
	}
	
	private void showList() {
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
	}
	/**
	 * Back from the details level calls _finish only. Back from a date's trip list reloads the
	 * dates and hides the button. When the dates are already shown it does nothing.
	 */
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {			
		case R.id.b_futureback:
			
			if(show_dates == false) {
				if(show_details == true) {
					_finish();
					break;
				}
				
				show_dates = true;
				_dates = _dapp.getFutureDates();
				processFutureJobs();
				
				b_futureBack.setVisibility(View.GONE);
			}			
			break;
		}	
	}		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tFutureJob.clear();
	}
	
	
}
