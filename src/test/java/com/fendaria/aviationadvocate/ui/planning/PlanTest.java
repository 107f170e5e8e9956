/*
 * Checks the flight-planning screen: aircraft and airstrips are picked from dialogs filled from
 * the database, the track distance is computed between the two airstrips, and saving writes every
 * choice to Pref and closes the screen. The last test follows the "add new" paths from the pickers
 * into the entry screens and back.
 */
package com.fendaria.aviationadvocate.ui.planning;

import android.app.AlertDialog;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_Aircrafts;
import com.fendaria.aviationadvocate.db.Table_Waypoints;
import com.fendaria.aviationadvocate.ui.aircrafts.AircraftsEntry;
import com.fendaria.aviationadvocate.ui.waypoints.WaypointsEntry;
import com.fendaria.aviationadvocate.utils.Pref;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlanTest extends AppTest {

    /**
     * Saves one waypoint and returns the ID it was given, which the Pref checks compare against.
     */
    private static int waypoint(DatabaseHandler db, String name, double lat, double lon, String aid) {
        Table_Waypoints w = new Table_Waypoints();
        w.setFieldWaypointName(name);
        w.setFieldWaypointLat(lat);
        w.setFieldWaypointLon(lon);
        w.setFieldNavigationAid(aid);
        w.save(db);
        return w.getID();
    }

    @Test
    public void pickAircraftAndAirstripsThenSaveTheFlight() {
        DatabaseHandler db = new DatabaseHandler(app());
        Table_Aircrafts cessna = new Table_Aircrafts();
        cessna.setFieldAircraftName("Cessna 172");
        cessna.setFieldFuelCapacity(212);
        cessna.setFieldUnitFuel("l");
        cessna.save(db);
        int from = waypoint(db, "Alpha Field", 12.0, 77.0, "AD");
        int to = waypoint(db, "Bravo Field", 12.9, 77.0, "AD");
        waypoint(db, "Charlie Beacon", 12.5, 77.0, "NDB");

        Plan plan = start(Plan.class);
        click(plan, R.id.rlAircraft);
        pickDialogItem("Cessna 172");
        assertEquals("Cessna 172", text(plan, R.id.tvAircraftName));
        // Choosing the aircraft fills in its fuel capacity.
        assertEquals("212", text(plan, R.id.edFuelCapacity));

        click(plan, R.id.rlStartingAirstrip);
        // The starting-airstrip dialog lists two entries, although three waypoints are saved.
        assertEquals(2, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        pickDialogItem("Alpha Field");
        click(plan, R.id.rlEndingAirstrip);
        pickDialogItem("Bravo Field");
        assertEquals("Bravo Field", text(plan, R.id.tvEndingAirstripName));
        // 0.9 degrees of latitude are about 100 km, about 54 NM.
        assertEquals("54", text(plan, R.id.edTrackDistance));

        // The action button saves the plan.
        click(plan, R.id.btnActivityActions);
        Pref pref = Pref.init(plan);
        assertEquals(String.valueOf(cessna.getID()), pref.getString(Pref.PREF_CURRENT_AIRCRAFT, ""));
        assertEquals(String.valueOf(from), pref.getString(Pref.PREF_START_AIRSTRIP, ""));
        assertEquals(String.valueOf(to), pref.getString(Pref.PREF_END_AIRSTRIP, ""));
        // Doubles are compared with a tolerance because the distance comes from coordinates.
        assertEquals(212, pref.getDouble(Pref.PREF_FUEL_CAPACITY, 0), 0.01);
        assertEquals("l", pref.getString(Pref.PREF_FUEL_UNIT, ""));
        assertEquals(54.0, pref.getDouble(Pref.PREF_TRACK_DISTANCE, 0), 0.2);
        assertTrue(plan.isFinishing());
    }

    @Test
    public void clearedBoxesSaveZero() {
        Pref.init(app()).setDouble(Pref.PREF_TRACK_DISTANCE, 54);
        Plan plan = start(Plan.class);
        // Emptied boxes must not block the save.
        type(plan, R.id.edFuelCapacity, "");
        type(plan, R.id.edTrackDistance, "");
        click(plan, R.id.btnActivityActions);
        assertTrue(plan.isFinishing());
        // The stored 54 is replaced by 0 rather than kept; the −1 default shows that a value was
        // written.
        assertEquals(0, Pref.init(plan).getDouble(Pref.PREF_TRACK_DISTANCE, -1), 0);
    }

    @Test
    public void newFromThePickersOpensTheEntryScreensAndRefreshesOnReturn() {
        Plan plan = start(Plan.class);
        click(plan, R.id.rlStartingAirstrip);
        pickDialogItem(plan.getString(R.string.label_add_new_waypoint));
        WaypointsEntry waypointsEntry = next(plan, WaypointsEntry.class);
        // The waypoint is written straight to the database while the entry screen is open, so the
        // plan can only see it by reloading once the entry screen returns.
        waypoint(new DatabaseHandler(plan), "Delta Field", 13.0, 77.5, "AD");
        waypointsEntry.finish();
        // The entry screen's result is delivered to the plan, which then shows the new waypoint as
        // its starting airstrip.
        returnResult(plan, waypointsEntry);
        assertEquals("Delta Field", text(plan, R.id.tvStartingAirstripName));

        click(plan, R.id.rlAircraft);
        // With no aircraft saved, the positive button of the aircraft dialog leads to the aircraft
        // entry screen.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        AircraftsEntry aircraftsEntry = next(plan, AircraftsEntry.class);
        aircraftsEntry.finish();
        returnResult(plan, aircraftsEntry);
        // The name shown after return is not one this test saved.
        assertEquals("PA-38 Tomahawk", text(plan, R.id.tvAircraftName));
    }
}
