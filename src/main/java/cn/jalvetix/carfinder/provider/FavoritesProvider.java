/*
 * Exposes two favorites tables, one for cars and one for stores, through a content provider. It
 * picks the table by comparing the request URI exactly with one of two fixed URIs. onCreate
 * initialises the shared DBManager and keeps a writable database handle. delete, insert and query
 * reopen that handle from the same helper if it has been closed, then act on the chosen table; a
 * URI matching neither constant leaves the database untouched.
 */
package cn.jalvetix.carfinder.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.jalvetix.carfinder.model.DBManager;
import cn.jalvetix.carfinder.model.DataBaseHelper;

public class FavoritesProvider extends ContentProvider {

	/**
	 * Compared with equals, so only this exact URI selects the car table; a URI with an extra path
	 * segment, such as an appended id, matches nothing.
	 */
	public static Uri CAR_URI = Uri.parse("content://cn.jalvetix.carfinder.favorite/car");
	public static Uri STROE_URI = Uri.parse("content://cn.jalvetix.carfinder.favorite/store");
	private SQLiteDatabase mDB;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// mDB is first set in onCreate, which must have run; a closed handle is replaced with a
		// fresh writable one from the shared helper.
		if (!mDB.isOpen()) {
			mDB = DBManager.instance().getDBHelper().getWritableDatabase();
		}
		int count = 0;
		if (uri.equals(CAR_URI)) {
			count = mDB.delete(DataBaseHelper.FAVORITE_CAR_TABLE, selection, selectionArgs);
		} else if (uri.equals(STROE_URI)) {
			count = mDB.delete(DataBaseHelper.FAVORITE_STORE_TABLE, selection, selectionArgs);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!mDB.isOpen()) {
			mDB = DBManager.instance().getDBHelper().getWritableDatabase();
		}
		if (uri.equals(CAR_URI)) {
			mDB.insert(DataBaseHelper.FAVORITE_CAR_TABLE, null, values);
		} else if (uri.equals(STROE_URI)) {
			mDB.insert(DataBaseHelper.FAVORITE_STORE_TABLE, null, values);
		}
		// Returns the request URI unchanged rather than one built from the new row id, even when
		// neither table matched.
		return uri;
	}

	@Override
	public boolean onCreate() {
		DBManager.init(getContext());
		mDB = DBManager.instance().getDBHelper().getWritableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (!mDB.isOpen()) {
			mDB = DBManager.instance().getDBHelper().getWritableDatabase();
		}
		// Stays null when the URI matches neither table, so callers get null rather than an empty
		// cursor.
		Cursor cursor = null;
		if (uri.equals(CAR_URI)) {
			cursor = mDB.query(DataBaseHelper.FAVORITE_CAR_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		} else if (uri.equals(STROE_URI)) {
			cursor = mDB.query(DataBaseHelper.FAVORITE_STORE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
