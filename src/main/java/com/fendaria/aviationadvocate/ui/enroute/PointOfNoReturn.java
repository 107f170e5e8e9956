/*
 * Computes the point of no return for the default aircraft and shows it as a distance in NM and a
 * time. The inputs are altitude, indicated airspeed, wind, heading and fuel on board. onCreate
 * loads the aircraft's fuel flow and reserve and converts them to the user's fuel unit, then
 * refills the inputs from preferences. Every edit to an input runs calculateResult through one
 * shared TextWatcher, and the mAllowChanges flag stops a calculation from starting while another
 * is running or while fields are being filled in bulk. A successful calculation saves the inputs
 * back to preferences, and restoreValues reads them on the next launch.
 */
package com.fendaria.aviationadvocate.ui.enroute;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_Aircrafts;
import com.fendaria.aviationadvocate.db.Table_ConversionUnits;
import com.fendaria.aviationadvocate.db.Table_Conversions;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.Enroute;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.utils.TimeParts;
import com.fendaria.aviationadvocate.utils.UnitConversions;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.Locale;

public class PointOfNoReturn extends Base {

    TextView tvAltitude;
    TextView tvSpeed;

    TextView tvWindSpeed;
    TextView tvWindDirection;
    TextView tvHeading;

    TextView tvFuelOnBoard;
    TextView tvPNRDistanceTime;
    EditText edAltitude;

    EditText edSpeed;

    EditText edWindSpeed;
    EditText edWindDirection;
    EditText edHeading;

    EditText edFuelOnBoard;

    TextView tvPNRDistanceTimeValue;

    /**
     * Fuel unit chosen in preferences (default "gal"). It labels the fuel field, and the
     * aircraft's figures are converted into it.
     */
    String mFuelUnit;
    String mAircraftUnit;
    /**
     * Fuel units of the aircraft and the user. They are looked up only when the two names differ,
     * so they stay null when no conversion is needed.
     */
    Table_ConversionUnits mFromUnit;
    Table_ConversionUnits mToUnit;

    /**
     * Aircraft fuel flow and reserve, held in mFuelUnit once onCreate finishes. calculateResult
     * reads them for every endurance figure.
     */
    double mFuelFlow = 0;
    double mFuelReserve = 0;

