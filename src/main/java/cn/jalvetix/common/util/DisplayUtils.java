/*
 * Screen helpers: converting dp to pixels, showing a loading dialog, and sizing a list to its full
 * content height.
 */
package cn.jalvetix.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jalvetix.carfinder.R;

public class DisplayUtils {

	public static int dp2pix(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel; at density 1.5, 3 dp gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Shows an indeterminate loading dialog and returns it. */
	public static ProgressDialog showLoadingDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage(context.getString(R.string.tips_loading));
		dialog.show();
		// The caller keeps this reference to dismiss the dialog.
		return dialog;
	}

	/** Makes a list inside a scroll view as tall as all its rows, plus extra pixels. */
	public static void setListViewHeightBasedOnChildren(ListView listView, int extra) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			// Without an adapter the height is left unchanged.
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built afresh with no view to recycle and measured with no size limit.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows; for example 3 rows of 60 px, a 1 px divider and extra 0
		// give 180 + 2 = 182, and an empty list gives just extra.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1) + extra;
		listView.setLayoutParams(params);
	}
}
