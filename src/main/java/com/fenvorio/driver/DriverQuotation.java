/*
 * Shows one client order as a quote form and lets the driver submit a price or decline the job.
 * onCreate looks up the client by the order id from the intent extras, fills the rows and chooses
 * which controls are visible. onStart then fills the addresses and the minimum-cost hint.
 * Submitting or declining queues a DriverTask on the application with this activity's _handler,
 * and the results come back in onSubmitQuotation and onDriverCancelBid. The client object _tc is
 * shared state: fields such as isWaiting, cost, arrival and status are written here and read again
 * when the screen is reopened.
 */
package com.fenvorio.driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver2.R;

import java.util.Date;

public class DriverQuotation extends DriverActivity implements View.OnClickListener{
long order_id;
/**
 * Index into the parallel arrays arr_values and arr_minutes; -1 means no arrival time has been
 * picked yet, and only the ll_arrival dialog sets it.
 */
int mSelArrivalTime = -1;

/**
 * Copied from the client in onCreate; it selects between the date row and the arrival-time row,
 * and between the two submit branches.
 */
boolean pre_order = false;

       boolean isStop = true;
       
       @Override
        protected void onStart() {
             super.onStart();
             // Runs after onCreate in the Android lifecycle, so _tc and the text views are already
             // set here.
             updateAddresses();
             }    

    
/**
 * Client record for order_id taken from the application; edits to it are seen by other screens
 * that read the same record.
 */
TClient _tc;
         
         
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Bundle b = getIntent().getExtras();
    super.isStop = true;
    if (b != null) {
        if (!b.containsKey(DriverParams.ORDER_ID))
            finish();
        // The order id is the key used to find the client and is sent with every task this screen
        // queues.
        order_id = b.getLong(DriverParams.ORDER_ID);
        
        setContentView(R.layout.driver_quotation);
        dateLyt = findViewById(R.id.date_row);
        b_back = (Button)findViewById(R.id.b_back);
        b_back.setOnClickListener(this);
        b_back.setEnabled(true);
        tv_qt_distance = (TextView)findViewById(R.id.qt_distance);
        tv_qt_date = (TextView)findViewById(R.id.qt_date);
        arriva_lyt = findViewById(R.id.arrival_lyt);
        
        tv_from = (TextView)findViewById(R.id.tv_from);
        tv_to = (TextView)findViewById(R.id.tv_to);
        et_distance = (TextView)findViewById(R.id.et_distance);
        et_cost = (EditText)findViewById(R.id.et_cost);
        tv_arrival = (TextView)findViewById(R.id.tv_arrival);
        ll_arrival = (LinearLayout)findViewById(R.id.ll_arrival);
        ll_arrival.setOnClickListener(this); 
        Button   button = (Button)findViewById(R.id.b_no_thanks);
        button.setOnClickListener(this);
        button = (Button)findViewById(R.id.b_submit);
        button.setOnClickListener(this);
        
        // Every later step in onCreate dereferences _tc.
        _tc = _dapp.findClient(order_id);
        
        pre_order = _tc.pre_order;
        // flight no
        if (_tc.flight_no == null || _tc.flight_no.length() <= 0) {
            findViewById(R.id.flight_divider).setVisibility(View.GONE);
            findViewById(R.id.flight_row).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.flight_num)).setText(_tc.flight_no);
        }
        
        
        // date or arrival
        if (!pre_order) {
            dateLyt.setVisibility(View.GONE);
            findViewById(R.id.date_divider).setVisibility(View.GONE);
            arriva_lyt.setVisibility(View.VISIBLE);
            findViewById(R.id.arrival_divider).setVisibility(View.VISIBLE);
        
            // isWaiting means a quote was already sent, so the form becomes read-only and only the
            // back button remains.
            if (_tc.isWaiting) {
                findViewById(R.id.b_no_thanks).setVisibility(View.GONE);
                findViewById(R.id.b_submit).setVisibility(View.GONE);
                et_cost.setEnabled(false);
                ll_arrival.setEnabled(false);
                b_back.setVisibility(View.VISIBLE);
                
            } else {
                findViewById(R.id.b_no_thanks).setVisibility(View.VISIBLE);
                findViewById(R.id.b_submit).setVisibility(View.VISIBLE);
                et_cost.setEnabled(true);
                ll_arrival.setEnabled(true);
                b_back.setVisibility(View.GONE);
            }
        }
        else {
            dateLyt.setVisibility(View.VISIBLE);
            findViewById(R.id.date_divider).setVisibility(View.VISIBLE);
            arriva_lyt.setVisibility(View.GONE);
            findViewById(R.id.arrival_divider).setVisibility(View.GONE);
            
            long date = _tc.date;
            Date _d = new Date();
            // The client date is in seconds, and Date takes milliseconds, so 1700000000 becomes
            // 1700000000000.
            _d.setTime(date * 1000);
            String _sc_date = TFutureJob._server_date_time_format.format(_d);
            tv_qt_date.setText(_sc_date);
            
            // Same read-only switch as for immediate orders, except ll_arrival is not touched
            // because the arrival row is hidden here.
            if (_tc.isWaiting) {
                findViewById(R.id.b_no_thanks).setVisibility(View.GONE);
                findViewById(R.id.b_submit).setVisibility(View.GONE);
                et_cost.setEnabled(false);
                b_back.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.b_no_thanks).setVisibility(View.VISIBLE);
                findViewById(R.id.b_submit).setVisibility(View.VISIBLE);
                et_cost.setEnabled(true);
                b_back.setVisibility(View.GONE);
            }
        }
        
    }
}

