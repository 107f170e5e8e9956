/*
 * Covers the aircraft list and its entry screen against the real database: the default aircraft a
 * fresh install lists, deleting it, adding an aircraft through validation steps and popups, and
 * editing one. The aircrafts helper reads stored rows directly so screen results can be checked
 * against the table. Each aircraft is expected to own a checklist of the same name, which add,
 * edit and delete keep in step.
 */
package com.fendaria.aviationadvocate.ui.aircrafts;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_Aircrafts;
import com.fendaria.aviationadvocate.db.Table_ChecklistItems;
import com.fendaria.aviationadvocate.db.Table_Checklists;
import com.fendaria.aviationadvocate.db.Table_FuelTypes;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AircraftsTest extends AppTest {

    private static ArrayList<Table_Aircrafts> aircrafts(DatabaseHandler db) {
        // Returns null rather than an empty list once no aircraft is left, as the delete test
        // asserts.
        return Table_Aircrafts.getList(db, false);
    }

    @Test
    public void freshListShowsTheDefaultAircraftAndDeleteRemovesItWithItsChecklist() {
        Aircrafts screen = start(Aircrafts.class);
        DatabaseHandler db = new DatabaseHandler(screen);
        RecyclerView list = screen.findViewById(R.id.rvAircrafts);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("PA-38 Tomahawk", text(row, R.id.tvName));
        int id = aircrafts(db).get(0).getID();
        Table_Checklists checklist = Table_Checklists.getBy(db, id);
        assertEquals("PA-38 Tomahawk", checklist.getFieldChecklistName());
        // The default checklist starts with nine items.
        assertEquals(9, Table_ChecklistItems.getList(db, checklist.getID()).size());

        // Delete asks for confirmation; idle lets the dialog appear before its positive button is
        // pressed.
        row.findViewById(R.id.btnDelete).performClick();
        idle();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Aircraft list and checklist read back as null, while the item query gives an empty list.
        assertNull(aircrafts(db));
        assertNull(Table_Checklists.get(db, checklist.getID()));
        assertEquals(0, Table_ChecklistItems.getList(db, checklist.getID()).size());
        // With nothing left, the no-result panel replaces the RecyclerView.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoResult).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void addChecksNameAndUnitsThenSavesWithAChecklist() {
        Aircrafts screen = start(Aircrafts.class);
        click(screen, R.id.btnActivityActions);
        AircraftsEntry entry = next(screen, AircraftsEntry.class);
        // Saving an empty form checks the name first, so only the name field shows an error.
        click(entry, R.id.btnActivityActions);
        assertEquals(entry.getString(R.string.msg_please_enter_a_name), ((EditText) entry.findViewById(R.id.edName)).getError().toString());

        type(entry, R.id.edName, "Cessna 172");
        type(entry, R.id.edRegistration, "VT-ABC");
        click(entry, R.id.btnActivityActions);
        // With the name given but no units chosen, the refusal moves to a toast.
        assertEquals(entry.getString(R.string.msg_please_select_units), ShadowToast.getTextOfLatestToast());

        // Each unit popup lists entries as "Name - symbol"; the field shows the name and the row
        // stores the symbol, e.g. "Kilogram - Kg" shows Kilogram and saves Kg.
        click(entry, R.id.edUnitWeight);
        pickPopup("Kilogram - Kg");
        click(entry, R.id.edUnitFuel);
        pickPopup("Litre - l");
        click(entry, R.id.edUnitTAS);
        pickPopup("Knots - Knot");
        click(entry, R.id.edUnitHeight);
        pickPopup("Feet - ft");
        assertEquals("Kilogram", text(entry, R.id.edUnitWeight));
        click(entry, R.id.edFuelType);
        // A fresh database offers three fuel types in the popup.
        assertEquals(3, Table_FuelTypes.getList(new DatabaseHandler(entry), false).size());
        pickPopup("Jet A1");
        type(entry, R.id.edFuelCapacity, "150");
        click(entry, R.id.btnActivityActions);
        assertEquals(entry.getString(R.string.msg_aircraft_saved), ShadowToast.getTextOfLatestToast());
        returnResult(screen, entry);

        DatabaseHandler db = new DatabaseHandler(screen);
        Table_Aircrafts saved = aircrafts(db).get(0);
        assertEquals("Cessna 172", saved.getFieldAircraftName());
        assertEquals("Kg", saved.getFieldUnitWeight());
        assertEquals("l", saved.getFieldUnitFuel());
        assertEquals("Knot", saved.getFieldUnitTAS());
        assertEquals("ft", saved.getFieldUnitHeight());
        // The row stores a fuel type id; getType turns it back into the full label.
        assertEquals("Jet A1 0.81 kg/l", Table_FuelTypes.getType(db, saved.getFieldFuelType()));
        assertEquals(150, saved.getFieldFuelCapacity(), 0);
        assertEquals("Cessna 172", Table_Checklists.getBy(db, saved.getID()).getFieldChecklistName());
        RecyclerView list = screen.findViewById(R.id.rvAircrafts);
        // The new aircraft joins the default one; row 0 holds the new aircraft, as its
        // registration shows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("VT-ABC", text(row(list, 0), R.id.tvRegistration));
    }

    @Test
    public void editShowsSavesAndRenamesTheChecklist() {
        Aircrafts screen = start(Aircrafts.class);
        RecyclerView list = screen.findViewById(R.id.rvAircrafts);
        row(list, 0).performClick();
        AircraftsEntry entry = next(screen, AircraftsEntry.class);
        assertEquals("PA-38 Tomahawk", text(entry, R.id.edName));
        type(entry, R.id.edName, "PA-38 Tomahawk II");
        // Back with an unsaved change asks for confirmation; dismissing the dialog stays on the
        // entry screen.
        entry.onBackPressed();
        assertEquals(entry.getString(R.string.message_confirm_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Each pair is a field id name and a popup entry; getIdentifier turns the name into its
        // R.id value at run time.
        for (String unit : new String[]{"edUnitWeight:Pound - lb", "edUnitFuel:Gallon(US) - gal", "edUnitTAS:Knots - Knot", "edUnitHeight:Feet - ft"}) {
            click(entry, entry.getResources().getIdentifier(unit.split(":")[0], "id", entry.getPackageName()));
            pickPopup(unit.split(":")[1]);
        }
        click(entry, R.id.btnActivityActions);
        returnResult(screen, entry);

        DatabaseHandler db = new DatabaseHandler(screen);
        Table_Aircrafts saved = aircrafts(db).get(0);
        assertEquals("PA-38 Tomahawk II", saved.getFieldAircraftName());
        // Renaming the aircraft renames its checklist too.
        assertEquals("PA-38 Tomahawk II", Table_Checklists.getBy(db, saved.getID()).getFieldChecklistName());
        assertEquals("PA-38 Tomahawk II", text(row(list, 0), R.id.tvName));
        row(list, 0).findViewById(R.id.btnEdit).performClick();
        AircraftsEntry again = next(screen, AircraftsEntry.class);
        // The stored symbol shows again as its unit name, Gallon(US), when the entry is reopened
        // through the edit button.
        assertEquals("Gallon(US)", text(again, R.id.edUnitFuel));
        assertNotNull(again);
        // Editing replaced the row instead of adding one.
        assertTrue(list.getAdapter().getItemCount() == 1);
    }
}
