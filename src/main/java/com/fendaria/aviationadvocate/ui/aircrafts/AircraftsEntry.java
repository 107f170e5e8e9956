/*
 * Edits one aircraft record, either a new one or the one named by the integer "ID" intent extra,
 * through a screen of input fields. onCreate loads the record into the fields. Each picker field
 * keeps the value to be saved in its tag and shows a readable name as its text. Popup menus opened
 * from onClick change the picker fields, and a shared TextWatcher plus the menu handlers set
 * isContentChanged, which onBackPressed reads to decide whether to ask before leaving.
 * saveAircraft checks the name and unit tags, copies every field back into mAircraft, saves it to
 * Db and finishes with RESULT_OK.
 */
package com.fendaria.aviationadvocate.ui.aircrafts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_Aircrafts;
import com.fendaria.aviationadvocate.db.Table_ConversionUnits;
import com.fendaria.aviationadvocate.db.Table_Conversions;
import com.fendaria.aviationadvocate.db.Table_FuelTypes;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.DialogInput;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.ArrayList;

/**
 * Db, mContext, bContinueApp and the title bar buttons used below are inherited from Base. The
 * activity is its own click listener, so one onClick serves the save button and all five picker
 * fields.
 */
public class AircraftsEntry extends Base implements View.OnClickListener {

    /**
     * Typed inputs; the numeric ones show the stored value as text and are read back as doubles on
     * save.
     */
    EditText edName, edRegistration, edICAOCode, edManufacturer, edModel,
            edEmptyWeight, edMaximumWeight, edFuelCapacity, edFuelReserve, edFixedReserveMins, edTaxiBurn, edClimbBurn, edCruiseBurn, edHoverBurn, edHoldingBurn, edRefuelAmount, edAverageFuelFlow,
            edCruiseTAS, edGlideTAS, edClimbTAS, edDescentTAS, edStallSpeedCC, edStallSpeedFS;

    /**
     * Picker fields: the text is a display name and the tag holds the value that gets saved (a
     * unit string, or for edFuelType the fuel type ID as a string); they change only through popup
     * menus.
     */
    EditText edUnitWeight, edUnitFuel, edUnitTAS, edUnitHeight, edFuelType;

    /**
     * Record being edited; loaded or created in onCreate and filled from the fields only after
     * saveAircraft's checks pass.
     */
    Table_Aircrafts mAircraft;
    /**
     * Taken from the intent; 0, the default, or any negative value means a new aircraft.
     */
    int ID = 0;
    /**
     * Dirty flag read by onBackPressed; set by edits and menu picks, cleared after a save.
     */
    Boolean isContentChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any layout is set, so a failed check closes the screen without building
        // it.
        if (Lib_Common.check(this) == false) {
            finish();
            return;
        }

        setContainerView(R.layout.activity_aircrafts_entry, true);
        setMenu(0);

        // Read right after setContainerView; when false, onCreate returns before any field is
        // looked up or wired.
        if (bContinueApp == false) {
            return;
        }

        setSubTitle(R.string.action_new_aircraft);
        btnCloseActivity.setVisibility(View.VISIBLE);

        // The action button serves as save; its click reaches onClick and is matched by the
        // btnActivityActions ID.
        btnActivityActions.setVisibility(View.VISIBLE);
        btnActivityActions.setOnClickListener(this);
        btnActivityActions.setImageResource(android.R.drawable.ic_menu_save);

        edName = findViewById(R.id.edName);
        edRegistration = findViewById(R.id.edRegistration);
        edICAOCode = findViewById(R.id.edICAOCode);
        edManufacturer = findViewById(R.id.edManufacturer);
        edModel = findViewById(R.id.edModel);

        edUnitWeight = findViewById(R.id.edUnitWeight);
        edUnitFuel = findViewById(R.id.edUnitFuel);
        edUnitTAS = findViewById(R.id.edUnitTAS);
        edUnitHeight = findViewById(R.id.edUnitHeight);

        edEmptyWeight = findViewById(R.id.edEmptyWeight);
        edMaximumWeight = findViewById(R.id.edMaximumWeight);
        edFuelCapacity = findViewById(R.id.edFuelCapacity);
        edFuelType = findViewById(R.id.edFuelType);
        edFuelReserve = findViewById(R.id.edFuelReserve);
        edFixedReserveMins = findViewById(R.id.edFixedReserveMins);
        edTaxiBurn = findViewById(R.id.edTaxiBurn);
        edClimbBurn = findViewById(R.id.edClimbBurn);
        edCruiseBurn = findViewById(R.id.edCruiseBurn);
        edHoverBurn = findViewById(R.id.edHoverBurn);
        edHoldingBurn = findViewById(R.id.edHoldingBurn);
        edRefuelAmount = findViewById(R.id.edRefuelAmount);
        edAverageFuelFlow = findViewById(R.id.edAverageFuelFlow);

