/*
 * Computes fuel endurance from fuel remaining, fuel flow and desired reserve. It recalculates
 * whenever any of those three fields is edited and writes the result as a time string into the
 * endurance field. onCreate reads the saved fuel unit to choose a radio button and label the
 * fields, attaches the shared text watcher, then restores the last saved inputs. calculateResult
 * is the single path to a result: it parses the three fields, asks Enroute.Fuel for hours, formats
 * them as milliseconds and saves the inputs back to preferences. The shared mAllowChanges flag
 * lets reset and restore fill several fields without each edit starting its own recalculation.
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
import com.fendaria.aviationadvocate.utils.TimeParts;
import com.fendaria.aviationadvocate.weather.Lib_Common;


/**
 * Fuel calculation option
 *
 */

public class Fuel_SpecificRange extends Base {
    EditText edFuelRemaining, edFuelFlow, edDesiredReserve, edEnduranceTime;
    TextView tvFuelRemaining, tvFuelFlow, tvDesiredReserve, tvEnduranceTime;
    RadioButton rbGal, rbLit;
    /**
     * False while code fills fields itself; the watcher ignores edits then, so a batch of setText
     * calls ends in one explicit calculateResult instead of one per field.
     */
    boolean mAllowChanges = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails the activity closes before any layout is set or any view is looked
        // up.
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_enroute_fuel_specific_range, true);
        setMenu(0);
        // When bContinueApp is false the rest of setup, including every view lookup and listener,
        // is skipped.
        if (!bContinueApp)
            return;

        setSubTitle(R.string.label_specific_range);

        rbGal = findViewById(R.id.rbGal);
        rbLit = findViewById(R.id.rbLit);
        tvFuelRemaining = findViewById(R.id.tvFuelRemaining);
        tvFuelFlow = findViewById(R.id.tvFuelFlow);
        tvDesiredReserve = findViewById(R.id.tvDesiredReserve);
        tvEnduranceTime = findViewById(R.id.tvEnduranceTime);

        edFuelRemaining = findViewById(R.id.edFuelRemaining);
        edFuelFlow = findViewById(R.id.edFuelFlow);
        edDesiredReserve = findViewById(R.id.edDesiredReserve);
        edEnduranceTime = findViewById(R.id.edEnduranceTime);

        String fuelUnit = Pref.init(mContext).getString(Pref.PREF_FUEL_UNIT, "gal");
        // An empty stored unit falls back to gallons, and only the exact value "l" selects litres,
        // so any other stored text also shows gallons.
        if (TextUtils.isEmpty(fuelUnit))
            fuelUnit = "gal";
        if (TextUtils.equals(fuelUnit, "l"))
            rbLit.setChecked(true);
        else
            rbGal.setChecked(true);

        initUnits();

        edFuelRemaining.addTextChangedListener(textWatcher);
        edFuelFlow.addTextChangedListener(textWatcher);
        // The endurance field gets no watcher, so writing the result into it never starts another
        // calculation.
        edDesiredReserve.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        btnActivityActions.setOnClickListener(view -> resetValues());

        // Runs after the listeners are attached, which is why restoreValues clears mAllowChanges
        // while it fills the fields.
        restoreValues();
    }

    /**
     * Only the labels follow the unit; numbers already entered are not converted, so an entry of
     * 10 under gallons reads as 10 under litres after switching. The flow label appends "/h",
     * giving "gal/h" or "l/h".
     */
    private void initUnits() {
        String fuelUnit = Pref.init(mContext).getString(Pref.PREF_FUEL_UNIT, "gal");
        if (TextUtils.isEmpty(fuelUnit))
            fuelUnit = "gal";
        tvFuelRemaining.setText(getString(R.string.label_fuel_remaining_unit, fuelUnit));
        tvFuelFlow.setText(getString(R.string.label_fuel_flow_unit, fuelUnit + "/h"));
        tvDesiredReserve.setText(getString(R.string.label_desired_reserve_unit, fuelUnit));
        tvEnduranceTime.setText(getString(R.string.label_endurance_time));
    }

    /**
     * Stores the chosen unit and relabels the fields; any exception is ignored, leaving the
     * previous labels in place.
     */
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.rbGal) {
                Pref.init(mContext).setString(Pref.PREF_FUEL_UNIT, "gal");
                initUnits();
            } else if (id == R.id.rbLit) {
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
            // The three zeros make calculateResult take its early return, so the endurance shows
            // "0" and the saved preferences keep their earlier values.
            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            mAllowChanges = false;

            // The values keep their fraction, so 12.6 appears as "12.6" and is saved back as it
            // was.
            edFuelRemaining.setText(numberText(Pref.init(mContext).getDouble(Pref.PREF_FUEL_CAPACITY, 0.0)));
            edFuelFlow.setText(numberText(Pref.init(mContext).getDouble(Pref.PREF_FUEL_FLOW, 0.0)));
            edDesiredReserve.setText(numberText(Pref.init(mContext).getDouble(Pref.PREF_FUEL_RESERVE, 0.0)));

            calculateResult();

        } catch (Exception e) {
            e.printStackTrace();
        }

        mAllowChanges = true;

    }

    private void calculateResult() {
        try {
            double flight_fuel = tryParseDouble(edFuelRemaining.getText().toString());
            double flight_flow = tryParseDouble(edFuelFlow.getText().toString());
            double desiredReserve = tryParseDouble(edDesiredReserve.getText().toString());

            // Zero fuel or zero flow returns before the Enroute call and before the preference
            // writes; a zero desired reserve still goes through.
            if (flight_fuel == 0.0 || flight_flow == 0.0) {
                edEnduranceTime.setText("0");
                return;
            }

            double enduranceHours = Enroute.Fuel.findEnduranceTime(flight_fuel, flight_flow, desiredReserve);

            // Hours to milliseconds: 2.5 h × 3,600,000 = 9,000,000 ms, then narrowed to float for
            // TimeParts.
            double enduranceMillis = enduranceHours * 60 * 60 * 1000;
            edEnduranceTime.setText(TimeParts.toTimeString((float) enduranceMillis, false));

            // Inputs are saved only after a calculation gets this far, so restoreValues shows the
            // last set that produced a result.
            Pref.init(mContext).setDouble(Pref.PREF_FUEL_CAPACITY, flight_fuel);
            Pref.init(mContext).setDouble(Pref.PREF_FUEL_FLOW, flight_flow);
            Pref.init(mContext).setDouble(Pref.PREF_FUEL_RESERVE, desiredReserve);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mAllowChanges)
                return;

            // Cleared during the calculation so any nested text change does nothing; the finally
            // block restores it even if calculateResult throws.
            mAllowChanges = false;
            try {
                calculateResult();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAllowChanges = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
