/*
 * Maps one row of the aircrafts SQLite table onto an in-memory ContentValues map, and supplies the
 * static queries, deletion and schema SQL for that table. Every typed getter and setter reads or
 * writes the shared mData map under its column name, so save can pass that map straight to update
 * or insert. Rows are read with getAllFields into a Cursor and copied in by setData; an ID of zero
 * or less marks a row that is not yet stored. Saving, deleting and listing also keep the checklist
 * table in step with the aircraft rows, and getDefault keeps the current-aircraft preference
 * pointing at an existing row.
 */
package com.fendaria.aviationadvocate.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.utils.Pref;

import java.util.ArrayList;

public class Table_Aircrafts {

    /**
     * Holds every column value keyed by its column name, and is sent as-is to update and insert,
     * so each key put here must be a real column of the table. Getters unbox with getAsInteger or
     * getAsDouble, so a key that is absent or null throws when read; the constructor fills every
     * key to prevent that.
     */
    private ContentValues mData = new ContentValues();

    private static final String TABLE_NAME = "aircrafts";
    public static final String FIELD_ID = "ID";
    public static final String FIELD_AIRCRAFT_NAME = "AIRCRAFT_NAME";
    public static final String FIELD_REGISTRATION = "REGISTRATION";
    public static final String FIELD_ICAO_CODE = "ICAO_CODE";
    public static final String FIELD_MANUFACTURER = "MANUFACTURER";
    public static final String FIELD_MODEL = "MODEL";

    public static final String FIELD_UNIT_WEIGHT = "UNIT_WEIGHT";
    public static final String FIELD_UNIT_FUEL = "UNIT_FUEL";
    public static final String FIELD_UNIT_TAS = "UNIT_TAS";
    public static final String FIELD_UNIT_HEIGHT = "UNIT_HEIGHT";

    public static final String FIELD_EMPTY_WEIGHT = "EMPTY_WEIGHT";
    public static final String FIELD_MAXIMUM_WEIGHT = "MAXIMUM_WEIGHT";
    public static final String FIELD_FUEL_CAPACITY = "FUEL_CAPACITY";
    public static final String FIELD_FUEL_TYPE = "FUEL_TYPE";
    public static final String FIELD_FUEL_RESERVE = "FUEL_RESERVE";
    public static final String FIELD_FIXED_RESERVE_MINS = "FIXED_RESERVE_MINS";

    public static final String FIELD_TAXI_BURN = "TAXI_BURN";
    public static final String FIELD_CLIMB_BURN = "CLIMB_BURN";
    public static final String FIELD_CRUISE_BURN = "CRUISE_BURN";
    public static final String FIELD_HOVER_BURN = "HOVER_BURN";
    public static final String FIELD_HOLDING_BURN = "HOLDING_BURN";
    public static final String FIELD_REFUEL_AMOUNT = "REFUEL_AMOUNT";
    public static final String FIELD_AVERAGE_FUEL_FLOW = "AVERAGE_FUEL_FLOW";

    public static final String FIELD_CRUISE_TAS = "CRUISE_TAS";
    public static final String FIELD_CLIMB_TAS = "CLIMB_TAS";
    public static final String FIELD_DESCENT_TAS = "DESCENT_TAS";
    public static final String FIELD_GLIDE_TAS = "GLIDE_TAS";

    public static final String FIELD_STALL_SPEED_CLEAN_CONFIG = "STALL_SPEED_CLEAN_CONFIG";
    public static final String FIELD_STALL_SPEED_FLAPS_SELECTED = "STALL_SPEED_FLAPS_SELECTED";

