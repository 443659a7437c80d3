/*
 * Static screen that shows the refund text, the logged-in user's available score and the refund
 * tips as one block of text.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;

/**
 * How the user's available score is paid back as cash.
 */
public class GetCashActivity extends BaseActivity {

	public static void launch(Context context) {
		context.startActivity(new Intent(context, GetCashActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_cash);
		((TextView) findViewById(R.id.get_cash_title).findViewById(R.id.head_title)).setText(R.string.title_get_cash);
		// The score is taken from the login user held by the application; a null score is shown as
		// "0".
		String score = ((CarFinderApplication) getApplication()).getLoginUser().getAvailableScore();
		((TextView) findViewById(R.id.browse)).setText(getString(R.string.refund) + (score == null ? "0" : score)
				+ "\n\n" + getString(R.string.refund_tips));
	}
}
