/*
 * Presents the signed-in user's tool menu as a two-column list of tiles, each a Bundle holding a
 * display name and the Activity class it opens. onCreate runs an access check, then builds the
 * adapter over alFeatures and fills it through refreshFeatures and addFeatureToList. A tile tap
 * goes through the binder's onClick, which starts the stored class and passes on the P_LOGIN and
 * P_PWD extras this activity was started with. The bottom navigation sends every selection to
 * onClickEx, which either shares a copy of the database file or runs an update check.
 */
package com.fendaria.aviationadvocate.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.Util;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.aircrafts.Aircrafts;
import com.fendaria.aviationadvocate.ui.calculations.DensityAltitude;
import com.fendaria.aviationadvocate.ui.checklists.Checklist;
import com.fendaria.aviationadvocate.ui.climb_descent.OptionsList;
import com.fendaria.aviationadvocate.ui.convertions.TimeConversionsList;
import com.fendaria.aviationadvocate.ui.convertions.UnitConversionsList;
import com.fendaria.aviationadvocate.ui.planning.Plan;
import com.fendaria.aviationadvocate.ui.waypoints.Waypoints;
import com.fendaria.aviationadvocate.utils.FileUtils;
import com.fendaria.aviationadvocate.utils.UpdateHelper;
import com.fendaria.aviationadvocate.weather.Lib_Common;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.io.File;
import java.util.ArrayList;

public class Features extends Base {

    FastScrollRecyclerView rvFeatures;
    RecyclerListAdapter<Bundle> raFeatures;
    ArrayList<Bundle> alFeatures;
    BottomNavigationView bottom_navigation;


