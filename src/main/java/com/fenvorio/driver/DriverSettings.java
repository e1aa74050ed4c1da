/*
 * Drives the settings tab, where a ViewFlipper holds the settings menu as child 0, the about page
 * as child 1 and the account page as child 2. onClick switches between these pages and sets slide
 * animations after each switch, so those animations take effect on the following flip. The account
 * page queues a server task through the application and shows the returned balance in
 * onDriverGetMoney. A logout dialog queues a server logout, clears the local login and opens the
 * login screen. A PayPal panel takes an amount and starts checkout, and onActivityResult resets
 * the panel; PayPal is initialised on a background thread in onCreate.
 */
package com.fenvorio.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvorio.driver2.R;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

public class DriverSettings extends DriverActivity implements View.OnClickListener {
	public static String _deviceReferenceToken;
	public static final String build = "11.01.04.8174";
	Button b_payPal;
	DriverActivity driverActivity;
	LinearLayout ll_car_type;
	EditText et_car_type;
	private TextView mAmmountText;
	private EditText mEditText;
	private LinearLayout mEnterAmount;
	/**
	 * Both dialogs use the same b_cancel id, so onClick can tell them apart only by which field is
	 * non-null; each field is nulled when its dialog is cancelled.
	 */
	Dialog _logout_dialog;
	Dialog _car_type_dialog;
	private ViewFlipper mViewFlipper;
	ProgressDialog _pd;
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	/**
	 * Both values are passed to PayPal.initWithAppID in onCreate.
	 */
	private static final String appID = "YOUR_PAYPAL_APP_ID";
	private static final int server = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mViewFlipper = (ViewFlipper) findViewById(R.id.settings_flipper);

		String _login = this.getResources().getString(R.string.LOGIN);

		Button _b = (Button) findViewById(R.id.b_settings_about);
		_b.setOnClickListener(this);

		_b = (Button) findViewById(R.id.b_settings_my_acc);
		_b.setOnClickListener(this);

		Button _lb = (Button) findViewById(R.id.b_settings_login);
		_lb.setOnClickListener(this);
		// The label is the LOGIN string, a space, then the phone number held by the application.
		_lb.setText(_login + " " + DriverApplication._instance.driver_phone_temp);

		_b = (Button) findViewById(R.id.back_btn);
		_b.setOnClickListener(this);

		_b = (Button) findViewById(R.id.ac_back);
		_b.setOnClickListener(this);

		mAmmountText = (TextView) findViewById(R.id.amount_txt);
		_b = (Button) findViewById(R.id.amount_ok_btn);
		_b.setOnClickListener(this);

		_b = (Button) findViewById(R.id.amount_cancel_btn);
		_b.setOnClickListener(this);

