/*
 * Converts a clock time between local time and UTC, in either direction, for a position entered as
 * latitude and longitude. Editing the local field sets the direction to UTC and editing the UTC
 * field sets it to local; calculateResult then writes the other field using a zone offset and a
 * DST offset held in seconds. The offsets come from a timezone lookup that onChangeLatLngInputs
 * schedules two seconds after the last coordinate change, from values stored in Pref under this
 * conversion's ID, or from the offset fields and sign buttons. The shared flag mAllowChanges is
 * cleared around programmatic field writes so the watchers those writes fire neither recalculate
 * nor flip the direction. Each completed calculation saves times, offsets and coordinates, and
 * init resets the screen and then reloads the saved state.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbeto.dmsedit.DMSEdit;
import com.zalbeto.googlemap.Activity_GoogleMap;
import com.zalbeto.googlemap.GoogleTimezone;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.DialogInput;
import com.fendaria.aviationadvocate.utils.Pref;

import java.util.Locale;

public class Fragment_TimeToUTC extends Fragment_Base implements View.OnClickListener {

    private TextView tvConversionName;
    private ImageButton btnResetConversion;

    private DMSEdit dmsLatitude;
    private DMSEdit dmsLongitude;

    private TextView tvTimeEntryLabel1,tvTimeEntryLabel2;
    private EditText edTimeEntryValue1,edTimeEntryValue2;

    private Button btnPickFromMap;
    private ProgressBar pbUTCLoading;

    private TextView tvTimezoneLabel,tvTimeZoneH,tvTimeZoneM;
    private EditText edTimeZoneH,edTimeZoneM;
    private ImageButton btnPlusMinus;

    private TextView tvDSTLabel,tvDSTH,tvDSTM;
    private EditText edDSTH,edDSTM;
    private ImageButton btnDSTPlusMinus;

    private TextView tvTimeEntryResult1,tvTimeEntryResult2;

    /**
     * Re-entrance guard: while false, the time, offset and coordinate handlers return early, so
     * code that writes fields does not set off a chain of recalculations. Every method that clears
     * it restores it in a finally block.
     */
    private boolean mAllowChanges = true;
    private String mTitle = "";
    /**
     * Taken from the arguments and built into every preference key, so each conversion entry keeps
     * its own saved state.
     */
    private int ID = 0;

    /**
     * Coordinates captured when a lookup is scheduled; the runnable reads them only when it runs,
     * so it uses the latest scheduled position.
     */
    private double mCurrentLat = 0.0d;
    private double mCurrentLon = 0.0d;

    //keep track of CONVERTED value offset
    int mRawOffset = -1; //in seconds
    /**
     * -1 in mRawOffset is the "no zone known yet" marker: the time-field watchers test only that
     * value to choose between starting a lookup and calculating at once.
     */
    int mDSTOffset = -1; //in seconds

    /**
     * "UTC" means compute the UTC field from the local field; "LOCL" means compute the local field
     * from the UTC field. The watcher of whichever time field the user last edited sets it.
     */
    String CalculateToWhat = "UTC";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_time_conversions_timetoutc, null);

        init();

        return mRootView;
    }


    /**
     * Listeners are attached before initValues and loadValues run; both close the guard, so
     * filling the fields here does not start calculations or lookups.
     */
    private void init() {
        try {
            mTitle = getArguments().getString(ARG_TITLE);
            ID = getArguments().getInt(ARG_ID);

            mainFragment.setMainTitle("");

            tvConversionName = mRootView.findViewById(R.id.tvConversionName);
            btnResetConversion = mRootView.findViewById(R.id.btnResetConversion);

            dmsLatitude = mRootView.findViewById(R.id.dmsLatitude);
            dmsLongitude = mRootView.findViewById(R.id.dmsLongitude);

            tvTimeEntryLabel1 = mRootView.findViewById(R.id.tvTimeEntryLabel);
            tvTimeEntryLabel2 = mRootView.findViewById(R.id.tvTimeEntryLabel2);
            edTimeEntryValue1 = mRootView.findViewById(R.id.edTimeEntryValue);
            edTimeEntryValue2 = mRootView.findViewById(R.id.edTimeEntryValue2);

            btnPickFromMap = mRootView.findViewById(R.id.btnPickFromMap);
            pbUTCLoading = mRootView.findViewById(R.id.pbUTCLoading);

            tvTimezoneLabel = mRootView.findViewById(R.id.tvTimezoneLabel);
            tvTimeZoneH = mRootView.findViewById(R.id.tvTimeZoneH);
            tvTimeZoneM = mRootView.findViewById(R.id.tvTimeZoneM);
            edTimeZoneH = mRootView.findViewById(R.id.edTimeZoneH);
            edTimeZoneM = mRootView.findViewById(R.id.edTimeZoneM);
            btnPlusMinus = mRootView.findViewById(R.id.btnPlusMinus);

            // The zone fields stay disabled, so the zone offset comes only from the lookup or from
            // saved values.
            edTimeZoneH.setEnabled(false);
            edTimeZoneM.setEnabled(false);
            btnPlusMinus.setEnabled(false);

            tvDSTLabel = mRootView.findViewById(R.id.tvDSTLabel);
            tvDSTH = mRootView.findViewById(R.id.tvDSTH);
            tvDSTM = mRootView.findViewById(R.id.tvDSTM);
            edDSTH = mRootView.findViewById(R.id.edDSTH);
            edDSTM = mRootView.findViewById(R.id.edDSTM);
            btnDSTPlusMinus = mRootView.findViewById(R.id.btnDSTPlusMinus);

            tvTimeEntryResult1 = mRootView.findViewById(R.id.tvTimeEntryResult);
            tvTimeEntryResult2 = mRootView.findViewById(R.id.tvTimeEntryResult2);



            dmsLatitude.setPrimaryColor(getResources().getColor(R.color.white))
                    .setAccentColor(getResources().getColor(R.color.colorAccent));
            dmsLongitude.setPrimaryColor(getResources().getColor(R.color.white))
                    .setAccentColor(getResources().getColor(R.color.colorAccent));

            tvTimeEntryResult1.setVisibility(View.VISIBLE);
            tvTimeEntryResult1.setText("");
            tvTimeEntryResult2.setVisibility(View.VISIBLE);
            tvTimeEntryResult2.setText("");

            tvTimeZoneH.setText(":");
            tvTimeZoneM.setText("");
            // The tag, "P" or "M", is the sign of the offset; the icon only shows it.
            btnPlusMinus.setTag("P");

            tvDSTH.setText(":");
            tvDSTM.setText("");
            btnDSTPlusMinus.setTag("P");

            //labels
            tvTimezoneLabel.setText("Time Zone");
            tvDSTLabel.setText("DST Offset");
            tvTimeEntryLabel1.setText("Local Time");
            tvTimeEntryLabel2.setText("UTC Time");

            //set titles
            tvConversionName.setText(mTitle);

            //btn reset
            btnResetConversion.setColorFilter(Color.WHITE);
            btnResetConversion.setOnClickListener(this);

            //btn load from map
            btnPickFromMap.setOnClickListener(this);

            //pbLoadingUTC
            pbUTCLoading.setVisibility(View.GONE);

            // Both coordinate widgets share one handler, which starts a lookup or zeros the target
            // field.
            dmsLatitude.setOnChangeListener(view -> onChangeLatLngInputs(view));
            dmsLongitude.setOnChangeListener(view -> onChangeLatLngInputs(view));
            edTimeZoneH.addTextChangedListener(mTextWatcherTimeZone);
            edTimeZoneM.addTextChangedListener(mTextWatcherTimeZone);
            edDSTH.addTextChangedListener(mTextWatcherDST);
            edDSTM.addTextChangedListener(mTextWatcherDST);


            edTimeEntryValue1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Padding happens before the guard check, so the bracketed display follows
                    // even programmatic writes such as loadValues restoring "0000".
                    String sHourMinute = edTimeEntryValue1.getText().toString();
                    int length = sHourMinute.length();

                    // Left-pads to four digits for display only: "93" shows as "[0093]" while the
                    // field keeps "93".
                    for(int i=length; i<4; i++) {
                        sHourMinute = "0" + sHourMinute;
                    }
                    tvTimeEntryResult1.setText("["+sHourMinute+"]");

                    if(!mAllowChanges) return;

                    CalculateToWhat = "UTC";
                    // With no zone known yet, the lookup path runs instead of a calculation that
                    // would use the -1 marker.
                    if(mRawOffset == -1) onChangeLatLngInputs(edTimeEntryValue1);
                    else calculateResult();
                }
            });


            edTimeEntryValue2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String sHourMinute = edTimeEntryValue2.getText().toString();
                    int length = sHourMinute.length();

                    for(int i=length; i<4; i++) {
                        sHourMinute = "0" + sHourMinute;
                    }
                    tvTimeEntryResult2.setText("["+sHourMinute+"]");

                    if(!mAllowChanges) return;

                    // Same as the local watcher, but it turns the direction to local time.
                    CalculateToWhat = "LOCL";
                    if(mRawOffset == -1) onChangeLatLngInputs(edTimeEntryValue2);
                    else calculateResult();
                }
            });

            // The sign is flipped before the offset is recomputed, because the tag decides the
            // sign of the result.
            btnPlusMinus.setOnClickListener(view -> {
                if(btnPlusMinus.getTag().toString().equals("M")) {
                    btnPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                    btnPlusMinus.setTag("P");
                }else {
                    btnPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                    btnPlusMinus.setTag("M");
                }

                // Hours and minutes become minutes, then seconds, then take the sign: "05", "30"
                // with tag "M" gives 330 minutes, 19800 seconds, then -19800.
                mRawOffset = (int) (tryParseDouble(edTimeZoneH.getText().toString())*60 + tryParseDouble(edTimeZoneM.getText().toString()));
                mRawOffset = mRawOffset*60; //convert to seconds
                mRawOffset = mRawOffset * (btnPlusMinus.getTag().toString().equals("M") ? -1 : 1);
                calculateResult();
            });

            btnDSTPlusMinus.setOnClickListener(view -> {
                if(btnDSTPlusMinus.getTag().toString().equals("M")) {
                    btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                    btnDSTPlusMinus.setTag("P");
                }else {
                    btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                    btnDSTPlusMinus.setTag("M");
                }

                mDSTOffset = (int) (tryParseDouble(edDSTH.getText().toString())*60 + tryParseDouble(edDSTM.getText().toString()));
                mDSTOffset = mDSTOffset*60; //convert to seconds
                mDSTOffset = mDSTOffset * (btnDSTPlusMinus.getTag().toString().equals("M") ? -1 : 1);
                calculateResult();
            });

            initValues();
            loadValues();

            edTimeEntryValue1.requestFocus();
        }catch (Exception e) {e.printStackTrace();}
    }


    /**
     * One watcher serves both zone fields; either edit rebuilds mRawOffset from both fields and
     * the sign tag, then recalculates.
     */
    private final TextWatcher mTextWatcherTimeZone = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            if(!mAllowChanges) return;

            mRawOffset = (int) (tryParseDouble(edTimeZoneH.getText().toString())*60 + tryParseDouble(edTimeZoneM.getText().toString()));
            mRawOffset = mRawOffset*60; //convert to seconds
            mRawOffset = mRawOffset * (btnPlusMinus.getTag().toString().equals("M") ? -1 : 1);

            calculateResult();
        }
    };

    /**
     * Same as the zone watcher, for the DST fields, the DST sign button and mDSTOffset.
     */
    private final TextWatcher mTextWatcherDST = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            if(!mAllowChanges) return;

            mDSTOffset = (int) (tryParseDouble(edDSTH.getText().toString())*60 + tryParseDouble(edDSTM.getText().toString()));
            mDSTOffset = mDSTOffset*60; //convert to seconds
            mDSTOffset = mDSTOffset * (btnDSTPlusMinus.getTag().toString().equals("M") ? -1 : 1);

            calculateResult();
        }
    };


    /**
     * Called on coordinate edits, on map results and by the time watchers while no zone is known.
     * It either zeros the target time at once or schedules a lookup whose response fills the
     * offsets and calculates.
     */
    private void onChangeLatLngInputs(View view) {
        try {
            if(!mAllowChanges) return;

            try {
                // Closed first, so filling the empty local field does not run its watcher, which
                // would turn the direction to UTC.
                mAllowChanges = false;

                if(edTimeEntryValue1.getText().toString().isEmpty())
                    edTimeEntryValue1.setText("0000");

                double lat = dmsLatitude.getLocation();
                double lng = dmsLongitude.getLocation();

                // A coordinate of exactly 0.0 on either axis is taken as not set; no lookup is
                // made and the field being computed shows "0000".
                if(lat == 0.0 || lng == 0.0) {
                    pbUTCLoading.setVisibility(View.GONE);
                    mHandlerTimeZone.removeCallbacks(mHandlerRunnable);

                    if(TextUtils.equals("LOCL", CalculateToWhat)) {
                        edTimeEntryValue1.setText("0000");
                        tvTimeEntryResult1.setText("[0000]");
                    }else {
                        edTimeEntryValue2.setText("0000");
                        tvTimeEntryResult2.setText("[0000]");
                    }

                    //save values, as the two fields now show them
                    saveValues(edTimeEntryValue1.getText().toString(), edTimeEntryValue2.getText().toString(), lat, lng, mRawOffset, mDSTOffset);

                    return;
                }

                mCurrentLat = lat;
                mCurrentLon = lng;

                // Each change cancels the pending request and posts a new one, so a run of edits
                // within two seconds yields a single lookup with the last coordinates.
                pbUTCLoading.setVisibility(View.VISIBLE);
                mHandlerTimeZone.removeCallbacks(mHandlerRunnable);
                mHandlerTimeZone.postDelayed(mHandlerRunnable, 2000);

            }catch (Exception e) {e.printStackTrace();} finally {
                mAllowChanges = true;
            }
        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Fills whichever field CalculateToWhat names from the other field and the two offsets, then
     * saves. The guard stays closed throughout, so writing the result field does not run its
     * watcher, which would turn the direction around and recalculate.
     */
    private void calculateResult() {
        try {
            mAllowChanges = false;
            pbUTCLoading.setVisibility(View.GONE);

            double lat = dmsLatitude.getLocation();
            double lng = dmsLongitude.getLocation();

            if(TextUtils.equals("LOCL", CalculateToWhat)) {

                //UTC TIME
                String sUTCTime = edTimeEntryValue2.getText().toString();
                if(sUTCTime.isEmpty()) sUTCTime = "0";
                // The entry is read as HHMM digits: "0930" parses to 930, giving minute 30 and
                // hour 9. Text that does not parse throws, lands in the catch, and the finally
                // still reopens the guard.
                int utcTime = Integer.parseInt(sUTCTime);
                int utctimeMin = utcTime%100;
                int utctimeHur = (utcTime/100);

                if(lat == 0.0 || lng == 0.0) {
                    edTimeEntryValue1.setText("0000");
                    tvTimeEntryResult1.setText("[0000]");

                    //save values
                    saveValues("0000", sUTCTime, lat, lng, mRawOffset, mDSTOffset);

                    return;
                }

                //LOCAL TIME
                int ltime = (utctimeHur*60*60) + (utctimeMin*60) + mRawOffset + mDSTOffset; // (+) time Zone offset and (+) DST offset to calculate LOCAL time
                // One wrap of 86400 brings the sum back into a single day whenever it lies within
                // one day either side: 88200 becomes 1800, which is 00:30.
                if(ltime >= 86400) ltime = ltime - 86400;
                if(ltime < 0) ltime = ltime + 86400;

                // Minutes first, then hours from whole minutes: 1800 seconds is 30 minutes, so
                // minute 30 and hour 0.
                int ltimeMin = ((ltime/60))%60;
                int ltimeHur = ((ltime/60)-ltimeMin)/60;

                // Each part is zero-padded to two digits, so hour 0 and minute 30 give "0030".
                String sL = (ltimeHur <= 9 ? "0" : "") + ltimeHur + "" + (ltimeMin <= 9 ? "0" : "") + ltimeMin;

                edTimeEntryValue1.setText(sL);
                tvTimeEntryResult1.setText("[" + sL + "]");

                //save values
                saveValues(sL, sUTCTime, lat, lng, mRawOffset, mDSTOffset);

            }else {
                //LOCAL TIME
                String sLTime = edTimeEntryValue1.getText().toString();
                if (sLTime.isEmpty()) sLTime = "0";
                int ltime = Integer.parseInt(sLTime);
                int ltimeMin = (ltime%100);
                int ltimeHur = (ltime/100);

                if(lat == 0.0 || lng == 0.0) {
                    edTimeEntryValue2.setText("0000");
                    tvTimeEntryResult2.setText("[0000]");

                    //save values
                    saveValues(sLTime, "0000", lat, lng, mRawOffset, mDSTOffset);

                    return;
                }

                //UTC TIME
                int utcTime = (ltimeHur*60*60) + (ltimeMin*60) - mRawOffset - mDSTOffset; // (-) time Zone offset and (-) DST offset to calculate UTC time
                // -1800 wraps to 84600, which the steps below split into hour 23 and minute 30,
                // giving "2330".
                if(utcTime < 0) utcTime = utcTime + 86400;
                if(utcTime >= 86400) utcTime = utcTime - 86400;

                int utctimeMin = ((utcTime/60))%60;
                int utctimeHur = ((utcTime/60)-utctimeMin)/60;

                String sUTC = (utctimeHur <= 9 ? "0" : "") + utctimeHur + "" + (utctimeMin <= 9 ? "0" : "") + utctimeMin;

                edTimeEntryValue2.setText(sUTC);
                tvTimeEntryResult2.setText("[" + sUTC + "]");

                //save values
                saveValues(sLTime, sUTC, lat, lng, mRawOffset, mDSTOffset);
            }
        }catch (Exception e) {e.printStackTrace();} finally {
            mAllowChanges = true;
        }
    }

    /**
     * Restores this conversion's saved state with the guard closed; missing keys give -1 offsets,
     * "0000" times and 0.0 coordinates. Coordinate writes made here reach the listeners while the
     * guard is closed, so no lookup starts.
     */
    private void loadValues() {
        try {
            Pref mPref = Pref.init(mContext);
            mAllowChanges = false;

            mRawOffset = mPref.getInt("TIME_CNV_" + ID + "_OFFSET", -1);
            mDSTOffset = mPref.getInt("TIME_CNV_" + ID + "_DSTOFFSET", -1);

            // The sign of the first element of getOffsets picks the sign button, and the absolute
            // values of the first two elements fill the hour and minute fields.
            int[] arr = getOffsets(mRawOffset);
            if(arr[0] < 0) {
                btnPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                btnPlusMinus.setTag("M");
            }else {
                btnPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                btnPlusMinus.setTag("P");
            }
            edTimeZoneH.setText(String.format(Locale.getDefault(), "%02d", Math.abs(arr[0])));
            edTimeZoneM.setText(String.format(Locale.getDefault(), "%02d", Math.abs(arr[1])));

            arr = getOffsets(mDSTOffset);
            if(arr[0] < 0) {
                btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                btnDSTPlusMinus.setTag("M");
            }else {
                btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                btnDSTPlusMinus.setTag("P");
            }
            edDSTH.setText(String.format(Locale.getDefault(), "%02d", Math.abs(arr[0])));
            edDSTM.setText(String.format(Locale.getDefault(), "%02d", Math.abs(arr[1])));

            // Filling the time fields runs their watchers, which with the guard closed only
            // refresh the bracketed display.
            edTimeEntryValue1.setText(mPref.getString("TIME_CNV_" + ID + "_LOCAL", "0000"));
            edTimeEntryValue2.setText(mPref.getString("TIME_CNV_" + ID + "_UTC", "0000"));

            dmsLatitude.setLocation(mPref.getFloat("TIME_CNV_" + ID + "_LAT", 0.0f));
            dmsLongitude.setLocation(mPref.getFloat("TIME_CNV_" + ID + "_LON", 0.0f));
        }catch (Exception e) {e.printStackTrace();} finally {
            mAllowChanges = true;
        }
    }

    /**
     * Writes every value under "TIME_CNV_" + ID plus a suffix; loadValues reads the same keys back
     * with the same suffixes.
     */
    private void saveValues(String sLocal, String sUTC, double lat, double lng, int intOffset, int dstOffset) {
        try {
            Pref mPref = Pref.init(mContext);

            mPref.setInt("TIME_CNV_" + ID + "_OFFSET", intOffset);
            mPref.setInt("TIME_CNV_" + ID + "_DSTOFFSET", dstOffset);
            mPref.setString("TIME_CNV_" + ID + "_LOCAL", sLocal);
            mPref.setString("TIME_CNV_" + ID + "_UTC", sUTC);

            // Coordinates are saved as float, so reloaded values carry float precision, not
            // double.
            mPref.setFloat("TIME_CNV_" + ID + "_LAT", (float) lat);
            mPref.setFloat("TIME_CNV_" + ID + "_LON", (float) lng);

        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Resets every input to zero with the guard closed, and sets both offsets back to the -1 "no
     * zone" marker so the next time edit starts a lookup. Nothing is saved here.
     */
    private void initValues() {
        try {
            mAllowChanges = false;

            mRawOffset = -1;
            mDSTOffset = -1;
            // A lookup still waiting would fill the zone in again.
            mHandlerTimeZone.removeCallbacks(mHandlerRunnable);

            btnPlusMinus.setImageResource(R.drawable.ic_btn_plus);
            btnPlusMinus.setTag("P");
            edTimeZoneH.setText("00");
            edTimeZoneM.setText("00");
            btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_plus);
            btnDSTPlusMinus.setTag("P");
            edDSTH.setText("00");
            edDSTM.setText("00");

            dmsLatitude.setLocation(0.0);
            dmsLongitude.setLocation(0.0);
            edTimeEntryValue1.setText("0000");
            edTimeEntryValue2.setText("0000");
        }catch (Exception e) {e.printStackTrace();} finally {
            mAllowChanges = true;
        }
    }

    @Override
    public void onClick(View view) {
        try{
            // Only the reset and map buttons are routed here; other views are ignored.
            switch (view.getId()) {
                case R.id.btnResetConversion:
                    initValues();
                    break;

                case R.id.btnPickFromMap:
                    Intent intent = new Intent(mContext, Activity_GoogleMap.class);

                    // The current position is passed to the map only when latitude is nonzero,
                    // matching the rule that 0.0 means not set.
                    if(dmsLatitude.getLocation() != 0.0) {
                        intent.putExtra("latitude", dmsLatitude.getLocation());
                        intent.putExtra("longitude", dmsLongitude.getLocation());
                    }

                    // Started from the activity, so the result for REQUEST_MAP reaches the
                    // activity's onActivityResult first. This fragment sees it only if the
                    // activity passes it on.
                    getActivity().startActivityForResult(intent, Base.REQUEST_MAP);
                    break;
            }
        }catch (Exception e) {e.printStackTrace();}
    }


    @Override
    public boolean onBackPressed() {
        // Clears focus from the coordinate editor before returning to the main screen.
        DialogInput.hideFocus(mContext, dmsLatitude);

        mainFragment.showMain();
        return false;
    }

    @Override
    public void onDestroyView() {
        // A lookup still waiting would write into the views that go here.
        mHandlerTimeZone.removeCallbacks(mHandlerRunnable);
        super.onDestroyView();
    }

    /**
     * Lookup callback: stores both offsets in seconds, mirrors them into the fields and sign
     * buttons, then recalculates in the current direction. Each tag is set before its hour and
     * minute fields because the watchers those writes fire read the tag to sign the offset.
     */
    private GoogleTimezone.Response mAsyncResponse = (dstOffset, rawOffset, timeZoneId, timeZoneName, status) -> {
        try {
            mRawOffset = rawOffset;
            mDSTOffset = dstOffset;

            int[] arr = getOffsets(mRawOffset);
            if(arr[0] < 0) {
                btnPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                btnPlusMinus.setTag("M");
            }else {
                btnPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                btnPlusMinus.setTag("P");
            }
            edTimeZoneH.setText(String.format(Locale.getDefault(), "%02d", Math.abs(arr[0])));
            edTimeZoneM.setText(String.format(Locale.getDefault(), "%02d", Math.abs(arr[1])));

            arr = getOffsets(mDSTOffset);
            if(arr[0] < 0) {
                btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                btnDSTPlusMinus.setTag("M");
            }else {
                btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                btnDSTPlusMinus.setTag("P");
            }
            edDSTH.setText(String.format(Locale.getDefault(), "%02d", Math.abs(arr[0])));
            edDSTM.setText(String.format(Locale.getDefault(), "%02d", Math.abs(arr[1])));

            calculateResult();

        }catch (Exception e) {e.printStackTrace();}
    };

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment.
     */
    private Handler mHandlerTimeZone = new Handler();
    /**
     * Reads mCurrentLat and mCurrentLon when it runs, not when it is posted, and hands the reply
     * to mAsyncResponse.
     */
    private Runnable mHandlerRunnable = () -> GoogleTimezone.get("YOUR_GOOGLE_API_KEY", mCurrentLat, mCurrentLon, mAsyncResponse);


    /**
     * Handles the map result only when the activity passes it on; other request codes go straight
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == Base.REQUEST_MAP && resultCode == Activity.RESULT_OK) {
                try {
                    // Both coordinates are written with the guard closed, so neither write starts
                    // a lookup of its own; the single call below then starts one with the pair.
                    // Missing extras read as 0.0, which takes the not-set path.
                    mAllowChanges = false;

                    dmsLatitude.setLocation(data.getDoubleExtra("latitude", 0.0));
                    dmsLongitude.setLocation(data.getDoubleExtra("longitude", 0.0));
                }catch (Exception e) {e.printStackTrace();} finally {
                    mAllowChanges = true;
                }
                onChangeLatLngInputs(dmsLatitude);
            }
            // Exceptions here, including any from the superclass call, are swallowed without
            // logging.
            super.onActivityResult(requestCode, resultCode, data);
        }catch (Exception ignored) { }
    }
}
