/*
 * Converts indicated airspeed at an altitude in feet into true airspeed, recomputing the shown
 * result whenever either input field changes. restoreValues fills both fields from the ER_ALT and
 * ER_IAS preferences at start, and calculateResult saves them back. ER_IAS is the same key the
 * time-interval screen reads and writes, so the speed entered on one screen appears on the other.
 * A reset button zeroes both fields with the watcher muted.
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
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.utils.UnitConversions;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.Locale;

public class TrueAirspeed extends Base {
    TextView    tvAltitude, tvSpeed, tvSpeedTAS,
                tvSpeedTASValue;
    EditText    edAltitude, edSpeed;
    /**
     * While false the shared watcher ignores changes, so restore and reset can fill both fields
     * and then calculate once.
     */
    boolean     mAllowChanges = true;
    /**
     * One watcher serves both fields; each change recalculates with the flag cleared, and finally
     * re-enables it even if calculateResult throws.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mAllowChanges) return;

            mAllowChanges = false;
            try {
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_enroute_true_airspeed, true);
        setMenu(0);
        if (!bContinueApp) return;

        setSubTitle(R.string.label_true_air_speed);

        tvAltitude = findViewById(R.id.tvAltitude);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvSpeedTAS = findViewById(R.id.tvSpeedTAS);

        edAltitude = findViewById(R.id.edAltitude);
        edSpeed = findViewById(R.id.edSpeed);

        tvSpeedTASValue = findViewById(R.id.tvSpeedTASValue);

        tvAltitude.setText(getString(R.string.label_altitude_unit, "ft"));
        tvSpeed.setText(getString(R.string.label_speed_unit, "IAS"));
        tvSpeedTAS.setText(getString(R.string.label_speed_unit, "TAS"));

        edAltitude.addTextChangedListener(textWatcher);
        edSpeed.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        btnActivityActions.setOnClickListener(v -> {
            resetValues();
        });

        restoreValues();
    }

    private void resetValues() {
        try {
            // Both fields are zeroed with the watcher muted; with zero IAS the result shows 0 and
            // nothing is written to the preferences.
            mAllowChanges = false;
            edAltitude.setText("0");
            edSpeed.setText("0");
            calculateResult();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            mAllowChanges = false;
            // Stored values are shown rounded to whole numbers, and each read passes 0 as its
            // default.
            edAltitude.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_ALT", 0d)));
            edSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_IAS", 0d)));

            calculateResult();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set outside the try so the watcher is re-enabled even when restoring fails.
        mAllowChanges = true;
    }

    private void calculateResult() {
        try {
            double alt = tryParseDouble(edAltitude.getText().toString());
            double ias = tryParseDouble(edSpeed.getText().toString());

            // Zero IAS shows 0 without calling the conversion or saving preferences; altitude is
            // passed on as entered, including zero.
            if (ias == 0d) {
                tvSpeedTASValue.setText("0");
            } else {
                // The result is rounded for display, so a computed 132.6 shows as 133; inputs are
                // saved only on this path.
                double tas = UnitConversions.SpeedConvertions.convertToTAS(alt, ias);
                tvSpeedTASValue.setText(String.format(Locale.getDefault(), "%.0f", tas));

                Pref.init(mContext).setDouble("ER_ALT", alt);
                Pref.init(mContext).setDouble("ER_IAS", ias);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty; the reset button uses the listener set in onCreate.
     */
    public void onClick(View v) {

    }
}