		b_payPal = (Button) findViewById(R.id.pay_pal_btn);
		b_payPal.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.enter_amount_edit);
		// Pressing Enter in the amount field hides the soft keyboard.
		mEditText.setOnEditorActionListener(_soft_p_hide);

		mEnterAmount = (LinearLayout) findViewById(R.id.enter_amount);
		// The amount panel starts hidden, and only the PayPal button reveals it.
		mEnterAmount.setVisibility(View.INVISIBLE);

		// PayPal is initialised off the UI thread. The thread is not joined.
		new Thread() {
			public void run() {
				PayPal.initWithAppID(getBaseContext(), appID, server);
			}
		}.start();
	}

	/**
	 * Flips to the about page and prepares the animations for the return slide.
	 */
	private void doAbout() {
		mViewFlipper.setDisplayedChild(1);
		showDetails();
	}

	/**
	 * Flips to the account page and queues ACTION_GET_MONEY with this activity's _handler, which
	 * carries the reply back.
	 */
	private void doMyAccount() {
		mViewFlipper.setDisplayedChild(2);
		Bundle b = new Bundle();
		// ACTION_GET_MONEY receives the driver id as a decimal string.
		b.putString("driver_id", Long.toString(_dapp.getDriver().driver_id));
		_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_GET_MONEY, b));

		showDetails();
	}

	/**
	 * Sets push-right-in and push-left-out. Callers switch the child first, so these animations
	 * apply to the next flip, which is the back buttons' return to child 0.
	 */
	public void showDetails() {

		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
	}

	/**
	 * Mirror of showDetails, called after returning to child 0. It sets push-left-in and
	 * push-right-out for the next flip away from the menu.
	 */
	private void showSettings() {

		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
	}

	/**
	 * Consumes only an Enter key event, which it uses to hide the keyboard. Editor actions
	 * delivered with a null event return false and keep their default handling.
	 */
	public TextView.OnEditorActionListener _soft_p_hide = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean _ret = false;

			if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				_ret = true;
			}
			return _ret;
		}
	};

	/**
	 * Builds the car-type dialog prefilled with the driver's current car_type. Its save and cancel
	 * buttons report back through onClick.
	 */
	private void doChangeCarType() {
		_car_type_dialog = new Dialog(this);
		_car_type_dialog.setContentView(R.layout.edit_car_type);
		et_car_type = (EditText) _car_type_dialog.findViewById(R.id.et_car_type);
		et_car_type.setText(DriverApplication._instance.getDriver().car_type);
		et_car_type.setOnEditorActionListener(_dapp._soft_kb_hide);

		Button bSave = (Button) _car_type_dialog.findViewById(R.id.b_save_ct);
		bSave.setOnClickListener(this);

		Button bCancel = (Button) _car_type_dialog.findViewById(R.id.b_cancel);
		bCancel.setOnClickListener(this);

		_car_type_dialog.show();
	}

	/**
	 * Keeps the dialog in _logout_dialog so that the shared cancel handler and the logout handler
	 * can dismiss it.
	 */
	private void doLogoutDialog() {
		_logout_dialog = new Dialog(this, R.style.FullHeightDialog);
		_logout_dialog.setContentView(R.layout.logout_dialog);

		Button bLogOut = (Button) _logout_dialog.findViewById(R.id.b_logout);
		bLogOut.setOnClickListener(this);

		Button bCancel = (Button) _logout_dialog.findViewById(R.id.b_cancel);
		bCancel.setOnClickListener(this);

		TextView tv_login = (TextView) _logout_dialog.findViewById(R.id.tv_login);
		tv_login.setText(DriverApplication._instance.driver_phone_temp);

		_logout_dialog.show();
	}

	/**
	 * Any exception, such as a null driver or a null dialog, is printed. The rest of the logout
	 * sequence in onClick still runs afterwards.
	 */
	private void doLogout() {
		try {
			Bundle _b = new Bundle();
			_b.putString("driver_id", Long.toString(DriverApplication._instance.getDriver().driver_id));
			_dapp.addTask(new DriverTask(_handler, ServerActions.ACTION_LOGOUT, _b));
			_logout_dialog.dismiss();
			_pd = Utils.progress(getParent(), R.string.s_progress, R.string.s_logging_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		// ABOUT

		case R.id.b_settings_about:
			doAbout();
			break;

		// MY ACC
		case R.id.b_settings_my_acc:
			doMyAccount();
			break;

		// LOGIN
		case R.id.b_settings_login:
			doLogoutDialog();
			break;

		// BACK
		case R.id.back_btn:
			mViewFlipper.setDisplayedChild(0);
			showSettings();
			break;
		case R.id.ac_back:
			mViewFlipper.setDisplayedChild(0);
			showSettings();

			break;
		// CANCEL
		case R.id.b_cancel:
			// The logout dialog is checked first, so if both fields are set, cancel dismisses only
			// the logout dialog.
			if (_logout_dialog != null) {
				_logout_dialog.dismiss();
				_logout_dialog = null;
			} else if (_car_type_dialog != null) {
				_car_type_dialog.dismiss();
				_car_type_dialog = null;
			}
			break;

		// LOGOUT
		case R.id.b_logout:
			// Order matters here. ACTION_LOGOUT is queued and the progress dialog shown, then local
			// logout runs, the progress dialog is dismissed, and the login screen starts before
			// this activity finishes.
			doLogout();

			DriverApplication.logout();

			if (_pd != null) {
				_pd.dismiss();
				_pd = null;
			}

			Intent intent = new Intent(this, DriverLogin.class);
			startActivity(intent);
			DriverApplication.setLoggedOut();
			this.finish();
			try {
				driverActivity.onStop();
				this.finish();
			} catch (Exception e) {

			}

			break;

		// PAY PAL
		case R.id.pay_pal_btn:
			// The button stays disabled while the panel is open; cancel or a finished checkout
			// enables it again.
			mEnterAmount.setVisibility(View.VISIBLE);
			b_payPal.setEnabled(false);
			break;
		// PAY PAL
		case R.id.amount_cancel_btn:
			mEnterAmount.setVisibility(View.INVISIBLE);
			mEditText.setText("");
			b_payPal.setEnabled(true);
			break;
		// PAY PAL
		case R.id.amount_ok_btn:
			String amountText = mEditText.getText().toString();
			// Empty text and text that is no number are rejected here. The text becomes the
			// subtotal in AUD.
			if (amountText != null && amountText.length() > 0) {
				PayPalPayment newPayment = new PayPalPayment();
				try {
					// The exact decimal text is kept, so "12.50" gives 12.50 with scale 2. Signed
					// or exponent forms such as "-5" or "1e2" also parse.
					newPayment.setSubtotal(new BigDecimal(amountText));
				} catch (NumberFormatException e) {
					// text such as a lone "." is no amount
					Utils.alert(getParent(), R.string.MESSAGE, R.string.WRONG_AMOUNT_MSG).show();
					// This break leaves the whole switch, so no checkout starts.
					break;
				}
				newPayment.setCurrencyType("AUD");
				newPayment.setRecipient("payments@merchant.example");
				newPayment.setMerchantName("Example Merchant");
				Intent paypalIntent = PayPal.getInstance().checkout(newPayment, getApplicationContext());
				// onActivityResult acts on resultCode only and does not check this request code 1.
				startActivityForResult(paypalIntent, 1);
			} else {
				Utils.alert(getParent(), R.string.MESSAGE, R.string.WRONG_AMOUNT_MSG).show();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OK and cancel hide the amount panel, clear the text and re-enable the PayPal button.
		// RESULT_FAILURE only shows an alert and leaves the panel as it is.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Tell the user their payment succeeded
			Utils.alert(getParent(), "PayPal", getString(R.string.SUCCESSFULLY_ADDED), null).show();

			mEnterAmount.setVisibility(View.INVISIBLE);
			mEditText.setText("");
			b_payPal.setEnabled(true);
			break;

		case Activity.RESULT_CANCELED:
			mEnterAmount.setVisibility(View.INVISIBLE);
			mEditText.setText("");
			b_payPal.setEnabled(true);
			break;

		// payment failed
		case PayPalActivity.RESULT_FAILURE:
			Utils.alert(getParent(), "PayPal", getString(R.string.ERROR_WHILE_ADDING), null).show();
			break;
		}
	}

	@Override
	public void onDriverGetMoney(Bundle data) {

		// A missing "error" key reads as false and takes the success branch.
		super.onGetMoney(data);

		if (!data.getBoolean("error")) {
			String amount = data.getString("r0");
			mAmmountText.setText(amount);
		} else {
			mAmmountText.setText("...failed...");
		}
	}

}
