/*
 * Runs the alter-heading calculation. Three distance fields in nautical miles share one
 * TextWatcher, which recomputes the heading into a fourth field through Enroute.AlterHeading.find.
 * Inputs that give a result are stored in preferences and restored when the screen opens, and the
 * action button sets the inputs to zero. A mAllowChanges flag silences the watcher while the code
 * fills fields itself, so each programmatic fill ends with one explicit calculateResult call.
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

public class AlterHeading extends Base {

    TextView tvDistanceFlown, tvDistanceOffTrack, tvDistanceToGo, tvAlterHeading;
    EditText edDistanceFlown, edDistanceOffTrack, edDistanceToGo, edAlterHeading;

    boolean mAllowChanges = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize
        if (!Lib_Common.check(this)) { finish(); return; }
        setContainerView(R.layout.activity_enroute_alter_heading, true);
        setMenu(0);
        if (!bContinueApp) return;
        setSubTitle(R.string.label_1s60_calculcation);

        // init views
        tvDistanceFlown = findViewById(R.id.tvDistanceFlown);
        tvDistanceOffTrack = findViewById(R.id.tvDistanceOffTrack);
        tvDistanceToGo = findViewById(R.id.tvDistanceToGo);
        tvAlterHeading = findViewById(R.id.tvAlterHeading);
        edDistanceFlown = findViewById(R.id.edDistanceFlown);
        edDistanceOffTrack = findViewById(R.id.edDistanceOffTrack);
        edDistanceToGo = findViewById(R.id.edDistanceToGo);
        edAlterHeading = findViewById(R.id.edAlterHeading);

        // set default values
        tvDistanceFlown.setText(getString(R.string.label_distance_flown_unit, "NM"));
        tvDistanceOffTrack.setText(getString(R.string.label_distance_off_track_unit, "NM"));
        tvDistanceToGo.setText(getString(R.string.label_distance_to_go_unit, "NM"));
        tvAlterHeading.setText(getString(R.string.label_alter_heading));

        // add listener
        edDistanceFlown.addTextChangedListener(textWatcher);
        edDistanceOffTrack.addTextChangedListener(textWatcher);
        edDistanceToGo.addTextChangedListener(textWatcher);

        // set menu icon
        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);
        btnActivityActions.setOnClickListener(v -> resetValues());

        // get default values
        restoreValues();
    }

    public void onClick(View v) {

    }

    /**
     * Zeros send calculateResult to its 0 branch, which writes nothing to preferences, so the
     * stored inputs stay those of the last result.
     */
    private void resetValues() {
        try {
            mAllowChanges = false;
            edDistanceFlown.setText("0");
            edDistanceOffTrack.setText("0");
            edDistanceToGo.setText("0");

            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try so the gate reopens even if filling fails.
        mAllowChanges = true;
    }

    private void restoreValues() {
        try {
            mAllowChanges = false;
            // %.0f rounds the stored values for display, so 12.6 shows as 13, and the following
            // calculation parses and saves the rounded numbers.
            edDistanceFlown.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_AH_DF", 0)));
            edDistanceOffTrack.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_AH_DO", 0)));
            edDistanceToGo.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_AH_DG", 0)));

            calculateResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAllowChanges = true;
    }

    /**
     * Reads all three fields on every call, so it does not matter which one changed.
     */
    private void calculateResult() {
        try {
            double mFlownDistance = tryParseDouble(edDistanceFlown.getText().toString());
            double mOffTrackDistance = tryParseDouble(edDistanceOffTrack.getText().toString());
            double mToGoDistance = tryParseDouble(edDistanceToGo.getText().toString());

            // if flown or to go == 0 reset
            if (mFlownDistance == 0 || mToGoDistance == 0) {
                edAlterHeading.setText("0");
            } else {
                double heading = Enroute.AlterHeading.find(mFlownDistance, mOffTrackDistance, mToGoDistance);

                // display value
                edAlterHeading.setText(String.format(Locale.getDefault(), "%.0f", heading));

                // save data
                Pref.init(mContext).setDouble("ER_AH_DF", mFlownDistance);
                Pref.init(mContext).setDouble("ER_AH_DO", mOffTrackDistance);
                Pref.init(mContext).setDouble("ER_AH_DG", mToGoDistance);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mAllowChanges) return;
            
            // The gate is closed while calculating so text set during it cannot re-enter, and
            // finally reopens it even on an exception.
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
