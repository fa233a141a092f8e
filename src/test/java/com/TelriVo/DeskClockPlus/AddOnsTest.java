/*
 * Drives the donate and add-ons screens the way a user reaches them, from the main screen's
 * options menu. The donation tests preset the payment outcome, run the checkout activity that the
 * donate screen launches, and read the message the screen then shows. The purchase tests arm
 * BillingService for the dock scroll product and check the settings the buy button writes. The
 * @After hook disarms the product, so a paid state never leaks into the next test.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class AddOnsTest extends AppTest {

	@After
	public void Unpaid() {
		BillingService.SetTestPurchase("dock_scroll_upgrade", false);
	}

	private static <T extends android.app.Activity> T FromMenu(int Item, Class<T> Screen) {
		DeskClockPlus a = StartMain().get();
		RoboMenu Menu = new RoboMenu(a);
		a.onCreateOptionsMenu(Menu);
		a.onOptionsItemSelected(Menu.findItem(Item));
		// The menu item only starts an intent; that intent is replayed here to build the screen as
		// the system would.
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Screen, i).setup().get();
	}

	/**
	 * Donates through the checkout of the payment stand-in; returns what the screen then says.
	 */
	private static String Donate(int Outcome) {
		Donate d = FromMenu(R.id.menu_item_donate, Donate.class);
		Button Pay = (Button) d.findViewById(R.id.PayPal);
		WaitFor(() -> Pay.isEnabled());
		// Cancel is never set explicitly, so the cancel test also checks the checkout's default
		// outcome.
		if (Outcome != PayPal.OUTCOME_CANCELED)
			PayPal.SetTestOutcome(Outcome);
		Pay.performClick();
		Intent Checkout = shadowOf(d).getNextStartedActivityForResult().intent;
		// Building the checkout activity from the launched intent lets it report the preset
		// outcome back through the result delegate.
		Robolectric.buildActivity(PayPalActivity.class, Checkout).setup();
		// A true condition makes WaitFor idle the main looper just once for 20 ms, which delivers
		// pending messages such as the result broadcast before the text is read.
		WaitFor(() -> true);
		return ((TextView) d.findViewById(R.id.PleaseWait)).getText().toString();
	}

	@Test
	public void DonationIsCancelledByDefault() {
		assertEquals("Your donation was canceled", Donate(PayPal.OUTCOME_CANCELED));
	}

	@Test
	public void DonationSucceededThanks() {
		assertEquals("Thank you for your Donation!", Donate(PayPal.OUTCOME_SUCCEEDED));
	}

	@Test
	public void DonationFailedShowsErrorIds() {
		// A failure shows the three IDs on separate lines, in the order error, correlation, pay
		// key.
		assertEquals("Error ID: stub-error\nCorrelation ID: stub-correlation\nPay Key: stub-pay-key", Donate(PayPal.OUTCOME_FAILED));
	}

	@Test
	public void BuyingUnpaidLeavesUpgradeOff() {
		PurchaseAddOns p = FromMenu(R.id.menu_item_add_ons, PurchaseAddOns.class);
		p.findViewById(R.id.buy_button).performClick();
		// No purchase is armed, so the answer is unpaid: both features stay off and the latest
		// dialog is the not-supported one.
		assertFalse(Options.GetDockConfig(p));
		assertFalse(Options.GetTimeSwipe(p));
		AlertDialog Shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(p.getString(R.string.billing_not_supported_title), shadowOf(Shown).getTitle());
	}

	@Test
	public void BuyingPaidTurnsUpgradeOnAndUpdatesSettings() {
		// The settings screen is built before buying so the test can watch it react to the
		// purchase while it is open.
		DeskClockPlusPrefs Settings = Robolectric.buildActivity(DeskClockPlusPrefs.class).setup().get();
		PurchaseAddOns p = FromMenu(R.id.menu_item_add_ons, PurchaseAddOns.class);
		BillingService.SetTestPurchase("dock_scroll_upgrade", true);
		p.findViewById(R.id.buy_button).performClick();
		assertTrue(Options.GetDockConfig(p));
		assertTrue(Options.GetTimeSwipe(p));
		// The dock settings screen becomes enabled only after the looper has run, so the test
		// waits instead of asserting at once.
		WaitFor(() -> Settings.findPreference("DockPrefsScreen").isEnabled());
	}
}
