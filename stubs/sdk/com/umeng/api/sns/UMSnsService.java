/* Stand-in for the Umeng share SDK: hands the text to Android's share chooser. */
package com.umeng.api.sns;

import android.content.Context;
import android.content.Intent;

public class UMSnsService {
	public static void share(Context context, String content, Object listener) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
