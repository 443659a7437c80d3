/*
 * Stores city records in a SQLite table through the helper shared by ItemDao, with one text column
 * per CityItem field and the city id as primary key. The constructor creates the table when it is
 * missing, so an instance can be queried at once. The two read methods rebuild CityItem objects
 * from cursor rows. saveItem inserts one row, deleteItem removes a row by id and deleteAll empties
 * the table.
 */
package cn.jalvetix.carfinder.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.carfinder.model.item.CityItem;

import java.util.ArrayList;
import java.util.List;

public abstract class CityDao extends ItemDao<CityItem> {

	public static final String TABLE_NAME = "city_table";

	public static final String PINYIN_KEY = "pinyin";

	public static final String LON_KEY = "longitude";

	public static final String LAT_KEY = "latitude";

	public static final String HOT_INDEX_KEY = "hot_index";

	/**
	 * Runs the create statement on every construction, so each instance built by DaoFactory finds
	 * the table in place.
	 */
	public CityDao() {

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		createTable(db);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// 'if not exists' lets this run again, without an error, on a database that already has
		// the table.
		String create_table = "create table if not exists " + TABLE_NAME + "(" + ID_KEY
				+ " text primary key, " + NAME_KEY
				+ " text not null, " + PINYIN_KEY
				+ " text, " + LAT_KEY
				+ " text, " + LON_KEY
				+ " text, " + HOT_INDEX_KEY
				+ " text)";

		db.execSQL(create_table);
	}

	@Override
	public CityItem findItemById(String id) {
		final CityItem cityItem = new CityItem();

		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final Cursor cursor = db.query(TABLE_NAME, null, ID_KEY + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		cursor.moveToFirst();
		// moveToFirst on an empty result leaves the cursor past the end, so an unknown id returns
		// null after the cursor is closed.
		if (!cursor.isAfterLast()) {
			cityItem.setId(cursor.getString(cursor.getColumnIndex(ID_KEY)));
			cityItem.setName(cursor.getString(cursor.getColumnIndex(NAME_KEY)));
			cityItem.setSpell(cursor.getString(cursor
					.getColumnIndex(PINYIN_KEY)));
			cityItem.setLatitude(cursor.getString(cursor
					.getColumnIndex(LAT_KEY)));
			cityItem.setLongitude(cursor.getString(cursor
					.getColumnIndex(LON_KEY)));
			cityItem.setHotIndex(cursor.getString(cursor
					.getColumnIndex(HOT_INDEX_KEY)));
		} else {
			cursor.close();
			return null;
		}

		cursor.close();
		return cityItem;
	}

	@Override
	public List<CityItem> findAllItems() {
		final List<CityItem> list = new ArrayList<CityItem>();
		
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final Cursor cursor = db.query(TABLE_NAME, null, null, null, null,
				null, null);
		cursor.moveToFirst();
		// An empty table skips the loop and returns an empty list, not null.
		while (!cursor.isAfterLast()) {
			final CityItem cityItem = new CityItem();
			cityItem.setId(cursor.getString(cursor.getColumnIndex(ID_KEY)));
			cityItem.setName(cursor.getString(cursor.getColumnIndex(NAME_KEY)));
			cityItem.setSpell(cursor.getString(cursor
					.getColumnIndex(PINYIN_KEY)));
			cityItem.setLatitude(cursor.getString(cursor
					.getColumnIndex(LAT_KEY)));
			cityItem.setLongitude(cursor.getString(cursor
					.getColumnIndex(LON_KEY)));
			cityItem.setHotIndex(cursor.getString(cursor
					.getColumnIndex(HOT_INDEX_KEY)));
			list.add(cityItem);
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}

	@Override
	public void saveItem(CityItem item) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final ContentValues args = new ContentValues();
		args.put(ID_KEY, item.getId());
		args.put(NAME_KEY, item.getName());
		args.put(PINYIN_KEY, item.getSpell());
		args.put(LAT_KEY, item.getLatitude());
		args.put(LON_KEY, item.getLongitude());
		args.put(HOT_INDEX_KEY, item.getHotIndex());
		// A duplicate id breaks the primary key; insert then returns -1, which is ignored here,
		// and the stored row stays as it was.
		db.insert(TABLE_NAME, null, args);
	}

	@Override
	public void deleteItem(CityItem item) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String where = ID_KEY + "=?";
		db.delete(TABLE_NAME, where, new String[] { String.valueOf(item.getId()) });
		db.close();
	}

	@Override
	public void deleteAll() {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// A null where clause deletes every row but keeps the table.
		db.delete(TABLE_NAME, null, null);
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
