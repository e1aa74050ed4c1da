/* Stand-in for the PayPal MEP library class of the same name (a billing service that no registry serves): what a checkout asks for. */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
    BigDecimal subtotal;
    String currencyType;
    String recipient;
    String merchantName;

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
