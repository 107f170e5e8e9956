/*
 * Solves for the wind from heading, track, ground speed and true airspeed, showing wind direction
 * and speed as whole numbers. Any edit to the four input fields runs calculateResult through one
 * shared text watcher. calculateResult reads all fields, asks Enroute.Wind.findUnknownWind for a
 * two-element result and writes it to two text views. Inputs are stored under ER_* preference keys
 * and reloaded by restoreValues at start. ER_TRACK is the same key the time-interval screen uses,
 * so a track entered on either screen appears on the other.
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

public class UnknownWind extends Base {
    TextView    tvHeading, tvTrack, tvGroundSpeed, tvTAS, tvWindDirection, tvWindSpeed,
                tvWindDirectionValue, tvWindSpeedValue;
    EditText    edHeading, edTrack, edGroundSpeed, edTAS;
    /**
     * Cleared while fields are filled programmatically so the watcher skips those changes and the
     * caller calculates once.
     */
    boolean     mAllowChanges = true;
    /**
     * Each change recalculates with the flag cleared; finally re-enables it even if
     * calculateResult throws.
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
        setContainerView(R.layout.activity_enroute_unknown_wind, true);
        setMenu(0);
        if (!bContinueApp) return;

        setSubTitle(R.string.label_unknown_wind);

        tvHeading = findViewById(R.id.tvHeading);
        tvTrack = findViewById(R.id.tvTrack);
        tvGroundSpeed = findViewById(R.id.tvGroundSpeed);
        tvTAS = findViewById(R.id.tvTAS);
        tvWindDirection = findViewById(R.id.tvWindDirection);
        tvWindSpeed = findViewById(R.id.tvWindSpeed);

        edHeading = findViewById(R.id.edHeading);
        edTrack = findViewById(R.id.edTrack);
        edGroundSpeed = findViewById(R.id.edGroundSpeed);
        edTAS = findViewById(R.id.edTAS);

        tvWindDirectionValue = findViewById(R.id.tvWindDirectionValue);
        tvWindSpeedValue = findViewById(R.id.tvWindSpeedValue);

        tvHeading.setText(getString(R.string.label_heading));
        tvTrack.setText(getString(R.string.label_track));
        tvGroundSpeed.setText(getString(R.string.label_ground_speed));
        tvTAS.setText(getString(R.string.label_true_air_speed));
        tvWindDirection.setText(getString(R.string.label_wind_direction));
        tvWindSpeed.setText(getString(R.string.label_wind_speed));

        edHeading.addTextChangedListener(textWatcher);
        edTrack.addTextChangedListener(textWatcher);
        edGroundSpeed.addTextChangedListener(textWatcher);
        edTAS.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        btnActivityActions.setOnClickListener(v -> {
            resetValues();
        });

        restoreValues();
    }

    private void resetValues() {
        try {
            // The four inputs are zeroed with the watcher muted; the single calculation then shows
            // dashes because ground speed and TAS are zero.
            mAllowChanges = false;
            edHeading.setText("0");
            edTrack.setText("0");
            edGroundSpeed.setText("0");
            edTAS.setText("0");
            calculateResult();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            mAllowChanges = false;
            // Values are shown rounded to whole numbers; each read passes 0 as its default, which
            // leaves the result as dashes until both speeds are stored.
            edHeading.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_HEADING", 0d)));
            edTrack.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_TRACK", 0d)));
            edGroundSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_GS", 0d)));
            edTAS.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_TAS", 0d)));

            calculateResult();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set outside the try so the watcher is re-enabled even if restoring fails.
        mAllowChanges = true;
    }

    private void calculateResult() {
        try {
            double hdg = tryParseDouble(edHeading.getText().toString());
            double trk = tryParseDouble(edTrack.getText().toString());
            double gs = tryParseDouble(edGroundSpeed.getText().toString());
            double tas = tryParseDouble(edTAS.getText().toString());
            // Dashes are written first, so an early return or a null result shows a placeholder
            // instead of the previous answer.
            tvWindDirectionValue.setText("-");
            tvWindSpeedValue.setText("-");
            // Only the two speeds are tested; a heading or track of 0 is passed to the solver as
            // entered.
            if (gs == 0d || tas == 0d) return;

            // result[0] is shown as the wind direction and result[1] as the wind speed, each
            // rounded with %.0f.
            double[] result = Enroute.Wind.findUnknownWind(hdg, trk, gs, tas);
            if (result != null) {
                tvWindDirectionValue.setText(String.format(Locale.getDefault(), "%.0f", result[0]));
                tvWindSpeedValue.setText(String.format(Locale.getDefault(), "%.0f", result[1]));
            }

            // Inputs are saved whenever both speeds are non-zero, even when the solver returned
            // null.
            Pref.init(mContext).setDouble("ER_HEADING", hdg);
            Pref.init(mContext).setDouble("ER_TRACK", trk);
            Pref.init(mContext).setDouble("ER_GS", gs);
            Pref.init(mContext).setDouble("ER_TAS", tas);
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
