/*
 * Opens the app's SQLite database through SQLiteOpenHelper and, when the database is first
 * created, builds four tables: store items, promotions, favorite cars and favorite stores. Every
 * column is text, and each table is keyed by a text id.
 */
package cn.jalvetix.carfinder.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	
	public static final String STORE_ITEMS_TABLE = "store_items";
	public static final String FAVORITE_CAR_TABLE = "favorite_cars";
	public static final String FAVORITE_STORE_TABLE = "favorite_stores";

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Store items and favorite stores share the same eleven columns, from id to vendor_name.
		// "if not exists" makes each statement harmless when its table is already present.
		db.execSQL("create table if not exists " + STORE_ITEMS_TABLE + "(id text primary key,"
				+ "name text,"
				+ "short_name text,"
				+ "address text,"
				+ "open_time text,"
				+ "traffic_guide text,"
				+ "img text,"
				+ "longitude text,"
				+ "latitude text,"
				+ "vendor_id text,"
				+ "vendor_name text)");
		// The promotion table name is a literal here and has no constant like the other three.
		db.execSQL("create table if not exists promotion_table(id text primary key,"
				+ "isWebView text,"
				+ "title text,"
				+ "body text,"
				+ "banner text,"
				+ "link text,"
				+ "end text, status text)");
		db.execSQL("create table if not exists " + FAVORITE_CAR_TABLE + "(id text primary key,"
				+ "model_name text,"
				+ "seating text,"
				+ "delivery_capacity text,"
				+ "gear text,"
				+ "coach_count text,"
				+ "img text,"
				+ "min_price text,"
				+ "max_price text)");
		db.execSQL("create table if not exists " + FAVORITE_STORE_TABLE + "(id text primary key,"
				+ "name text,"
				+ "short_name text,"
				+ "address text,"
				+ "open_time text,"
				+ "traffic_guide text,"
				+ "img text,"
				+ "longitude text,"
				+ "latitude text,"
				+ "vendor_id text,"
				+ "vendor_name text)");
	}

	/**
	 * Runs when the stored version is lower than the helper's version; with an empty body,
	 * existing tables keep their schema and rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
