/*
 * Creates the consultmessage.db SQLite file at schema version 2 and defines its two tables,
 * consultmessage and QandARegUser. A fresh install gets both tables in onCreate. A file created at
 * a lower version gets only QandARegUser added in onUpgrade.
 */
package com.garrilin.czbbbstore.dbhelper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 自定义帮助类
 * <p/>
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    public DBOpenHelper(Context context) {
        // 第一步创建数据库
        super(context, "consultmessage.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 第二步创建表
        db.execSQL("create table consultmessage(_id integer primary key autoincrement,"
                + "_id_ varchar(40), reguserid varchar(40), storeid varchar(40),"
                + "storeuserid varchar(40),content text,sentdate varchar(40),"
                + "infotype varchar(40))");
        db.execSQL("create table QandARegUser(_id integer primary key autoincrement,"
                + "regUserId varchar(40), regUserName varchar(40),"
                + "storeId varchar(40),lastMsg text,regUserLogoUrl text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newversion) {
        // If the table already exists, execSQL throws SQLException; the catch prints the stack
        // trace so the upgrade still completes.
        try {
            db.execSQL("create table QandARegUser(_id integer primary key autoincrement,"
                    + "regUserId varchar(40), regUserName varchar(40),"
                    + "storeId varchar(40),lastMsg text,regUserLogoUrl text)");
        } catch(SQLException e){
            e.printStackTrace();
        }
    }
}
