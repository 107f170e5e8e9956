/*
 * Holds one row of the waypoints table in a ContentValues map and moves it to and from the
 * database through DatabaseHandler. A record starts filled with defaults. It is loaded from a
 * Cursor positioned on a row or merged from another ContentValues, and save writes it back,
 * updating when the ID is positive and inserting otherwise. Static helpers build the column list
 * and the CREATE TABLE statement, fetch one row or a name-ordered list, and delete rows,
 * optionally behind a confirmation dialog. They also resolve the start and end default waypoints
 * kept in Pref, repointing a stored ID that no longer matches a row to the first listed waypoint.
 */
package com.fendaria.aviationadvocate.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.utils.NavigationAids;
import com.fendaria.aviationadvocate.utils.Pref;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Table_Waypoints {

    private static final String TABLE_NAME = "waypoints";
    /**
     * Backing store for every column. The getters read straight from it, so the numeric getters
     * need their key present: unboxing a missing key's null value throws.
     */
    private ContentValues mData = new ContentValues();

    /**
     * Field Names
     **/
    public static final String FIELD_ID = "ID";
    public static final String FIELD_WAYPOINT_NAME = "WAYPOINT_NAME";
    public static final String FIELD_WAYPOINT_CODE = "WAYPOINT_CODE";
    public static final String FIELD_WAYPOINT_ADDRESS = "WAYPOINT_ADDRESS";
    public static final String FIELD_WAYPOINT_LAT = "WAYPOINT_LAT";
    public static final String FIELD_WAYPOINT_LON = "WAYPOINT_LON";
    public static final String FIELD_WAYPOINT_ALT = "WAYPOINT_ALT";
    public static final String FIELD_NAVIGATION_AID = "NAVIGATION_AID";
    public static final String FIELD_NAVIGATION_AID_DESC = "NAVIGATION_AID_DESC";

    /**
     * Seeds every column so the getters always find a key. ID 0 marks a record not yet stored, and
     * the navigation aid defaults to the AD entry's id.
     */
    public Table_Waypoints() {
        setID(0);
        setFieldWaypointName("");
        setFieldWaypointCode("");
        setFieldWaypointAddress("");
        setFieldWaypointLat(0d);
        setFieldWaypointLon(0d);
        setFieldWaypointAlt(0d);
        setFieldNavigationAid(NavigationAids.AD.getId());
        setFieldNavigationAidDesc("");
    }

    public void setData(Cursor c) {
        // Reads only when the cursor has rows and has been moved onto one, so a cursor still at
        // position -1 leaves the current values untouched. Columns are looked up by name, so the
        // query must select all of them, as getAllFields does.
        if (c != null && c.getCount() != 0 && c.getPosition() >= 0) {

            setID(c.getInt(c.getColumnIndex(FIELD_ID)));
            setFieldWaypointName(c.getString(c.getColumnIndex(FIELD_WAYPOINT_NAME)));
            setFieldWaypointCode(c.getString(c.getColumnIndex(FIELD_WAYPOINT_CODE)));
            setFieldWaypointAddress(c.getString(c.getColumnIndex(FIELD_WAYPOINT_ADDRESS)));
            setFieldWaypointLat(c.getDouble(c.getColumnIndex(FIELD_WAYPOINT_LAT)));
            setFieldWaypointLon(c.getDouble(c.getColumnIndex(FIELD_WAYPOINT_LON)));
            setFieldWaypointAlt(c.getDouble(c.getColumnIndex(FIELD_WAYPOINT_ALT)));
            setFieldNavigationAid(c.getString(c.getColumnIndex(FIELD_NAVIGATION_AID)));
            setFieldNavigationAidDesc(c.getString(c.getColumnIndex(FIELD_NAVIGATION_AID_DESC)));

        }
    }

    public void setData(ContentValues cv) {
        // Merges rather than replaces, so keys absent from cv keep their current values.
        mData.putAll(cv);
    }

    /**
     * Returns the map itself, so a caller's changes to it alter this record.
     */
    public ContentValues getData() {
        return mData;
    }

    public void setID(int id) {
        mData.put(FIELD_ID, id);
    }

    public int getID() {
        return mData.getAsInteger(FIELD_ID);
    }

    public void setFieldWaypointName(String v) {
        mData.put(FIELD_WAYPOINT_NAME, v);
    }

    public String getFieldWaypointName() {
        return mData.getAsString(FIELD_WAYPOINT_NAME);
    }

    public void setFieldWaypointCode(String v) {
        mData.put(FIELD_WAYPOINT_CODE, v);
    }

    public String getFieldWaypointCode() {
        return mData.getAsString(FIELD_WAYPOINT_CODE);
    }

    public void setFieldWaypointAddress(String v) {
        mData.put(FIELD_WAYPOINT_ADDRESS, v);
    }

    public String getFieldWaypointAddress() {
        return mData.getAsString(FIELD_WAYPOINT_ADDRESS);
    }

    public void setFieldWaypointLat(double v) {
        mData.put(FIELD_WAYPOINT_LAT, v);
    }

    public double getFieldWaypointLat() {
        return mData.getAsDouble(FIELD_WAYPOINT_LAT);
    }

    public void setFieldWaypointLon(double v) {
        mData.put(FIELD_WAYPOINT_LON, v);
    }

    public double getFieldWaypointLon() {
        return mData.getAsDouble(FIELD_WAYPOINT_LON);
    }

    public void setFieldWaypointAlt(double v) {
        mData.put(FIELD_WAYPOINT_ALT, v);
    }

    public double getFieldWaypointAlt() {
        return mData.getAsDouble(FIELD_WAYPOINT_ALT);
    }

    public void setFieldNavigationAid(String v) {
        mData.put(FIELD_NAVIGATION_AID, v);
    }

    public String getFieldNavigationAid() {
        return mData.getAsString(FIELD_NAVIGATION_AID);
    }

    public void setFieldNavigationAidDesc(String v) {
        mData.put(FIELD_NAVIGATION_AID_DESC, v);
    }

    public String getFieldNavigationAidDesc() {
        return mData.getAsString(FIELD_NAVIGATION_AID_DESC);
    }

    public void save(DatabaseHandler handler) {
        // A positive ID means the row already exists and is updated by ID. An ID of 0 or below
        // means a new row.
        if (getID() > 0) {
            handler.update(TABLE_NAME, mData, FIELD_ID + "=?", new String[]{getID() + ""});
        } else {
            // The ID is dropped before inserting so the AUTOINCREMENT key is assigned by the
            // database. The returned id is stored back, so a later save takes the update path
            // instead of inserting again.
            mData.remove(FIELD_ID);
            long id = handler.insert(TABLE_NAME, FIELD_ID, mData);
            setID((int) id);
        }
    }

    /**
     * Looks the row up only to show its name in the confirmation message. The delete runs when the
     * delete button is tapped, and after runs only if that delete returned true. If the lookup
     * returns null, reading the name throws, the catch swallows it, and no dialog appears.
     */
    public static void delete(final DatabaseHandler handler, final int id, final Runnable after) {
        try {
            Table_Waypoints r = Table_Waypoints.get(handler, id);
            new AlertDialog.Builder(handler.mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(handler.mContext.getString(R.string.message_confirm_delete_name, r.getFieldWaypointName()))
                    .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (delete(handler, id))
                                if (after != null)
                                    after.run();
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        } catch (Exception e) {
        }
    }

    public static boolean delete(DatabaseHandler handler, final int id) {
        try {
            // Returns true whenever no exception is thrown, even when no row had that ID.
            handler.getWritableDatabase().delete(TABLE_NAME, FIELD_ID + "=?", new String[]{id + ""});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Table_Waypoints get(DatabaseHandler handler, int id) {
        Cursor c = null;
        Table_Waypoints waypoint = null;
        try {
            // The ID is written into the SQL text. The method returns null when no row matches or
            // the query throws, and the finally block closes the cursor in every case.
            c = handler.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " + FIELD_ID + "=" + String.valueOf(id));
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                waypoint = new Table_Waypoints();
                waypoint.setData(c);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null)
                try {
                    c.close();
                } catch (Exception e) {
                }
        }
        return waypoint;
    }

    public static ArrayList<Table_Waypoints> getList(DatabaseHandler handler) {
        try {
            // An empty extra condition leaves only the ID>0 filter, so every stored waypoint is
            // listed.
            return getList(handler, "");
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static ArrayList<Table_Waypoints> getList(DatabaseHandler handler, String whereCondition) {
        ArrayList<Table_Waypoints> list;
        Cursor c = null;
        try {
            // whereCondition is appended as-is after ID>0, so it must begin with a connective. For
            // example, "AND WAYPOINT_CODE='X'" gives WHERE ID>0 AND WAYPOINT_CODE='X'.
            String condition = FIELD_ID + ">0 " + whereCondition;
            c = handler.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " + condition + " ORDER BY " + FIELD_WAYPOINT_NAME);
            // An empty result returns null rather than an empty list, so callers must check for
            // null. moveToNext from the initial position -1 visits every row in name order.
            if (c != null && c.getCount() > 0) {
                list = new ArrayList<>();
                while (c.moveToNext()) {
                    Table_Waypoints data = new Table_Waypoints();
                    data.setData(c);
                    list.add(data);
                }
            } else
                return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null)
                try {
                    c.close();
                } catch (Exception e) {
                }
        }
        return list;
    }

    public static String getName(DatabaseHandler handler, int id) {
        // Falls back to an empty string when no row has that ID or the lookup throws.
        String name = "";
        try {
            Table_Waypoints r = get(handler, id);
            if (r != null)
                name = r.getFieldWaypointName();
        } catch (Exception e) {
        }
        return name;
    }

    public static String getDefaultStartName(DatabaseHandler handler) {
        String name = "";
        try {
            Table_Waypoints r = get(handler, getStartDefault(handler));
            if (r != null)
                name = r.getFieldWaypointName();
        } catch (Exception e) {
        }
        return name;
    }

    public static String getDefaultEndName(DatabaseHandler handler) {
        String name = "";
        try {
            Table_Waypoints r = get(handler, getEndDefault(handler));
            if (r != null)
                name = r.getFieldWaypointName();
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Reads the stored start ID, defaulting to "0". If no row has that ID, the preference is
     * pointed at the first waypoint in name order, or at "0" when the table is empty, and then
     * reread. For example, if stored 7 was deleted and the list begins with ID 3, the preference
     * becomes "3" and 3 is returned. Any exception, such as a non-numeric stored string, yields 0.
     */
    public static int getStartDefault(DatabaseHandler handler) {
        int defaultID = 0;
        try {
            Pref pref = Pref.init(handler.mContext);
            defaultID = Integer.parseInt(pref.getString(Pref.PREF_START_AIRSTRIP, "0"));
            Table_Waypoints r = get(handler, defaultID);
            if (r == null) {
                ArrayList<Table_Waypoints> list = getList(handler);
                if (list != null && list.size() > 0)
                    pref.setString(Pref.PREF_START_AIRSTRIP, String.valueOf(list.get(0).getID()));
                else
                    pref.setString(Pref.PREF_START_AIRSTRIP, "0");
                defaultID = Integer.parseInt(pref.getString(Pref.PREF_START_AIRSTRIP, "0"));
            }
        } catch (Exception e) {
            return 0;
        }
        return defaultID;
    }

    /**
     * Same repair steps as getStartDefault, applied to the end preference.
     */
    public static int getEndDefault(DatabaseHandler handler) {
        int defaultID = 0;
        try {
            Pref pref = Pref.init(handler.mContext);
            defaultID = Integer.parseInt(pref.getString(Pref.PREF_END_AIRSTRIP, "0"));
            Table_Waypoints r = get(handler, defaultID);
            if (r == null) {
                ArrayList<Table_Waypoints> list = getList(handler);
                if (list != null && list.size() > 0)
                    pref.setString(Pref.PREF_END_AIRSTRIP, String.valueOf(list.get(0).getID()));
                else
                    pref.setString(Pref.PREF_END_AIRSTRIP, "0");
                defaultID = Integer.parseInt(pref.getString(Pref.PREF_END_AIRSTRIP, "0"));
            }
        } catch (Exception e) {
            return 0;
        }
        return defaultID;
    }

    public static String getAllFields() {
        // The column list is padded with spaces so it can sit between SELECT and FROM. setData
        // needs every column listed here.
        String str = " " + FIELD_ID + ", " + FIELD_WAYPOINT_NAME + ", " + FIELD_WAYPOINT_CODE + ", " +
                FIELD_WAYPOINT_ADDRESS + ", " + FIELD_WAYPOINT_LAT + ", " + FIELD_WAYPOINT_LON + ", " + FIELD_WAYPOINT_ALT + ", " +
                FIELD_NAVIGATION_AID + ", " + FIELD_NAVIGATION_AID_DESC + " ";
        return str;
    }

    public static String getCreateTable() {
        // IF NOT EXISTS lets this run against an existing database without error. The ID column is
        // AUTOINCREMENT, which the insert path of save relies on.
        String str = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "(" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_WAYPOINT_NAME + " VARCHAR(100)," +
                FIELD_WAYPOINT_CODE + " VARCHAR(20)," +
                FIELD_WAYPOINT_ADDRESS + " TEXT," +
                FIELD_WAYPOINT_LAT + " DOUBLE," +
                FIELD_WAYPOINT_LON + " DOUBLE," +
                FIELD_WAYPOINT_ALT + " DOUBLE," +
                FIELD_NAVIGATION_AID + " VARCHAR(5)," +
                FIELD_NAVIGATION_AID_DESC + " VARCHAR(50)" +
                ")";
        return str;
    }

    /**
     * Returns an empty array, so no upgrade statements are produced.
     */
    @SuppressWarnings("SameReturnValue")
    public static String[] getUpgradeTable() {
        // UPGRADES WILL GO HERE

        return new String[]{};
    }
}
