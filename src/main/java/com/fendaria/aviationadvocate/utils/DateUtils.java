package com.fendaria.aviationadvocate.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app: the stored form yyyy-MM-dd HH:mm:ss, the display form dd MMM yyyy in the
 * device's language, and yyyy-MM-dd for the daylight page.
 */
public class DateUtils {

    private static final String DISPLAY_DATE = "dd MMM yyyy";
    private static Locale sLocale = Locale.getDefault();

    public interface OnDatePicked {
        void onPicked(Date date, String dateStr);
    }

    public static void init(Context context) {
        sLocale = context.getResources().getConfiguration().locale;
    }

    public static Date getDateTime(String dateTime) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
    }

    public static String getDateTimeStr(Date date) {
        return new SimpleDateFormat(DISPLAY_DATE + " HH:mm", sLocale).format(date);
    }

    public static String getLocalDate() {
        return new SimpleDateFormat(DISPLAY_DATE, sLocale).format(new Date());
    }

    /**
     * For example, "05 Mar 2026" gives "2026-03-05".
     */
    public static String localToDate(String display) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat(DISPLAY_DATE, sLocale).parse(display));
    }

    /**
     * Opens a date picker preset to current (today when it cannot be read); OK hands the picked day
     * and its display text to the listener. minDate, when given, is the earliest day offered.
     */
    public static void pickDate(Date minDate, String current, Context context, OnDatePicked listener) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DISPLAY_DATE, sLocale).parse(current));
        } catch (Exception ignored) {
        }
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day, 0, 0, 0);
            listener.onPicked(picked.getTime(), new SimpleDateFormat(DISPLAY_DATE, sLocale).format(picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTime());
        dialog.show();
    }
}
