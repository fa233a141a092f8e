/*
 * Stand-in for a payment of PayPal's payment library: it takes what Donate sets and pays nothing.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {

	/**
	 * Every setter here ignores its value, unlike the library.
	 */
	public void setCurrencyType(String currency) {
	}

	public void setRecipient(String recipient) {
	}

	public void setSubtotal(BigDecimal subtotal) {
	}

	public void setPaymentType(int paymentType) {
	}

	public void setInvoiceData(PayPalInvoiceData invoice) {
	}

	public void setMerchantName(String name) {
	}

	public void setCustomID(String customID) {
	}

	public void setMemo(String memo) {
	}
}
