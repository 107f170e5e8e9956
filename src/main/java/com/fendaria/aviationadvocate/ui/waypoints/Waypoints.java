/*
 * Shows the stored waypoints in a fast-scroll list and opens an entry screen to add or edit them.
 * onCreate builds the adapter over alList and loads it through refreshList, which reloads the rows
 * from Db and switches between the list and the no-result view. Each bound row gets an OnItemClick
 * that either opens the entry screen with the row's ID or deletes the row and then redraws the
 * list. When any started activity returns, onActivityResult reloads everything from the database.
 */
package com.fendaria.aviationadvocate.ui.waypoints;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbeto.dmsedit.DMS;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_Waypoints;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.weather.Lib_Common;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class Waypoints extends Base implements View.OnClickListener {

    LinearLayout llNoResult;
    FastScrollRecyclerView rvList;
    ArrayList<Table_Waypoints> alList;
    RecyclerListAdapter<Table_Waypoints> raList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the check fails, the activity closes before any layout or database work is done.
        if(!Lib_Common.check(Waypoints.this)) {
            finish();
            return;
        }

        //region << Initialize Base Variables >>
        setContainerView(R.layout.activity_waypoints, false);
        setMenu(0);
        // bContinueApp comes from Base; when it is false, nothing below runs.
        if(!bContinueApp) return;
        //endregion

        try{

            //region << Initialize Activity Header >>
            btnCloseActivity.setVisibility(View.VISIBLE);
            btnActivityActions.setVisibility(View.VISIBLE);
            btnActivityActions.setImageResource(android.R.drawable.ic_menu_add);
            btnActivityActions.setOnClickListener(this);
            setSubTitle(R.string.label_waypoints);
            //endregion

            rvList = findViewById(R.id.rvList);
            llNoResult = findViewById(R.id.llNoResult);

            // The list starts with the no-result view hidden, and refreshList then sets the real
            // visibility of both views.
            llNoResult.setVisibility(View.GONE);

            alList = new ArrayList<>();
            // The adapter is given alList, the same list that refreshList clears and refills and
            // that the delete callback shrinks.
            raList = new RecyclerListAdapter<>(
                    Waypoints.this,
                    rvList,
                    R.layout.activity_waypoints_item,
                    alList,
                    null,
                    mBinder
            );

            refreshList(true);

        }catch (Exception ignored){}
    }

    /**
     * This field initialiser runs when the activity is constructed, so mBinder is already set when
     * onCreate passes it to the adapter.
     */
    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {

        // These fields are shared by every row and are overwritten on each bind, so they only hold
        // the views of the row currently being bound.
        ImageButton btnDelete, btnEdit;
        TextView tvName, tvNavAid, tvAddress, tvPosition, tvAltitude;
        Table_Waypoints waypoint;


        // Finds the row's views and its waypoint. If the position is out of range, the exception
        // is swallowed and the fields keep the previous row's values.
        private void bindViews(RecyclerListAdapter.ItemViewHolder holder, int position) {
            try{

                waypoint = alList.get(position);

                tvName = holder.mItemView.findViewById(R.id.tvName);
                tvNavAid = holder.mItemView.findViewById(R.id.tvNavAid);
                tvAddress = holder.mItemView.findViewById(R.id.tvAddress);
                tvPosition = holder.mItemView.findViewById(R.id.tvPosition);
                tvAltitude = holder.mItemView.findViewById(R.id.tvAltitude);

                btnDelete = holder.mItemView.findViewById(R.id.btnDelete);
                btnEdit = holder.mItemView.findViewById(R.id.btnEdit);

            }catch (Exception ignored){}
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
        public void onBindView(RecyclerListAdapter adapter, RecyclerListAdapter.ItemViewHolder holder, int position) {
            try{

                // Must run first, because the setText calls below read the shared fields that it
                // assigns.
                bindViews(holder, position);

                tvName.setText(waypoint.getFieldWaypointName());
                tvNavAid.setText(waypoint.getFieldNavigationAid());
                tvAddress.setText(waypoint.getFieldWaypointAddress());
                tvPosition.setText(DMS.parseDDtoDMS(waypoint.getFieldWaypointLat(), waypoint.getFieldWaypointLon()));
                // metres to feet
                tvAltitude.setText(String.format(Locale.getDefault(), "Altitude: %.0f", (waypoint.getFieldWaypointAlt() / 0.3048f)));

                // One listener serves both buttons of the row and tells them apart by view ID. It
                // keeps the position this row had when it was bound.
                OnItemClick click = new OnItemClick(position);
                btnDelete.setOnClickListener(click);
                btnEdit.setOnClickListener(click);

            }catch (Exception ignored){}
        }

        @Override
        public void onClick(RecyclerListAdapter adapter, View view, int position) {

        }

        @Override
        public boolean onLongClick(RecyclerListAdapter adapter, View view, int position) {
            return false;
        }
    };

    @Override
    public void onClick(View view) {
        try{
            switch (view.getId()){

                // The add button and the header action both open the entry screen with ID 0.
                case R.id.btnAddNew:
                case R.id.btnActivityActions:
                    addOrEditWaypoint(0);
                    break;

            }
        }catch (Exception ignored){}
    }

    private class OnItemClick implements View.OnClickListener {

        private final int mPosition;
        OnItemClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View view) {
            try{
                switch (view.getId()){

                    case R.id.btnEdit:
                        // Passes the stored row's ID, so the entry screen gets a non-zero value
                        // only when editing.
                        addOrEditWaypoint(Waypoints.this.alList.get(mPosition).getID());
                        break;

                    case R.id.btnDelete:
                        Table_Waypoints.delete(
                                Db,
                                Waypoints.this.alList.get(mPosition).getID(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops the row from the in-memory list and redraws
                                        // without reloading from the database. This relies on the
                                        // position still matching the deleted row.
                                        Waypoints.this.alList.remove(mPosition);
                                        refreshList(false);
                                    }
                                }
                        );
                        break;

                }
            }catch (Exception ignored){}
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads whatever the request or result code was, so any edits made in the entry screen
        // show up.
        refreshList(true);
    }

    private void refreshList(boolean bReinitialiseList) {

        try{

            // When false, only the current alList is redrawn, which is the path the delete
            // callback uses.
            if(bReinitialiseList) {
                alList.clear();
                ArrayList<Table_Waypoints> list = Table_Waypoints.getList(Db);
                // A null or empty result leaves alList empty, so the no-result view is shown.
                if(list != null && list.size() > 0) {
                    raList.mergeLists(list, alList);
                }
            }

            raList.notifyDataSetChanged();

            // For example, with zero rows the no-result view becomes visible and the list is
            // hidden. With any rows, the reverse happens.
            llNoResult.setVisibility((alList.size() > 0) ? View.GONE : View.VISIBLE);
            rvList.setVisibility((alList.size() > 0) ? View.VISIBLE : View.GONE);

        }catch (Exception ignored){}
    }

    private void addOrEditWaypoint(int nWaypoint) {

        try{
            Intent intent = new Intent(Waypoints.this, WaypointsEntry.class);
            // Passes on the login extras this activity was started with, so the entry screen
            // receives the same values.
            intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
            intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
            intent.putExtra("ID", nWaypoint);
            startActivityForResult(intent, REQUEST_ENTRY);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