    /**
     * Gate shared by the watcher, resetValues and restoreValues. Each setText would otherwise
     * trigger its own calculation, so bulk updates clear the flag and run a single calculation at
     * the end.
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

            // Cleared before calculating so that any text change made during the calculation does
            // not start a nested calculation.
            mAllowChanges = false;

            try {
                calculateResult();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // Set back in finally so that a calculation that throws does not leave the watcher
                // switched off for good.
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

        // bContinueApp comes from Base. When it is false, setup stops here and no views are bound
        // or listeners attached.
        if (!bContinueApp) {
            return;
        }

        setSubTitle(R.string.label_point_of_no_return);

        tvAltitude = findViewById(R.id.tvAltitude);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvWindSpeed = findViewById(R.id.tvWindSpeed);
        tvWindDirection = findViewById(R.id.tvWindDirection);
        tvHeading = findViewById(R.id.tvHeading);

        tvFuelOnBoard = findViewById(R.id.tvFuelOnBoard);
        tvPNRDistanceTime = findViewById(R.id.tvPNRDistanceTime);

        edAltitude = findViewById(R.id.edAltitude);
        edSpeed = findViewById(R.id.edSpeed);
        edWindSpeed = findViewById(R.id.edWindSpeed);
        edWindDirection = findViewById(R.id.edWindDirection);
        edHeading = findViewById(R.id.edHeading);
        edFuelOnBoard = findViewById(R.id.edFuelOnBoard);
        tvPNRDistanceTimeValue = findViewById(R.id.tvPNRDistanceTimeValue);

        mFuelUnit = Pref.init(mContext).getString(Pref.PREF_FUEL_UNIT, "gal");

        tvAltitude.setText(getString(R.string.label_altitude_unit, "ft"));
        tvSpeed.setText(getString(R.string.label_speed_unit, "IAS"));
        tvWindSpeed.setText(getString(R.string.label_wind_speed));
        tvWindDirection.setText(getString(R.string.label_wind_direction));
        tvHeading.setText(getString(R.string.label_heading));
        tvFuelOnBoard.setText(getString(R.string.label_fuel_on_board, mFuelUnit));
        tvPNRDistanceTime.setText(getString(R.string.label_pnr_distance_and_time));

        edAltitude.addTextChangedListener(textWatcher);
        edSpeed.addTextChangedListener(textWatcher);
        edWindSpeed.addTextChangedListener(textWatcher);
        edWindDirection.addTextChangedListener(textWatcher);
        edHeading.addTextChangedListener(textWatcher);
        edFuelOnBoard.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);
        btnActivityActions.setOnClickListener(view -> {
            resetValues();
        });

        // An id of 0 means there is no default aircraft, so the screen closes, since the
        // calculation depends on that aircraft's fuel data.
        int defaultId = Table_Aircrafts.getDefault(Db);
        if (defaultId==0) {
            Toast.makeText(mContext, "Flight Planing not found...!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Table_Aircrafts aircrafts = Table_Aircrafts.get(Db, defaultId);
        mFuelFlow = aircrafts.getFieldAverageFuelFlow();
        mFuelReserve = aircrafts.getFieldFuelReserve();
        mAircraftUnit = aircrafts.getFieldUnitFuel();
        // The screen also closes when the fuel flow is zero or the aircraft has no fuel unit,
        // because endurance cannot be derived without them.
        if(mFuelFlow == 0 || TextUtils.isEmpty(mAircraftUnit)) {
            Toast.makeText(mContext, "Aircraft data is incomplete...!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Flow and reserve are converted from the aircraft's unit to the base unit and then to the
        // user's unit. This keeps them in the same unit as the fuel on board typed into the form.
        if(!TextUtils.equals(mFuelUnit, mAircraftUnit)) {
            mFromUnit = Table_ConversionUnits.getByName(Db, mAircraftUnit, Table_Conversions.CNV_NAME_FUEL);
            mToUnit = Table_ConversionUnits.getByName(Db, mFuelUnit, Table_Conversions.CNV_NAME_FUEL);

            double fuelFlowInBaseUnit = UnitConversions.Units.convertToBase(mFromUnit, mFuelFlow);
            mFuelFlow = UnitConversions.Units.convertToUnit(mToUnit, fuelFlowInBaseUnit);

            double fuelReserveInBaseUnit = UnitConversions.Units.convertToBase(mFromUnit, mFuelReserve);
            mFuelReserve = UnitConversions.Units.convertToUnit(mToUnit, fuelReserveInBaseUnit);
        }

        // Runs last because its calculation needs both the bound views and the converted fuel
        // figures.
        restoreValues();
    }

    /**
     * Sets every input to "0" with the watcher off, then calculates once. Altitude is zero, so the
     * result shows "-" and the method returns before saving, which leaves the stored inputs
     * unchanged.
     */
    private void resetValues() {
        try {
            mAllowChanges = false;

            edAltitude.setText("0");
            edSpeed.setText("0");
            edWindSpeed.setText("0");
            edWindDirection.setText("0");
            edHeading.setText("0");

            edFuelOnBoard.setText("0");

            calculateResult();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        mAllowChanges = true;
    }

    /**
     * Fills the inputs from the values saved by calculateResult, using 0 when a key is missing,
     * then calculates once with the watcher off.
     */
    private void restoreValues() {
        try {
            mAllowChanges = false;

            // "%.0f" drops any fraction, so these restored fields show whole numbers.
            edAltitude.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_ALT", 0)));
            edSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_IAS", 0)));
            edWindSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_WIND_SPEED", 0)));
            edWindDirection.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_WIND_DIR", 0)));
            edHeading.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_HEADING", 0)));

            // The fuel on board keeps its fraction.
            edFuelOnBoard.setText(numberText(Pref.init(mContext).getDouble(Pref.PREF_FUEL_CAPACITY, 0)));

            calculateResult();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        mAllowChanges = true;
    }

    /**
     * Works in two stages. First it parses the inputs and derives the ground speeds and endurance;
     * any failure there returns before the output changes. Then it checks the inputs, shows the
     * result and saves the inputs.
     */
    private void calculateResult() {

        double altitude = 0;
        double IAS = 0;
        double windSpeed = 0;
        double windDirection = 0;
        double heading = 0;
        double fuelOnBoard = 0;

        double TAS = 0;
        double groundSpeedOutbound = 0;
        double groundSpeedInbound = 0;

        double endurance = 0;

        try {
            altitude = tryParseDouble(edAltitude.getText().toString());
            IAS = tryParseDouble(edSpeed.getText().toString());
            windSpeed = tryParseDouble(edWindSpeed.getText().toString());
            windDirection = tryParseDouble(edWindDirection.getText().toString());
            heading = tryParseDouble(edHeading.getText().toString());
            fuelOnBoard = tryParseDouble(edFuelOnBoard.getText().toString());

            Enroute.Wind.WindComponents windComponets = Enroute.Wind.findWindComponentsValue(heading, windDirection, windSpeed);

            // The headwind/tailwind component increases the outbound speed when it is labelled
            // "gain" and reduces it otherwise. The return leg gets the opposite effect.
            int sign = TextUtils.equals("gain", windComponets.HTWind) ? 1 : -1;
            TAS = UnitConversions.SpeedConvertions.convertToTAS(altitude, IAS);

            // For example, TAS 120 with a component of 20 marked "gain" gives 140 outbound and 100
            // inbound. Without "gain" it gives 100 outbound and 140 inbound.
            groundSpeedOutbound = (TAS + sign * windComponets.HTWindValue);
            groundSpeedInbound = (TAS - sign * windComponets.HTWindValue);

            endurance = Enroute.Fuel.findEnduranceTime(fuelOnBoard, mFuelFlow, mFuelReserve);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            // Cleared first so that inputs which fail the checks below never leave an earlier
            // result on screen.
            tvPNRDistanceTimeValue.setText("-");
            // A zero altitude, airspeed or fuel on board leaves "-" and returns before saving, so
            // the stored inputs keep their last non-zero values.
            if(altitude == 0 || IAS == 0) return;
            if(fuelOnBoard == 0) return;

            double[] pnrInfo = Enroute.Wind.findPointOfNoReturn(groundSpeedOutbound, groundSpeedInbound, endurance);
            if(pnrInfo != null) {
                tvPNRDistanceTimeValue.setText(String.format(Locale.getDefault(), "%.0f", pnrInfo[0]));
                tvPNRDistanceTimeValue.append(" NM, ");
                // pnrInfo[1] is a time in hours, converted to milliseconds for TimeParts. For
                // example, 1.5 h becomes 5,400,000 ms.
                tvPNRDistanceTimeValue.append(TimeParts.toTimeString((float)(pnrInfo[1] * 60 * 60 * 1000), false));
            }

            // Saved whenever the checks pass, even when findPointOfNoReturn returns null.
            Pref.init(mContext).setDouble("ER_ALT", altitude);
            Pref.init(mContext).setDouble("ER_IAS", IAS);
            Pref.init(mContext).setDouble("ER_WIND_SPEED", windSpeed);
            Pref.init(mContext).setDouble("ER_WIND_DIR", windDirection);
            Pref.init(mContext).setDouble("ER_HEADING", heading);

            // Fuel on board is stored under the general fuel-capacity preference key, not under an
            // ER_ key like the other inputs.
            Pref.init(mContext).setDouble(Pref.PREF_FUEL_CAPACITY, fuelOnBoard);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onClick(View v) {

    }

}
