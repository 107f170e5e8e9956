package com.fendaria.aviationadvocate.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cafe.adriel.androidaudiorecorder.Util;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.checklists.Checklist;
import com.fendaria.aviationadvocate.utils.Pref;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds one row of the checklists table in a ContentValues map, plus static helpers for queries.
 * Most helpers swallow exceptions and return null, 0, "" or false instead of throwing.
 */
public class Table_Checklists {

    //
    // Field list
    //
    public static final String FIELD_ID = "ID";
    public static final String FIELD_AIRCRAFT_ID = "AIRCRAFT_ID";
    public static final String FIELD_CHECKLIST_NAME = "CHECKLIST_NAME";


    private final static String TABLE_NAME = "checklists";
	private final static String OLD_TABLE_NAME = "aircrafts";
    public static final String OLD_FIELD_AIRCRAFT_NAME = "AIRCRAFT_NAME";



		//
    // If upgrading database from version 13 or earlier, move the old aircrafts table into checklists
    //
    public static String[] getRenameTable(int oldVersion) {

        String sSql_CreateTable=Table_Checklists.getCreateTable();
		// Each old row keeps its ID, takes AIRCRAFT_ID 0 and uses its AIRCRAFT_NAME as the
		// checklist name.
		String sSql_CopyRecords="INSERT INTO "+TABLE_NAME + " (" + FIELD_ID + "," +
				FIELD_AIRCRAFT_ID + "," +
				FIELD_CHECKLIST_NAME
				+") "+
				" SELECT "+
				FIELD_ID + "," +
				"0," +
				OLD_FIELD_AIRCRAFT_NAME + /*aircrafts.AIRCRAFT_NAME*/
				" FROM "+OLD_TABLE_NAME ;/*FROM aircrafts*/
		String sSql_DeleteTable="DROP TABLE "+OLD_TABLE_NAME;

        // Every statement string is built first, but only upgrades from version 13 or earlier get
        // them back; later versions get an empty array, so the migration runs once.
        if(oldVersion>13)return new String[]{};

        // The order matters: the copy reads from the aircrafts table, so it must come after the
        // create and before the drop.
        return new String[]{
                sSql_CreateTable,
				sSql_CopyRecords,
				sSql_DeleteTable,
        };

    }

    //
    // Class variables
    //
    private ContentValues mData = new ContentValues();


    //
    // Initialize class
    //
    public Table_Checklists() {

        // All three fields are seeded so the int getters never unbox a missing value. ID 0 makes
        // save() insert a new row.
        setID(0);
        setFieldAircraftId(0);
        setFieldChecklistName("");

    }


    //
    // Copy data from the cursor
    //
    public void setData(Cursor rs) {

        // A null cursor, an empty cursor or one before its first row leaves the current values
        // unchanged.
        if (rs == null || rs.getCount() == 0 || rs.getPosition() < 0) return;

        setID(rs.getInt(rs.getColumnIndex(FIELD_ID)));
        setFieldAircraftId(rs.getInt(rs.getColumnIndex(FIELD_AIRCRAFT_ID)));
        setFieldChecklistName(rs.getString(rs.getColumnIndex(FIELD_CHECKLIST_NAME)));

    }

    //
    // Copy data from column/value array
    //
    public void setData(ContentValues values) {
        // Merges rather than replaces: keys absent from values keep their previous value.
        mData.putAll(values);
    }

    //
    // Return mData field
    //
    public ContentValues getData() { return mData;}


    //
    // Set/Get values
    //
    public void setID(int value) {
        mData.put(FIELD_ID, value);
    }
    public int getID() {
        return mData.getAsInteger(FIELD_ID);
    }

    public void setFieldAircraftId(int value) {
        mData.put(FIELD_AIRCRAFT_ID, value);
    }
    public int getFieldAircraftId() {
        return mData.getAsInteger(FIELD_AIRCRAFT_ID);
    }

    public void setFieldChecklistName(String value) {
        mData.put(FIELD_CHECKLIST_NAME, value);
    }
    public String getFieldChecklistName() {
        return mData.getAsString(FIELD_CHECKLIST_NAME);
    }