        edCruiseTAS = findViewById(R.id.edCruiseTAS);
        edGlideTAS = findViewById(R.id.edGlideTAS);
        edClimbTAS = findViewById(R.id.edClimbTAS);
        edDescentTAS = findViewById(R.id.edDescentTAS);
        edStallSpeedCC = findViewById(R.id.edStallSpeedCC);
        edStallSpeedFS = findViewById(R.id.edStallSpeedFS);


        // A positive ID loads that row and shows its name as the subtitle; otherwise a blank
        // record is created with an empty name so edName starts empty.
        ID = getIntent().getIntExtra("ID", 0);
        if (ID > 0) {
            mAircraft = Table_Aircrafts.get(Db, ID);
            setSubTitle(mAircraft.getFieldAircraftName());
        } else {
            mAircraft = new Table_Aircrafts();
            mAircraft.setFieldAircraftName("");
        }

        edName.setText(mAircraft.getFieldAircraftName());
        edRegistration.setText(mAircraft.getFieldRegistration());
        edICAOCode.setText(mAircraft.getFieldICAOCode());
        edManufacturer.setText(mAircraft.getFieldManufacturer());
        edModel.setText(mAircraft.getFieldModel());
        // Each unit field keeps the stored unit value as its tag and shows the matching unit name
        // for that conversion kind; saveAircraft later writes back the tag, not the text.
        edUnitWeight.setTag(mAircraft.getFieldUnitWeight());
        edUnitWeight.setText(Table_ConversionUnits.getName(Db, mAircraft.getFieldUnitWeight(), Table_Conversions.CNV_NAME_WEIGHT));

        edUnitFuel.setTag(mAircraft.getFieldUnitFuel());
        edUnitFuel.setText(Table_ConversionUnits.getName(Db, mAircraft.getFieldUnitFuel(), Table_Conversions.CNV_NAME_FUEL));

        edUnitTAS.setTag(mAircraft.getFieldUnitTAS());
        edUnitTAS.setText(Table_ConversionUnits.getName(Db, mAircraft.getFieldUnitTAS(), Table_Conversions.CNV_NAME_TAS));

        edUnitHeight.setTag(mAircraft.getFieldUnitHeight());
        edUnitHeight.setText(Table_ConversionUnits.getName(Db, mAircraft.getFieldUnitHeight(), Table_Conversions.CNV_NAME_HEIGHT));

        // Numbers become text by string concatenation, so a stored 650.0 shows as "650.0".
        edEmptyWeight.setText("" + mAircraft.getFieldEmptyWeight());
        edMaximumWeight.setText("" + mAircraft.getFieldMaximumWeight());
        edFuelCapacity.setText("" + mAircraft.getFieldFuelCapacity());
        edFuelType.setText(Table_FuelTypes.getType(Db, mAircraft.getFieldFuelType()));
        // The fuel type ID is kept as a String tag; saving reads it back with toString and
        // tryParseInteger.
        edFuelType.setTag("" + mAircraft.getFieldFuelType());
        edFuelReserve.setText("" + mAircraft.getFieldFuelReserve());
        edFixedReserveMins.setText("" + mAircraft.getFieldFixedReserveMins());
        edTaxiBurn.setText("" + mAircraft.getFieldTaxiBurn());
        edClimbBurn.setText("" + mAircraft.getFieldClimbBurn());
        edCruiseBurn.setText("" + mAircraft.getFieldCruiseBurn());
        edHoverBurn.setText("" + mAircraft.getFieldHoverBurn());
        edHoldingBurn.setText("" + mAircraft.getFieldHoldingBurn());
        edRefuelAmount.setText("" + mAircraft.getFieldRefuelAmount());
        edAverageFuelFlow.setText("" + mAircraft.getFieldAverageFuelFlow());