    /**
     * Fills every column with a default so that all getters can unbox without a null. ID 0 marks
     * the object as unsaved, so the first save inserts it rather than updating.
     */
    public Table_Aircrafts()
    {
        setID(0);
        setFieldAircraftName("New Aircraft");
        setFieldRegistration("");
        setFieldICAOCode("");
        setFieldManufacturer("");
        setFieldModel("");

        setFieldUnitWeight("");
        setFieldUnitFuel("");
        setFieldUnitTAS("");
        setFieldUnitHeight("");

        setFieldEmptyWeight(0);
        setFieldMaximumWeight(0);
        setFieldFuelCapacity(0);
        setFieldFuelType(0);
        setFieldFuelReserve(0);
        setFieldFixedReserveMins(0);

        setFieldTaxiBurn(0);
        setFieldClimbBurn(0);
        setFieldCruiseBurn(0);
        setFieldHoverBurn(0);
        setFieldHoldingBurn(0);
        setFieldRefuelAmount(0);
        setFieldAverageFuelFlow(0);

        setFieldCruiseTAS(0);
        setFieldClimbTAS(0);
        setFieldDescentTAS(0);
        setFieldGlideTAS(0);

        setFieldStallSpeedCleanConfig(0);
        setFieldStallSpeedFlapsSelected(0);
    }

    /**
     * Copies the cursor's current row into mData. The cursor must already be moved onto a row and
     * must contain every column named here, which getAllFields guarantees. A null, empty or
     * not-yet-moved cursor (position -1) leaves the current values untouched.
     */
    public void setData(Cursor data)
    {
        if (data == null || data.getCount() == 0 || data.getPosition() < 0)
        {
            return;
        }

        // getColumnIndex gives -1 for a column missing from the query, and reading index -1 fails,
        // so every column read below must appear in the SELECT.
        setID(data.getInt(data.getColumnIndex(FIELD_ID)));
        setFieldAircraftName(data.getString(data.getColumnIndex(FIELD_AIRCRAFT_NAME)));
        setFieldRegistration(data.getString(data.getColumnIndex(FIELD_REGISTRATION)));
        setFieldICAOCode(data.getString(data.getColumnIndex(FIELD_ICAO_CODE)));
        setFieldManufacturer(data.getString(data.getColumnIndex(FIELD_MANUFACTURER)));
        setFieldModel(data.getString(data.getColumnIndex(FIELD_MODEL)));
        setFieldUnitWeight(data.getString(data.getColumnIndex(FIELD_UNIT_WEIGHT)));
        setFieldUnitFuel(data.getString(data.getColumnIndex(FIELD_UNIT_FUEL)));
        setFieldUnitTAS(data.getString(data.getColumnIndex(FIELD_UNIT_TAS)));
        setFieldUnitHeight(data.getString(data.getColumnIndex(FIELD_UNIT_HEIGHT)));
        setFieldEmptyWeight(data.getDouble(data.getColumnIndex(FIELD_EMPTY_WEIGHT)));
        setFieldMaximumWeight(data.getDouble(data.getColumnIndex(FIELD_MAXIMUM_WEIGHT)));
        setFieldFuelCapacity(data.getDouble(data.getColumnIndex(FIELD_FUEL_CAPACITY)));
        setFieldFuelType(data.getInt(data.getColumnIndex(FIELD_FUEL_TYPE)));
        setFieldFuelReserve(data.getDouble(data.getColumnIndex(FIELD_FUEL_RESERVE)));
        setFieldFixedReserveMins(data.getDouble(data.getColumnIndex(FIELD_FIXED_RESERVE_MINS)));
        setFieldTaxiBurn(data.getDouble(data.getColumnIndex(FIELD_TAXI_BURN)));
        setFieldClimbBurn(data.getDouble(data.getColumnIndex(FIELD_CLIMB_BURN)));
        setFieldCruiseBurn(data.getDouble(data.getColumnIndex(FIELD_CRUISE_BURN)));
        setFieldHoverBurn(data.getDouble(data.getColumnIndex(FIELD_HOVER_BURN)));
        setFieldHoldingBurn(data.getDouble(data.getColumnIndex(FIELD_HOLDING_BURN)));
        setFieldRefuelAmount(data.getDouble(data.getColumnIndex(FIELD_REFUEL_AMOUNT)));
        setFieldAverageFuelFlow(data.getDouble(data.getColumnIndex(FIELD_AVERAGE_FUEL_FLOW)));
        setFieldCruiseTAS(data.getDouble(data.getColumnIndex(FIELD_CRUISE_TAS)));
        setFieldClimbTAS(data.getDouble(data.getColumnIndex(FIELD_CLIMB_TAS)));
        setFieldDescentTAS(data.getDouble(data.getColumnIndex(FIELD_DESCENT_TAS)));
        setFieldGlideTAS(data.getDouble(data.getColumnIndex(FIELD_GLIDE_TAS)));
        setFieldStallSpeedCleanConfig(data.getDouble(data.getColumnIndex(FIELD_STALL_SPEED_CLEAN_CONFIG)));
        setFieldStallSpeedFlapsSelected(data.getDouble(data.getColumnIndex(FIELD_STALL_SPEED_FLAPS_SELECTED)));
    }

