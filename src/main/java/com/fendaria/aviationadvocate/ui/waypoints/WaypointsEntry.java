/*
 * Lets the user create or edit one waypoint record and, when its navigation-aid code is "AD", the
 * runways stored under it. onCreate loads the record named by the "ID" intent extra (or starts a
 * blank one), fills the form, and only then attaches listeners, so later edits set
 * isContentChanged. Coordinates come from the two DMS editors or the map picker result, and each
 * new point triggers an altitude lookup that fills the feet field. Runway rows are bound from the
 * shared alRunways list, and per-row TextWatcherEx objects write keystrokes straight back into its
 * entries. Saving validates the form, writes the waypoint, replaces its runways and finishes with
 * RESULT_OK; back navigation asks for confirmation while isContentChanged is set.
 */
package com.fendaria.aviationadvocate.ui.waypoints;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbeto.dmsedit.DMSEdit;
import com.zalbeto.googlemap.Activity_GoogleMap;
import com.zalbeto.googlemap.LocationAddress;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_Runways;
import com.fendaria.aviationadvocate.db.Table_Waypoints;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.DialogInput;
import com.fendaria.aviationadvocate.utils.NavigationAids;
import com.fendaria.aviationadvocate.weather.Lib_Common;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class WaypointsEntry extends Base implements View.OnClickListener {
    Table_Waypoints mWaypoint;
    EditText edName, edCode, edAltitude, edNavigationAid, edNavigationAidDesc, edAddress;
    DMSEdit dmsLatitude, dmsLongitude;
    Button btnPickFromMap, btnNewRunway;
    LinearLayout llRunways;
    FastScrollRecyclerView rvRunways;
    TextView tvNoRunways;
    /**
     * Zero means a new record; a positive value from the "ID" extra selects which waypoint and
     * which runways are loaded.
     */
    int ID = 0;
    ProgressBar pbProgress;
    /**
     * Dirty flag read by onBackPressed; set by the field watchers, the DMS listener, runway add
     * and delete, the popup and the map result, and cleared only after a successful save.
     */
    boolean isContentChanged = false;
    /**
     * Shared by every top-level text field; only afterTextChanged acts, and all it does is mark
     * the form changed.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            isContentChanged = true;
        }
    };
    /**
     * Any coordinate edit marks the form dirty, re-queries altitude for the new point and shows
     * the map button again, which onActivityResult hides after a map pick.
     */
    private final DMSEdit.OnChangeListener mOnDMSChangeListener = view -> {
        isContentChanged = true;
        loadAltitude();
        btnPickFromMap.setVisibility(View.VISIBLE);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails the activity closes before any layout is set, so no field below is
        // assigned.
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_waypoints_entry, false);
        setMenu(0);
        // Returning here also leaves every view field unassigned; nothing else in the class may
        // run against them.
        if (!bContinueApp) {
            return;
        }
        try {
            setSubTitle(R.string.label_waypoints);
            btnCloseActivity.setVisibility(View.VISIBLE);
            btnActivityActions.setVisibility(View.VISIBLE);
            btnActivityActions.setOnClickListener(this);
            btnActivityActions.setImageResource(android.R.drawable.ic_menu_save);
            //noinspection ConstantConditions
            edName = findViewById(R.id.edName);
            edCode = findViewById(R.id.edCode);
            edAltitude = findViewById(R.id.edAltitude);
            edNavigationAid = findViewById(R.id.edNavigationAid);
            edNavigationAidDesc = findViewById(R.id.edNavigationAidDesc);
            dmsLatitude = findViewById(R.id.dmsLatitude);
            dmsLongitude = findViewById(R.id.dmsLongitude);
            edAddress = findViewById(R.id.edAddress);
            pbProgress = findViewById(R.id.pbProgress);
            btnPickFromMap = findViewById(R.id.btnPickFromMap);

            llRunways = findViewById(R.id.llRunways);
            btnNewRunway = findViewById(R.id.btnNewRunway);
            rvRunways = findViewById(R.id.rvRunways);
            tvNoRunways = findViewById(R.id.tvNoRunways);

            //noinspection deprecation
            dmsLatitude.setPrimaryColor(getResources().getColor(R.color.white))
                    //noinspection deprecation
                    .setAccentColor(getResources().getColor(R.color.colorAccent));
            //noinspection deprecation
            dmsLongitude.setPrimaryColor(getResources().getColor(R.color.white))
                    //noinspection deprecation
                    .setAccentColor(getResources().getColor(R.color.colorAccent));
            pbProgress.setVisibility(View.GONE);

            ID = getIntent().getIntExtra("ID", 0);
            mWaypoint = new Table_Waypoints();
            // Only a positive ID replaces the blank record with the stored one; a new waypoint
            // keeps the default field values.
            if (ID > 0) {
                mWaypoint = Table_Waypoints.get(Db, ID);
            }
            //noinspection ConstantConditions
            this.initRunways();
            this.refreshRunways();

            edName.setText(mWaypoint.getFieldWaypointName());
            edCode.setText(mWaypoint.getFieldWaypointCode());
            // Altitude is stored in meters and shown in whole feet, for example 304.8 stored gives
            // 304.8 / 0.3048 = 1000, shown as "1000".
            Double Altitude = (mWaypoint.getFieldWaypointAlt() / 0.3048f);
            edAltitude.setText(String.format("%.0f", Altitude));
            // The tag holds the navigation-aid code, the enum constant name, while the text shows
            // its display name; validation, saving and the popup all compare the tag, never the
            // text.
            edNavigationAid.setTag(mWaypoint.getFieldNavigationAid());
            edNavigationAid.setText(NavigationAids.valueOf(mWaypoint.getFieldNavigationAid()).getNameEx());
            edNavigationAidDesc.setText(mWaypoint.getFieldNavigationAidDesc());
            dmsLatitude.setLocation(mWaypoint.getFieldWaypointLat());
            dmsLongitude.setLocation(mWaypoint.getFieldWaypointLon());
            edAddress.setText(mWaypoint.getFieldWaypointAddress());
            // The free-text description is only shown for the "CW" code.
            edNavigationAidDesc.setVisibility(TextUtils.equals(edNavigationAid.getTag().toString(), "CW") ? View.VISIBLE : View.GONE);

            // For "AD" the runway section is shown, and if nothing was loaded one blank row is
            // added without moving focus, so the user has a row to fill.
            if (TextUtils.equals(edNavigationAid.getTag().toString(), "AD")) {
                llRunways.setVisibility(View.VISIBLE);
                if (alRunways.size() == 0) {
                    this.addRunway(false);
                }
            } else
                llRunways.setVisibility(View.GONE);

            // Watchers are attached after the fields were filled, so the setText calls above do
            // not trip the dirty flag.
            edName.addTextChangedListener(mTextWatcher);
            edCode.addTextChangedListener(mTextWatcher);
            edAltitude.addTextChangedListener(mTextWatcher);
            // Pressing Next on the altitude keyboard jumps to the latitude editor; other actions
            // fall through to default handling.
            edAltitude.setOnEditorActionListener((view, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    dmsLatitude.requestFocus(View.FOCUS_DOWN);
                    return true;
                }
                return false;
            });
            edNavigationAid.addTextChangedListener(mTextWatcher);
            edNavigationAidDesc.addTextChangedListener(mTextWatcher);
            dmsLatitude.setOnChangeListener(mOnDMSChangeListener);
            dmsLongitude.setOnChangeListener(mOnDMSChangeListener);
            edAddress.addTextChangedListener(mTextWatcher);

            edNavigationAid.setOnClickListener(this);
        } catch (Exception Ex) {

        }
    }

    private void loadAltitude() {
        try {
            // A coordinate of zero counts as not set, so the lookup runs only when both are
            // non-zero. The callback value is in meters and is shown in whole feet, e.g. 500
            // becomes 1640.4, shown as "1640"; that setText also fires the field watcher.
            double latitude = dmsLatitude.getLocation(), longitude = dmsLongitude.getLocation();
            if (latitude != 0 && longitude != 0) {
                pbProgress.setVisibility(View.VISIBLE);
                String apiKey = "YOUR_GOOGLE_API_KEY";
                LocationAddress.findAltitude(apiKey, latitude, longitude, (mElevation) -> {
                    pbProgress.setVisibility(View.GONE);
                    Double Altitude = (mElevation / 0.3048f);
                    edAltitude.setText(String.format(Locale.getDefault(), "%.0f", Altitude));
                });
            }
        } catch (Exception Ex) {

        }
    }

    /**
     * Checks run in the order name, altitude, navigation aid, latitude, longitude; the first
     * failure shows a message and returns without writing anything.
     */
    private void saveAirstrip() {
        try {
            if (edName.getText().toString().isEmpty()) {
                edName.setError(getString(R.string.msg_please_enter_a_name));
                Toast.makeText(mContext, R.string.msg_please_enter_a_name, Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty or zero altitude is rejected and a fresh lookup is started; non-numeric
            // text makes parseDouble throw, which the catch below reports as a toast.
            if (edAltitude.getText().toString().isEmpty() || Double.parseDouble(edAltitude.getText().toString()) == 0) {
                edAltitude.setError(getString(R.string.msg_please_enter_altitude));
                Toast.makeText(mContext, R.string.msg_please_enter_altitude, Toast.LENGTH_SHORT).show();
                loadAltitude();
                return;
            }
            if (edNavigationAid.getTag() == null || edNavigationAid.getTag().toString().isEmpty()) {
                edNavigationAid.setError(getString(R.string.msg_please_select_navigation_aid));
                Toast.makeText(mContext, R.string.msg_please_select_navigation_aid, Toast.LENGTH_SHORT).show();
                return;
            }
            if (dmsLatitude.getLocation() == 0) {
                Toast.makeText(mContext, R.string.msg_please_enter_latitude, Toast.LENGTH_SHORT).show();
                return;
            }
            if (dmsLongitude.getLocation() == 0) {
                Toast.makeText(mContext, R.string.msg_please_enter_longitude, Toast.LENGTH_SHORT).show();
                return;
            }
            mWaypoint.setFieldWaypointName(edName.getText().toString());
            mWaypoint.setFieldWaypointCode(edCode.getText().toString());
            // Feet are converted back to meters before storing, e.g. 1000 becomes 304.8.
            mWaypoint.setFieldWaypointAlt(Double.parseDouble(edAltitude.getText().toString()) * 0.3048f);
            mWaypoint.setFieldNavigationAid(edNavigationAid.getTag().toString());
            mWaypoint.setFieldNavigationAidDesc(edNavigationAidDesc.getText().toString());
            mWaypoint.setFieldWaypointLat(dmsLatitude.getLocation());
            mWaypoint.setFieldWaypointLon(dmsLongitude.getLocation());
            mWaypoint.setFieldWaypointAddress(edAddress.getText().toString());
            // Runways are written after the waypoint save and are keyed by mWaypoint.getID().
            mWaypoint.save(Db);
            // Stored runways are always deleted and rewritten from alRunways only for "AD", so
            // switching a waypoint to another code drops its runways on save.
            Table_Runways.deleteAll(Db, mWaypoint.getID());
            if (TextUtils.equals("AD", edNavigationAid.getTag().toString()))
                Table_Runways.saveAll(Db, mWaypoint.getID(), alRunways);
            // Cleared before finish so the result is RESULT_OK with no exit prompt.
            isContentChanged = false;
            setResult(RESULT_OK);
            finish();
        } catch (Exception Ex) {
            Toast.makeText(mContext, Ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits the user is asked first; otherwise the activity closes with
        // RESULT_CANCELED.
        if (isContentChanged)
            confirmAndExit();
        else {
            setResult(RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }

    private void confirmAndExit() {
        try {
            // Yes closes without saving or setting a result; No only dismisses the dialog and
            // keeps the form.
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(R.string.message_confirm_exit)
                    .setPositiveButton(R.string.action_yes, (dialogInterface, i) -> finish())
                    .setNegativeButton(R.string.action_no, null)
                    .show();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // REQUEST_MAP is the map picker started from btnPickFromMap.
            if (requestCode == REQUEST_MAP && resultCode == RESULT_OK) {
                // Both editors take the picked point, with 0 when an extra is absent.
                dmsLatitude.setLocation(data.getDoubleExtra("latitude", 0));
                dmsLongitude.setLocation(data.getDoubleExtra("longitude", 0));
                // Altitude is reset to "0" so that, if the lookup below never fills it, saving
                // rejects the value and starts another lookup.
                edAltitude.setText("0");
                // The name is overwritten by the locality only when an address came back and the
                // locality is non-empty.
                if (data.hasExtra("address")) {
                    if (!data.getStringExtra("locality").isEmpty())
                        edName.setText(data.getStringExtra("locality"));
                    edAddress.setText(data.getStringExtra("address"));
                }
                this.loadAltitude();
                isContentChanged = true;
                btnPickFromMap.setVisibility(View.GONE);
            }
            // Called for every request code, not just the map result.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception Ex) {

        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // btnActivityActions is the save icon set up in onCreate.
                case R.id.btnActivityActions:
                    this.saveAirstrip();
                    break;
                case R.id.btnNewRunway:
                    // Only add a new runway when the last one is not still blank
                    if (alRunways.size() == 0 || (alRunways.get(alRunways.size() - 1).getFieldRunwayHeading() != 0 || alRunways.get(alRunways.size() - 1).getFieldRunwayLength() != 0 || !TextUtils.isEmpty(alRunways.get(alRunways.size() - 1).getFieldRunwayId())))
                        this.addRunway(true);
                    break;
                case R.id.btnPickFromMap:
                    Intent intent = new Intent(mContext, Activity_GoogleMap.class);
                    // The picker opens at the current coordinates when latitude is set, otherwise
                    // searches for the typed name, otherwise starts with no extras.
                    if (dmsLatitude.getLocation() != 0) {
                        intent.putExtra("latitude", dmsLatitude.getLocation());
                        intent.putExtra("longitude", dmsLongitude.getLocation());
                    } else if (!edName.getText().toString().isEmpty())
                        intent.putExtra("searchfor", edName.getText().toString());
                    startActivityForResult(intent, REQUEST_MAP);
                    break;
                case R.id.edNavigationAid:
                    showNavigationAids();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists every NavigationAids value in enum order, with item ids from 1. The chosen code is
     * read back as the title text before the first ':', so getNameEx must begin with the constant
     * name and a colon for valueOf to succeed.
     */
    private void showNavigationAids() {
        try {
            DialogInput.hideFocus(mContext, edName);
            PopupMenu menu = new PopupMenu(mContext, edNavigationAid);
            int i = 1;
            for (NavigationAids s : NavigationAids.values()) {
                menu.getMenu().add(Menu.NONE, i, Menu.NONE, s.getNameEx());
                i++;
            }
            menu.setOnMenuItemClickListener(item -> {
                try {
                    String value = item.getTitle().toString().split(":")[0];

                    // Only a different code updates the tag, text, description field and runway
                    // section, but the form is marked changed even when the same entry is picked
                    // again.
                    if (!edNavigationAid.getTag().toString().equals(value)) {
                        edNavigationAid.setTag(value);
                        edNavigationAid.setText(NavigationAids.valueOf(value).getNameEx());
                        if (TextUtils.equals(value, "CW")) {
                            edNavigationAidDesc.setVisibility(View.VISIBLE);
                            edNavigationAidDesc.requestFocus();
                        } else edNavigationAidDesc.setVisibility(View.GONE);
                        // Choosing "AD" here shows the section without adding a blank row, unlike
                        // onCreate; leaving "AD" only hides rows, which stay in alRunways but are
                        // not saved.
                        llRunways.setVisibility(TextUtils.equals(value, "AD") ? View.VISIBLE : View.GONE);
                    }
                    isContentChanged = true;
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }
                return false;
            });
            menu.show();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    ArrayList<Table_Runways> alRunways;
    RecyclerListAdapter<Table_Runways> raRunways;

    /**
     * Rebuilds alRunways from the database for a stored waypoint; for a new one the list stays
     * empty and the empty-state label is shown instead.
     */
    private void refreshRunways() {
        try {
            alRunways.clear();
            if (ID > 0) {
                ArrayList<Table_Runways> mRunways = Table_Runways.getList(Db, ID);
                if (mRunways != null && mRunways.size() > 0)
                    alRunways.addAll(mRunways);
            }
            raRunways.notifyDataSetChanged();
            rvRunways.setVisibility(alRunways.size() > 0 ? View.VISIBLE : View.GONE);
            tvNoRunways.setVisibility(alRunways.size() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Appends an empty runway and switches from the empty label to the list. The focus flag is
     * consumed by the binder when it binds the last position.
     */
    private void addRunway(boolean focusLastRecord) {
        try {
            this.focusLastRecord = focusLastRecord;
            rvRunways.setVisibility(View.VISIBLE);
            tvNoRunways.setVisibility(View.GONE);
            alRunways.add(new Table_Runways());
            raRunways.notifyDataSetChanged();
            raRunways.notifyItemInserted(alRunways.size() - 1);
            isContentChanged = true;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    private void initRunways() {
        try {
            alRunways = new ArrayList<>();
            // The adapter is given alRunways itself, so later edits to that list only need a
            // notify call to show.
            raRunways = new RecyclerListAdapter<>(mContext, rvRunways, R.layout.activity_waypoints_runway_item, alRunways, null, mBinderRunways);
            rvRunways.setHasFixedSize(true);
            rvRunways.getLayoutManager().setAutoMeasureEnabled(true);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * One-shot request that the next bind of the last row focuses its id field; the binder resets
     * it.
     */
    private boolean focusLastRecord = false;

    /**
     * Binds one runway row: fills its three fields from alRunways, wires watchers that write edits
     * back, and wires the delete button.
     */
    private final RecyclerListAdapter.Binder mBinderRunways = new RecyclerListAdapter.Binder() {
        @Override
        public void onBindView(RecyclerListAdapter adapter, RecyclerListAdapter.ItemViewHolder holder, int position) {
            try {
                EditText edId = holder.mItemView.findViewById(R.id.edID);
                EditText edHeading = holder.mItemView.findViewById(R.id.edHeading);
                EditText edLength = holder.mItemView.findViewById(R.id.edLength);
                ImageButton btnDelete = holder.mItemView.findViewById(R.id.btnDelete);
                // A recycled row still holds the watchers of the runway it showed before. They go
                // first, or the setText calls below would write into that runway.
                for (EditText ed : new EditText[]{edId, edHeading, edLength}) {
                    // Each bind creates a fresh watcher for this position and keeps it in the
                    // field's tag so the next bind of this view can remove it.
                    if (ed.getTag() != null) ed.removeTextChangedListener((TextWatcher) ed.getTag());
                    ed.setTag(new TextWatcherEx(position, ed));
                }
                // Text is set before the new watchers are added, so filling the row neither marks
                // the form dirty nor writes back into the list.
                edId.setText(alRunways.get(position).getFieldRunwayId());
                edHeading.setText(alRunways.get(position).getFieldRunwayHeading() + "");
                edLength.setText(alRunways.get(position).getFieldRunwayLength() + "");
                edId.addTextChangedListener((TextWatcher) edId.getTag());
                edHeading.addTextChangedListener((TextWatcher) edHeading.getTag());
                edLength.addTextChangedListener((TextWatcher) edLength.getTag());
                // Deletion is confirmed with the runway id in the message, then removes the entry
                // at the bound position, redraws the whole list and toggles the list and empty
                // label.
                btnDelete.setOnClickListener(view ->
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.label_confirm)
                                .setMessage(getResources().getString(R.string.message_confirm_delete_name, alRunways.get(position).getFieldRunwayId()))
                                .setNegativeButton(R.string.action_cancel, null)
                                .setPositiveButton(R.string.action_delete, (dialogInterface, i) -> {
                                    alRunways.remove(position);
                                    raRunways.notifyDataSetChanged();
                                    rvRunways.setVisibility(alRunways.size() > 0 ? View.VISIBLE : View.GONE);
                                    tvNoRunways.setVisibility(alRunways.size() == 0 ? View.VISIBLE : View.GONE);
                                    isContentChanged = true;
                                })
                                .show()
                );
                // Only the last row takes focus, and only once per addRunway call.
                if (focusLastRecord && position == alRunways.size() - 1) {
                    edId.requestFocus();
                    focusLastRecord = false;
                }
            } catch (Exception Ex) {
                Ex.printStackTrace();
            }
        }

        @Override
        public void onClick(RecyclerListAdapter adapter, View v, int position) {

        }

        @Override
        public boolean onLongClick(RecyclerListAdapter adapter, View v, int position) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter adapter, int fromPosition, int toPosition) {
            return false;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter adapter, int adapterPosition) {
            return false;
        }
    };

    /**
     * Ties one row field to the alRunways entry at a fixed position; the field's view id picks
     * which property of that entry is written.
     */
    private class TextWatcherEx implements TextWatcher {
        private final EditText mEditText;
        private final int mPosition;

        TextWatcherEx(int position, EditText editText) {
            mPosition = position;
            mEditText = editText;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Writes on every keystroke, so alRunways always holds what is on screen and saveAirstrip
         * can store it without reading the rows.
         */
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            switch (mEditText.getId()) {
                case R.id.edID:
                    alRunways.get(mPosition).setFieldRunwayId(charSequence.toString());
                    break;
                case R.id.edHeading:
                    alRunways.get(mPosition).setFieldRunwayHeading(tryParseDouble(charSequence.toString()));
                    break;
                case R.id.edLength:
                    alRunways.get(mPosition).setFieldRunwayLength(tryParseDouble(charSequence.toString()));
                    break;
            }
            isContentChanged = true;
        }

        public void afterTextChanged(Editable editable) {

        }
    }
}
