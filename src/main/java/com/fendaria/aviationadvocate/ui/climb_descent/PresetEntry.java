/*
 * Edits the single stored climb/descent preset row. onCreate loads the first Table_ClimbDescent
 * record, or a blank one if none is stored, and copies its numbers and unit codes into the fields
 * before it starts watching for edits. Each unit field carries its unit code in its tag and that
 * unit's display name in its text. Tapping the height, speed or distance unit opens a popup built
 * from the conversion tables. The save button replaces the stored rows with the current values,
 * copies them into the CD_RT_* and CD_DT_* preferences the calculator screens start from, and
 * finishes with RESULT_OK.
 */
package com.fendaria.aviationadvocate.ui.climb_descent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_ClimbDescent;
import com.fendaria.aviationadvocate.db.Table_ConversionUnits;
import com.fendaria.aviationadvocate.db.Table_Conversions;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.DialogInput;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.ArrayList;
import java.util.Locale;

public class PresetEntry extends Base implements View.OnClickListener {


    /**
     * Record being edited; loaded in onCreate and written back in full by savePresetOption.
     */
    Table_ClimbDescent mClimbDescent;

    /**
     * Set by any text edit, AGL checkbox tap or unit pick made after loading; onBackPressed uses
     * it to decide whether to ask before leaving, and a completed save clears it.
     */
    Boolean isContentChanged = false;

    CheckBox cbDisplayAGL;

    /**
     * The numeric fields hold whole-number text. The four unit fields show a name, but their tag
     * holds the unit code, and the tag is what gets saved.
     */
    EditText
            edUnitAltitude,
            edAerodromeElevation,
            edStartAltitude,
            edEndAltitude,
            edRateOfClimbDescent,
            edRateUnit,
            edSpeed,
            edSpeedUnit,
            edDistance,
            edDistanceUnit;

    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // Any change counts as an edit, even retyping the same value, because the text is never
        // compared with the stored record.
        public void afterTextChanged(Editable s) {
            isContentChanged = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the check fails, the activity closes before any layout is set, so none of the fields
        // below are looked up.
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_climb_preset_entry, true);
        setMenu(0);
        if (!bContinueApp) {
            return;
        }

