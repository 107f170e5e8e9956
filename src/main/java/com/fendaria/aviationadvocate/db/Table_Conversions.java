/*
 * Maps rows of the conversions table to objects and seeds the table with default groups. Each row
 * is a named group of units with a rounding value and a sort order, and each object holds one row
 * in a ContentValues map. An object is filled by setData(Cursor) or the setters and written back
 * by save, which updates when ID is positive and inserts otherwise. The static readers go through
 * get or getList, and getList first calls addNewUnitsIf and, when asked, initData. Reading an
 * empty table therefore fills it with the default groups and their Table_ConversionUnits rows
 * before returning them.
 */
package com.fendaria.aviationadvocate.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.fendaria.aviationadvocate.R;

import java.util.ArrayList;

public class Table_Conversions {

    /**
     * All of the object's state lives here, keyed by the FIELD_ column names, so the same map is
     * what save hands to insert or update.
     */
    private ContentValues mData = new ContentValues();
    /**
     * The column names double as the keys of mData, so the map can go to insert or update without
     * renaming.
     */
    public static final String TABLE_NAME = "conversions";
    public static final String FIELD_ID = "ID";
    public static final String FIELD_ITEM_NAME = "ITEM_NAME";
    public static final String FIELD_ITEM_ROUND = "ITEM_ROUND";
    public static final String FIELD_ITEM_ORDER = "ITEM_ORDER";

    /**
     * Group names stored in ITEM_NAME. The is* tests and addNewUnitsIf match rows by these exact
     * strings, so changing a constant stops rows already stored under the old text from matching.
     */
    public static final String CNV_NAME_SPEED_DISTANCE = "Distance & Time";
    public static final String CNV_NAME_MACH = "Mach";
    /**
     * CNV_NAME_SPEED holds "SpeedEx" while CNV_NAME_SPEEDS holds "Speed", so isSpeed matches the
     * group with Altitude, IAS and TAS units, not the kph, mph and knot group.
     */
    public static final String CNV_NAME_SPEED = "SpeedEx";
    public static final String CNV_NAME_TEMPERATURE = "Temperature";
    public static final String CNV_NAME_ALTIMETRY = "Altimetry";
    public static final String CNV_NAME_WEIGHT = "Weight";
    public static final String CNV_NAME_FUEL = "Fuel Unit";
    public static final String CNV_NAME_OIL = "Oil Unit";
    public static final String CNV_NAME_HEIGHT = "Feet & Meters";
    public static final String CNV_NAME_SPEEDS = "Speed";
    public static final String CNV_NAME_TAS = "TAS";
    public static final String CNV_NAME_DISTANCE = "Distance";

    //------------------------------------------------------------------------------------------------------------------------
    //-----         General Functions
    //------------------------------------------------------------------------------------------------------------------------
    public Table_Conversions(){
        // All four keys are filled so every getter finds a value on a new object. ID 0 marks the
        // object as not yet stored, which save turns into an insert.
        setID( 0 );
        setFieldItemName( "" );
        setFieldItemRound( 0 );
        setFieldItemOrder( 0  );
    }

    public void setData( Cursor cursor ){
        // getPosition() is -1 until the cursor is moved, so a cursor not yet positioned on a row
        // leaves the object unchanged. The lookups below need all four columns in the query, which
        // getAllFields supplies.
        if( cursor == null || cursor.getCount() == 0 || cursor.getPosition() < 0 ) return;
        setID( cursor.getInt( cursor.getColumnIndex( FIELD_ID ) ) );
        setFieldItemName( cursor.getString( cursor.getColumnIndex( FIELD_ITEM_NAME ) ) );
        setFieldItemRound( cursor.getInt( cursor.getColumnIndex( FIELD_ITEM_ROUND ) ) );
        setFieldItemOrder( cursor.getInt( cursor.getColumnIndex( FIELD_ITEM_ORDER ) ) );
    }

    public void setData( ContentValues values ){
        // Merges rather than replaces: keys present in values overwrite, and keys absent from
        // values keep their current entries.
        mData.putAll( values );
    }

    public ContentValues getData(){
        // Returns the field itself, so changes made through it show up in the getters and in the
        // next save.
        return mData;
    }

    public void setID( int id ){
        mData.put( FIELD_ID, id );
    }

    public int getID(){
        return mData.getAsInteger( FIELD_ID );
    }

