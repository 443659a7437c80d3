/*
 * Placeholder DAO for order items: both lookups return null and every create, upgrade, save and
 * delete method does nothing, so no order data is read or stored here.
 */
package cn.jalvetix.carfinder.model.dao;

import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.carfinder.model.item.OrderItem;

import java.util.List;

/**
 * 
 * Order数据
 * 
 */
public abstract class OrderDao extends ItemDao<OrderItem> {

	@Override
	public OrderItem findItemById(String id) {
		return null;
	}

	@Override
	public List<OrderItem> findAllItems() {
		return null;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		
	}

	@Override
	public void saveItem(OrderItem item) {
		
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	@Override
	public void deleteItem(OrderItem item) {
		
	}

	@Override
	public void deleteAll() {
		
	}

}