    /**
     * Merges the given values over mData. Keys not in the argument keep their current values, so a
     * partial map updates only those columns.
     */
    public void setData(ContentValues data) {
        mData.putAll(data);
    }

    /**
     * Returns the same map this object writes to, not a copy, so a caller's changes to it are also
     * sent by the next save.
     */
    public ContentValues getData() {
        return mData;
    }

    public void setID(int value) {
        mData.put(FIELD_ID, value);
    }

    /**
     * Unboxes the stored Integer; the constructor and setData always store an ID, and save
     * rewrites it after an insert.
     */
    public int getID() {
        return mData.getAsInteger(FIELD_ID);
    }

    public void setFieldAircraftName(String value) {
        mData.put(FIELD_AIRCRAFT_NAME, value);
    }

    public String getFieldAircraftName() {
        return mData.getAsString(FIELD_AIRCRAFT_NAME);
    }

    public void setFieldRegistration(String value) {
        mData.put(FIELD_REGISTRATION, value);
    }

    public String getFieldRegistration() {
        return mData.getAsString(FIELD_REGISTRATION);
    }

    public void setFieldICAOCode(String value) {
        mData.put(FIELD_ICAO_CODE, value);
    }

    public String getFieldICAOCode() {
        return mData.getAsString(FIELD_ICAO_CODE);
    }

    public void setFieldManufacturer(String value) {
        mData.put(FIELD_MANUFACTURER, value);
    }

    public String getFieldManufacturer() {
        return mData.getAsString(FIELD_MANUFACTURER);
    }

    public void setFieldModel(String value) {
        mData.put(FIELD_MODEL, value);
    }

    public String getFieldModel() {
        return mData.getAsString(FIELD_MODEL);
    }

    public void setFieldUnitWeight(String value) {
        mData.put(FIELD_UNIT_WEIGHT, value);
    }

    public String getFieldUnitWeight() {
        return mData.getAsString(FIELD_UNIT_WEIGHT);
    }

    public void setFieldUnitFuel(String value) {
        mData.put(FIELD_UNIT_FUEL, value);
    }

    public String getFieldUnitFuel() {
        return mData.getAsString(FIELD_UNIT_FUEL);
    }

    public void setFieldUnitTAS(String value) {
        mData.put(FIELD_UNIT_TAS, value);
    }

    public String getFieldUnitTAS() {
        return mData.getAsString(FIELD_UNIT_TAS);
    }

    public void setFieldUnitHeight(String value) {
        mData.put(FIELD_UNIT_HEIGHT, value);
    }

    public String getFieldUnitHeight() {
        return mData.getAsString(FIELD_UNIT_HEIGHT);
    }

    public void setFieldEmptyWeight(double value) {
        mData.put(FIELD_EMPTY_WEIGHT, value);
    }

    public double getFieldEmptyWeight() {
        return mData.getAsDouble(FIELD_EMPTY_WEIGHT);
    }

    public void setFieldMaximumWeight(double value) {
        mData.put(FIELD_MAXIMUM_WEIGHT, value);
    }

    public double getFieldMaximumWeight() {
        return mData.getAsDouble(FIELD_MAXIMUM_WEIGHT);
    }

