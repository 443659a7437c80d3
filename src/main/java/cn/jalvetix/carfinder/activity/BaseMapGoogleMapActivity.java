/*
 * Counterpart of BaseMapActivity for the Google Maps MapActivity, with the same UmengUtil
 * lifecycle reporting and single tracked loading dialog.
 */
package cn.jalvetix.carfinder.activity;

import android.app.ProgressDialog;

import cn.jalvetix.common.umeng.UmengUtil;
import cn.jalvetix.common.util.DisplayUtils;

import com.google.android.maps.MapActivity;

public class BaseMapGoogleMapActivity extends MapActivity {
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

	//显示路线的接口
	protected boolean isRouteDisplayed() {
		// Returning false tells the Google Maps MapActivity that this screen shows no route.
		return false;
	}
}