    public void setFieldItemName( String value ) {
        mData.put( FIELD_ITEM_NAME, value );
    }

    public String getFieldItemName() {
        return mData.getAsString( FIELD_ITEM_NAME );
    }

    public void setFieldItemRound( int value ) {
        mData.put( FIELD_ITEM_ROUND, value );
    }

    public int getFieldItemRound() {
        return mData.getAsInteger( FIELD_ITEM_ROUND );
    }

    public void setFieldItemOrder( int value ) {
        mData.put( FIELD_ITEM_ORDER, value );
    }

    public int getFieldItemOrder() {
        return mData.getAsInteger( FIELD_ITEM_ORDER );
    }

    public void save( DatabaseHandler dataAccess ){
        // SQLite AUTOINCREMENT ids start at 1, so a positive ID means a stored row and 0 means a
        // new object.
        if( getID() > 0 ){
            // Every key in mData is written, ID included, which sets ID to the value it already
            // has.
            dataAccess.update( TABLE_NAME, mData, FIELD_ID + "=?", new String[]{ getID() + ""});
        }else{
            // The ID key is removed so the insert does not write 0 and the table assigns the next
            // AUTOINCREMENT id.
            mData.remove( FIELD_ID );
            // The returned id is stored back, so a second save of the same object updates that row
            // instead of inserting another.
            setID( (int) dataAccess.insert( TABLE_NAME, FIELD_ID, mData ) );
        }
    }

    public static void delete( DatabaseHandler dataAccess, int id, Runnable runnable ){
        try{
            // The row is read only to show its name in the message. If no row has this id, it is
            // null, the call on it throws, the catch swallows that and no dialog appears.
            Table_Conversions it = get( dataAccess, id );
            AlertDialog.Builder builder = new AlertDialog.Builder( dataAccess.mContext );
            builder
                .setTitle( R.string.label_confirm )
                .setMessage( dataAccess.mContext.getString( R.string.message_confirm_delete_name, it.getFieldItemName() ) )
                .setPositiveButton( R.string.action_delete, ( dialog, which ) -> {
                    // runnable runs only when the confirmed delete reports success. Cancel has no
                    // listener, so it only closes the dialog and nothing is deleted.
                    if( delete( dataAccess , id ) ){
                        if( runnable != null ) runnable.run();
                    }
                })
                .setNegativeButton( R.string.action_cancel, null )
                .show();
        }catch ( Exception ignored ){ }
    }

    public static boolean delete( DatabaseHandler dataAccess, int id  ){
        try{
            // Reaching the return means only that the delete did not throw. An id that matches no
            // row also returns true.
            dataAccess.getWritableDatabase().delete(TABLE_NAME, FIELD_ID + "=?", new String[]{id + ""});
            return  true;
        }catch ( Exception ignored ){}
        return false;
    }

    public static Table_Conversions get( DatabaseHandler dataAccess, int id ){
        Table_Conversions it = null;
        Cursor cursor = null;
        try{
            // id is an int, so it goes into the SQL without quoting. getAllFields pads itself with
            // spaces, so the pieces join into valid SQL.
            String sql = "SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " + FIELD_ID + "=" + id;
            cursor = dataAccess.query( sql );
            if( cursor != null && cursor.getCount() > 0){
                if( cursor.moveToFirst() ){
                    it = new Table_Conversions();
                    it.setData( cursor );
                }
            }
        }catch ( Exception ignored ) {
            // Any failure in the query or in setData gives null, the same result as no matching
            // row.
            it = null;
        }finally {
            if( cursor != null ){
                try { cursor.close(); }catch ( Exception ignored ) { }
            }
        }
        return it;
    }

    public static Table_Conversions getByName( DatabaseHandler dataAccess, String name ){
        try{
            // sqlEscapeString wraps the name in single quotes and doubles any quote inside it.
            // String.valueOf turns a null name into the text "null", so a null name looks up a row
            // with that name.
            String where = " WHERE " + FIELD_ITEM_NAME + "=" + DatabaseUtils.sqlEscapeString( String.valueOf( name ) );
            // needInitData is true, so a lookup on an empty table seeds the defaults first. With
            // duplicate names, the row with the lowest ITEM_ORDER wins, because getList sorts by
            // it.
            ArrayList<Table_Conversions> list = getList( dataAccess, where, true );
            if( list == null || list.size() == 0 ) return null;
            return list.get( 0 );
        }catch ( Exception ignored ) { }
        return null;
    }

