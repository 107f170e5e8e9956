/*
 * Drives the time conversion pages, each opened as Activity_Convert with a page name chosen from
 * TimeConversionsList. The pages cover time to decimal hours and back, local time and UTC for a
 * typed coordinate or a place picked on the map, and sunrise and sunset for a date. Shadows stand
 * for the common library and Places lookups. A local stub server is started before the pages that
 * fill in a time zone. Opening a page a second time checks that values are kept between visits.
 */
package com.fendaria.aviationadvocate.ui.convertions;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ShadowLib_Common;
import com.fendaria.aviationadvocate.ShadowPlaces;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Activity_Convert;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Fragment_Base;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.webview.WebView_Interface;
import com.zalbeto.googlemap.Activity_GoogleMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {ShadowLib_Common.class, ShadowPlaces.class})
public class TimeConversionsTest extends AppTest {

    // Started on first use and reused, so repeated open() calls in one test go through the same
    // list screen.
    private TimeConversionsList list;

    // Clicks the tile whose button text equals page and starts the activity it launched. Fails
    // with the page name if no tile matches.
    private Activity_Convert open(String page) {
        if (list == null) list = start(TimeConversionsList.class);
        RecyclerView tiles = list.findViewById(R.id.rvConversions);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            if (text(row(tiles, i), R.id.btnAction).equals(page)) {
                row(tiles, i).findViewById(R.id.btnAction).performClick();
                return next(list, Activity_Convert.class);
            }
        }
        throw new AssertionError(page);
    }

    /** The pause the screens wait before asking for the time zone. */
    private static void pause() {
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void listOpensEachPage() {
        list = start(TimeConversionsList.class);
        RecyclerView tiles = list.findViewById(R.id.rvConversions);
        String[] pages = {"Time to Decimal", "Daylight", "Time Conversion"};
        // Each tile passes its page name under Fragment_Base.ARG_NAME, and the opened page titles
        // itself with the tile's text.
        String[] names = {"TIME_TO_DECIMAL", "DAYLIGHTS", "TIME_TO_UTC"};
        assertEquals(pages.length, tiles.getAdapter().getItemCount());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], text(row(tiles, i), R.id.btnAction));
            row(tiles, i).findViewById(R.id.btnAction).performClick();
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(names[i], intent.getStringExtra(Fragment_Base.ARG_NAME));
            assertEquals(pages[i], text(start(intent, Activity_Convert.class), R.id.tvConversionName));
        }
    }

    @Test
    public void timeAndDecimalConvertBothWaysAndAreKept() {
        Activity_Convert page = open("Time to Decimal");
        // Times are typed as hhmm: 130 is 1 h 30 min, or 1.50. 1.75 h is 1 h 45 min, and 1.3 h is
        // 1 h 18 min, shown without a leading zero.
        type(page, R.id.edTimeEntryValue, "130");
        assertEquals("1.50", text(page, R.id.edValueEntryValue));
        type(page, R.id.edValueEntryValue, "1.75");
        assertEquals("145", text(page, R.id.edTimeEntryValue));
        type(page, R.id.edValueEntryValue, "1.3");
        assertEquals("118", text(page, R.id.edTimeEntryValue));

        // A second visit restores the last pair; reset puts back 0000 and 0.
        Activity_Convert again = open("Time to Decimal");
        assertEquals("118", text(again, R.id.edTimeEntryValue));
        assertEquals("1.30", text(again, R.id.edValueEntryValue));
        click(again, R.id.btnResetConversion);
        assertEquals("0000", text(again, R.id.edTimeEntryValue));
        assertEquals("0", text(again, R.id.edValueEntryValue));
    }

    @Test
    public void anEditedDecimalConvertsUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity_Convert page = open("Time to Decimal");
            type(page, R.id.edTimeEntryValue, "130");
            ((android.widget.EditText) page.findViewById(R.id.edValueEntryValue)).getText().replace(0, 1, "2");
            idle();
            assertEquals("230", text(page, R.id.edTimeEntryValue));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void localTimeAndUtcForAPlace() throws Exception {
        startServer("stubs/server/data");
        Activity_Convert page = open("Time Conversion");
        // For this coordinate the page settles on a +05:30 offset with no DST, so 0730 local is
        // 0200 UTC, and 2300 UTC is 0430 local. A DST of 01 adds an hour, giving 0530.
        typeCoordinate(page.findViewById(R.id.dmsLatitude), "12", "58", "18");
        typeCoordinate(page.findViewById(R.id.dmsLongitude), "77", "35", "41");
        pause();
        waitFor(() -> text(page, R.id.edTimeZoneM).equals("30"));
        assertEquals("05", text(page, R.id.edTimeZoneH));
        assertEquals("00", text(page, R.id.edDSTH));

        type(page, R.id.edTimeEntryValue, "0730");
        assertEquals("0200", text(page, R.id.edTimeEntryValue2));
        type(page, R.id.edTimeEntryValue2, "2300");
        assertEquals("0430", text(page, R.id.edTimeEntryValue));
        type(page, R.id.edDSTH, "01");
        assertEquals("0530", text(page, R.id.edTimeEntryValue));
    }

    @Test
    public void aPlacePickedByNameGivesItsZone() throws Exception {
        startServer("stubs/server/data");
        // The shadow returns Kathmandu for this search. Its offset has 45 minutes, and 1200 local
        // minus 5:45 is 0615 UTC.
        ShadowPlaces.add("Kathmandu", 27.7172, 85.3240, "Kathmandu", "Kathmandu, Nepal");
        Activity_Convert page = open("Time Conversion");
        click(page, R.id.btnPickFromMap);
        Intent pick = shadowOf(page).getNextStartedActivity();
        Activity_GoogleMap map = start(pick, Activity_GoogleMap.class);
        type(map, R.id.edSearch, "Kathmandu");
        click(map, R.id.btnSearch);
        click(map, R.id.btnConfirm);
        // Passes the map screen's result code and intent back to the page that asked for it.
        shadowOf(page).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        pause();
        waitFor(() -> text(page, R.id.edTimeZoneM).equals("45"));
        type(page, R.id.edTimeEntryValue, "1200");
        assertEquals("0615", text(page, R.id.edTimeEntryValue2));
    }

    @Test
    public void daylightShowsSunriseAndSunsetInLocalTimeAndUtc() throws Exception {
        startServer("stubs/server/data");
        Activity_Convert page = open("Daylight");
        click(page, R.id.edDateEntryValue);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(2026, Calendar.MARCH, 5);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("05 Mar 2026", text(page, R.id.edDateEntryValue));

        typeCoordinate(page.findViewById(R.id.dmsLatitude), "12", "58", "17.76");
        typeCoordinate(page.findViewById(R.id.dmsLongitude), "77", "35", "40.56");
        pause();
        waitFor(() -> text(page, R.id.edTimeZoneM).equals("30"));
        WebView web = page.findViewById(R.id.wvCalculations);
        // The script gets the date and the coordinates in decimal degrees: 12°58'17.76" is 12 +
        // 58/60 + 17.76/3600 = 12.9716, and the longitude works out to 77.5946 the same way.
        assertEquals("javascript:calculateDaylights('2026-03-05', 12.9716, 77.5946)", shadowOf(web).getLastLoadedUrl());

        // What the page hands over: sunrise 00:52 and sunset 12:54 UTC, as wall-clock moments.
        Calendar sunrise = Calendar.getInstance();
        sunrise.set(2026, Calendar.MARCH, 5, 0, 52, 0);
        Calendar sunset = (Calendar) sunrise.clone();
        sunset.set(Calendar.HOUR_OF_DAY, 12);
        sunset.set(Calendar.MINUTE, 54);
        // Calls the interface registered as "Android" directly with both times as millisecond
        // strings, then idles 100 ms so the posted result is shown.
        WebView_Interface android = (WebView_Interface) shadowOf(web).getJavascriptInterface("Android");
        android.onResult(String.valueOf(sunrise.getTimeInMillis()), String.valueOf(sunset.getTimeInMillis()));
        ShadowLooper.idleMainLooper(Duration.ofMillis(100).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        // With the +05:30 offset, 00:52 UTC shows as 0622 local and 12:54 as 1824.
        assertEquals("0622", text(page, R.id.edDayLightStartLocal));
        assertEquals("1824", text(page, R.id.edDayLightEndLocal));
        assertEquals("0052", text(page, R.id.edDayLightStartUTC));
        assertEquals("1254", text(page, R.id.edDayLightEndUTC));

        // A later visit keeps both the date and the computed times.
        Activity_Convert again = open("Daylight");
        assertEquals("0622", text(again, R.id.edDayLightStartLocal));
        assertEquals("05 Mar 2026", text(again, R.id.edDateEntryValue));
    }
}
