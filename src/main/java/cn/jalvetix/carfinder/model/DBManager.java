/*
 * Process-wide holder of one DataBaseHelper for database "cf.db" at schema version 12. init builds
 * it once from a Context, instance returns null until init has run, and destory does nothing.
 */
package cn.jalvetix.carfinder.model;

import android.content.Context;
import android.util.Log;

public class DBManager {
	
	private String DB_NAME = "cf.db";
	//数据库版本
	public static final int VERSION_1_0 = 12;
	private int VERSION = VERSION_1_0;
	//单实例
	private static DBManager mInstance;
	
	private DataBaseHelper mDBHelper;
	
	private DBManager(Context app){
		mDBHelper = new DataBaseHelper(app,DB_NAME,null,VERSION);
		Log.d("mDBHelper", mDBHelper.toString());
	}
	
	public static void init(Context application){
		if (mInstance == null) {
			mInstance = new DBManager(application);
		}
	}
	
	public static void destory(){
	}
	
	public static DBManager instance(){
		return mInstance;
	}
	
	public DataBaseHelper getDBHelper(){
		return this.mDBHelper;
	}
	
}
