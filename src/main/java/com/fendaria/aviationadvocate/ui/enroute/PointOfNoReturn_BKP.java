/*
 * Computes the point of no return from outbound and inbound true airspeeds, a wind speed, a track
 * distance and an endurance in hours. Each field edit runs calculateResult through one shared
 * TextWatcher. The mAllowChanges flag blocks nested calculations and the one-per-field
 * calculations that bulk setText calls would otherwise start. Inputs that pass the non-zero checks
 * are saved under ER_PNR_ preference keys, and restoreValues reloads them when the screen opens.
 */
package com.fendaria.aviationadvocate.ui.enroute;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.Enroute;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.utils.TimeParts;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.Locale;

public class PointOfNoReturn_BKP extends Base {

    TextView tvTASOutbound;
    TextView tvTASInbound;

    TextView tvWindSpeed;
    TextView tvTrackDistance;
    TextView tvEndurance;
    TextView tvPNRDistanceTime;
    EditText edTASOutbound;

    EditText edTASInbound;

    EditText edWindSpeed;
    EditText edTrackDistance;
    EditText edEndurance;

    TextView tvPNRDistanceTimeValue;

    /**
     * Shared by the watcher, resetValues and restoreValues. While it is false, text changes do not
     * start a calculation.
     */
    boolean mAllowChanges = true;
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!mAllowChanges) {
                return;
            }

            // Cleared before calculating so that text changes made during the calculation do not
            // start another calculation.
            mAllowChanges = false;

            try {
                calculateResult();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // Restored in finally so that a calculation that throws does not leave the watcher
                // disabled.
                mAllowChanges = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Lib_Common.check(this)) {
            finish();
            return;
        }

        setContainerView(R.layout.activity_enroute_point_of_no_return, true);
        setMenu(0);

        // bContinueApp comes from Base. When it is false, setup stops before any view is bound.
        if (!bContinueApp) {
            return;
        }

        setSubTitle(R.string.label_point_of_no_return);

        tvTASOutbound = findViewById(R.id.tvTASOutbound);
        tvTASInbound = findViewById(R.id.tvTASInbound);
        tvWindSpeed = findViewById(R.id.tvWindSpeed);
        tvTrackDistance = findViewById(R.id.tvTrackDistance);
        tvEndurance = findViewById(R.id.tvEndurance);
        tvPNRDistanceTime = findViewById(R.id.tvPNRDistanceTime);

        edTASOutbound = findViewById(R.id.edTASOutbound);
        edTASInbound = findViewById(R.id.edTASInbound);
        edWindSpeed = findViewById(R.id.edWindSpeed);
        edTrackDistance = findViewById(R.id.edTrackDistance);
        edEndurance = findViewById(R.id.edEndurance);
        tvPNRDistanceTimeValue = findViewById(R.id.tvPNRDistanceTimeValue);

        tvTASOutbound.setText(getString(R.string.label_tas_outbound));
        tvTASInbound.setText(getString(R.string.label_tas_inbound));
        tvWindSpeed.setText(getString(R.string.label_wind_speed));
        tvTrackDistance.setText(getString(R.string.label_track_distance_unit, "NM"));
        tvEndurance.setText(getString(R.string.label_flight_fuel_endurance_unit, "hrs"));
        tvPNRDistanceTime.setText(getString(R.string.label_pnr_distance_and_time));

        edTASOutbound.addTextChangedListener(textWatcher);
        edTASInbound.addTextChangedListener(textWatcher);
        edWindSpeed.addTextChangedListener(textWatcher);
        edTrackDistance.addTextChangedListener(textWatcher);
        edEndurance.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);
        btnActivityActions.setOnClickListener(view -> {
            resetValues();
        });

        // Runs after the listeners are attached. It turns them off itself and performs a single
        // calculation.
        restoreValues();
    }

    /**
     * Sets all inputs to "0" without triggering the watcher, then calculates once. The zero
     * airspeeds make the result "-" and skip saving, so the stored values survive a reset.
     */
    private void resetValues() {
        try {
            mAllowChanges = false;

            edTASOutbound.setText("0");
            edTASInbound.setText("0");
            edWindSpeed.setText("0");
            edTrackDistance.setText("0");
            edEndurance.setText("0");

            calculateResult();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        mAllowChanges = true;
    }

    /**
     * Refills the inputs from the ER_PNR_ keys written by calculateResult, defaulting to 0, then
     * calculates once with the watcher off.
     */
    private void restoreValues() {
        try {
            mAllowChanges = false;

            // "%.0f" drops any fraction, so these restored fields show whole numbers; the
            // endurance keeps its fraction.
            edTASOutbound.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_PNR_TO", 0)));
            edTASInbound.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_PNR_TI", 0)));
            edWindSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_PNR_WS", 0)));
            edTrackDistance.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_PNR_TD", 0)));
            edEndurance.setText(numberText(Pref.init(mContext).getDouble("ER_PNR_EH", 0)));

            calculateResult();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        mAllowChanges = true;
    }

    /**
     * Any parse or calculation failure is caught and printed. The output then keeps whatever was
     * last written to it, which is "-" once the clearing line below has run.
     */
    private void calculateResult() {
        try {

            double TAS = tryParseDouble(edTASOutbound.getText().toString());
            double TIAS = tryParseDouble(edTASInbound.getText().toString());
            double windSpeed = tryParseDouble(edWindSpeed.getText().toString());
            double trackDistance = tryParseDouble(edTrackDistance.getText().toString());
            double endurance = tryParseDouble(edEndurance.getText().toString());

            // Cleared before the checks so that invalid inputs never leave an earlier result
            // displayed.
            tvPNRDistanceTimeValue.setText("-");
            // A zero in either airspeed, the track distance or the endurance leaves "-" and
            // returns before saving.
            if(TAS == 0 || TIAS == 0) return;
            if(trackDistance == 0 || endurance == 0) return;

            // The wind is taken as a headwind outbound and a tailwind inbound. For example, TAS
            // 120, inbound TAS 110 and wind 15 give 105 outbound and 125 inbound; a negative wind
            // reverses this.
            double groundSpeedOutbound = TAS - windSpeed;
            double groundSpeedInbound = TIAS + windSpeed;
            double[] pnrInfo = Enroute.Wind.findPointOfNoReturn(groundSpeedOutbound, groundSpeedInbound, endurance);

            if(pnrInfo != null) {
                tvPNRDistanceTimeValue.setText(String.format(Locale.getDefault(), "%.0f", pnrInfo[0]));
                tvPNRDistanceTimeValue.append(" NM, ");
                // pnrInfo[1] is in hours and is converted to milliseconds for TimeParts. For
                // example, 2 h becomes 7,200,000 ms.
                tvPNRDistanceTimeValue.append(TimeParts.toTimeString((float) (pnrInfo[1] * 60 * 60 * 1000), false));
                tvPNRDistanceTimeValue.setText(Html.fromHtml(tvPNRDistanceTimeValue.getText().toString() + "<br/><font color='#ff0000'><small><small><small>---- Incomplete ----<br/>(under development)</small></small></small></font>"));
            }

            // Reached only when all four checked inputs are non-zero, and saved even when
            // findPointOfNoReturn returns null.
            Pref.init(mContext).setDouble("ER_PNR_TO", TAS);
            Pref.init(mContext).setDouble("ER_PNR_TI", TIAS);
            Pref.init(mContext).setDouble("ER_PNR_WS", windSpeed);
            Pref.init(mContext).setDouble("ER_PNR_TD", trackDistance);
            Pref.init(mContext).setDouble("ER_PNR_EH", endurance);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onClick(View v) {

    }

}