    /**
     * The {@link RecyclerListAdapter.Binder} to handle all item-related callbacks, such as {@link
     * RecyclerListAdapter.Binder#onBindView(RecyclerListAdapter, RecyclerListAdapter.ItemViewHolder, int)},
     * {@link RecyclerListAdapter.Binder#onClick(RecyclerListAdapter, View, int)},
     * {@link RecyclerListAdapter.Binder#onItemMove(RecyclerListAdapter, int, int)},
     * and {@link RecyclerListAdapter.Binder#onItemDismiss(RecyclerListAdapter, int)}.
     */
    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {



        // Each tile is a button whose click is routed into this binder's onClick, so a tile tap
        // and an item click open the same screen. The position is captured when the row is bound.
        @Override
        public void onBindView(final RecyclerListAdapter adapter, RecyclerListAdapter.ItemViewHolder holder, int position) {
            try {
                Button btnAction = holder.mItemView.findViewById(R.id.btnAction);
                btnAction.setText(alFeatures.get(position).getString("featureName"));
                btnAction.setOnClickListener((view)->onClick(adapter, btnAction, position));
            }catch (Exception ex){}
        }
        @Override
        public void onClick(RecyclerListAdapter adapter, View view, int position) {
            try {
                // The stored Class is read back from the Bundle as a Serializable and cast. The
                // key must match the one written in addFeatureToList.
                Intent Report = new Intent(mContext, (Class<?>) alFeatures.get(position).getSerializable("className"));
                // The credentials are copied from this activity's own Intent. If they are absent,
                // getStringExtra returns null and null extras are put.
                Report.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
                Report.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
                startActivity(Report);
            }catch (Exception ex){}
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
        // When the access check fails, the activity finishes before any layout is set, so no field
        // below is initialised.
        if(!Lib_Common.checkOnly(this)) {finish(); return;}
        setContainerView(R.layout.activity_features,true);
        setMenu(0);
        // bContinueApp is a Base flag. When it is false, setup stops here, leaving the list and
        // the navigation listeners unset.
        if(!bContinueApp)return;
        setSubTitle(R.string.label_features);

        try {
            rvFeatures = findViewById(R.id.rvFeatures);
            bottom_navigation = findViewById(R.id.bottom_navigation);
            alFeatures = new ArrayList<>();
            raFeatures = new RecyclerListAdapter<>(mContext,rvFeatures, R.layout.activity_features_tile,alFeatures,0,2,null,mBinder);
            btnCloseActivity.setVisibility(View.VISIBLE);

            // Both listeners are needed because tapping the already-selected item fires only the
            // reselected callback. This way a repeated tap repeats the action.
            bottom_navigation.setOnNavigationItemSelectedListener(item -> { onClickEx(item.getItemId());return true;});
            bottom_navigation.setOnNavigationItemReselectedListener(item -> { onClickEx(item.getItemId());});

            refreshFeatures();
        }catch (Exception ex){}
    }

    private void refreshFeatures(){
        try {
            // The list is cleared first so that calling this again rebuilds the tiles instead of
            // appending duplicates.
            alFeatures.clear();
            // The order of these calls is the order of the tiles on screen.
            addFeatureToList(getString(R.string.label_aircraft), Aircrafts.class);
            addFeatureToList(getString(R.string.label_waypoints), Waypoints.class);
            addFeatureToList(getString(R.string.label_checklist), Checklist.class);
            addFeatureToList(getString(R.string.label_density_altitude), DensityAltitude.class);
            addFeatureToList(getString(R.string.label_unit_conversions), UnitConversionsList.class);
            addFeatureToList(getString(R.string.label_time_conversions), TimeConversionsList.class);
            addFeatureToList(getString(R.string.label_flight_planning), Plan.class);
            addFeatureToList(getString(R.string.label_climb_descent), OptionsList.class);
            // Two different classes are named OptionsList, so this one is written in full to tell
            // it apart from the climb_descent import.
            addFeatureToList(getString(R.string.label_enroute), com.fendaria.aviationadvocate.ui.enroute.OptionsList.class);
            // The adapter is told about the change only once, after all nine entries are in place.
            raFeatures.notifyDataSetChanged();
        }catch (Exception ex){}
    }

    private void addFeatureToList(String strName, Class<?> className){
        try {
            Bundle nBundle = new Bundle();
            // The "featureName" and "className" keys are the ones the binder reads back in
            // onBindView and onClick.
            nBundle.putString("featureName",strName);
            nBundle.putSerializable("className",className);
            alFeatures.add(nBundle);
        }catch (Exception ex){}
    }

    /**
     * Maps a view click onto onClickEx by its id, so clickable views and the bottom navigation
     * share one handler.
     */
    public void onClick(View view) {
        onClickEx(view.getId());
    }
    public void onClickEx(int itemId) {
        try {
            if (itemId == R.id.action_send_data) {
                try {

                    // The source is the file behind the helper's readable database, so the app's
                    // live data file is what gets copied.
                    File src = new File(Db.getReadableDatabase().getPath());
                    File dest = new File(getExternalCacheDir(), "data.aviation.pilot");
                    // Any earlier copy under the same fixed name is removed first, so the share
                    // always carries the current data.
                    if (dest.exists()) dest.delete();
                    Util.copyFile(src, dest);
                    FileUtils.shareAFile(this, dest);
                }catch (Exception ex){ ex.printStackTrace();}
            } else if (itemId == R.id.action_update_app) {
                try {
                    final ProgressDialog progress = new ProgressDialog(this);
                    progress.setIndeterminate(true);
                    progress.setCancelable(true);
                    progress.setTitle("Checking for updates...");
                    progress.show();
                    UpdateHelper autoUpdate = new UpdateHelper(this);
                    // The dialog is cancelable. If the user dismissed it before the check
                    // returned, isShowing is false and the result is ignored with no update or
                    // toast.
                    autoUpdate.check((result) -> {
                        if(!progress.isShowing())return;
                        progress.dismiss();
                        if(result)autoUpdate.update(true,true);
                        else{
                            Toast.makeText(mContext, "You are using the latest version", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ex) { ex.printStackTrace(); }
            }

        }catch (Exception ex){ex.printStackTrace();}
    }

}
