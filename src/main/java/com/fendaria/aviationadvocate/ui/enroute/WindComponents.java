/*
 * Calculates wind components from a heading, a wind direction and a wind speed, and keeps the last
 * inputs between visits. The shared TextWatcher sends every edit in any of the three boxes to
 * calculateResult. calculateResult parses all three boxes, shows the two strings from
 * Enroute.Wind.findWindComponents and saves the parsed inputs in Pref under the ER_ keys. On
 * start, restoreValues reads those keys back into the boxes, and the action button sets all three
 * boxes to 0. The mAllowChanges flag keeps these code-driven setText calls from re-entering the
 * calculation.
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

public class WindComponents extends Base {

    TextView tvHeading, tvWindDirection, tvWindSpeed,tvWindComponentsValue1,tvWindComponentsValue2;
    EditText edHeading, edWindDirection, edWindSpeed;


    /**
     * False while the code fills the boxes itself; the watcher ignores text changes until it is
     * true again.
     */
    boolean mAllowChanges = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing and returning here stops the rest of onCreate from touching views that were
        // never set up.
        if(!Lib_Common.check(WindComponents.this)){finish(); return;}

        setContainerView(R.layout.activity_enroute_wind_components, true);
        setMenu(0);

        if(!bContinueApp){return;}

        setSubTitle(R.string.label_wind_components);

        tvHeading=findViewById(R.id.tvHeading);
        tvWindDirection=findViewById(R.id.tvWindDirection);
        tvWindSpeed=findViewById(R.id.tvWindSpeed);

        edHeading=findViewById(R.id.edHeading);
        edWindDirection=findViewById(R.id.edWindDirection);
        edWindSpeed=findViewById(R.id.edWindSpeed);

        tvWindComponentsValue1=findViewById(R.id.tvWindComponentsValue1);
        tvWindComponentsValue2=findViewById(R.id.tvWindComponentsValue2);

        tvHeading.setText(getString(R.string.label_heading));
        tvWindDirection.setText(getString(R.string.label_wind_direction));
        tvWindSpeed.setText(getString(R.string.label_wind_speed));

        // All three boxes share one watcher, because any change needs all three values
        // recalculated together.
        edHeading.addTextChangedListener(textWatcher);
        edWindDirection.addTextChangedListener(textWatcher);
        edWindSpeed.addTextChangedListener(textWatcher);


        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);

        btnActivityActions.setOnClickListener(view -> {
            resetValues();
        });

        // Called after the watchers are attached; the flag it clears means the three setText calls
        // do not each trigger a calculation on half-filled boxes.
        restoreValues();

    }


    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The flag is cleared during the calculation so a text change caused inside it cannot
            // recurse, and finally sets it back even if the calculation throws.
            if(!mAllowChanges)return;
            mAllowChanges=false;
            try {
                calculateResult();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                mAllowChanges=true;
            }
        }
    };

    private void resetValues() {
        try {
            // The three setText("0") calls would each fire the watcher, so the flag is cleared and
            // one explicit calculation runs after all boxes are set.
            mAllowChanges=false;
            edHeading.setText("0");
            edWindDirection.setText("0");
            edWindSpeed.setText("0");
            calculateResult();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Set after the catch, so the watcher is re-enabled whether or not the reset threw.
        mAllowChanges=true;
    }


    private void restoreValues() {
        try {
            mAllowChanges=false;
            // "%.0f" shows the stored double as a whole number, so 271.6 appears as "272"; a
            // missing key gives 0.0 and shows "0".
            edHeading.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_HEADING", 0.0)));
            edWindDirection.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_WIND_DIR", 0.0)));
            edWindSpeed.setText(String.format(Locale.getDefault(), "%.0f", Pref.init(mContext).getDouble("ER_WIND_SPEED", 0.0)));
            calculateResult();
        }catch (Exception e){
            e.printStackTrace();
        }
        mAllowChanges=true;
    }



    public void onClick(View view) {

    }

    private void calculateResult() {
        try {
            double dHeading = tryParseDouble(edHeading.getText().toString());
            double dWindDirection = tryParseDouble(edWindDirection.getText().toString());
            double dWindSpeed = tryParseDouble(edWindSpeed.getText().toString());

            // "-" stays visible when findWindComponents returns null; otherwise its first two
            // entries replace it.
            tvWindComponentsValue1.setText("-");
            tvWindComponentsValue2.setText("-");

            String[] sep=Enroute.Wind.findWindComponents(dHeading,dWindDirection,dWindSpeed);
            if(sep!=null){
                tvWindComponentsValue1.setText(sep[0]);
                tvWindComponentsValue2.setText(sep[1]);
            }

            // Saving on every calculation is what lets restoreValues show the last inputs the next
            // time the screen opens.
            Pref.init(mContext).setDouble("ER_HEADING",dHeading);
            Pref.init(mContext).setDouble("ER_WIND_DIR",dWindDirection);
            Pref.init(mContext).setDouble("ER_WIND_SPEED",dWindSpeed);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
