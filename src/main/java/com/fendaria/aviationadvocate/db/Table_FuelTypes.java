/*
 * Maps rows of the fuel_types table, each an ID plus a fuel type label, to objects whose values
 * live in one ContentValues keyed by column name. Static readers build a SELECT from getAllFields,
 * copy each cursor row in through setData(Cursor) and close the cursor on every path. save either
 * inserts or updates, depending on whether the ID is above zero. Deletion can go through a
 * confirmation dialog that calls the plain delete and then a callback, and getList can seed three
 * default types into an empty table.
 */
package com.fendaria.aviationadvocate.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;

import com.fendaria.aviationadvocate.R;

import java.util.ArrayList;

public class Table_FuelTypes {

    /**
     * Kept private so only this class's SQL names the table; the public column names double as
     * keys in mData.
     */
    private static final String TABLE_NAME = "fuel_types";
    public static final String FIELD_FUEL_TYPE = "FUEL_TYPE";
    public static final String FIELD_ID = "ID";

    /******************************************************************************************/

    private ContentValues mData;

    /**
     * Constructor
     * It will help the exporting of the data from cursor to specific field.
     */
    public Table_FuelTypes() {
        // Seeding ID 0 and an empty label keeps the getters from unboxing a missing key, and ID 0
        // makes the first save an insert.
        mData = new ContentValues();

        // default values
        setID(0);
        setFieldFuelType("");
    }

    /**
     * Copies the current row only when the cursor is non-null, non-empty and moved onto a row; a
     * fresh cursor sits at position -1, so without a move the defaults stay.
     */
    public void setData(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() >= 0) {
                setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                setFieldFuelType(cursor.getString(cursor.getColumnIndex(FIELD_FUEL_TYPE)));
            }
        }
    }

    /**
     * Merges over the current values; keys absent from data keep what they had.
     */
    public void setData(ContentValues data) {
        mData.putAll(data);
    }

    /**
     * Returns the backing map itself, so edits made through it change this record.
     */
    public ContentValues getData() {
        return mData;
    }

    public void setID(int data) {
        mData.put(FIELD_ID, data);
    }

    public int getID() {
        return mData.getAsInteger(FIELD_ID);
    }

    public void setFieldFuelType(String data) {
        mData.put(FIELD_FUEL_TYPE, data);
    }

    public String getFieldFuelType() {
        return mData.getAsString(FIELD_FUEL_TYPE);
    }

    /******************************************************************************************/

    public void save(DatabaseHandler db) {
        // An ID above zero updates that row in place; otherwise the ID key is removed so the
        // autoincrement column assigns one, and the returned row id is stored back as an int.
        if (getID() > 0) {
            db.update(TABLE_NAME, mData, FIELD_ID + "=?", new String[]{"" + getID()});
        } else {
            mData.remove(FIELD_ID);
            setID((int) db.insert(TABLE_NAME, FIELD_ID, mData));
        }
    }

    /**
     * The record is loaded only for the label in the message; if no row has this ID, get returns
     * null, the label call throws, the catch swallows it and no dialog appears. The callback runs
     * only when the delete returns true.
     */
    public static void deleteX(final DatabaseHandler db, final int ID, final Runnable after) {
        try {
            Table_FuelTypes data = get(db, ID);
            new AlertDialog.Builder(db.mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(db.mContext.getString(R.string.message_confirm_delete_name, data.getFieldFuelType()))
                    .setPositiveButton(R.string.action_delete,(dialogInterface, i) -> {
                        if (deleteX(db, ID) && after != null) {
                            after.run();
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        } catch (Exception ignore) {
        }
    }

    /**
     * The fuel type row is deleted first, then each item Table_ChecklistItems.getList returns for
     * the same ID; any exception gives false even though the row may already be gone.
     */
    public static boolean deleteX(DatabaseHandler db, int ID) {
        try {
            db.getWritableDatabase().delete(TABLE_NAME, FIELD_ID + "=?", new String[]{"" + ID});
            ArrayList<Table_ChecklistItems> checklists = Table_ChecklistItems.getList(db, ID); // also delete the checklist items
            if (checklists != null) {
                for (Table_ChecklistItems checklistItem : checklists) {
                    Table_ChecklistItems.delete(db, checklistItem.getID());
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /******************************************************************************************/

    public static Table_FuelTypes get(DatabaseHandler db, int ID) {

        Cursor cursor = null;
        try {
            // Returns null when no row matches or anything throws, and the finally block closes
            // the cursor either way.
            cursor = db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " +
                    FIELD_ID + "=" + String.valueOf(ID));
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    Table_FuelTypes data = new Table_FuelTypes();
                    data.setData(cursor);
                    return data;
                }
            }

            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception ignore) {
            }
        }
    }

    /******************************************************************************************/

    @SuppressWarnings("SameParameterValue")
    public static ArrayList<Table_FuelTypes> getList(DatabaseHandler db, boolean canCreateDefault) {
        Cursor cursor = null;
        try {
            cursor = db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME +
                    " ORDER BY " + FIELD_FUEL_TYPE);
            if (cursor == null || cursor.getCount() <= 0) {
                // With an empty table and canCreateDefault set, the defaults are inserted and the
                // list read again with false, so recursion stops after one level; an empty result
                // is null, not an empty list.
                if (canCreateDefault) {
                    addDefaultTypes(db);
                    return getList(db, false);
                }
                return null;
            }

            ArrayList<Table_FuelTypes> result = new ArrayList<>();
            Table_FuelTypes data;

            // The cursor starts before the first row, so moveToNext visits every row in label
            // order.
            while (cursor.moveToNext()) {
                data = new Table_FuelTypes();
                data.setData(cursor);
                result.add(data);
            }

            return result;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Gives an empty string rather than null when the ID has no row or the lookup fails.
     */
    public static String getType(DatabaseHandler db, int ID) {
        try {
            Table_FuelTypes data = get(db, ID);
            if (data != null)
                return data.getFieldFuelType();
        } catch (Exception ignore) {
        }
        return "";
    }

    /******************************************************************************************/

    public static void addDefaultTypes(DatabaseHandler db) {
        try {
            // Each default is a fresh object with ID 0, so every save inserts; a failure skips the
            // remaining inserts and is only printed.
            Table_FuelTypes data = new Table_FuelTypes();
            data.setFieldFuelType("AvGas 0.72 kg/l");
            data.save(db);

            data = new Table_FuelTypes();
            data.setFieldFuelType("Jet A1 0.81 kg/l");
            data.save(db);

            data = new Table_FuelTypes();
            data.setFieldFuelType("Unleaded 0.77 kg/l");
            data.save(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******************************************************************************************/

    public static String getAllFields() {
        // The padding spaces let callers write "SELECT " + getAllFields() + " FROM" without words
        // running together.
        return " "
               + FIELD_ID + ", "
                + FIELD_FUEL_TYPE
               + " ";
    }

    public static String getCreateTable() {
        // IF NOT EXISTS makes a repeat run do nothing once the table exists.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
               + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
               + "," + FIELD_FUEL_TYPE + " VARCHAR(100)"
               + ")";
    }

    /**
     * Holds no upgrade statements for this table.
     */
    public static String[] getUpgradeTable() {
        return new String[]{
        };
    }

}
