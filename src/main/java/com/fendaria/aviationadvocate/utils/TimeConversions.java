package com.fendaria.aviationadvocate.utils;

import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Fragment_Base;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Fragment_Daylight;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Fragment_TimeToDecimal;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Fragment_TimeToUTC;

public enum TimeConversions {
    TIME_TO_DECIMAL(1, "Time to Decimal"),
    DAYLIGHTS(2, "Daylight"),
    MINUTES_TO_DECIMAL(3, "Minutes to Decimal"),
    TIME_TO_UTC(4, "Time Conversion");

    private int mValue = 0;
    private String mLabel = "";

    TimeConversions(int value, String label) {
        this.mValue = value;
        this.mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * For example, 1 h 30 m gives 1.5.
     */
    public static float timeToDecimal(final int h, final int m) {
        //Convert hrs and min to decimal
        return h + ((float) m / 60);
    }

    //convert decimal to hrs n min
    public static int[] decimalToTime(final float num) {
        final int h;
        final int m;
        final float MINS_PER_HR = 60;
        int[] out = {0, 0};
        try {
            // Minutes are rounded to the nearest whole minute, so an exact decimal gives its
            // minutes: 1.3 gives {1, 18} and 1.75 gives {1, 45}. A negative input keeps its sign
            // in both parts, so -1.5 gives {-1, -30}.
            int total = Math.round(num * MINS_PER_HR);
            h = total / (int) MINS_PER_HR;
            m = total % (int) MINS_PER_HR;

            out = new int[]{h, m};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * value must be an enum constant name such as "DAYLIGHTS", not the label; any other name
     * throws IllegalArgumentException. MINUTES_TO_DECIMAL has no fragment here and returns null.
     */
    public static Fragment_Base getClassBy(String value) {
        switch (TimeConversions.valueOf(value)) {
            case TIME_TO_DECIMAL:
                return new Fragment_TimeToDecimal();

            case TIME_TO_UTC:
                return new Fragment_TimeToUTC();

            case DAYLIGHTS:
                return new Fragment_Daylight();

        }
        return null;
    }
}
