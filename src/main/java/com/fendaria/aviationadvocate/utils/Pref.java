/*
 * Wraps the app's default SharedPreferences with typed getters and setters, plus a shared instance
 * returned by init. The constants are the keys callers use. Strings are trimmed both on write and
 * on read. Doubles are stored as floats, so precision is lost on the way through. The long and
 * float getters fall back to the default when reading fails, such as when a value of another type
 * is stored under the key. The boolean and int getters do not, and throw instead.
 */
package com.fendaria.aviationadvocate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Pref {

    public static final String PREF_FUEL_CAPACITY = "PREF_FUEL_CAPACITY";
    public static final String PREF_FUEL_FLOW = "PREF_FUEL_FLOW";
    public static final String PREF_TRACK_DISTANCE = "PREF_TRACK_DISTANCE";
    public static final String PREF_FUEL_RESERVE = "PREF_FUEL_RESERVE";
    public static final String PREF_FUEL_UNIT = "PREF_FUEL_UNIT";
    public static final String PREF_CURRENT_AIRCRAFT = "PREF_CURRENT_AIRCRAFT";
    public static final String PREF_CURRENT_RUNWAY = "PREF_CURRENT_RUNWAY";
    public static final String PREF_CURRENT_CHECKLIST = "PREF_CURRENT_CHECKLIST";
    public static final String PREF_START_AIRSTRIP = "PREF_START_AIRSTRIP";
    public static final String PREF_END_AIRSTRIP = "PREF_END_AIRSTRIP";
    public static final String P_PROVIDER = "P_PROVIDER";
    public static final String P_LAT = "P_LAT";
    public static final String P_LNG = "P_LNG";
    public static final String P_ELE = "P_ELE";
    public static final String P_ALT = "P_ALT";
    public static final String P_TIME = "P_TIME";
    public static final String P_LAST = "P_LAST";
    public static final String P_TITLE = "P_TITLE";
    public static final String P_ICON = "P_ICON";
    public static final String P_TEMP = "P_TEMP";
    public static final String P_TEMPDESC = "P_TEMPDESC";
    public static final String P_LOGIN = "P_LOGIN";
    public static final String P_PWD = "P_PWD";
    public static final String P_REMEMBER = "P_REMEMBER";
    /**
     * Created by the first init call. Later init calls return it and ignore their context, and the
     * public constructor can still make separate instances over the same preferences.
     */
    public static Pref prefObj;
    Context context;
    SharedPreferences prefs;

    public Pref(Context c) {
        this.context = c;
        // The application context is used, so the stored values do not depend on which activity or
        // service created this object.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
    }

    public static Pref init(Context context) {
        if (prefObj == null)
            prefObj = new Pref(context);

        return prefObj;
    }

    public String getString(final String key, final String def) {
        // If the key is missing and def is null, trim throws NullPointerException, so callers that
        // pass a null default must be sure the key exists.
        return prefs.getString(key, def).trim();
    }

    public boolean getBoolean(final String key, boolean def) {
        // SharedPreferences throws ClassCastException when the key holds another type, and neither
        // this getter nor getInt catches it.
        return prefs.getBoolean(key, def);
    }

    public int getInt(final String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(final String key, long def) {
        long val;
        try {
            val = prefs.getLong(key, def);
        } catch (Exception e) {
            val = def;
        }
        return val;
    }

    public float getFloat(final String key, float def) {
        float val;
        try {
            val = prefs.getFloat(key, def);
        } catch (Exception e) {
            val = def;
        }
        return val;
    }

    public double getDouble(final String key, double def) {
        // Reads through float: 0.1 stored with setDouble comes back as 0.10000000149011612.
        return getFloat(key, (float) def);
    }

    public void setString(final String key, final String val) {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        // A null val throws NullPointerException here before anything is written.
        prefsEditor.putString(key, val.trim());
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        prefsEditor.apply();
    }

    public void setInt(final String key, int val) {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(key, val);
        prefsEditor.apply();
    }

    /**
     * The value is boxed, so null throws when it is unboxed for putLong.
     */
    public void setLong(final String key, Long val) {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(key, val);
        prefsEditor.apply();
    }

    public void setFloat(final String key, float val) {

        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putFloat(key, val);
        prefsEditor.apply();
    }

    public void setDouble(final String key, double val) {
        setFloat(key, (float) val);
    }

    public void setBoolean(final String key, boolean val) {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, val);
        prefsEditor.apply();
    }


}
