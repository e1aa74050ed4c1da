/*
 * Runs the driver login screen and the steps that follow a successful login. onCreate checks
 * Google Play Services and reads a stored GCM registration id, registering in the background when
 * none is valid. onResume shows any push message from the launching intent, records connection
 * status and fills the fields from remembered credentials. A login tap queues ACTION_LOGIN through
 * the application task queue; onLogin then queues ACTION_LOAD_DATA, starts DriverService and may
 * set a daily alarm, and onLoadData opens the tab screen and closes this one.
 */
package com.fenvorio.driver;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvorio.driver.Services.DriverService;
import com.fenvorio.driver.Services.FutureBroadcastReceiver;
import com.fenvorio.driver2.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class DriverLogin extends DriverActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and passed to the connection check in onResume, so it refers to the most
	 * recently created login screen.
	 */
	public static DriverLogin _instance;
	GcmIntentService gcmIntentService;
	private DriverActivity activity;

	DriverService driverService;

	private static final String LogKey = "DriverLogin";
	EditText et_mobile_number;
	EditText et_password;
	CheckBox cb_remember;
	ConnectionStatus _cs;
	ProgressDialog _pd;

	// Gcm params
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	Context context;
	String regid;

	private boolean logging_in = false;
	Boolean alertIsShowed = false;
	private AlertDialog alertGcmMessage;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	protected void onStart() {
		super.onStart();
		_dapp._state_restored = false;
		// Each start clears logging_in, so a login that never reported back does not block the
		// button after the screen returns.
		logging_in = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		checkPlayServices();

		Intent intent = getIntent();

		// The message text comes from the "push" extra, which onPause removes.
		if (intent != null && !alertIsShowed) {
			if (intent.getStringExtra("push") != null) {
				alertGcmMessage = Utils.alert(this);
				alertGcmMessage.setTitle("Message");
				alertGcmMessage.setMessage(intent.getStringExtra("push"));
				alertGcmMessage.show();
			}
		}

		// Any exception from storing the id is swallowed, so a failure here does not stop the
		// connection and credential steps below.
		try {
			storeRegistrationId(context, regid);
		} catch (Exception e) {
		}

		boolean isConnected = _cs.checkConnection(_instance);

		if (isConnected) {
			_cs.updateConnectionStatus(Constants.CONNECTION_STATUS_OK);
		} else {
			_cs.updateConnectionStatus(Constants.CONNECTION_STATUS_CRITICAL);
		}

		if (_dapp.driver_remember) {
			et_mobile_number.setText(_dapp.driver_phone);
			et_password.setText(_dapp.driver_password);
			cb_remember.setChecked(true);
		} else {
			et_mobile_number.setText("");
			et_password.setText("");
			cb_remember.setChecked(false);
		}

	}

	/**
	 * Returns true only when Play Services are available. Otherwise it shows the resolution dialog
	 * if the user can fix the error, or finishes the activity if not, and returns false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(LogKey, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Saves the id with the current version code in the GCM preferences, then writes the regid
	 * field's bytes to the private file regid.txt; file errors are printed and not rethrown.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(LogKey, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();

		try {
			FileOutputStream fos = openFileOutput("regid.txt",
					Context.MODE_PRIVATE);
			try {
				fos.write(regid.getBytes());
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the stored id, or an empty string when none is stored or when it was saved under a
	 * different version code. Example: an id saved with version 3 and read under version 4 gives
	 * an empty string, and onCreate registers again.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			Log.i(LogKey, "Registration not found.");
			registrationId = "";
		} else {
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Log.i(LogKey, "App version changed.");
				registrationId = "";
			}
		}
		return registrationId;

	}

	/**
	 * Registers with GCM off the UI thread and saves the new id through storeRegistrationId. An
	 * IOException leaves regid as it was and is reported only in the returned message, which
	 * onPostExecute ignores.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					storeRegistrationId(context, regid);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();

				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);
	}

	/**
	 * Reads this package's version code; a missing package becomes a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * All GCM values live in one private preferences file named after this class, whatever context
	 * is passed in.
	 */
	private SharedPreferences getGcmPreferences(Context context) {

		return getSharedPreferences(DriverLogin.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_screen);

		// Must be set before registerInBackground below, which reads this field inside its task.
		context = getApplicationContext();

		// Play Services
		if (checkPlayServices()) {

			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			if (regid.equals("")) {
				registerInBackground();
			}
		} else {
			Log.i(LogKey, "No valid Google Play Services APK found.");
		}

		_instance = this;
		Button b = (Button) findViewById(R.id.b_login);
		b.setOnClickListener(this);

		et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);
		et_password = (EditText) findViewById(R.id.et_password);
		cb_remember = (CheckBox) findViewById(R.id.cb_remember);

		_cs = new ConnectionStatus(this);

		_dapp.setCurrentActivity(this);

	}

	private void openTabs() {
		Intent _i = new Intent(DriverActions.ACTION_TABS_ACTIVITY);
		startActivity(_i);
		finish();
	}

	@Override
	protected void onLoginError(Bundle data) {
		logging_in = false;
		Log.d(LogKey, "onLoginError( " + data + " )");
	}

	@Override
	protected void onLogin(Bundle data) {

		Log.d(LogKey, "onlogin " + data.toString());
		// The driver id logged and sent below is read from the application after super.onLogin has
		// run.
		super.onLogin(data);

		Log.d(LogKey, "Driver succesfully logged in. DriverID = "
				+ _dapp.getDriver().driver_id + ", loading driver data.");

		Bundle b = new Bundle();
		b.putString("driver_id",
				Long.toString(_dapp.getDriver().driver_id));
		// The reply to this task reaches onLoadData, which opens the tabs, so this screen stays up
		// until the driver data has loaded.
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_LOAD_DATA, b));

		_dapp.saveDriverState();

		_dapp.getDriver().status_free = true;

		startService(new Intent(this, DriverService.class));

		// The broadcast PendingIntent uses request code 0 and no flags and is kept on the
		// application, so a later login can cancel the same alarm here.
		Intent intent = new Intent(this, FutureBroadcastReceiver.class);
		_dapp.pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, 0);

		// Builds today's 09:00:00.000 in local time and schedules only when login happens before
		// it. Example: a login at 08:15 cancels any earlier alarm and sets an inexact daily repeat
		// starting at 09:00 today; a login at 10:00 makes no alarm call at all.
		Calendar nine_am = Calendar.getInstance();

		long currentTime = nine_am.getTimeInMillis();

		nine_am.set(Calendar.HOUR_OF_DAY, 9);
		nine_am.set(Calendar.MINUTE, 0);
		nine_am.set(Calendar.SECOND, 0);
		nine_am.set(Calendar.MILLISECOND, 0);

		long nine_am_time = nine_am.getTimeInMillis();

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		if (currentTime < nine_am_time) {
			am.cancel(_dapp.pendingIntent);
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nine_am_time,
					AlarmManager.INTERVAL_DAY, _dapp.pendingIntent);
		}

	}

	@Override
	protected void onLoadData(Bundle data) {
		super.onLoadData(data);
		openTabs();
	}

	/**
	 * Requires both fields to be non-empty. The entered phone is always kept in driver_phone_temp;
	 * driver_phone and driver_password hold the entries only when remember is checked and are
	 * cleared otherwise. The state is saved before ACTION_LOGIN is queued with the device id,
	 * phone and password.
	 */
	private void doLogin() {
		String s_driver_phone = et_mobile_number.getText().toString();
		String s_driver_password = et_password.getText().toString();
		boolean b_remember = cb_remember.isChecked();
		if (s_driver_phone.length() != 0 && s_driver_password.length() != 0) {
			Bundle b = new Bundle();
			b.putString("udid",
					DriverApplication.getTelephonyDeviceId());
			b.putString("mobile_number",
					s_driver_phone);
			b.putString("password",
					s_driver_password);

			_dapp.driver_phone_temp = new String(s_driver_phone);

			if (b_remember) {
				_dapp.driver_phone = new String(s_driver_phone);
				_dapp.driver_password = new String(s_driver_password);
			} else {
				_dapp.driver_phone = "";
				_dapp.driver_password = "";
			}
			_dapp.driver_remember = b_remember;

			_dapp.saveDriverState();

			Log.d(LogKey, "Processing user login. Data : " + s_driver_phone);
			_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_LOGIN, b));

		} else {
			logging_in = false;
			AlertDialog _ad = Utils.alert(this);
			_ad.setTitle("ERROR");
			_ad.setMessage("Both mobile phone and password must be specified.");
			_ad.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_login:
			if (activity != null)
				activity.onStop();
			// Only one login task is queued until onLoginError, the empty-field alert or the next
			// onStart clears the flag.
			if (!logging_in) {
				logging_in = true;
				doLogin();
			}
			break;
		case R.id.b_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Removing the push extra here stops the next onResume of this same intent from showing
		// the message again.
		Intent intent = getIntent();

		if (intent.getStringExtra("push") != null)
			intent.removeExtra("push");

		Log.i(LogKey, "intent extra " + intent.getStringExtra("push"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Intent intent = getIntent();

		// Same removal as in onPause, done again when the activity is destroyed.
		if (intent.getStringExtra("push") != null)
			intent.removeExtra("push");

		Log.i(LogKey, "intent extra " + intent.getStringExtra("push"));

	}
}
