/*
 * Lists the aircraft stored in the database and lets the user add, edit or delete them.
 * refreshList loads rows through Table_Aircrafts.getList into alAircrafts and switches between the
 * list and an empty-state layout. Adding (ID 0) or editing (the row's ID) opens AircraftsEntry for
 * a result, and onActivityResult then reloads the list from the database. Deleting removes the row
 * through Table_Aircrafts.delete, then drops it from memory in a callback and redraws without
 * reloading.
 */
package com.fendaria.aviationadvocate.ui.aircrafts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_Aircrafts;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.weather.Lib_Common;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.util.ArrayList;

public class Aircrafts extends Base implements View.OnClickListener {

    LinearLayout llNoResult;
    FastScrollRecyclerView rvAircrafts;
    RecyclerListAdapter<Table_Aircrafts> raAircrafts;
    ArrayList<Table_Aircrafts> alAircrafts;

    /**
     * The {@link RecyclerListAdapter.Binder} to handle all item-related callbacks, such as {@link
     * RecyclerListAdapter.Binder#onBindView(RecyclerListAdapter, RecyclerListAdapter.ItemViewHolder, int)},
     * {@link RecyclerListAdapter.Binder#onClick(RecyclerListAdapter, View, int)},
     * {@link RecyclerListAdapter.Binder#onItemMove(RecyclerListAdapter, int, int)},
     * and {@link RecyclerListAdapter.Binder#onItemDismiss(RecyclerListAdapter, int)}.
     */
    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {

        // Fields shared by all rows. bindViews overwrites them on each bind, so they only describe
        // the row currently being bound.
        private Table_Aircrafts mAircraft;
        private TextView tvName,tvRegistration;
        private ImageButton btnDelete,btnEdit;

        /**
         * Looks up the item's views and the aircraft at the given position
         */
        private void bindViews(RecyclerListAdapter.ItemViewHolder holder, int position){
            try {
                mAircraft=alAircrafts.get(position);
                tvName = holder.mItemView.findViewById(R.id.tvName);
                tvRegistration = holder.mItemView.findViewById(R.id.tvRegistration);
                btnDelete = holder.mItemView.findViewById(R.id.btnDelete);
                btnEdit = holder.mItemView.findViewById(R.id.btnEdit);
            }catch (Exception ex){}
        }
        @Override
        public void onBindView(RecyclerListAdapter adapter, RecyclerListAdapter.ItemViewHolder holder, int position) {
            try {
                bindViews(holder,position);
                tvName.setText(mAircraft.getFieldAircraftName());
                tvRegistration.setText(mAircraft.getFieldRegistration());
                btnDelete.setColorFilter(Color.WHITE);
                btnEdit.setColorFilter(Color.WHITE);

                // One listener serves both buttons and dispatches on the clicked view's id. It
                // holds the position as it was when this row was bound.
                OnItemClick onItemClick=new OnItemClick(position);
                btnDelete.setOnClickListener(onItemClick);
                btnEdit.setOnClickListener(onItemClick);
            }catch (Exception ex){}
        }
        @Override
        public void onClick(RecyclerListAdapter adapter, View view, int position) {
            // A tap on the row itself opens the same edit screen as the edit button.
            addOrEditAircraft(alAircrafts.get(position).getID());
        }

        @Override
        public boolean onLongClick(RecyclerListAdapter adapter, View view, int position) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter adapter, int from, int to) {
            return false;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter adapter, int position) {
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!Lib_Common.check(this)) {finish(); return;}
        setContainerView(R.layout.activity_aircrafts,true);
        setMenu(0);
        if(!bContinueApp)return;
        setSubTitle(R.string.label_aircraft);

        btnCloseActivity.setVisibility(View.VISIBLE);
        btnActivityActions.setVisibility(View.VISIBLE);
        btnActivityActions.setImageResource(android.R.drawable.ic_menu_add);
        btnActivityActions.setOnClickListener(this);

        rvAircrafts = findViewById(R.id.rvAircrafts);
        // The empty-state view starts hidden, and refreshList decides its final visibility.
        llNoResult = findViewById(R.id.llNoResult);llNoResult.setVisibility(View.GONE);

        alAircrafts = new ArrayList<>();
        raAircrafts = new RecyclerListAdapter<>(this,rvAircrafts, R.layout.activity_aircraft_item,alAircrafts,null,mBinder);

        refreshList(true);
    }

    private void addOrEditAircraft(int ID){
        try {
            Intent addAircraft = new Intent(this, AircraftsEntry.class);
            addAircraft.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
            addAircraft.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
            // Callers pass 0 for a new aircraft and a stored row ID for an edit.
            addAircraft.putExtra("ID", ID);
            // REQUEST_ENTRY comes from Base. Any return from the entry screen triggers the reload
            // in onActivityResult.
            startActivityForResult(addAircraft, REQUEST_ENTRY);
        }catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnActivityActions:
                case R.id.btnAddNew:
                    addOrEditAircraft(0);
                    break;
            }
        }catch (Exception ex){}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) { finish();return true;}
        else return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded whatever the request or result code, so a cancelled entry also
        // causes a fresh database read.
        refreshList(true);
    }


    /**
     * With true, the rows are re-read from the database. With false, only the adapter and
     * visibility are refreshed, for callers that have already changed alAircrafts in memory.
     */
    private void refreshList(boolean addToList){
        try {
            if(addToList) {
                alAircrafts.clear();
                ArrayList<Table_Aircrafts> alTemp = Table_Aircrafts.getList(Db,true);
                // The list was just cleared, so an empty or null result leaves it empty and shows
                // the empty-state layout.
                if(alTemp!=null && alTemp.size()>0) raAircrafts.mergeLists(alTemp,alAircrafts);
            }

            raAircrafts.notifyDataSetChanged();
            // The two visibilities are kept opposite. For example, with 0 rows llNoResult is shown
            // and the recycler is hidden; with 3 rows the reverse.
            llNoResult.setVisibility(alAircrafts.size()>0?View.GONE:View.VISIBLE);
            rvAircrafts.setVisibility(alAircrafts.size()>0?View.VISIBLE:View.GONE);
        }catch (Exception ex){}
    }



    /**
     * Row button handler created per bind. It holds only the row position and resolves the
     * aircraft from alAircrafts at click time.
     */
    private class OnItemClick implements View.OnClickListener {

        private final int mPosition;

        OnItemClick(int position) {mPosition = position;}

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btnEdit:
                        addOrEditAircraft(alAircrafts.get(mPosition).getID());
                        break;
                    case R.id.btnDelete:
                        // The Runnable runs after the database delete. It removes the same
                        // position from memory and redraws with refreshList(false), skipping a
                        // reload. The redraw rebinds the rows, which gives each remaining row a
                        // listener for its new position.
                        Table_Aircrafts.delete(Db, alAircrafts.get(mPosition).getID(), new Runnable() {
                            @Override
                            public void run() {
                                alAircrafts.remove(mPosition);
                                refreshList(false);
                            }
                        });
                        break;
                }
            }catch (Exception ex){}
        }
    }
}
