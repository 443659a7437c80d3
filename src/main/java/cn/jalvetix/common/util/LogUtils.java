/*
 * Writes debug and error messages to the Android log.
 */
package cn.jalvetix.common.util;

import android.util.Log;

/**
 * Trace output through android.util.Log.
 */
public final class LogUtils {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
