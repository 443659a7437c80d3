/*
 * Contract for the per-entity DAOs: the type codes DaoFactory switches on, the id and name column
 * names the implementations share, and the create, upgrade, lookup, save and delete operations for
 * item type E.
 */
package cn.jalvetix.carfinder.model.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 
 * 通用数据操作接口
 * 
 * @param <E>
 */
public interface IItemDao<E> {

    /**
     * Codes run from 1 to 8 without gaps; DaoFactory builds a DAO for six of them.
     */
    public static final int CAR_TYPE = 1;

    public static final int STORE_TYPE = 2;

    public static final int NOTICE_TYPE = 3;

    public static final int ORDER_TYPE = 4;

    public static final int USER_TYPE = 5;

    public static final int CITY_TYPE = 6;

    public static final int PAY_TYPE = 7;

    public static final int PROMOTION_TYPE = 8;

    static final String ID_KEY = "id";

    static final String NAME_KEY = "name";

    /**
     * 删除所有数据
     */
    void deleteAll();

    /**
     * 创建表
     */
    void createTable(SQLiteDatabase db);

    /**
     * 根据id来查询项目
     * 
     * @param id
     * @return
     */
    E findItemById(String id);

    /**
     * 查找所有项目
     * 
     * @return
     */
    List<E> findAllItems();

    /**
     * 升级表
     * 
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * 保存一个项目
     * 
     * @param item
     */
    void saveItem(E item);

    void deleteItem(E item);

}
