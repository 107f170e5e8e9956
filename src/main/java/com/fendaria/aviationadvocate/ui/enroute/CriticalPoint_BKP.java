/*
 * Critical point screen that takes true airspeeds and wind values for each leg directly, instead
 * of deriving them from altitude and heading. Five inputs feed calculateResult through a shared
 * TextWatcher. calculateResult forms each leg's ground speed as TAS minus wind and passes both to
 * Enroute.Wind.findCriticalPoint, showing distance and time in one label. Values are saved under
 * ER_CP_* keys plus the track distance key that CriticalPoint also uses. mAllowChanges suppresses
 * recalculation while fields are filled in bulk.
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
import com.fendaria.aviationadvocate.utils.TimeParts;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.Locale;

/**
 * Inflates the same layout resource as CriticalPoint but looks up its own set of view ids.
 */
public class CriticalPoint_BKP extends Base {

    TextView tvTASOutbound, tvTASInbound, tvWindOutbound, tvWindInbound, tvTrackDistance;
    TextView tvCPDistanceTime, tvCPDistanceTimeValue;
    EditText edTASOutbound, edTASInbound, edWindOutbound, edWindInbound, edTrackDistance;

    /**
     * Cleared during reset, restore and each calculation so that text changes caused by setText do
     * not start nested calculations.
     */
    boolean mAllowChanges = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Lib_Common.check(this)) {
            finish();
            return;
        }

        setContainerView(R.layout.activity_enroute_critical_point, true);
        setMenu(0);
        // Returning here leaves the views unbound and skips restoreValues.
        if (bContinueApp == false) {
            return;
        }
        setSubTitle(R.string.label_critical_point);

        tvTASOutbound = findViewById(R.id.tvTASOutbound);
        tvTASInbound = findViewById(R.id.tvTASInbound);
        tvWindOutbound = findViewById(R.id.tvWindOutbound);
        tvWindInbound = findViewById(R.id.tvWindInbound);
        tvTrackDistance = findViewById(R.id.tvTrackDistance);
        tvCPDistanceTime = findViewById(R.id.tvCPDistanceTime);

        edTASOutbound = findViewById(R.id.edTASOutbound);
        edTASInbound = findViewById(R.id.edTASInbound);
        edWindOutbound = findViewById(R.id.edWindOutbound);
        edWindInbound = findViewById(R.id.edWindInbound);
        edTrackDistance = findViewById(R.id.edTrackDistance);

        tvCPDistanceTimeValue = findViewById(R.id.tvCPDistanceTimeValue);

        tvTASOutbound.setText(getString(R.string.label_tas_outbound));
        tvTASInbound.setText(getString(R.string.label_tas_inbound));
        tvWindOutbound.setText(getString(R.string.label_wind_outbound));
        tvWindInbound.setText(getString(R.string.label_wind_inbound));
        tvTrackDistance.setText(getString(R.string.label_track_distance_unit, "NM"));
        tvCPDistanceTime.setText(getString(R.string.label_critical_point_and_time));

        edTASOutbound.addTextChangedListener(textWatcher);
        edTASInbound.addTextChangedListener(textWatcher);
        edWindOutbound.addTextChangedListener(textWatcher);
        edWindInbound.addTextChangedListener(textWatcher);
        edTrackDistance.addTextChangedListener(textWatcher);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        // The action button sets all five inputs to zero and recomputes.
        btnActivityActions.setOnClickListener(view -> resetValues());

        restoreValues();
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Ignores changes made while reset or restore is filling fields, or during a running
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
                // Set back in finally so an exception cannot leave later edits ignored.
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
            edTASOutbound.setText("0");
            edTASInbound.setText("0");
            edWindOutbound.setText("0");
            edWindInbound.setText("0");
            edTrackDistance.setText("0");
            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset inputs are all zero, so calculateResult stops at its first check and the saved
        // ER_CP_* values are left unchanged.
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            mAllowChanges = false;
            // Stored values are shown rounded half-up to whole numbers, e.g. 119.5 displays as
            // "120".
            edTASOutbound.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_CP_TO", 0d)));
            edTASInbound.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_CP_TI", 0d)));
            edWindOutbound.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_CP_WO", 0d)));
            edWindInbound.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_CP_WI", 0d)));
            edTrackDistance.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble(Pref.PREF_TRACK_DISTANCE, 0d)));
            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAllowChanges = true;

    }

    private void calculateResult() {
        try {
            double TO = tryParseDouble(edTASOutbound.getText().toString());
            double TI = tryParseDouble(edTASInbound.getText().toString());
            // Each wind value is subtracted from its leg's TAS, so a positive value lowers that
            // leg's speed and a negative one raises it.
            double WO = tryParseDouble(edWindOutbound.getText().toString());
            double WI = tryParseDouble(edWindInbound.getText().toString());
            double DTK = tryParseDouble(edTrackDistance.getText().toString());

            // Set to "-" first so any early return or a null result leaves no old figure showing.
            tvCPDistanceTimeValue.setText("-");

            // Zero TAS on either leg, or zero distance, ends here without calculating or saving.
            if (TO == 0 || TI == 0) {
                return;
            }
            if (DTK == 0) {
                return;
            }

            // Example: TO 120, WO 20, TI 120 and WI -20 pass 100 outbound and 140 inbound.
            double[] mCriticalPoint = Enroute.Wind.findCriticalPoint((TO - WO), (TI - WI), DTK);

            if (mCriticalPoint != null) {
                tvCPDistanceTimeValue.setText(String.format(Locale.getDefault(), "%.0f", mCriticalPoint[0]));
                tvCPDistanceTimeValue.append(" NM, ");
                // Element 1 is multiplied by 3,600,000, hours to milliseconds, e.g. 0.5 h becomes
                // 1,800,000 ms.
                tvCPDistanceTimeValue.append(TimeParts.toTimeString((float) (mCriticalPoint[1] * 60 * 60 * 1000), false));
            }

            // Reached only with non-zero TAS on both legs and a non-zero distance; wind values of
            // zero are still stored.
            Pref.init(mContext).setDouble("ER_CP_TO", TO);
            Pref.init(mContext).setDouble("ER_CP_TI", TI);
            Pref.init(mContext).setDouble("ER_CP_WO", WO);
            Pref.init(mContext).setDouble("ER_CP_WI", WI);
            Pref.init(mContext).setDouble(Pref.PREF_TRACK_DISTANCE, DTK);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onClick(View v) {
    }
}