    /**
     * where is pasted between the table name and ORDER BY, so it must be empty or a complete WHERE
     * clause. The result is null if anything throws, and otherwise a list, possibly empty, sorted
     * by ITEM_ORDER ascending.
     */
    public static ArrayList<Table_Conversions> getList( DatabaseHandler dataAccess, String where, boolean needInitData ){
        ArrayList<Table_Conversions> list = null;
        Cursor cursor = null;
        try{
            // This runs before every list query, so a table of groups without a TAS row gets one
            // here. An empty table gets none, so the query below finds nothing and initData seeds
            // it with every group, TAS included.
            addNewUnitsIf( dataAccess );
            list = new ArrayList<>();
            // Example with an empty where on an empty table: addNewUnitsIf adds nothing and this
            // query finds no rows. initData then writes ten groups and TAS. The recursive call's
            // addNewUnitsIf finds TAS and adds nothing, so the call returns eleven groups ordered
            // 10 to 100.
            cursor = dataAccess.query( "SELECT " + getAllFields() + " FROM " + TABLE_NAME + " " + where + " ORDER BY " + FIELD_ITEM_ORDER );
            if( cursor != null && cursor.getCount() > 0 ){
                // A new query cursor sits before the first row, so moveToNext visits every row
                // starting from the first.
                while ( cursor.moveToNext() ){
                    Table_Conversions it = new Table_Conversions();
                    it.setData( cursor );
                    list.add( it );
                }
            }else if( needInitData ){
                // initData seeds an empty table only, so a name that no row has adds nothing.
                initData( dataAccess );
                // Passing false caps this at one query more: if the rows are still missing after
                // initData, the second call returns an empty list.
                return getList( dataAccess, where, false );
            }
        }catch ( Exception ignored ) {
            // null, rather than an empty list, marks a failure, so callers must check for both.
            return null;
        }finally {
            if( cursor != null ){
                try { cursor.close(); }catch ( Exception ignored ) { }
            }
        }
        return list;
    }

    public boolean isSpecial(){
        return isSpecial( getFieldItemName() );
    }

    public static boolean isSpecial( String itemName ){
        // True for five names: Distance & Time, Mach, SpeedEx, Temperature and Altimetry.
        // TextUtils.equals treats null against a name as different, so a null name is never
        // special.
        return TextUtils.equals( itemName, CNV_NAME_SPEED_DISTANCE ) ||
                TextUtils.equals( itemName, CNV_NAME_MACH ) ||
                TextUtils.equals( itemName, CNV_NAME_SPEED ) ||
                TextUtils.equals( itemName, CNV_NAME_TEMPERATURE ) ||
                TextUtils.equals( itemName, CNV_NAME_ALTIMETRY );
    }

    /**
     * Each instance test reads ITEM_NAME from mData and passes it to the static test of the same
     * name, which matches one exact string.
     */
    public boolean isTemperature(){
        return isTemperature( getFieldItemName() );
    }

    public static boolean isTemperature( String itemName ) {
        return TextUtils.equals( itemName, CNV_NAME_TEMPERATURE );
    }

    public boolean isMach() {
        return isMach( getFieldItemName() );
    }

    public static boolean isMach( String itemName ) {
        return TextUtils.equals( itemName, CNV_NAME_MACH );
    }

    public boolean isSpeedDistanceTime(){
        return isSpeedDistanceTime( getFieldItemName() );
    }

    public static boolean isSpeedDistanceTime( String itemName ){
        return TextUtils.equals( itemName, CNV_NAME_SPEED_DISTANCE );
    }

    public boolean isSpeed(){
        return isSpeed( getFieldItemName() );
    }

    /**
     * Matches "SpeedEx" only; the group stored as "Speed" returns false here.
     */
    public static boolean isSpeed( String itemName ){
        return TextUtils.equals( itemName, CNV_NAME_SPEED );
    }

    public boolean isAltimetry(){
        return isAltimetry( getFieldItemName() );
    }

    public static boolean isAltimetry( String itemName ){
        return TextUtils.equals( itemName, CNV_NAME_ALTIMETRY );
    }

