/*
 * Maps one row of the checklists_items table onto an in-memory ContentValues map and provides
 * static helpers that build the SQL to create the table, migrate it from the older checklists
 * table, and query, save and delete rows through DatabaseHandler. An instance is filled either
 * from a Cursor already positioned on a row or from ContentValues. Every getter and setter reads
 * and writes the same mData map, and save() passes that map straight to update or insert. Deleting
 * an item removes its row and, unless the item is flagged as an asset, its audio file under
 * Checklist.AUDIO_FILE_DIR. The query helpers close their cursors in finally blocks and swallow
 * exceptions, returning null, false or a default instead.
 */
package com.fendaria.aviationadvocate.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.checklists.Checklist;

import java.io.File;
import java.util.ArrayList;

public class Table_ChecklistItems {

    private static final String TABLE_NAME = "checklists_items";
    /**
     * Source table for the rename migration in getRenameTable; it is dropped once its rows are
     * copied.
     */
    private static final String OLD_TABLE_NAME = "checklists";

    public static final String FIELD_ID = "ID";
    public static final String FIELD_CHECKLIST_ID = "CHECKLIST_ID";
    public static final String FIELD_ITEM_NAME = "ITEM_NAME";
    public static final String FIELD_ITEM_FILE = "ITEM_FILE";
    public static final String FIELD_ITEM_IS_ASSET = "ITEM_IS_ASSET";
    public static final String FIELD_ITEM_DURN = "ITEM_DURN";
    public static final String FIELD_ITEM_ORDER = "ITEM_ORDER";

    /**
     * Column of the old table whose values are copied into CHECKLIST_ID during the rename.
     */
    public static final String OLD_FIELD_AIRCRAFT_ID = "AIRCRAFT_ID";


    /**
     * Holds every column value keyed by its FIELD_ constant; the constructor seeds all seven keys
     * so the int getters never unbox a missing value.
     */
    private ContentValues mData = new ContentValues();

    /**
     * IF NOT EXISTS lets getRenameTable reuse this statement without failing when the new table
     * already exists. ITEM_IS_ASSET holds a one-character flag that the code compares against "T";
     * new objects default it to "F".
     */
    public static String getCreateTable() {
        StringBuilder strCreate = new StringBuilder();
        strCreate.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
        strCreate.append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        strCreate.append(FIELD_CHECKLIST_ID).append(" INTEGER,");
        strCreate.append(FIELD_ITEM_NAME).append(" VARCHAR(100),");
        strCreate.append(FIELD_ITEM_FILE).append(" VARCHAR(100),");
        strCreate.append(FIELD_ITEM_IS_ASSET).append(" VARCHAR(1),");
        strCreate.append(FIELD_ITEM_DURN).append(" INTEGER,");
        strCreate.append(FIELD_ITEM_ORDER).append(" INTEGER)");
        return strCreate.toString();
    }


    //RENAMED OLD CHECKLISTS TO CHECKLISTS_ITEMS IN VERSION 14
    public static String[] getRenameTable(int version) {
        // For version 13 or lower, returns three statements that must run in order: create the new
        // table, copy the rows, then drop the old table. Reordering them so the drop comes before
        // the copy would lose every item.
        if (version > 13) return new String[]{};
        String[] strExecSQL = new String[3];
        strExecSQL[0] = getCreateTable();
        // ID is copied explicitly, so each row keeps its primary key, and AIRCRAFT_ID values land
        // in CHECKLIST_ID.
        strExecSQL[1] = "INSERT INTO "+TABLE_NAME+" ("+FIELD_ID+","+FIELD_CHECKLIST_ID+","+FIELD_ITEM_NAME+","+FIELD_ITEM_FILE+","+FIELD_ITEM_IS_ASSET+","+FIELD_ITEM_DURN+","+FIELD_ITEM_ORDER+") " +
                        " SELECT "+FIELD_ID+","+OLD_FIELD_AIRCRAFT_ID+","+FIELD_ITEM_NAME+","+FIELD_ITEM_FILE+","+FIELD_ITEM_IS_ASSET+","+FIELD_ITEM_DURN+","+FIELD_ITEM_ORDER+
                        " FROM "+OLD_TABLE_NAME;
        strExecSQL[2] = "DROP TABLE "+OLD_TABLE_NAME;
        return strExecSQL;
    }

    /**
     * No column changes exist yet; an empty array means there is nothing to execute.
     */
    public static String[] getUpgradeTable() {
        return new String[]{};
    }

    /**
     * Defaults give a new, unsaved item: ID 0 makes save() insert rather than update.
     */
    public Table_ChecklistItems() {
        setID(0);
        setFieldChecklistId(0);
        setFieldItemName("");
        setFieldItemFile("");
        setFieldItemIsAsset("F");
        setFieldItemDurn(0);
        setFieldItemOrder(0);
    }

