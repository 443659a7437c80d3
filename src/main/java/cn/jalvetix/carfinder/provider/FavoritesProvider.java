package cn.jalvetix.carfinder.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.jalvetix.carfinder.model.DBManager;

/**
 * Serves two favorites tables, chosen by exact URI match. Any other URI reaches no table: delete
 * returns 0, query returns null and insert writes nothing.
 */
public class FavoritesProvider extends ContentProvider {

	public static Uri CAR_URI = Uri.parse("content://cn.jalvetix.carfinder.favorite/car");
	public static Uri STROE_URI = Uri.parse("content://cn.jalvetix.carfinder.favorite/store");
	private SQLiteDatabase mDB;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The handle from onCreate may have been closed since, so it is reopened as writable
		// before use.
		if (!mDB.isOpen()) {
			mDB = DBManager.instance().getDBHelper().getWritableDatabase();
		}
		int mRes = 0;
		if (uri.equals(CAR_URI)) {
			mRes = mDB.delete("favorite_cars", selection, selectionArgs);
		} else if (uri.equals(STROE_URI)) {
			mRes = mDB.delete("favorite_stores", selection, selectionArgs);
		}
		return mRes;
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
			mDB.insert("favorite_cars", null, values);
		} else if (uri.equals(STROE_URI)) {
			mDB.insert("favorite_stores", null, values);
		}
		// Returns the table URI that was passed in, not a per-row URI. The new row id is not
		// returned.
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
		Cursor mCur = null;
		if (uri.equals(CAR_URI)) {
			mCur = mDB.query("favorite_cars", projection, selection, selectionArgs, null, null, sortOrder);
		} else if (uri.equals(STROE_URI)) {
			mCur = mDB.query("favorite_stores", projection, selection, selectionArgs, null, null, sortOrder);
		}
		return mCur;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
