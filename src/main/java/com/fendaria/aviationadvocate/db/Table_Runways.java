/*
 * Maps rows of the runways table, each tied to a waypoint through WAYPOINT_ID and holding a runway
 * label, heading and length, to objects backed by one ContentValues keyed by column name. Readers
 * build SELECTs from getAllFields, fill objects through setData(Cursor) and close the cursor in
 * finally, while save inserts or updates depending on whether the ID is above zero. saveAll and
 * deleteAll act on every runway of one waypoint. getDefault keeps the chosen runway ID in the Pref
 * store and replaces it when it no longer names a row, and getDefaultName reads the label through
 * it.
 */
package com.fendaria.aviationadvocate.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.utils.Pref;

import java.util.ArrayList;

public class Table_Runways {

    /**
     * Private to this class's SQL; the public column names are also the keys used in mData.
     */
    private static final String TABLE_NAME = "runways";
    public static final String FIELD_WAYPOINT_ID = "WAYPOINT_ID";
    public static final String FIELD_RUNWAY_ID = "RUNWAY_ID";
    public static final String FIELD_RUNWAY_HEADING = "RUNWAY_HEADING";
    public static final String FIELD_RUNWAY_LENGTH = "RUNWAY_LENGTH";
    public static final String FIELD_ID = "ID";


    /******************************************************************************************/

    private ContentValues mData;

    /**
     * Constructor
     * It will help the exporting of the data from cursor to specific field.
     */
    public Table_Runways() {
        // Defaults fill every key so the getters never unbox a missing value; heading and length
        // start at 0.0, and ID 0 marks a record not yet inserted.
        mData = new ContentValues();

        // default values
        setID(0);
        setFieldWaypointId(0);
        setFieldRunwayId("");
        setFieldRunwayHeading(0);
        setFieldRunwayLength(0);
    }

