package com.fendaria.aviationadvocate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the app's database and creates or upgrades every table of this package. The Context given
 * is kept in mContext, which the tables use for dialogs and preferences.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "aviation_advocate.db";
    // Version 14 moved the old aircrafts table into checklists and the old checklists table into
    // checklists_items.
    private static final int DATABASE_VERSION = 14;

    public Context mContext;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    private static String[] getCreateTables() {
        return new String[]{
                Table_Aircrafts.getCreateTable(),
                Table_Checklists.getCreateTable(),
                Table_ChecklistItems.getCreateTable(),
                Table_ClimbDescent.getCreateTable(),
                Table_Conversions.getCreateTable(),
                Table_ConversionUnits.getCreateTable(),
                Table_FuelTypes.getCreateTable(),
                Table_Runways.getCreateTable(),
                Table_Waypoints.getCreateTable(),
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : getCreateTables()) db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The items move first: each rename reads the table that the other one drops.
        for (String sql : Table_ChecklistItems.getRenameTable(oldVersion)) db.execSQL(sql);
        for (String sql : Table_Checklists.getRenameTable(oldVersion)) db.execSQL(sql);
        onCreate(db);
        String[][] upgrades = {
                Table_Aircrafts.getUpgradeTable(),
                Table_Checklists.getUpgradeTable(),
                Table_ChecklistItems.getUpgradeTable(),
                Table_ClimbDescent.getUpgradeTable(),
                Table_Conversions.getUpgradeTable(),
                Table_ConversionUnits.getUpgradeTable(),
                Table_FuelTypes.getUpgradeTable(),
                Table_Runways.getUpgradeTable(),
                Table_Waypoints.getUpgradeTable(),
        };
        // An ADD COLUMN fails where the column already stands, so each runs on its own.
        for (String[] statements : upgrades) {
            for (String sql : statements) {
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    Log.i("onUpgrade", e.toString());
                }
            }
        }
    }

    public Cursor query(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public void execute(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