    //
    // Save the field values to the database and update the ID field.
    //
    public void save(DatabaseHandler db) {
        String sWhere = "";
        String[] sArg = {""};

        // Only a positive ID updates. Zero or negative inserts a new row.
        if (getID() > 0) {
            sWhere = FIELD_ID + "=?";
            sArg = new String[]{"" + getID()};
            db.update(TABLE_NAME, mData, sWhere , sArg);
        } else {
            //
            // Remove ID field so it can be AutoIncremented by the database
            //
            mData.remove(FIELD_ID);
            // The new row ID is stored back, so calling save() again updates this row instead of
            // inserting a second one.
            setID((int) db.insert(TABLE_NAME, Table_Checklists.FIELD_ID, mData));
        }

    }

    // Save checklist as...return checklist ID newly saved checklist record reference
    public int saveAs(DatabaseHandler db,String checklistName){
        // One transaction, so a failure partway keeps none of the copy's rows.
        db.getWritableDatabase().beginTransaction();
        try{
            // The copy gets AIRCRAFT_ID 0. It is saved before its items so its ID exists for them.
            Table_Checklists cl=new Table_Checklists();
            cl.setFieldChecklistName(checklistName);
            cl.save(db);

            int newId=cl.getID();

            //Save checklistItems against newly created checklist with checklist ID in parent function
            ArrayList<Table_ChecklistItems> chkItems=Table_ChecklistItems.getList(db,getID());

            if(chkItems != null){
                for(Table_ChecklistItems item : chkItems){

                    //make physical copy of audio file
                    if(!TextUtils.equals("T",item.getFieldItemIsAsset())){/* Don't take physical copy of asset file*/
                        File oldAudioFile=new File(Checklist.AUDIO_FILE_DIR,item.getFieldItemFile());
                        long stamp=System.currentTimeMillis();
                        File newAudioFile;//copy as new, past any name a copy of the same millisecond took
                        while((newAudioFile=new File(Checklist.AUDIO_FILE_DIR,"MY_AUDIO_FILE"+stamp++ +".mp3")).exists());
                        Util.copyFile(oldAudioFile, newAudioFile);//copy file physically to actual location
                        item.setFieldItemFile(newAudioFile.getName());
                        item.setFieldItemIsAsset("F");/* set false for asset*/
                    }

                    //save item as a new record against the new checklist
                    item.setID(0);
                    item.setFieldChecklistId(newId);
                    item.save(db);

                }
            }


            db.getWritableDatabase().setTransactionSuccessful();
            return newId;

        }catch(Exception ee){
        }finally{
            db.getWritableDatabase().endTransaction();
        }
        // 0 means failure, since no saved row can have ID 0. Rows saved before an exception are
        // rolled back.
        return 0;

    }


