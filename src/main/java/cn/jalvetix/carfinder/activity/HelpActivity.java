/*
 * Static screen that shows the help layout under the help title.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;

/**
 * The help text of the app.
 */
public class HelpActivity extends BaseActivity {

	public static void launch(Context context) {
		context.startActivity(new Intent(context, HelpActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set through the included help_title header's head_title view.
		setContentView(R.layout.help);
		((TextView) findViewById(R.id.help_title).findViewById(R.id.head_title)).setText(R.string.title_help);
	}
}
