/*
 * Hosts the driver's four tabs, Current, Future, History and Settings, each backed by an activity
 * started from an action intent. It also holds a status panel, inflated from a stub, whose icon
 * shows connection health. onCreate shows any push message saved to a file, sends a logged-out
 * user to the login screen, builds the tabs and then shows alerts one after another for today's
 * future jobs due within half an hour. The static _instance, set in onCreate, lets
 * updateConnectionStatus reach this activity from elsewhere. onStart relaunches a stored current
 * order once, and onDestroy deletes the push-message file.
 */
package com.fenvorio.driver;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvorio.driver.Types.TClient;
import com.fenvorio.driver.Types.TFutureItem;
import com.fenvorio.driver.Types.TFutureJob;
import com.fenvorio.driver2.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DriverTabs extends TabActivity {
	private static final String LogKey = "DriverTabActivity";
	/**
	 * Must match the four addTab calls in onCreate, because the styling loop reads tab widget
	 * children 0 to TAB_COUNT-1.
	 */
	private static int TAB_COUNT = 4;
	DriverApplication _dapp;
	LinearLayout ll_holder;
	ImageView tabItemIcon;
	TextView tabItemTitle;

	List<String> futureAlertTitles;

	DialogInterface.OnClickListener dListener;

	View mStatusPanel = null;
	View tvStatusMessagePanel = null;
	ImageView mStatusImage = null;
	/**
	 * Index into futureAlertTitles of the alert on screen; -1 means no alert sequence has started.
	 */
	int fa_count = -1;

	private FileInputStream fis;
	private AlertDialog alertGcmMessage;
	/**
	 * App-private file that onCreate reads and onDestroy deletes.
	 */
	private static final String pushFile = "pushMessage.txt";

	@Override
	protected void onStart() {
		super.onStart();

		// _state_restored ensures the stored order is relaunched only once. CLIENT_CONFIRMED or
		// above opens the current rent screen, and exactly CLIENT_CONFIRMED also plays a sound.
		if ((_dapp._current_order != null) && !_dapp._state_restored) {
			_dapp._state_restored = true;

			// Launching current orders active.
			if (_dapp._current_order.status >= TClient.CLIENT_CONFIRMED) {
				if (_dapp._current_order.status == TClient.CLIENT_CONFIRMED) {
					_dapp.playSound(true, true);
				}

				// Opens the current-rent screen through the rent tab's group.
				DriverRentGroup.launch("DriverCurrentRent", new Intent(
						DriverActions.ACTION_CURRENT_RENT));

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LogKey, "onCreate()");
		// Set first so that the static updateConnectionStatus can reach this activity.
		_instance = this;
		
		String msg = "";
	       try {
	        // A missing file throws FileNotFoundException, which skips the dialog. The buffer is
	        // sized from available(); read() on an empty buffer returns 0, so the loop stops on
	        // anything but a positive count.
	        fis = openFileInput(pushFile);
	        byte[] input = new byte[fis.available()];
	        while (fis.read(input) > 0) {
	        }
	        fis.close();
	        // Decodes the bytes with the platform default charset.
	        msg += new String(input);

	        // if no push message was saved, no dialog is shown.
	        if(fis!=null)
	        {
				alertGcmMessage = Utils.alert(this);
				alertGcmMessage.setTitle("Message");
				alertGcmMessage.setMessage(msg.toString());
				alertGcmMessage.show();
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

		// _dapp is assigned only after the push-message block, so that block cannot use it.
		_dapp = DriverApplication._instance;

		DriverApplication._instance.setCurrentActivity(this);

		// finish() does not return from onCreate, so the tabs below are still built before the
		// activity closes.
		if (!DriverApplication.isLoggedIn()) {
			startActivity(new Intent(DriverActions.ACTION_LOGIN));
			this.finish();
		}

		setContentView(R.layout.driver_tabs);
		
		Resources res = getResources();
		TabHost _th = getTabHost();
		Intent i;

		// The order of addTab calls fixes tab indices 0 to 3, and showFutureDetails relies on
		// Future being index 1.
		i = new Intent(DriverActions.ACTION_DRIVER_RENT_GROUP);
		TabHost.TabSpec _ts = _th
				.newTabSpec("rent")
				.setIndicator("Current", res.getDrawable(R.drawable.current_rent_icon_states))
				.setContent(i);

		_th.addTab(_ts);

		i = new Intent(DriverActions.ACTION_DRIVER_FUTURE_GROUP);
		_ts = _th.newTabSpec("futurejob")
				.setIndicator("Future", res.getDrawable(R.drawable.current_rent_icon_states))
				.setContent(i);

		_th.addTab(_ts);
		
		i = new Intent(DriverActions.ACTION_ORDERS_HISTORY);
		_ts = _th
				.newTabSpec("History")
				.setIndicator("History", res.getDrawable(R.drawable.history_icon_states))
				.setContent(i);

		_th.addTab(_ts);

		i = new Intent(DriverActions.ACTION_SETTINGS);
		_ts = _th
				.newTabSpec("settings")
				.setIndicator("Settings", res.getDrawable(R.drawable.settings_icon_states))
				.setContent(i);

		_th.addTab(_ts);

		// Clears the padding, styles the title, then sets 8-pixel top and bottom padding and the
		// black background on each tab.
		for (int tab = 0; tab < TAB_COUNT; tab++) {
			View _v = _th.getTabWidget().getChildAt(tab);
			TextView tv = (TextView) _v.findViewById(android.R.id.title);
			_th.getTabWidget().getChildAt(tab).setPadding(0, 0, 0, 0);
			tv.setTextAppearance(this, R.style.tabtitle);
			tv.setHorizontallyScrolling(false);
			_th.getTabWidget().getChildAt(tab).setPadding(0, 8, 0, 8);
			_th.getTabWidget().getChildAt(tab).setBackgroundResource(R.drawable.tab_black);
		}

		// Panel from stub
		mStatusPanel = ((ViewStub) findViewById(R.id.stub_status)).inflate();

		// Stays hidden until a CRITICAL connection status reveals it.
		tvStatusMessagePanel = mStatusPanel.findViewById(R.id.tv_status_message);
		tvStatusMessagePanel.setVisibility(View.INVISIBLE);

		mStatusImage = (ImageView) mStatusPanel.findViewById(R.id.iv_status);

		showPanel(true);

		showFutureAlerts();
	}

	/**
	 * Collects titles for today's future items whose pickup falls between now and HALF_HOUR ahead,
	 * then shows them one at a time. dListener dismisses each alert, advances fa_count and shows
	 * the next alert until the list runs out. Any exception ends the method and is printed.
	 */
	private void showFutureAlerts() {
		try {

			futureAlertTitles = new LinkedList<String>();

			Calendar _c = Calendar.getInstance();
			Date _d = new Date(_c.getTimeInMillis());
			// Today's date in the server date format is the key into the future jobs.
			String _sc_date = TFutureJob._server_date_format.format(_d);

			TFutureJob _fj = _dapp.getFutureJobs();

			List<String> fdates = _fj.getDates();

			if (fdates.contains(_sc_date)) {
				List<TFutureItem> items = _fj.getFutureItems(_sc_date);

				if ((items != null) && (items.size() > 0)) {

					long current_time = _c.getTimeInMillis();

					int ft_size = items.size();
					for (int i = 0; i < ft_size; i++) {
						TFutureItem _tfi = items.get(i);

						// Item dates are in seconds and are scaled to milliseconds, so 1700000000
						// becomes 1700000000000.
						long future_pickup_time = _tfi.date * 1000L;

						Date __d = new Date(future_pickup_time);

						String future_pickup_time_string = TFutureJob._server_date_time_format.format(__d);

						String title = this.getString(R.string.PREORDER_NOTIFICATIN_DRD,
								future_pickup_time_string);

						// only pickups within the next half hour get an alert
						if ((future_pickup_time >= current_time)
								&& (future_pickup_time - current_time <= FutureJob.HALF_HOUR)) {
							futureAlertTitles.add(title);
						}
					}

					dListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							fa_count++;

							if ((fa_count < futureAlertTitles.size())) {
								showAlert();
							}

						}
					};

					// fa_count is set to 0 only when at least one title exists, so showAlert is
					// never called here on an empty list.
					if ((futureAlertTitles != null) && (futureAlertTitles.size() > 0)) {
						fa_count = 0;

						showAlert();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAlert() {

		// Shows the alert with an empty title on the current activity; its button listener chains
		// on to the next title.
		Utils.alert(getCurrentActivity(), "", futureAlertTitles.get(fa_count), dListener).show();

	}

	/**
	 * Switches to tab index 1, the Future tab, which onCreate adds second.
	 */
	public void showFutureDetails(long date) {
			this.getTabHost().setCurrentTab(1);
	}

	/**
	 * Both the down and up events of the back key move the whole task to the background instead of
	 * finishing the activity. Returning true stops the event there, while other keys go through
	 * normal dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(LogKey, "dispatchKeyEvent() -----------------------------------------------------------------");

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);

			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Left empty so that back never finishes this activity.
	 */
	@Override
	public void onBackPressed() {
	}

	public static DriverTabs _instance;

	/**
	 * Slides the panel in and shows it, or slides it out and hides it.
	 */
	public void showPanel(boolean isShown) {
		// The visibility changes at once while the slide animation plays.
		mStatusPanel.startAnimation(AnimationUtils.loadAnimation(this,
				(isShown) ? R.anim.slide_in : R.anim.slide_out_top));
		mStatusPanel.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Touches views, so it must run on the UI thread; the static wrapper posts it there.
	 */
	private void _updateConnectionStatus(int status) {
		switch (status) {
		case Constants.CONNECTION_STATUS_OK:
			mStatusImage.setImageResource(R.drawable.connection_ok);
			tvStatusMessagePanel.setVisibility(View.INVISIBLE);
			break;
		case Constants.CONNECTION_STATUS_WARNING:
			mStatusImage.setImageResource(R.drawable.connection_warning);
			tvStatusMessagePanel.setVisibility(View.INVISIBLE);
			break;
		case Constants.CONNECTION_STATUS_CRITICAL:
			mStatusImage.setImageResource(R.drawable.connection_critical);
			tvStatusMessagePanel.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts to the UI thread. A Constants.CONNECTION_STATUS_ value sets the icon, and CRITICAL also
	 * shows the message; other values are ignored. Requires onCreate to have set _instance.
	 */
	public static void updateConnectionStatus(final int status) {
		_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_instance._updateConnectionStatus(status);

			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // The file list is taken before the delete, so the log shows pushFile if it existed.
	    String[] files = getApplicationContext().fileList();
	    deleteFile(pushFile);
	    Log.i(LogKey, "savedfiles"+Arrays.toString(files));
	}
}
