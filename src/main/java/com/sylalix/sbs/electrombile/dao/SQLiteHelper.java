/*
 * Creates and versions the local SQLite file holding the t_device and t_user tables used by the
 * DAO layer. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version
 * is lower than DB_VERSION. onUpgrade drops both tables where they exist and then calls onCreate,
 * so any version bump empties all stored users and devices instead of migrating them. The device
 * table keeps its own id text column beside the autoincrement _id, and the user table holds OPENID
 * and wx columns beside the login fields.
 */
package com.sylalix.sbs.electrombile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 本地数据存储操作。
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String TAG = "DBHelper";

    /**
     * 数据库版本号。
     */
    public static final int      DB_VERSION = 10;
    /**
     * Choosing a different name opens a separate new file. Raising DB_VERSION instead runs
     * onUpgrade on installs with an older version, which wipes both tables.
     */
    public static final String   DB_NAME    = "sw.db";
    //创建用户表的sql语句
    private static final String SQL_CREATE_TABLE_USER ="create table t_user( "
                                                       + "_id INTEGER primary key autoincrement, "
                                                              + "name varchar(20), "
                                                              + "password varchar(20), "
                                                              + "remember INTEGER DEFAULT 0, "
                                                              + "lastLogined varchar(20), "
                                                              + "nickname varchar(20), "
                                                              + "header varchar(20), "
                                                              + "sex varchar(20), "
                                                              + "birthday varchar(20), "
                                                              + "province varchar(20), "
                                                              + "city varchar(20),"
                                                              + "OPENID varchar(40),"
                                                              + "area varchar(40),"
                                                              + "uid varchar(40),"
                                                              + "phone varchar(40),"
                                                              + "surname varchar(40),"
                                                              + "email varchar(40),"
                                                              + "wx varchar(40)"
                                                      + ")";

    //创建设备表的sql语句
    private static final String SQL_CREATE_TABLE_DEVICE = "create table t_device( "
                                                            + "_id INTEGER primary key autoincrement, "
                                                                    + "id varchar(10),"
                                                                    + "name varchar(20), "
                                                                    + "alias varchar(30), "
                                                                    + "mac varchar(20), "
                                                                    + "userName varchar(20), "
                                                                    + "password varchar(20), "
                                                                    + "lastConnected varchar(20)"
                                                        + ")";

    /**
     * Passes a null cursor factory so default cursors are used. SQLiteOpenHelper opens or creates
     * the file only when a database is first requested.
     */
    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs both for a fresh file and at the end of onUpgrade, so the create statements must
     * succeed on a database that has neither table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Create " + "tables.");
        // 创建表。
        db.execSQL(SQL_CREATE_TABLE_DEVICE);
        db.execSQL(SQL_CREATE_TABLE_USER);

        //  初始化数据。
        initDatas(db);
    }

    /**
     * 初始化数据库记录。
     * @param db
     */
    private void initDatas(SQLiteDatabase db) {

    }

    /**
     * SQLiteOpenHelper runs this inside its upgrade transaction, so an exception escaping here
     * rolls back the drops and the version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //删除设备表
        Cursor cs = db.rawQuery("select count(*) as _count from sqlite_master where type = 'table' and name = 't_device'", null);
        try {
            // Counting sqlite_master rows of type table with this name gives 1 when t_device
            // exists and 0 otherwise, so the drop is skipped on a file that lacks the table.
            if (cs.moveToFirst()) {
                if (cs.getInt(0) > 0) {
                    db.execSQL("drop table t_device");
                }
            }
        } finally {
            cs.close();
        }
        //删除用户表
        cs = null;
        try {
            // Applies the same existence check to t_user before dropping it.
            cs = db.rawQuery("select count(*) as _count from sqlite_master where type = 'table' and name = 't_user'", null);
            if(cs.moveToFirst()) {
                if(cs.getInt(0) > 0) {
                    db.execSQL("drop table t_user");
                }
            }
        }finally {
            cs.close();
        }

        // For stored versions below 10, this tries to add the wx column. Any exception is caught
        // and printed, so the upgrade still reaches onCreate.
        if (oldVersion < 10) {
            try {
                db.execSQL("Alter table t_user add wx varchar(40)");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // 重新建表。
        onCreate(db);
    }
}
