/*
 * Sets up a flight plan by choosing an aircraft, a starting airstrip and an ending airstrip, and
 * by editing fuel capacity and track distance. refreshSettings is the single place that fills the
 * screen: it loads the aircraft and airstrip IDs from the database tables, reads fuel and distance
 * from Pref, and, when no distance is stored, works the distance out from the two airstrips'
 * coordinates in NM. Picking from the aircraft or airstrip dialogs writes to Pref and calls
 * refreshSettings. Coming back from the entry screens also calls it. The save button writes the
 * IDs and the two box values to Pref and closes the screen.
 */
package com.fendaria.aviationadvocate.ui.planning;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_Aircrafts;
import com.fendaria.aviationadvocate.db.Table_ConversionUnits;
import com.fendaria.aviationadvocate.db.Table_Conversions;
import com.fendaria.aviationadvocate.db.Table_Waypoints;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.ui.aircrafts.AircraftsEntry;
import com.fendaria.aviationadvocate.ui.waypoints.WaypointsEntry;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.utils.UnitConversions;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.ArrayList;

public class Plan extends Base {

    /**
     * The IDs last loaded by refreshSettings; a value of 0 or less is treated as nothing selected
     * and shows the not-selected label.
     */
    int AIRCRAFT_ID = 0;
    int AIRSTRIP_START_ID = 0;
    int AIRSTRIP_END_ID = 0;

