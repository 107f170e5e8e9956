/*
 * Covers the waypoint list and its entry screen. When adding a waypoint, save reports the first
 * missing field, and the order in which the checks run is fixed. The navigation aid decides
 * whether runway rows or a description field are shown. Entering a position triggers an elevation
 * lookup from a local test server, and choosing a place by name on the map screen fills in its
 * position and address. The saved waypoint, its runways and how the list shows it are all checked
 * against the database. Editing and deleting go through the list's row buttons, and delete asks
 * for confirmation.
 */
package com.fendaria.aviationadvocate.ui.waypoints;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ShadowLib_Common;
import com.fendaria.aviationadvocate.ShadowPlaces;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_Runways;
import com.fendaria.aviationadvocate.db.Table_Waypoints;
import com.fendaria.aviationadvocate.utils.NavigationAids;
import com.zalbeto.dmsedit.DMSEdit;
import com.zalbeto.googlemap.Activity_GoogleMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Installs the project's two shadow classes for every test in this file.
 */
@Config(shadows = {ShadowLib_Common.class, ShadowPlaces.class})
public class WaypointsTest extends AppTest {

    @Test
    public void addChecksEachFieldThenSavesWithRunwaysAndLooksTheAltitudeUp() throws Exception {
        // Elevation requests are answered from the files under this directory.
        startServer("stubs/server/data");
        Waypoints list = start(Waypoints.class);
        // An empty list shows the no-result view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoResult).getVisibility());
        click(list, R.id.btnAddNew);
        WaypointsEntry entry = next(list, WaypointsEntry.class);

        // Each save attempt reports only the first check that fails, in this order: name,
        // altitude, navigation aid, latitude, longitude.
        click(entry, R.id.btnActivityActions);
        assertEquals(entry.getString(R.string.msg_please_enter_a_name), ShadowToast.getTextOfLatestToast());
        type(entry, R.id.edName, "Bengaluru Field");
        click(entry, R.id.btnActivityActions);
        assertEquals(entry.getString(R.string.msg_please_enter_altitude), ShadowToast.getTextOfLatestToast());
        type(entry, R.id.edAltitude, "3000");
        // The navigation-aid check reads the field's tag, so blanking the tag counts as no aid
        // chosen.
        entry.findViewById(R.id.edNavigationAid).setTag("");
        click(entry, R.id.btnActivityActions);
        assertEquals(entry.getString(R.string.msg_please_select_navigation_aid), ShadowToast.getTextOfLatestToast());

        click(entry, R.id.edNavigationAid);
        // The popup has one item per NavigationAids value.
        assertEquals(NavigationAids.values().length, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        pickPopup("CW:");
        // A "CW" aid shows a description field and hides the runways; "AD" below does the reverse.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.edNavigationAidDesc).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.llRunways).getVisibility());
        click(entry, R.id.edNavigationAid);
        pickPopup("AD:");
        assertEquals(View.GONE, entry.findViewById(R.id.edNavigationAidDesc).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.llRunways).getVisibility());

        click(entry, R.id.btnActivityActions);
        assertEquals(entry.getString(R.string.msg_please_enter_latitude), ShadowToast.getTextOfLatestToast());
        typeCoordinate(entry.findViewById(R.id.dmsLatitude), "12", "58", "17.76");
        click(entry, R.id.btnActivityActions);
        assertEquals(entry.getString(R.string.msg_please_enter_longitude), ShadowToast.getTextOfLatestToast());
        typeCoordinate(entry.findViewById(R.id.dmsLongitude), "77", "35", "40.56");
        // The stand-in server's elevation there is 920 m.
        waitFor(() -> text(entry, R.id.edAltitude).equals("3018"));

        RecyclerView runways = entry.findViewById(R.id.rvRunways);
        assertEquals(1, runways.getAdapter().getItemCount());
        click(entry, R.id.btnNewRunway);
        // While the only row is blank, "new runway" adds nothing; after a row has an ID filled in,
        // each click adds one.
        assertEquals(1, runways.getAdapter().getItemCount());
        ((EditText) row(runways, 0).findViewById(R.id.edID)).setText("09");
        ((EditText) row(runways, 0).findViewById(R.id.edHeading)).setText("90");
        click(entry, R.id.btnNewRunway);
        ((EditText) row(runways, 1).findViewById(R.id.edID)).setText("27");
        click(entry, R.id.btnNewRunway);
        assertEquals(3, runways.getAdapter().getItemCount());
        // Delete asks first, and only the positive button removes the row. The blank row then
        // moves up to index 1 and is filled there.
        row(runways, 1).findViewById(R.id.btnDelete).performClick();
        idle();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, runways.getAdapter().getItemCount());
        ((EditText) row(runways, 1).findViewById(R.id.edID)).setText("27");
        ((EditText) row(runways, 1).findViewById(R.id.edLength)).setText("2400");

