/*
 * Starts each en-route calculator screen on its own, types its inputs and checks the text it
 * displays. Several tests also check what the screens keep in Pref: the fuel unit, inputs typed
 * with a fraction that return on a fresh start, and the track distance. The point-of-no-return
 * tests save an aircraft first and mark it current, because that screen reads fuel flow, reserve
 * and unit from it and closes when none is set.
 */
package com.fendaria.aviationadvocate.ui.enroute;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_Aircrafts;
import com.fendaria.aviationadvocate.utils.Pref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EnrouteScreensTest extends AppTest {

    @Test
    public void menuStartsEachCalculator() {
        // Listed in the order the menu shows its tiles; assertTilesStart receives them in this
        // order.
        Class<?>[] screens = {UnknownWind.class, WindComponents.class, TimeInterval.class, TrueAirspeed.class, AlterHeading.class,
                Fuel_SpecificRange.class, Fuel_MaximumRange.class, PointOfNoReturn.class, CriticalPoint.class};
        OptionsList menu = start(OptionsList.class);
        assertEquals(menu.getString(R.string.label_unknown_wind), text(row(menu.findViewById(R.id.rvConversions), 0), R.id.btnAction));
        assertTilesStart(menu, R.id.rvConversions, screens);
    }

    @Test
    public void unknownWind() {
        UnknownWind screen = start(UnknownWind.class);
        type(screen, R.id.edHeading, "90");
        type(screen, R.id.edTrack, "80");
        type(screen, R.id.edGroundSpeed, "110");
        type(screen, R.id.edTAS, "120");
        // Uses the same inputs as EnrouteTest.unknownWindComesFromHeadingTrackAndSpeeds, so the
        // screen shows those results rounded.
        assertEquals("149", text(screen, R.id.tvWindDirectionValue));
        assertEquals("22", text(screen, R.id.tvWindSpeedValue));
    }

    @Test
    public void windComponents() {
        WindComponents screen = start(WindComponents.class);
        type(screen, R.id.edHeading, "360");
        type(screen, R.id.edWindDirection, "350");
        type(screen, R.id.edWindSpeed, "20");
        // A wind 10° left of the heading gives 20 × sin 10° ≈ 3.5 across, shown as 3, and 20 × cos
        // 10° ≈ 19.7 on the nose, shown as 20.
        assertEquals("left x/wind: 3", text(screen, R.id.tvWindComponentsValue1));
        assertEquals("Head Wind: 20", text(screen, R.id.tvWindComponentsValue2));
    }

    @Test
    public void timeIntervalWorksOutWhatWasNotTypedLast() {
        TimeInterval screen = start(TimeInterval.class);
        type(screen, R.id.edWindDirection, "360");
        type(screen, R.id.edWindSpeed, "20");
        type(screen, R.id.edTrack, "360");
        type(screen, R.id.edSpeed, "120");
        type(screen, R.id.edDistance, "200");
        // A direct 20 kt headwind on track 360 cuts 120 to a ground speed of 100, so 200 NM takes
        // 2 h 0 m.
        assertEquals("2", text(screen, R.id.edValueH));
        assertEquals("0", text(screen, R.id.edValueM));
        type(screen, R.id.edValueH, "1");
        type(screen, R.id.edValueM, "30");
        // With the time typed last, the speed is solved instead: 200 / 1.5 = 133.3 over the
        // ground, plus the 20 kt headwind, gives 153.
        assertEquals("153", text(screen, R.id.edSpeed));
        type(screen, R.id.edSpeed, "100");
        // With the speed typed last, the distance is solved: (100 − 20) × 1.5 = 120.
        assertEquals("120", text(screen, R.id.edDistance));
    }

    @Test
    public void trueAirspeed() {
        TrueAirspeed screen = start(TrueAirspeed.class);
        type(screen, R.id.edAltitude, "5000");
        type(screen, R.id.edSpeed, "100");
        // The result is 10% above the typed 100 at 5000 ft.
        assertEquals("110", text(screen, R.id.tvSpeedTASValue));
    }

    @Test
    public void alterHeading() {
        AlterHeading screen = start(AlterHeading.class);
        type(screen, R.id.edDistanceFlown, "60");
        type(screen, R.id.edDistanceOffTrack, "5");
        type(screen, R.id.edDistanceToGo, "50");
        // EnrouteTest expects −10.52 from the same three inputs; the screen shows it rounded to
        // −11.
        assertEquals("-11", text(screen, R.id.edAlterHeading));
    }

    @Test
    public void enduranceAndTheFuelUnit() {
        Fuel_SpecificRange screen = start(Fuel_SpecificRange.class);
        // Before any choice, the fuel label uses gallons.
        assertEquals(screen.getString(R.string.label_fuel_remaining_unit, "gal"), text(screen, R.id.tvFuelRemaining));
        type(screen, R.id.edFuelRemaining, "50");
        type(screen, R.id.edFuelFlow, "8");
        type(screen, R.id.edDesiredReserve, "10");
        // (50 − 10) / 8 = 5 h. For a whole number of hours the expected text has no minutes part.
        assertEquals("5h ", text(screen, R.id.edEnduranceTime));
        // Choosing litres is saved to Pref and relabels the flow field at once.
        click(screen, R.id.rbLit);
        assertEquals("l", Pref.init(screen).getString(Pref.PREF_FUEL_UNIT, ""));
        assertEquals(screen.getString(R.string.label_fuel_flow_unit, "l/h"), text(screen, R.id.tvFuelFlow));
    }

    @Test
    public void fuelWithAFractionComesBackAsItWasTyped() {
        Fuel_MaximumRange range = start(Fuel_MaximumRange.class);
        type(range, R.id.edFuelRemaining, "50");
        type(range, R.id.edFuelFlow, "8.5");
        type(range, R.id.edDesiredReserve, "10.5");
        type(range, R.id.edGroundSpeed, "120");
        // (50 − 10.5) / 8.5 = 4.647 h, and 4.647 × 120 = 557.6, shown as 558.
        assertEquals("558", text(range, R.id.tvMaximumRangeValue));
        // A fresh start shows the same result, so the fractional inputs were stored and read back
        // unchanged.
        assertEquals("558", text(start(Fuel_MaximumRange.class), R.id.tvMaximumRangeValue));

        Fuel_SpecificRange endurance = start(Fuel_SpecificRange.class);
        assertEquals("8.5", text(endurance, R.id.edFuelFlow));
        assertEquals("10.5", text(endurance, R.id.edDesiredReserve));
        type(endurance, R.id.edFuelFlow, "0.4");
        assertEquals("0.4", text(start(Fuel_SpecificRange.class), R.id.edFuelFlow));

        PointOfNoReturn_BKP pnr = start(PointOfNoReturn_BKP.class);
        type(pnr, R.id.edTASOutbound, "100");
        type(pnr, R.id.edTASInbound, "100");
        type(pnr, R.id.edTrackDistance, "300");
        type(pnr, R.id.edEndurance, "2.5");
        assertEquals("2.5", text(start(PointOfNoReturn_BKP.class), R.id.edEndurance));
    }

    @Test
    public void maximumRange() {
        Fuel_MaximumRange screen = start(Fuel_MaximumRange.class);
        type(screen, R.id.edFuelRemaining, "50");
        type(screen, R.id.edFuelFlow, "8");
        type(screen, R.id.edDesiredReserve, "10");
        type(screen, R.id.edGroundSpeed, "120");
        // (50 − 10) / 8 = 5 h, and 5 × 120 = 600 NM.
        assertEquals("600", text(screen, R.id.tvMaximumRangeValue));
    }

    /**
     * Saves an aircraft and stores its new ID as the current aircraft. The ID is read only after
     * save(), once the row exists.
     */
    private static void plannedAircraft(double flow, double reserve, String unit) {
        DatabaseHandler db = new DatabaseHandler(app());
        Table_Aircrafts aircraft = new Table_Aircrafts();
        aircraft.setFieldAircraftName("Cessna 172");
        aircraft.setFieldAverageFuelFlow(flow);
        aircraft.setFieldFuelReserve(reserve);
        aircraft.setFieldUnitFuel(unit);
        aircraft.save(db);
        Pref.init(app()).setString(Pref.PREF_CURRENT_AIRCRAFT, String.valueOf(aircraft.getID()));
    }

    @Test
    public void pointOfNoReturnFromThePlannedAircraft() {
        // Flow and reserve in litres, 8 and 10 gallons; the fields are in gallons.
        plannedAircraft(30.2833, 37.8541, "l");
        PointOfNoReturn screen = start(PointOfNoReturn.class);
        assertEquals(screen.getString(R.string.label_fuel_on_board, "gal"), text(screen, R.id.tvFuelOnBoard));
        type(screen, R.id.edAltitude, "5000");
        type(screen, R.id.edSpeed, "100");
        type(screen, R.id.edFuelOnBoard, "51");
        // TAS 110 both ways over (51 - 10) / 8 = 5.125 h.
        assertEquals("282 NM, 2h 33m ", text(screen, R.id.tvPNRDistanceTimeValue));
        type(screen, R.id.edWindDirection, "180");
        type(screen, R.id.edWindSpeed, "20");
        // Adding wind lowers both the distance and the time.
        assertEquals("273 NM, 2h 5m ", text(screen, R.id.tvPNRDistanceTimeValue));
        type(screen, R.id.edFuelOnBoard, "51.4");
        assertEquals("275 NM, 2h 7m ", text(screen, R.id.tvPNRDistanceTimeValue));
        // A fresh start shows the same result, so fuel on board typed with a fraction is kept.
        assertEquals("275 NM, 2h 7m ", text(start(PointOfNoReturn.class), R.id.tvPNRDistanceTimeValue));
    }

    @Test
    public void pointOfNoReturnNeedsAnAircraftWithFuelFlowAndUnit() {
        PointOfNoReturn screen = start(PointOfNoReturn.class);
        // With no current aircraft saved, the screen warns and closes itself.
        assertEquals("Aircraft data is incomplete...!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void criticalPoint() {
        CriticalPoint screen = start(CriticalPoint.class);
        type(screen, R.id.edAltitude, "5000");
        type(screen, R.id.edSpeed, "100");
        type(screen, R.id.edTrackDistance, "300");
        // With no wind the critical point is at half of 300 NM, and 150 / 110 = 1.36 h, shown as
        // 1h 21m.
        assertEquals("150 NM, 1h 21m ", text(screen, R.id.tvCPDistanceTimeValue));
        // The typed track distance is written to Pref.
        assertEquals(300, Pref.init(screen).getDouble(Pref.PREF_TRACK_DISTANCE, 0), 0);
    }

    @Test
    public void criticalPointByLegsLabelsEachWindWithItsLeg() {
        CriticalPoint_BKP screen = start(CriticalPoint_BKP.class);
        assertEquals(screen.getString(R.string.label_wind_outbound), text(screen, R.id.tvWindOutbound));
        assertEquals(screen.getString(R.string.label_wind_inbound), text(screen, R.id.tvWindInbound));
    }
}
