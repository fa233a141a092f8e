/*
 * Implements the payment library's three result callbacks. Each one packs its arguments as extras
 * on the same broadcast action and hands the intent to SendResult.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Intent;

import com.paypal.android.MEP.PayPalResultDelegate;

/**
 * Turns a checkout's outcome into the ACTION_DESKCLOCK_DONATE broadcast Donate reads: "Result" 1
 * for success, 2 for failure with errorID, correlationID and payKey, 3 for cancelled. It is sent
 * through Options.DonateContext, which Donate sets.
 */
public class ResultDelegate implements PayPalResultDelegate {

	public void onPaymentSucceeded(String payKey) {
		SendResult(new Intent(Donate.ACTION_DESKCLOCK_DONATE).putExtra("Result", 1).putExtra("payKey", payKey));
	}

	public void onPaymentFailed(String errorID, String correlationID, String payKey) {
		Intent i = new Intent(Donate.ACTION_DESKCLOCK_DONATE).putExtra("Result", 2);
		i.putExtra("errorID", errorID);
		i.putExtra("correlationID", correlationID);
		i.putExtra("payKey", payKey);
		SendResult(i);
	}

	public void onPaymentCanceled() {
		SendResult(new Intent(Donate.ACTION_DESKCLOCK_DONATE).putExtra("Result", 3));
	}

	private void SendResult(Intent i) {
		// Options.DonateContext must be set before any callback arrives; if it is still null, this
		// call throws.
		Options.DonateContext.sendBroadcast(i);
	}
}