        click(entry, R.id.btnActivityActions);
        returnResult(list, entry);
        DatabaseHandler db = new DatabaseHandler(list);
        Table_Waypoints saved = Table_Waypoints.getList(db).get(0);
        assertEquals("Bengaluru Field", saved.getFieldWaypointName());
        assertEquals("AD", saved.getFieldNavigationAid());
        // The altitude is saved in metres, 920, while the form showed feet.
        assertEquals(920, saved.getFieldWaypointAlt(), 0.5);
        // 12 + 58/60 + 17.76/3600 = 12.9716, and 77 + 35/60 + 40.56/3600 = 77.5946.
        assertEquals(12.9716, saved.getFieldWaypointLat(), 1e-6);
        assertEquals(77.5946, saved.getFieldWaypointLon(), 1e-6);
        ArrayList<Table_Runways> savedRunways = Table_Runways.getList(db, saved.getID());
        // Runways are saved in row order, one row for each filled row.
        assertEquals(2, savedRunways.size());
        assertEquals("09", savedRunways.get(0).getFieldRunwayId());
        assertEquals(90, savedRunways.get(0).getFieldRunwayHeading(), 0);
        assertEquals("27", savedRunways.get(1).getFieldRunwayId());
        assertEquals(2400, savedRunways.get(1).getFieldRunwayLength(), 0);

        RecyclerView rows = list.findViewById(R.id.rvList);
        View row = row(rows, 0);
        assertEquals("Bengaluru Field", text(row, R.id.tvName));
        assertEquals("AD", text(row, R.id.tvNavAid));
        assertEquals("12°58'17.76\"N 77°35'40.56\"E", text(row, R.id.tvPosition));
        assertEquals("Altitude: 3018", text(row, R.id.tvAltitude));
        assertEquals(View.GONE, list.findViewById(R.id.llNoResult).getVisibility());
    }

    @Test
    public void pickingThePlaceByNameFillsPositionNameAddressAndAltitude() throws Exception {
        startServer("stubs/server/data");
        // Registers a place named Denver with its coordinates, name and address.
        ShadowPlaces.add("Denver", 39.7392, -104.9903, "Denver", "Denver, CO, USA");
        WaypointsEntry entry = start(WaypointsEntry.class);
        type(entry, R.id.edName, "Denver");
        click(entry, R.id.btnPickFromMap);
        Activity_GoogleMap map = next(entry, Activity_GoogleMap.class);
        // The map screen resolves the typed name to that place's address.
        assertEquals("Denver, CO, USA", text(map, R.id.tvAddress));
        click(map, R.id.btnConfirm);
        returnResult(entry, map);

        assertEquals(39.7392, ((DMSEdit) entry.findViewById(R.id.dmsLatitude)).getLocation(), 1e-6);
        assertEquals(-104.9903, ((DMSEdit) entry.findViewById(R.id.dmsLongitude)).getLocation(), 1e-6);
        assertEquals("Denver", text(entry, R.id.edName));
        assertEquals("Denver, CO, USA", text(entry, R.id.edAddress));
        // After a position is chosen, the map pick button is hidden.
        assertEquals(View.GONE, entry.findViewById(R.id.btnPickFromMap).getVisibility());
        // 1609 m from the stand-in server.
        waitFor(() -> text(entry, R.id.edAltitude).equals("5279"));
    }

    @Test
    public void editSavesChangesAndDeleteRemoves() {
        DatabaseHandler db = new DatabaseHandler(app());
        Table_Waypoints w = new Table_Waypoints();
        w.setFieldWaypointName("Echo");
        w.setFieldWaypointLat(10.5);
        w.setFieldWaypointLon(-20.25);
        // 304.8 m is exactly 1000 ft, so the entry screen shows 1000.
        w.setFieldWaypointAlt(304.8);
        w.setFieldNavigationAid("VOR");
        w.save(db);

        Waypoints list = start(Waypoints.class);
        RecyclerView rows = list.findViewById(R.id.rvList);
        row(rows, 0).findViewById(R.id.btnEdit).performClick();
        WaypointsEntry entry = next(list, WaypointsEntry.class);
        assertEquals("Echo", text(entry, R.id.edName));
        assertEquals("1000", text(entry, R.id.edAltitude));
        // The field shows the aid's display name, not its stored code.
        assertEquals(NavigationAids.VOR.getNameEx(), text(entry, R.id.edNavigationAid));
        type(entry, R.id.edName, "Echo Two");
        click(entry, R.id.btnActivityActions);
        returnResult(list, entry);
        assertEquals("Echo Two", Table_Waypoints.get(db, w.getID()).getFieldWaypointName());
        assertEquals("Echo Two", text(row(rows, 0), R.id.tvName));
        // 10.5 becomes 10°30'. The negative longitude −20.25 is printed as 20°15' with W.
        assertEquals("10°30'00.00\"N 20°15'00.00\"W", text(row(rows, 0), R.id.tvPosition));

        row(rows, 0).findViewById(R.id.btnDelete).performClick();
        idle();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(Table_Waypoints.get(db, w.getID()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoResult).getVisibility());
        // Deleting the last waypoint brings back the no-result view and hides the list.
        assertTrue(rows.getVisibility() == View.GONE);
    }
}
