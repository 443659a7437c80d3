/*
 * Base for the app's plain screens: reports resume and pause to UmengUtil, and implements
 * OnLoadListener with at most one loading dialog tracked at a time.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.jalvetix.common.umeng.UmengUtil;
import cn.jalvetix.common.util.DisplayUtils;

public abstract class BaseActivity extends Activity implements OnLoadListener{
	private ProgressDialog mDialog;

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}

	@Override
	public void showLoading() {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = DisplayUtils.showLoadingDialog(this);
		}
	}

	@Override
	public void endLoading() {
		if (mDialog != null) {
			// Clearing the reference lets the next showLoading build a fresh dialog; a second
			// endLoading does nothing.
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
