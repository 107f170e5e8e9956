/*
 * Calls the Enroute calculation methods directly with round inputs and checks their raw results,
 * with no screen in between. The en-route screen tests expect these results in rounded form.
 */
package com.fendaria.aviationadvocate.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EnrouteTest {

    /**
     * Builds the along-track wind that the time, distance and speed methods take: a kind string
     * and its speed.
     */
    private static Enroute.Wind.WindComponents wind(String kind, double value) {
        Enroute.Wind.WindComponents w = new Enroute.Wind.WindComponents();
        w.HTWind = kind;
        w.HTWindValue = value;
        return w;
    }

    @Test
    public void windComponentsSplitTheWindAtTheHeading() {
        assertArrayEquals(new String[]{"left x/wind: 3", "Head Wind: 20"}, Enroute.Wind.findWindComponents(360, 350, 20));
        // The wind is 60° off the heading: 40 × sin 60° ≈ 34.6 across, shown as 35, and 40 × cos
        // 60° = 20 on the nose.
        assertArrayEquals(new String[]{"left x/wind: 35", "Head Wind: 20"}, Enroute.Wind.findWindComponents(0, 300, 40));
        assertArrayEquals(new String[]{"right x/wind: 20", "No Head/Tail wind component"}, Enroute.Wind.findWindComponents(0, 90, 20));
        assertArrayEquals(new String[]{"No x/wind component", "Tail Wind: 52"}, Enroute.Wind.findWindComponents(0, 180, 52));
    }

    @Test
    public void unknownWindComesFromHeadingTrackAndSpeeds() {
        // As UnknownWind calls it: heading 90, track 80, ground speed 110, TAS 120.
        double[] wind = Enroute.Wind.findUnknownWind(90, 80, 110, 120);
        assertEquals(149, Math.round(wind[0]));
        assertEquals(22, Math.round(wind[1]));
    }

    @Test
    public void timeDistanceAndSpeedTakeTheWindAlongTheTrack() {
        // A "gain" of 20 makes 120 over the ground, so 240 takes 2 h. A "loss" of 20 leaves 80, so
        // 2 h covers 160.
        assertEquals(2, Enroute.Wind.findTimeFromSpeedDistance(wind("gain", 20), 100, 240), 1e-9);
        assertEquals(160, Enroute.Wind.findDistanceFromSpeedTime(wind("loss", 20), 100, 2), 1e-9);
        // 240 over 2 h is 120 over the ground; take away the gain of 20 and 100 is left.
        assertEquals(100, Enroute.Wind.findSpeedFromDistanceTime(wind("gain", 20), 240, 2), 1e-9);
    }

    @Test
    public void alterHeadingByOneInSixty() {
        assertEquals(-10.52, Enroute.AlterHeading.find(60, 5, 50), 0.01);
        // Only the sign changes when the off-track distance switches side.
        assertEquals(10.52, Enroute.AlterHeading.find(60, -5, 50), 0.01);
    }

    @Test
    public void pointOfNoReturnAndCriticalPoint() {
        // The expected values match 4 × 150 / (100 + 150) = 2.4 h and 2.4 × 100 = 240.
        assertArrayEquals(new double[]{240, 2.4}, Enroute.Wind.findPointOfNoReturn(100, 150, 4), 1e-9);
        assertArrayEquals(new double[]{200, 1}, Enroute.Wind.findCriticalPoint(100, 200, 300), 1e-9);
    }

    @Test
    public void enduranceAndMaximumRange() {
        // (50 − 10) / 8 = 5 h, and 5 × 120 = 600.
        assertEquals(5, Enroute.Fuel.findEnduranceTime(50, 8, 10), 1e-9);
        assertEquals(600, Enroute.Fuel.findMaximumRange(50, 8, 10, 120), 1e-9);
    }
}
