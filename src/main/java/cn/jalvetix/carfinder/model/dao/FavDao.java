/*
 * Keeps favourites as id and type pairs in a SQLite table, through a helper from DBManager.
 * findAllItems reads every pair into FavItem objects, saveItem inserts one pair, deleteItem
 * removes a matching pair and deleteAll clears the table. The two other lookups return null. No
 * method here calls createTable, so the table must already exist before any read or write.
 */
package cn.jalvetix.carfinder.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.carfinder.model.DBManager;
import cn.jalvetix.carfinder.model.item.FavItem;

import java.util.ArrayList;
import java.util.List;

public class FavDao {

	public static final String TABLE_NAME = "fav_table";

	public static final String ID_KEY = "id";

	public static final String TYPE_KEY = "type";

	/**
	 * Static, so all FavDao instances share the one helper fetched when the class loads.
	 */
	protected static SQLiteOpenHelper mDBHelper = DBManager.instance()
			.getDBHelper();

	public List<FavItem> findItemById(String id, String type) {
		return null;
	}

	public List<FavItem> findItemByType() {
		return null;
	}

	public List<FavItem> findAllItems() {
		final List<FavItem> list = new ArrayList<FavItem>();
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final Cursor cursor = db.query(TABLE_NAME, null, null, null, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final FavItem favItem = new FavItem();
			favItem.setId(cursor.getString(cursor.getColumnIndex(ID_KEY)));
			favItem.setType(cursor.getString(cursor.getColumnIndex(TYPE_KEY)));
			list.add(favItem);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public void saveItem(FavItem item) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final ContentValues args = new ContentValues();
		args.put(ID_KEY, item.getId());
		args.put(TYPE_KEY, item.getType());
		// A pair that is already stored breaks the composite key, so insert returns -1 and the
		// table is unchanged.
		db.insert(TABLE_NAME, null, args);
		db.close();
	}

	public void deleteItem(FavItem item) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Matches the pair, so the same id saved under another type stays.
		String where = ID_KEY + "=? and " + TYPE_KEY + "=?";
		db.delete(TABLE_NAME, where, new String[] { String.valueOf(item.getId()), String.valueOf(item.getType()) });
		db.close();
	}

	public void deleteAll() {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void createTable(SQLiteDatabase db) {
		// The composite key lets one id be saved under several types, while each id and type pair
		// appears only once.
		String create_table = "create table " + TABLE_NAME + "(" + ID_KEY
				+ " text, " + TYPE_KEY + " text, primary key (" + ID_KEY + "," + TYPE_KEY + "))";
		db.execSQL(create_table);
	}

}
