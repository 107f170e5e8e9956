/*
 * Checks how TimeParts turns milliseconds into clock text and "h m s" text and parses hour, minute
 * and second fields back into milliseconds, and how TimeConversions converts between decimal hours
 * and whole hours with minutes.
 */
package com.fendaria.aviationadvocate.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    @Test
    public void timePartsFormatMilliseconds() {
        assertEquals("01:05", TimeParts.toTimeStr(65000));
        assertEquals("01:02:05", TimeParts.toTimeStr(3725000));
        assertEquals("1h 2m 5s ", TimeParts.toTimeString(3725000));
        assertEquals("1h 2m ", TimeParts.toTimeString(3725000, false));
        assertEquals("-", TimeParts.toTimeString(0, true));
        // One hour and 30 minutes with an empty seconds field should give 5,400,000 ms, while a
        // non-numeric field should make the whole result 0.
        assertEquals(5400000f, TimeParts.toMilliSeconds("1", "30", ""), 0);
        assertEquals(0f, TimeParts.toMilliSeconds("1", "x", "0"), 0);
    }

    @Test
    public void decimalHoursAndTime() {
        assertEquals(1.5f, TimeConversions.timeToDecimal(1, 30), 1e-6);
        // 0.3 h is 18 minutes, and a negative input keeps its sign on both parts.
        assertArrayEquals(new int[]{1, 18}, TimeConversions.decimalToTime(1.3f));
        assertArrayEquals(new int[]{2, 18}, TimeConversions.decimalToTime(2.3f));
        assertArrayEquals(new int[]{1, 45}, TimeConversions.decimalToTime(1.75f));
        assertArrayEquals(new int[]{-1, -30}, TimeConversions.decimalToTime(-1.5f));
    }
}