    public void setFieldFuelCapacity(double value) {
        mData.put(FIELD_FUEL_CAPACITY, value);
    }

    public double getFieldFuelCapacity() {
        return mData.getAsDouble(FIELD_FUEL_CAPACITY);
    }

    public void setFieldFuelType(int value) {
        mData.put(FIELD_FUEL_TYPE, value);
    }

    /**
     * Fuel type is the only numeric column kept as an integer; every other measurement here is a
     * double.
     */
    public int getFieldFuelType() {
        return mData.getAsInteger(FIELD_FUEL_TYPE);
    }

    public void setFieldFuelReserve(double value) {
        mData.put(FIELD_FUEL_RESERVE, value);
    }

    public double getFieldFuelReserve() {
        return mData.getAsDouble(FIELD_FUEL_RESERVE);
    }

    public void setFieldFixedReserveMins(double value) {
        mData.put(FIELD_FIXED_RESERVE_MINS, value);
    }

    public double getFieldFixedReserveMins() {
        return mData.getAsDouble(FIELD_FIXED_RESERVE_MINS);
    }

    public void setFieldTaxiBurn(double value) {
        mData.put(FIELD_TAXI_BURN, value);
    }

    public double getFieldTaxiBurn() {
        return mData.getAsDouble(FIELD_TAXI_BURN);
    }

    public void setFieldClimbBurn(double value) {
        mData.put(FIELD_CLIMB_BURN, value);
    }

    public double getFieldClimbBurn() {
        return mData.getAsDouble(FIELD_CLIMB_BURN);
    }

    public void setFieldCruiseBurn(double value) {
        mData.put(FIELD_CRUISE_BURN, value);
    }

    public double getFieldCruiseBurn() {
        return mData.getAsDouble(FIELD_CRUISE_BURN);
    }

    public void setFieldHoverBurn(double value) {
        mData.put(FIELD_HOVER_BURN, value);
    }

    public double getFieldHoverBurn() {
        return mData.getAsDouble(FIELD_HOVER_BURN);
    }

    public void setFieldHoldingBurn(double value) {
        mData.put(FIELD_HOLDING_BURN, value);
    }

    public double getFieldHoldingBurn() {
        return mData.getAsDouble(FIELD_HOLDING_BURN);
    }

    public void setFieldRefuelAmount(double value) {
        mData.put(FIELD_REFUEL_AMOUNT, value);
    }

    public double getFieldRefuelAmount() {
        return mData.getAsDouble(FIELD_REFUEL_AMOUNT);
    }

    public void setFieldAverageFuelFlow(double value) {
        mData.put(FIELD_AVERAGE_FUEL_FLOW, value);
    }

    public double getFieldAverageFuelFlow() {
        return mData.getAsDouble(FIELD_AVERAGE_FUEL_FLOW);
    }

    public void setFieldCruiseTAS(double value) {
        mData.put(FIELD_CRUISE_TAS, value);
    }

    public double getFieldCruiseTAS() {
        return mData.getAsDouble(FIELD_CRUISE_TAS);
    }

    public void setFieldClimbTAS(double value) {
        mData.put(FIELD_CLIMB_TAS, value);
    }

    public double getFieldClimbTAS() {
        return mData.getAsDouble(FIELD_CLIMB_TAS);
    }

    public void setFieldDescentTAS(double value) {
        mData.put(FIELD_DESCENT_TAS, value);
    }

    public double getFieldDescentTAS() {
        return mData.getAsDouble(FIELD_DESCENT_TAS);
    }

    public void setFieldGlideTAS(double value) {
        mData.put(FIELD_GLIDE_TAS, value);
    }

    public double getFieldGlideTAS() {
        return mData.getAsDouble(FIELD_GLIDE_TAS);
    }

    public void setFieldStallSpeedCleanConfig(double value) {
        mData.put(FIELD_STALL_SPEED_CLEAN_CONFIG, value);
    }

    public double getFieldStallSpeedCleanConfig() {
        return mData.getAsDouble(FIELD_STALL_SPEED_CLEAN_CONFIG);
    }

