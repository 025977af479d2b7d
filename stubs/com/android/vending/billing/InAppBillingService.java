/*
 * Stand-in for the in-app billing service behind the store screen: the store and its server are
 * not rebuilt. It connects, owns nothing and answers every purchase unpaid. Only a test's own call
 * may mark a feature owned (setOwnedForTest) or make the connection fail (setConnectionFailsForTest).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppBillingService {

	public interface OnSetupFinishedListener {
		void onSetupFinished(boolean connected);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(String productId, boolean paid);
	}

	private static List<String> owned = new ArrayList<String>();
	private static boolean connectionFails;

	public InAppBillingService(Context context) {
	}

	public void startSetup(OnSetupFinishedListener listener) {
		listener.onSetupFinished(!connectionFails);
	}

	/** The product ids the user owns. */
	public List<String> queryOwned() {
		return new ArrayList<String>(owned);
	}

	public void purchase(Activity activity, String productId, OnPurchaseFinishedListener listener) {
		listener.onPurchaseFinished(productId, false);
	}

	public static void setOwnedForTest(String... productIds) {
		owned = new ArrayList<String>(Arrays.asList(productIds));
	}

	public static void setConnectionFailsForTest(boolean fails) {
		connectionFails = fails;
	}
}