    /**
     * Returns one above the highest ITEM_ORDER, which places a new group last. After seeding, the
     * top order is 100 (TAS), so the result is 101. An empty table or a failed query gives 1.
     */
    public static int maxOrder( DatabaseHandler dataAccess ){
        Cursor cursor = null;
        try{
            String sql = "SELECT " + FIELD_ITEM_ORDER + " FROM " + Table_Conversions.TABLE_NAME + "  ORDER BY " + FIELD_ITEM_ORDER + " DESC LIMIT 1";
            cursor = dataAccess.query( sql );
            if( cursor != null && cursor.getCount() > 0){
                if( cursor.moveToFirst() ){
                    int order = cursor.getInt( 0 );
                    return order + 1;
                }
            }
        }catch ( Exception ignored ) {
        }finally {
            if( cursor != null ){
                try { cursor.close();}catch ( Exception ignored ) { }
            }
        }
        return 1;
    }

    /**
     * Writes ten groups with their units, then TAS through addNewUnitsIf. Group orders run 10 to
     * 90 with Oil at 25, units within a group use 10, 20, 30 and 40, and Fuel and Oil store
     * ITEM_ROUND 2 while every other group stores 0.
     */
    public static void initData( DatabaseHandler dataAccess ){
        // Any exception ends seeding where it happened and is swallowed. The groups already
        // written make the table non-empty, so later calls do not seed it again.
        try{
            // A table that already holds groups is not seeded again.
            if( DatabaseUtils.queryNumEntries( dataAccess.getReadableDatabase(), TABLE_NAME ) > 0 ) return;
            //--- Weight
            Table_Conversions weight = new Table_Conversions();
            weight.setFieldItemName( CNV_NAME_WEIGHT );
            weight.setFieldItemRound( 0 );
            weight.setFieldItemOrder( 10 );
            // The group must be saved before its units are built, because only save gives it an
            // id.
            weight.save( dataAccess );
            // Read after save, this is the id just assigned. Each unit below stores it as its
            // conversion id, which ties the units to this group.
            int weightId = weight.getID();
            Table_ConversionUnits weightPound = new Table_ConversionUnits();
                weightPound.setFieldConversionId( weightId );
                weightPound.setFieldUnitName( "Pound" );
                weightPound.setFieldUnitUnit( "lb" );
                // The first unit of every group here except Temperature has factor 1.0.
                weightPound.setFieldUnitFactor( 1.0 );
                weightPound.setFieldUnitOrder( 10 );
            weightPound.save( dataAccess );
            Table_ConversionUnits weightKilogram = new Table_ConversionUnits();
                weightKilogram.setFieldConversionId( weightId );
                weightKilogram.setFieldUnitName( "Kilogram" );
                weightKilogram.setFieldUnitUnit( "Kg" );
                weightKilogram.setFieldUnitFactor( 0.45359237 );
                weightKilogram.setFieldUnitOrder( 20 );
            weightKilogram.save( dataAccess );
            //--- Fuel
            Table_Conversions fuel = new Table_Conversions();
            fuel.setFieldItemName( CNV_NAME_FUEL );
            fuel.setFieldItemRound( 2 );
            fuel.setFieldItemOrder( 20 );
            fuel.save( dataAccess );
            int fuelId = fuel.getID();
            Table_ConversionUnits fuelLitre = new Table_ConversionUnits();
                fuelLitre.setFieldConversionId( fuelId );
                fuelLitre.setFieldUnitName( "Litre" );
                fuelLitre.setFieldUnitUnit( "l" );
                fuelLitre.setFieldUnitFactor( 1.0 );
                fuelLitre.setFieldUnitOrder( 10 );
            fuelLitre.save( dataAccess );
            Table_ConversionUnits fuelKilogram = new Table_ConversionUnits();
                fuelKilogram.setFieldConversionId( fuelId );
                fuelKilogram.setFieldUnitName( "Kilogram" );
                fuelKilogram.setFieldUnitUnit( "Kg" );
                fuelKilogram.setFieldUnitFactor( 0.8 );
                fuelKilogram.setFieldUnitOrder( 20 );
            fuelKilogram.save( dataAccess );
            Table_ConversionUnits fuelGallon = new Table_ConversionUnits();
                fuelGallon.setFieldConversionId( fuelId );
                fuelGallon.setFieldUnitName( "Gallon(US)" );
                fuelGallon.setFieldUnitUnit( "gal" );
                fuelGallon.setFieldUnitFactor( 0.2641720523582 );
                fuelGallon.setFieldUnitOrder( 30 );
            fuelGallon.save( dataAccess );
            Table_ConversionUnits fuelPound = new Table_ConversionUnits();
                fuelPound.setFieldConversionId( fuelId );
                fuelPound.setFieldUnitName( "Pound" );
                fuelPound.setFieldUnitUnit( "lb" );
                fuelPound.setFieldUnitFactor( 1.763698 );
                fuelPound.setFieldUnitOrder( 40 );
            fuelPound.save( dataAccess );
            //--- Oil
            Table_Conversions oil = new Table_Conversions();
            oil.setFieldItemName( CNV_NAME_OIL );
            oil.setFieldItemRound( 2 );
            oil.setFieldItemOrder( 25 );
            oil.save( dataAccess );
            int oilId = oil.getID();
            Table_ConversionUnits oilQuarts = new Table_ConversionUnits();
                oilQuarts.setFieldConversionId( oilId );
                oilQuarts.setFieldUnitName( "Quarts" );
                oilQuarts.setFieldUnitUnit( "qt" );
                oilQuarts.setFieldUnitFactor( 1.0 );
                oilQuarts.setFieldUnitOrder( 10 );
            oilQuarts.save( dataAccess );
            Table_ConversionUnits oilLitre = new Table_ConversionUnits();
                oilLitre.setFieldConversionId( oilId );
                oilLitre.setFieldUnitName( "Litre" );
                oilLitre.setFieldUnitUnit( "l" );
                oilLitre.setFieldUnitFactor( 0.946353 );
                oilLitre.setFieldUnitOrder( 20 );
            oilLitre.save( dataAccess );
            Table_ConversionUnits oilGallon = new Table_ConversionUnits();
                oilGallon.setFieldConversionId( oilId );
                oilGallon.setFieldUnitName( "Gallon(US)" );
                oilGallon.setFieldUnitUnit( "gal" );
                oilGallon.setFieldUnitFactor( 0.250000014275 );
                oilGallon.setFieldUnitOrder( 30 );
            oilGallon.save( dataAccess );
            //--- Height
            Table_Conversions height = new Table_Conversions();
            height.setFieldItemName( CNV_NAME_HEIGHT );
            height.setFieldItemRound( 0 );
            height.setFieldItemOrder( 30 );
            height.save( dataAccess );
            int heightId = height.getID();
            Table_ConversionUnits heightFeet = new Table_ConversionUnits();
                heightFeet.setFieldConversionId( heightId );
                heightFeet.setFieldUnitName( "Feet" );
                heightFeet.setFieldUnitUnit( "ft" );
                heightFeet.setFieldUnitFactor( 1.0 );
                heightFeet.setFieldUnitOrder( 10 );
            heightFeet.save( dataAccess );
            Table_ConversionUnits heightMeter = new Table_ConversionUnits();
                heightMeter.setFieldConversionId( heightId );
                heightMeter.setFieldUnitName( "Meter" );
                heightMeter.setFieldUnitUnit( "m" );
                heightMeter.setFieldUnitFactor( 0.3048 );
                heightMeter.setFieldUnitOrder( 20 );
            heightMeter.save( dataAccess );
            //--- Distance & Time
            Table_Conversions distanceTime = new Table_Conversions();
            distanceTime.setFieldItemName( CNV_NAME_SPEED_DISTANCE );
            distanceTime.setFieldItemRound( 0 );
            distanceTime.setFieldItemOrder( 40 );
            distanceTime.save( dataAccess );
            int distanceTimeId = distanceTime.getID();
            Table_ConversionUnits distanceTimeSpeed = new Table_ConversionUnits();
                distanceTimeSpeed.setFieldConversionId( distanceTimeId );
                distanceTimeSpeed.setFieldUnitName( "Speed" );
                distanceTimeSpeed.setFieldUnitUnit( "Knot" );
                distanceTimeSpeed.setFieldUnitFactor( 1.0 );
                distanceTimeSpeed.setFieldUnitOrder( 10 );
            distanceTimeSpeed.save( dataAccess );
            Table_ConversionUnits distanceTimeDistance = new Table_ConversionUnits();
                distanceTimeDistance.setFieldConversionId( distanceTimeId );
                distanceTimeDistance.setFieldUnitName( "Distance" );
                distanceTimeDistance.setFieldUnitUnit( "NM" );
                distanceTimeDistance.setFieldUnitFactor( 1.0 );
                distanceTimeDistance.setFieldUnitOrder( 20 );
            distanceTimeDistance.save( dataAccess );
            Table_ConversionUnits distanceTimeTime = new Table_ConversionUnits();
                distanceTimeTime.setFieldConversionId( distanceTimeId );
                distanceTimeTime.setFieldUnitName( "Time" );
                distanceTimeTime.setFieldUnitUnit( "Hr" );
                distanceTimeTime.setFieldUnitFactor( 1.0 );
                distanceTimeTime.setFieldUnitOrder( 30 );
            distanceTimeTime.save( dataAccess );
            //--- Speed
            Table_Conversions speed = new Table_Conversions();
            // Stored as "Speed" (CNV_NAME_SPEEDS), a name that none of the is* tests match.
            speed.setFieldItemName( CNV_NAME_SPEEDS );
            speed.setFieldItemRound( 0 );
            speed.setFieldItemOrder( 50 );
            speed.save( dataAccess );
            int speedId = speed.getID();
            Table_ConversionUnits speedKmh = new Table_ConversionUnits();
                speedKmh.setFieldConversionId( speedId );
                speedKmh.setFieldUnitName( "Km / Hour" );
                speedKmh.setFieldUnitUnit( "kph" );
                speedKmh.setFieldUnitFactor( 1.0 );
                speedKmh.setFieldUnitOrder( 10 );
            speedKmh.save( dataAccess );
            Table_ConversionUnits speedMph = new Table_ConversionUnits();
                speedMph.setFieldConversionId( speedId );
                speedMph.setFieldUnitName( "Miles / Hour" );
                speedMph.setFieldUnitUnit( "mph" );
                speedMph.setFieldUnitFactor( 0.621371 );
                speedMph.setFieldUnitOrder( 20 );
            speedMph.save( dataAccess );
            Table_ConversionUnits speedKnots = new Table_ConversionUnits();
                speedKnots.setFieldConversionId( speedId );
                speedKnots.setFieldUnitName( "Knots" );
                speedKnots.setFieldUnitUnit( "knot" );
                speedKnots.setFieldUnitFactor( 0.5399566368704161 );
                speedKnots.setFieldUnitOrder( 30 );
            speedKnots.save( dataAccess );
            //--- SpeedEx
            Table_Conversions speedEx = new Table_Conversions();
            // Stored as "SpeedEx", the name that isSpeed and isSpecial match.
            speedEx.setFieldItemName( CNV_NAME_SPEED );
            speedEx.setFieldItemRound( 0 );
            speedEx.setFieldItemOrder( 60 );
            speedEx.save( dataAccess );
            int speedExId = speedEx.getID();
            Table_ConversionUnits speedExAltitude = new Table_ConversionUnits();
                speedExAltitude.setFieldConversionId( speedExId );
                speedExAltitude.setFieldUnitName( "Altitude" );
                speedExAltitude.setFieldUnitUnit( "ft" );
                speedExAltitude.setFieldUnitFactor( 1.0 );
                speedExAltitude.setFieldUnitOrder( 10 );
            speedExAltitude.save( dataAccess );
            Table_ConversionUnits speedExIas = new Table_ConversionUnits();
                speedExIas.setFieldConversionId( speedExId );
                speedExIas.setFieldUnitName( "IAS" );
                speedExIas.setFieldUnitUnit( "Knot" );
                speedExIas.setFieldUnitFactor( 1.0 );
                speedExIas.setFieldUnitOrder( 20 );
            speedExIas.save( dataAccess );
            Table_ConversionUnits speedExTas = new Table_ConversionUnits();
                speedExTas.setFieldConversionId( speedExId );
                speedExTas.setFieldUnitName( "TAS" );
                speedExTas.setFieldUnitUnit( "Knot" );
                speedExTas.setFieldUnitFactor( 1.0 );
                speedExTas.setFieldUnitOrder( 30 );
            speedExTas.save( dataAccess );
            //--- Temperature
            Table_Conversions temperature = new Table_Conversions();
            temperature.setFieldItemName( CNV_NAME_TEMPERATURE );
            temperature.setFieldItemRound( 0 );
            temperature.setFieldItemOrder( 70 );
            temperature.save( dataAccess );
            int temperatureId = temperature.getID();
            Table_ConversionUnits temperatureCelsius = new Table_ConversionUnits();
                temperatureCelsius.setFieldConversionId( temperatureId );
                temperatureCelsius.setFieldUnitName( "Celsius" );
                temperatureCelsius.setFieldUnitUnit( "°C" );
                // Both Temperature units store factor 0.0. Temperature is one of the names
                // isSpecial reports.
                temperatureCelsius.setFieldUnitFactor( 0.0 );
                temperatureCelsius.setFieldUnitOrder( 10 );
            temperatureCelsius.save( dataAccess );
            Table_ConversionUnits temperatureFahrenheit = new Table_ConversionUnits();
                temperatureFahrenheit.setFieldConversionId( temperatureId );
                temperatureFahrenheit.setFieldUnitName( "Fahrenheit" );
                temperatureFahrenheit.setFieldUnitUnit( "°F" );
                temperatureFahrenheit.setFieldUnitFactor( 0.0 );
                temperatureFahrenheit.setFieldUnitOrder( 20 );
            temperatureFahrenheit.save( dataAccess );
            //--- Distance
            Table_Conversions distance = new Table_Conversions();
            distance.setFieldItemName( CNV_NAME_DISTANCE );
            distance.setFieldItemRound( 0 );
            distance.setFieldItemOrder( 80 );
            distance.save( dataAccess );
            int distanceId = distance.getID();
            Table_ConversionUnits distanceKilometer = new Table_ConversionUnits();
                distanceKilometer.setFieldConversionId( distanceId );
                distanceKilometer.setFieldUnitName( "Kilometer" );
                distanceKilometer.setFieldUnitUnit( "Km" );
                distanceKilometer.setFieldUnitFactor( 1.0 );
                distanceKilometer.setFieldUnitOrder( 10 );
            distanceKilometer.save( dataAccess );
            Table_ConversionUnits distanceMile = new Table_ConversionUnits();
                distanceMile.setFieldConversionId( distanceId );
                distanceMile.setFieldUnitName( "Mile" );
                distanceMile.setFieldUnitUnit( "mi" );
                distanceMile.setFieldUnitFactor( 0.621371192237334 );
                distanceMile.setFieldUnitOrder( 20 );
            distanceMile.save( dataAccess );
            Table_ConversionUnits distanceNauticalMile = new Table_ConversionUnits();
                distanceNauticalMile.setFieldConversionId( distanceId );
                distanceNauticalMile.setFieldUnitName( "Nautical Mile" );
                distanceNauticalMile.setFieldUnitUnit( "NM" );
                distanceNauticalMile.setFieldUnitFactor( 0.5399568034557235 );
                distanceNauticalMile.setFieldUnitOrder( 30 );
            distanceNauticalMile.save( dataAccess );
            //--- Altimetry
            Table_Conversions altimetry = new Table_Conversions();
            // Altimetry is the last seeded group at order 90, so TAS at 100 sorts after it.
            altimetry.setFieldItemName( CNV_NAME_ALTIMETRY );
            altimetry.setFieldItemRound( 0 );
            altimetry.setFieldItemOrder( 90 );
            altimetry.save( dataAccess );
            int altimetryId = altimetry.getID();
            Table_ConversionUnits altimetryOat = new Table_ConversionUnits();
                altimetryOat.setFieldConversionId( altimetryId );
                altimetryOat.setFieldUnitName( "OAT" );
                altimetryOat.setFieldUnitUnit( "°C" );
                altimetryOat.setFieldUnitFactor( 1.0 );
                altimetryOat.setFieldUnitOrder( 10 );
            altimetryOat.save( dataAccess );
            Table_ConversionUnits altimetryFieldElevation = new Table_ConversionUnits();
                altimetryFieldElevation.setFieldConversionId( altimetryId );
                altimetryFieldElevation.setFieldUnitName( "Field Elevation" );
                altimetryFieldElevation.setFieldUnitUnit( "ft" );
                altimetryFieldElevation.setFieldUnitFactor( 1.0 );
                altimetryFieldElevation.setFieldUnitOrder( 20 );
            altimetryFieldElevation.save( dataAccess );
            Table_ConversionUnits altimetryDensityAltitude = new Table_ConversionUnits();
                altimetryDensityAltitude.setFieldConversionId( altimetryId );
                altimetryDensityAltitude.setFieldUnitName( "Density Altitude" );
                altimetryDensityAltitude.setFieldUnitUnit( "ft" );
                altimetryDensityAltitude.setFieldUnitFactor( 1.0 );
                altimetryDensityAltitude.setFieldUnitOrder( 30 );
            altimetryDensityAltitude.save( dataAccess );

            // TAS rows are added with the defaults here, unless a TAS row is already there.
            addNewUnitsIf( dataAccess );
        }catch ( Exception ignored ) {
        }
    }

