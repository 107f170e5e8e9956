/*
 * Converts between a clock-style time entry and a decimal value, in both directions, for the one
 * TimeConversions screen picked by the ARG_ID argument. An edit to the time field splits the entry
 * into hours and minutes, converts it with TimeConversions.timeToDecimal and writes the result to
 * the decimal field. An edit to the decimal field goes through decimalToTime and writes the time
 * back. The shared mAllowChanges flag keeps each watcher from reacting to text that the other
 * watcher, the loader or the reset wrote. Each conversion is saved to Pref under keys built from
 * the ID, and the saved pair is loaded again when the view is created.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.utils.DialogInput;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.utils.TimeConversions;

import java.util.Locale;

public class Fragment_TimeToDecimal extends Fragment_Base implements View.OnClickListener {
    /**
     * Cleared while code writes a field itself, so the watchers skip conversion and saving. Each
     * writer sets it back to true in a finally block.
     */
    private boolean mAllowChanges = true;
    private String mTitle = "";
    /**
     * Compared with TimeConversions.MINUTES_TO_DECIMAL.getValue(). Any other value makes the time
     * field read as HHMM.
     */
    private int ID = 0;
    private TextView tvConversionName;
    private ImageButton btnResetConversion;

    private TextView tvTimeEntryValue;
    private EditText edTimeEntryValue;
    private EditText edValueEntryValue;
    /**
     * Shows the time entry padded to four digits in brackets. It is visible only in HHMM mode.
     */
    private TextView tvTimeEntryResult;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_time_conversions_timetodecimal, null);
        init();
        return mRootView;
    }

    private void init() {
        try {
            // If the arguments are missing, the exception is caught at the end of init, and no
            // views are bound and no listeners are attached.
            mTitle = getArguments().getString(ARG_TITLE);
            ID = getArguments().getInt(ARG_ID);
            mainFragment.setMainTitle("");

            tvConversionName = mRootView.findViewById(R.id.tvConversionName);
            btnResetConversion = mRootView.findViewById(R.id.btnResetConversion);
            tvTimeEntryValue = mRootView.findViewById(R.id.tvTimeEntryValue);
            edTimeEntryValue = mRootView.findViewById(R.id.edTimeEntryValue);
            edValueEntryValue = mRootView.findViewById(R.id.edValueEntryValue);
            tvTimeEntryResult = mRootView.findViewById(R.id.tvTimeEntryResult);

            // In minutes mode the entry is one plain minute count, so the HHMM preview is hidden.
            if (ID == TimeConversions.MINUTES_TO_DECIMAL.getValue()) {
                tvTimeEntryValue.setText("Minutes");
                tvTimeEntryResult.setVisibility(View.GONE);
            } else {
                tvTimeEntryValue.setText("Time");
                tvTimeEntryResult.setVisibility(View.VISIBLE);
            }

            tvConversionName.setText(mTitle);
            btnResetConversion.setColorFilter(Color.WHITE);
            btnResetConversion.setOnClickListener(this);
            edTimeEntryValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Show the entry left-padded with zeros to four digits (HHMM)
                    String value = edTimeEntryValue.getText().toString();
                    int len = value.length();
                    // Entries longer than four characters are left as they are. For example, "5"
                    // shows as "[0005]".
                    for (int i = len; i < 4; i++) {
                        value = "0" + value;
                    }
                    tvTimeEntryResult.setText("[" + value + "]");

                    // The preview above runs before this check, so it also updates when the other
                    // watcher or loadValues writes this field.
                    if (!mAllowChanges) return;
                    try {
                        mAllowChanges = false;
                        value = edTimeEntryValue.getText().toString();
                        // An empty field counts as zero. Text that cannot be parsed throws, is
                        // logged, and the finally block restores the flag.
                        if (value.isEmpty()) value = "0000";
                        int txt = Integer.parseInt(value);
                        int m = 0;
                        int h = 0;

                        if (ID == TimeConversions.MINUTES_TO_DECIMAL.getValue()) {
                            m = txt;
                        } else {
                            // The last two digits are the minutes and the rest are the hours. For
                            // example, 130 gives m = 30 and h = 1. A value such as 75 gives m = 75
                            // and h = 0, since minutes are not capped.
                            m = txt % 100;
                            h = txt / 100;
                        }

                        float result = TimeConversions.timeToDecimal(h, m);
                        // Locale.US keeps a '.' decimal mark, which the other watcher's parseFloat
                        // reads back once the user edits the value.
                        edValueEntryValue.setText(String.format(Locale.US, "%.2f", result));
                        // Stores the raw entry, not the padded preview, together with the float
                        // result.
                        saveValues(value, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mAllowChanges = true;
                    }
                }
            });
            edValueEntryValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!mAllowChanges) return;
                    try {
                        mAllowChanges = false;
                        String value = edValueEntryValue.getText().toString().trim();
                        // An empty field or a lone "." reads as zero. Other text that cannot be
                        // parsed, such as "-", throws and is caught below.
                        if (TextUtils.isEmpty(value) || TextUtils.equals(".", value)) value = "0";

                        float decimal = Float.parseFloat(value);
                        int[] time = TimeConversions.decimalToTime(decimal);

                        if (ID == TimeConversions.MINUTES_TO_DECIMAL.getValue()) {
                            // Minutes mode folds the first element, times 60, into the second. For
                            // example, {1, 5} becomes 65 and is shown as "65".
                            time[1] = (time[0] * 60) + time[1];
                            time[0] = 0;
                            edTimeEntryValue.setText(time[1] + "");
                            saveValues(time[1] + "", decimal);
                        } else {
                            // A minutes part below 10 gets a leading zero, but the hours part is
                            // not padded. For example, {1, 5} gives "105" and {0, 30} gives "030".
                            // The preview then shows "[0105]".
                            value = time[0] + (time[1] > 9 ? "" : "0") + time[1];
                            edTimeEntryValue.setText(value);
                            saveValues(value, decimal);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mAllowChanges = true;
                    }
                }
            });
            // initValues writes defaults and loadValues then replaces them with the stored pair.
            // Both run with mAllowChanges false, so setup triggers no conversion and no save.
            initValues();
            loadValues();
            edTimeEntryValue.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadValues() {
        try {
            Pref pref = Pref.init(mContext);
            mAllowChanges = false;
            // The keys include the ID, so each conversion screen keeps its own last values. With
            // nothing stored, the fields get "0000" and "0.00".
            edTimeEntryValue.setText(pref.getString("TIME_CNV_" + ID + "_TIME", "0000"));
            edValueEntryValue.setText(String.format(Locale.US, "%.2f", pref.getFloat("TIME_CNV_" + ID + "_D", 0)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mAllowChanges = true;
        }
    }

    /**
     * Called by both watchers after each successful conversion. A failure is logged and the fields
     * keep their text.
     */
    private void saveValues(String time, float d) {
        try {
            Pref pref = Pref.init(mContext);
            pref.setString("TIME_CNV_" + ID + "_TIME", time);
            pref.setFloat("TIME_CNV_" + ID + "_D", d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initValues() {
        try {
            mAllowChanges = false;
            // These writes are muted, so the stored preferences stay as they were until the next
            // user edit.
            edTimeEntryValue.setText("0000");
            edValueEntryValue.setText("0");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mAllowChanges = true;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btnResetConversion) {
                // Reset only clears the fields. Because the watchers are muted, the stored values
                // are still there the next time the screen loads.
                initValues();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Hands the decimal field to DialogInput.hideFocus, then asks the host to show its main
        // screen. The method returns false.
        DialogInput.hideFocus(mContext, edValueEntryValue);
        mainFragment.showMain();
        return false;
    }
}
