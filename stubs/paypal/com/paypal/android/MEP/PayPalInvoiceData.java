/*
 * Stand-in for the invoice of PayPal's payment library: it takes what Donate sets.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayPalInvoiceData {
	private List<PayPalInvoiceItem> _Items = new ArrayList<PayPalInvoiceItem>();

	/**
	 * Ignored here; the library stores it.
	 */
	public void setTax(BigDecimal tax) {
	}

	public void setShipping(BigDecimal shipping) {
	}

	public List<PayPalInvoiceItem> getInvoiceItems() {
		return _Items;
	}
}
