/*
 * Caches registered-user entries in the QandARegUser table, looked up by regUserId. A lookup
 * rebuilds a QandARegUser from the first matching row, or returns null when there is none. The
 * list save runs that lookup for each item and inserts only ids not yet present. Single saves and
 * lookups each open and close their own handle from the shared DBOpenHelper.
 */
package com.garrilin.czbbbstore.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrilin.czbbbstore.model.QandARegUser;

import java.util.List;

public class DBQandARegUserDao {
    private SQLiteDatabase db;
    DBOpenHelper dbOpenHelper;

    public DBQandARegUserDao(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    // //新增一条数据
    public void save(QandARegUser qandACachedInfo) {
        db = dbOpenHelper.getWritableDatabase();
        // 生成ContentValues对象
        ContentValues values = new ContentValues();
        values.put("regUserId", qandACachedInfo.getRegUserId());
        values.put("regUserName", qandACachedInfo.getRegUserName());
        values.put("storeId", qandACachedInfo.getStoreId());
        values.put("lastMsg", qandACachedInfo.getLastMsg());
        values.put("regUserLogoUrl", qandACachedInfo.getRegUserLogoUrl());
        // 往表中插入一条数据
        db.insert("QandARegUser", null, values);
        db.close();
        // 释放
    }

    public void saveList(List<QandARegUser> list){
        db=dbOpenHelper.getWritableDatabase();
        for(QandARegUser item : list){
            // Each item is checked just before insertion, so an id already stored is skipped. A
            // repeat later in the same list is also skipped, because save has already written the
            // earlier item.
            QandARegUser cachedInfo = getQandARegUserByUserId(item.getRegUserId());
            if(cachedInfo == null){
                save(item);
            }
        }
    }

    // //按Id查找
    public QandARegUser getQandARegUserByUserId(String regUserId) {
        // This local handle shadows the db field and is closed before returning.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        QandARegUser cachedInfo = null;
        String sql = "select * from QandARegUser where regUserId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{regUserId});
        // Only the first matching row is read; with no match the method returns null, which
        // saveList takes as not yet cached.
        if (cursor.moveToNext()) {
            cachedInfo = new QandARegUser();
            // The id comes from the argument rather than the cursor, since the WHERE clause makes
            // them equal.
            cachedInfo.setRegUserId(regUserId);
            cachedInfo.setRegUserName(cursor.getString(cursor.getColumnIndex("regUserName")));
            cachedInfo.setStoreId(cursor.getString(cursor.getColumnIndex("storeId")));
            cachedInfo.setLastMsg(cursor.getString(cursor.getColumnIndex("lastMsg")));
            cachedInfo.setRegUserLogoUrl(cursor.getString(cursor.getColumnIndex("regUserLogoUrl")));
        }
        cursor.close();
        db.close();
        return cachedInfo;
    }
}
