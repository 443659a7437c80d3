/*
 * Base for the entity DAOs, restricting E to Item and giving every subclass one static helper from
 * DBManager.
 */
package cn.jalvetix.carfinder.model.dao;

import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.carfinder.model.DBManager;
import cn.jalvetix.carfinder.model.item.Item;

public abstract class ItemDao<E extends Item> implements IItemDao<E> {

    protected static SQLiteOpenHelper mDBHelper = DBManager.instance().getDBHelper();

}
