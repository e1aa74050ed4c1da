/*
 * Shows the driver's trip history as a two-level list: first a list of dates, then, after a tap,
 * the items for that date. Each onResume fetches the latest history on a background thread,
 * sending the driver id and the ids already held, and hands the reply to XMLParseHistory. Then, on
 * the UI thread, it reloads the date list from the application and dismisses the progress dialog.
 * The show_dates flag records which level the ListView shows: onItemClick acts only at the date
 * level and the back button only at the item level.
 */
package com.fenvorio.driver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvorio.driver.Adapters.DriverDatesAdapter;
import com.fenvorio.driver.Adapters.DriverHistoryAdapter;
import com.fenvorio.driver.Types.THistory;
import com.fenvorio.driver.Types.THistoryItem;
import com.fenvorio.driver.XMLParsers.XMLParseHistory;
import com.fenvorio.driver2.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DriverHistory extends DriverActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String LogKey = "DriverHistory";
	/**
	 * True while the list shows dates, false while it shows one date's items; both click handlers
	 * check it so each acts only at its own level.
	 */
	boolean show_dates;

	ListView lv_history;
	Button b_back;
	private TextView mHeaderTitle;
	List<String> _dates;
	private ProgressDialog _pd;
	/**
	 * Both are set once in onCreate, so the today and yesterday labels follow the day the screen
	 * was created, not the day of each click.
	 */
	Date _today;
	Date _yesterday;

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LogKey, "onResume()");

		b_back.setVisibility(View.INVISIBLE);

		_pd = Utils.progress(getParent(), R.string.s_progress, R.string.s_load_history);

		new Thread() {
			public void run() {

				Bundle _b = new Bundle();

				_b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
				_b.putString("available_histories", _dapp.getHistory().getHistoryIds());

				// A failed request or parse is only printed, and the UI step below still runs
				// after any Exception, so the dialog is dismissed and the date list is rebuilt
				// from whatever the application holds.
				try {
					String _response = Utils.openUrl("https://www.app.example/xml.php?daction=load_latest_history", Constants.METHOD, _b);

					Log.d("LoadHistoryThread", _response);

					new XMLParseHistory().process(_response);

				} catch (Exception e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					public void run() {

						show_dates = true;
						_dates = _dapp.getHistoryDates();

						processHistory();
						_pd.dismiss();
					}
				});

			}
		}.start();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LogKey, "onCreate()");
		setContentView(R.layout.history);
		Calendar _c = Calendar.getInstance();
		_today = _c.getTime();
		_c.add(Calendar.DATE, -1);
		_yesterday =_c.getTime();
		lv_history = (ListView)findViewById(R.id.lv_history);
		lv_history.setOnItemClickListener(this);
		b_back = (Button)findViewById(R.id.b_back);
		b_back.setOnClickListener(this);
		b_back.setVisibility(View.INVISIBLE);
		mHeaderTitle = (TextView)findViewById(R.id.header_history);
		mHeaderTitle.setText(getString(R.string.HISTORY));
	}

	private void processHistory() {
		Log.d(LogKey, "processHistory()");
		if(show_dates)
			lv_history.setAdapter(new DriverDatesAdapter(this, 0, _dates));
	}
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if(show_dates) {
			b_back.setVisibility(View.VISIBLE);
			DriverDatesAdapter.IRef _ref = (DriverDatesAdapter.IRef)v.getTag();
			String _s_date = _dates.get(position);
			// The title shows a label instead of the raw date when the string matches today or
			// yesterday in THistory's client format; for example, if yesterday formats to the
			// selected string, the yesterday label is shown.
			if(THistory._client_date_format.format(_today).equals(_s_date))
				_s_date = getString(R.string.s_today);
			else if(THistory._client_date_format.format(_yesterday).equals(_s_date))
				_s_date = getString(R.string.s_yesterday);
			mHeaderTitle.setText(_s_date);
			// Items are looked up by the row tag's s_date, not by the title text, so the label
			// swap above does not affect which items load.
			List<THistoryItem> _history_items = _dapp.getHistory().getHistoryItems(_ref.s_date);
			lv_history.setAdapter(new DriverHistoryAdapter(this, 0, _history_items));
			show_dates = false;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.b_back:
			// Rebuilds the date adapter from the cached _dates without fetching again, and hides
			// the button because the date level has no level above it.
			if(!show_dates) {
				mHeaderTitle.setText(getString(R.string.HISTORY));
				lv_history.setAdapter(new DriverDatesAdapter(this, 0, _dates));
				show_dates = true;
				b_back.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
}
