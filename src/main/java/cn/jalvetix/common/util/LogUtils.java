package cn.jalvetix.common.util;

import android.util.Log;

/**
 * Trace output, printed only while DEBUG is on.
 */
public final class LogUtils {
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
