/*
 * Shows one or all stored unit conversions as ConversionView cards inside a LinearLayout. The
 * launching intent picks the mode. With SINGLE_MODE true it loads the single row whose ID is in
 * CID and lays it out vertically. Otherwise it loads every row except TAS and lays them out
 * horizontally. Each ConversionView gets its index and row, and it is kept in alConversionViews
 * next to the view it produces.
 */
package com.fendaria.aviationadvocate.ui.convertions;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_Conversions;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.ui.convertions.unit_conversions.ConversionView;
import com.fendaria.aviationadvocate.weather.Lib_Common;

import java.util.ArrayList;

public class UnitConversionsView extends Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Lib_Common.check(this)) {
            finish();
            return;
        }

        setContainerView(R.layout.activity_unit_conversions_view, true);

        setMenu(0);

        setSubTitle("");

        if (!bContinueApp) return;

        try {

            btnCloseActivity.setVisibility(View.VISIBLE);

            llConversionItems = findViewById(R.id.llConversionItems);

            SINGLE_MODE = getIntent().getBooleanExtra("SINGLE_MODE", false);

            // CID is read only in single mode. Otherwise it stays 0, and refreshConversions does
            // not use it.
            CID = SINGLE_MODE ? getIntent().getIntExtra("CID", 0) : 0;

            refreshConversions();
        } catch (Exception e) {

        }
    }

    ArrayList<Table_Conversions> alConversions;
    ArrayList<ConversionView> alConversionViews;
    boolean SINGLE_MODE = false;
    int CID = 0;

    private LinearLayout llConversionItems;

    private void refreshConversions() {

        try {

            int nIndex = 0;
            ConversionView cv;

            if (SINGLE_MODE) {

                llConversionItems.setOrientation(LinearLayout.VERTICAL);

                alConversions = new ArrayList<>();
                alConversions.add(Table_Conversions.get(Db, CID));

            } else {

                llConversionItems.setOrientation(LinearLayout.HORIZONTAL);

                // Unlike UnitConversionsList, only TAS is excluded here, so the speed entry
                // appears in the full view.
                alConversions = Table_Conversions.getList(Db, " WHERE " + Table_Conversions.FIELD_ITEM_NAME + " <> '" + Table_Conversions.CNV_NAME_TAS + "' ", true);
            }

            alConversionViews = new ArrayList<>();

            // Removing the old views first lets a repeated refresh rebuild the cards without
            // leaving stale ones behind.
            llConversionItems.removeAllViews();

            for (nIndex = 0 ; nIndex < alConversions.size() ; nIndex++) {

                cv = new ConversionView(mContext, Db, SINGLE_MODE);

                cv.setData(nIndex, alConversions.get(nIndex));

                View vv = cv.getView();

                llConversionItems.addView(vv);

                alConversionViews.add(cv);

                // The params are read after addView, because LinearLayout gives a child its own
                // LayoutParams type when it is added, and that makes this cast valid. The margins
                // are pixels, 5 on every side.
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) vv.getLayoutParams();

                int n = 5;
                p.setMargins(n, n, n, n);
                vv.setLayoutParams(p);

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
