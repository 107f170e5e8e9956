/*
 * Holds one climb or descent record as a ContentValues map whose keys are the table's column
 * names; the map is filled with defaults by the constructor, from a cursor row, or merged from
 * another map. Typed setters write into that map and typed getters read back out of it. save
 * inserts the map when the ID is not positive and otherwise updates the row with that ID. get and
 * getFirst build a SELECT from getAllFields and load the row through setData(Cursor). A new column
 * has to be added to the constants, setData(Cursor), getAllFields and getCreateTable together.
 */
package com.fendaria.aviationadvocate.db;

import android.content.ContentValues;
import android.database.Cursor;

public class Table_ClimbDescent {
    /**
     * Each FIELD_ constant is both a map key and a column name, which lets save hand mData
     * straight to update and insert.
     */
    public static final String FIELD_ID = "ID";
    public static final String FIELD_AGL_ENABLED = "AGL_ENABLED";
    public static final String FIELD_AERODROME_ELEVATION = "AERODROME_ELEVATION";
    public static final String FIELD_START_ALTITUDE = "START_ALTITUDE";
    public static final String FIELD_END_ALTITUDE = "END_ALTITUDE";
    public static final String FIELD_RATE_OF_CLIMB_DESCENT = "RATE_OF_CLIMB_DESCENT";
    public static final String FIELD_SPEED = "SPEED";
    public static final String FIELD_DISTANCE = "DISTANCE";
    public static final String FIELD_ALTITUDE_UNIT = "ALTITUDE_UNIT";
    public static final String FIELD_RATE_UNIT = "RATE_UNIT";
    public static final String FIELD_SPEED_UNIT = "SPEED_UNIT";
    public static final String FIELD_DISTANCE_UNIT = "DISTANCE_UNIT";
    private static final String TABLE_NAME = "climb_descent";

    /**
     * Getters returning int or double unbox the stored object, so a key that is missing or holds
     * null throws NullPointerException.
     */
    private ContentValues mData;

    public Table_ClimbDescent() {
        mData = new ContentValues();

        // An ID of 0 marks a record that has not been stored yet, so the first save takes the
        // insert branch.
        setID(0);

        // The flag is kept as a one-character string to fit the VARCHAR(1) column.
        setFieldAGLEnabled("F");
        setFieldAerodromeElevation(1500.0);

        setFieldStartAltitude(1500.0);
        setFieldEndAltitude(0.0);

        setFieldRateOfClimbDescent(500.0);

        setFieldSpeed(0.0);
        setFieldDistance(0.0);

        setFieldAltitudeUnit("ft");
        setFieldRateUnit("fpm");
        setFieldSpeedUnit("Knot");
        setFieldDistanceUnit("NM");
    }

    /**
     * Copies the cursor's current row into the map. It returns without changes for a null or empty
     * cursor or one still before its first row (position -1), so the defaults stay. Columns are
     * found by name, so the cursor must select all of them, as the getAllFields list does.
     */
    public void setData(Cursor cursor){
        if ((cursor == null) || (cursor.getCount() == 0) || (cursor.getPosition() < 0))
            return;

        setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
        setFieldAGLEnabled(cursor.getString(cursor.getColumnIndex(FIELD_AGL_ENABLED)));
        setFieldAerodromeElevation(cursor.getDouble(cursor.getColumnIndex(FIELD_AERODROME_ELEVATION)));

        setFieldStartAltitude(cursor.getDouble(cursor.getColumnIndex(FIELD_START_ALTITUDE)));
        setFieldEndAltitude(cursor.getDouble(cursor.getColumnIndex(FIELD_END_ALTITUDE)));

        setFieldRateOfClimbDescent(cursor.getDouble(cursor.getColumnIndex(FIELD_RATE_OF_CLIMB_DESCENT)));
        setFieldSpeed(cursor.getDouble(cursor.getColumnIndex(FIELD_SPEED)));
        setFieldDistance(cursor.getDouble(cursor.getColumnIndex(FIELD_DISTANCE)));

        setFieldAltitudeUnit(cursor.getString(cursor.getColumnIndex(FIELD_ALTITUDE_UNIT)));
        setFieldRateUnit(cursor.getString(cursor.getColumnIndex(FIELD_RATE_UNIT)));
        setFieldSpeedUnit(cursor.getString(cursor.getColumnIndex(FIELD_SPEED_UNIT)));
        setFieldDistanceUnit(cursor.getString(cursor.getColumnIndex(FIELD_DISTANCE_UNIT)));
    }

