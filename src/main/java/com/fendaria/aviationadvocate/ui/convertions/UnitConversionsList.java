/*
 * Shows the stored unit conversions as a list of tile buttons and opens the tapped one in
 * UnitConversionsView. onCreate builds a RecyclerListAdapter over alConversions.
 * refreshConversions then fills that list from Table_Conversions, leaving out the TAS and speed
 * entries, and notifies the adapter. The binder labels each tile with the row's item name and
 * sends taps to its own onClick. onClick forwards the login extras, SINGLE_MODE set to true and
 * the row's ID.
 */
package com.fendaria.aviationadvocate.ui.convertions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_Conversions;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.weather.Lib_Common;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.util.ArrayList;

public class UnitConversionsList extends Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Lib_Common.check(this)) {
            finish();
            return;
        }

        setContainerView(R.layout.activity_unit_conversions_list, true);

        setMenu(0);

        if (!bContinueApp) return;

        try {

            btnCloseActivity.setVisibility(View.VISIBLE);

            setSubTitle(R.string.label_unit_conversions);

            rvConversions = findViewById(R.id.rvConversions);

            // refreshConversions clears and refills this same instance rather than assigning a new
            // one before it notifies the adapter, so the reference handed to the adapter here has
            // to stay the same.
            alConversions = new ArrayList<>();

            raConversions = new RecyclerListAdapter<Table_Conversions>(
                        mContext,
                        rvConversions,
                        R.layout.activity_features_tile,
                        alConversions,
                        0,
                        2,
                        null,
                        mBinder);

            refreshConversions();

        } catch (Exception e) {

        }
    }

    ArrayList<Table_Conversions> alConversions;
    RecyclerListAdapter<Table_Conversions> raConversions;
    FastScrollRecyclerView rvConversions;

    private void refreshConversions() {

        try {

            // Clearing first keeps a repeated refresh from duplicating rows. A null result from
            // getList leaves the list empty.
            alConversions.clear();

            // The filter is a raw WHERE clause built by string concatenation, in the form " WHERE
            // <name field> <> '<TAS name>'  AND <name field> <> '<speed name>' ", so both of those
            // entries are kept out of this list.
            ArrayList<Table_Conversions> alTmpConversions
                    = Table_Conversions.getList(Db, " WHERE " + Table_Conversions.FIELD_ITEM_NAME + " <> '" + Table_Conversions.CNV_NAME_TAS + "'  AND "
                            + Table_Conversions.FIELD_ITEM_NAME + " <> '" + Table_Conversions.CNV_NAME_SPEED + "' ", true);

            if (alTmpConversions != null)
                alConversions.addAll(alTmpConversions);

            raConversions.notifyDataSetChanged();

        } catch (Exception e) {

        }
    }

    /**
     * The binder is created as a field initializer, which runs before onCreate, so it already
     * exists when it is passed to the adapter. Its callbacks look up alConversions by position.
     */
    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {
        @Override
        public void onBindView(RecyclerListAdapter adapter, RecyclerListAdapter.ItemViewHolder itemViewHolder, int position) {

            try {

                Button btnText= itemViewHolder.mItemView.findViewById(R.id.btnAction);

                btnText.setText(alConversions.get(position).getFieldItemName());

                // The listener captures the position from this bind, and the tap reads
                // alConversions at that index.
                btnText.setOnClickListener(v -> onClick(adapter, btnText, position));

            } catch (Exception e) {

            }
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter adapter, int fromPosition, int toPosition) {
            return false;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter adapter, int position) {
            return false;
        }

        @Override
        public void onClick(RecyclerListAdapter adapter, View view, int position) {
            try {

                Intent intent = new Intent(mContext, UnitConversionsView.class);
                intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                // With SINGLE_MODE set, UnitConversionsView loads only the row with this CID and
                // stacks it vertically.
                intent.putExtra("SINGLE_MODE", true);
                intent.putExtra("CID", alConversions.get(position).getID());
                startActivity(intent);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        public boolean onLongClick(RecyclerListAdapter adapter, View view, int position) {
            return false;
        }
    };
}
