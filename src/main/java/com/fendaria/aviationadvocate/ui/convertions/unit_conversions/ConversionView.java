/*
 * Builds one conversion card: it inflates a layout, loads the conversion's units from the database
 * and places one ConversionUnitView per unit, two per row. Each unit view reports edits back
 * through onValueChanged. That method rewrites the other units either by plain unit conversion or
 * by a formula chosen by the conversion kind: temperature, speed-distance-time, Mach, speed or
 * altimetry. A shared mAllowChanges flag is turned off around the code's own value writes so those
 * writes cannot start another round. A short history of recently edited positions decides which
 * speed-distance-time unit is solved, and accepted values are stored back as each unit's last
 * value.
 */
package com.fendaria.aviationadvocate.ui.convertions.unit_conversions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_ConversionUnits;
import com.fendaria.aviationadvocate.db.Table_Conversions;
import com.fendaria.aviationadvocate.utils.DialogInput;
import com.fendaria.aviationadvocate.utils.UnitConversions;

import java.util.ArrayList;

/**
 * Construction only inflates the layout; setData then binds a conversion and builds the unit views
 * and lists that onClick and onValueChanged work on.
 */
public class ConversionView implements View.OnClickListener, Interface_Conversion {

    private final DatabaseHandler Db;
    /**
     * Chooses the big layout and a white reset icon when true, the normal layout and a dark blue
     * icon when false.
     */
    private final boolean SINGLE_MODE;
    public View mRootView;
    public TextView tvConversionName;
    public int mPosition;
    public Table_Conversions mConversion;
    public ImageButton btnResetConversion;
    public LinearLayout llUnitItems;
    /**
     * Checked first in onValueChanged; while false, value changes are not treated as edits.
     */
    public boolean mAllowChanges = true;
    ArrayList<ConversionUnitView> alConversionUnitViews;
    ArrayList<Table_ConversionUnits> alConversionUnits;
    /**
     * Positions of the most recently edited units, newest first, never more than MAX_UNITS - 1
     * (two) entries; setUnits seeds it with 0 and 1 and a reset empties it.
     */
    ArrayList<Integer> alModifiedList = new ArrayList<>();
    /**
     * Serves both as the history cap and, plus one, as the unit count that marks a speed
     * conversion with a separate Mach unit.
     */
    private static final int MAX_UNITS = 3;
    private final Context mContext;

    public ConversionView(Context context, DatabaseHandler Db, boolean SINGLE_MODE) {
        mContext = context;
        this.Db = Db;
        this.SINGLE_MODE = SINGLE_MODE;
        render();
    }

