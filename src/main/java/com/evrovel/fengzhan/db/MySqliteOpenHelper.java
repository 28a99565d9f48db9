/*
 * Creates and migrates the local SQLite database "Fz.db", whose current schema version is 11. A
 * fresh install gets all six tables at once from setupTables, which first drops any that exist. An
 * older database is walked forward one version at a time by onUpgrade, and every step ends with
 * the schema that setupTables would build. Both paths must be kept to the same column sets
 * whenever the version changes.
 */
package com.evrovel.fengzhan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//使用SQLiteOpenHelper操作数据库
public class MySqliteOpenHelper extends SQLiteOpenHelper {
    public MySqliteOpenHelper(Context context) {
        // The null means the default cursor factory. Raising 11 requires a matching step in
        // onUpgrade, or the final check there throws.
        super(context, "Fz.db", null, 11);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Sets up the tables through the same routine that can rebuild them, so fresh installs
        // always get the latest columns.
        setupTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step advances oldVersion so the next block runs in the same call. Example:
        // upgrading from 4 creates stockTable, then adds errorMsg, creates mycompany, adds its
        // columns, creates customers and adds time, ending at 11.
        if (oldVersion == 1) {
            db.execSQL("ALTER  TABLE company ADD billRule" + " TEXT");
            oldVersion = 2;
        }
        if (oldVersion == 2) {
            db.execSQL("create table blockrule (id integer primary key autoincrement,type integer, phone TEXT, user_id integer)");
            db.execSQL("create table waitTable (id integer primary key autoincrement, phone TEXT,danhao TEXT,qujianma TEXT,time TEXT,company_id integer,user_id integer,status integer,type integer)");//待出库
            oldVersion = 3;
        }
        if (oldVersion == 3) {
            db.execSQL("ALTER  TABLE waitTable ADD huojia" + " TEXT");
            oldVersion = 4;
        }
        if (oldVersion == 4) {
            db.execSQL("create table stockTable (id integer primary key autoincrement, phone TEXT,danhao TEXT,huojiahao TEXT,qujianma TEXT,company_id integer,company_name TEXT,company_icon TEXT,user_id integer)");
            oldVersion = 5;
        }
        if (oldVersion == 5) {
            db.execSQL("ALTER  TABLE stockTable ADD errorMsg" + " TEXT");
            oldVersion = 6;
        }
        if (oldVersion == 6){
            db.execSQL("create table mycompany (id integer primary key autoincrement,server_id integer, name TEXT, icon TEXT, shortName TEXT,billRule TEXT)");//我的快递公司
            oldVersion = 7;
        }
        if (oldVersion == 7){
            db.execSQL("ALTER  TABLE mycompany ADD payType" + " integer");
            db.execSQL("ALTER  TABLE mycompany ADD unitPrice" + " TEXT");
            db.execSQL("ALTER  TABLE mycompany ADD accountBalance" + " TEXT");
            db.execSQL("ALTER  TABLE mycompany ADD expressAlertBalance" + " TEXT");
            db.execSQL("ALTER  TABLE mycompany ADD closeBalance" + " TEXT");
            oldVersion = 8;
        }
        if (oldVersion == 8){
            db.execSQL("ALTER  TABLE mycompany ADD code TEXT");
            oldVersion = 9;
        }
        if (oldVersion == 9){
            db.execSQL("create table customers (id integer primary key autoincrement, phone TEXT, guhua TEXT, endPhone TEXT, server_id TEXT, user_id integer)");
            oldVersion = 10;
        }
        if (oldVersion == 10){
            db.execSQL("ALTER  TABLE stockTable ADD time" + " TEXT");
            oldVersion = 11;
        }
        // Any start version without a step, such as 0, or a newVersion beyond the last step,
        // leaves the two values different and aborts the upgrade.
        if (oldVersion != newVersion) {
            throw new IllegalStateException("error upgrading the database to version "
                    + newVersion);
        }
    }

    public void dropTables(SQLiteDatabase db) {
        // IF EXISTS lets this run on a database that lacks some or all of these tables.
        db.execSQL("DROP TABLE IF EXISTS company");
        db.execSQL("DROP TABLE IF EXISTS blockrule");
        db.execSQL("DROP TABLE IF EXISTS waitTable");
        db.execSQL("DROP TABLE IF EXISTS stockTable");
        db.execSQL("DROP TABLE IF EXISTS mycompany");
        db.execSQL("DROP TABLE IF EXISTS customers");
    }
    public void setupTables(SQLiteDatabase db) {
        dropTables(db);
        // These columns equal the mycompany table after the steps for versions 6, 7 and 8 in
        // onUpgrade have run.
        db.execSQL("create table mycompany (id integer primary key autoincrement," +
                "server_id integer, name TEXT, icon TEXT, shortName TEXT,billRule TEXT," +
                " payType integer, unitPrice TEXT,accountBalance TEXT,expressAlertBalance TEXT,closeBalance TEXT,code TEXT)");//我的快递公司
        db.execSQL("create table company (id integer primary key autoincrement,server_id integer, name TEXT," +
                " icon TEXT, shortName TEXT,billRule TEXT)");//快递公司
        db.execSQL("create table blockrule (id integer primary key autoincrement,type integer, " +
                "phone TEXT,user_id integer)");
        db.execSQL("create table waitTable (id integer primary key autoincrement, phone TEXT," +
                "danhao TEXT,qujianma TEXT,time TEXT,company_id integer," +
                "user_id integer,status integer,type integer,huojia TEXT)");//待出库
        db.execSQL("create table stockTable (id integer primary key autoincrement, phone TEXT" +
                ",danhao TEXT,huojiahao TEXT,qujianma TEXT,company_id integer,company_name TEXT" +
                ",company_icon TEXT,user_id integer,errorMsg TEXT,time TEXT)");
        db.execSQL("create table customers (id integer primary key autoincrement, " +
                "phone TEXT, guhua TEXT, endPhone TEXT, server_id TEXT, user_id integer)");
    }
}
