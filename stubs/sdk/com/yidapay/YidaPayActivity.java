/*
 * Stand-in for the Yida payment plug-in (a billing service, not rebuilt). It returns no activity
 * result; the outcome of the last payment is read through lastPaymentSucceeded. It answers
 * unpaid; only a test's own call to succeedNextPayment makes the next payment succeed.
 */
package com.yidapay;

import android.app.Activity;
import android.os.Bundle;

public class YidaPayActivity extends Activity {
	public static final String EXTRA_XML = "xml";
	private static boolean succeedNext = false;
	private static boolean lastSucceeded = false;

	public static void succeedNextPayment() {
		succeedNext = true;
	}

	/** The outcome of the last payment, read once. */
	public static boolean lastPaymentSucceeded() {
		boolean result = lastSucceeded;
		lastSucceeded = false;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastSucceeded = succeedNext;
		succeedNext = false;
		finish();
	}
}