    /**
     * Runs at the start of every getList and at the end of initData. Once a non-empty table has a
     * TAS row, later calls only run the name query.
     */
    public static void addNewUnitsIf( DatabaseHandler dataAccess  ){
        Cursor cursor = null;
        try{
            // The check is only by name: any row named "TAS" counts as present, and when none
            // exists in a table of groups the full TAS group is added.
            String sql = "SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " + FIELD_ITEM_NAME + "='" + CNV_NAME_TAS + "' ORDER BY " + FIELD_ITEM_ORDER;
            cursor = dataAccess.query( sql );
            // An empty table is left to initData, which adds TAS with the other groups.
            if( ( cursor == null || cursor.getCount() == 0 ) && DatabaseUtils.queryNumEntries( dataAccess.getReadableDatabase(), TABLE_NAME ) > 0 ){
                addNewUnits( dataAccess  );
            }
        }catch ( Exception ignored ) {
        }finally {
            if( cursor != null ){
                try{ cursor.close(); }catch ( Exception ignored ) { }
            }
        }
    }

    /**
     * Adds the TAS group at ITEM_ORDER 100 with three units, all with factor 1.0. It checks
     * nothing itself, so each direct call adds another TAS group, while addNewUnitsIf calls it
     * only when no TAS row exists.
     */
    public static void addNewUnits( DatabaseHandler dataAccess  ){
        try{
            //--- TAS
            Table_Conversions tas = new Table_Conversions();
            tas.setFieldItemName( CNV_NAME_TAS );
            tas.setFieldItemRound( 0 );
            tas.setFieldItemOrder( 100 );
            // The group is saved first so that its generated id is available to the three units
            // below.
            tas.save( dataAccess );
            int tasId = tas.getID();
            Table_ConversionUnits tasKnots = new Table_ConversionUnits();
                tasKnots.setFieldConversionId( tasId );
                tasKnots.setFieldUnitName( "Knots" );
                tasKnots.setFieldUnitUnit( "Knot" );
                tasKnots.setFieldUnitFactor( 1.0 );
                tasKnots.setFieldUnitOrder( 10 );
            tasKnots.save( dataAccess );
            Table_ConversionUnits tasKmh = new Table_ConversionUnits();
                tasKmh.setFieldConversionId( tasId );
                tasKmh.setFieldUnitName( "Km/hr" );
                tasKmh.setFieldUnitUnit( "kmph" );
                tasKmh.setFieldUnitFactor( 1.0 );
                tasKmh.setFieldUnitOrder( 20 );
            tasKmh.save( dataAccess );
            Table_ConversionUnits tasMph = new Table_ConversionUnits();
                tasMph.setFieldConversionId( tasId );
                tasMph.setFieldUnitName( "Miles per Hour" );
                tasMph.setFieldUnitUnit( "mph" );
                tasMph.setFieldUnitFactor( 1.0 );
                tasMph.setFieldUnitOrder( 30 );
            tasMph.save( dataAccess );
        }catch ( Exception ignored ) { }
    }

    /**
     * The leading and trailing spaces let callers place this between SELECT and FROM without
     * adding their own. setData reads the columns by name, so their order here does not matter to
     * it.
     */
    public static String getAllFields(){
        return " "+ FIELD_ID +", " + FIELD_ITEM_NAME + ", " + FIELD_ITEM_ROUND + ", "+ FIELD_ITEM_ORDER +" ";
    }

    /**
     * The table already includes ITEM_ROUND. getUpgradeTable adds that column to tables created
     * without it.
     */
    public static String getCreateTable(){
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_ITEM_NAME + " VARCHAR(100)," +
                FIELD_ITEM_ROUND + " INTEGER," +
                FIELD_ITEM_ORDER + " INTEGER" +
                ")";
    }

    /**
     * ALTER TABLE ADD COLUMN without a default leaves ITEM_ROUND NULL in rows already stored.
     * SQLite rejects adding a column that already exists, so this must run only on tables that
     * lack it.
     */
    public static String[] getUpgradeTable( ){
        return new String[]{
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_ITEM_ROUND + " INTEGER"
            };
    }

}
