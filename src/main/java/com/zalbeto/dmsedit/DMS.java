package com.zalbeto.dmsedit;

import java.util.Locale;

/**
 * Degrees, minutes and seconds of a coordinate.
 */
public class DMS {

    public final int degrees;
    public final int minutes;
    public final double seconds;
    public final boolean negative;

    /**
     * Seconds are rounded to hundredths first, so 59.999 seconds carry into the next minute.
     */
    public DMS(double decimalDegrees) {
        negative = decimalDegrees < 0;
        long hundredths = Math.round(Math.abs(decimalDegrees) * 360000d);
        degrees = (int) (hundredths / 360000);
        minutes = (int) (hundredths % 360000 / 6000);
        seconds = hundredths % 6000 / 100d;
    }

    public String format(char positive, char negativeLetter) {
        return String.format(Locale.US, "%d\u00B0%02d'%05.2f\"%c", degrees, minutes, seconds, negative ? negativeLetter : positive);
    }

    /**
     * For example, 12.5 and -77.25 give 12°30'00.00"N 77°15'00.00"W.
     */
    public static String parseDDtoDMS(double lat, double lon) {
        return new DMS(lat).format('N', 'S') + " " + new DMS(lon).format('E', 'W');
    }
}