    public void setData(Cursor cursor) {
        // A fresh query leaves the cursor at position -1, so the caller must call moveToFirst or
        // moveToNext first; otherwise the current values are left unchanged. Columns are found by
        // name, so the order of the SELECT list does not matter.
        if (cursor==null || cursor.getCount()==0 || cursor.getPosition()<0) return;
        setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
        setFieldChecklistId(cursor.getInt(cursor.getColumnIndex(FIELD_CHECKLIST_ID)));
        setFieldItemName(cursor.getString(cursor.getColumnIndex(FIELD_ITEM_NAME)));
        setFieldItemFile(cursor.getString(cursor.getColumnIndex(FIELD_ITEM_FILE)));
        setFieldItemIsAsset(cursor.getString(cursor.getColumnIndex(FIELD_ITEM_IS_ASSET)));
        setFieldItemDurn(cursor.getInt(cursor.getColumnIndex(FIELD_ITEM_DURN)));
        setFieldItemOrder(cursor.getInt(cursor.getColumnIndex(FIELD_ITEM_ORDER)));
    }

    public void setData(ContentValues values) {
        // putAll merges, so keys missing from values keep their current contents; passing only
        // ITEM_NAME changes just the name.
        mData.putAll(values);
    }

    public ContentValues getData() {
        // Returns the live map, so changes made by the caller alter this object and what save()
        // writes.
        return mData;
    }

    public void setID(int iValue) {
        mData.put(FIELD_ID, iValue);
    }

    public int getID() {
        // getAsInteger's Integer result is unboxed here, so a key holding null would throw
        // NullPointerException.
        return mData.getAsInteger(FIELD_ID);
    }

    public void setFieldChecklistId(int iValue) {
        mData.put(FIELD_CHECKLIST_ID, iValue);
    }

    public int getFieldChecklistId() {
        return mData.getAsInteger(FIELD_CHECKLIST_ID);
    }

    public void setFieldItemName(String strValue) {
        mData.put(FIELD_ITEM_NAME, strValue);
    }

    public String getFieldItemName() {
        return mData.getAsString(FIELD_ITEM_NAME);
    }

    public void setFieldItemFile(String strValue) {
        mData.put(FIELD_ITEM_FILE, strValue);
    }

    public String getFieldItemFile() {
        return mData.getAsString(FIELD_ITEM_FILE);
    }

    public void setFieldItemIsAsset(String strValue) {
        mData.put(FIELD_ITEM_IS_ASSET, strValue);
    }

    public String getFieldItemIsAsset() {
        return mData.getAsString(FIELD_ITEM_IS_ASSET);
    }

    public void setFieldItemDurn(int iValue) {
        mData.put(FIELD_ITEM_DURN, iValue);
    }

    public int getFieldItemDurn() {
        return mData.getAsInteger(FIELD_ITEM_DURN);
    }

    public void setFieldItemOrder(int iValue) {
        mData.put(FIELD_ITEM_ORDER, iValue);
    }

    public int getFieldItemOrder() {
        return mData.getAsInteger(FIELD_ITEM_ORDER);
    }



    public void save(DatabaseHandler db) {
        // An ID above 0 means the row is already stored, so it is updated by ID. Otherwise the ID
        // key is removed so AUTOINCREMENT assigns one, and the returned row id is stored back, so
        // a second save() updates the row instead of inserting a copy.
        if (getID()>0) {
            db.update(TABLE_NAME,mData,FIELD_ID+"=?",new String[]{""+getID()});
        } else {
            mData.remove(FIELD_ID);
            setID((int)db.insert(TABLE_NAME,FIELD_ID,mData));
        }
    }