    public void setFieldStallSpeedFlapsSelected(double value) {
        mData.put(FIELD_STALL_SPEED_FLAPS_SELECTED, value);
    }

    public double getFieldStallSpeedFlapsSelected() {
        return mData.getAsDouble(FIELD_STALL_SPEED_FLAPS_SELECTED);
    }

    /**
     * Saves the row and also creates or renames the aircraft's checklist.
     */
    public void save(DatabaseHandler Db)
    {
        save(Db, true);
    }

    /**
     * Updates the row when it already has an ID and inserts it otherwise. The ID key is removed
     * before insert so the AUTOINCREMENT key chooses the value, and the value insert returns is
     * stored back so later saves update that row. With checkForAutoCheckList true, the aircraft's
     * checklist is fetched or created and renamed to match the aircraft name. Callers that link or
     * create the checklist themselves pass false so that no second checklist appears for the new
     * ID.
     */
    public void save(DatabaseHandler Db, boolean checkForAutoCheckList)
    {
        if(getID() > 0){
            // The ID goes in as a bound argument string, e.g. ID 12 binds "12" to ID=?.
            Db.update(TABLE_NAME, mData, FIELD_ID + "=?", new String[]{ getID() + "" });
        }else{
            mData.remove(FIELD_ID);
            setID((int)Db.insert(TABLE_NAME, FIELD_ID, mData));
        }

        // Runs after the insert, so getID already holds the new row's ID when a checklist is
        // created for it.
        if(checkForAutoCheckList)
        {
            Table_Checklists tableCheckLists = Table_Checklists.getBy(Db, getID());

            if(tableCheckLists == null)
            {
                tableCheckLists = new Table_Checklists();
                tableCheckLists.setFieldAircraftId(getID());
            }

            tableCheckLists.setFieldChecklistName(getFieldAircraftName());
            tableCheckLists.save(Db);
        }
    }

