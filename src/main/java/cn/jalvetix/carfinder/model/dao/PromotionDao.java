/*
 * Stores Promotion records in a SQLite table whose text columns mirror the Promotion fields, keyed
 * by the promotion id. The constructor creates the table when it is missing, so each instance is
 * usable at once. Both read methods rebuild Promotion objects, status included. saveItem writes
 * the other seven columns and leaves status to updateItemStatus, which sets it on the row with the
 * same id. deleteItem removes a row by id and deleteAll empties the table.
 */
package cn.jalvetix.carfinder.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.carfinder.model.item.Item;
import cn.jalvetix.carfinder.model.item.Promotion;

import java.util.ArrayList;
import java.util.List;

public abstract class PromotionDao extends ItemDao<Promotion> {

	public static final String TABLE_NAME = "promotion_table";

	public static final String ID = "id";

	public static final String IS_WEB_VIEW = "isWebView";

	public static final String TITLE = "title";

	public static final String BODY = "body";

	public static final String BANNER = "banner";

	public static final String LINK = "link";

	public static final String END = "end";
	
	public static final String STATUS_KEY = "status";

	public PromotionDao() {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		createTable(db);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// 'if not exists' lets every construction run this without error; the web-view flag and
		// the end value are stored as text like the rest.
		String create_table = "create table if not exists "
				+ TABLE_NAME
				+ "("
				+ ID
				+ " text primary key,"
				+ IS_WEB_VIEW
				+ " text,"
				+ TITLE
				+ " text,"
				+ BODY
				+ " text,"
				+ BANNER
				+ " text,"
				+ LINK
				+ " text,"
				+ END + " text, " + STATUS_KEY + " text)";
		db.execSQL(create_table);
	}

	@Override
	public Promotion findItemById(String id) {

		final Promotion promItem = new Promotion();
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final String where = ID + "=?";
		// The id is bound as a selection argument rather than joined into the SQL text.
		final Cursor cursor = db.query(TABLE_NAME, null, where,
				new String[] { String.valueOf(id) }, null, null, null);
		cursor.moveToFirst();
		// moveToFirst on no rows leaves isAfterLast true, so an unknown id returns null after the
		// cursor is closed.
		if (!cursor.isAfterLast()) {
			promItem.setId(cursor.getString(cursor.getColumnIndex(ID)));
			promItem.setIsWebView(cursor.getString(cursor
					.getColumnIndex(IS_WEB_VIEW)));
			promItem.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			promItem.setBody(cursor.getString(cursor.getColumnIndex(BODY)));
			promItem.setBannerUrl(cursor.getString(cursor
					.getColumnIndex(BANNER)));
			// Setter and getter names differ across this mapping, setUrl against geturl and
			// setEnded against getended; the LINK and END columns join each pair.
			promItem.setUrl(cursor.getString(cursor.getColumnIndex(LINK)));
			promItem.setEnded(cursor.getString(cursor.getColumnIndex(END)));
			promItem.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_KEY)));
		} else {
			cursor.close();
			return null;
		}
		cursor.close();
		return promItem;
	}

	@Override
	public List<Promotion> findAllItems() {
		final List<Promotion> list = new ArrayList<Promotion>();
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final Cursor cursor = db.query(TABLE_NAME, null, null, null, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final Promotion promItem = new Promotion();
			promItem.setId(cursor.getString(cursor.getColumnIndex(ID)));
			promItem.setIsWebView(cursor.getString(cursor
					.getColumnIndex(IS_WEB_VIEW)));
			promItem.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			promItem.setBody(cursor.getString(cursor.getColumnIndex(BODY)));
			promItem.setBannerUrl(cursor.getString(cursor
					.getColumnIndex(BANNER)));
			promItem.setUrl(cursor.getString(cursor.getColumnIndex(LINK)));
			promItem.setEnded(cursor.getString(cursor.getColumnIndex(END)));
			promItem.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_KEY)));
			list.add(promItem);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	@Override
	public void saveItem(Promotion item) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final ContentValues args = new ContentValues();
		args.put(ID, item.getId());
		args.put(IS_WEB_VIEW, item.getIsWebView());
		args.put(TITLE, item.getTitle());
		args.put(BODY, item.getBody());
		args.put(BANNER, item.getBannerUrl());
		args.put(LINK, item.geturl());
		args.put(END, item.getended());
		// Status is not written, so a new row holds NULL status until updateItemStatus sets it; a
		// duplicate id makes insert return -1 and keeps the existing row.
		db.insert(TABLE_NAME, null, args);
		db.close();
	}

	/**
	 * Casts the base Item, so a non-Promotion argument throws ClassCastException; only the status
	 * column of the row with a matching id changes.
	 */
	public void updateItemStatus(Item item) {
		final Promotion promItem = (Promotion) item;
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();

		String update_sql = "update " + TABLE_NAME 
							+ " set " + STATUS_KEY + "=?"
							+ " where " + ID + "=?;";
		
		db.execSQL(update_sql, new Object[] { String.valueOf(promItem.getStatus()),
				String.valueOf(promItem.getId()) });
		db.close();
	}
	
	@Override
	public void deleteItem(Promotion item) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String where = ID + "=?";
		db.delete(TABLE_NAME, where, new String[] { String.valueOf(item.getId()) });
		db.close();
	}

	@Override
	public void deleteAll() {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Clears all rows but keeps the table, so saving works again without recreating it.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}

}