        setSubTitle(R.string.label_preset_option);
        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);
        btnActivityActions.setOnClickListener(this);
        btnActivityActions.setImageResource(android.R.drawable.ic_menu_save);

        cbDisplayAGL = findViewById(R.id.cbDisplayAGL);

        edUnitAltitude = findViewById(R.id.edUnitAltitude);
        edAerodromeElevation = findViewById(R.id.edAerodromeElevation);

        edStartAltitude = findViewById(R.id.edStartAltitude);
        edEndAltitude = findViewById(R.id.edEndAltitude);
        edRateOfClimbDescent = findViewById(R.id.edRateOfClimbDescent);
        edRateUnit = findViewById(R.id.edRateUnit);
        edSpeed = findViewById(R.id.edSpeed);
        edSpeedUnit = findViewById(R.id.edSpeedUnit);
        edDistance = findViewById(R.id.edDistance);
        edDistanceUnit = findViewById(R.id.edDistanceUnit);

        // Only the first stored row is used. With none stored, a new record supplies whatever
        // defaults its constructor gives.
        mClimbDescent = Table_ClimbDescent.getFirst(Db);
        if (mClimbDescent == null) {
            mClimbDescent = new Table_ClimbDescent();
        }

        cbDisplayAGL.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
        // The stored flag is the string "T" when checked; any other value, "F" included, leaves
        // the box unchecked.
        cbDisplayAGL.setChecked(mClimbDescent.getFieldAGLEnabled().equals("T"));
        edUnitAltitude.setTag(mClimbDescent.getFieldAltitudeUnit());
        // Numbers are shown with no decimals in the device locale, so 1234.6 appears as 1235, and
        // the next save stores the rounded value.
        edAerodromeElevation.setText(String.format(Locale.getDefault(), "%.0f", mClimbDescent.getFieldAerodromeElevation()));
        edStartAltitude.setText(String.format(Locale.getDefault(), "%.0f", mClimbDescent.getFieldStartAltitude()));
        edEndAltitude.setText(String.format(Locale.getDefault(), "%.0f", mClimbDescent.getFieldEndAltitude()));
        edRateOfClimbDescent.setText(String.format(Locale.getDefault(), "%.0f", mClimbDescent.getFieldRateOfClimbDescent()));
        edRateUnit.setTag(mClimbDescent.getFieldRateUnit());
        edSpeed.setText(String.format(Locale.getDefault(), "%.0f", mClimbDescent.getFieldSpeed()));
        edSpeedUnit.setTag(mClimbDescent.getFieldSpeedUnit());
        edDistance.setText(String.format(Locale.getDefault(), "%.0f", mClimbDescent.getFieldDistance()));
        edDistanceUnit.setTag(mClimbDescent.getFieldDistanceUnit());

        // Each unit name is looked up for the stored code within the height, TAS or distance
        // conversion, while the rate text is fixed.
        edUnitAltitude.setText(Table_ConversionUnits.getName(Db, mClimbDescent.getFieldAltitudeUnit(), Table_Conversions.CNV_NAME_HEIGHT));
        edRateUnit.setText("Feet per Minute");
        edSpeedUnit.setText(Table_ConversionUnits.getName(Db, mClimbDescent.getFieldSpeedUnit(), Table_Conversions.CNV_NAME_TAS));
        edDistanceUnit.setText(Table_ConversionUnits.getName(Db, mClimbDescent.getFieldDistanceUnit(), Table_Conversions.CNV_NAME_DISTANCE));

        // Listeners are attached only after every field has been filled, so loading the record
        // does not mark the screen as changed.
        cbDisplayAGL.setOnClickListener(view -> isContentChanged = true);

        edUnitAltitude.addTextChangedListener(mTextWatcher);
        edAerodromeElevation.addTextChangedListener(mTextWatcher);
        edStartAltitude.addTextChangedListener(mTextWatcher);
        edEndAltitude.addTextChangedListener(mTextWatcher);
        edRateOfClimbDescent.addTextChangedListener(mTextWatcher);
        edRateUnit.addTextChangedListener(mTextWatcher);
        edSpeed.addTextChangedListener(mTextWatcher);
        edSpeedUnit.addTextChangedListener(mTextWatcher);
        edDistance.addTextChangedListener(mTextWatcher);
        edDistanceUnit.addTextChangedListener(mTextWatcher);

        // Unit fields send taps to onClick, which opens the matching unit menu.
        edUnitAltitude.setOnClickListener(this);
        edRateUnit.setOnClickListener(this);
        edSpeedUnit.setOnClickListener(this);
        edDistanceUnit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An exception from saving or from building a menu is printed and otherwise ignored, and
        // the screen stays open.
        try {

            switch (v.getId()) {
                case R.id.btnActivityActions:
                    savePresetOption();
                    break;

                case R.id.edUnitAltitude:
                    showHeightUnits(v);
                    break;

                case R.id.edRateUnit:
                    showRateOfClimbUnits(v);
                    break;

                case R.id.edSpeedUnit:
                    showTASUnits(v);
                    break;

                case R.id.edDistanceUnit:
                    showDistanceUnits(v);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits go through a confirmation dialog; with no edits the screen closes with
        // RESULT_CANCELED.
        if (isContentChanged) {
            confirmAndExit();
        } else {
            setResult(RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Deletes every stored row before saving the edited record with ID 0, so one preset row
     * remains. Start and end altitude and speed go into both the CD_RT_* and CD_DT_* preference
     * sets. Distance goes to CD_RT_DT and rate to CD_DT_RC, replacing whatever the calculator
     * screens last used. If any step throws, the remaining steps are skipped and the screen stays
     * open.
     */
    private void savePresetOption() {
        try {
            Table_ClimbDescent.deleteAll(Db);

            mClimbDescent.setID(0);
            mClimbDescent.setFieldAGLEnabled(cbDisplayAGL.isChecked() ? "T" : "F");
            mClimbDescent.setFieldAerodromeElevation(tryParseDouble(edAerodromeElevation.getText().toString()));
            mClimbDescent.setFieldStartAltitude(tryParseDouble(edStartAltitude.getText().toString()));
            mClimbDescent.setFieldEndAltitude(tryParseDouble(edEndAltitude.getText().toString()));
            mClimbDescent.setFieldRateOfClimbDescent(tryParseDouble(edRateOfClimbDescent.getText().toString()));
            mClimbDescent.setFieldSpeed(tryParseDouble(edSpeed.getText().toString()));
            mClimbDescent.setFieldDistance(tryParseDouble(edDistance.getText().toString()));
            // Units are saved from the tags, not from the visible names.
            mClimbDescent.setFieldAltitudeUnit(edUnitAltitude.getTag().toString());
            mClimbDescent.setFieldRateUnit(edRateUnit.getTag().toString());
            mClimbDescent.setFieldSpeedUnit(edSpeedUnit.getTag().toString());
            mClimbDescent.setFieldDistanceUnit(edDistanceUnit.getTag().toString());
            mClimbDescent.save(Db);
            isContentChanged = false;

            // Preferences are written only after the database save returns, so a save that throws
            // leaves the calculator values unchanged.
            Pref.init(mContext).setDouble("CD_RT_SA", mClimbDescent.getFieldStartAltitude());
            Pref.init(mContext).setDouble("CD_RT_EA", mClimbDescent.getFieldEndAltitude());
            Pref.init(mContext).setDouble("CD_RT_DT", mClimbDescent.getFieldDistance());
            Pref.init(mContext).setDouble("CD_RT_SP", mClimbDescent.getFieldSpeed());

            Pref.init(mContext).setDouble("CD_DT_SA", mClimbDescent.getFieldStartAltitude());
            Pref.init(mContext).setDouble("CD_DT_EA", mClimbDescent.getFieldEndAltitude());
            Pref.init(mContext).setDouble("CD_DT_RC", mClimbDescent.getFieldRateOfClimbDescent());
            Pref.init(mContext).setDouble("CD_DT_SP", mClimbDescent.getFieldSpeed());


            Toast.makeText(mContext, R.string.msg_preset_options_saved, Toast.LENGTH_SHORT).show();

            DialogInput.hideFocus(mContext, edAerodromeElevation);

            // The result is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int tryParseInteger(String value) {
        try {
            return Integer.parseInt(TextUtils.isEmpty(value) ? "0" : value);
        } catch (Exception ignored) {
            return 0;
        }
    }


    /**
     * Choosing yes finishes without saving and without setting a result; choosing no keeps the
     * screen and its edits.
     */
    private void confirmAndExit() {
        try {

            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(R.string.message_confirm_exit)
                    .setPositiveButton(R.string.action_yes, (dialogInterface, i) -> finish())
                    .setNegativeButton(R.string.action_no, null)
                    .show();

        } catch (Exception ignored) {
        }

    }

    /**
     * Lists the units of the conversion named szUnitType, titling each item "name - unit". The
     * listener splits that title on " - " to recover both parts, so "Nautical Miles - NM" puts
     * Nautical Miles in the text and NM in the tag. Item IDs are the unit IDs, but only the title
     * is read back.
     */
    private void showUnitSelection(View anchor, String szUnitType) {
        try {

            DialogInput.hideFocus(mContext, edAerodromeElevation);
            Table_Conversions mConversion = Table_Conversions.getByName(Db, szUnitType);
            ArrayList<Table_ConversionUnits> mList = mConversion == null ? null : Table_ConversionUnits.getList(Db, mConversion.getID());

            PopupMenu popup = new PopupMenu(mContext, anchor);
            for (Table_ConversionUnits mUnit : mList) {
                popup.getMenu().add(0, mUnit.getID(), 0, mUnit.getFieldUnitName() + " - " + mUnit.getFieldUnitUnit());
            }
            popup.setOnMenuItemClickListener(menuItem -> {
                try {
                    String szItem = menuItem.getTitle().toString();
                    String szUnit = szItem.split(" - ")[1];
                    String szName = szItem.split(" - ")[0];

                    // The unit type picks which field to update. A type outside these three cases
                    // updates no field but still marks the screen as changed.
                    switch (szUnitType) {
                        case Table_Conversions.CNV_NAME_HEIGHT:
                            edUnitAltitude.setText(szName);
                            edUnitAltitude.setTag(szUnit);
                            break;

                        case Table_Conversions.CNV_NAME_TAS:
                            edSpeedUnit.setText(szName);
                            edSpeedUnit.setTag(szUnit);
                            break;

                        case Table_Conversions.CNV_NAME_DISTANCE:
                            edDistanceUnit.setText(szName);
                            edDistanceUnit.setTag(szUnit);
                            break;
                    }

                    isContentChanged = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            });
            popup.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Height units come from the height conversion and update edUnitAltitude through
     * showUnitSelection.
     */
    private void showHeightUnits(View anchor) {
        showUnitSelection(anchor, Table_Conversions.CNV_NAME_HEIGHT);
    }


    private void showRateOfClimbUnits(View anchor) {
    }



    /**
     * Speed units come from the TAS conversion.
     */
    private void showTASUnits(View anchor) {
        showUnitSelection(anchor, Table_Conversions.CNV_NAME_TAS);
    }


    /**
     * Distance units come from the distance conversion.
     */
    private void showDistanceUnits(View anchor) {
        showUnitSelection(anchor, Table_Conversions.CNV_NAME_DISTANCE);
    }
}
