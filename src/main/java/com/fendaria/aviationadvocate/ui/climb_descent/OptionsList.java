/*
 * Shows a fixed menu of three climb and descent tools and opens the one chosen. refreshConversions
 * fills alConversions with one ContentValues per entry, each holding an ID and, under NAME, a
 * string resource id. The adapter renders each entry through mBinder as a button labelled with
 * that string. Clicking a button looks up the entry's ID and starts PresetEntry, DistanceTime or
 * RateTime, passing on the P_LOGIN and P_PWD extras this screen was started with.
 */
package com.fendaria.aviationadvocate.ui.climb_descent;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.weather.Lib_Common;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.util.ArrayList;

public class OptionsList extends Base {
    //region Controls
    FastScrollRecyclerView rvConversions;
    //endregion

    ArrayList<ContentValues> alConversions;
    /**
     * refreshConversions edits alConversions in place and then calls notifyDataSetChanged on this
     * adapter, while mBinder reads entries from the same list by position.
     */
    RecyclerListAdapter<ContentValues> raConversions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the check fails, the screen closes before any layout is set.
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }

        setContainerView(R.layout.activity_unit_conversions_list, true);
        setMenu(0);
        if (!bContinueApp) return;

        try {
            btnCloseActivity.setVisibility(View.VISIBLE);
            setSubTitle(R.string.label_climb_descent);

            rvConversions = findViewById(R.id.rvConversions);

            alConversions = new ArrayList<>();
            // mBinder is declared further down, but as a field initializer it is assigned when the
            // object is constructed, so it is not null here.
            raConversions = new RecyclerListAdapter<>(mContext, rvConversions, R.layout.activity_features_tile, alConversions, 0, 2, null, mBinder);

            refreshConversions();
        } catch (Exception e) {
        }
    }

    /**
     * Clearing first means a repeat call rebuilds the three entries instead of appending
     * duplicates.
     */
    private void refreshConversions() {
        try {
            alConversions.clear();

            ContentValues cv = new ContentValues();
            // The ID, not the list position, selects the screen in onClick, so entries can be
            // reordered as long as each ID still matches its switch case.
            cv.put("ID", 0);
            cv.put("NAME", R.string.label_preset_option);
            alConversions.add(cv);

            cv = new ContentValues();
            cv.put("ID", 1);
            cv.put("NAME", R.string.label_distance_time);
            alConversions.add(cv);

            cv = new ContentValues();
            cv.put("ID", 2);
            cv.put("NAME", R.string.label_rate_and_time);
            alConversions.add(cv);

            raConversions.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {
        @Override
        public void onBindView(RecyclerListAdapter adapter, RecyclerListAdapter.ItemViewHolder itemViewHolder, int position) {
            try {
                Button btn = itemViewHolder.mItemView.findViewById(R.id.btnAction);
                // NAME holds a string resource id, so setText(int) shows the localized label.
                btn.setText(alConversions.get(position).getAsInteger("NAME"));
                // Sends the button click to the binder's own onClick with this row's position.
                btn.setOnClickListener(view -> onClick(adapter, btn, position));
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(RecyclerListAdapter adapter, View v, int position) {
            try {
                Intent mIntent;
                // An ID with no matching case does nothing, so a new entry needs a case here. Each
                // case forwards the login extras; if the caller did not set them, getStringExtra
                // returns null and null is forwarded.
                switch (alConversions.get(position).getAsInteger("ID")) {
                    case 0: //Preset
                        mIntent = new Intent(mContext, PresetEntry.class);
                        mIntent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        mIntent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(mIntent);
                        break;
                    case 1: //Distance and time
                        mIntent = new Intent(mContext, DistanceTime.class);
                        mIntent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        mIntent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(mIntent);
                        break;
                    case 2: //Rate and time
                        mIntent = new Intent(mContext, RateTime.class);
                        mIntent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        mIntent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(mIntent);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onLongClick(RecyclerListAdapter adapter, View v, int position) {
            // The menu is fixed, so long press, swipe and move all return false and never change
            // alConversions.
            return false;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter adapter, int position) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter adapter, int oldPosition, int newPosition) {
            return false;
        }
    };
}