    private void render() {
        try {
            mRootView = LayoutInflater.from(mContext).inflate(SINGLE_MODE ? R.layout.activity_unit_conversions_view_item_big : R.layout.activity_unit_conversions_view_item, null);
            tvConversionName = mRootView.findViewById(R.id.tvConversionName);
            btnResetConversion = mRootView.findViewById(R.id.btnResetConversion);
            llUnitItems = mRootView.findViewById(R.id.llUnitItems);

            // set image color & actions
            btnResetConversion.setColorFilter(mContext.getResources().getColor(SINGLE_MODE ? R.color.white : R.color.dark_blue));
            // The reset button is the only view this class routes to onClick.
            btnResetConversion.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getView() {
        return mRootView;
    }

    /**
     * Returns this so binding can be chained after the constructor.
     */
    public ConversionView setData(int position, Table_Conversions mConversion) {
        try {

            mPosition = position;
            this.mConversion = mConversion;

            // set values
            tvConversionName.setText(this.mConversion.getFieldItemName());

            // set units
            setUnits();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    private void setUnits() {
        try {

            // get units
            alConversionUnits = Table_ConversionUnits.getList(Db, mConversion.getID());

            // init list
            alConversionUnitViews = new ArrayList<>();

            // add items
            if (alConversionUnits != null && alConversionUnits.size() > 0) {

                llUnitItems.removeAllViews();
                // Turned off while views are built, so any value change reported during
                // construction is ignored while the list is still half filled.
                setAllowChanges(false);
                LinearLayout mParentLayout = null;

                for (int i = 0; i < alConversionUnits.size(); i++) {
                    // Only in a speed-distance-time conversion is the unit at index 2 built in its
                    // special form; units 0, 1, 2 get false, false, true.
                    boolean isSpecialSecond = mConversion.isSpeedDistanceTime() && i == 2;
                    ConversionUnitView mUV = new ConversionUnitView(mContext, Db, SINGLE_MODE, isSpecialSecond);
                    mUV.setInterface(this).setData(i, mConversion.getFieldItemRound(), alConversionUnits.get(i));
                    View unitView = mUV.getView();

                    // two unit views per row
                    if (mParentLayout == null || mParentLayout.getChildCount() == 2) {
                        mParentLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.linearlayout_empty_row, null);
                        llUnitItems.addView(mParentLayout);
                    }

                    mParentLayout.addView(unitView);
                    alConversionUnitViews.add(mUV);

                    // layout params
                    LinearLayout.LayoutParams unitViewParams = (LinearLayout.LayoutParams) unitView.getLayoutParams();
                    // Width 0 with weight 1 makes the views in a row share its width equally.
                    unitViewParams.width = 0;
                    unitViewParams.weight = 1;
                    unitView.setLayoutParams(unitViewParams);
                }

                // allow changes
                setAllowChanges(true);
            }

            // if special
            if (mConversion.isSpecial()) {
                if (mConversion.isSpeed()) {
                    alConversionUnitViews.get(2).setEnabled(false);
                } else if (mConversion.isAltimetry()) {
                    alConversionUnitViews.get(2).setEnabled(false);
                }
            }

            // update auto calculated list
            alModifiedList.clear();
            alModifiedList.add(0);
            alModifiedList.add(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // hide focus
            DialogInput.hideFocus(mContext, llUnitItems);

            switch (v.getId()) {
                case R.id.btnResetConversion:
                    clearAllValues();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearAllValues() {
        try {
            // Zeroing fields must not start recalculation. With the history cleared, the next
            // speed-distance-time calculation takes the edited unit and the one not calculated.
            setAllowChanges(false);
            for (ConversionUnitView mView : alConversionUnitViews) {
                mView.setValue(0.0);
            }
            setAllowChanges(true);

            // Null is the clearing case of updateModifiedList.
            updateModifiedList(null);

            // update db values;
            updateLastValues();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves every unit view's current value under its unit ID.
     */
    private void updateLastValues() {
        try {
            for (ConversionUnitView mView : alConversionUnitViews) {
                Table_ConversionUnits.updateLastValue(Db, mView.mUnit.getID(), mView.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most two positions, newest first. For example, [0,1] plus an edit of 2 becomes
     * [2,0,1], and then the oldest is dropped to give [2,0]; editing 2 again leaves it as is, and
     * editing 1 next gives [1,2].
     */
    private void updateModifiedList(ConversionUnitView mView) {
        try {
            if (mView == null) {
                alModifiedList.clear();
            } else {
                // Comparing the stored Integer with an int unboxes it, so positions compare by
                // value.
                if (alModifiedList.size() == 0 || (alModifiedList.size() > 0 && alModifiedList.get(0) != mView.mPosition)) alModifiedList.add(0, mView.mPosition);
                if (alModifiedList.size() >= MAX_UNITS) alModifiedList.remove(alModifiedList.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAllowChanges(boolean isAllow) {
        this.mAllowChanges = isAllow;
    }

    @Override
    public void onValueChanged(ConversionUnitView mView) {
        try {
            if (!mAllowChanges) return;

            // The history is updated before firstToCalculate is chosen, so the edited unit is at
            // its front and is never the one solved.
            updateModifiedList(mView);

            // init values
            double mValue = mView.getValue();
            boolean isEmpty = mView.isEmpty();
            // -1 targets no unit; temperature, Mach and non-special conversions keep it there.
            int firstToCalculate = -1;
            int secondSpecial = -1;

            // find first calculated
            setAllowChanges(false);

            // find only with special
            if (mConversion.isSpeedDistanceTime()) {
                // Solves the highest index missing from the history: [2,0] gives 1, and [1,0]
                // gives 2.
                for (int i = alConversionUnitViews.size() - 1; i >= 0; i--) {
                    if (alModifiedList.indexOf(i) < 0) {
                        firstToCalculate = i;
                        break;
                    }
                }
            } else if (mConversion.isSpeed()) {
                // With four views, index 2 receives true air speed and index 3 the Mach number
                // derived from it; with fewer, the last view gets true air speed.
                if (alConversionUnitViews.size() == MAX_UNITS + 1) {
                    firstToCalculate = alConversionUnitViews.size() - 2;
                    secondSpecial = alConversionUnitViews.size() - 1;
                } else {
                    firstToCalculate = alConversionUnitViews.size() - 1;
                }
            } else if (mConversion.isAltimetry()) {
                // Density altitude always goes into the last view.
                firstToCalculate = alConversionUnitViews.size() - 1;
            }

            for (ConversionUnitView mUV : alConversionUnitViews) {
                // The edited unit is never overwritten.
                if (mUV.mPosition == mView.mPosition) continue;

                if (mConversion.isSpecial()) {
                    if (mConversion.isTemperature()) {
                        if (isEmpty) {
                            mUV.setValue(0.0);
                        } else {
                            double value = UnitConversions.Temperature.convert(mView.mUnit, mUV.mUnit, mValue);
                            mUV.setValue(value);
                        }

                    } else if (mConversion.isSpeedDistanceTime()) {

                        // calculate only for first, second is special
                        if (firstToCalculate == mUV.mPosition) {
                            // With one edit since a reset, the other input is the one of the three
                            // units that is neither edited nor calculated.
                            int firstPosition = alModifiedList.size() > 0 ? alModifiedList.get(0) : -1;
                            int secondPosition = alModifiedList.size() > 1 ? alModifiedList.get(1) : -1;
                            // Falls back to unit 0 if the history is empty.
                            if (firstPosition < 0) firstPosition = 0;
                            // Indices 0, 1 and 2 sum to 3, so this yields the remaining index;
                            // after a reset, editing 1 with unit 2 to solve gives 3 - 1 - 2 = 0.
                            if (secondPosition < 0) secondPosition = 3 - firstPosition - firstToCalculate;
                            Table_ConversionUnits firstValue = alConversionUnits.get(firstPosition);
                            Table_ConversionUnits secondValue = alConversionUnits.get(secondPosition);
                            double firstNumber = alConversionUnitViews.get(firstPosition).getValue();
                            double secondNumber = alConversionUnitViews.get(secondPosition).getValue();
                            double finalValue = UnitConversions.SpeedDistanceTime.convert(firstValue, firstNumber, secondValue, secondNumber);

                            // wait..for time only (minutes)
                            if (firstToCalculate == 2) finalValue *= 60;

                            // set value
                            mUV.setValue(finalValue);
                        }

                    } else if (mConversion.isMach()) {
                        // The result depends only on the edited unit and value, so every other
                        // view receives the same number.
                        double value = UnitConversions.SpeedConvertions.convertMach(mView.mUnit, mValue);
                        mUV.setValue(value);
                    } else if (mConversion.isSpeed()) {

                        // calculate true air speed, then mach
                        if (firstToCalculate == mUV.mPosition) {
                            // Inputs are always views 0 and 1, whichever unit was edited.
                            double finalValue = UnitConversions.SpeedConvertions.convertToTAS(alConversionUnitViews.get(0).getValue(), alConversionUnitViews.get(1).getValue());
                            mUV.setValue(finalValue);
                        } else if (secondSpecial == mUV.mPosition) {
                            double finalValue = UnitConversions.SpeedConvertions.convertToMach(alConversionUnitViews.get(firstToCalculate).getValue());
                            mUV.setValue(finalValue);
                        }

                    } else if (mConversion.isAltimetry()) {

                        // TA PA DA - only 3rd
                        if (firstToCalculate == mUV.mPosition) {
                            // As with speed, inputs are always views 0 and 1.
                            double finalValue = UnitConversions.DensityAltitude.convert(alConversionUnitViews.get(0).getValue(), alConversionUnitViews.get(1).getValue());
                            mUV.setValue(finalValue);
                        }
                    }
                } else {
                    // Converts in two steps through a base value, so each unit needs only its own
                    // relation to the base rather than one per pair.
                    double sourceValue = UnitConversions.Units.convertToBase(mView.mUnit, mValue);
                    double targetValue = UnitConversions.Units.convertToUnit(mUV.mUnit, sourceValue);
                    mUV.setValue(targetValue);
                }
            }

            setAllowChanges(true);

            // update db values if not 0
            if (mValue != 0 || (!isEmpty && mConversion.isTemperature())) {
                updateLastValues();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