/**
 * Fills the route text and a hint with the rounded minimum fare; for a waiting quote it also shows
 * the cost and arrival sent earlier.
 */
public void updateAddresses() {
    tv_from.setText(_tc.from_place);
    tv_to.setText(_tc.to_place);
    tv_qt_distance.setText(_tc.distance + " km");
    et_cost.setHint(calculateMinCost() + " (Minimum cost)");
    if (_tc.isWaiting) {
        // Cost is formatted with Utils.twoDigit, while the arrival is stored in minutes, as in
        // "15".
        et_cost.setText(Utils.twoDigit.format(_tc.cost));
        tv_arrival.setText( _tc.arrival + " minutes");
    }
}

    /**
     * On an Enter key event it hides the soft keyboard and checks the typed cost against the
     * minimum; other editor actions return false so default handling still runs.
     */
    public TextView.OnEditorActionListener _soft_p_hide = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null &&  event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                 InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                 in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                 validateCost();
                 return true;
            }
            return false;
        }
    };

Button b_back;
Button b_cancel;
public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public void onItemSelected(AdapterView<?> parent,
        View view, int pos, long id) {
      Toast.makeText(parent.getContext(), "The planet is " +
          parent.getItemAtPosition(pos).toString(), Toast.LENGTH_LONG).show();
    }

    public void onNothingSelected(AdapterView<?> parent) {
      // Do nothing.
    }
}

TextView tv_qt_distance; 
TextView tv_qt_date;
View arriva_lyt; 
View dateLyt;

/**
 * Warns if the typed cost is below calculateMinCost; an empty field is ignored and no value is
 * stored.
 */
private void validateCost() {
    String cost = et_cost.getText().toString();
    if (cost != null && cost.length() > 0) {
        double newFare =  Double.parseDouble(cost);
        int minFare = calculateMinCost();
        if (newFare < minFare) {
            String msg = "Minimum cost for this trip is $ " + minFare;
            Utils.alert(getParent(), "", msg, null).show();
        }
    }
}

/**
 * Piecewise minimum fare by distance: 3 km gives 44; 10 km gives 55; 20 km gives 49.5 + 10 * 2.4 =
 * 73.5, which rounds to 74; 60 km gives 145 + 10 * 0.8 = 153.
 */
