/*
 * Shows the temperature, field elevation and density altitude for the device's current position. A
 * reading starts at creation, on the action button, on a provider change and on resume if no fix
 * arrived yet. It takes one fix from the fused source or raw GPS, whichever the stored provider
 * names. The fix is saved to Pref, and the weather load is skipped when the last one finished
 * within two minutes. setValues then reads everything back from Pref, asking LocationAddress for
 * the elevation first when the fix gave none. Pref is the shared state between the callbacks, so
 * each step sees what the one before it stored.
 */
package com.fendaria.aviationadvocate.ui.calculations;

import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalbeto.googlemap.FusedLocation;
import com.zalbeto.googlemap.GPS;
import com.zalbeto.googlemap.LocationAddress;
import com.zalbeto.googlemap.network.OnResponseDownload;
import com.zalbeto.googlemap.network.RetrofitCalls;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.ui.Login;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.utils.UnitConversions;
import com.fendaria.aviationadvocate.weather.Lib_Common;
import com.fendaria.aviationadvocate.weather.Lib_YahooWeather;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class DensityAltitude extends Base {
    TextView tvTitle, tvTemperature, tvElevation, tvDensityAltitude, tvTime, tvTemperatureDesc;
    ImageView imgWheather;
    RadioButton rbGoogle, rbGPS;

    FusedLocation fusedLocation;
    GPS gps;
    /**
     * True while no reading is pending. startReading clears it before listening and
     * onLocationChangedEvent sets it again, so onResume restarts only a reading that was cut off.
     */
    boolean locationReceived = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Lib_Common.check fails the activity closes before any view or location source is
        // made.
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_density_altitude, true);
        setMenu(0);
        // An early return here leaves fusedLocation and gps null, which onPause allows for.
        if (!bContinueApp)
            return;
        setSubTitle(R.string.label_density_altitude);
        //Weather
        imgWheather = findViewById(R.id.imgWheather);
        tvTitle = findViewById(R.id.tvTitle);
        tvTemperature = findViewById(R.id.tvTemperature);
        tvTemperatureDesc = findViewById(R.id.tvTemperatureDesc);
        tvElevation = findViewById(R.id.tvElevation);
        tvDensityAltitude = findViewById(R.id.tvDensityAltitude);
        tvTime = findViewById(R.id.tvTime);

        rbGoogle = findViewById(R.id.rbGoogle);
        rbGPS = findViewById(R.id.rbGPS);
        // Both buttons read the same key with "GOOGLE" as the default, so an unset provider checks
        // rbGoogle and runs the fused source.
        rbGoogle.setChecked("GOOGLE".equals(Pref.init(this).getString(Pref.P_PROVIDER, "GOOGLE")));
        rbGPS.setChecked("GPS".equals(Pref.init(this).getString(Pref.P_PROVIDER, "GOOGLE")));

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        btnActivityActions.setOnClickListener((View v) -> {
            startReading();
        });

        // Both sources send their first fix to onLocationChangedEvent, and the other callbacks do
        // nothing.
        fusedLocation = new FusedLocation(this);
        fusedLocation.mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationChangedEvent(location);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        gps = new GPS(this);
        // Zero time and distance limits let the first GPS update through at once, and the handler
        // stops listening after it.
        gps.setMinimumTime(0).setMinimumDistance(0).setListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                DensityAltitude.this.onLocationChangedEvent(location);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        });
        // Runs a reading right away, and startReading returns quietly while location permissions
        // are missing.
        startReading();
    }

    /**
     * Handles one fix. It stops both sources, stores position and elevation, then either redraws
     * from cached weather or loads fresh weather, whose callback redraws.
     */
    public void onLocationChangedEvent(Location location) {
        fusedLocation.stop();
        gps.stop();
        locationReceived = true;
        double _lat = location.getLatitude(), _lng = location.getLongitude(), _alt = location.getAltitude();

        Pref.init(DensityAltitude.this).setString(Pref.P_LAT, "" + _lat);
        Pref.init(DensityAltitude.this).setString(Pref.P_LNG, "" + _lng);
        Pref.init(DensityAltitude.this).setString(Pref.P_ALT, "" + _alt);
        // A non-positive altitude is stored as 0 feet, which makes setValues look the elevation
        // up. For example 300 m / 0.3048 gives about 984.25 ft.
        Pref.init(DensityAltitude.this).setString(Pref.P_ELE, "" + (_alt > 0 ? (_alt / 0.3048f) : 0)); //Convert meter to feet

        long _last = Calendar.getInstance().getTimeInMillis() - Pref.init(DensityAltitude.this).getLong(Pref.P_LAST, 0);
        // Weather saved under two minutes ago (120000 ms) is reused. A zero or future P_LAST gives
        // a non-positive gap and forces a reload.
        if (_last > 0 && _last <= 1000 * 60 * 2) {
            setValues(false);
        } else {
            tvTitle.setText(R.string.msg_loading_weather);
            Lib_YahooWeather.loadWeather(_lat, _lng, mAsyncResponse);
        }
    }

    /**
     * Both sources are stopped first so a restart or a provider switch never leaves two listeners
     * running.
     */
    private void startReading() {
        try {
            //Stop previous reading
            fusedLocation.stop();
            gps.stop();
            if (!Login.hasSelfPermission(this, Login.PERMISSIONS_ALL))
                return;
            // When the chosen source is not enabled or allowed, nothing starts and
            // locationReceived keeps its earlier value.
            if ("GOOGLE".equals(Pref.init(this).getString(Pref.P_PROVIDER, "GOOGLE"))) {
                if (fusedLocation.enabled(true)) {
                    tvTitle.setText(R.string.msg_loading_location);
                    locationReceived = false;
                    fusedLocation.start();
                }
            } else {
                if (gps.allowed(true)) {
                    tvTitle.setText(R.string.msg_loading_location);
                    locationReceived = false;
                    gps.listen();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only a reading that was pending when onPause stopped the sources.
        if (!locationReceived) {
            startReading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both are null when onCreate returned before making them.
        if (fusedLocation != null) fusedLocation.stop();
        if (gps != null) gps.stop();
    }

    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.rbGoogle:
                    // The choice is saved before startReading, which reads the provider from Pref,
                    // so the new source starts at once.
                    Pref.init(DensityAltitude.this).setString(Pref.P_PROVIDER, "GOOGLE");
                    startReading();
                    break;
                case R.id.rbGPS:
                    Pref.init(DensityAltitude.this).setString(Pref.P_PROVIDER, "GPS");
                    startReading();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores one weather answer in Celsius with its fetch time, then redraws. For example 77 F
     * gives (77 - 32) × 5/9 = 25 C.
     */
    private final Lib_Common.AsyncResponse mAsyncResponse = (String title, Double tempInput, String tempType, String tempDesc, String time, String picture) -> {
        Double temperatureC = tempInput;
        if ("F".equalsIgnoreCase(tempType)) {
            temperatureC = (tempInput - 32) * (5f / 9f); //Convert Fahrenheit to celsius
        }
        // This stamp is what the two-minute reuse check in onLocationChangedEvent compares
        // against.
        Pref.init(DensityAltitude.this).setLong(Pref.P_LAST, Calendar.getInstance().getTimeInMillis());
        Pref.init(DensityAltitude.this).setString(Pref.P_TITLE, title);
        // Locale.US keeps a dot as decimal separator so Double.parseDouble in setValues can read
        // the value back, for example "25.00".
        Pref.init(DensityAltitude.this).setString(Pref.P_TEMP, String.format(Locale.US, "%.2f", temperatureC));
        Pref.init(DensityAltitude.this).setString(Pref.P_TEMPDESC, tempDesc);
        Pref.init(DensityAltitude.this).setString(Pref.P_TIME, time);
        Pref.init(DensityAltitude.this).setString(Pref.P_ICON, picture);
        setValues(false);
    };

    /*
     * If getting elevation for first time using google service then no result.
     */
    private void setValues(boolean isElevationCheckedAfterApiCall) {
        // Any parse or view error is swallowed, leaving the screen as it was.
        try {
            String _temperatureC = Pref.init(DensityAltitude.this).getString(Pref.P_TEMP, "0");
            String _elevation = Pref.init(DensityAltitude.this).getString(Pref.P_ELE, "0");
            // Both values are rounded before use, for example "24.60" C gives 25 and 984.25 ft
            // gives 984.
            double _temperature = Math.round(Double.parseDouble(_temperatureC));
            double _altitude = Math.round(Double.parseDouble(_elevation));
            // The flag stops the lookup from being asked twice. After the API answer the values
            // show even if the elevation is still 0.
            if (_altitude <= 0 && !isElevationCheckedAfterApiCall) {
                //Elevation value not available
                tvTitle.setText(R.string.msg_loading_elevation);
                String lat = Pref.init(DensityAltitude.this).getString(Pref.P_LAT, "0");
                String lng = Pref.init(DensityAltitude.this).getString(Pref.P_LNG, "0");
                String alt = Pref.init(DensityAltitude.this).getString(Pref.P_ALT, "0");
                // The elevation lookup runs only when the stored GPS altitude is empty or zero,
                // and the values show once it answers.
                if (alt.equals("") || alt.equals("0") || alt.equals("0.0")) {
                    // The callback stores only a positive answer, in metres and converted to feet,
                    // then redraws with the flag set.
                    LocationAddress.findAltitude("YOUR_GOOGLE_MAPS_API_KEY", Double.parseDouble(lat), Double.parseDouble(lng), _alt -> {
                        if (_alt > 0) {
                            Pref.init(DensityAltitude.this).setString(Pref.P_ALT, "" + _alt);
                            Pref.init(DensityAltitude.this).setString(Pref.P_ELE, "" + (_alt > 0 ? (_alt / 0.3048f) : 0)); //Convert meter to feet
                        }
                        setValues(true);
                    });
                    return;
                }
                // Otherwise the fix gave a height at or below sea level, which shows as it is.
            }
            tvTitle.setText(Pref.init(DensityAltitude.this).getString(Pref.P_TITLE, getString(R.string.msg_loading)));
            // Temperature shows as a whole number of degrees Celsius in the device locale.
            tvTemperature.setText(String.format(Locale.getDefault(), "%.0f", _temperature) + " " + Lib_Common.DEGREE_CHAR + "C");
            tvTemperatureDesc.setText(Pref.init(DensityAltitude.this).getString(Pref.P_TEMPDESC, getString(R.string.label_unknown)));
            tvTime.setText(Pref.init(DensityAltitude.this).getString(Pref.P_TIME, "-"));
            downloadWeatherImage(Pref.init(DensityAltitude.this).getString(Pref.P_ICON, ""));
            tvElevation.setText(String.format(Locale.getDefault(), "%.0f", _altitude) + Lib_Common.FEET_CHAR);
            // Density altitude is computed only for a positive elevation; otherwise 0 feet is shown.
            if (_altitude > 0)
                tvDensityAltitude.setText(String.format(Locale.getDefault(), "%.0f", UnitConversions.DensityAltitude.convert(_temperature, _altitude)) + Lib_Common.FEET_CHAR);
            else tvDensityAltitude.setText("0" + Lib_Common.FEET_CHAR);
        } catch (Exception ignored) {
        }
    }

    private void downloadWeatherImage(String weatherID) {
        try {
            // The icon id builds both the download URL and a per-id cache file name, so each icon
            // is stored once.
            String url = "http://l.yimg.com/a/i/us/we/52/" + weatherID + ".gif";
            File file = new File(getCacheDir(), "yahoo_" + weatherID + ".gif");
            // A cached file is shown at once, and the download still runs and reports to the same
            // handler.
            if (file.exists()) mOnResponseDownload.onResponse(true, file);
            RetrofitCalls.downloadUrl(url, file, mOnResponseDownload);
        } catch (Exception ex) {
            ex.printStackTrace();
            imgWheather.setImageResource(R.drawable.icon_wheather);
        }
    }

    private final OnResponseDownload mOnResponseDownload = new OnResponseDownload() {
        @Override
        public void onResponse(boolean success, File imageFile) {
            try {
                // Falls back to the bundled icon when the download failed, the file is missing or
                // setting the image throws.
                if (success && imageFile.exists()) {
                    imgWheather.setImageURI(Uri.fromFile(imageFile));
                } else {
                    imgWheather.setImageResource(R.drawable.icon_wheather);
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgWheather.setImageResource(R.drawable.icon_wheather);
            }
        }

        @Override
        public void onProgress(long currentValue, long totalValue) {

        }
    };
}
