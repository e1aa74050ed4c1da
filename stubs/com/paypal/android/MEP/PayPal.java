/*
 * Stand-in for the PayPal MEP library class of the same name (a billing service that no registry
 * serves). checkout gives an Intent for PayPalActivity, whose screen always answers unpaid.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
    private static PayPal instance;

    private PayPal() {
    }

    public static PayPal initWithAppID(Context context, String appId, int server) {
        // Context, app id and server are ignored; any values work.
        synchronized (PayPal.class) {
            if (instance == null)
                instance = new PayPal();
            return instance;
        }
    }

    public static PayPal getInstance() {
        synchronized (PayPal.class) {
            return instance;
        }
    }

    public Intent checkout(PayPalPayment payment, Context context) {
        Intent intent = new Intent(context, PayPalActivity.class);
        // Recipient and merchant name are dropped.
        intent.putExtra("subtotal", payment.subtotal.toPlainString());
        intent.putExtra("currency", payment.currencyType);
        return intent;
    }
}