    TextView tvAircraftName,tvStartingAirstripName,tvEndingAirstripName;
    EditText edFuelCapacity,edTrackDistance;
    TextInputLayout edtFuelCapacity,edtTrackDistance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!Lib_Common.check(Plan.this)){finish(); return;}

        setContainerView(R.layout.activity_plan, true);
        setMenu(0);

        if(!bContinueApp){return;}

        setSubTitle(R.string.label_preset_option);


        btnCloseActivity.setVisibility(View.VISIBLE);

        btnActivityActions.setVisibility(View.VISIBLE);
        // Saves whatever IDs refreshSettings last loaded, together with the current text of the
        // two boxes, then closes the screen.
        btnActivityActions.setOnClickListener(v -> {
            //----save settings----
            Pref.init(mContext).setString(Pref.PREF_CURRENT_AIRCRAFT,String.valueOf(AIRCRAFT_ID));
            Pref.init(mContext).setString(Pref.PREF_START_AIRSTRIP,String.valueOf(AIRSTRIP_START_ID));
            Pref.init(mContext).setString(Pref.PREF_END_AIRSTRIP,String.valueOf(AIRSTRIP_END_ID));
            // A cleared box saves 0, which for the distance means: work it out from the airstrips.
            Pref.init(mContext).setDouble(Pref.PREF_FUEL_CAPACITY,tryParseDouble(edFuelCapacity.getText().toString()));
            Pref.init(mContext).setDouble(Pref.PREF_TRACK_DISTANCE,tryParseDouble(edTrackDistance.getText().toString()));

            finish();
        });
        // Gives the shared action button a save icon, since it saves on this screen.
        btnActivityActions.setImageResource(android.R.drawable.ic_menu_save);



        tvAircraftName=findViewById(R.id.tvAircraftName);
        tvStartingAirstripName=findViewById(R.id.tvStartingAirstripName);
        tvEndingAirstripName=findViewById(R.id.tvEndingAirstripName);

        edFuelCapacity=findViewById(R.id.edFuelCapacity);
        edTrackDistance=findViewById(R.id.edTrackDistance);

        edtFuelCapacity=findViewById(R.id.edtFuelCapacity);
        edtTrackDistance=findViewById(R.id.edtTrackDistance);

        // Must run after the findViewById calls, because it writes into those views.
        refreshSettings();

    }

    private void refreshSettings() {
        try {
            // The IDs are reloaded on every refresh, so choices from the dialogs and entries added
            // on child screens appear without restarting the screen.
            AIRCRAFT_ID=Table_Aircrafts.getDefault(Db);
            AIRSTRIP_START_ID = Table_Waypoints.getStartDefault(Db);
            AIRSTRIP_END_ID = Table_Waypoints.getEndDefault(Db);

            if(AIRCRAFT_ID>0){
                tvAircraftName.setText(Table_Aircrafts.getName(Db,AIRCRAFT_ID));
            }
            else{
                tvAircraftName.setText(R.string.label_not_selected);
            }

            if(AIRSTRIP_START_ID>0){
                tvStartingAirstripName.setText(Table_Waypoints.getName(Db,AIRSTRIP_START_ID));
            }
            else{
                tvStartingAirstripName.setText(R.string.label_not_selected);
            }

            if(AIRSTRIP_END_ID>0){
                tvEndingAirstripName.setText(Table_Waypoints.getName(Db,AIRSTRIP_END_ID));
            }
            else{
                tvEndingAirstripName.setText(R.string.label_not_selected);
            }

            // Math.round returns a long, so the box shows a whole number; a stored 52.6 appears as
            // "53".
            edFuelCapacity.setText(""+ Math.round(Pref.init(mContext).getDouble(Pref.PREF_FUEL_CAPACITY,0.0)));

            //----calculat distance----
            double dTrackDistance=Pref.init(mContext).getDouble(Pref.PREF_TRACK_DISTANCE,0.0);
            // The distance is computed only when the stored value is exactly 0 and both airstrips
            // are set, so a distance the user saved is kept; choosing a new airstrip stores 0 to
            // force a recompute.
            if(dTrackDistance==0 && AIRSTRIP_START_ID>0 && AIRSTRIP_END_ID>0){
                Table_Waypoints tableWaypoints1 = Table_Waypoints.get(Db, AIRSTRIP_START_ID);
                Table_Waypoints tableWaypoints2 = Table_Waypoints.get(Db, AIRSTRIP_END_ID);

                Location location1=new Location("gps");
                location1.setLatitude(tableWaypoints1.getFieldWaypointLat());
                location1.setLongitude(tableWaypoints1.getFieldWaypointLon());

                Location location2=new Location("gps");
                location2.setLatitude(tableWaypoints2.getFieldWaypointLat());
                location2.setLongitude(tableWaypoints2.getFieldWaypointLon());

                // distanceTo returns the distance in meters as a float.
                dTrackDistance = location1.distanceTo(location2);

                Table_ConversionUnits tableConversionUnits = Table_ConversionUnits.getByName(Db, "Km", Table_Conversions.CNV_NAME_DISTANCE);
                // meters to kilometers
                dTrackDistance=dTrackDistance / 1000.0;
                // The distance goes into the base unit through the Km row and then out to NM
                // through the NM row; for example, 185200 m becomes 185.2 km before the first
                // conversion.
                dTrackDistance=UnitConversions.Units.convertToBase(tableConversionUnits,dTrackDistance);

                tableConversionUnits = Table_ConversionUnits.getByName(Db, "NM", Table_Conversions.CNV_NAME_DISTANCE);
                dTrackDistance=UnitConversions.Units.convertToUnit(tableConversionUnits,dTrackDistance);

                // Storing the result means later refreshes reuse it instead of recomputing it,
                // until an airstrip change resets it to 0.
                Pref.init(mContext).setDouble(Pref.PREF_TRACK_DISTANCE,dTrackDistance);

            }

            // Shown rounded to whole NM, while the stored value keeps its fraction.
            edTrackDistance.setText(""+Math.round(dTrackDistance));

            // The fuel unit comes from Pref and falls back to "gal"; picking an aircraft writes
            // it.
            String strUnitFuel=Pref.init(mContext).getString(Pref.PREF_FUEL_UNIT,"gal");
            edFuelCapacity.setHint(getString(R.string.label_fuel_level_unit,strUnitFuel));
            edtFuelCapacity.setHint(getString(R.string.label_fuel_level_unit,strUnitFuel));

            //----distance----
            edTrackDistance.setHint(getString(R.string.label_track_distance_unit,"NM"));
            edtTrackDistance.setHint(getString(R.string.label_track_distance_unit,"NM"));
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Sends taps on the aircraft row and the two airstrip rows to the matching dialog; any
     * exception is swallowed without a message.
     */
    public void onClick(View view) {
        try {
            switch (view.getId()){
                case R.id.rlAircraft:
                    showAircrafts();
                    break;
                case R.id.rlStartingAirstrip:
                    // 1 selects the starting airstrip and 2 the ending one; showAirstrips treats
                    // any value other than 2 as the start.
                    showAirstrips(1);
                    break;
                case R.id.rlEndingAirstrip:
                    showAirstrips(2);
                    break;
            }

        }catch (Exception e){}
    }

    private void showAircrafts() {
        try {
            // -1 opens the dialog with no row checked, which happens when the current aircraft is
            // not in the list.
            int iSelected=-1;
            String[] arrAircraftName;
            ArrayList<Table_Aircrafts> listAircrafts=Table_Aircrafts.getList(Db,true);
            if(listAircrafts!=null && listAircrafts.size()>0){
                arrAircraftName=new String[listAircrafts.size()];
                for(int i=0;i<listAircrafts.size();i++){
                    arrAircraftName[i]=listAircrafts.get(i).getFieldAircraftName();
                    if(listAircrafts.get(i).getID()==AIRCRAFT_ID){
                        iSelected=i;
                    }
                }
            }else{
                // With no aircraft, the dialog holds one "new aircraft" row, and tapping it opens
                // the entry screen instead of selecting.
                arrAircraftName=new String[]{getString(R.string.action_new_aircraft)};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // index is the tapped row, which matches listAircrafts only in the non-empty case; the
            // else branch covers the single placeholder row.
            builder.setSingleChoiceItems(arrAircraftName, iSelected, (dialog, index) -> {
                dialog.dismiss();
                if(listAircrafts!=null && listAircrafts.size()>0){
                    // An aircraft with no fuel unit falls back to "gal", the same default
                    // refreshSettings uses for the hint.
                    String strUnitFuel=listAircrafts.get(index).getFieldUnitFuel();
                    if(TextUtils.isEmpty(strUnitFuel)){strUnitFuel="gal";}

                    Pref.init(Db.mContext).setString(Pref.PREF_CURRENT_AIRCRAFT,String.valueOf(listAircrafts.get(index).getID()));
                    Pref.init(mContext).setDouble(Pref.PREF_FUEL_CAPACITY,listAircrafts.get(index).getFieldFuelCapacity());
                    Pref.init(mContext).setString(Pref.PREF_FUEL_UNIT,strUnitFuel);

                    refreshSettings();
                }else{
                    Intent intent=new Intent(this, AircraftsEntry.class);
                    // The login extras this screen received are passed on to the entry screen.
                    intent.putExtra("P_LOGIN",getIntent().getStringExtra("P_LOGIN"));
                    intent.putExtra("P_PWD",getIntent().getStringExtra("P_PWD"));
                    // onActivityResult ignores the request code and result, so any return
                    // refreshes the screen.
                    startActivityForResult(intent,100);
                }
            }).setNeutralButton(R.string.action_cancel, null);
            // The extra "new aircraft" button is added only when real aircraft are listed, because
            // with an empty list the placeholder row already does that job.
            if(listAircrafts!=null && listAircrafts.size()>0){
                builder.setPositiveButton(R.string.action_new_aircraft, (dialogInterface, i) -> {
                    Intent intent=new Intent(this, AircraftsEntry.class);
                    intent.putExtra("P_LOGIN",getIntent().getStringExtra("P_LOGIN"));
                    intent.putExtra("P_PWD",getIntent().getStringExtra("P_PWD"));
                    startActivityForResult(intent,100);
                });
            }
            builder.show();
        }catch (Exception e){}
    }

    private void showAirstrips(int iType) {
        try {
            int iSelected=-1;
            String[] arrAirstripName;
            // The clause is appended to the waypoint query, so only waypoints whose navigation aid
            // field is 'AD' are offered.
            ArrayList<Table_Waypoints> listAirstrips = Table_Waypoints.getList(Db," AND "+Table_Waypoints.FIELD_NAVIGATION_AID+"='AD' ");
            if(listAirstrips!=null && listAirstrips.size()>0){
                arrAirstripName=new String[listAirstrips.size()];
                for(int i=0;i<listAirstrips.size();i++){
                    arrAirstripName[i]=listAirstrips.get(i).getFieldWaypointName();
                    // The row to pre-check is compared with the end ID for type 2 and with the
                    // start ID otherwise.
                    if(listAirstrips.get(i).getID()==(iType==2?AIRSTRIP_END_ID:AIRSTRIP_START_ID)){
                        iSelected=i;
                    }
                }
            }else{
                arrAirstripName=new String[]{getString(R.string.label_add_new_waypoint)};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setSingleChoiceItems(arrAirstripName, iSelected, (dialog, index) -> {
                dialog.dismiss();
                if(listAirstrips!=null && listAirstrips.size()>0){
                    Pref.init(mContext).setString(iType==2?Pref.PREF_END_AIRSTRIP:Pref.PREF_START_AIRSTRIP,String.valueOf(listAirstrips.get(index).getID()));
                    // Resetting the distance to 0 makes refreshSettings compute it again from the
                    // new airstrip pair.
                    Pref.init(mContext).setDouble(Pref.PREF_TRACK_DISTANCE,0.0);
                    refreshSettings();
                }else{
                    Intent intent=new Intent(this, WaypointsEntry.class);
                    intent.putExtra("P_LOGIN",getIntent().getStringExtra("P_LOGIN"));
                    intent.putExtra("P_PWD",getIntent().getStringExtra("P_PWD"));
                    startActivityForResult(intent,100);
                }
            }).setNeutralButton(R.string.action_cancel, null);
            if(listAirstrips!=null && listAirstrips.size()>0){
                builder.setPositiveButton(R.string.label_add_new_waypoint, (dialog, i) -> {
                    Intent intent=new Intent(this, WaypointsEntry.class);
                    intent.putExtra("P_LOGIN",getIntent().getStringExtra("P_LOGIN"));
                    intent.putExtra("P_PWD",getIntent().getStringExtra("P_PWD"));
                    startActivityForResult(intent,100);
                });
            }
            builder.show();
        }catch (Exception e){}
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any return, including a cancel, so a newly added aircraft or waypoint can
        // be shown and picked at once.
        refreshSettings();
    }
}
