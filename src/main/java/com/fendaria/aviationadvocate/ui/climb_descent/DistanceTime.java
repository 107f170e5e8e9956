/*
 * Computes how long and how far a climb or descent takes, using the start and end altitude, the
 * vertical rate and the speed, and recomputes whenever any of the four input fields is edited.
 * onCreate loads the first Table_ClimbDescent record, or a new one if none exists, for units and
 * default values. It wires one shared TextWatcher to all inputs and calls restoreValues, which
 * fills the fields from preferences (falling back to the record) and then calculates once.
 * mAllowChanges is a shared flag that stops setText calls made by the code from re-entering
 * calculateResult. Each successful calculation saves the inputs to the CD_DT_* preferences, and
 * the reset button overwrites them with the record's values.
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

public class DistanceTime extends Base {
	/**
	 * Guard shared by the watcher, restoreValues and resetValues; while it is false, text changes
	 * do not trigger a calculation.
	 */
	boolean mAllowChanges = true;
	TextView tvStartAltitude;
	TextView tvEndAltitude;
	TextView tvRateOfClimbDescent;
	TextView tvSpeed;
	TextView tvDistance;
	TextView tvTime;
	EditText edStartAltitude;
	EditText edEndAltitude;
	EditText edRateOfClimbDescent;
	EditText edSpeed;
	Table_ClimbDescent mClimbDescent;

	private final TextWatcher _TextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		// Clears the flag during the calculation so that any text change it causes is ignored
		// instead of recursing; the finally block sets it again even if calculateResult throws.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!mAllowChanges) return;
			mAllowChanges = false;
			try {
				calculateResult();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mAllowChanges = true;
			}
		}
	};

	TextView tvDistanceValue;
	TextView tvTimeValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the check fails, the screen closes before any layout is set.
		if (!Lib_Common.check(this)) {
			finish();
			return;
		}

		setContainerView(R.layout.activity_climb_distance_rate_time, true);
		setMenu(0);
		// When bContinueApp is false, setup stops here and the views and record below are never
		// assigned.
		if (!bContinueApp) return;

		mClimbDescent = Table_ClimbDescent.getFirst(Db);
		// With no stored record, a new default record is used, so the unit and default getters
		// below always have an object to read.
		if (mClimbDescent == null) mClimbDescent = new Table_ClimbDescent();

		setSubTitle(R.string.label_distance_time);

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

		//Set unit labels
		tvStartAltitude.setText(getString(R.string.label_start_altitude_unit, mClimbDescent.getFieldAltitudeUnit()));
		tvEndAltitude.setText(getString(R.string.label_end_altitude_unit, mClimbDescent.getFieldAltitudeUnit()));
		tvRateOfClimbDescent.setText(getString(R.string.label_rate_of_climb_descent_unit, mClimbDescent.getFieldRateUnit()));
		tvSpeed.setText(getString(R.string.label_speed_unit, mClimbDescent.getFieldSpeedUnit()));
		tvDistance.setText(getString(R.string.label_distance_unit, mClimbDescent.getFieldDistanceUnit()));
		// The time unit is fixed to minutes, unlike the other labels, whose units come from the
		// record.
		tvTime.setText(getString(R.string.label_time_unit, "min"));

		//Add change listener
		edStartAltitude.addTextChangedListener(_TextWatcher);
		edEndAltitude.addTextChangedListener(_TextWatcher);
		edRateOfClimbDescent.addTextChangedListener(_TextWatcher);
		edSpeed.addTextChangedListener(_TextWatcher);

		btnCloseActivity.setVisibility(View.VISIBLE);
		btnActivityActions.setVisibility(View.VISIBLE);
		// Reset copies the record's values into preferences and then reloads the fields from them.
		btnActivityActions.setOnClickListener(v -> resetValues());

		restoreValues();
	}

	public void onClick(View v) {}

	private void resetValues() {
		try {
			// Overwriting the saved values with the record's defaults lets restoreValues read them
			// back as if they had been stored.
			Pref.init(mContext).setDouble("CD_DT_SA", mClimbDescent.getFieldStartAltitude());
			Pref.init(mContext).setDouble("CD_DT_EA", mClimbDescent.getFieldEndAltitude());
			Pref.init(mContext).setDouble("CD_DT_RC", mClimbDescent.getFieldRateOfClimbDescent());
			Pref.init(mContext).setDouble("CD_DT_SP", mClimbDescent.getFieldSpeed());
			restoreValues();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAllowChanges = true;
	}

	private void restoreValues() {
		try {
			// Disabled so that each of the four setText calls below does not run its own
			// calculation; a single calculateResult runs once all fields are filled.
			mAllowChanges = false;
			// Values are shown as whole numbers; a saved preference takes precedence over the
			// record's value.
			edStartAltitude.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("CD_DT_SA", mClimbDescent.getFieldStartAltitude())));
			edEndAltitude.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("CD_DT_EA", mClimbDescent.getFieldEndAltitude())));
			edRateOfClimbDescent.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("CD_DT_RC", mClimbDescent.getFieldRateOfClimbDescent())));
			edSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("CD_DT_SP", mClimbDescent.getFieldSpeed())));

			calculateResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAllowChanges = true;
	}

	private void calculateResult() {
		try {
			double fromAltitude = tryParseDouble(edStartAltitude.getText().toString());
			double toAltitude = tryParseDouble(edEndAltitude.getText().toString());
			double rateOfClimbDescent = tryParseDouble(edRateOfClimbDescent.getText().toString());
			double speed = tryParseDouble(edSpeed.getText().toString());

			// A zero rate would divide by zero and a zero speed gives no distance, so both results
			// show "-" and nothing is saved.
			if (rateOfClimbDescent != 0 && speed != 0) {
				// The altitude difference divided by the rate gives minutes; abs treats climbs,
				// descents and negative rates alike. Example: 0 to 3000 at a rate of 500 gives 6.
				double time = Math.abs(Math.abs(fromAltitude - toAltitude) / rateOfClimbDescent);
				// Distance in feet, converted below to the selected unit
				double distance = Math.abs(101.269D * speed * time);

				// Continuing the example, a speed of 100 and a time of 6 give 101.269*100*6 =
				// 60761.4 feet; for "NM" that is multiplied by 0.000164579, about 10. Any other
				// unit string matches no case and stays in feet.
				switch (mClimbDescent.getFieldDistanceUnit()) {
					case "mi":
						distance *= 0.000189394D;
						break;
					case "NM":
						distance *= 0.000164579D;
						break;
					case "Km":
						distance *= 0.0003048D;
						break;
				}

				// Distance is rounded to a whole number and time is formatted with no decimals, so
				// the example shows 10 and 6.
				tvDistanceValue.setText(String.format(Locale.getDefault(), "%.0f", (double) Math.round(distance)));
				tvTimeValue.setText(String.format(Locale.getDefault(), "%.0f", time));

				// Inputs are saved only after a valid calculation, so restoreValues later brings
				// back the last inputs that produced a result.
				Pref.init(mContext).setDouble("CD_DT_SA", fromAltitude);
				Pref.init(mContext).setDouble("CD_DT_EA", toAltitude);
				Pref.init(mContext).setDouble("CD_DT_RC", rateOfClimbDescent);
				Pref.init(mContext).setDouble("CD_DT_SP", speed);
			} else {
				tvDistanceValue.setText("-");
				tvTimeValue.setText("-");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