    //
    // Delete a specific record
    //
    static public void delete(final DatabaseHandler db, final int ID,final Runnable afterCallback) {

        try{

            // If no record has this ID, reading its name throws inside the try, and no dialog is
            // shown.
            final Table_Checklists chk = Table_Checklists.get(db, ID);

            new AlertDialog.Builder(db.mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(db.mContext.getString(R.string.message_confirm_delete_name, chk.getFieldChecklistName() ))
                    .setPositiveButton(R.string.action_delete, (dialog, which) -> {

                        // continue with delete
                        if(delete(db, ID) && afterCallback != null){
                            // Runs only after the user confirms and the delete reports success.
                            afterCallback.run();
                        }

                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();


        }catch (Exception ee){

        }


    }

    //
    // Delete the checklist attached to an aircraft
    //
    static public boolean deleteByAID(DatabaseHandler db, int A_ID) {
        try{
            // getBy returns the first checklist for this aircraft, so only that one checklist and
            // its items are deleted.
            Table_Checklists chkLst=getBy(db,A_ID);
            if(chkLst != null){

                //Also clear checklistItems against checklist
                return delete(db,chkLst.getID());

            }else{
                // An aircraft with no checklist counts as a successful delete.
                return true;
            }
        }
        catch (Exception ee){

        }
        return false;
    }

    static public boolean delete(DatabaseHandler db, int ID) {
        try{

            SQLiteDatabase handle = db.getWritableDatabase();
            String sWhere = FIELD_ID + "=?";
            String[] sArg = {"" + ID};
            // The checklist row goes first. Its items are still found afterwards because they are
            // looked up by the same ID.
            handle.delete(TABLE_NAME, sWhere, sArg);

            //Also clear checklistItems against checklist
            //get checklist items
            ArrayList<Table_ChecklistItems> chkItems=Table_ChecklistItems.getList(db,ID);
            if(chkItems != null){
                for(Table_ChecklistItems item : chkItems){
                    Table_ChecklistItems.delete(db, item.getID());
                }
            }


            //successfully deleted
            return true;


        }catch (Exception ee){
        }
        return false;
    }


    // If the duplicate name exists
    // If using a new name for a checklist name, make sure the name does not already exist
    // Exclude the current checklist being edited
    static public boolean nameExists(DatabaseHandler db, int ID, String checklistName) {

        try {
            boolean bRet = false;


            // escape single quotes so the name is a safe SQL literal
            checklistName = checklistName.toUpperCase().replace("'", "''");
            String sql = "SELECT " + getAllFields();
            sql += " FROM " + TABLE_NAME + " " +
                    "WHERE " + FIELD_ID + "<>" + ID +
                    " AND UPPER(" + FIELD_CHECKLIST_NAME + ")=" + "'" + checklistName + "'";


            Cursor rs = db.query(sql);
            try {
                if (rs != null && rs.getCount() > 0) {
                    if (rs.moveToFirst()) {
                        bRet = true;
                    }

                }
            } finally {
                if (rs != null) rs.close();
            }

            return bRet;


        } catch (Exception ee) {
        }
        return false;


    }


    //
    // Get a specific record
    //
    static public Table_Checklists get(DatabaseHandler db, int id) {
        Table_Checklists oRet = null;

        try {
            // Returns null when no row matches or the query fails.
            String sql = "SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " + FIELD_ID + "=" + id;
            Cursor rs = db.query(sql);
            try {
                if (rs != null && rs.getCount() > 0) {
                    if (rs.moveToFirst()) {
                        oRet = new Table_Checklists();
                        oRet.setData(rs);
                    }

                }
            } finally {
                if (rs != null) rs.close();
            }

        } catch (Exception ee) {
        }

        return oRet;
    }

    // Get checklist by Aircraft ID
    static public Table_Checklists getBy(DatabaseHandler db, int aircraftId) {
        Table_Checklists oRet = null;

        try {
            // With several checklists on one aircraft, whichever row the query returns first is
            // used, since there is no ORDER BY.
            String sql = "SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " + FIELD_AIRCRAFT_ID + "=" + aircraftId;
            Cursor rs = db.query(sql);
            try {
                if (rs != null && rs.getCount() > 0) {
                    if (rs.moveToFirst()) {
                        oRet = new Table_Checklists();
                        oRet.setData(rs);
                    }

                }
            } finally {
                if (rs != null) rs.close();
            }

        } catch (Exception ee) {
        }

        return oRet;
    }



    //builds the ID/NAME list
    //fetchAircrafts TRUE fetches the aircraft profiles first if no checklists are found
    //fetchAircrafts FALSE used if doing a recursive call - fetchAircrafts TRUE and then FALSE does not fetch
    static public ArrayList<Table_Checklists> getList(DatabaseHandler db, boolean fetchAircrafts) {

        try {
            return getList( db,  fetchAircrafts,  "");
        }
        catch(Exception ee){
        }
        return null;

    }

    //builds the ID/NAME list, sorted by checklist name
    //fetchAircrafts TRUE fetches the aircraft profiles first if no checklists are found
    //fetchAircrafts FALSE used if doing a recursive call - fetchAircrafts TRUE and then FALSE does not fetch
    static public ArrayList<Table_Checklists> getList(DatabaseHandler db, boolean fetchAircrafts, String where) {

        try {
            // where is inserted as is, so it must be empty or a full "WHERE ..." clause. The sort
            // is appended after it.
            String sql = "SELECT " + getAllFields() + " FROM " + TABLE_NAME + " " + where+" ";
            String sort=" ORDER BY "+FIELD_CHECKLIST_NAME;
            sql=sql+sort;
            Cursor rs = db.query(sql);
            try {
                if (rs != null && rs.getCount() > 0) {
                    ArrayList<Table_Checklists> ret = new ArrayList<>();
                    // A fresh cursor sits before the first row, so moveToNext visits every row,
                    // first one included.
                    while (rs.moveToNext()) {
                        Table_Checklists item = new Table_Checklists();
                        item.setData(rs);
                        ret.add(item);
                    }

                    // found the list
                    return ret;

                }
            } finally {
                if (rs != null) rs.close();
            }

            // do we need to fetch the aircraft names
            if (!fetchAircrafts) return null;

            // fetch all aircrafts
            Table_Aircrafts.getList(db, true);

            // get the checklist list recursively, but set fetchAircraft to FALSE so it won't fetch twice and cause an infinite loop
            return getList(db, false, where);
        } catch (Exception ee) {
        }
        return null;

    }

    //get the checklist name using the ID
    static public String getName(DatabaseHandler db, int id) {
        try {

            Table_Checklists oRet = get(db, id);
            if (oRet != null) {

                return oRet.getFieldChecklistName();

            }

        } catch (Exception ee) {
        }
        return "";
    }

    //get the checklist name using the ID (currentChecklist)
    static public String getDefaultName(DatabaseHandler db) {
        try {
            Table_Checklists oRet = get(db, getDefault(db));
            if (oRet != null) {
                return oRet.getFieldChecklistName();
            }
        } catch (Exception ee) {
        }
        return "";
    }

    //get the checklist ID (currentChecklist)
    //if not found/invalid, revert back to first one in list
    static public int getDefault(DatabaseHandler db) {
        try {

            // The preference holds the ID as text. The default "0" never matches a row, so it
            // falls through to the first checklist. A non-numeric value throws, and the method
            // returns 0.
            int checklistId = Integer.parseInt(Pref.init(db.mContext).getString(Pref.PREF_CURRENT_CHECKLIST, "0"));
            // do a quick get request, if null, look for another checklist
            if (Table_Checklists.get(db, checklistId) == null) {

                // get the list of checklists directly from the checklists table
                ArrayList<Table_Checklists> cklist = Table_Checklists.getList(db, true);

                // if we have records,
                // the first value is the one to select
                if (cklist != null && cklist.size() > 0) {
                    // Picks the first checklist in name order. If no checklists exist, the
                    // preference is left alone and the unmatched ID is returned.
                    Pref.init(db.mContext).setString(Pref.PREF_CURRENT_CHECKLIST, String.valueOf(cklist.get(0).getID()));
                }


                // reread the current checklist id
                checklistId = Integer.parseInt(Pref.init(db.mContext).getString(Pref.PREF_CURRENT_CHECKLIST, "0"));

            }
            return checklistId;

        } catch (Exception ee) {
        }

        return 0;

    }


    //
    // add the default sample checklist and its items
    //
    public static void addDefaultCheckList(DatabaseHandler db, int sampleAircraftId, String sampleChecklistName) {
        try {
            //create sample checklist
            Table_Checklists sampleCK = new Table_Checklists();
            // Saved before the items so sampleCkId is a real row ID.
            sampleCK.setFieldAircraftId(sampleAircraftId);
            sampleCK.setFieldChecklistName(sampleChecklistName);
            sampleCK.save(db);

            // set items
            int sampleCkId = sampleCK.getID();

            //1
            Table_ChecklistItems ckItem1 = new Table_ChecklistItems();
            ckItem1.setFieldChecklistId(sampleCkId);
            ckItem1.setFieldItemName("BEFORE START");
            ckItem1.setFieldItemFile("1_BEFORE_START.mp3");
            // "T" marks bundled audio, which saveAs shares instead of copying.
            ckItem1.setFieldItemIsAsset("T");
            ckItem1.setFieldItemDurn(32000);
            // Orders step by 10, leaving unused values between consecutive items.
            ckItem1.setFieldItemOrder(10);
            ckItem1.save(db);

            //2
            Table_ChecklistItems ckItem2 = new Table_ChecklistItems();
            ckItem2.setFieldChecklistId(sampleCkId);
            ckItem2.setFieldItemName("PRIMING ENGINE");
            ckItem2.setFieldItemFile("2_PRIMING_ENGINE.mp3");
            ckItem2.setFieldItemIsAsset("T");
            ckItem2.setFieldItemDurn(12000);
            ckItem2.setFieldItemOrder(20);
            ckItem2.save(db);

            //3
            Table_ChecklistItems ckItem3 = new Table_ChecklistItems();
            ckItem3.setFieldChecklistId(sampleCkId);
            ckItem3.setFieldItemName("STARTING ENGINE");
            ckItem3.setFieldItemFile("3_STARTING_ENGINE.mp3");
            ckItem3.setFieldItemIsAsset("T");
            ckItem3.setFieldItemDurn(66000);
            ckItem3.setFieldItemOrder(30);
            ckItem3.save(db);

            //4
            Table_ChecklistItems ckItem4 = new Table_ChecklistItems();
            ckItem4.setFieldChecklistId(sampleCkId);
            ckItem4.setFieldItemName("TAXYING");
            ckItem4.setFieldItemFile("4_TAXYING.mp3");
            ckItem4.setFieldItemIsAsset("T");
            ckItem4.setFieldItemDurn(18000);
            ckItem4.setFieldItemOrder(40);
            ckItem4.save(db);

            //5
            Table_ChecklistItems ckItem5 = new Table_ChecklistItems();
            ckItem5.setFieldChecklistId(sampleCkId);
            ckItem5.setFieldItemName("GROUND RUNUP");
            ckItem5.setFieldItemFile("5_GROUND_RUNUP.mp3");
            ckItem5.setFieldItemIsAsset("T");
            ckItem5.setFieldItemDurn(70000);
            ckItem5.setFieldItemOrder(50);
            ckItem5.save(db);

            //6
            Table_ChecklistItems ckItem6 = new Table_ChecklistItems();
            ckItem6.setFieldChecklistId(sampleCkId);
            ckItem6.setFieldItemName("BEFORE TAKEOFF");
            ckItem6.setFieldItemFile("6_BEFORE_TAKEOFF.mp3");
            ckItem6.setFieldItemIsAsset("T");
            ckItem6.setFieldItemDurn(116000);
            ckItem6.setFieldItemOrder(60);
            ckItem6.save(db);

            //7
            Table_ChecklistItems ckItem7 = new Table_ChecklistItems();
            ckItem7.setFieldChecklistId(sampleCkId);
            ckItem7.setFieldItemName("HOLDING POINT");
            ckItem7.setFieldItemFile("7_HOLDING_POINT.mp3");
            ckItem7.setFieldItemIsAsset("T");
            ckItem7.setFieldItemDurn(34000);
            ckItem7.setFieldItemOrder(70);
            ckItem7.save(db);

            //8
            Table_ChecklistItems ckItem8 = new Table_ChecklistItems();
            ckItem8.setFieldChecklistId(sampleCkId);
            ckItem8.setFieldItemName("BEFORE LANDING");
            ckItem8.setFieldItemFile("8_BEFORE_LANDING.mp3");
            ckItem8.setFieldItemIsAsset("T");
            ckItem8.setFieldItemDurn(43000);
            ckItem8.setFieldItemOrder(80);
            ckItem8.save(db);

            //9
            Table_ChecklistItems ckItem9 = new Table_ChecklistItems();
            ckItem9.setFieldChecklistId(sampleCkId);
            ckItem9.setFieldItemName("SHUT DOWN");
            ckItem9.setFieldItemFile("9_SHUT_DOWN.mp3");
            ckItem9.setFieldItemIsAsset("T");
            ckItem9.setFieldItemDurn(50000);
            ckItem9.setFieldItemOrder(90);
            ckItem9.save(db);

            // set default checklist id
            Pref.init(db.mContext).setString(Pref.PREF_CURRENT_CHECKLIST, String.valueOf(sampleCkId));

        } catch (Exception ee) {
        }
    }


    public static String getAllFields() {
        // The padding spaces let this string sit directly between "SELECT" and "FROM". Column
        // order matches the create script.
        return " " + FIELD_ID + ", "+FIELD_AIRCRAFT_ID+"," + FIELD_CHECKLIST_NAME + " ";
    }

    //
    // Return the table creation script
    //
    public static String getCreateTable() {

        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_AIRCRAFT_ID + " INTEGER," +
                FIELD_CHECKLIST_NAME + " VARCHAR(100)" +
                ")";

    }

    /**
     * No upgrade statements are defined for this table.
     */
    public static String[] getUpgradeTable() {
        return new String[]{
        };
    }


}
