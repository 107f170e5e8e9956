/*
 * One row of a unit conversion, holding the unit record, its rounding and the view that edits its
 * value. It reports every user edit to Interface_Conversion.onValueChanged. In time mode the value
 * is split over an hours field and a minutes field, and getValue and setValue convert between
 * those fields and a total of minutes. bAllowChanges keeps the watchers from reacting to text they
 * or setValue write themselves. The usual order is the constructor (which renders), then
 * setInterface, then setData, which shows the stored last value through setValue.
 */
package com.fendaria.aviationadvocate.ui.convertions.unit_conversions;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_ConversionUnits;

import java.util.Locale;

public class ConversionUnitView implements View.OnClickListener {
    private final Context mContext;
    private final DatabaseHandler Db;
    private final boolean SINGLE_MODE;
    public View mRootView;
    public int mPosition;
    /**
     * Number of decimals used for the hint and for the text setValue writes outside time mode.
     */
    public int mRound;
    public Table_ConversionUnits mUnit;

    public Interface_Conversion mInterfaceConversion;
    public TextInputLayout tilValue;
    public TextView tvValue;
    public TextView tvUnit;
    /**
     * Outside time mode both fields refer to the same R.id.edValue view.
     */
    private EditText edValue1, edValue2;
    private boolean mTimeMode = false;

    public ConversionUnitView(Context mContext, DatabaseHandler db, boolean SINGLE_MODE, boolean mTimeMode) {
        this.mContext = mContext;
        this.Db = db;
        this.SINGLE_MODE = SINGLE_MODE;
        this.mTimeMode = mTimeMode;
        render();
    }

