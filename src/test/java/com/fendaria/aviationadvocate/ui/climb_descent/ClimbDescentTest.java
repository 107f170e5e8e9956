/*
 * Checks the climb/descent screens: the options list opening its three calculators, and a preset
 * screen that saves one climb_descent row. That row is read back by the preset screen itself and
 * by the two calculators. The arithmetic of the distance-time and rate-time screens is checked
 * with worked inputs, including a zero rate.
 */
package com.fendaria.aviationadvocate.ui.climb_descent;

import android.widget.CheckBox;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_ClimbDescent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClimbDescentTest extends AppTest {

    @Test
    public void menuStartsPresetDistanceTimeAndRateTime() {
        Class<?>[] screens = {PresetEntry.class, DistanceTime.class, RateTime.class};
        assertTilesStart(start(OptionsList.class), R.id.rvConversions, screens);
    }

    @Test
    public void presetIsOneRowShownAgainAndHandedToTheCalculators() {
        PresetEntry preset = start(PresetEntry.class);
        // Unit pickers show the long name in the field ("Kilometer") but store the short code
        // ("Km").
        click(preset, R.id.edUnitAltitude);
        pickPopup("Meter - m");
        click(preset, R.id.edSpeedUnit);
        pickPopup("Km/hr - kmph");
        click(preset, R.id.edDistanceUnit);
        pickPopup("Kilometer - Km");
        assertEquals("Kilometer", text(preset, R.id.edDistanceUnit));
        ((CheckBox) preset.findViewById(R.id.cbDisplayAGL)).setChecked(true);
        type(preset, R.id.edStartAltitude, "3000");
        type(preset, R.id.edEndAltitude, "500");
        type(preset, R.id.edRateOfClimbDescent, "700");
        type(preset, R.id.edSpeed, "90");
        type(preset, R.id.edDistance, "12");
        // Saving finishes the screen. Saving again from a second opening must update the same row,
        // leaving exactly one in the table.
        click(preset, R.id.btnActivityActions);
        assertTrue(preset.isFinishing());
        click(start(PresetEntry.class), R.id.btnActivityActions);

        DatabaseHandler db = new DatabaseHandler(app());
        assertEquals(1, db.query("SELECT ID FROM climb_descent").getCount());
        Table_ClimbDescent row = Table_ClimbDescent.getFirst(db);
        assertEquals("T", row.getFieldAGLEnabled());
        assertEquals("m", row.getFieldAltitudeUnit());
        assertEquals("kmph", row.getFieldSpeedUnit());
        assertEquals("Km", row.getFieldDistanceUnit());
        // A delta of 0 requires the stored rate to equal 700 exactly.
        assertEquals(700, row.getFieldRateOfClimbDescent(), 0);

        PresetEntry again = start(PresetEntry.class);
        assertEquals("3000", text(again, R.id.edStartAltitude));
        assertEquals("Meter", text(again, R.id.edUnitAltitude));
        DistanceTime distanceTime = start(DistanceTime.class);
        assertEquals("3000", text(distanceTime, R.id.edStartAltitude));
        assertEquals("700", text(distanceTime, R.id.edRateOfClimbDescent));
        assertEquals(distanceTime.getString(R.string.label_distance_unit, "Km"), text(distanceTime, R.id.tvDistance));
        RateTime rateTime = start(RateTime.class);
        assertEquals("12", text(rateTime, R.id.edRateOfClimbDescent));
        assertEquals("90", text(rateTime, R.id.edSpeed));
    }

    @Test
    public void distanceAndTimeOfAClimbOrDescent() {
        DistanceTime screen = start(DistanceTime.class);
        type(screen, R.id.edStartAltitude, "6000");
        type(screen, R.id.edEndAltitude, "1000");
        type(screen, R.id.edRateOfClimbDescent, "1000");
        type(screen, R.id.edSpeed, "100");
        assertEquals("5", text(screen, R.id.tvTimeValue));
        assertEquals("8", text(screen, R.id.tvDistanceValue));
        type(screen, R.id.edRateOfClimbDescent, "0");
        assertEquals("-", text(screen, R.id.tvTimeValue));
    }

    @Test
    public void rateAndTimeOverADistance() {
        // Here the edRateOfClimbDescent field carries the distance: 10 at speed 120 takes 10/120
        // h, which is 5 minutes. The 4000 of change over 5 minutes shows as 800 in
        // tvDistanceValue.
        RateTime screen = start(RateTime.class);
        type(screen, R.id.edStartAltitude, "1000");
        type(screen, R.id.edEndAltitude, "5000");
        type(screen, R.id.edRateOfClimbDescent, "10");
        type(screen, R.id.edSpeed, "120");
        assertEquals("800", text(screen, R.id.tvDistanceValue));
        assertEquals("5", text(screen, R.id.tvTimeValue));
        // From sea level, over a quarter of a minute.
        type(screen, R.id.edStartAltitude, "0");
        type(screen, R.id.edEndAltitude, "1000");
        type(screen, R.id.edRateOfClimbDescent, "1");
        type(screen, R.id.edSpeed, "240");
        // 1 at speed 240 is 0.25 minute, and 1000 over 0.25 minute gives 4000.
        assertEquals("4000", text(screen, R.id.tvDistanceValue));
    }
}
