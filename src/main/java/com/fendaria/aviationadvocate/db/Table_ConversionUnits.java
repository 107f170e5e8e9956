/*
 * Holds one unit of a conversion group (name, symbol, factor, last entered value, display order
 * and the owning group's ID) in a ContentValues map keyed by column names, with typed getters and
 * setters. save inserts or updates by ID. Static helpers load a unit by ID, or by symbol plus the
 * group's item name through a subquery on Table_Conversions. Other helpers list a group's units by
 * order, compute the next order number, overwrite a unit's last value, and delete one unit or
 * every unit of a group. getCreateTable gives the schema, and getUpgradeTable gives the statement
 * that adds the LAST_VALUE column.
 */
package com.fendaria.aviationadvocate.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

public class Table_ConversionUnits {
    public static final String FIELD_ID = "ID";
    public static final String FIELD_CONVERSION_ID = "CONVERSION_ID";
    public static final String FIELD_UNIT_NAME = "UNIT_NAME";
    public static final String FIELD_UNIT_UNIT = "UNIT_UNIT";
    public static final String FIELD_UNIT_FACTOR = "UNIT_FACTOR";
    public static final String FIELD_LAST_VALUE = "LAST_VALUE";
    public static final String FIELD_UNIT_ORDER = "UNIT_ORDER";

    public static final String TABLE_NAME = "conversions_units";

    private ContentValues mData;

    /**
     * Every key gets a value here so that the unboxing getters never meet a missing key. ID 0
     * marks the unit as not yet stored.
     */
    public Table_ConversionUnits(){
        mData = new ContentValues();

        setID(0);
        setFieldConversionId(0);
        setFieldUnitName("");
        setFieldUnitUnit("");
        setFieldUnitFactor(0D);
        setFieldLastValue(0D);
        setFieldUnitOrder(0);
    }

    /**
     * Leaves the defaults in place for a null or empty cursor or one before its first row.
     * Otherwise it reads each column by name from the current row.
     */
    public void setData(Cursor cursor){
        if ((cursor == null) || (cursor.getCount() == 0) || (cursor.getPosition() < 0))
            return;

        setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
        setFieldConversionId(cursor.getInt(cursor.getColumnIndex(FIELD_CONVERSION_ID)));
        setFieldUnitName(cursor.getString(cursor.getColumnIndex(FIELD_UNIT_NAME)));
        setFieldUnitUnit(cursor.getString(cursor.getColumnIndex(FIELD_UNIT_UNIT)));
        setFieldUnitFactor(cursor.getDouble(cursor.getColumnIndex(FIELD_UNIT_FACTOR)));
        setFieldLastValue(cursor.getDouble(cursor.getColumnIndex(FIELD_LAST_VALUE)));
        setFieldUnitOrder(cursor.getInt(cursor.getColumnIndex(FIELD_UNIT_ORDER)));
    }

    public void setData(ContentValues data){
        this.mData.putAll(data);
    }

    public ContentValues getData(){
        return mData;
    }

    public void setID(int id) {
        mData.put(FIELD_ID, id);
    }

    public int getID() {
        return mData.getAsInteger(FIELD_ID);
    }

    public void setFieldConversionId(int value) {
        mData.put(FIELD_CONVERSION_ID, value);
    }

    public int getFieldConversionId() {
        return mData.getAsInteger(FIELD_CONVERSION_ID);
    }

    public void setFieldUnitName(String value) {
        mData.put(FIELD_UNIT_NAME, value);
    }

    public String getFieldUnitName() {
        return mData.getAsString(FIELD_UNIT_NAME);
    }

    /**
     * Joins the name and the symbol, for example "Kilogram" and "Kg" give "Kilogram (Kg)". A null
     * part appears as the text "null".
     */
    public String getFieldUnitNameEx() {
        return mData.getAsString(FIELD_UNIT_NAME) + " (" + mData.getAsString(FIELD_UNIT_UNIT) + ")";
    }

    public void setFieldUnitUnit(String value) {
        mData.put(FIELD_UNIT_UNIT, value);
    }

    public String getFieldUnitUnit() {
        return mData.getAsString(FIELD_UNIT_UNIT);
    }

    public void setFieldUnitFactor(double value) {
        mData.put(FIELD_UNIT_FACTOR, value);
    }

    public double getFieldUnitFactor() {
        return mData.getAsDouble(FIELD_UNIT_FACTOR);
    }

    public void setFieldLastValue(double value) {
        mData.put(FIELD_LAST_VALUE, value);
    }

    public double getFieldLastValue() {
        return mData.getAsDouble(FIELD_LAST_VALUE);
    }