    /**
     * putAll merges: keys present in data overwrite current values, and all other keys keep
     * theirs.
     */
    public void setData(ContentValues data){
        this.mData.putAll(data);
    }

    /**
     * Returns the live map itself, so edits made through it change this record and what save
     * writes.
     */
    public ContentValues getData(){
        return mData;
    }

    public void setID(int id) {
        mData.put(FIELD_ID, id);
    }

    public int getID() {
        return mData.getAsInteger(FIELD_ID);
    }

    public void setFieldAGLEnabled(String value) {
        mData.put(FIELD_AGL_ENABLED, value);
    }

    public String getFieldAGLEnabled() {
        return mData.getAsString(FIELD_AGL_ENABLED);
    }

    public void setFieldAerodromeElevation(double value) {
        mData.put(FIELD_AERODROME_ELEVATION, value);
    }

    public double getFieldAerodromeElevation() {
        return mData.getAsDouble(FIELD_AERODROME_ELEVATION);
    }

    public void setFieldStartAltitude(double value) {
        mData.put(FIELD_START_ALTITUDE, value);
    }

    public double getFieldStartAltitude() {
        return mData.getAsDouble(FIELD_START_ALTITUDE);
    }

    public void setFieldEndAltitude(double value) {
        mData.put(FIELD_END_ALTITUDE, value);
    }

    public double getFieldEndAltitude() {
        return mData.getAsDouble(FIELD_END_ALTITUDE);
    }

    public void setFieldRateOfClimbDescent(double value) {
        mData.put(FIELD_RATE_OF_CLIMB_DESCENT, value);
    }

    public double getFieldRateOfClimbDescent() {
        return mData.getAsDouble(FIELD_RATE_OF_CLIMB_DESCENT);
    }

    public void setFieldSpeed(double value) {
        mData.put(FIELD_SPEED, value);
    }

    public double getFieldSpeed() {
        return mData.getAsDouble(FIELD_SPEED);
    }

    public void setFieldDistance(double value) {
        mData.put(FIELD_DISTANCE, value);
    }

    public double getFieldDistance() {
        return mData.getAsDouble(FIELD_DISTANCE);
    }

    public void setFieldAltitudeUnit(String value) {
        mData.put(FIELD_ALTITUDE_UNIT, value);
    }

    public String getFieldAltitudeUnit() {
        return mData.getAsString(FIELD_ALTITUDE_UNIT);
    }

    public void setFieldRateUnit(String value) {
        mData.put(FIELD_RATE_UNIT, value);
    }

    public String getFieldRateUnit() {
        return mData.getAsString(FIELD_RATE_UNIT);
    }

    public void setFieldSpeedUnit(String value) {
        mData.put(FIELD_SPEED_UNIT, value);
    }

    public String getFieldSpeedUnit() {
        return mData.getAsString(FIELD_SPEED_UNIT);
    }

    public void setFieldDistanceUnit(String value) {
        mData.put(FIELD_DISTANCE_UNIT, value);
    }

    public String getFieldDistanceUnit() {
        return mData.getAsString(FIELD_DISTANCE_UNIT);
    }

    /**
     * A positive ID updates the row whose ID matches, writing every key in the map, ID included.
     * Otherwise the ID key is removed, the map is inserted, and the value db.insert returns
     * becomes the new ID. Example: a new record with ID 0 is inserted, and if 7 comes back, the
     * next save updates row 7.
     */
    public void save(DatabaseHandler db){
        if (getID() > 0){
            db.update(TABLE_NAME,
                    mData,
                    FIELD_ID + "=?",
                    new String[]{ "" + getID()}
            );
        }else{
            // Without this the insert would carry ID 0 explicitly instead of leaving the
            // AUTOINCREMENT key to assign it.
            mData.remove(Table_ClimbDescent.FIELD_ID);
            setID((int)db.insert(TABLE_NAME, Table_ClimbDescent.FIELD_ID,mData));
        }
    }

