/*
 * Works out dawn and dusk for a chosen coordinate and date, and shows each as local and UTC HHMM
 * text. When a coordinate edit settles, a Google time zone lookup runs, and its answer fills the
 * zone and DST fields. onChangeInputs then calls a JavaScript function in a WebView page loaded
 * from the app assets. The page answers through a WebView_Interface callback, which shifts the
 * times to local time, derives UTC from them and saves everything in Pref under keys tied to this
 * instance's id. All handlers share the mAllowChanges flag, so updates made in code do not set off
 * further recalculation, and they share the offsets held in seconds in mRawOffset and mDSTOffset.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.webview.WebView_Client;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.webview.WebView_Interface;
import com.fendaria.aviationadvocate.utils.DateUtils;
import com.fendaria.aviationadvocate.utils.DialogInput;
import com.fendaria.aviationadvocate.utils.Pref;

import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the click listener for the reset, map, date and both sign buttons, and onClick tells
 * them apart by view id.
 */
public class Fragment_Daylight extends Fragment_Base implements View.OnClickListener {

    /**
     * Re-entry guard shared by every handler. Code that sets views itself lowers it so watchers
     * and change listeners return early, and each such block raises it again in a finally, which
     * also runs on an early return.
     */
    private boolean        mAllowChanges                      = true;
    private TextView       tvConversionName;
    private ImageButton    btnResetConversion;
    private DMSEdit dmsLatitude, dmsLongitude;
    private TextView       tvDateEntryLabel;
    private EditText       edDateEntryValue;
    private Button         btnPickFromMap;
    private ProgressBar        pbUTCProgress;
    private TextView       edDayLightStartLocal, edDayLightEndLocal,
                           edDayLightStartUTC, edDayLightEndUTC;
    private WebView wvCalculations;

    private String         mTitle = "";
    /**
     * Numeric id taken from the fragment arguments and built into every preference key, so each
     * conversion instance keeps its own saved location, date, offsets and times.
     */
    private int             ID = 0;
    /**
     * Coordinates copied when a lookup is scheduled, so the delayed runnable asks about the
     * position as it was at the last change.
     */
    private double mCurrentLat = 0, mCurrentLon = 0;
    WebView_Client mWebView_Client;
    WebView_Interface mWebView_Interface;

    private TextView       tvTimezoneLabel, tvTimeZoneH, tvTimeZoneM;
    private EditText       edTimeZoneH, edTimeZoneM;
    private ImageButton    btnPlusMinus;

    private TextView       tvDSTLabel, tvDSTH, tvDSTM;
    private EditText       edDSTH, edDSTM;
    private ImageButton    btnDSTPlusMinus;

    /**
     * Zone offset in seconds, added to UTC to get local time and subtracted to go back. It starts
     * at -1, which findUTCTime reads as no zone known yet.
     */
    int mRawOffset = -1;
    /**
     * DST offset in seconds, applied on top of the zone offset in both directions of the
     * conversion; it also starts at -1.
     */
    int mDSTOffset = -1;

