/*
 * Stand-in for the result callback of PayPal's payment library: what a checkout reports.
 */
package com.paypal.android.MEP;

public interface PayPalResultDelegate {

	void onPaymentSucceeded(String payKey);

	void onPaymentFailed(String errorID, String correlationID, String payKey);

	void onPaymentCanceled();
}
