/*
 * Writes and counts rows of the consultmessage table through a DBOpenHelper created once per
 * instance. Each method opens a handle from that helper and binds the caller's values as
 * arguments. It runs one insert, delete or count statement and closes the handle before returning,
 * so no call depends on another having run first.
 */
package com.garrilin.czbbbstore.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrilin.czbbbstore.model.QandAInfo;

public class DBDao {
    private SQLiteDatabase db;
    DBOpenHelper dbOpenHelper;

    public DBDao(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    // //新增一条数据
    public void save(QandAInfo qandAInfo) {
        // The handle goes into the shared db field but is closed at the end of this call; every
        // other method opens its own.
        db = dbOpenHelper.getWritableDatabase();
        // 生成ContentValues对象
        ContentValues values = new ContentValues();
        values.put("_id_", qandAInfo.getId());
        values.put("reguserid", qandAInfo.getRegUserId());
        values.put("storeid", qandAInfo.getStoreId());
        values.put("storeuserid", qandAInfo.getStoreUserId());
        values.put("content", qandAInfo.getContent());
        // The date is stored as the text from toString(), matching the varchar sentdate column.
        values.put("sentdate", qandAInfo.getSentDate().toString());
        values.put("infotype", qandAInfo.getInfoType());
        // 往表中插入一条数据
        db.insert("consultmessage", null, values);
        db.close();
        // 释放
    }

    public void delete(String reguserid) {
        db = dbOpenHelper.getReadableDatabase();
        String sql = "delete from consultmessage where reguserid=?";
        Object[] bindArgs = {reguserid};
        db.execSQL(sql, bindArgs);
        db.close();
    }

    public long getCount(String userid) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // 使用rawQuery
        Cursor c = db.rawQuery("select count(*) from consultmessage where reguserid=?", new String[]{userid});
        // count(*) always yields exactly one row, holding 0 when nothing matches, so reading
        // column 0 of the first row is enough.
        c.moveToFirst();// 把cursor移到第一行
        long count = c.getLong(0);// 取出count(*)的long类型的值
        c.close();
        db.close();
        return count;
    }

    /**
     * Counts every message for a store, while getCount filters by registered user id instead.
     */
    public long getAllCount(String storeId) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // 使用rawQuery
        Cursor c = db.rawQuery("select count(*) from consultmessage where storeid=?", new String[]{storeId});
        c.moveToFirst();// 把cursor移到第一行
        long count = c.getLong(0);// 取出count(*)的long类型的值
        c.close();
        db.close();
        return count;
    }
}
