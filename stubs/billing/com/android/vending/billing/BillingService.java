/*
 * Stand-in for the store's in-app billing service. It takes no payment: every purchase request
 * answers unpaid, unless a test's own call to SetTestPurchase has marked that product as bought.
 */
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

	private static Set<String> _Purchased = new HashSet<String>();

	/**
	 * Returns true only when the product counts as bought.
	 */
	public static boolean RequestPurchase(String ProductID) {
		return _Purchased.contains(ProductID);
	}

	/**
	 * For tests only: marks the product as bought, or not.
	 */
	public static void SetTestPurchase(String ProductID, boolean Purchased) {
		if (Purchased)
			_Purchased.add(ProductID);
		else
			_Purchased.remove(ProductID);
	}
}