    /**
     * Asks for confirmation in a dialog showing the aircraft's name, then deletes the aircraft and
     * its checklists, and runs after only if that delete returns true. Db.mContext must be able to
     * show a dialog. If no row has this ID, get returns null, the name lookup throws, and the
     * catch returns without showing any dialog.
     */
    public static void delete(final DatabaseHandler Db, final int ID, final Runnable after){
        try {
            Table_Aircrafts tableAircrafts = get(Db, ID);
            new AlertDialog.Builder(Db.mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(Db.mContext.getString(R.string.message_confirm_delete_name, tableAircrafts.getFieldAircraftName()))
                    .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Both ID and after are captured from the enclosing call, which is why
                            // the parameters are final.
                            if(delete(Db, ID) && after != null)
                            {
                                after.run();
                            }
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        }catch (Exception ex){}
    }

    /**
     * Deletes the aircraft row, then every checklist linked to its ID. The result is true whenever
     * no exception is thrown, including when no row matched the ID; it is false only when the
     * database or the checklist delete throws.
     */
    public static boolean delete(DatabaseHandler Db, int ID) {
        try {
            SQLiteDatabase sqLiteDatabase = Db.getWritableDatabase();
            sqLiteDatabase.delete(TABLE_NAME, FIELD_ID + "=?",
                    new String[]{ID + ""});
            //Now we must delete the CheckList
            Table_Checklists.deleteByAID(Db, ID);
            return true;
        }catch (Exception ex){}
        return false;
    }

    /**
     * Returns the aircraft with the given ID, or null when no row matches or the query throws. The
     * ID is an int, so it is written straight into the SQL text. The cursor is closed in finally
     * on every path, after setData has already copied its values out.
     */
    public static Table_Aircrafts get(DatabaseHandler Db, int ID) {
        Cursor data = null;
        try
        {
            String SQL = "SELECT " + getAllFields() +
                    " FROM " + TABLE_NAME +
                    " WHERE " + FIELD_ID + "=" + ID;
            data = Db.query(SQL);
            // moveToFirst is required because setData ignores a cursor still at position -1.
            if(data != null && data.getCount() > 0 && data.moveToFirst()) {
                Table_Aircrafts table = new Table_Aircrafts();
                table.setData(data);
                return table;
            }
        }catch (Exception ex){}
        finally {
            if(data != null){
                try{
                    data.close();
                }catch (Exception ex) {}
            }
        }
        return null;
    }

    /**
     * Returns all aircraft sorted by name, or null when none exist and no repair was asked for, or
     * when an error occurs. With fixForAircrafts true, checklists and aircraft are linked first.
     * If the table is still empty, a default aircraft is created, made the current aircraft and
     * given its default checklist, and the list is read again.
     */
    public static ArrayList<Table_Aircrafts> getList(DatabaseHandler Db, boolean fixForAircrafts) {
        Cursor data = null;
        try
        {
            // The repair runs before the SELECT so that aircraft it creates for unlinked
            // checklists appear in the list.
            if(fixForAircrafts) {
                fixForAircrafts(Db);
            }

            String SQL = "SELECT " + getAllFields() +
                    " FROM " + TABLE_NAME +
                    " ORDER BY " + FIELD_AIRCRAFT_NAME;
            data = Db.query(SQL);

            if(data != null && data.getCount() > 0) {
                ArrayList<Table_Aircrafts> list = new ArrayList<>();
                // moveToNext on a fresh cursor goes to the first row, so no separate moveToFirst
                // is needed.
                while(data.moveToNext())
                {
                    Table_Aircrafts table = new Table_Aircrafts();
                    table.setData(data);
                    list.add(table);
                }
                return list;
            }else if(fixForAircrafts){
                //No aircraft exists yet, so create a default one
                Table_Aircrafts defaults = new Table_Aircrafts();
                defaults.setFieldAircraftName("PA-38 Tomahawk");
                // Saved with false because addDefaultCheckList below creates this aircraft's
                // checklist; the checklist sync in save would otherwise add a second one.
                defaults.save(Db,false);

                Pref init = Pref.init(Db.mContext);
                init.setString(Pref.PREF_CURRENT_AIRCRAFT, defaults.getID() + "");
                Table_Checklists.addDefaultCheckList(Db, defaults.getID(), defaults.getFieldAircraftName());

                // Called with false so that an empty result cannot start another round of default
                // creation.
                return getList(Db, false);
            }
        }catch (Exception ex){}
        finally {
            if(data != null){
                try{
                    data.close();
                }catch (Exception ex) {}
            }
        }
        return null;
    }

    /**
     * Gives the aircraft's name, or an empty string when the ID matches no row.
     */
    public static String getName(DatabaseHandler Db, int ID)
    {
        try{
            Table_Aircrafts table = get(Db, ID);
            if (table != null) {
                return table.getFieldAircraftName();
            }
        }catch (Exception ex){}
        return "";
    }

    /**
     * Gives the name of the aircraft that getDefault picks, or an empty string when none can be
     * found.
     */
    public static String getDefaultName(DatabaseHandler Db)
    {
        try{
            Table_Aircrafts table = get(Db, getDefault(Db));
            if (table != null) {
                return table.getFieldAircraftName();
            }
        }catch (Exception ex){}
        return "";
    }

    /**
     * Returns the ID of the current aircraft as kept in preferences. If that ID no longer matches
     * a row, the list is loaded with repair, which can create a default aircraft, and the first
     * aircraft by name becomes current. For example, a stored "7" whose row was deleted, with
     * aircraft named "Alpha" (ID 3) and "Bravo" (ID 5), stores and returns 3. Any exception, such
     * as a stored value that is not a number, gives 0.
     */
    public static int getDefault(DatabaseHandler Db)
    {
        try{
            Pref init = Pref.init(Db.mContext);
            int ID = Integer.parseInt(init.getString(Pref.PREF_CURRENT_AIRCRAFT, "0"));

            Table_Aircrafts defaults = get(Db, ID);

            // A stored ID of 0 also lands here, because no AUTOINCREMENT row has ID 0.
            if(defaults == null) {
                ArrayList<Table_Aircrafts> aircrafts = Table_Aircrafts.getList(Db, true);

                if(aircrafts != null && aircrafts.size() > 0)
                {
                    //Make the first in list as default
                    defaults = aircrafts.get(0);
                    init.setString(Pref.PREF_CURRENT_AIRCRAFT, defaults.getID() + "");
                }

                // Read again from preferences rather than from defaults, because getList may
                // itself have stored a newly created aircraft's ID. If the list came back empty,
                // the stale stored value is returned unchanged.
                ID = Integer.parseInt(init.getString(Pref.PREF_CURRENT_AIRCRAFT, "0"));
            }

            return ID;
        }catch (Exception ex){}

        return 0;
    }

    /**
     * Makes the aircraft and checklist tables agree in two passes: each aircraft gets a checklist
     * named after it, then each checklist with aircraft ID 0 gets a new aircraft named after the
     * checklist and is linked to it. Each pass has its own try, so a failure in the first still
     * lets the second run.
     */
    public static void fixForAircrafts(DatabaseHandler Db)
    {
        try{
            //Make sure every aircraft has a checklist
            ArrayList<Table_Aircrafts> aircrafts = getList(Db, false);

            if(aircrafts != null && aircrafts.size() > 0)
            {
                for (Table_Aircrafts aircraft : aircrafts)
                {
                    Table_Checklists tableCheckLists = Table_Checklists.getBy(Db, aircraft.getID());

                    // Existing checklists are left as they are; only aircraft without one get a
                    // new checklist.
                    if(tableCheckLists == null)
                    {
                        tableCheckLists = new Table_Checklists();
                        tableCheckLists.setFieldAircraftId(aircraft.getID());
                        tableCheckLists.setFieldChecklistName(aircraft.getFieldAircraftName());
                        tableCheckLists.save(Db);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            //Create an aircraft for every checklist that has none
            ArrayList<Table_Checklists> checkLists = Table_Checklists.getList(Db, false, " WHERE " + Table_Checklists.FIELD_AIRCRAFT_ID + "=0 ");

            if(checkLists != null && checkLists.size() > 0)
            {
                for (Table_Checklists checkList : checkLists)
                {
                    Table_Aircrafts tableAircrafts = new Table_Aircrafts();
                    tableAircrafts.setFieldAircraftName(checkList.getFieldChecklistName());
                    // Saved with false because the checklist below is linked to this new ID; the
                    // checklist sync in save would find no checklist for it yet and create a
                    // duplicate.
                    tableAircrafts.save(Db,false);

                    // The new aircraft already has its ID here, since save stores the ID that
                    // insert returned.
                    checkList.setFieldAircraftId(tableAircrafts.getID());
                    checkList.save(Db);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lists every column that setData reads, with commas between names, for use in a SELECT. A
     * column added to the table must be added here and to setData, or reading it fails.
     */
    public static String getAllFields()
    {
        return " " + FIELD_ID + ", "
                + FIELD_AIRCRAFT_NAME + ", "
                + FIELD_REGISTRATION + " ,"
                + FIELD_ICAO_CODE + " ,"
                + FIELD_MANUFACTURER + " ,"
                + FIELD_MODEL + " ,"
                + FIELD_UNIT_WEIGHT + " ,"
                + FIELD_UNIT_FUEL + " ,"
                + FIELD_UNIT_TAS + " ,"
                + FIELD_UNIT_HEIGHT + " ,"
                + FIELD_EMPTY_WEIGHT + " ,"
                + FIELD_MAXIMUM_WEIGHT + " ,"
                + FIELD_FUEL_CAPACITY + " ,"
                + FIELD_FUEL_TYPE + " ,"
                + FIELD_FUEL_RESERVE + " ,"
                + FIELD_FIXED_RESERVE_MINS + " ,"
                + FIELD_TAXI_BURN + " ,"
                + FIELD_CLIMB_BURN + " ,"
                + FIELD_CRUISE_BURN + " ,"
                + FIELD_HOVER_BURN + " ,"
                + FIELD_HOLDING_BURN + " ,"
                + FIELD_REFUEL_AMOUNT + " ,"
                + FIELD_AVERAGE_FUEL_FLOW + " ,"
                + FIELD_CRUISE_TAS + " ,"
                + FIELD_CLIMB_TAS + " ,"
                + FIELD_DESCENT_TAS + " ,"
                + FIELD_GLIDE_TAS + " ,"
                + FIELD_STALL_SPEED_CLEAN_CONFIG + " ,"
                + FIELD_STALL_SPEED_FLAPS_SELECTED + " ";
    }

    /**
     * Builds the CREATE TABLE statement. Column names match the FIELD constants, and the types
     * match the getters: VARCHAR for strings, INTEGER for ID and fuel type, DOUBLE for the rest.
     * IF NOT EXISTS makes running it again harmless.
     */
    public static String getCreateTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("

                + FIELD_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        
                + FIELD_AIRCRAFT_NAME + " VARCHAR(100),"

                + FIELD_REGISTRATION + " VARCHAR(100),"

                + FIELD_ICAO_CODE + " VARCHAR(100),"

                + FIELD_MANUFACTURER + " VARCHAR(100),"

                + FIELD_MODEL + " VARCHAR(100),"

                + FIELD_UNIT_WEIGHT + " VARCHAR(10),"

                + FIELD_UNIT_FUEL + " VARCHAR(10),"

                + FIELD_UNIT_TAS + " VARCHAR(10),"

                + FIELD_UNIT_HEIGHT + " VARCHAR(10),"

                + FIELD_EMPTY_WEIGHT + " DOUBLE,"

                + FIELD_MAXIMUM_WEIGHT + " DOUBLE,"

                + FIELD_FUEL_CAPACITY + " DOUBLE,"

                + FIELD_FUEL_TYPE + " INTEGER,"

                + FIELD_FUEL_RESERVE + " DOUBLE,"

                + FIELD_FIXED_RESERVE_MINS + " DOUBLE,"

                + FIELD_TAXI_BURN + " DOUBLE,"

                + FIELD_CLIMB_BURN + " DOUBLE,"

                + FIELD_CRUISE_BURN + " DOUBLE,"

                + FIELD_HOVER_BURN + " DOUBLE,"

                + FIELD_HOLDING_BURN + " DOUBLE,"

                + FIELD_REFUEL_AMOUNT + " DOUBLE,"

                + FIELD_AVERAGE_FUEL_FLOW + " DOUBLE,"

                + FIELD_CRUISE_TAS + " DOUBLE,"

                + FIELD_CLIMB_TAS + " DOUBLE,"

                + FIELD_DESCENT_TAS + " DOUBLE,"

                + FIELD_GLIDE_TAS + " DOUBLE,"

                + FIELD_STALL_SPEED_CLEAN_CONFIG + " DOUBLE,"

                + FIELD_STALL_SPEED_FLAPS_SELECTED + " DOUBLE)";
    }

    /**
     * Statements that add the four unit columns to a table created before they existed. SQLite
     * rejects adding a column that already exists, so these suit only tables that lack them. Rows
     * present before the upgrade hold NULL in these columns until they are saved again.
     */
    public static String[] getUpgradeTable() {
        return new String[]{
                "ALTER TABLE " +
                        TABLE_NAME +
                        " ADD COLUMN " +
                        FIELD_UNIT_WEIGHT +
                        " VARCHAR(10)",

                "ALTER TABLE " +
                        TABLE_NAME +
                        " ADD COLUMN " +
                        FIELD_UNIT_FUEL +
                        " VARCHAR(10)",

                "ALTER TABLE " +
                        TABLE_NAME +
                        " ADD COLUMN " +
                        FIELD_UNIT_TAS +
                        " VARCHAR(10)",

                "ALTER TABLE " +
                        TABLE_NAME +
                        " ADD COLUMN " +
                        FIELD_UNIT_HEIGHT +
                        " VARCHAR(10)",
        };
    }
}