    /**
     * Builds a format such as "%.2f" from precision and uses the device locale, so 3.14159 with
     * precision 2 gives "3.14", or "3,14" where the locale uses a decimal comma.
     */
    public String getFieldLastValueEx(int precision) {
        return String.format(Locale.getDefault(), "%." + precision + "f", mData.getAsDouble(FIELD_LAST_VALUE));
    }

    public void setFieldUnitOrder(int value) {
        mData.put(FIELD_UNIT_ORDER, value);
    }

    public int getFieldUnitOrder() {
        return mData.getAsInteger(FIELD_UNIT_ORDER);
    }

    /**
     * Positive ID: update the matching row. Otherwise drop the ID key so AUTOINCREMENT assigns it,
     * insert, and keep the returned value as the ID.
     */
    public void save(DatabaseHandler db){
        if (getID() > 0){
            db.update(TABLE_NAME,
                    mData,
                    FIELD_ID + "=?",
                    new String[]{ "" + getID()}
            );
        }else{
            mData.remove(Table_ConversionUnits.FIELD_ID);
            setID((int)db.insert(TABLE_NAME, Table_ConversionUnits.FIELD_ID,mData));
        }
    }

    /**
     * Reloads this unit's row as a new object, so changes not yet saved are absent. Returns null
     * if no row has this ID, as with an unsaved ID 0.
     */
    public Table_ConversionUnits getCopy(DatabaseHandler db){
        return get(db, getID());
    }

    /**
     * Writes only LAST_VALUE for the row with this ID and leaves the other columns untouched. It
     * returns true whenever update does not throw, whether or not a row matched.
     */
    public static boolean updateLastValue(DatabaseHandler db, int id, double value){
        try{
            ContentValues values = new ContentValues();
            values.put(FIELD_LAST_VALUE, value);

            db.update(TABLE_NAME, values, FIELD_ID + "=?", new String[]{"" + id});
            return true;
        }catch (Exception ignored){}
        return false;
    }

    /**
     * Deletes the single unit whose ID matches, through the writable database, and returns false
     * only if an exception is thrown.
     */
    public static boolean delete(DatabaseHandler db, int id) {
        try{
            SQLiteDatabase writableDatabase = db.getWritableDatabase();
            writableDatabase.delete(TABLE_NAME, FIELD_ID + "=?", new String[]{"" + id});
            return true;
        }catch (Exception ignored){}
        return false;
    }

    /**
     * Matches on CONVERSION_ID rather than ID, so every unit belonging to group id is removed.
     */
    public static boolean deleteAll(DatabaseHandler db, int id) {
        try{
            SQLiteDatabase writableDatabase = db.getWritableDatabase();
            writableDatabase.delete(TABLE_NAME, FIELD_CONVERSION_ID + "=?", new String[]{"" + id});
            return true;
        }catch (Exception ignored){}
        return false;
    }