    /**
     * Removes every row in the table. Exceptions are printed and swallowed, so the caller gets no
     * sign of failure.
     */
    public static void deleteAll(DatabaseHandler db){
        try{
            db.execute("DELETE FROM " + TABLE_NAME);
        }catch (Exception ignored){ ignored.printStackTrace();}
    }

    /**
     * Returns the record with this ID. It returns null when no row matches or when any exception
     * occurs, and the cursor is closed in every case.
     */
    public static Table_ClimbDescent get(DatabaseHandler db, int id){
        Table_ClimbDescent item = null;
        Cursor cursor = null;
        try {

            String s = "SELECT " + getAllFields() + " FROM " + TABLE_NAME +
                    " WHERE " + FIELD_ID + "=" + String.valueOf(id);
            cursor = db.query(s);

            if (cursor != null && cursor.getCount() > 0) {
                // moveToFirst leaves the position at 0, which passes setData's position check.
                if (cursor.moveToFirst()){
                    item = new Table_ClimbDescent();
                    item.setData(cursor);
                }
            }
        }catch (Exception ignored){item = null;} finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) { }
            }
        }
        return item;
    }

    /**
     * Returns the row picked by LIMIT 1. With no ORDER BY, SQLite chooses which row that is.
     * Returns null for an empty table or on error.
     */
    public static Table_ClimbDescent getFirst(DatabaseHandler db){
        Table_ClimbDescent item = null;
        Cursor cursor = null;
        try {

            String s = "SELECT " + getAllFields() + " FROM " + TABLE_NAME + " LIMIT 1";
            cursor = db.query(s);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()){
                    item = new Table_ClimbDescent();
                    item.setData(cursor);
                    cursor.close();
                }
            }
        }catch (Exception ignored){item = null;} finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) { }
            }
        }
        return item;
    }

    /**
     * Lists the columns in schema order; both get and getFirst select with it.
     */
    public static String getAllFields() {
        // The leading and trailing spaces let this text sit between SELECT and FROM.
        String str = " " + FIELD_ID + ", " +
                FIELD_AGL_ENABLED + ", " +
                FIELD_AERODROME_ELEVATION + ", " +
                FIELD_START_ALTITUDE + ", " +
                FIELD_END_ALTITUDE + ", " +
                FIELD_RATE_OF_CLIMB_DESCENT + ", " +
                FIELD_SPEED + ", " +
                FIELD_DISTANCE + ", " +
                FIELD_ALTITUDE_UNIT + ", " +
                FIELD_RATE_UNIT + ", " +
                FIELD_SPEED_UNIT + ", " +
                FIELD_DISTANCE_UNIT + " ";
        return str;
    }

    /**
     * IF NOT EXISTS makes the statement succeed on a database that already has the table.
     */
    public static String getCreateTable() {
        String str = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_AGL_ENABLED + " VARCHAR(1)," +
                FIELD_AERODROME_ELEVATION + " DOUBLE," +
                FIELD_START_ALTITUDE + " DOUBLE," +
                FIELD_END_ALTITUDE + " DOUBLE," +
                FIELD_RATE_OF_CLIMB_DESCENT + " DOUBLE," +
                FIELD_SPEED + " DOUBLE," +
                FIELD_DISTANCE + " DOUBLE," +
                FIELD_ALTITUDE_UNIT + " VARCHAR(10)," +
                FIELD_RATE_UNIT + " VARCHAR(10)," +
                FIELD_SPEED_UNIT + " VARCHAR(10)," +
                FIELD_DISTANCE_UNIT + " VARCHAR(10)" +
                ")";

        return str;
    }

    /**
     * This table has no upgrade statements, so an empty array is returned.
     */
    public static String[] getUpgradeTable() {
        return new String[0];
    }
}
