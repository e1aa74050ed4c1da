/*
 * Shows one order's trip details and lets the driver submit or decline a quote for it. onCreate
 * looks the client record up by the order id passed in the intent extras, fills the views and
 * chooses which buttons appear from the pre_order and isWaiting flags. Submitting posts
 * confirm_trip on a background thread, then returns to the UI thread to show progress or the
 * already-accepted notice. Declining sends cancel_bid both as a direct request and as a queued
 * DriverTask. Both paths end by launching another screen, and the shared _response field carries
 * the server reply between threads.
 */
package com.fenvorio.driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver.XMLParsers.XMLParseFuturejobs;
import com.fenvorio.driver2.R;

import java.util.Date;

public class DriverAgentQuotation extends DriverActivity implements View.OnClickListener {

	private static final String LOG_KEY = "driverAgentQuotation";

	int mSelArrivalTime = -1; 
	Button b_back;
	Button b_cancel;
	TextView  cartype_tv, luggage_tv, babyseats_tv, tv_qt_date;
	TextView passengers_tv;

	TextView comments_tv ;
	View dateLyt;

	
	TextView tv_qt_distance;
	TextView tv_from, tv_to;
	TextView et_distance;
	TextView et_cost;
	/**
	 * Set from the intent extras in onCreate; it is the key for findClient and goes into every
	 * request bundle as "order_id".
	 */
	long order_id;
	boolean pre_order = false;
	/**
	 * This field hides the parent's isStop; every assignment in this class goes through
	 * super.isStop, so this copy keeps its initial value.
	 */
	boolean isStop = true;
	 
	ProgressDialog _pd;
 
	/**
	 * Client record found in onCreate; onStart, the cost check, submit and _finish all read or
	 * change this shared object.
	 */
	TClient _tc;
	
	/**
	 * Written by the submit thread and read by the UI-thread runnable it posts, so a reader sees
	 * the latest confirm_trip reply, or null after a failed request.
	 */
	private String _response;
	private AlertDialog alreadyAcceptedDialog;
	
	
	/**
	 * Android calls onStart after onCreate, so _tc and the address views are already set when the
	 * intent had extras.
	 */
	protected void onStart() {
		super.onStart();
		updateAddresses();
		Log.i(LOG_KEY, "on start _tc.status " +_tc.order_state);
		
	}
	
	public void updateAddresses() {
		tv_from.setText(_tc.from_place);
		tv_to.setText(_tc.to_place);
		tv_qt_distance.setText(_tc.distance + " km");

	}
	
	/**
	 * Paired by index with arr_minutes: arr_values[4] is "30 minutes" and arr_minutes[4] is "30".
	 */
	String[] arr_values = { "5 minutes", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "45 minutes", "60 minutes"};
	String[] arr_minutes = { "5", "10", "15", "20","30", "45",  "60"};