    /**
     * Returns the unit with this ID, or null when none matches or on error. The cursor is closed
     * in finally.
     */
    public static Table_ConversionUnits get(DatabaseHandler db, int id){
        Table_ConversionUnits item = null;
        Cursor cursor = null;
        try {

            String s = "SELECT " + getAllFields() + " FROM " + TABLE_NAME +
                    " WHERE " + FIELD_ID + "=" + String.valueOf(id);
            cursor = db.query(s);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()){
                    item = new Table_ConversionUnits();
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
     * Finds a unit by its symbol within the group whose ITEM_NAME equals itemName. If several
     * match, the first row is taken, and null is returned when none match or on error.
     */
    public static Table_ConversionUnits getByName(DatabaseHandler db, String unitUnit, String itemName){
        Table_ConversionUnits item = null;
        Cursor cursor = null;
        try {
            // Looking the group up seeds the conversion tables on first use.
            Table_Conversions.getByName(db, itemName);

            // Unit and item name are passed as bound arguments
            String s = "SELECT " + getAllFields() + " FROM " + TABLE_NAME +
                    " WHERE " + FIELD_UNIT_UNIT + "=?" +
                    " AND " + FIELD_CONVERSION_ID + " IN " +
                    "(SELECT " + Table_Conversions.FIELD_ID +
                    " FROM " + Table_Conversions.TABLE_NAME +
                    "  WHERE " + Table_Conversions.FIELD_ITEM_NAME + "=? )";
            // The bound arguments fill the two ? placeholders in order: first the symbol, then the
            // item name.
            cursor = db.getWritableDatabase().rawQuery(s, new String[]{unitUnit, itemName});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()){
                    item = new Table_ConversionUnits();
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
     * Maps four symbols to names, case-sensitively; "gal" gives "Gallon(US)", while "kg" or any
     * other unlisted symbol falls to "Litre". A null unit throws NullPointerException at the
     * switch.
     */
    public static String getUnitName(String unit){
        String r;
        switch (unit){
            case "Kg":
                r = "Kilogram";
                break;
            case "lb":
                r = "Pound";
                break;
            case "l":
                r = "Litre";
                break;
            case "gal":
                r = "Gallon(US)";
                break;
            default:
                r = "Litre";
                break;
        }
        return r;
    }

    /**
     * Returns the unit's name, an empty string when getByName finds nothing, or null if an
     * exception is thrown.
     */
    public static String getName(DatabaseHandler db, String unit, String name){
        try{
            Table_ConversionUnits convUnits = getByName(db, unit, name);
            if (convUnits == null)
                return "";
            return  convUnits.getFieldUnitName();
        }catch (Exception ignored){ }
        return null;
    }

    /**
     * Returns the group's units in ascending UNIT_ORDER. The result is an empty list when the
     * group has none and null on error.
     */
    public static ArrayList<Table_ConversionUnits> getList(DatabaseHandler db, int id){
        ArrayList<Table_ConversionUnits> list = null;
        Cursor cursor = null;
        try{
            list = new ArrayList<>();

            String s = "SELECT " + getAllFields() + " FROM " + TABLE_NAME +
                    " WHERE " + FIELD_CONVERSION_ID + "=" + id +
                    " ORDER BY " + FIELD_UNIT_ORDER;
            cursor = db.query(s);

            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts at position -1, so the first moveToNext lands on row 0 and the
                // loop visits every row.
                while (cursor.moveToNext()){
                    Table_ConversionUnits item = new Table_ConversionUnits();
                    item.setData(cursor);
                    list.add(item);
                }
            }
        }catch (Exception ignored){list = null;} finally {
            if (cursor != null) {try {cursor.close(); } catch (Exception ignored) { }}
        }
        return list;
    }

    /**
     * Gives the next free order number for group id: the highest UNIT_ORDER plus one, for example
     * orders 1, 2 and 5 give 6. It gives 1 for a group with no units or on error.
     */
    public static int maxOrder(DatabaseHandler db, int id){
        int o = 1;
        Cursor cursor = null;
        try{
            String s = "SELECT " + Table_ConversionUnits.FIELD_UNIT_ORDER + " FROM " + Table_ConversionUnits.TABLE_NAME +
                    "  WHERE " + Table_ConversionUnits.FIELD_CONVERSION_ID + "=" + id +
                    " ORDER BY " + Table_ConversionUnits.FIELD_UNIT_ORDER+ " DESC LIMIT 1";
            cursor = db.query(s);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()){
                    // Index 0 is the single column this query selects.
                    o = cursor.getInt(0);
                    o++;
                }
            }
        }catch (Exception ignored){o = 1;} finally {
            if (cursor != null) {try {cursor.close(); } catch (Exception ignored) { }}
        }
        return o;
    }

    /**
     * Lists the columns in schema order, with spaces at both ends so the text can sit between
     * SELECT and FROM.
     */
    public static String getAllFields() {
        String str = " " + FIELD_ID + ", " +
                FIELD_CONVERSION_ID + ", " +
                FIELD_UNIT_NAME + ", " +
                FIELD_UNIT_UNIT + ", " +
                FIELD_UNIT_FACTOR + ", " +
                FIELD_LAST_VALUE + ", " +
                FIELD_UNIT_ORDER + " ";

        return str;
    }

    /**
     * IF NOT EXISTS lets this run against a database that already holds the table. This schema
     * already includes LAST_VALUE.
     */
    public static String getCreateTable() {
        String str = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_CONVERSION_ID + " INTEGER," +
                FIELD_UNIT_NAME + " VARCHAR(100)," +
                FIELD_UNIT_UNIT + " VARCHAR(10)," +
                FIELD_UNIT_FACTOR + " DOUBLE," +
                FIELD_LAST_VALUE + " DOUBLE," +
                FIELD_UNIT_ORDER + " INTEGER" +
                ")";
        return str;
    }

    /**
     * Returns a single ALTER that adds LAST_VALUE as DOUBLE. SQLite rejects ADD COLUMN on a table
     * that already has that column, as one built by getCreateTable does.
     */
    public static String[] getUpgradeTable() {
        ArrayList<String> alter = new ArrayList<>();
        alter.add("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_LAST_VALUE + " DOUBLE");
        return alter.toArray(new String[alter.size()]);
    }
}
