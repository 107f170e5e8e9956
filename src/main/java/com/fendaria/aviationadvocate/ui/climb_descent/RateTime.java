/*
 * Takes a start and end altitude, a distance and a speed, then shows the altitude change divided
 * by the travel time under the rate label, plus the travel time under a min label. The fields
 * start from the CD_RT_* preferences and fall back to the first stored climb/descent preset. Every
 * edit recomputes through the shared text watcher, and a successful result writes the four inputs
 * back to those preferences. The action button copies the preset values into the preferences and
 * reloads the fields. While restoreValues fills the fields, mAllowChanges keeps the watcher from
 * recomputing.
 */
package com.fendaria.aviationadvocate.ui.climb_descent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_ClimbDescent;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.Locale;

public class RateTime extends Base {

    /**
     * edRateOfClimbDescent is labelled with the distance unit, defaults to the preset distance and
     * is saved as CD_RT_DT, so it holds the distance to cover.
     */
    EditText edStartAltitude,
            edEndAltitude,
            edRateOfClimbDescent,
            edSpeed;
    /**
     * tvDistance carries the rate label and tvDistanceValue shows the computed rate; tvTime and
     * tvTimeValue carry the time.
     */
    TextView tvStartAltitude,
            tvEndAltitude,
            tvRateOfClimbDescent,
            tvSpeed,
            tvDistance,
            tvTime,
            tvDistanceValue,
            tvTimeValue;