    /**
     * Answer of the time zone lookup. It stores both offsets and splits each with getOffsets: the
     * first element goes to the hour field and the second to the minute field, each written as two
     * unsigned digits, while the sign goes to the button image and tag.
     */
    private GoogleTimezone.Response mAsyncResponse = (dstOffset, rawOffset, timeZoneId, timeZoneName, status) -> {
        try
        {
            mRawOffset = rawOffset;
            mDSTOffset = dstOffset;

            int[] zone = getOffsets(mRawOffset);
            if(zone[0] < 0)
            {
                btnPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                btnPlusMinus.setTag("M");
            }
            else
            {
                btnPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                btnPlusMinus.setTag("P");
            }

            // mAllowChanges is true here, so each setText fires the matching watcher, which
            // rebuilds the offset from the fields and reruns the calculation. The final call below
            // runs it once more with all four fields filled.
            edTimeZoneH.setText(String.format(Locale.getDefault(), "%02d", Math.abs(zone[0])));
            edTimeZoneM.setText(String.format(Locale.getDefault(), "%02d", Math.abs(zone[1])));


            int[] dst = getOffsets(mDSTOffset);

            if(dst[0] < 0)
            {
                btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                btnDSTPlusMinus.setTag("M");
            }
            else
            {
                btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                btnDSTPlusMinus.setTag("P");
            }

            edDSTH.setText(String.format(Locale.getDefault(), "%02d", Math.abs(dst[0])));
            edDSTM.setText(String.format(Locale.getDefault(), "%02d", Math.abs(dst[1])));

            onChangeInputs(edTimeZoneH);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    };

    /**
     * Rebuilds mRawOffset from the hour and minute fields and the sign tag whenever either zone
     * field changes. init disables these fields, so only text set in code reaches this watcher.
     */
    private final TextWatcher mTextWatcherTimeZone = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try
            {
                if(!mAllowChanges) return;

                // Hours become minutes, the minutes are added, then the total becomes signed
                // seconds. For example, "05" and "30" with tag "M" give (5*60+30)*60 = 19800, then
                // -19800.
                mRawOffset = (int)((tryParseDouble(edTimeZoneH.getText().toString()) * 60) + tryParseDouble(edTimeZoneM.getText().toString()));
                mRawOffset = mRawOffset * 60;
                mRawOffset = mRawOffset * ((btnPlusMinus.getTag().toString().equals("M")) ? -1 : 1);

                onChangeInputs(getView());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    /**
     * Does the same rebuild for mDSTOffset from the DST fields, but runs after the edit instead of
     * during it.
     */
    private final TextWatcher mTextWatcherDST = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            if(!mAllowChanges) return;

            // For example, "01" and "00" with tag "P" give 60 minutes, which is 3600 seconds.
            mDSTOffset = (int)((tryParseDouble(edDSTH.getText().toString()) * 60.0) + tryParseDouble(edDSTM.getText().toString()));
            mDSTOffset = mDSTOffset * 60;
            mDSTOffset = mDSTOffset * ((btnDSTPlusMinus.getTag().toString().equals("M")) ? -1 : 1);

            onChangeInputs(getView());
        }
    };

    /**
     * Debounce timer for the time zone lookup. onChangeLatLngInputs removes the pending runnable
     * before posting a new one, so only the last change within two seconds triggers a request.
     */
    private Handler mHandlerTimeZone = new Handler();
    /**
     * Looks up the zone for the copied coordinates, and the answer arrives through mAsyncResponse.
     */
    private Runnable mHandlerRunnable = () ->
    {
        GoogleTimezone.get("YOUR_GOOGLE_API_KEY", mCurrentLat, mCurrentLon, mAsyncResponse);
    };

    //****************************************************************** Lifecycle *********************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_time_conversions_daylight, null);
        // init has to run before the view is returned, because it wires every view, watcher and
        // the WebView that later handlers use.
        init();

