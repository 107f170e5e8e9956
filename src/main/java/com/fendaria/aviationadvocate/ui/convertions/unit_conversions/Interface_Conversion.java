/*
 * Callbacks unit views use to report edits and toggle recalculation.
 */
package com.fendaria.aviationadvocate.ui.convertions.unit_conversions;

public interface Interface_Conversion {
    void setAllowChanges(boolean mAllowChanges);
    void onValueChanged(ConversionUnitView mUV);
}
