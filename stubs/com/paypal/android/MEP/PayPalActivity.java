/*
 * Stand-in for the PayPal MEP library's checkout screen (a billing service that no registry
 * serves): no payment can be made here, so it answers unpaid (PayPalActivity.RESULT_FAILURE) and
 * closes.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
    public static final int RESULT_FAILURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_FAILURE, getIntent());
        finish();
    }
}
