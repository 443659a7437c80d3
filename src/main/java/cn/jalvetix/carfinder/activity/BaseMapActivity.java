/*
 * Gives screens built on the map library's MapActivity the same UmengUtil lifecycle reporting and
 * single loading dialog as BaseActivity; showLoading and endLoading here are plain methods, not an
 * OnLoadListener implementation.
 */
package cn.jalvetix.carfinder.activity;

import android.app.ProgressDialog;

import cn.jalvetix.common.umeng.UmengUtil;
import cn.jalvetix.common.util.DisplayUtils;

import com.mapbar.android.maps.MapActivity;

public class BaseMapActivity extends MapActivity {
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

	public void showLoading() {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = DisplayUtils.showLoadingDialog(this);
		}
	}

	public void endLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
