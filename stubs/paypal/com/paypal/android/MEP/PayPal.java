/*
 * Stand-in for PayPal's payment library (com.paypal.android.MEP), which no registry serves. It is
 * a payment service and pays nothing: initialising succeeds, and the checkout it starts reports
 * the payment cancelled, unless a test's own call to SetTestOutcome sets another outcome for the
 * next checkout.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

	public static final int OUTCOME_CANCELED = 0;
	public static final int OUTCOME_SUCCEEDED = 1;
	public static final int OUTCOME_FAILED = 2;

	private static PayPal _Instance = null;
	private static int _NextOutcome = OUTCOME_CANCELED;

	private PayPalResultDelegate _Delegate;

	/**
	 * Null until initWithAppID has run.
	 */
	public static PayPal getInstance() {
		return _Instance;
	}

	public static PayPal initWithAppID(Context context, String appID, int server) {
		_Instance = new PayPal();
		return _Instance;
	}

	/**
	 * For tests only: the outcome the next checkout reports.
	 */
	public static void SetTestOutcome(int outcome) {
		_NextOutcome = outcome;
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setLanguage(String language) {
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	/**
	 * Fixed true here, while the library reports whether its initialisation has finished.
	 */
	public boolean isLibraryInitialized() {
		return true;
	}

	/**
	 * Returns the intent of the checkout screen, which reports its outcome to the delegate.
	 */
	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		// The payment is ignored here, whereas the library's checkout shows and charges it.
		_Delegate = delegate;
		return new Intent(context, PayPalActivity.class);
	}

	/**
	 * Reports the outcome to the checkout's delegate; the next checkout is cancelled again.
	 */
	boolean ReportOutcome() {
		int Outcome = _NextOutcome;
		_NextOutcome = OUTCOME_CANCELED;
		switch (Outcome) {
		case OUTCOME_SUCCEEDED:
			_Delegate.onPaymentSucceeded("stub-pay-key");
			return true;
		case OUTCOME_FAILED:
			_Delegate.onPaymentFailed("stub-error", "stub-correlation", "stub-pay-key");
			return false;
		default:
			_Delegate.onPaymentCanceled();
			return false;
		}
	}
}
