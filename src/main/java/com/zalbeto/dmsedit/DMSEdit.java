/*
 * A horizontal row of a label, three number fields each followed by its unit sign, and a
 * hemisphere button, which turns typed degrees, minutes and seconds into one signed decimal
 * coordinate and back. The sign lives only in the button's text: getLocation reads it through
 * isNegative, and setLocation writes it from a DMS. Every field edit and every hemisphere tap goes
 * through changed(), which tells the one listener unless setLocation is filling the fields.
 */
package com.zalbeto.dmsedit;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;

import java.util.Locale;

/**
 * Entry of one coordinate as degrees, minutes, seconds and hemisphere. app:coordinate in the layout
 * makes it a latitude (N/S) or a longitude (E/W).
 */
public class DMSEdit extends LinearLayout {

    public interface OnChangeListener {
        void onChange(View view);
    }

    private final boolean mLatitude;
    private final EditText edDegrees, edMinutes, edSeconds;
    private final Button btnHemisphere;
    private OnChangeListener mListener;
    /**
     * True while setLocation fills the fields, so only user edits reach the listener.
     */
    private boolean mSetting = false;

    public DMSEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DMSEdit);
        // An absent attribute reads as 0 and so gives a latitude; any other value makes a
        // longitude.
        mLatitude = a.getInt(R.styleable.DMSEdit_coordinate, 0) == 0;
        a.recycle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TextView label = new TextView(context);
        label.setText(mLatitude ? R.string.label_latitude : R.string.label_longitude);
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.4f));
        edDegrees = addField(context, "\u00B0", 1);
        edMinutes = addField(context, "'", 1);
        edSeconds = addField(context, "\"", 1.4f);
        btnHemisphere = new Button(context);
        btnHemisphere.setText(mLatitude ? "N" : "E");
        btnHemisphere.setOnClickListener(v -> {
            // The tap flips the hemisphere within its pair, for example S to N or E to W, and
            // counts as a user change.
            btnHemisphere.setText(mLatitude ? (isNegative() ? "N" : "S") : (isNegative() ? "E" : "W"));
            changed();
        });
        addView(btnHemisphere, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private EditText addField(Context context, String unit, float weight) {
        EditText field = new EditText(context);
        // Only the seconds field, whose unit is the double quote, takes a decimal point; degrees
        // and minutes take whole numbers.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | (unit.equals("\"") ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        field.setSelectAllOnFocus(true);
        field.setHint(unit);
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // This runs on every text change, including those made by setLocation, which is
                // why changed() checks mSetting.
                changed();
            }
        });
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        TextView tvUnit = new TextView(context);
        tvUnit.setText(unit);
        addView(tvUnit);
        return field;
    }

    private void changed() {
        if (!mSetting && mListener != null) mListener.onChange(this);
    }

    private boolean isNegative() {
        String h = btnHemisphere.getText().toString();
        return h.equals("S") || h.equals("W");
    }

    private static double number(EditText field) {
        try {
            String text = field.getText().toString().trim();
            // An empty or unparsable field counts as 0, so a half-filled coordinate still yields a
            // number instead of throwing.
            return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Signed decimal degrees, negative for S and W. 0 means not entered.
     */
    public double getLocation() {
        // For example 12, 30 and 36 with S give -(12 + 0.5 + 0.01) = -12.51.
        double value = number(edDegrees) + number(edMinutes) / 60d + number(edSeconds) / 3600d;
        return isNegative() ? -value : value;
    }

    public void setLocation(double location) {
        // Each setText below fires afterTextChanged, and the flag keeps those calls from reaching
        // the listener; finally clears it even if a step throws.
        mSetting = true;
        try {
            DMS dms = new DMS(location);
            edDegrees.setText(String.valueOf(dms.degrees));
            edMinutes.setText(String.valueOf(dms.minutes));
            // Locale.US keeps the decimal point a dot, which Double.parseDouble in number() reads
            // back. For example, -77.25 becomes 77, 15, 0.00 and W.
            edSeconds.setText(String.format(Locale.US, "%.2f", dms.seconds));
            btnHemisphere.setText(mLatitude ? (dms.negative ? "S" : "N") : (dms.negative ? "W" : "E"));
        } finally {
            mSetting = false;
        }
    }

    /**
     * Returns this so that setAccentColor can be chained after it.
     */
    public DMSEdit setPrimaryColor(int color) {
        edDegrees.setTextColor(color);
        edMinutes.setTextColor(color);
        edSeconds.setTextColor(color);
        return this;
    }

    public void setAccentColor(int color) {
        btnHemisphere.setTextColor(color);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }
}