        edCruiseTAS.setText("" + mAircraft.getFieldCruiseTAS());
        edGlideTAS.setText("" + mAircraft.getFieldGlideTAS());
        edClimbTAS.setText("" + mAircraft.getFieldClimbTAS());
        edDescentTAS.setText("" + mAircraft.getFieldDescentTAS());
        edStallSpeedCC.setText("" + mAircraft.getFieldStallSpeedCleanConfig());
        edStallSpeedFS.setText("" + mAircraft.getFieldStallSpeedFlapsSelected());


        // Watchers are attached only after all the setText calls above, so filling the form does
        // not mark it as changed; attaching them earlier would make every exit ask for
        // confirmation.
        edName.addTextChangedListener(mTextWatcher);
        edRegistration.addTextChangedListener(mTextWatcher);
        edICAOCode.addTextChangedListener(mTextWatcher);
        edManufacturer.addTextChangedListener(mTextWatcher);
        edModel.addTextChangedListener(mTextWatcher);
        edEmptyWeight.addTextChangedListener(mTextWatcher);
        edMaximumWeight.addTextChangedListener(mTextWatcher);
        edFuelCapacity.addTextChangedListener(mTextWatcher);
        edFuelType.addTextChangedListener(mTextWatcher);
        edFuelReserve.addTextChangedListener(mTextWatcher);
        edFixedReserveMins.addTextChangedListener(mTextWatcher);
        edTaxiBurn.addTextChangedListener(mTextWatcher);
        edClimbBurn.addTextChangedListener(mTextWatcher);
        edCruiseBurn.addTextChangedListener(mTextWatcher);
        edHoverBurn.addTextChangedListener(mTextWatcher);
        edHoldingBurn.addTextChangedListener(mTextWatcher);
        edRefuelAmount.addTextChangedListener(mTextWatcher);
        edAverageFuelFlow.addTextChangedListener(mTextWatcher);
        edCruiseTAS.addTextChangedListener(mTextWatcher);
        edGlideTAS.addTextChangedListener(mTextWatcher);
        edClimbTAS.addTextChangedListener(mTextWatcher);
        edDescentTAS.addTextChangedListener(mTextWatcher);
        edStallSpeedCC.addTextChangedListener(mTextWatcher);
        edStallSpeedFS.addTextChangedListener(mTextWatcher);

