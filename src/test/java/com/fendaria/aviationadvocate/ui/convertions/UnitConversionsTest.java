/*
 * Drives the unit-conversion screens the way a user does: open() taps a group's tile in the list
 * to reach that group's card, type() sets one edit field and lets queued work run, and values()
 * reads every field back as one space-joined string. The list activity is kept in a field, so all
 * the cards opened in one test come from the same list. Beyond the conversions themselves, the
 * tests check that typed values return when a card is reopened, that reset clears them, how the
 * groups are seeded in the database, the time-field input rules and the number format under a
 * comma-decimal locale.
 */
package com.fendaria.aviationadvocate.ui.convertions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_Conversions;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class UnitConversionsTest extends AppTest {

    /**
     * Tile labels in display order; listShowsTheGroupsInOrder compares them by position, so any
     * reordering of the list has to be made here too.
     */
    private static final String[] GROUPS = {"Weight", "Fuel Unit", "Oil Unit", "Feet & Meters", "Distance & Time",
            "Speed", "Temperature", "Distance", "Altimetry"};

    /**
     * Started lazily by open(). A test that starts it first, as listShowsTheGroupsInOrder does,
     * makes open() reuse that same instance.
     */
    private UnitConversionsList list;

    /** Opens the card of a group from the list, as a tap on its tile does. */
    private UnitConversionsView open(String group) {
        // The list is started only on first use, so each later card is reached from the same list
        // through next().
        if (list == null) list = start(UnitConversionsList.class);
        RecyclerView tiles = list.findViewById(R.id.rvConversions);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = row(tiles, i).findViewById(R.id.btnAction);
            // Tiles are matched on their label text, and the first match wins.
            if (text(tile, R.id.btnAction).equals(group)) {
                tile.performClick();
                return next(list, UnitConversionsView.class);
            }
        }
        // No tile carried that label; the group name becomes the failure message.
        throw new AssertionError(group);
    }

    /**
     * Depth-first walk in child order, so a field's index in the result follows its place in the
     * layout, and tests address fields by that index.
     */
    private static ArrayList<EditText> fields(View view, ArrayList<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private static ArrayList<EditText> fields(UnitConversionsView card) {
        // Only fields under llConversionItems are counted, so any other edit text on the card does
        // not shift the indexes.
        return fields(card.findViewById(R.id.llConversionItems), new ArrayList<>());
    }

    private static void type(EditText field, String value) {
        field.setText(value);
        // idle() runs any work queued in reaction to the new text before the test reads the other
        // fields.
        idle();
    }

    private static String values(UnitConversionsView card) {
        StringBuilder all = new StringBuilder();
        // A single space goes between values, with none in front: fields holding 1000 and 305 give
        // "1000 305".
        for (EditText field : fields(card)) all.append(all.length() > 0 ? " " : "").append(field.getText());
        return all.toString();
    }

    @Test
    public void listShowsTheGroupsInOrder() {
        list = start(UnitConversionsList.class);
        RecyclerView tiles = list.findViewById(R.id.rvConversions);
        assertEquals(GROUPS.length, tiles.getAdapter().getItemCount());
        for (int i = 0; i < GROUPS.length; i++) assertEquals(GROUPS[i], text(row(tiles, i), R.id.btnAction));
        assertEquals("Temperature", text(open("Temperature"), R.id.tvConversionName));
    }

    @Test
    public void factorGroupsConvertThroughTheirBaseUnitRoundedAsTheGroupSays() {
        UnitConversionsView height = open("Feet & Meters");
        type(fields(height).get(0), "1000");
        // 1000 × 0.3048 = 304.8, shown as 305. Going the other way, 100 / 0.3048 = 328.08, shown
        // as 328.
        assertEquals("1000 305", values(height));
        type(fields(height).get(1), "100");
        assertEquals("328 100", values(height));

        UnitConversionsView distance = open("Distance");
        type(fields(distance).get(0), "10");
        // This group shows whole numbers, while Fuel Unit below shows two decimals ("0.80").
        assertEquals("10 6 5", values(distance));

        UnitConversionsView fuel = open("Fuel Unit");
        type(fields(fuel).get(0), "1");
        assertEquals("0.80", fields(fuel).get(1).getText().toString());
    }

    @Test
    public void temperatureConvertsBothWays() {
        UnitConversionsView temperature = open("Temperature");
        type(fields(temperature).get(0), "100");
        // 100 × 9/5 + 32 = 212. Typing 32 in the second field works back to 0 in the first.
        assertEquals("100 212", values(temperature));
        type(fields(temperature).get(1), "32");
        assertEquals("0 32", values(temperature));
    }

    @Test
    public void speedAndDistanceGiveTheTime() {
        UnitConversionsView card = open("Distance & Time");
        ArrayList<EditText> f = fields(card);
        type(f.get(0), "120");
        type(f.get(1), "60");
        // The time is 60 / 120 = 0.5 h, split into 0 hours here and 30 minutes in the next field.
        assertEquals("0", f.get(2).getText().toString());
        assertEquals("30", f.get(3).getText().toString());
    }

    @Test
    public void altimetryGivesTheDensityAltitude() {
        UnitConversionsView card = open("Altimetry");
        ArrayList<EditText> f = fields(card);
        // The third field is output only.
        assertFalse(f.get(2).isEnabled());
        type(f.get(0), "25");
        type(f.get(1), "5000");
        assertEquals("7500", f.get(2).getText().toString());
    }

    @Test
    public void typedValuesComeBackAndResetClearsThem() {
        type(fields(open("Feet & Meters")).get(0), "1000");
        UnitConversionsView again = open("Feet & Meters");
        assertEquals("1000 305", values(again));
        // Reset is a button on the card. idle() lets its work finish before the fields are read.
        again.findViewById(R.id.btnResetConversion).performClick();
        idle();
        assertEquals("0 0", values(again));
        // Reopening after reset still shows zeros, so the reset reached the stored values and not
        // only the views.
        assertEquals("0 0", values(open("Feet & Meters")));
    }

    @Test
    public void groupsAreSeededOnceWhateverTheFirstLookup() {
        DatabaseHandler db = new DatabaseHandler(app());
        // The nine groups of the list, SpeedEx and TAS.
        assertEquals(11, Table_Conversions.getList(db, "", true).size());
        // Names outside the seeded set give null.
        assertNull(Table_Conversions.getByName(db, "Pressure"));
        // Changing the flag does not seed a second copy; the count stays at 11.
        assertEquals(11, Table_Conversions.getList(db, "", false).size());

        db.getWritableDatabase().delete(Table_Conversions.TABLE_NAME, null, null);
        // After the table is wiped, a filtered lookup still returns the ten rows other than TAS,
        // so seeding happens before the filter is applied.
        assertEquals(10, Table_Conversions.getList(db, " WHERE ITEM_NAME <> 'TAS' ", true).size());
        // TAS is present exactly once, so the earlier lookup did not leave a duplicate.
        assertEquals(1, Table_Conversions.getList(db, " WHERE ITEM_NAME = 'TAS' ", false).size());
    }

    @Test
    public void timeFieldsKeepTheirRulesAfterAMinuteWithALeadingZero() {
        ArrayList<EditText> f = fields(open("Distance & Time"));
        EditText minutes = f.get(3);
        minutes.setText("0");
        minutes.setSelection(1);
        // Appending after a lone "0" is how typing a second digit behaves; the leading zero is
        // dropped, leaving "5".
        minutes.getText().append("5");
        idle();
        assertEquals("5", minutes.getText().toString());
        // After that minutes edit, the hours field still drops its leading zero.
        type(f.get(2), "03");
        assertEquals("3", f.get(2).getText().toString());
    }

    @Test
    public void valuesWithAFractionComeBackUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The expected strings use dots, so values
        // saved under this locale must still read back in dot form.
        Locale.setDefault(Locale.GERMANY);
        try {
            type(fields(open("Fuel Unit")).get(0), "1");
            assertEquals("1.00 0.80 0.26 1.76", values(open("Fuel Unit")));
        } finally {
            // The default locale is restored even on failure, so other tests keep their own number
            // format.
            Locale.setDefault(locale);
        }
    }
}
