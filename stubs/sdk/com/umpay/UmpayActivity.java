/*
 * Stand-in for the UMPay payment plug-in (a billing service, not rebuilt). It answers unpaid
 * (RESULT_CANCELED); only a test's own call to succeedNextPayment makes the next payment succeed.
 */
package com.umpay;

import android.app.Activity;
import android.os.Bundle;

public class UmpayActivity extends Activity {
	public static final String EXTRA_TRADE_NO = "tradeNo";
	public static final String EXTRA_TOKEN = "token";
	public static final int RESULT_PAY_SUCCESS = 88;
	private static boolean succeedNext = false;

	public static void succeedNextPayment() {
		succeedNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(succeedNext ? RESULT_PAY_SUCCESS : RESULT_CANCELED);
		succeedNext = false;
		finish();
	}
}