        // The picker fields respond to clicks; their values come from showUnitSelection and
        // showFuelTypes.
        edUnitWeight.setOnClickListener(this);
        edUnitFuel.setOnClickListener(this);
        edUnitTAS.setOnClickListener(this);
        edUnitHeight.setOnClickListener(this);
        edFuelType.setOnClickListener(this);
    }

    /**
     * One watcher is shared by every typed field; any edit, even one that restores the old text,
     * sets the dirty flag.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            isContentChanged = true;
        }
    };

    /**
     * Routes by view ID: the save button goes to saveAircraft and each picker field opens its own
     * popup; other IDs do nothing, and any exception is only logged.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.btnActivityActions) {
                saveAircraft();
            } else if (id == R.id.edUnitFuel) {
                showFuelUnits(v);
            } else if (id == R.id.edUnitTAS) {
                showTASUnits(v);
            } else if (id == R.id.edUnitHeight) {
                showHeightUnits(v);
            } else if (id == R.id.edUnitWeight) {
                showWeightUnits(v);
            } else if (id == R.id.edFuelType) {
                showFuelTypes(v);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The home (up) button follows the same path as back, so unsaved changes still prompt.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With unsaved changes the decision passes to the confirm dialog; otherwise the screen closes
     * with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (isContentChanged)
            confirmAndExit();
        else {
            setResult(Activity.RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Checks run in the order name, weight, fuel, TAS, height and stop at the first failure,
     * marking that field and showing a toast, so one tap shows only one error; mAircraft is not
     * touched until all checks pass.
     */
    private void saveAircraft() {
        try {
            if (edName.getText().toString().trim().isEmpty()) {
                edName.setError(getString(R.string.msg_please_enter_a_name));
                Toast.makeText(this, R.string.msg_please_enter_a_name, Toast.LENGTH_SHORT).show();
                return;
            }
            // Unit checks look at the tag, not the text, because the tag is the value that is
            // stored.
            if (edUnitWeight.getTag().toString().trim().isEmpty()) {
                edUnitWeight.setError(getString(R.string.msg_please_select_units));
                Toast.makeText(this, R.string.msg_please_select_units, Toast.LENGTH_SHORT).show();
                return;
            }
            if (edUnitFuel.getTag().toString().trim().isEmpty()) {
                edUnitFuel.setError(getString(R.string.msg_please_select_units));
                Toast.makeText(this, R.string.msg_please_select_units, Toast.LENGTH_SHORT).show();
                return;
            }
            if (edUnitTAS.getTag().toString().trim().isEmpty()) {
                edUnitTAS.setError(getString(R.string.msg_please_select_units));
                Toast.makeText(this, R.string.msg_please_select_units, Toast.LENGTH_SHORT).show();
                return;
            }
            if (edUnitHeight.getTag().toString().trim().isEmpty()) {
                edUnitHeight.setError(getString(R.string.msg_please_select_units));
                Toast.makeText(this, R.string.msg_please_select_units, Toast.LENGTH_SHORT).show();
                return;
            }

            // Text values are stored as typed, without trimming; only the emptiness check above
            // trims the name.
            mAircraft.setFieldAircraftName(edName.getText().toString());
            mAircraft.setFieldRegistration(edRegistration.getText().toString());
            mAircraft.setFieldICAOCode(edICAOCode.getText().toString());
            mAircraft.setFieldManufacturer(edManufacturer.getText().toString());
            mAircraft.setFieldModel(edModel.getText().toString());
            mAircraft.setFieldUnitWeight(edUnitWeight.getTag().toString());
            mAircraft.setFieldUnitFuel(edUnitFuel.getTag().toString());
            mAircraft.setFieldUnitTAS(edUnitTAS.getTag().toString());
            mAircraft.setFieldUnitHeight(edUnitHeight.getTag().toString());
            // Every numeric field passes through tryParseDouble before it is set.
            mAircraft.setFieldEmptyWeight(tryParseDouble(edEmptyWeight.getText().toString()));
            mAircraft.setFieldMaximumWeight(tryParseDouble(edMaximumWeight.getText().toString()));
            mAircraft.setFieldFuelCapacity(tryParseDouble(edFuelCapacity.getText().toString()));
            // The fuel type comes from the tag; an empty or non-numeric tag becomes 0 through
            // tryParseInteger.
            mAircraft.setFieldFuelType(tryParseInteger(edFuelType.getTag().toString()));
            mAircraft.setFieldFuelReserve(tryParseDouble(edFuelReserve.getText().toString()));
            mAircraft.setFieldFixedReserveMins(tryParseDouble(edFixedReserveMins.getText().toString()));
            mAircraft.setFieldTaxiBurn(tryParseDouble(edTaxiBurn.getText().toString()));
            mAircraft.setFieldClimbBurn(tryParseDouble(edClimbBurn.getText().toString()));
            mAircraft.setFieldCruiseBurn(tryParseDouble(edCruiseBurn.getText().toString()));
            mAircraft.setFieldHoverBurn(tryParseDouble(edHoverBurn.getText().toString()));
            mAircraft.setFieldHoldingBurn(tryParseDouble(edHoldingBurn.getText().toString()));
            mAircraft.setFieldRefuelAmount(tryParseDouble(edRefuelAmount.getText().toString()));
            mAircraft.setFieldAverageFuelFlow(tryParseDouble(edAverageFuelFlow.getText().toString()));
            mAircraft.setFieldCruiseTAS(tryParseDouble(edCruiseTAS.getText().toString()));
            mAircraft.setFieldGlideTAS(tryParseDouble(edGlideTAS.getText().toString()));
            mAircraft.setFieldClimbTAS(tryParseDouble(edClimbTAS.getText().toString()));
            mAircraft.setFieldDescentTAS(tryParseDouble(edDescentTAS.getText().toString()));
            mAircraft.setFieldStallSpeedCleanConfig(tryParseDouble(edStallSpeedCC.getText().toString()));
            mAircraft.setFieldStallSpeedFlapsSelected(tryParseDouble(edStallSpeedFS.getText().toString()));

            // If this or a later step throws, the catch below only logs it, so the screen stays
            // open and the dirty flag stays set.
            mAircraft.save(Db);

            // Cleared so the record on screen counts as saved before the activity finishes with
            // RESULT_OK.
            isContentChanged = false;
            Toast.makeText(mContext, R.string.msg_aircraft_saved, Toast.LENGTH_SHORT).show();

            DialogInput.hideFocus(mContext, edName);

            setResult(Activity.RESULT_OK);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns 0 for null, empty or unparsable input. "" becomes "0" and gives 0, and "12" gives
     * 12. " 12", "1.5" or a value past Integer.MAX_VALUE make parseInt throw, and the catch
     * returns 0.
     */
    private int tryParseInteger(String val) {
        try {
            if (TextUtils.isEmpty(val))
                val = "0";
            return Integer.parseInt(val);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Yes finishes without calling setResult, so the caller sees the default RESULT_CANCELED. No
     * has no listener and only closes the dialog, leaving the screen open. Errors while building
     * the dialog are ignored.
     */
    private void confirmAndExit() {
        try {
            new android.app.AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(R.string.message_confirm_exit)
                    .setPositiveButton(R.string.action_yes, (dialog, which) -> finish())
                    .setNegativeButton(R.string.action_no, null)
                    .show();
        } catch (Exception ex) {
        }
    }

    /**
     * The four wrappers differ only in the conversion kind they pass; that name picks the unit
     * list and, in the menu handler, which field to update.
     */
    private void showFuelUnits(View vw) {
        showUnitSelection(vw, Table_Conversions.CNV_NAME_FUEL);
    }

    private void showWeightUnits(View vw) {
        showUnitSelection(vw, Table_Conversions.CNV_NAME_WEIGHT);
    }

    private void showTASUnits(View vw) {
        showUnitSelection(vw, Table_Conversions.CNV_NAME_TAS);
    }

    private void showHeightUnits(View vw) {
        showUnitSelection(vw, Table_Conversions.CNV_NAME_HEIGHT);
    }

    /**
     * Finds the conversion row by name and lists its units by that row's ID; the fields change
     * only when an item is picked.
     */
    private void showUnitSelection(View vw, String conversionType) {
        try {
            DialogInput.hideFocus(mContext, edName);
            Table_Conversions tConv = Table_Conversions.getByName(Db, conversionType);
            ArrayList<Table_ConversionUnits> fList = tConv == null ? null : Table_ConversionUnits.getList(Db, tConv.getID());
            PopupMenu popupMenu = new PopupMenu(mContext, vw);
            // Each item's ID is the unit row ID, and its title joins name and unit with " - ",
            // which the handler splits again.
            for (Table_ConversionUnits t : fList)
                popupMenu.getMenu().add(0, t.getID(), 0, (t.getFieldUnitName() + " - " + t.getFieldUnitUnit()));
            popupMenu.setOnMenuItemClickListener(item -> {
                try {
                    // For a title such as "Pounds - lb", piece 0 "Pounds" becomes the shown text
                    // and piece 1 "lb" the saved tag; any further " - " pieces are dropped.
                    String selectedUnit = item.getTitle().toString().split(" - ")[1];
                    String selectedUnitName = item.getTitle().toString().split(" - ")[0];
                    // The conversion kind, not the clicked view, decides which field is updated.
                    switch (conversionType) {
                        case Table_Conversions.CNV_NAME_WEIGHT:
                            edUnitWeight.setText(selectedUnitName);
                            edUnitWeight.setTag(selectedUnit);
                            break;
                        case Table_Conversions.CNV_NAME_FUEL:
                            edUnitFuel.setText(selectedUnitName);
                            edUnitFuel.setTag(selectedUnit);
                            break;
                        case Table_Conversions.CNV_NAME_TAS:
                            edUnitTAS.setText(selectedUnitName);
                            edUnitTAS.setTag(selectedUnit);
                            break;
                        case Table_Conversions.CNV_NAME_HEIGHT:
                            edUnitHeight.setText(selectedUnitName);
                            edUnitHeight.setTag(selectedUnit);
                            break;
                    }
                    // The unit fields have no TextWatcher attached, so this line is what marks a
                    // unit change as unsaved.
                    isContentChanged = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            });
            popupMenu.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showFuelTypes(View vw) {
        try {
            DialogInput.hideFocus(mContext, edName);
            // Each menu item's ID is the fuel type's ID, so the handler reads it back with
            // getItemId.
            ArrayList<Table_FuelTypes> fList = Table_FuelTypes.getList(Db, true);
            PopupMenu popupMenu = new PopupMenu(mContext, vw);
            for (Table_FuelTypes t : fList)
                popupMenu.getMenu().add(0, t.getID(), 0, (t.getFieldFuelType()));
            popupMenu.setOnMenuItemClickListener(item -> {
                try {
                    edFuelType.setText(item.getTitle().toString());
                    // Stored as a String tag to match onCreate; edFuelType also has the text
                    // watcher, so the setText above already sets the flag unless the picked name
                    // equals the current text.
                    edFuelType.setTag("" + item.getItemId());
                    isContentChanged = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            });
            popupMenu.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
