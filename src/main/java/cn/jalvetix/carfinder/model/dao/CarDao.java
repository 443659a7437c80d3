/*
 * Placeholder DAO for car items: both lookups return null and every create, upgrade, save and
 * delete method does nothing, so no car data is read or stored here.
 */
package cn.jalvetix.carfinder.model.dao;

import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.carfinder.model.item.CarItem;

import java.util.List;

/**
 * 
 * Car数据
 * 
 */
public abstract class CarDao extends ItemDao<CarItem> {

	@Override
	public CarItem findItemById(String id) {
		return null;
	}
	
	@Override
	public List<CarItem> findAllItems() {
		return null;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		
	}

	@Override
	public void saveItem(CarItem item) {
		
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	@Override
	public void deleteItem(CarItem item) {
		
	}

	@Override
	public void deleteAll() {
		
	}

}