    private void render() {
        try {
            // Time mode takes priority over SINGLE_MODE when picking the layout. SINGLE_MODE still
            // decides which label views are looked up below.
            mRootView = LayoutInflater.from(mContext).inflate(mTimeMode
                            ? R.layout.activity_unit_conversions_view_unit_big_time
                            : SINGLE_MODE ? R.layout.activity_unit_conversions_view_unit_big
                            : R.layout.activity_unit_conversions_view_unit
                    , null);
            if (SINGLE_MODE) {
                tvValue = mRootView.findViewById(R.id.tvValue);
                tvUnit = mRootView.findViewById(R.id.tvUnit);
            } else {
                tilValue = mRootView.findViewById(R.id.tilValue);
            }

            edValue1 = mRootView.findViewById(mTimeMode ? R.id.edValueH : R.id.edValue);
            edValue2 = mTimeMode ? mRootView.findViewById(R.id.edValueM) : mRootView.findViewById(R.id.edValue);

            if (mTimeMode) {
                // Tapping the H or M label moves focus to its field.
                mRootView.findViewById(R.id.tvValueH).setOnClickListener(view -> {
                    edValue1.requestFocus();
                });
                mRootView.findViewById(R.id.tvValueM).setOnClickListener(view -> {
                    edValue2.requestFocus();
                });
            }

            edValue1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (mTimeMode) {
                            // A muted call returns from the whole method, so a rewrite made below
                            // sends no notification of its own. The outer call then notifies once.
                            if (!bAllowChanges) return;
                            String str = edValue1.getText().toString();
                            if (TextUtils.isEmpty(str)) str = "0";
                            // Math.abs drops a sign, so "-5" becomes 5. A lone "-" throws, is
                            // caught, and the listener is still notified below.
                            int val = Math.abs(Integer.parseInt(str));
                            String nStr = val + "";
                            // Two or more characters, or a single digit from 3 to 9, ends the
                            // hours entry. The text is rewritten without sign or leading zeros and
                            // focus jumps to minutes. For example, "05" becomes "5" and jumps,
                            // while "1" stays in place for a second digit.
                            if (str.length() >= 2 || val > 2) {
                                bAllowChanges = false;
                                edValue1.setText(nStr);
                                bAllowChanges = true;
                                edValue2.requestFocus();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Runs in its own try, so the listener is told about every user edit even
                        // when the normalisation above fails.
                        if (mInterfaceConversion != null) mInterfaceConversion.onValueChanged(ConversionUnitView.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (mTimeMode) {
                edValue2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (mTimeMode) {
                                if (!bAllowChanges) return;
                                int selection = edValue2.getSelectionStart();
                                String str = edValue2.getText().toString();
                                if (TextUtils.isEmpty(str)) str = "0";
                                int val = Math.abs(Integer.parseInt(str));
                                String nStr = val + "";
                                // A single digit 6–9, or two or more characters, is rewritten
                                // without leading zeros or sign, e.g. "05" becomes "5". The cursor
                                // position is restored afterwards, within the shorter text.
                                if (str.length() >= 2 || (val >= 6 && val <= 9)) {
                                    bAllowChanges = false;
                                    edValue2.setText(nStr);
                                    edValue2.setSelection(Math.min(selection, nStr.length()));
                                    bAllowChanges = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (mInterfaceConversion != null) mInterfaceConversion.onValueChanged(ConversionUnitView.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                edValue2.setOnKeyListener((view, i, keyEvent) -> {
                    // Backspace on an empty minutes field moves focus back to the hours field
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_DEL) {
                        if (edValue2.getText().toString().isEmpty()) {
                            edValue1.requestFocus();
                        }
                    }
                    // Returning false lets the key event continue normally, so backspace still
                    // deletes in a non-empty field.
                    return false;
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getView() {
        return mRootView;
    }

    public ConversionUnitView setInterface(Interface_Conversion interfaceConversion) {
        mInterfaceConversion = interfaceConversion;
        return this;
    }

    public ConversionUnitView setData(int position, int round, Table_ConversionUnits unit) {
        try {
            mPosition = position;
            mRound = round;
            mUnit = unit;

            if (SINGLE_MODE) {

                // A layout without a tvUnit view shows the unit in tvValue. Time mode shows the
                // name only, and other modes show "name (unit)".
                if (tvUnit == null) {
                    if (mTimeMode) {
                        tvValue.setText(mUnit.getFieldUnitName());
                    } else {
                        tvValue.setText(mUnit.getFieldUnitName() + " (" + mUnit.getFieldUnitUnit() + ")");
                    }
                } else {
                    tvValue.setText(mUnit.getFieldUnitName());
                    tvUnit.setText(mUnit.getFieldUnitUnit());
                }
                // The hint follows the default locale, so with mRound = 2 it may read "0.00" or
                // "0,00".
                edValue1.setHint(String.format(Locale.getDefault(), "%." + mRound + "f", 0D));
            } else {
                tilValue.setHint(mUnit.getFieldUnitName());
                edValue1.setHint(mUnit.getFieldUnitName());
            }
            // Outside time mode this fires the watcher, so a listener set beforehand is notified
            // during setData.
            setValue(mUnit.getFieldLastValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A lone "." counts as empty. In time mode the row is empty if either field is empty. An
     * exception yields false.
     */
    public boolean isEmpty() {
        boolean b = false;

        try {
            if (mTimeMode) {
                String e = edValue1.getText().toString().trim();
                e = TextUtils.equals(".", e) ? "" : e;

                String e1 = edValue2.getText().toString().trim();
                e1 = TextUtils.equals(".", e1) ? "" : e1;

                b = TextUtils.isEmpty(e) || TextUtils.isEmpty(e1);
            } else {
                String e = edValue1.getText().toString().trim();
                e = TextUtils.equals(".", e) ? "" : e;
                b = TextUtils.isEmpty(e);
            }
        } catch (Exception e) {
        }
        return b;
    }

    public double getValue() {
        double val = 0f;
        try {
            // Returns total minutes. For example, hours "2" and minutes "15" give 2 * 60 + 15 =
            // 135. Decimal hours also work, so "1.5" adds 90.
            if (mTimeMode) {
                String eH = edValue1.getText().toString().trim();
                eH = TextUtils.equals(".", eH) ? "" : eH;
                double h = Double.parseDouble(TextUtils.isEmpty(eH) ? "0" : eH);

                String eM = edValue2.getText().toString().trim();
                eM = TextUtils.equals(".", eM) ? "" : eM;
                double m = Double.parseDouble(TextUtils.isEmpty(eM) ? "0" : eM);

                val = (h * 60d) + m;
            } else {
                String e = edValue1.getText().toString().trim();
                e = TextUtils.equals(".", e) ? "" : e;
                val = Double.parseDouble(TextUtils.isEmpty(e) ? "0" : e);
            }
        } catch (Exception e) {
            // On a parse failure val keeps its default of 0, because val is assigned only after
            // parsing succeeds.
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Shared by both time-mode watchers and setValue. It is false only while code rewrites field
     * text.
     */
    boolean bAllowChanges = true;

    public void setValue(double val) {
        try {
            if (mTimeMode) {
                bAllowChanges = false;
                // The cast applies to val before the modulo. For example, 135.7 gives m = 135 % 60
                // = 15 and h = (int) 2.26 = 2. Negative totals give negative parts, such as -75
                // giving h = -1 and m = -15.
                int m = (int) val % 60;
                int h = (int) (val / 60d);
                // These writes are muted, so the time watchers neither normalise them nor notify
                // the listener.
                edValue1.setText(h + "");
                edValue2.setText(m + "");
            } else {
                // Outside time mode the watcher does not check bAllowChanges, so this setText
                // still notifies mInterfaceConversion.
                // Locale.US keeps a '.' decimal mark, which getValue reads back.
                edValue1.setText(String.format(Locale.US, "%." + mRound + "f", val));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restored outside the try, so an exception during setValue cannot leave the watchers
        // muted.
        bAllowChanges = true;
    }

    @Override
    public void onClick(View view) {
    }

    public void setEnabled(boolean enabled) {
        edValue1.setEnabled(enabled);
        // The null check covers a minutes field that the inflated layout does not contain.
        if (edValue2 != null) edValue2.setEnabled(enabled);
    }
}