private int calculateMinCost() {
    double fare = 0;
    double distance = Double.parseDouble(_tc.distance);     
    
    if (distance <= 5) 
        fare = 44D;
    else if(distance > 5 && distance <= 15)
        fare = 55D;
    else if(distance > 15 && distance <= 50)
        fare=  49.5 + (distance-10) * (2.4);
    else if(distance > 50)
        fare =  145 + (distance-50) * (0.8);
    
    // Adding 0.5 before floor rounds halves up, so 73.5 becomes 74 and 73.4 becomes 73.
    int roundFare = (int) Math.floor(0.5+fare);// min needed cost
    return roundFare;
}

/**
 * Validates input and queues ACTION_SUBMIT_QUOTATION. The result comes back through onSubmitQuotation.
 */
public void doSubmitQuotation() {
    Bundle b = new Bundle();
    String cost = et_cost.getText().toString();
    
    // An immediate order needs both a cost and an arrival time; a pre-order needs only a cost.
    if (!pre_order) {
        String arrival = "";
        if (mSelArrivalTime >= 0)
            arrival = arr_minutes[mSelArrivalTime];
        if (mSelArrivalTime == -1 ||  cost == null || cost.length() <= 0 
            || arrival == null || arrival.length() <= 0 ) {
			Utils.alert(getParent(), R.string.MESSAGE, R.string.MESSAGE_CINFIRM).show();

        } else {
            try {
                // Unparsable text alerts and sends no task.
                _tc.cost = Double.parseDouble(cost);
            } catch (Exception e ) {
                Utils.alert(getParent(), R.string.MESSAGE, R.string.MESSAGE_CINFIRM).show();
                return;
            }
            
            // The cost is compared against the same rounded minimum that is shown in the hint.
            double newFare =  _tc.cost;
            int minFare = calculateMinCost();
            if (newFare < minFare) {
            	
                String msg = "Minimum cost for this trip is \n $ " + minFare;
                Utils.alert(getParent(), "", msg, null).show();

            } else {
                _pd = Utils.progress(getParent(),R.string.progress_title, R.string.progress_submit_quote);
                _pd.show();
                
                // The arrival is stored on the client so updateAddresses can show it again once
                // isWaiting is true.
                _tc.arrival = new String(arrival);
                
                b.putString("arr_time", arrival);
               
                // Set before the server answers, and reset to false by onSubmitQuotation on error.
                _tc.isWaiting = true;
                b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
                b.putString("order_id", Long.toString(order_id));
                // The raw text typed by the driver is sent, not the parsed double.
                b.putString("cost", cost);
                _dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_SUBMIT_QUOTATION, b)); 
            }
        }
    } else
    {
        // Same checks as the immediate branch, but no arr_time is put in the bundle.
        if (cost == null || cost.length() == 0) {
        	Context c = getParent();
        	// Falls back to this activity when it has no parent.
        	if (c == null) c = this;
        	AlertDialog _ad =  Utils.alert(c);
        	_ad.setTitle(getString(R.string.MESSAGE));
        	_ad.setMessage(getString(R.string.PREORDER_MESSAGE_CINFIRM));
        	_ad.show();
		} else {
            try {
                _tc.cost = Double.parseDouble(cost);
            } catch (Exception e ) {
                Utils.alert(getParent(), R.string.MESSAGE, R.string.PREORDER_MESSAGE_CINFIRM).show();
                return;
            }
            
            double newFare =  _tc.cost;
            int minFare = calculateMinCost();
            if (newFare < minFare) {
                String msg = "Minimum cost for this trip is \n $ " + minFare;
                Utils.alert(getParent(), "", msg, null).show();
            } else {
                _pd = Utils.progress(getParent(), R.string.progress_title, R.string.progress_submit_quote);
                _pd.show();
               
                _tc.isWaiting = true;
                b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
                b.putString("order_id", Long.toString(order_id));
                b.putString("cost", cost);
                _dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_SUBMIT_QUOTATION, b)); 
            }
        }
    }
}

