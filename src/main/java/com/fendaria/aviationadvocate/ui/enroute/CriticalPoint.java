/*
 * Computes an en-route critical point from altitude, indicated airspeed, wind and heading, and
 * shows its distance and time in one label. Every edit to one of the six inputs runs
 * calculateResult through a shared TextWatcher. calculateResult derives true airspeed, applies the
 * head or tail wind component to get outbound and inbound speeds, and asks Enroute.Wind for the
 * point. Inputs are saved to Pref and restored on open, and the track distance key is shared with
 * CriticalPoint_BKP. The mAllowChanges flag stops the bulk setText calls in restore and reset from
 * each starting a recalculation.
 */
package com.fendaria.aviationadvocate.ui.enroute;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.Enroute;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.utils.TimeParts;
import com.fendaria.aviationadvocate.utils.UnitConversions;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.Locale;

public class CriticalPoint extends Base {

    TextView tvAltitude, tvSpeed, tvWindSpeed, tvWindDirection, tvHeading, tvTrackDistance, tvCPDistanceTime, tvCPDistanceTimeValue;
    EditText edAltitude, edSpeed, edWindSpeed, edWindDirection, edHeading, edTrackDistance;

    /**
     * Re-entrancy guard for the text watcher: while it is false, text changes are ignored. Reset
     * and restore clear it so their six setText calls run no calculation, then call
     * calculateResult once themselves.
     */
    boolean mAllowChanges = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the check fails, the activity closes before any view is inflated or wired.
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }

        setContainerView(R.layout.activity_enroute_critical_point, true);
        setMenu(0);
        // Returning here leaves every view field null and skips the listeners and restoreValues.
        if (bContinueApp == false) {
            return;
        }
        setSubTitle(R.string.label_critical_point);

        tvAltitude = findViewById(R.id.tvAltitude);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvWindSpeed = findViewById(R.id.tvWindSpeed);
        tvWindDirection = findViewById(R.id.tvWindDirection);
        tvHeading = findViewById(R.id.tvHeading);
        tvTrackDistance = findViewById(R.id.tvTrackDistance);
        tvCPDistanceTime = findViewById(R.id.tvCPDistanceTime);

        edAltitude = findViewById(R.id.edAltitude);
        edSpeed = findViewById(R.id.edSpeed);
        edWindSpeed = findViewById(R.id.edWindSpeed);
        edWindDirection = findViewById(R.id.edWindDirection);
        edHeading = findViewById(R.id.edHeading);
        edTrackDistance = findViewById(R.id.edTrackDistance);

        tvCPDistanceTimeValue = findViewById(R.id.tvCPDistanceTimeValue);

        tvAltitude.setText(getString(R.string.label_altitude_unit, "ft"));
        tvSpeed.setText(getString(R.string.label_speed_unit, "IAS"));
        tvWindSpeed.setText(getString(R.string.label_wind_speed));
        tvWindDirection.setText(getString(R.string.label_wind_direction));
        tvHeading.setText(getString(R.string.label_heading));
        tvTrackDistance.setText(getString(R.string.label_track_distance_unit, "NM"));
        tvCPDistanceTime.setText(getString(R.string.label_critical_point_and_time));

        edAltitude.addTextChangedListener(textWatcher);
        edSpeed.addTextChangedListener(textWatcher);
        edWindSpeed.addTextChangedListener(textWatcher);
        edWindDirection.addTextChangedListener(textWatcher);
        edHeading.addTextChangedListener(textWatcher);
        edTrackDistance.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        // The action button sets all six inputs to zero and recomputes.
        btnActivityActions.setOnClickListener(view -> resetValues());

        restoreValues();
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips recalculation while reset or restore is filling fields, or while a calculation
            // is already running.
            if (!mAllowChanges) {
                return;
            }

            mAllowChanges = false;
            try {
                calculateResult();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Set back in finally so a failed calculation never leaves the watcher disabled
                // for good.
                mAllowChanges = true;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void resetValues() {
        try {
            mAllowChanges = false;
            edAltitude.setText("0");
            edSpeed.setText("0");
            edWindSpeed.setText("0");
            edWindDirection.setText("0");
            edHeading.setText("0");
            edTrackDistance.setText("0");
            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // By this point calculateResult has returned early because altitude and speed are zero, so
        // the result shows "-" and the previously saved values stay in Pref.
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            mAllowChanges = false;
            // Each stored value is rounded to a whole number for display by the Formatter's
            // half-up rule, e.g. 3499.5 ft restores as "3500".
            edAltitude.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_ALT", 0d)));
            edSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_IAS", 0d)));
            edWindSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_WIND_SPEED", 0d)));
            edWindDirection.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_WIND_DIR", 0d)));
            edHeading.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_HEADING", 0d)));
            edTrackDistance.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble(Pref.PREF_TRACK_DISTANCE, 0d)));
            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAllowChanges = true;
    }

    private void calculateResult() {
        try {

            double altitude = tryParseDouble(edAltitude.getText().toString()); // measured in [ft]
            double speedIAS = tryParseDouble(edSpeed.getText().toString());
            double windSpeed = tryParseDouble(edWindSpeed.getText().toString());
            double windDirection = tryParseDouble(edWindDirection.getText().toString());
            double heading = tryParseDouble(edHeading.getText().toString());
            double totalDistance = tryParseDouble(edTrackDistance.getText().toString());  // measured in [NM]

            Enroute.Wind.WindComponents mWindComponents = Enroute.Wind.findWindComponentsValue(heading, windDirection, windSpeed);

            int HWMultiplier = TextUtils.equals("gain", mWindComponents.HTWind) ? 1 : -1;   // 1 when the wind component is a gain, -1 otherwise

            double speedTAS = UnitConversions.SpeedConvertions.convertToTAS(altitude, speedIAS);
            // Worked example: TAS 120 kt and a 20 kt component labelled "gain" give outbound 140
            // and inbound 100; any other label swaps these to 100 and 140.
            double speedTASOutbound = speedTAS + (HWMultiplier * mWindComponents.HTWindValue);
            double speedTASInbound = speedTAS - (HWMultiplier * mWindComponents.HTWindValue);

            // Set to "-" first so that an early return below, or a null critical point, leaves no
            // stale result on screen.
            tvCPDistanceTimeValue.setText("-");

            // Zero altitude, zero IAS or zero distance ends here without saving, so Pref keeps the
            // last complete set of inputs.
            if (altitude == 0 || speedIAS == 0) {
                return;
            }
            if (totalDistance == 0) {
                return;
            }

            double[] mCriticalPoint = Enroute.Wind.findCriticalPoint(speedTASOutbound, speedTASInbound, totalDistance);

            if (mCriticalPoint != null) {
                // Distance is rounded to whole NM, e.g. 87.4 becomes "87".
                tvCPDistanceTimeValue.setText(String.format(Locale.getDefault(), "%.0f", mCriticalPoint[0]));
                tvCPDistanceTimeValue.append(" NM, ");
                // Element 1 is scaled by 60*60*1000, hours to milliseconds, so 0.75 h becomes
                // 2,700,000 ms before it is formatted as a time.
                tvCPDistanceTimeValue.append(TimeParts.toTimeString((float) (mCriticalPoint[1] * 60 * 60 * 1000), false));
            }

            // Reached only with non-zero altitude, IAS and distance; the track distance key is
            // also written by CriticalPoint_BKP.
            Pref.init(mContext).setDouble("ER_ALT", altitude);
            Pref.init(mContext).setDouble("ER_IAS", speedIAS);
            Pref.init(mContext).setDouble("ER_WIND_SPEED", windSpeed);
            Pref.init(mContext).setDouble("ER_WIND_DIR", windDirection);
            Pref.init(mContext).setDouble("ER_HEADING", heading);
            Pref.init(mContext).setDouble(Pref.PREF_TRACK_DISTANCE, totalDistance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty; this screen handles no click here.
     */
    public void onClick(View v) {
    }
}
