/*
 * Stand-in for the checkout screen of PayPal's payment library: it takes no payment and reports
 * the outcome PayPal holds (cancelled unless a test set another) to the checkout's delegate.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ends at once, unlike the library's interactive checkout.
		setResult(PayPal.getInstance().ReportOutcome() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