    /**
     * Reads the current row only when the cursor is non-null, non-empty and positioned on a row;
     * otherwise the existing values remain. Heading and length are read as doubles to match their
     * DOUBLE columns.
     */
    public void setData(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() >= 0) {
                setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                setFieldWaypointId(cursor.getInt(cursor.getColumnIndex(FIELD_WAYPOINT_ID)));
                setFieldRunwayId(cursor.getString(cursor.getColumnIndex(FIELD_RUNWAY_ID)));
                setFieldRunwayHeading(cursor.getDouble(cursor.getColumnIndex(FIELD_RUNWAY_HEADING)));
                setFieldRunwayLength(cursor.getDouble(cursor.getColumnIndex(FIELD_RUNWAY_LENGTH)));
            }
        }
    }

    /**
     * Overlays the given values; keys not present keep their current values.
     */
    public void setData(ContentValues data) {
        mData.putAll(data);
    }

    /**
     * Hands out the live map, so changes through it alter this record.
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

    public void setFieldWaypointId(int data) {
        mData.put(FIELD_WAYPOINT_ID, data);
    }

    public int getFieldWaypointId() {
        return mData.getAsInteger(FIELD_WAYPOINT_ID);
    }

    public void setFieldRunwayId(String data) {
        mData.put(FIELD_RUNWAY_ID, data);
    }

    public String getFieldRunwayId() {
        return mData.getAsString(FIELD_RUNWAY_ID);
    }

    public void setFieldRunwayHeading(double data) {
        mData.put(FIELD_RUNWAY_HEADING, data);
    }

    public double getFieldRunwayHeading() {
        return mData.getAsDouble(FIELD_RUNWAY_HEADING);
    }

    public void setFieldRunwayLength(double data) {
        mData.put(FIELD_RUNWAY_LENGTH, data);
    }

    public double getFieldRunwayLength() {
        return mData.getAsDouble(FIELD_RUNWAY_LENGTH);
    }

    /******************************************************************************************/

    public void save(DatabaseHandler db) {
        // ID above zero updates the matching row; otherwise the ID key is removed so the
        // autoincrement column picks it, and the new row id is cast to int and kept.
        if (getID() > 0)
            db.update(TABLE_NAME, mData, FIELD_ID + "=?", new String[]{"" + getID()});
        else {
            mData.remove(FIELD_ID);
            setID((int) db.insert(TABLE_NAME, FIELD_ID, mData));
        }
    }

    /**
     * The record is fetched only to show its runway label in the message; for an unknown ID get
     * returns null, the label call throws inside the try and no dialog is shown. The callback runs
     * only if the delete returns true.
     */
    public static void delete(final DatabaseHandler db, final int ID, final Runnable after) {
        try {
            Table_Runways data = get(db, ID);
            new AlertDialog.Builder(db.mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(db.mContext.getString(R.string.message_confirm_delete_name, data.getFieldRunwayId()))
                    .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (delete(db, ID) && after != null)
                                after.run();
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        } catch (Exception ignore) {
        }
    }

    /**
     * Deletes one row by ID; true means no exception was thrown, not that a row existed.
     */
    public static boolean delete(DatabaseHandler db, int ID) {
        try {
            db.getWritableDatabase().delete(TABLE_NAME, FIELD_ID + "=?", new String[]{"" + ID});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes every runway whose WAYPOINT_ID matches, leaving other waypoints untouched.
     */
    public static boolean deleteAll(DatabaseHandler db, int WAYPOINT_ID) {
        try {
            db.getWritableDatabase().delete(TABLE_NAME, FIELD_WAYPOINT_ID + "=?", new String[]{"" + WAYPOINT_ID});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each runway's ID is reset to 0 before saving, so all of them are inserted as new rows under
     * WAYPOINT_ID; saving the same list twice gives duplicate rows. The passed objects end up
     * holding their new IDs, and if a save throws partway, false is returned with the earlier rows
     * already written.
     */
    public static boolean saveAll(DatabaseHandler db, int WAYPOINT_ID, ArrayList<Table_Runways> runways) {
        try {
            for (Table_Runways runway : runways) {
                runway.setID(0);
                runway.setFieldWaypointId(WAYPOINT_ID);
                runway.save(db);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /******************************************************************************************/

    public static Table_Runways get(DatabaseHandler db, int ID) {

        Cursor cursor = null;
        try {
            // Returns null when no row has this ID or anything throws; the cursor is closed in
            // finally on every path.
            cursor = db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " +
                    FIELD_ID + "=" + String.valueOf(ID));
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    Table_Runways data = new Table_Runways();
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

    public static ArrayList<Table_Runways> getList(DatabaseHandler db, int WAYPOINT_ID) {
        Cursor cursor = null;
        try {
            // Rows are limited to one waypoint and ordered by ID, which with the autoincrement key
            // is insertion order.
            cursor = db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + //NOSONAR
                    " WHERE " + FIELD_WAYPOINT_ID + "='" + WAYPOINT_ID + "' " +
                    " ORDER BY " + FIELD_ID);
            // No match gives null rather than an empty list, so callers must test for null.
            if (cursor == null || cursor.getCount() <= 0)
                return null;

            ArrayList<Table_Runways> result = new ArrayList<>();
            Table_Runways data;

            // moveToNext from the starting position before the first row visits each row once.
            while (cursor.moveToNext()) {
                data = new Table_Runways();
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
     * Empty string, not null, when the ID has no row.
     */
    public static String getName(DatabaseHandler db, int ID) {
        try {
            Table_Runways data = get(db, ID);
            if (data != null)
                return data.getFieldRunwayId();
        } catch (Exception ignore) {
        }
        return "";
    }

    public static String getDefaultName(DatabaseHandler db, int WAYPOINT_ID) {
        try {
            // When getDefault finds nothing it returns 0; AUTOINCREMENT keys start at 1, so get
            // returns null and the result is an empty string.
            Table_Runways data = get(db, getDefault(db, WAYPOINT_ID));
            if (data != null)
                return data.getFieldRunwayId();
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * The stored ID is kept if any runway row has it, whichever waypoint that row belongs to;
     * otherwise the first runway of WAYPOINT_ID (lowest ID) or "0" is written and read back.
     * Example: stored "7", row 7 deleted, waypoint 3 has runways 12 and 15, so "12" is stored and
     * 12 returned.
     */
    public static int getDefault(DatabaseHandler db, int WAYPOINT_ID) {
        try {
            Pref pref = Pref.init(db.mContext);
            // The choice is stored as a string and parsed here; a value that is not a number
            // throws and lands in the catch, which returns 0.
            int DEFAULT_ID = Integer.parseInt(pref.getString(Pref.PREF_CURRENT_RUNWAY, "0"));
            if (get(db, DEFAULT_ID) == null) {
                ArrayList<Table_Runways> list = getList(db, WAYPOINT_ID);
                if (list != null && list.size() > 0)
                    pref.setString(Pref.PREF_CURRENT_RUNWAY, String.valueOf(list.get(0).getID()));
                else
                    pref.setString(Pref.PREF_CURRENT_RUNWAY, "0");
                // Reading the preference back makes the returned value match what was just
                // written.
                DEFAULT_ID = Integer.parseInt(pref.getString(Pref.PREF_CURRENT_RUNWAY, "0"));
            }
            return DEFAULT_ID;
        } catch (Exception e) {
            return 0;
        }
    }

    /******************************************************************************************/

    public static String getAllFields() {
        // Space-padded so it can sit between "SELECT " and " FROM" in concatenated SQL.
        return " "
                + FIELD_ID + ", "
                + FIELD_WAYPOINT_ID + ", "
                + FIELD_RUNWAY_ID + ", "
                + FIELD_RUNWAY_HEADING + ", "
                + FIELD_RUNWAY_LENGTH
                + " ";
    }

    public static String getCreateTable() {
        // IF NOT EXISTS lets this run every time without touching an existing table.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FIELD_WAYPOINT_ID + " INTEGER,"
                + FIELD_RUNWAY_ID + " VARCHAR(10),"
                + FIELD_RUNWAY_HEADING + " DOUBLE,"
                + FIELD_RUNWAY_LENGTH + " DOUBLE"
                + ")";
    }

    /**
     * Returns no upgrade statements for this table.
     */
    public static String[] getUpgradeTable() {
        return new String[]{
        };
    }

}
