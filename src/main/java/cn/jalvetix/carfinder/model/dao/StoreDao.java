/*
 * Stores and reads store records in the SQLite table named by DataBaseHelper.STORE_ITEMS_TABLE,
 * using the inherited database helper mDBHelper. saveItem writes each StoreItem field into a named
 * column. findItemById reads a row back and maps its columns by position onto the same fields.
 * deleteAll empties the table. The class is abstract, so a subclass must supply the rest of the
 * ItemDao contract before it can be created.
 */
package cn.jalvetix.carfinder.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.carfinder.model.DataBaseHelper;
import cn.jalvetix.carfinder.model.item.StoreItem;

import java.util.List;

public abstract class StoreDao extends ItemDao<StoreItem> {

    @Override
    public void createTable(SQLiteDatabase db) {
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public StoreItem findItemById(String id) {
        SQLiteDatabase sdb = mDBHelper.getReadableDatabase();
        StoreItem item = null;
        // The null projection selects all columns. The id is bound as a query argument rather than
        // spliced into the SQL text, and an unknown id yields an empty cursor.
        Cursor cur = sdb.query(DataBaseHelper.STORE_ITEMS_TABLE, null, "id=?", new String[] { id }, null, null, null);
        if (cur != null && cur.getCount() > 0) {
            // The item is built only when at least one row matched, so an unknown id returns null.
            item = new StoreItem();
            cur.moveToFirst();
            // Column indices 0 to 10 follow the table's column order, so they must stay aligned
            // with the columns saveItem writes: id, name, short_name, address, open_time,
            // traffic_guide, img, longitude, latitude, vendor_id, vendor_name. Every pass reads
            // the row the cursor sits on, which is the first one.
            for (int i = 0; i < cur.getCount(); i++) {
                item.setId(cur.getString(0));
                item.setName(cur.getString(1));
                item.setShortName(cur.getString(2));
                item.setAddress(cur.getString(3));
                item.setOpenTime(cur.getString(4));
                item.setTrafficGuide(cur.getString(5));
                item.setImg(cur.getString(6));
                item.setLongitude(cur.getString(7));
                item.setLatitude(cur.getString(8));
                item.setVendorId(cur.getString(9));
                item.setVendorName(cur.getString(10));
            }
        }
        // The cursor is closed on both paths, including when nothing matched.
        if (cur != null) {
            cur.close();
        }
        return item;
    }

    @Override
    public void deleteItem(StoreItem item) {
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A null where clause deletes every row while keeping the table itself.
        db.delete(DataBaseHelper.STORE_ITEMS_TABLE, null, null);
    }

    @Override
    public List<StoreItem> findAllItems() {
        return null;
    }

    @Override
    public void saveItem(StoreItem item) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Keys are the table's column names, and a null getter value is stored as SQL NULL.
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("name", item.getName());
        cv.put("short_name", item.getShortName());
        cv.put("address", item.getAddress());
        cv.put("open_time", item.getOpenTime());
        cv.put("traffic_guide", item.getTrafficGuide());
        cv.put("img", item.getImg());
        cv.put("longitude", item.getLongitude());
        cv.put("latitude", item.getLatitude());
        cv.put("vendor_id", item.getVendorId());
        cv.put("vendor_name", item.getVendorName());
        db.insert(DataBaseHelper.STORE_ITEMS_TABLE, null, cv);
    }
}