    public static void delete(DatabaseHandler db, int iItemID, Runnable onDeleted) {
        try {
            // The item is fetched first to put its name in the confirmation message. If get
            // returns null, the resulting exception is caught and no dialog is shown.
            Table_ChecklistItems checklistItems = Table_ChecklistItems.get(db,iItemID);
            new AlertDialog.Builder(db.mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(db.mContext.getString(R.string.message_confirm_delete_name, checklistItems.getFieldItemName()))
                    .setPositiveButton(R.string.action_delete, (dialog, which) -> {
                        // onDeleted runs only after the user confirms and the row delete returns
                        // true.
                        if (delete(db,iItemID) && onDeleted!=null) onDeleted.run();
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        } catch (Exception e) {}
    }

    public static boolean delete(DatabaseHandler db, int iItemID) {
        try {
            // The row is read before it is deleted, so its file name is still known afterwards.
            Table_ChecklistItems checklistItems = Table_ChecklistItems.get(db,iItemID);
            db.getWritableDatabase().delete(TABLE_NAME,FIELD_ID+"=?",new String[]{""+iItemID});
            // Only items whose flag is not exactly "T" have a file in AUDIO_FILE_DIR removed; "F",
            // null or any other value triggers the file check.
            if (checklistItems!=null && !TextUtils.equals("T",checklistItems.getFieldItemIsAsset())) {
                File fileToDelete = new File(Checklist.AUDIO_FILE_DIR,checklistItems.getFieldItemFile());
                if (fileToDelete.exists()) fileToDelete.delete();
            }
            // The result is true even when no row matched the ID; false comes only from an
            // exception.
            return true;
        } catch (Exception e) {
        }
        return false;
    }




    /**
     * Case-insensitive duplicate check: both sides are upper-cased, and the row with iItemID is
     * excluded, so saving an item under its own name is not a duplicate. A new item can pass 0,
     * since AUTOINCREMENT ids start at 1. No CHECKLIST_ID filter is applied, so names are compared
     * across all checklists. A null name throws inside the try and yields false.
     */
    public static boolean nameExists(DatabaseHandler db, int iItemID, String strItemName) {
        Cursor cursor = null;
        boolean bExists = false;
        try {
            // Escape single quotes so the name can be embedded in the SQL literal
            strItemName = strItemName.toUpperCase().replace("'", "''");
            // For example, pilot's becomes PILOT''S before it is embedded in the query.
            StringBuilder strQuery = new StringBuilder();
            strQuery.append("SELECT ").append(getAllFields());
            strQuery.append(" FROM ").append(TABLE_NAME);
            strQuery.append(" WHERE ").append(FIELD_ID).append("<>").append(String.valueOf(iItemID));
            strQuery.append(" AND UPPER(").append(FIELD_ITEM_NAME).append(")='").append(strItemName).append("'");
            cursor = db.query(strQuery.toString());
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    bExists = true;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return bExists;
    }

    /**
     * Returns null when no row has this ID or when any exception occurs, so callers must check for
     * null.
     */
    public static Table_ChecklistItems get(DatabaseHandler db, int iItemID) {
        Cursor cursor = null;
        Table_ChecklistItems checklistItems = null;
        try {
            StringBuilder strQuery = new StringBuilder();
            strQuery.append("SELECT ").append(getAllFields());
            strQuery.append(" FROM ").append(TABLE_NAME);
            strQuery.append(" WHERE ").append(FIELD_ID).append("=").append(String.valueOf(iItemID));
            cursor = db.query(strQuery.toString());
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    checklistItems = new Table_ChecklistItems();
                    checklistItems.setData(cursor);
                }
            }
        } catch (Exception e) {
            checklistItems = null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return checklistItems;
    }

    /**
     * Returns the items of one checklist sorted by ITEM_ORDER ascending. The list is empty when
     * there are none and null only when an exception occurs, so callers can tell an empty
     * checklist from a failed query.
     */
    public static ArrayList<Table_ChecklistItems> getList(DatabaseHandler db, int iChecklistID) {
        Cursor cursor = null;
        ArrayList<Table_ChecklistItems> listChecklistItems = null;
        try {
            listChecklistItems = new ArrayList<>();
            StringBuilder strQuery = new StringBuilder();
            strQuery.append("SELECT ").append(getAllFields());
            strQuery.append(" FROM ").append(TABLE_NAME);
            strQuery.append(" WHERE ").append(FIELD_CHECKLIST_ID).append("=").append(iChecklistID);
            strQuery.append(" ORDER BY ").append(FIELD_ITEM_ORDER);
            cursor = db.query(strQuery.toString());
            if (cursor != null && cursor.getCount() > 0) {
                // moveToNext from the initial position -1 lands on the first row, so no row is
                // skipped.
                while (cursor.moveToNext()) {
                    Table_ChecklistItems checklistItem = new Table_ChecklistItems();
                    checklistItem.setData(cursor);
                    listChecklistItems.add(checklistItem);
                }
            }
        } catch (Exception e) {
            listChecklistItems = null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return listChecklistItems;
    }

    /**
     * Yields the next free order value rather than the current maximum: the highest ITEM_ORDER
     * plus one, or 1 when the checklist has no items or the query fails. With orders 1, 2 and 5
     * the result is 6.
     */
    public static int maxOrder(DatabaseHandler db, int iChecklistID) {
        Cursor cursor = null;
        int maxOrder = 1;
        try {
            StringBuilder strQuery = new StringBuilder();
            strQuery.append("SELECT ").append(FIELD_ITEM_ORDER);
            strQuery.append(" FROM ").append(TABLE_NAME);
            strQuery.append(" WHERE ").append(FIELD_CHECKLIST_ID).append("=").append(iChecklistID);
            strQuery.append(" ORDER BY ").append(FIELD_ITEM_ORDER).append(" DESC LIMIT 1");
            cursor = db.query(strQuery.toString());
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    maxOrder = cursor.getInt(0) + 1;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return maxOrder;
    }

    /**
     * Leading and trailing spaces let the list sit between SELECT and FROM. It must include every
     * column setData(Cursor) reads by name; otherwise getColumnIndex returns -1 and the read
     * fails.
     */
    public static String getAllFields() {
        StringBuilder strOut = new StringBuilder();
        strOut.append(" ").append(FIELD_ID);
        strOut.append(", ").append(FIELD_CHECKLIST_ID);
        strOut.append(", ").append(FIELD_ITEM_NAME);
        strOut.append(", ").append(FIELD_ITEM_FILE);
        strOut.append(", ").append(FIELD_ITEM_IS_ASSET);
        strOut.append(", ").append(FIELD_ITEM_DURN);
        strOut.append(", ").append(FIELD_ITEM_ORDER).append(" ");
        return strOut.toString();
    }
}