	public String getResponce() {
		return _response;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get the extras
		Bundle b = getIntent().getExtras();
		super.isStop = true;
				
				// The layout, views and _tc are set up only when extras exist; with null extras
				// none of them are assigned.
				if(b != null) {
					if(!b.containsKey(DriverParams.ORDER_ID)) {
						finish();
					}
					order_id = b.getLong(DriverParams.ORDER_ID);

								
				setContentView(R.layout.driver_agent_quotation);
				dateLyt = findViewById(R.id.date_row);
				b_back = (Button) findViewById(R.id.b_back);
				b_back.setOnClickListener(this);
				b_back.setEnabled(true);
				
				tv_qt_distance = (TextView) findViewById(R.id.qt_distance);
				tv_qt_date = (TextView) findViewById(R.id.qt_date);
				tv_from = (TextView) findViewById(R.id.tv_from);
				tv_to = (TextView) findViewById(R.id.tv_to);
				et_distance = (TextView) findViewById(R.id.et_distance);
				et_cost = (TextView) findViewById(R.id.et_cost);
				passengers_tv = (TextView) findViewById(R.id.passengers_tv);
				babyseats_tv  = (TextView) findViewById(R.id.baby_seats_tv);
				luggage_tv  = (TextView) findViewById(R.id.luggage_tv);
				cartype_tv = (TextView) findViewById(R.id.cartype_tv);
				comments_tv= (TextView) findViewById(R.id.comments_tv);
				
				Button button = (Button) findViewById(R.id.b_no_thanks);
				button.setOnClickListener(this);
				button = (Button) findViewById(R.id.b_submit);
				button.setOnClickListener(this);
				
				// Order state is read from the shared application object, not from the extras, so
				// changes made elsewhere to this client show up here.
				_tc = _dapp.findClient(order_id);
				pre_order = _tc.pre_order;
				
				passengers_tv.setText(_tc.pass);
				babyseats_tv.setText(_tc.babyseats);
				luggage_tv.setText(_tc.luggage);
				cartype_tv.setText(_tc.cartype);
				comments_tv.setText(_tc.comments);
				
				et_cost.setText(Utils.twoDigit.format(_tc.cost));
				
				//flight num optional
				if(_tc.flight_no != null && _tc.flight_no.length() > 0){
					((TextView)findViewById(R.id.flight_num)).setText(_tc.flight_no);
				} else {
					findViewById(R.id.flight_divider).setVisibility(View.GONE);
					findViewById(R.id.flight_row).setVisibility(View.GONE);
				}

				// A non-pre-order hides the date row and its divider; a pre-order shows them and
				// fills in the scheduled date. Both branches apply the same button rule.
				if (!pre_order) { //agent status

					dateLyt.setVisibility(View.GONE);
					findViewById(R.id.date_divider).setVisibility(View.GONE);

					// A client already marked waiting gets only the back button and a read-only
					// cost, so a second quote cannot be sent from this screen.
					if (_tc.isWaiting) {
	    		//show just the back button
	    		findViewById(R.id.b_no_thanks).setVisibility(View.GONE);
	    		findViewById(R.id.b_submit).setVisibility(View.GONE);
	    		et_cost.setEnabled(false);
	    		b_back.setVisibility(View.VISIBLE);
					} else {
	    		//show all other
	    		findViewById(R.id.b_no_thanks).setVisibility(View.VISIBLE);
	    		findViewById(R.id.b_submit).setVisibility(View.VISIBLE);
	    		et_cost.setEnabled(true);
	    		b_back.setVisibility(View.GONE);
					}
				} else {	//future status

					dateLyt.setVisibility(View.VISIBLE);
					findViewById(R.id.date_divider).setVisibility(View.VISIBLE);

					long date = _tc.date;
					Date _d = new Date();
					// _tc.date holds seconds and Date wants milliseconds; date is a long, so
					// 1000*date is computed in long arithmetic.
					_d.setTime(1000*date);

					String _sc_date = TFutureJob._server_date_time_format.format(_d);
					tv_qt_date.setText(_sc_date);

					if (_tc.isWaiting) {
						//show just the back button
						findViewById(R.id.b_no_thanks).setVisibility(View.GONE);
						findViewById(R.id.b_submit).setVisibility(View.GONE);
						et_cost.setEnabled(false);
						b_back.setVisibility(View.VISIBLE);
					} else {
						//show all other
						findViewById(R.id.b_no_thanks).setVisibility(View.VISIBLE);
						findViewById(R.id.b_submit).setVisibility(View.VISIBLE);
						et_cost.setEnabled(true);
						b_back.setVisibility(View.GONE);
					}
				}

	}
	
	}
	