    Table_ClimbDescent mClimbDescent;
    /**
     * False while restoreValues fills the fields, so the watcher skips recalculation; true
     * otherwise.
     */
    boolean mAllowChanges = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_climb_distance_rate_time, true);
        setMenu(0);
        if (!bContinueApp) {
            return;
        }

        // The preset supplies units and fallback values. With none stored, a blank record's
        // defaults are used.
        mClimbDescent = Table_ClimbDescent.getFirst(Db);
        if (mClimbDescent == null) {
            mClimbDescent = new Table_ClimbDescent();
        }

        setSubTitle(R.string.label_rate_and_time);

        tvStartAltitude = findViewById(R.id.tvStartAltitude);
        tvEndAltitude = findViewById(R.id.tvEndAltitude);
        tvRateOfClimbDescent = findViewById(R.id.tvRateOfClimbDescent);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvDistance = findViewById(R.id.tvDistance);
        tvTime = findViewById(R.id.tvTime);

        edStartAltitude = findViewById(R.id.edStartAltitude);
        edEndAltitude = findViewById(R.id.edEndAltitude);
        edRateOfClimbDescent = findViewById(R.id.edRateOfClimbDescent);
        edSpeed = findViewById(R.id.edSpeed);

        tvDistanceValue = findViewById(R.id.tvDistanceValue);
        tvTimeValue = findViewById(R.id.tvTimeValue);

        // Labels show the preset's unit codes, with the distance entry labelled in the distance
        // unit and the result labelled in the rate unit.
        tvStartAltitude.setText(getString(R.string.label_start_altitude_unit, mClimbDescent.getFieldAltitudeUnit()));
        tvEndAltitude.setText(getString(R.string.label_end_altitude_unit, mClimbDescent.getFieldAltitudeUnit()));
        tvRateOfClimbDescent.setText(getString(R.string.label_distance_unit, mClimbDescent.getFieldDistanceUnit()));
        tvSpeed.setText(getString(R.string.label_speed_unit, mClimbDescent.getFieldSpeedUnit()));
        tvDistance.setText(getString(R.string.label_rate_of_climb_descent_unit, mClimbDescent.getFieldRateUnit()));
        tvTime.setText(getString(R.string.label_time_unit, "min"));

        edStartAltitude.addTextChangedListener(textWatcher);
        edEndAltitude.addTextChangedListener(textWatcher);
        edRateOfClimbDescent.addTextChangedListener(textWatcher);
        edSpeed.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);
        // The action button replaces the current entries with the preset values.
        btnActivityActions.setOnClickListener(view -> resetValues());
        // Runs last so that the labels are set and the watchers are attached; it fills the fields
        // with the guard off and then computes once.
        restoreValues();

    }

    public void onClick(View v) {
    }

    /**
     * Writing the preset into the preferences first makes restoreValues read the preset values
     * instead of the last entries.
     */
    private void resetValues() {
        try {
            Pref.init(mContext).setDouble("CD_RT_SA", mClimbDescent.getFieldStartAltitude());
            Pref.init(mContext).setDouble("CD_RT_EA", mClimbDescent.getFieldEndAltitude());
            Pref.init(mContext).setDouble("CD_RT_DT", mClimbDescent.getFieldDistance());
            Pref.init(mContext).setDouble("CD_RT_SP", mClimbDescent.getFieldSpeed());
            restoreValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            // Without this guard, each setText would run calculateResult. Once distance and speed
            // are non-zero, that stores the other fields' current text into CD_RT_*, and the
            // following getDouble calls would read those values instead of the ones being
            // restored.
            mAllowChanges = false;
            edStartAltitude.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("CD_RT_SA", mClimbDescent.getFieldStartAltitude())));
            edEndAltitude.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("CD_RT_EA", mClimbDescent.getFieldEndAltitude())));
            edRateOfClimbDescent.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("CD_RT_DT", mClimbDescent.getFieldDistance())));
            edSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("CD_RT_SP", mClimbDescent.getFieldSpeed())));
            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAllowChanges = true;
    }

    /**
     * Worked example in NM: start 1000, end 5000, distance 10 and speed 120. That gives climbSpeed
     * 12152.28, a converted distance of about 60761 and a time of about 5.00. The altitude change
     * of 4000 divided by 5.00 shows a rate of 800 and a time of 5.
     */
    private void calculateResult() {
        double startAltitude;
        double endAltitude;
        double distance, time;
        double rate;
        double speed;
        double climbSpeed;
        double convertedRate;


        try {
            startAltitude = tryParseDouble(edStartAltitude.getText().toString());
            endAltitude = tryParseDouble(edEndAltitude.getText().toString());
            rate = tryParseDouble(edRateOfClimbDescent.getText().toString());
            speed = tryParseDouble(edSpeed.getText().toString());

            // If the distance or the speed parses to zero, both results show "-". Nothing is
            // stored, so the previously saved values remain. An altitude of zero is sea level.
            if (rate == 0 || speed == 0) {
                tvDistanceValue.setText("-");
                tvTimeValue.setText("-");
                return;
            }


            climbSpeed = 101.269 * speed;
            /*
            * kilometer: 0.0003048, Nautical miles: 0.000164579, mile: 0.000189394
            *
            * */
            convertedRate = rate;
            // Codes are matched case-sensitively, and any code other than Km, mi or NM leaves the
            // value unconverted.
            switch (mClimbDescent.getFieldDistanceUnit()) {
                case "Km":
                    convertedRate = rate / 0.0003048;
                    break;
                case "mi":
                    convertedRate = rate / 0.000189394;
                    break;
                case "NM":
                    convertedRate = rate / 0.000164579;
                    break;
            }

            // Start and end may be in either order, since a climb and a descent over the same band
            // give the same positive values; equal altitudes give a rate of 0.
            distance = Math.abs(startAltitude - endAltitude);
            // Time keeps its fraction as the divisor; only its display is rounded.
            time = Math.abs(convertedRate / climbSpeed);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Time is non-zero here because distance and speed were checked for zero above.
        double result = distance / time;
        try {
            distance = Math.round(Math.abs(result));

            tvDistanceValue.setText(String.format(Locale.getDefault(), "%.0f", distance));
            tvTimeValue.setText(String.format(Locale.getDefault(), "%.0f", time));

            // Inputs are stored only once a result has been shown, so the next visit restores
            // these entries.
            Pref.init(mContext).setDouble("CD_RT_SA", startAltitude);
            Pref.init(mContext).setDouble("CD_RT_EA", endAltitude);
            Pref.init(mContext).setDouble("CD_RT_DT", rate);
            Pref.init(mContext).setDouble("CD_RT_SP", speed);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by all four inputs; it recalculates on each text change unless restoreValues has
     * switched mAllowChanges off.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!mAllowChanges)
                return;

            // The flag is off during the calculation and set back in finally, so an exception
            // cannot leave recalculation switched off.
            mAllowChanges = false;
            try {
                calculateResult();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAllowChanges = true;
            }
        }

        public void afterTextChanged(Editable s) {

        }
    };


}
