/*
 * Holds static helpers the app shares: fixed-width date text, great-circle distance, cached
 * picture loading on a background task, small SharedPreferences records, SHA-1 password hashing,
 * input checks against precompiled patterns, favourite-car inserts and single-choice dialogs. The
 * helpers keep no state of their own; the preference file names, the uid key and the three
 * patterns are the only shared fields. The paid-order pair and the uid pair each read and write
 * one preference file, so what one side saves is what the other returns.
 */
package cn.jalvetix.common.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.provider.FavoritesProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class StringUtils {

	private static final String PAY_SUCCESS_PREFS = "pay_success";
	private static final String DEVICE_PREFS = "device_info";
	private static final String UID_KEY = "uid";
	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more; "13800138000" matches and
	 * "12345" does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Fifteen digits, or seventeen digits followed by a digit or an X in either case; only the
	 * shape is checked, so "1101011990" with ten digits fails and no check digit is computed.
	 */
	private static final Pattern PERSONAL_ID = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** "yyyy-MM-dd HH:mm"; the month is already 1-based. */
	public static String formatDate(int year, int month, int day, int hour, int minute) {
		// Zero-padding gives a fixed width, e.g. (2010, 5, 1, 9, 5) becomes "2010-05-01 09:05";
		// values are not range-checked.
		return String.format("%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
	}

	/** "yyyy-MM-dd"; the month is already 1-based. */
	public static String formatDateWithoutTime(int year, int month, int day) {
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	/** The great-circle distance in kilometres between two points given in degrees. */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		// Haversine formula: a is the squared half-chord between the points and 6371 is the mean
		// Earth radius in km, so one degree of latitude comes out near 111.2 km.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Loads the picture at url into the view off the UI thread, cached in the cache directory. The
	 * view keeps its default picture when the url is empty or fails.
	 */
	public static void showNetPicture(final ImageView view, final String url, final Context context, boolean flag,
			final BaseAdapter adapter) {
		if (url == null || url.length() == 0) {
			return;
		}
		// The tag records the url the view last asked for; onPostExecute compares against it, so a
		// row view reused for another url does not get this earlier picture.
		view.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					// The cache name is the url with separators and reserved characters stripped,
					// e.g. "h/a:1" becomes "ha1"; an existing file is decoded without downloading
					// again.
					File file = new File(context.getCacheDir(), url.replaceAll("[/:,\\\\?|\"><]", ""));
					if (!file.exists()) {
						InputStream in = new URL(url).openStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
					}
					return BitmapFactory.decodeFile(file.getPath());
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}.execute();
	}

	public static void savePaySuccessOrderId(Context context, String orderId) {
		// Each order id is its own key set to true; commit writes synchronously, so
		// getPaySuccessOrderId sees it at once, and unknown ids read as false.
		context.getSharedPreferences(PAY_SUCCESS_PREFS, Context.MODE_PRIVATE).edit().putBoolean(orderId, true).commit();
	}

	/** Whether the order was paid on this device. */
	public static boolean getPaySuccessOrderId(Context context, String orderId) {
		return context.getSharedPreferences(PAY_SUCCESS_PREFS, Context.MODE_PRIVATE).getBoolean(orderId, false);
	}

	/** The device's anonymous uid, or null before the server handed one out. */
	public static String getUid(Context context) {
		return context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).getString(UID_KEY, null);
	}

	public static void saveUid(Context context, String uid) {
		SharedPreferences.Editor editor = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(UID_KEY, uid).commit();
	}

	/** The password as the server receives it: its SHA-1 in hex, or null for null. */
	public static String server_encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			// AppTestSupport.registerUser sends this same hash, so a user registered there can log
			// in through the app with the plain password.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(plain.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending, so -1 prints "ff";
				// the 20-byte digest yields 40 hex characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 0 for a valid mainland mobile number, 1 for an empty one, 2 for any other. */
	public static int isMoPhone(String phone) {
		if (phone == null || phone.length() == 0) {
			return 1;
		}
		return MOBILE.matcher(phone).matches() ? 0 : 2;
	}

	public static boolean isValidPersonalId(String id) {
		return id != null && PERSONAL_ID.matcher(id).matches();
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** Adds the car to the favourite cars; cur is the empty lookup the caller made first. */
	public static void saveCarFav(ContentResolver cr, Cursor cur, CarItem item) {
		// The cursor is closed here, so the caller must not use it afterwards.
		if (cur != null) {
			cur.close();
		}
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("model_name", item.getName());
		values.put("seating", item.getSeating());
		values.put("delivery_capacity", item.getDiliveryCapacity());
		values.put("gear", item.getGear());
		values.put("coach_count", item.getCoachCount());
		values.put("img", item.getImg());
		values.put("min_price", item.getMinPrice());
		values.put("max_price", item.getMaxPrice());
		// Each value goes under the column name used as its key, in one insert through
		// FavoritesProvider.CAR_URI.
		cr.insert(FavoritesProvider.CAR_URI, values);
	}

	public static void showGenderDialog(Context context, DialogInterface.OnClickListener l, CharSequence current) {
		showChoiceDialog(context, R.string.gender, R.array.gender, l, current);
	}

	public static void showCardTypeDialog(Context context, DialogInterface.OnClickListener l, CharSequence current) {
		showChoiceDialog(context, R.string.title_card_type, R.array.card_type, l, current);
	}

	private static void showChoiceDialog(Context context, int title, int items, DialogInterface.OnClickListener l,
			CharSequence current) {
		// The position of current's text among the array items; -1 when current is null or not an
		// item.
		int index = current == null ? -1 : Arrays.asList(context.getResources().getStringArray(items)).indexOf(current.toString());
		// Math.max turns -1 into 0, so the first item is preselected; l receives the chosen index
		// and is left to dismiss the dialog, since a single-choice list does not close it.
		new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(items, Math.max(index, 0), l).show();
	}
}
