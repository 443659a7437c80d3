/*
 * Persists notices in a SQLite table with one text column per NoticeItem field and the notice id
 * as primary key. findItemById and findAllItems copy each column into fresh NoticeItem objects,
 * and saveItem inserts one notice. updateItemStatus rewrites only the status of an existing row,
 * and the delete methods remove one notice by id or all of them. Unlike the city and promotion
 * DAOs, this class does not create the table in a constructor, so createTable has to have run on
 * the database before any other call.
 */
package cn.jalvetix.carfinder.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.carfinder.model.item.Item;
import cn.jalvetix.carfinder.model.item.NoticeItem;

import java.util.ArrayList;
import java.util.List;

public abstract class NoticeDao extends ItemDao<NoticeItem> {

    public static final String TABLE_NAME = "notice_table";

    public static final String DESCRIPTION_KEY = "description";

    public static final String START_DATE_KEY = "startDate";

    public static final String END_DATE_KEY = "endDate";

    public static final String LINK_KEY = "link";

    public static final String BANNER_KEY = "banner";

    /**
     * The column name keeps this spelling; changing it would stop it matching tables already
     * created with it.
     */
    public static final String VISIABLE_DATE_KEY = "visiableDate";

    public static final String STATUS_KEY = "status";

    @Override
    public void createTable(SQLiteDatabase db) {
        // There is no 'if not exists' here, so this runs once per database; on a database that
        // already has the table, execSQL throws SQLException.
        String create_table = "create table " + TABLE_NAME + "(" + ID_KEY
                + " text primary key, " + NAME_KEY + " text not null, " + LINK_KEY + " text, "
                + START_DATE_KEY + " text, " + END_DATE_KEY + " text, " + DESCRIPTION_KEY
                + " text, " + VISIABLE_DATE_KEY + " text, " + BANNER_KEY + " text, " + STATUS_KEY
                + " text)";

        db.execSQL(create_table);
    }

    @Override
    public NoticeItem findItemById(String id) {
        final NoticeItem noticeItem = new NoticeItem();

        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String where = ID_KEY + "=?";
        // The id is bound as a selection argument, so quotes in it cannot alter the query text.
        final Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        // An empty result leaves the cursor past the end after moveToFirst, so an unknown id
        // returns null, with the cursor closed first.
        if (!cursor.isAfterLast()) {

            noticeItem.setId(cursor.getString(cursor.getColumnIndex(ID_KEY)));
            noticeItem.setName(cursor.getString(cursor.getColumnIndex(NAME_KEY)));
            noticeItem
                    .setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION_KEY)));
            noticeItem.setEndDate(cursor.getString(cursor.getColumnIndex(END_DATE_KEY)));
            noticeItem.setStartDate(cursor.getString(cursor.getColumnIndex(START_DATE_KEY)));
            noticeItem.setBannerUrl(cursor.getString(cursor.getColumnIndex(BANNER_KEY)));
            noticeItem
                    .setVisiableDate(cursor.getString(cursor.getColumnIndex(VISIABLE_DATE_KEY)));

            noticeItem.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_KEY)));
            noticeItem.setLink(cursor.getString(cursor.getColumnIndex(LINK_KEY)));
        } else {
            cursor.close();
            return null;
        }

        cursor.close();

        return noticeItem;
    }

    @Override
    public List<NoticeItem> findAllItems() {
        final List<NoticeItem> list = new ArrayList<NoticeItem>();

        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        cursor.moveToFirst();
        // An empty table skips the loop, so the result is an empty list rather than null.
        while (!cursor.isAfterLast()) {
            final NoticeItem noticeItem = new NoticeItem();
            noticeItem.setId(cursor.getString(cursor.getColumnIndex(ID_KEY)));
            noticeItem.setName(cursor.getString(cursor.getColumnIndex(NAME_KEY)));
            noticeItem
                    .setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION_KEY)));
            noticeItem.setEndDate(cursor.getString(cursor.getColumnIndex(END_DATE_KEY)));
            noticeItem.setStartDate(cursor.getString(cursor.getColumnIndex(START_DATE_KEY)));

            noticeItem
                    .setVisiableDate(cursor.getString(cursor.getColumnIndex(VISIABLE_DATE_KEY)));
            noticeItem.setBannerUrl(cursor.getString(cursor.getColumnIndex(BANNER_KEY)));

            noticeItem.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_KEY)));

            noticeItem.setLink(cursor.getString(cursor.getColumnIndex(LINK_KEY)));
            list.add(noticeItem);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    @Override
    public void saveItem(NoticeItem item) {
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        final ContentValues args = new ContentValues();
        args.put(ID_KEY, item.getId());
        args.put(NAME_KEY, item.getName());
        args.put(START_DATE_KEY, item.getStartDate());
        args.put(END_DATE_KEY, item.getEndDate());
        args.put(LINK_KEY, item.getLink());
        args.put(DESCRIPTION_KEY, item.getDescription());
        args.put(BANNER_KEY, item.getBannerUrl());
        args.put(VISIABLE_DATE_KEY, item.getVisiableDate());


        args.put(STATUS_KEY, item.getStatus());

        // An id already present breaks the primary key; insert then returns -1 and the stored
        // notice stays unchanged, so updateItemStatus is the route for changing an existing
        // notice's status.
        db.insert(TABLE_NAME, null, args);
        db.close();
    }

    /**
     * Casts the base Item, so passing anything other than a NoticeItem throws ClassCastException;
     * only the status column changes, and an id with no row updates nothing.
     */
    public void updateItemStatus(Item item) {
        final NoticeItem noticeItem = (NoticeItem) item;
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String update_sql = "update " + TABLE_NAME + " set " + STATUS_KEY + "=? where "
                + ID_KEY + "=?;";
        // String.valueOf turns both values into text; a null reference becomes the text "null".
        db.execSQL(update_sql, new Object[] { String.valueOf(noticeItem.getStatus()),
                String.valueOf(noticeItem.getId()) });
        db.close();
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void deleteItem(NoticeItem item) {
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String where = ID_KEY + "=?";
        // Only the id is matched; an id with no row deletes nothing.
        db.delete(TABLE_NAME, where, new String[] { String.valueOf(item.getId()) });
        db.close();
    }

    @Override
    public void deleteAll() {
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A null where clause removes every notice but keeps the table.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

}
