/*
 * Computes the third of speed, distance and flight time from the two the user edited most
 * recently, correcting for wind through the track, wind direction and wind speed fields. Each edit
 * goes through a text watcher that updates editSequence and then calls calculateResult.
 * calculateResult reads every field, picks the missing quantity from the order in editSequence,
 * writes it back into its field and stores all inputs in Pref. The mAllowChanges flag is cleared
 * around every programmatic setText so those writes do not re-enter the watcher. The ER_TRACK key
 * is also read by UnknownWind and ER_IAS by TrueAirspeed, so values entered here carry over to
 * those screens.
 */
package com.fendaria.aviationadvocate.ui.enroute;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.Enroute;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.Locale;

public class TimeInterval extends Base {
    TextView tvWindSpeed, tvWindDirection, tvTrack, tvSpeed, tvDistance, tvTime;
    EditText edWindSpeed, edWindDirection, edTrack, edSpeed, edDistance, edValueH, edValueM;
    /**
     * Gate for the text watchers: while false, onTextChanged returns at once, so setText calls
     * made by restore, reset or calculateResult do not start a nested recalculation.
     */
    boolean mAllowChanges = true;
    /**
     * The two most recently edited quantities, newest at index 0, using the codes in this comment;
     * the two entries always differ, and the quantity missing from them is the one calculateResult
     * computes.
     */
    int[] editSequence = new int[2];  // 0 = Speed, 1 = Distance, 2 = Time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails the activity closes before any layout is set, so none of the view
        // fields are assigned.
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_enroute_time_interval, true);
        setMenu(0);
        // When bContinueApp is false setup stops here, leaving the views unbound and no watchers
        // attached.
        if (!bContinueApp) return;

        setSubTitle(R.string.label_time_interval);

        tvWindSpeed = findViewById(R.id.tvWindSpeed);
        tvWindDirection = findViewById(R.id.tvWindDirection);
        tvTrack = findViewById(R.id.tvTrack);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvDistance = findViewById(R.id.tvDistance);
        tvTime = findViewById(R.id.tvTime);

        edWindSpeed = findViewById(R.id.edWindSpeed);
        edWindDirection = findViewById(R.id.edWindDirection);
        edTrack = findViewById(R.id.edTrack);
        edSpeed = findViewById(R.id.edSpeed);
        edDistance = findViewById(R.id.edDistance);
        edValueH = findViewById(R.id.edValueH);
        edValueM = findViewById(R.id.edValueM);

        tvWindSpeed.setText(getString(R.string.label_wind_speed));
        tvWindDirection.setText(getString(R.string.label_wind_direction));
        tvTrack.setText(getString(R.string.label_track));
        tvSpeed.setText(getResources().getString(R.string.label_speed_unit, "Knot"));
        tvDistance.setText(getResources().getString(R.string.label_distance_unit, "NM"));
        tvTime.setText(getString(R.string.label_time));

        // The wind fields share one watcher with no editor, so editing them recalculates without
        // touching editSequence; speed, distance, hours and minutes each get a watcher that knows
        // its own field.
        MyTextWatcher textWatcher = new MyTextWatcher(null);
        edWindSpeed.addTextChangedListener(textWatcher);
        edWindDirection.addTextChangedListener(textWatcher);
        edTrack.addTextChangedListener(textWatcher);
        edSpeed.addTextChangedListener(new MyTextWatcher(edSpeed));
        edDistance.addTextChangedListener(new MyTextWatcher(edDistance));
        edValueH.addTextChangedListener(new MyTextWatcher(edValueH));
        edValueM.addTextChangedListener(new MyTextWatcher(edValueM));

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        // Default sequence
        editSequence[0] = 0;   // Speed
        editSequence[1] = 1;       // Distance

        btnActivityActions.setOnClickListener(v -> {
            resetValues();
        });

        // restoreValues runs after the default order is set, so when the stored speed and distance
        // are non-zero the stored time is replaced by one derived from them.
        restoreValues();
    }

    private void resetValues() {
        try {
            // Clearing the flag keeps the seven setText calls from triggering the watchers; one
            // calculateResult follows, and with zero speed and distance it returns before
            // computing anything.
            mAllowChanges = false;
            edWindSpeed.setText("0");
            edWindDirection.setText("0");
            edTrack.setText("0");
            edSpeed.setText("0");
            edDistance.setText("0");
            edValueH.setText("0");
            edValueM.setText("0");
            calculateResult();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set outside the try so the watchers are re-enabled even if a step above throws.
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            mAllowChanges = false;
            // Stored values are shown rounded to whole numbers with %.0f, so a stored 1.6 appears
            // as 2; each read passes 0 as its default.
            edWindSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_WIND_SPEED", 0d)));
            edWindDirection.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_WIND_DIR", 0d)));
            edTrack.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_TRACK", 0d)));
            edSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_IAS", 0d)));
            edDistance.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble(Pref.PREF_TRACK_DISTANCE, 0d)));
            edValueH.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_TI_TH", 0d)));
            edValueM.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_TI_TS", 0d)));

            calculateResult();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mAllowChanges = true;
    }

    private void calculateResult() {
        try {
            double wndSpeed = tryParseDouble(edWindSpeed.getText().toString());
            double wndDir = tryParseDouble(edWindDirection.getText().toString());
            double track = tryParseDouble(edTrack.getText().toString());
            double speed = tryParseDouble(edSpeed.getText().toString());
            double distance = tryParseDouble(edDistance.getText().toString());
            double valueH = tryParseDouble(edValueH.getText().toString());
            double valueM = tryParseDouble(edValueM.getText().toString());

            // Decimal hours: 2 h 30 m gives 2 + 30/60 = 2.5.
            double time = valueH + (valueM / 60d);

            // val1 and val2 are the newest and previous inputs, used only for the zero test below;
            // for time the hours and minutes are simply added, which for non-negative entries is
            // zero only when both fields are zero.
            double val1 = 0d;
            switch (editSequence[0]) {
                case 0: val1 = tryParseDouble(edSpeed.getText().toString()); break;
                case 1: val1 = tryParseDouble(edDistance.getText().toString()); break;
                case 2: val1 = tryParseDouble(edValueH.getText().toString()) + tryParseDouble(edValueM.getText().toString()); break;
            }
            double val2 = 0d;
            switch (editSequence[1]) {
                case 0: val2 = tryParseDouble(edSpeed.getText().toString()); break;
                case 1: val2 = tryParseDouble(edDistance.getText().toString()); break;
                case 2: val2 = tryParseDouble(edValueH.getText().toString()) + tryParseDouble(edValueM.getText().toString()); break;
            }

            // Nothing is computed or stored until both chosen inputs are non-zero, so clearing one
            // of them leaves the other fields and the stored preferences unchanged.
            if (val1 == 0d || val2 == 0d) return;

            // The wind components are derived once and passed to every Enroute solver below; a
            // null result aborts without writing any field or preference.
            Enroute.Wind.WindComponents comp = Enroute.Wind.findWindComponentsValue(track, wndDir, wndSpeed);
            if (comp == null) return;

            // The outer case is the newest input and the inner case the previous one; the solver
            // chosen is for the quantity in neither, and since the two codes always differ, equal
            // pairs have no branch.
            switch (editSequence[0]) {
                case 0:   // Speed 1st
                    switch (editSequence[1]) {
                        case 1:     // Distance
                            time = Enroute.Wind.findTimeFromSpeedDistance(comp, speed, distance);
                            // The solver result is multiplied by 60 and split into hours and
                            // minutes, so it is handled as hours: 1.75 becomes 105 minutes, giving
                            // 1 hour and 105 % 60 = 45 minutes; fractional minutes are truncated,
                            // so 105.9 also gives 45.
                            time *= 60d;    // minutes
                            valueH = (int) (time / 60d);
                            valueM = ((int) time) % 60;
                            edValueH.setText(String.format(Locale.getDefault(), "%.0f", valueH));
                            edValueM.setText(String.format(Locale.getDefault(), "%.0f", valueM));
                            break;

                        case 2: // Time
                            // time here is the decimal-hour value built above from the hours and
                            // minutes fields.
                            distance = Enroute.Wind.findDistanceFromSpeedTime(comp, speed, time);
                            edDistance.setText(String.format(Locale.getDefault(), "%.0f", distance));
                            break;
                    }
                    break;

                case 1:   // Distance 1st
                    switch (editSequence[1]) {
                        case 0:     // Speed
                            time = Enroute.Wind.findTimeFromSpeedDistance(comp, speed, distance);
                            // Same hours-to-fields conversion as the speed-then-distance branch,
                            // since the same pair of inputs is known.
                            time *= 60d;    // minutes
                            valueH = (int) (time / 60d);
                            valueM = ((int) time) % 60;
                            edValueH.setText(String.format(Locale.getDefault(), "%.0f", valueH));
                            edValueM.setText(String.format(Locale.getDefault(), "%.0f", valueM));
                            break;

                        case 2: // Time
                            speed = Enroute.Wind.findSpeedFromDistanceTime(comp, distance, time);
                            edSpeed.setText(String.format(Locale.getDefault(), "%.0f", speed));
                            break;
                    }
                    break;

                case 2:   // Time 1st
                    switch (editSequence[1]) {
                        case 0:     // Speed
                            distance = Enroute.Wind.findDistanceFromSpeedTime(comp, speed, time);
                            edDistance.setText(String.format(Locale.getDefault(), "%.0f", distance));
                            break;

                        case 1: // Distance
                            speed = Enroute.Wind.findSpeedFromDistanceTime(comp, distance, time);
                            edSpeed.setText(String.format(Locale.getDefault(), "%.0f", speed));
                            break;
                    }
                    break;
            }

            // Saved values include the derived one, so the next restore starts from them; valueH
            // and valueM hold the new split when time was computed, otherwise the values parsed
            // from the fields.
            Pref.init(mContext).setDouble("ER_WIND_SPEED", wndSpeed);
            Pref.init(mContext).setDouble("ER_WIND_DIR", wndDir);
            Pref.init(mContext).setDouble("ER_TRACK", track);
            Pref.init(mContext).setDouble("ER_IAS", speed);
            Pref.init(mContext).setDouble(Pref.PREF_TRACK_DISTANCE, distance);
            Pref.init(mContext).setDouble("ER_TI_TH", valueH);
            Pref.init(mContext).setDouble("ER_TI_TS", valueM);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty; the only button wired here uses the listener set in onCreate.
     */
    public void onClick(View v) {

    }

    /**
     * Watcher bound to one field, so an edit can be recorded in editSequence before recalculating.
     */
    private class MyTextWatcher implements TextWatcher {
        private final EditText mEditor;

        public MyTextWatcher(EditText editor) {
            mEditor = editor;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Programmatic writes arrive with the flag cleared and are ignored here.
            if (!mAllowChanges) return;

            // Clearing the flag before calculateResult keeps the fields it writes from re-entering
            // this watcher; finally restores it even if the calculation throws.
            mAllowChanges = false;
            try {
                if (mEditor != null) {
                    // Starting from the current newest code means an unrecognised id leaves the
                    // sequence unchanged.
                    int e = editSequence[0];    // Default
                    switch (mEditor.getId()) {
                        case R.id.edSpeed:  e = 0; break;
                        case R.id.edDistance:  e = 1; break;
                        case R.id.edValueH:
                        case R.id.edValueM:  e = 2; break;
                    }
                    // Editing the same quantity again, such as hours then minutes, keeps the
                    // order; otherwise the newest moves to index 1 and the new one takes index 0:
                    // from [0,1] (speed, distance), editing minutes gives [2,0], so distance is
                    // computed from speed and time.
                    if (e != editSequence[0]) {
                        editSequence[1] = editSequence[0];  // 1st one should always be saved to 2nd
                        editSequence[0] = e;    // Next will be 1st
                    }
                }
                calculateResult();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                mAllowChanges = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