	/**
	 * Acts only on key events whose key code is Enter: it hides the soft keyboard, checks the cost
	 * and reports the event as handled. Other editor actions, including those with a null event,
	 * return false.
	 */
	public TextView.OnEditorActionListener _soft_p_hide = new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
				
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                
	                validateCost();
	                handled = true;
	            }
	            return handled;
	        }
	    };
	    
	    /**
	     * Compares the fare typed by the driver with the tiered minimum and only warns; the
	     * entered value is kept either way.
	     */
	    private void validateCost() {
			String cost = et_cost.getText().toString();//user cost
			if (cost != null && cost.length() > 0) {
				// Text that is not a number makes parseDouble throw NumberFormatException, which
				// this method does not catch.
				double newFare = Double.parseDouble(cost);
				int minFare = calculateMinCost(); //calculate the min cost
				if(newFare < minFare) {
					String msg = "Minimum cost for this trip is $ " + minFare;
					Utils.alert(getParent(), "", msg, null).show();
				}
			}
		}
		
		/**
		 * Tiers by distance in km: up to 5 gives 44, up to 15 gives 55, up to 50 gives 49.50 plus
		 * 2.4 per km over 10, above that 145 plus 0.8 per km over 50. For example, 20 km gives
		 * 49.5 + 10*2.4 = 73.5, and 60 km gives 145 + 10*0.8 = 153.
		 */
		private int calculateMinCost() {
			//recalculate the price here, to get the minimal cost
			double fare = 0.;
			// _tc.distance is a string; text that is not a number throws here.
			double distance = Double.parseDouble(_tc.distance);
			
			if(distance <= 5.0) {
				fare = 44.;
			} else if (distance > 5.0 && distance <= 15.0) {
				fare = 55.;
			} else if (distance > 15.0 && distance <= 50.0) {
				fare = 49.50 + (distance-10.0)*2.4;
			} else if (distance > 50.0) {
				fare = 145.0 + (distance-50.0)*0.8;
			}
			
			//round fare
			int roundFare = (int)Math.floor(fare+0.5);
		        return roundFare;
		}
    
	
	public void doSubmitQuotation() {
		
		// Opened here and closed in onDriverConfirmTrip, which the last line of this method calls.
		_pd = Utils.progress(getParent(), R.string.progress_title, R.string.progress_submit_quote);
		_pd.show();	
		
		// Marking the client as waiting makes onCreate show only the back button if this order is
		// opened again.
		_tc.isWaiting = true;
				
		Bundle bundleOrder = new Bundle();
		
		bundleOrder.putString("order_id", Long.toString(order_id));
		Log.i(LOG_KEY, Long.toString(order_id));
		onDriverConfirmTrip(bundleOrder);
	    
	}
	    
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.b_back :
			super.isStop = true;
			DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
			break;
		case R.id.b_no_thanks :
			// The client is marked denied before both cancel requests go out.
			_tc.status = TClient.CLIENT_DENIED;
			super.isStop = true;
			cancelOrder();
			doCancelBid();
			Intent intent = new Intent(this, DriverTabs.class);
			startActivity(intent);
			break;
		case R.id.b_submit:
			doSubmit();
			
			break;
		}
	}

    /**
     * Runs when confirm_trip answers with the already-confirmed marker: it shows a toast and then
     * takes the same cancel and navigation steps as the no-thanks button, without changing the
     * client status.
     */
    private void doAlreadyAcceptedDialog() {
    	Toast.makeText(getApplicationContext(), getString(R.string.ORDER_ALREADY_ACCEPTED), Toast.LENGTH_LONG).show();
		super.isStop = true;
		cancelOrder();
		doCancelBid();
		Intent intent = new Intent(this, DriverTabs.class);
		startActivity(intent);
    }
	
        /**
         * The network call cannot run on the UI thread, so it runs on a new thread, and the result
         * is handled on the UI thread through runOnUiThread.
         */
        private void doSubmit() {
		Thread thread = new Thread() {
			public void run() {
					Bundle bundleConfirmTrip = new Bundle();
					bundleConfirmTrip.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
					bundleConfirmTrip.putString("order_id", Long.toString(order_id));

					try {
						_response = Utils.openUrl("https://www.dispatch.example/xml.php?daction=confirm_trip", Constants.METHOD, bundleConfirmTrip);

						Log.d(LOG_KEY, "responce " + _response);
						//parse responce
		    		XMLParseFuturejobs xml = new XMLParseFuturejobs();
		    		xml.process(_response);
						
						new SubmitAsync().execute(new String[] {_response, null, _response});
						
					} catch (Exception e) {
						e.printStackTrace();
						// a failed request leaves no answer to act on
						_response = null;
					}
					// The views may only be touched on the UI thread. This still runs after an
					// exception, and _response is then null.
					runOnUiThread( new Runnable() {
						public void run() {
							if ((_response != null) && (!_response.equals(""))) {
								// An exact match on the reply string picks the already-accepted
								// path; any other non-empty reply is treated as a successful
								// submit.
								if (!_response.equals("FAIL?ALREADY_CONFIRMED")){
									doSubmitQuotation();
								} else {
									doAlreadyAcceptedDialog();
								}
								

							}
						}
					});
			}
		}; 
		thread.start();
		
		}
		
		/**
		 * Fire-and-forget cancel_bid request; the local _response here shadows the field, so the
		 * shared reply from a submit is left as it was.
		 */
		private void cancelOrder() {
			Thread thread = new Thread() {
				public void run() {
						Bundle bundleCancel = new Bundle();
						bundleCancel.putString("order_id", Long.toString(order_id));
						bundleCancel.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));

						try {
							String _response = Utils.openUrl("https://www.dispatch.example/xml.php?daction=cancel_bid", Constants.METHOD, bundleCancel);
							Log.d(LOG_KEY, "responce " + _response);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
	
				}
			}; 
			thread.start();
		}
	
	/**
	 * Queues ACTION_CANCEL_BID on the application's task queue with _handler; onDriverCancelBid
	 * reacts to a bundle whose "error" flag is false.
	 */
	public void doCancelBid() {
		Bundle b = new Bundle();
		b.putString("order_id", Long.toString(order_id));
		b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CANCEL_BID, b));
	}

	@Override
	public void onDriverCancelBid(Bundle data) {
		super.onDriverCancelBid(data);
		// Only an error-free result leaves this screen; when the error flag is set, the activity
		// stays open.
		if (!data.getBoolean("error")) {
			super.isStop = true;
			DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
			finish();
		}
	}
		
	@Override
	public void onDriverConfirmTrip(Bundle data) {
		super.onDriverConfirmTrip(data);
		// _pd is null if no submit has run, hence the check before dismiss.
		if(_pd != null) _pd.dismiss();
		
		// Goes through the static DriverTabs._instance, so that instance must already exist when a
		// submit completes.
		DriverTabs._instance.showFutureDetails(_tc.date);
		DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
	}
	
	/**
	 * Does nothing when _tc is null. Otherwise it invalidates the client, marks the driver free,
	 * queues a status update with status_busy "false", stores the trip date and clears the current
	 * order before switching both groups.
	 */
	public void _finish() {
		if (_tc != null ) {
			_tc.valid = false;
			_dapp.getDriver().new_status = true; 
			_dapp.getDriver().status_free = true;
			Bundle b = new Bundle();
			b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
			b.putString("status_busy", "false");
			_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_STATUS, b));
			super.isStop = true;
			_dapp.isFutureTrip = true;
			// Stored as the raw seconds value in text form, not as formatted time.
			_dapp.futureTripDate = String.valueOf(_tc.date);
			
			_dapp._current_order=null;
			DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
			DriverFutureGroup.launch("DriverFutureJob", new Intent(DriverActions.ACTION_FUTURE_JOB));
		}
	}
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	      Toast.makeText(parent.getContext(), "The planet is " +
	          parent.getItemAtPosition(pos).toString(), Toast.LENGTH_LONG).show();
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	      // Do nothing.
	    }
	}

	class SubmitAsync extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
	
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
