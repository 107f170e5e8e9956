/*
 * Computes maximum range in NM from fuel remaining, fuel flow, a desired reserve and ground speed.
 * The four inputs share one TextWatcher that calls calculateResult, which delegates to
 * Enroute.Fuel.findMaximumRange and saves the inputs to Pref; restoreValues refills them on open.
 * The fuel unit, gallons or litres, is stored in Pref and changes only the labels built by
 * initUnits, not the numbers. mAllowChanges stops the bulk setText calls of restore and reset from
 * each starting a calculation.
 */
package com.fendaria.aviationadvocate.ui.enroute;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.Enroute;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.Locale;

public class Fuel_MaximumRange extends Base  {

    TextView tvFuelRemaining, tvFuelFlow, tvDesiredReserve, tvGroundSpeed, tvMaximumRange, tvMaximumRangeValue;
    EditText edFuelRemaining, edFuelFlow, edDesiredReserve, edGroundSpeed;
    /**
     * The unit choice; onClick tells them apart by id and writes "gal" or "l" to Pref.
     */
    RadioButton rbGal, rbLit;

    /**
     * Cleared while fields are filled in bulk or a calculation runs, so the watcher does not start
     * nested calculations.
     */
    boolean mAllowChanges = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Lib_Common.check(this)) {
            finish();
            return;
        }

        setContainerView(R.layout.activity_enroute_fuel_maximum_range, true);
        setMenu(0);
        // Returning here leaves the views unbound and skips restoreValues.
        if (bContinueApp == false) {
            return;
        }
        setSubTitle(R.string.label_maximum_range);

        rbGal = findViewById(R.id.rbGal);
        rbLit = findViewById(R.id.rbLit);

        tvFuelRemaining = findViewById(R.id.tvFuelRemaining);
        tvFuelFlow = findViewById(R.id.tvFuelFlow);
        tvDesiredReserve = findViewById(R.id.tvDesiredReserve);
        tvGroundSpeed = findViewById(R.id.tvGroundSpeed);
        tvMaximumRange = findViewById(R.id.tvMaximumRange);

        edFuelRemaining = findViewById(R.id.edFuelRemaining);
        edFuelFlow = findViewById(R.id.edFuelFlow);
        edDesiredReserve = findViewById(R.id.edDesiredReserve);
        edGroundSpeed = findViewById(R.id.edGroundSpeed);

        tvMaximumRangeValue = findViewById(R.id.tvMaximumRangeValue);

        // set fuel units
        String mUnit = Pref.init(mContext).getString(Pref.PREF_FUEL_UNIT, "gal");
        // An empty stored unit falls back to gallons, and any value other than "l" also checks the
        // gallons button.
        if (TextUtils.isEmpty(mUnit)) {
            mUnit = "gal";
        }

        if (TextUtils.equals(mUnit, "l")) {
            rbLit.setChecked(true);
        }
        else{
            rbGal.setChecked(true);
        }
        // Labels are set before the listeners and restoreValues, so restored numbers appear under
        // the right unit.
        initUnits();

        edFuelRemaining.addTextChangedListener(textWatcher);
        edFuelFlow.addTextChangedListener(textWatcher);
        edDesiredReserve.addTextChangedListener(textWatcher);
        edGroundSpeed.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        btnActivityActions.setOnClickListener(view -> resetValues());

        restoreValues();
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips recalculation while restore or reset is filling fields, or during a running
            // calculation.
            if (!mAllowChanges) {
                return;
            }

            mAllowChanges = false;
            try {
                calculateResult();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Set back in finally so one failed calculation cannot disable recalculation on
                // later edits.
                mAllowChanges = true;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Reads the unit from Pref rather than from the radio buttons, so onClick must save the new
     * unit before calling this; "l" produces a flow label built with "l/h".
     */
    private void initUnits() {
        String mUnit = Pref.init(mContext).getString(Pref.PREF_FUEL_UNIT, "gal");
        if (TextUtils.isEmpty(mUnit)) {
            mUnit = "gal";
        }

        tvFuelRemaining.setText(getString(R.string.label_fuel_remaining_unit, mUnit));
        tvFuelFlow.setText(getString(R.string.label_fuel_flow_unit, mUnit + "/h"));
        tvDesiredReserve.setText(getString(R.string.label_desired_reserve_unit, mUnit));
        tvGroundSpeed.setText(getString(R.string.label_ground_speed));
        tvMaximumRange.setText(getString(R.string.label_maximum_range_unit, "NM"));
    }

    /**
     * Only the two radio button ids are acted on; other ids are ignored, and any exception while
     * saving or relabelling is dropped silently.
     */
    public void onClick(View view) {
        try {
            int vId = view.getId();
            if (vId == R.id.rbGal) {
                Pref.init(mContext).setString(Pref.PREF_FUEL_UNIT, "gal");
                // Only the labels change; entered fuel amounts are not converted between units.
                initUnits();

            } else if (vId == R.id.rbLit) {
                Pref.init(mContext).setString(Pref.PREF_FUEL_UNIT, "l");
                initUnits();
            }
        } catch (Exception e) {
        }
    }

    private void resetValues() {
        try {
            mAllowChanges = false;
            edFuelRemaining.setText("0");
            edFuelFlow.setText("0");
            edDesiredReserve.setText("0");
            edGroundSpeed.setText("0");
            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The zeros make calculateResult show "0" and return before saving, so the previous values
        // remain in Pref.
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            mAllowChanges = false;
            // Fuel remaining is stored under PREF_FUEL_CAPACITY. The fuel values keep their
            // fraction, e.g. 42.5 restores as "42.5"; "%.0f" rounds the ground speed.
            edFuelRemaining.setText(numberText(Pref.init(mContext).getDouble(Pref.PREF_FUEL_CAPACITY, 0d)));
            edFuelFlow.setText(numberText(Pref.init(mContext).getDouble(Pref.PREF_FUEL_FLOW, 0d)));
            edDesiredReserve.setText(numberText(Pref.init(mContext).getDouble(Pref.PREF_FUEL_RESERVE, 0d)));
            // Ground speed is stored under its own ER_GS key, separate from the fuel keys.
            edGroundSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_GS", 0d)));
            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAllowChanges = true;

    }

    private void calculateResult() {
        try {

            double fuelRemaining = tryParseDouble(edFuelRemaining.getText().toString());
            double fuelFlow = tryParseDouble(edFuelFlow.getText().toString());
            double desiredReserve = tryParseDouble(edDesiredReserve.getText().toString());
            double groundSpeed = tryParseDouble(edGroundSpeed.getText().toString());

            // A zero fuel remaining, fuel flow or ground speed shows "0" and returns before
            // saving; a zero reserve is allowed through.
            if (fuelRemaining == 0 || fuelFlow == 0 || groundSpeed == 0) {
                tvMaximumRangeValue.setText("0");
                return;
            }

            double maximumRange = Enroute.Fuel.findMaximumRange(fuelRemaining, fuelFlow, desiredReserve, groundSpeed);

            // Rounded half-up to whole NM for display, e.g. 312.5 shows as "313".
            tvMaximumRangeValue.setText(String.format(Locale.getDefault(), "%.0f", maximumRange));


            // Reached only when a range was computed, so the stored inputs are always a set with
            // non-zero fuel, flow and ground speed.
            Pref.init(mContext).setDouble(Pref.PREF_FUEL_CAPACITY, fuelRemaining);
            Pref.init(mContext).setDouble(Pref.PREF_FUEL_FLOW, fuelFlow);
            Pref.init(mContext).setDouble(Pref.PREF_FUEL_RESERVE, desiredReserve);
            Pref.init(mContext).setDouble("ER_GS", groundSpeed);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
