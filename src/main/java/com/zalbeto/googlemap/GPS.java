/*
 * Wraps the platform LocationManager's GPS provider. The setters fix the update interval, distance
 * and listener, allowed checks whether the provider is on, listen starts updates delivered on the
 * main looper, and stop ends them. setListener must come before listen, because listen registers
 * whatever listener is held at that moment.
 */
package com.zalbeto.googlemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The platform's GPS provider: its updates go to one listener on the main looper.
 */
public class GPS {

    private final Activity mActivity;
    private final LocationManager mLocationManager;
    private LocationListener mListener;
    /**
     * These are milliseconds and metres; both at 0 ask for every update the provider gives.
     */
    private long mMinimumTime = 0;
    private float mMinimumDistance = 0;

    public GPS(Activity activity) {
        mActivity = activity;
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public GPS setMinimumTime(long minimumTime) {
        mMinimumTime = minimumTime;
        return this;
    }

    public GPS setMinimumDistance(float minimumDistance) {
        mMinimumDistance = minimumDistance;
        return this;
    }

    public void setListener(LocationListener listener) {
        mListener = listener;
    }

    /**
     * True when the GPS provider is on. When it is off and openSettings is set, the location
     * settings open.
     */
    public boolean allowed(boolean openSettings) {
        boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled && openSettings)
            mActivity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return enabled;
    }

    public void listen() {
        try {
            // Without location permission the request throws SecurityException, which is
            // swallowed: no updates arrive and the caller is not told.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinimumTime, mMinimumDistance, mListener, Looper.getMainLooper());
        } catch (SecurityException ignored) {
        }
    }

    public void stop() {
        if (mListener != null) mLocationManager.removeUpdates(mListener);
    }
}
