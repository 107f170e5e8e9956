/*
 * Shows a scrolling list of en route calculators, one button per entry, and opens the matching
 * calculator screen when a button is pressed. refreshConversions builds the list as ContentValues
 * entries, each holding a numeric ID and a string resource id under NAME. The adapter's binder
 * reads both keys: NAME becomes the button text and ID picks the activity to start. Each started
 * activity receives the P_LOGIN and P_PWD extras copied from the intent that opened this list. The
 * list, the adapter and the binder all share alConversions, so the entries must be filled before
 * the adapter is notified.
 */
package com.fendaria.aviationadvocate.ui.enroute;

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

/**
 * En route options list
 *
 */

public class OptionsList extends Base {
    FastScrollRecyclerView rvConversions;
    /**
     * Backing list shared with the adapter; each entry's ID must match a case in the binder's
     * onClick switch, and its NAME is a string resource id.
     */
    ArrayList<ContentValues> alConversions;

    RecyclerListAdapter<ContentValues> raConversions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_unit_conversions_list, true);
        setMenu(0);
        // When bContinueApp is false the list is never created or filled.
        if (!bContinueApp)
            return;

        // Any exception during setup is ignored, so the activity stays open with whatever was
        // built before the failure.
        try {
            btnCloseActivity.setVisibility(View.VISIBLE);
            setSubTitle(R.string.label_enroute);
            rvConversions = findViewById(R.id.rvConversions);

            alConversions = new ArrayList<>();
            // mBinder is set by a field initializer, which runs at construction, so it is already
            // non-null here even though it is declared further down.
            raConversions = new RecyclerListAdapter<>(mContext, rvConversions, R.layout.activity_features_tile, alConversions, 0, 2, null, mBinder);

            // The adapter starts on an empty list; this call fills it and triggers the first draw.
            refreshConversions();
        } catch (Exception e) {
        }
    }

    /**
     * Per-item callbacks for the adapter: binding sets the button text and click handling, while
     * move, dismiss and long-click all return false.
     */
    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {
        @Override
        public void onBindView(RecyclerListAdapter recyclerListAdapter, RecyclerListAdapter.ItemViewHolder itemViewHolder, final int pos) {
            try {
                Button btn = itemViewHolder.mItemView.findViewById(R.id.btnAction);
                // NAME is stored as an Integer resource id, so setText(int) loads the localised
                // string; for example, R.string.label_specific_range gives the text for entry 5.
                btn.setText(alConversions.get(pos).getAsInteger("NAME"));
                // The click goes to the binder's own onClick with the position captured when this
                // row was bound.
                btn.setOnClickListener(view -> onClick(recyclerListAdapter, btn, pos));
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter recyclerListAdapter, int i, int i1) {
            return false;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter recyclerListAdapter, int i) {
            return false;
        }

        @Override
        public void onClick(RecyclerListAdapter recyclerListAdapter, View view, int pos) {
            try {
                // Dispatch uses the stored ID rather than the position, so reordering the entries
                // in refreshConversions keeps each button pointing at its screen; an ID with no
                // case does nothing.
                switch (alConversions.get(pos).getAsInteger("ID")){
                    case 0:
                        Intent intent = new Intent(mContext, UnknownWind.class);
                        // Both extras are copied unchanged from this activity's intent, so every
                        // calculator sees the same values this list received, or null when the
                        // extra was absent.
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(mContext, WindComponents.class);
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(mContext, TimeInterval.class);
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(mContext, TrueAirspeed.class);
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(mContext, AlterHeading.class);
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                    case 5:
                        // ID 5 opens Fuel_SpecificRange, whose label is the same string that
                        // screen uses as its subtitle.
                        intent = new Intent(mContext, Fuel_SpecificRange.class);
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(mContext, Fuel_MaximumRange.class);
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(mContext, PointOfNoReturn.class);
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                    case 8:
                        intent = new Intent(mContext, CriticalPoint.class);
                        intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                        intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                        startActivity(intent);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onLongClick(RecyclerListAdapter recyclerListAdapter, View view, int i) {
            return false;
        }
    };

    private void refreshConversions() {
        try {
            // Clearing first lets the method run again without duplicating entries.
            alConversions.clear();

            ContentValues obj = new ContentValues();

            // Entries are added in ID order 0 to 8, so here each entry's position equals its ID.
            obj.put("ID", 0);
            obj.put("NAME", R.string.label_unknown_wind);
            alConversions.add(obj);

            obj = new ContentValues();
            obj.put("ID", 1);
            obj.put("NAME", R.string.label_wind_components);
            alConversions.add(obj);

            obj = new ContentValues();
            obj.put("ID", 2);
            obj.put("NAME", R.string.label_time_interval);
            alConversions.add(obj);

            obj = new ContentValues();
            obj.put("ID", 3);
            obj.put("NAME", R.string.label_true_air_speed_);
            alConversions.add(obj);

            obj = new ContentValues();
            obj.put("ID", 4);
            obj.put("NAME", R.string.label_1s60_calculcation);
            alConversions.add(obj);

            obj = new ContentValues();
            obj.put("ID", 5);
            obj.put("NAME", R.string.label_specific_range);
            alConversions.add(obj);

            obj = new ContentValues();
            obj.put("ID", 6);
            obj.put("NAME", R.string.label_maximum_range);
            alConversions.add(obj);

            obj = new ContentValues();
            obj.put("ID", 7);
            obj.put("NAME", R.string.label_point_of_no_return);
            alConversions.add(obj);

            obj = new ContentValues();
            obj.put("ID", 8);
            obj.put("NAME", R.string.label_critical_point);
            alConversions.add(obj);

            // The adapter is told to redraw only after all nine entries are in place.
            raConversions.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