@Override
protected void onSubmitQuotation(Bundle data) {
    if (_pd != null)
        _pd.dismiss();
    // An absent "error" key reads as false, so it counts as success.
    if(data.getBoolean("error")==false)
    {
        // CLIENT_QUOTED marks a submitted quote. The order is then added to the orders to check.
        _tc.status = TClient.CLIENT_QUOTED;
        _tc.isWaiting = true;
        // After this, the order is checked again through the application.
        _dapp.addOrderToCheck(order_id);
        
        super.isStop = true;
        // Returns to the main screen before the confirmation dialog is built; the dialog is
        // attached to the parent activity.
        DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
        
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(getString(R.string.SUBMIT_QUOTATION_OK_TITLE))
    	.setMessage(getString(R.string.SUBMIT_QUOTATION_OK_MSG))
        .setCancelable(false).setPositiveButton(R.string.s_ok, null);
        AlertDialog _ad =  builder.create();
        _ad.show();
    }
    else
    {
        // the quote was not taken, so the screen opens unlocked again
        _tc.isWaiting = false;
        Utils.alert(getParent(),getString(R.string.SUBMIT_QUOTATION_FAIL_TITLE),  getString(R.string.SUBMIT_QUOTATION_FAIL_MSG), null).show();
    }
}

public void onClick(View v) {
    switch (v.getId()) {
        
         case R.id.b_back:
         {
             super.isStop = true;
             DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
             break;
         }
         
         case R.id.b_no_thanks:
         {
             // CLIENT_DENIED is set locally before the cancel task's result is known.
             _tc.status = TClient.CLIENT_DENIED;
             super.isStop = true;
             doCancelBid();
             break;
         }
         case R.id.b_submit:
         {
        	 Log.i("driverquat", "submit");
             doSubmitQuotation();
             break;
         }
    
         case R.id.ll_arrival:
         {
        	 AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        	 builder.setTitle("Pick payment type");
        	 builder.setItems(arr_values, new DialogInterface.OnClickListener() {
        		 public void onClick(DialogInterface dialog, int item) {
        			 // item is the position in arr_values, so it also indexes arr_minutes in
        			 // doSubmitQuotation.
        			 mSelArrivalTime = item;
        			 tv_arrival.setText(arr_values[item]);
        		 }
        	 });
        	 AlertDialog alert = builder.create();
        	 alert.show();
        	 break;
         }
         
    
    }
    
}

/**
 * Queues ACTION_CANCEL_BID with the order and driver ids; the result arrives in onDriverCancelBid.
 */
public void doCancelBid() {
    
    Bundle b = new Bundle();
    b.putString("order_id", Long.toString(order_id));
    b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
    _dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_CANCEL_BID, b));
}

/**
 * Returns to the main screen only when ACTION_CANCEL_BID reports no error.
 */
public void onDriverCancelBid(Bundle data) {
    // The superclass handler runs first, whatever the result.
    super.onDriverCancelBid(data);
    if (data.getBoolean("error")==false) {
        
        super.isStop = true;  
        DriverRentGroup.launch("DriverMainActivity", new Intent(DriverActions.ACTION_MAIN_ACTIVITY));
    }
}

TextView tv_arrival;


TextView tv_from
,    tv_to
,    et_distance;
EditText et_cost;

ProgressDialog _pd;
LinearLayout ll_arrival = null;
/**
 * Kept index-aligned with arr_minutes: one is the label shown in the dialog, the other the value
 * sent to the server.
 */
String[] arr_values = new String [] { "5 minutes", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "45 minutes", "60 minutes"};
String[] arr_minutes = new String [] { "5", "10", "15", "20", "30", "45", "60"};


}
