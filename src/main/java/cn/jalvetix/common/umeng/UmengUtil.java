/*
 * Forwards a page's resume and pause to the analytics agent. Each page calls onResume and onPause
 * in pairs from its own lifecycle methods.
 */
package cn.jalvetix.common.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Hands each page's resume and pause to the analytics SDK.
 */
public class UmengUtil {
	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
}
