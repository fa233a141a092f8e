/*
 * Shows one add-on with a buy button. The click asks BillingService for the purchase, records the
 * answer through Options.UpdateProductID, and then either writes a purchased note into the log
 * view or shows a billing-not-supported dialog.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

/**
 * The add-ons screen: it offers the dock scroll upgrade, which turns on dock config and time
 * swipe, and asks the store's billing service when Buy is pressed.
 */
public class PurchaseAddOns extends Activity {

	/**
	 * The same constant is used for both the request and the recording, so the two calls always
	 * name the same product.
	 */
	private static final String DOCK_SCROLL_UPGRADE = "dock_scroll_upgrade";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
		setContentView(R.layout.extensions);
		((TextView) findViewById(R.id.item_name)).setText(R.string.DockScroll);
		findViewById(R.id.buy_button).setOnClickListener(BuyListener);
	}

	/**
	 * The store's answer goes to Options.UpdateProductID, so an unpaid answer leaves the upgrade
	 * off; it is then shown as not purchased.
	 */
	View.OnClickListener BuyListener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean Purchased = BillingService.RequestPurchase(DOCK_SCROLL_UPGRADE);
			// The answer is stored whichever way it goes, so a false answer also writes the
			// product as not purchased.
			Options.UpdateProductID(getBaseContext(), DOCK_SCROLL_UPGRADE, Purchased);
			if (Purchased) {
				((TextView) findViewById(R.id.log)).setText(getString(R.string.sPurchasedAddOns) + " " + getString(R.string.DockScroll));
			} else {
				// Every false answer, whether refused or unsupported, shows this same dialog.
				new AlertDialog.Builder(PurchaseAddOns.this)
					.setTitle(R.string.billing_not_supported_title)
					.setMessage(R.string.billing_not_supported_message)
					.setPositiveButton(R.string.sOK, null)
					.show();
			}
		}
	};
}
