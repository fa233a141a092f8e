/*
 * Stand-in for an invoice line of PayPal's payment library: it takes what Donate sets.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalInvoiceItem {

	/**
	 * Setters ignore values, unlike the library.
	 */
	public void setName(String name) {
	}

	public void setID(String id) {
	}

	public void setTotalPrice(BigDecimal price) {
	}

	public void setUnitPrice(BigDecimal price) {
	}

	public void setQuantity(int quantity) {
	}
}