        return mRootView;
    }

    //****************************************************************** Initialization *********************************************************************

    private void init()
    {
        try
        {
            // Title and id come from the arguments. If this throws, the catch at the end skips the
            // rest of init.
            mTitle = getArguments().getString(ARG_TITLE);
            ID = getArguments().getInt(ARG_ID);
            mainFragment.setMainTitle("");

            tvConversionName    = mRootView.findViewById(R.id.tvConversionName);
            btnResetConversion  = mRootView.findViewById(R.id.btnResetConversion);

            dmsLatitude = mRootView.findViewById(R.id.dmsLatitude);
            dmsLongitude = mRootView.findViewById(R.id.dmsLongitude);

            tvDateEntryLabel    = mRootView.findViewById(R.id.tvDateEntryLabel);
            edDateEntryValue    = mRootView.findViewById(R.id.edDateEntryValue);

            edDayLightStartLocal = mRootView.findViewById(R.id.edDayLightStartLocal);
            edDayLightEndLocal = mRootView.findViewById(R.id.edDayLightEndLocal);
            edDayLightStartUTC = mRootView.findViewById(R.id.edDayLightStartUTC);
            edDayLightEndUTC = mRootView.findViewById(R.id.edDayLightEndUTC);
            btnPickFromMap = mRootView.findViewById(R.id.btnPickFromMap);
            pbUTCProgress = mRootView.findViewById(R.id.pbUTCProgress);
            wvCalculations = mRootView.findViewById(R.id.wvCalculations);

            tvTimezoneLabel = mRootView.findViewById(R.id.tvTimezoneLabel);
            tvTimeZoneH = mRootView.findViewById(R.id.tvTimeZoneH);
            tvTimeZoneM = mRootView.findViewById(R.id.tvTimeZoneM);
            edTimeZoneH = mRootView.findViewById(R.id.edTimeZoneH);
            edTimeZoneM = mRootView.findViewById(R.id.edTimeZoneM);
            btnPlusMinus = mRootView.findViewById(R.id.btnPlusMinus);

            // The zone fields and their sign button are read-only for the user; only the lookup
            // answer and saved values fill them.
            edTimeZoneH.setEnabled(false);
            edTimeZoneM.setEnabled(false);
            btnPlusMinus.setEnabled(false);

            tvDSTLabel = mRootView.findViewById(R.id.tvDSTLabel);
            tvDSTH = mRootView.findViewById(R.id.tvDSTH);
            tvDSTM = mRootView.findViewById(R.id.tvDSTM);
            edDSTH = mRootView.findViewById(R.id.edDSTH);
            edDSTM = mRootView.findViewById(R.id.edDSTM);
            btnDSTPlusMinus = mRootView.findViewById(R.id.btnDSTPlusMinus);

            dmsLatitude.setPrimaryColor(getResources().getColor(R.color.white)).setAccentColor(getResources().getColor(R.color.colorAccent));
            dmsLongitude.setPrimaryColor(getResources().getColor(R.color.white)).setAccentColor(getResources().getColor(R.color.colorAccent));

            tvTimeZoneH.setText(":");
            tvTimeZoneM.setText("");
            // The tags "P" and "M" carry the sign. The watchers, onClick and the lookup answer
            // read them, so the tags are set before any watcher is attached.
            btnPlusMinus.setTag("P");

            tvDSTH.setText(":");
            tvDSTM.setText("");
            btnDSTPlusMinus.setTag("P");

            tvTimezoneLabel.setText("Time Zone");
            tvDSTLabel.setText("DST Offset");
            tvConversionName.setText(mTitle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                edDateEntryValue.setCompoundDrawableTintList(ColorStateList.valueOf(getResources().getColor(R.color.dark_blue)));
            }
            btnResetConversion.setColorFilter(Color.WHITE);

            btnResetConversion.setOnClickListener(this);
            btnPickFromMap.setOnClickListener(this);

            pbUTCProgress.setVisibility(View.GONE);

            // Both coordinate edits share one handler, which schedules the zone lookup.
            dmsLatitude.setOnChangeListener(this::onChangeLatLngInputs);
            dmsLongitude.setOnChangeListener(this::onChangeLatLngInputs);

            edDateEntryValue.setOnClickListener(this);
            btnPlusMinus.setOnClickListener(this);
            btnDSTPlusMinus.setOnClickListener(this);

            edTimeZoneH.addTextChangedListener(mTextWatcherTimeZone);
            edTimeZoneM.addTextChangedListener(mTextWatcherTimeZone);
            edDSTH.addTextChangedListener(mTextWatcherDST);
            edDSTM.addTextChangedListener(mTextWatcherDST);

            // Javascript Calculation
            wvCalculations.getSettings().setJavaScriptEnabled(true);
            // The page below loads from a file URL, and these settings let its scripts reach other
            // file URLs.
            wvCalculations.getSettings().setAllowUniversalAccessFromFileURLs(true);
            wvCalculations.getSettings().setAllowFileAccessFromFileURLs(true);

            // Attach interface with javascript
            mWebView_Interface = new WebView_Interface(mContext, (calDawn, calDusk) ->
            {
                // The page reports dawn and dusk as Calendars. Posting to the start-time view with
                // a 100 ms delay runs the update on the main thread's queue, where views may be
                // touched.
                edDayLightStartLocal.postDelayed(() -> {

                        double lat = dmsLatitude.getLocation();
                        double lon = dmsLongitude.getLocation();

                        String localDate = edDateEntryValue.getText().toString();

                        // Adding zone plus DST seconds gives local clock time. With 3600 and 3600,
                        // a dawn reported as 04:30 becomes 06:30.
                        calDawn.add(Calendar.SECOND, mRawOffset + mDSTOffset);
                        calDusk.add(Calendar.SECOND, mRawOffset + mDSTOffset);

                        int startHour = calDawn.get(Calendar.HOUR_OF_DAY);
                        int startMin = calDawn.get(Calendar.MINUTE);
                        int endHour = calDusk.get(Calendar.HOUR_OF_DAY);
                        int endMin = calDusk.get(Calendar.MINUTE);
                        // HHMM has no colon: hour 6 and minute 5 give "0605", the form findUTCTime
                        // parses back.
                        String timeStart = String.format(Locale.getDefault(), "%02d", startHour) + String.format(Locale.getDefault(), "%02d", startMin);
                        String timeEnd = String.format(Locale.getDefault(), "%02d", endHour) + String.format(Locale.getDefault(), "%02d", endMin);

                        edDayLightStartLocal.setText(timeStart);
                        edDayLightEndLocal.setText(timeEnd);

                        // UTC is derived from the local texts set just above, so this call must
                        // come after them.
                        findUTCTime();

                        // Coordinates and date are read when the callback runs, so the saved
                        // values match the screen at that moment.
                        saveValues(lat, lon, localDate, timeStart, timeEnd);
                },100);
            });
            // The page calls this object by the name "Android".
            wvCalculations.addJavascriptInterface(mWebView_Interface, "Android");

            mWebView_Client = new WebView_Client(mContext, null);
            wvCalculations.setWebViewClient(mWebView_Client);

            // onChangeInputs later calls calculateDaylights by loading a javascript: URL into this
            // same WebView.
            wvCalculations.loadUrl("file:///android_asset/daylight_suncalc/suncalc.html");

            // Defaults come first, then saved values overwrite them. No calculation runs here, so
            // the screen shows the stored times and their UTC form until an input changes.
            initValues();
            loadValues();

            edDateEntryValue.requestFocus();

            // The result fields are output only.
            edDayLightStartLocal.setEnabled(false);
            edDayLightEndLocal.setEnabled(false);
            edDayLightStartUTC.setEnabled(false);
            edDayLightEndUTC.setEnabled(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //****************************************************************** Logic Functions *********************************************************************

    private void findUTCTime()
    {
        // Converts each local HHMM text back to UTC by subtracting both offsets, wrapped into one
        // day. While no zone is known, it shows "0000" for both.
        try
        {
            if(mRawOffset == -1)
            {
                edDayLightStartUTC.setText("0000");
                edDayLightEndUTC.setText("0000");
            }
            else
            {
                // Daylight Start UTC
                {
                    String timeStringLocal = edDayLightStartLocal.getText().toString();
                    // Empty text counts as midnight. "0630" parses to 630, giving 30 minutes and 6
                    // hours, which is 6*3600 + 30*60 = 23400 seconds.
                    int timeHHMMLocal = Integer.parseInt(timeStringLocal.isEmpty() ? "0" : timeStringLocal);
                    int timeMinutesLocal = timeHHMMLocal % 100;
                    int timeSecondsLocal = (((timeHHMMLocal / 100) * 60 * 60) + (timeMinutesLocal * 60));
                    // With a zone of 3600 and DST of 3600, 23400 becomes 16200, which is shown as
                    // "0430".
                    int UTCSeconds = timeSecondsLocal - mRawOffset - mDSTOffset;

                    // One add or subtract of 86400 brings a value within a day of the range back
                    // into 0..86399. For example, local 0100 at +7200 gives -3600, then 82800,
                    // shown as "2300".
                    if (UTCSeconds < 0) {
                        UTCSeconds += 24 * 60 * 60;
                    } else if (UTCSeconds >= 24 * 60 * 60) {
                        UTCSeconds -= 24 * 60 * 60;
                    }

                    // For example, 7200 seconds gives 0 minutes and 2 hours, printed as "0200".
                    int minutes = (UTCSeconds / 60) % 60;
                    int hours = ((UTCSeconds / 60) - minutes) / 60;
                    String timeUTC = String.format(Locale.getDefault(), "%02d", hours) + String.format(Locale.getDefault(), "%02d", minutes);
                    edDayLightStartUTC.setText(timeUTC);
                }

                // Daylight End UTC
                {
                    // Same steps as above for the dusk time.
                    String timeStringLocal = edDayLightEndLocal.getText().toString();
                    int timeHHMMLocal = Integer.parseInt(timeStringLocal.isEmpty() ? "0" : timeStringLocal);
                    int timeMinutesLocal = timeHHMMLocal % 100;
                    int timeSecondsLocal = (((timeHHMMLocal / 100) * 60 * 60) + (timeMinutesLocal * 60));
                    int UTCSeconds = timeSecondsLocal - mRawOffset - mDSTOffset;

                    if (UTCSeconds < 0) {
                        UTCSeconds += 24 * 60 * 60;
                    } else if (UTCSeconds >= 24 * 60 * 60) {
                        UTCSeconds -= 24 * 60 * 60;
                    }

                    int minutes = (UTCSeconds / 60) % 60;
                    int hours = ((UTCSeconds / 60) - minutes) / 60;
                    String timeUTC = String.format(Locale.getDefault(), "%02d", hours) + String.format(Locale.getDefault(), "%02d", minutes);
                    edDayLightEndUTC.setText(timeUTC);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles coordinate edits. If a coordinate is missing, it drops any pending lookup and lets
     * onChangeInputs clear the results; otherwise it waits two seconds for edits to settle and
     * then asks for the time zone.
     */
    private void onChangeLatLngInputs(View view)
    {
        try
        {
            if(!mAllowChanges) return;

            try
            {
                // Keeps the start text parseable for findUTCTime.
                if (edDayLightStartLocal.getText().toString().isEmpty())
                {
                    edDayLightStartLocal.setText("0000");
                }

                mAllowChanges = false;
                double lat = dmsLatitude.getLocation();
                double lon = dmsLongitude.getLocation();

                // A coordinate of exactly 0.0 counts as unset, so a point on the equator or the
                // prime meridian is handled as no location.
                if (lat == 0.0 || lon == 0.0)
                {
                    pbUTCProgress.setVisibility(View.GONE);
                    mHandlerTimeZone.removeCallbacks(mHandlerRunnable);

                    // Open again, or onChangeInputs would return without clearing and saving.
                    mAllowChanges = true;
                    onChangeInputs(view);
                }
                else
                {
                    // Wait for new lat & lon value to be stable
                    mCurrentLat = lat;
                    mCurrentLon = lon;

                    // The bar stays visible until onChangeInputs hides it, which the lookup answer
                    // leads to.
                    pbUTCProgress.setVisibility(View.VISIBLE);
                    mHandlerTimeZone.removeCallbacks(mHandlerRunnable);
                    mHandlerTimeZone.postDelayed(mHandlerRunnable, 2000);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Also reached after the inner onChangeInputs call, where the flag is already true
                // again.
                mAllowChanges = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a sun calculation for the current coordinates and date, or clears and saves empty
     * times when any of them is missing. The results come back later through the WebView_Interface
     * callback set up in init.
     */
    private void onChangeInputs(View view)
    {
        try
        {
            if(!mAllowChanges) return;

            try
            {
                pbUTCProgress.setVisibility(View.GONE);
                // Lowered while this runs, so handlers it triggers return early.
                mAllowChanges = false;
                double lat = dmsLatitude.getLocation();
                double lon = dmsLongitude.getLocation();
                String localDate = edDateEntryValue.getText().toString();

                if(lat == 0.0 || lon == 0.0 || TextUtils.isEmpty(localDate))
                {
                    edDayLightStartLocal.setText("");
                    edDayLightEndLocal.setText("");

                    // saveValues
                    saveValues(lat, lon, "", "", "");
                    // The finally below still raises the flag after this return.
                    return;
                }

                // DateUtils turns the shown date into the text passed to the page.
                String date = DateUtils.localToDate(localDate);

                // The date goes in single quotes, while the numbers use Java's default double
                // text, e.g. 51.5 and -0.12.
                wvCalculations.loadUrl("javascript:calculateDaylights('" + date + "', " + lat + ", " + lon + ")");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                mAllowChanges = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //****************************************************************** DB Functions *********************************************************************

    private void loadValues()
    {
        // Restores one instance's state from Pref with the flag down, so none of the setLocation
        // or setText calls start a lookup or calculation.
        try
        {
            Pref pref = Pref.init(mContext);
            mAllowChanges = false;

            // Coordinates come back as floats, the type saveValues writes them with.
            dmsLatitude.setLocation(pref.getFloat("TIME_CNV_" + ID + "_LAT", 0));
            dmsLongitude.setLocation(pref.getFloat("TIME_CNV_" + ID + "_LON", 0));

            // Missing keys give -1, which findUTCTime shows as "0000".
            mRawOffset = pref.getInt("TIME_CNV_" + ID + "_OFFSET_WEB", -1);
            mDSTOffset = pref.getInt("TIME_CNV_" + ID + "_DSTOFFSET_WEB", -1);

            int[] zone = getOffsets(mRawOffset);
            if(zone[0] < 0)
            {
                btnPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                btnPlusMinus.setTag("M");
            }
            else
            {
                btnPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                btnPlusMinus.setTag("P");
            }

            edTimeZoneH.setText(String.format(Locale.getDefault(), "%02d", Math.abs(zone[0])));
            edTimeZoneM.setText(String.format(Locale.getDefault(), "%02d", Math.abs(zone[1])));


            int[] dst = getOffsets(mDSTOffset);
            if(dst[0] < 0)
            {
                btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                btnDSTPlusMinus.setTag("M");
            }
            else
            {
                btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                btnDSTPlusMinus.setTag("P");
            }

            edDSTH.setText(String.format(Locale.getDefault(), "%02d", Math.abs(dst[0])));
            edDSTM.setText(String.format(Locale.getDefault(), "%02d", Math.abs(dst[1])));

            // With no stored date this empties the field, since the default here is "", and
            // replaces the date initValues set.
            edDateEntryValue.setText(pref.getString("TIME_CNV_" + ID + "_DATE", ""));
            edDayLightStartLocal.setText(pref.getString("TIME_CNV_" + ID + "_S", "0000"));
            edDayLightEndLocal.setText(pref.getString("TIME_CNV_" + ID + "_E", "0000"));

            // UTC times are recomputed from the restored local times and offsets, not read from
            // storage.
            findUTCTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            mAllowChanges = true;
        }
    }

    /**
     * Writes the whole state under keys made of "TIME_CNV_", the instance id and a suffix. The
     * offsets come from the fields, and everything else comes from the arguments.
     */
    private void saveValues(double lat, double lon, String date, String daylightStart, String daylightEnd)
    {
        try
        {
            Pref pref = Pref.init(mContext);

            pref.setFloat("TIME_CNV_" + ID + "_LAT", (float)lat);
            pref.setFloat("TIME_CNV_" + ID + "_LON", (float)lon);
            pref.setInt("TIME_CNV_" + ID + "_OFFSET_WEB", mRawOffset);
            pref.setInt("TIME_CNV_" + ID + "_DSTOFFSET_WEB", mDSTOffset);
            pref.setString("TIME_CNV_" + ID + "_DATE", date);
            pref.setString("TIME_CNV_" + ID + "_S", daylightStart);
            pref.setString("TIME_CNV_" + ID + "_E", daylightEnd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*****************************************************************************************************************************
     **************************************************** All Event Handles *****************************************************
     *****************************************************************************************************************************/

    private void initValues()
    {
        // Resets offsets, coordinates, sign buttons and result times, and puts today's date from
        // DateUtils in the date field. Only the screen and fields change, since Pref is not
        // written here.
        try
        {
            // With the flag down, the zone and DST watchers do not rebuild offsets while the
            // fields are zeroed.
            mAllowChanges = false;

            mRawOffset = -1;
            mDSTOffset = -1;
            // A lookup still waiting would fill the zone in again.
            mHandlerTimeZone.removeCallbacks(mHandlerRunnable);

            dmsLatitude.setLocation(0.0);
            dmsLongitude.setLocation(0.0);

            edTimeZoneH.setText("00");
            edTimeZoneM.setText("00");
            edDSTH.setText("00");
            edDSTM.setText("00");
            btnPlusMinus.setImageResource(R.drawable.ic_btn_plus);
            btnPlusMinus.setTag("P");
            btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_plus);
            btnDSTPlusMinus.setTag("P");

            edDateEntryValue.setText(DateUtils.getLocalDate());

            edDayLightStartLocal.setText("0000");
            edDayLightEndLocal.setText("0000");

            edDayLightStartUTC.setText("0000");
            edDayLightEndUTC.setText("0000");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            mAllowChanges = true;
        }
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                // Reset clears the screen, and stored values stay until the next saveValues.
                case R.id.btnResetConversion:
                    initValues();
                    break;

                // The chosen text is set with the flag down, then one calculation runs for the new
                // date.
                case R.id.edDateEntryValue:
                    DateUtils.pickDate(null, edDateEntryValue.getText().toString(), mContext, (date, dateStr) -> {
                        try
                        {
                            mAllowChanges = false;
                            edDateEntryValue.setText(dateStr);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            mAllowChanges = true;
                        }

                        onChangeInputs(edDateEntryValue);
                    });
                    break;

                case R.id.btnPickFromMap:
                    Intent intent = new Intent(mContext, Activity_GoogleMap.class);
                    // The map opens on the current point only when a latitude is set, and both
                    // values are passed together.
                    if(dmsLatitude.getLocation() != 0)
                    {
                        intent.putExtra("latitude", dmsLatitude.getLocation());
                        intent.putExtra("longitude", dmsLongitude.getLocation());
                    }
                    // Started from the activity, so the result reaches this fragment only if the
                    // activity passes it on.
                    getActivity().startActivityForResult(intent, Base.REQUEST_MAP);
                    break;

                case R.id.btnPlusMinus:
                    if(btnPlusMinus.getTag().toString().equals("M"))
                    {
                        btnPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                        btnPlusMinus.setTag("P");
                    }
                    else
                    {
                        btnPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                        btnPlusMinus.setTag("M");
                    }

                    // Flipping the sign rebuilds the offset from the fields: "03" and "00"
                    // switched to "M" give -10800.
                    mRawOffset = (int)((tryParseDouble(edTimeZoneH.getText().toString()) * 60.0) + tryParseDouble(edTimeZoneM.getText().toString()));
                    mRawOffset = mRawOffset * 60;
                    mRawOffset = mRawOffset * ((btnPlusMinus.getTag().toString().equals("M")) ? -1 : 1);

                    onChangeInputs(v);
                    break;

                case R.id.btnDSTPlusMinus:
                    if(btnDSTPlusMinus.getTag().toString().equals("M"))
                    {
                        btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_plus);
                        btnDSTPlusMinus.setTag("P");
                    }
                    else
                    {
                        btnDSTPlusMinus.setImageResource(R.drawable.ic_btn_minus);
                        btnDSTPlusMinus.setTag("M");
                    }

                    // Same rebuild for the DST offset after its sign flips.
                    mDSTOffset = (int)((tryParseDouble(edDSTH.getText().toString()) * 60.0) + tryParseDouble(edDSTM.getText().toString()));
                    mDSTOffset = mDSTOffset * 60;
                    mDSTOffset = mDSTOffset * ((btnDSTPlusMinus.getTag().toString().equals("M")) ? -1 : 1);

                    onChangeInputs(v);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Clears focus from the latitude edit before the main view is shown again.
        DialogInput.hideFocus(mContext, dmsLatitude);
        mainFragment.showMain();
        return false;
    }

    @Override
    public void onDestroyView()
    {
        // A lookup still waiting would write into the views that go here.
        mHandlerTimeZone.removeCallbacks(mHandlerRunnable);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // Only a successful map pick is handled, and all results still go to the superclass
            // below.
            if(requestCode == Base.REQUEST_MAP && resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // Both coordinates are set with the flag down, so change callbacks from the
                    // edits return early. The single call after this block then starts one lookup
                    // for the pair.
                    mAllowChanges = false;
                    // Missing extras give 0, which onChangeLatLngInputs treats as unset.
                    dmsLatitude.setLocation(data.getDoubleExtra("latitude", 0));
                    dmsLongitude.setLocation(data.getDoubleExtra("longitude", 0));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mAllowChanges = true;
                }

                onChangeLatLngInputs(dmsLatitude);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
