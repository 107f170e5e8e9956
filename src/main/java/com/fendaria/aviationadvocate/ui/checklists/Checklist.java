/*
 * Shows the audio checklist items of one checklist group as tiles in two columns and plays them
 * through a bound Service_Player. It also lets the user switch groups, record or re-record an
 * item's audio, import files, and reorder, rename or delete items in an edit list. Items are
 * loaded from the database into alChecklistItems, and each item gets a ListItem tile at the same
 * index in alChecklistItemsViews. The service reports play, pause, song and completion events by
 * position through MediaInterface, and a 100 ms handler task updates the progress bar of the
 * current tile. Recording runs in the recorder activity under request code 100, and
 * onActivityResult matches the result using currentRecordingID and currentRecordingFile, which are
 * kept across recreation.
 */
package com.fendaria.aviationadvocate.ui.checklists;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.Table_ChecklistItems;
import com.fendaria.aviationadvocate.db.Table_Checklists;
import com.fendaria.aviationadvocate.services.Service_Player;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.ui.Login;
import com.fendaria.aviationadvocate.utils.DialogInput;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.utils.TimeParts;
import com.fendaria.aviationadvocate.weather.Lib_Common;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;
import com.mixiaoxiao.fastscroll.helper.SimpleItemTouchHelperCallback;

import java.io.File;
import java.util.ArrayList;

public class Checklist extends Base {
    /**
     * Set in onCreate to the "checklist_audio" folder under the app's external files directory.
     * recordNewAudio and ListItem build file paths against it, so it is empty until onCreate
     * reaches that step.
     */
    public static String AUDIO_FILE_DIR = "";

    /**
     * Created lazily by initializeColorStateLists on the first getIconDrawableByState call. They
     * are static, so every instance shares them, and they are resolved from the first context
     * passed in.
     */
    private static ColorStateList sColorStateActive;
    private static ColorStateList sColorStatePlaying;
    private static ColorStateList sColorStateComplete;
    /**
     * Tile states, stored in ListItem.STATE and used to pick the tile's icon and progress
     * drawable. Service callbacks move a tile to PLAYING, PAUSED or COMPLETE. A tap on a COMPLETE
     * tile sets it back to PLAYABLE.
     */
    public static final int STATE_PLAYABLE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_COMPLETE = 4;


    LinearLayout llCheckList, llPlayerControls, llEditorControls;
    ScrollView svCheckList;
    FastScrollRecyclerView rvCheckList;
    TextView tvChecklistGroupName;
    ImageButton btnImportFiles, btnPlayAll, btnReset, btnRecord, btnOptions;
    ProgressDialog progressDialog;
    Table_Checklists mCheckLists;
    /**
     * Group whose items are shown. loadChecklistGroups overwrites it with the database default, so
     * callers that must keep the current group save it first.
     */
    int mCurrentChecklistGroupID = 0;
    /**
     * Index into alChecklistItems and alChecklistItemsViews of the item the player is working on,
     * or -1 for none. The update methods return early on a negative index.
     */
    int mCurrentCheckListItemIndex = -1;
    ArrayList<Table_Checklists> alChecklists;
    ArrayList<Table_ChecklistItems> alChecklistItems;
    /**
     * Parallel to alChecklistItems, index for index. It is rebuilt only by resetCheckLists in
     * player mode.
     */
    ArrayList<ListItem> alChecklistItemsViews;

    private boolean mBound = false;
    /**
     * Stays null until onServiceConnected runs, which is why several callers wrap pause() in a
     * try.
     */
    private Service_Player mService = null;
    /**
     * Created with the activity, so it posts to the main thread, where the tile views can be
     * touched.
     */
    private Handler mHandler = new Handler();

    /**
     * Built once, on the first prepareEditView call, around alChecklistsEdit. That list is
     * refilled in place afterwards so the adapter keeps the same reference.
     */
    private RecyclerListAdapter<Table_ChecklistItems> raChecklistsEdit;
    private ArrayList<Table_ChecklistItems> alChecklistsEdit = new ArrayList<>();

    /**
     * Target of the running recording. An ID of 0 means a new item, and an ID above 0 means the
     * item being re-recorded. Both values are saved across recreation and cleared in
     * onActivityResult.
     */
    private File currentRecordingFile;
    private int currentRecordingID = 0;

    /**
     * True only after AndroidAudioConverter.load succeeds. Until then recordNewAudio shows
     * recordingError in a toast instead of recording.
     */
    boolean recordingPossible = false;
    String recordingError = "";

    /**
     * Flipped only by changeEditMode. It decides which list view is shown and which branch
     * resetCheckLists takes.
     */
    boolean EditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Lib_Common.check fails, the activity closes before any layout is set.
        if (!Lib_Common.check(this)) {
            finish();
            return;
        }
        setContainerView(R.layout.activity_checklist, true);
        setMenu(0);
        // When bContinueApp is false, setup stops here, leaving views, lists and the service
        // binding unset.
        if (!bContinueApp) {
            return;
        }
        setSubTitle(0);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A screen made again while the recorder was open still knows what the recording is for.
        if (savedInstanceState != null) {
            currentRecordingID = savedInstanceState.getInt("currentRecordingID");
            String recordingFile = savedInstanceState.getString("currentRecordingFile");
            if (recordingFile != null) currentRecordingFile = new File(recordingFile);
        }

        // All remaining setup shares one try. An exception at any step silently skips every later
        // step, including the service binding.
        try {
            btnCloseActivity.setVisibility(View.VISIBLE);

            File FolderPrefBase = new File(getExternalFilesDir(null), "checklist_audio");
            // mkdirs is harmless when the folder already exists.
            FolderPrefBase.mkdirs();
            AUDIO_FILE_DIR = FolderPrefBase.getAbsolutePath();

            mCheckLists = new Table_Checklists();
            alChecklists = new ArrayList<>();
            alChecklistItems = new ArrayList<>();
            alChecklistItemsViews = new ArrayList<>();
            tvChecklistGroupName = findViewById(R.id.tvChecklistGroupName);
            btnImportFiles = findViewById(R.id.btnImportFiles);
            btnPlayAll = findViewById(R.id.btnPlayAll);
            btnReset = findViewById(R.id.btnReset);
            btnRecord = findViewById(R.id.btnRecord);
            btnOptions = findViewById(R.id.btnOptions);
            svCheckList = findViewById(R.id.svCheckList);
            llCheckList = findViewById(R.id.llCheckList);
            llPlayerControls = findViewById(R.id.llPlayerControls);
            llEditorControls = findViewById(R.id.llEditorControls);
            rvCheckList = findViewById(R.id.rvCheckList);

            // Starts in player mode: tiles visible and the edit list hidden, matching EditMode
            // false.
            svCheckList.setVisibility(View.VISIBLE);
            rvCheckList.setVisibility(View.GONE);
            llEditorControls.setVisibility(View.GONE);
            llPlayerControls.setVisibility(View.VISIBLE);

            btnImportFiles.setColorFilter(Color.WHITE);
            btnPlayAll.setColorFilter(Color.WHITE);
            btnReset.setColorFilter(Color.WHITE);
            btnOptions.setColorFilter(Color.WHITE);

            // This also sets mCurrentChecklistGroupID to the database default. The intent extra
            // "ID" below replaces it only when present.
            loadChecklistGroups();

            mCurrentChecklistGroupID = getIntent().getIntExtra("ID", mCurrentChecklistGroupID);

            // Tiles are built before the service is bound. mService is still null here, so
            // resetCheckLists skips its pause.
            resetCheckLists(mCurrentChecklistGroupID);

            // Without the permissions the activity finishes before binding. onDestroy then reaches
            // unbindService with nothing bound, inside its try.
            if (!Login.hasSelfPermission(this, Login.PERMISSIONS_ALL)) {
                finish();
                return;
            }

            Intent intent = new Intent(this, Service_Player.class);
            // Binding is asynchronous. mService is set later, in onServiceConnected.
            bindService(intent, mConnection, BIND_AUTO_CREATE);

            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            // The converter's load result decides whether recording is offered at all.
            AndroidAudioConverter.load(this, new ILoadCallback() {
                @Override
                public void onSuccess() {
                    recordingPossible = true;
                    recordingError = "";
                }

                @Override
                public void onFailure(Exception error) {
                    recordingPossible = false;
                    recordingError = error.toString();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Called through setSong once the service is prepared. It marks the tile PLAYING and passes
     * the service's duration and position to refresh(total, current), which also stores a changed
     * duration on the item in the database.
     */
    private void updateSet(int position) {
        if (position < 0) return;

        if (mBound && mService.isPrepared()) {
            long totalDuration = mService.getDuration();
            long currentDuration = mService.getCurrentPosition();

            alChecklistItemsViews.get(position).STATE = STATE_PLAYING;

            alChecklistItemsViews.get(position).refresh(totalDuration, currentDuration);
        }
    }

    /**
     * Used after a completion to show the next item as playable. It does not start playback
     * itself.
     */
    private void updateInit(int position) {
        if (position < 0) return;

        alChecklistItemsViews.get(position).STATE = STATE_PLAYABLE;
        alChecklistItemsViews.get(position).refresh();
    }

    /**
     * Shows the pause icon and tag "2" on the play-all button. fixToCurrentOrientation is later
     * undone by releaseCurrentOrientation in resetCheckLists.
     */
    private void updatePlay(int position) {
        if (position < 0) return;

        btnPlayAll.setImageResource(R.drawable.aar_ic_pause);
        btnPlayAll.setTag("2");

        alChecklistItemsViews.get(position).STATE = STATE_PLAYING;
        alChecklistItemsViews.get(position).refresh();

        fixToCurrentOrientation();
    }

    /**
     * Shows the play icon and tag "1" and marks the tile PAUSED. Tapping another tile calls this
     * for the previous index.
     */
    private void updatePause(int position) {
        if (position < 0) return;

        btnPlayAll.setImageResource(R.drawable.aar_ic_play);
        btnPlayAll.setTag("1");

        alChecklistItemsViews.get(position).STATE = STATE_PAUSED;
        alChecklistItemsViews.get(position).refresh();
    }

    /**
     * Marks the finished tile COMPLETE, so refresh fills its bar to 100 and shows the total time.
     */
    private void updateCompleted(int position) {
        if (position < 0) return;

        btnPlayAll.setImageResource(R.drawable.aar_ic_play);
        btnPlayAll.setTag("1");

        alChecklistItemsViews.get(position).STATE = STATE_COMPLETE;
        alChecklistItemsViews.get(position).refresh();
    }

    /**
     * Re-posts itself every 100 ms between onResume and onPause, and refreshes only the current
     * tile while the service is playing. Exceptions are swallowed, for example while unbound or
     * with index -1. Because postDelayed sits outside the try, the loop keeps running.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (mBound & mService.isPrepared()) {
                    if (mService.isPlaying()) {
                        long totalDuration = mService.getDuration();
                        long currentDuration = mService.getCurrentPosition();

                        alChecklistItemsViews.get(mCurrentCheckListItemIndex).refresh(totalDuration, currentDuration);
                    }
                }
            } catch (Exception e) {
            }
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onResume() {
        // Starts the progress loop. onPause removes it, so no refreshes run while the screen is
        // hidden.
        mHandler.postDelayed(mUpdateTimeTask, 100);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentRecordingID", currentRecordingID);
        // Stores the absolute path, which onCreate turns back into a File.
        if (currentRecordingFile != null) outState.putString("currentRecordingFile", currentRecordingFile.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        try {
            // In a try because binding may never have happened when setup stopped early.
            unbindService(mConnection);
            mBound = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Callbacks for service binding, passed to bindService()
     */
    // Code to manage Service lifecycle.
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // bound to service, now connect it to the ui
            mBound = true;
            Service_Player.LocalBinder binder = (Service_Player.LocalBinder) service;
            mService = binder.getService();
            // Hands the service the callbacks it uses to report state changes by item position.
            mService.setMediaInterface(mMediaInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    private final Service_Player.MediaInterface mMediaInterface = new Service_Player.MediaInterface() {
        @Override
        public void play(int position) {
            updatePlay(position);
        }

        @Override
        public void pause(int position) {
            updatePause(position);
        }

        @Override
        public void setSong(int position) {
            // Song events are ignored until the binding is complete, because updateSet queries the
            // service.
            if (!mBound) {
                return;
            }
            updateSet(position);
        }

        // Marks the finished tile complete and resets the button to play and tag "1". It then
        // moves the index to the next item and marks that item playable. After the last item the
        // index becomes -1, and a later play press maps -1 to 0. Example: with 3 items, item 2
        // completes, 2+1<3 is false, so the index becomes -1.
        @Override
        public void completed(int position) {
            updateCompleted(position);
            btnPlayAll.setTag("1");
            btnPlayAll.setImageResource(R.drawable.aar_ic_play);

            if (mCurrentCheckListItemIndex + 1 < alChecklistItems.size()) {
                mCurrentCheckListItemIndex++;
                updateInit(mCurrentCheckListItemIndex);
            } else {
                mCurrentCheckListItemIndex = -1;
            }
        }
    };

    /**
     * Chooses the file to record into, then launches the recorder activity with request code 100.
     * An audioID of 0 gets a new time-stamped file. For an existing item whose isLibraryAudio is
     * "T", the bundled asset is first copied to a new time-stamped file, and the recording
     * replaces that copy. Otherwise the recording goes into the item's own file in AUDIO_FILE_DIR.
     */
    public void recordNewAudio(final int audioID, String audioFile, String isLibraryAudio) {
        try {
            if (recordingPossible) {
                // If the service is not bound yet, this call throws and the outer catch skips the
                // recording.
                mService.pause();
                currentRecordingID = audioID;
                if (currentRecordingID > 0) {
                    if (TextUtils.equals("T", isLibraryAudio)) {
                        currentRecordingFile = new File(AUDIO_FILE_DIR, "MY_AUDIO_FILE" + System.currentTimeMillis() + ".mp3");
                        // The asset path is built under "checklist_default/" from the item's
                        // stored file name.
                        copyAssetTo(mContext, "checklist_default/" + audioFile, currentRecordingFile);
                    } else {
                        currentRecordingFile = new File(AUDIO_FILE_DIR, audioFile);
                    }
                } else {
                    currentRecordingFile = new File(AUDIO_FILE_DIR, "MY_AUDIO_FILE" + System.currentTimeMillis() + ".mp3");
                }
                // The recorder writes to currentRecordingFile. Auto-start is off, so the user
                // starts the recording in the recorder screen.
                AndroidAudioRecorder.with(Checklist.this)
                        .setFilePath(currentRecordingFile.getAbsolutePath())
                        .setColor(ContextCompat.getColor(this, R.color.dark_blue))
                        .setRequestCode(100)

                        .setSource(AudioSource.MIC)
                        .setChannel(AudioChannel.STEREO)
                        .setSampleRate(AudioSampleRate.HZ_48000)
                        .setAutoStart(false)
                        .setKeepDisplayOn(true)

                        .record();
            } else {
                // recordingError holds the exception text from the failed converter load.
                Toast.makeText(mContext, "Unable to load Audio Library: \n" + recordingError, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Edit/Settings/Add items region
    /*Edit/Settings/Add items region*/
    private void selectChecklistGroup() {
        try {
            try {
                mService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String[] list;
            // Stays -1 when the current group is not in the list, so no row is checked.
            int selectedPosition = -1;
            if (alChecklists != null && alChecklists.size() > 0) {
                list = new String[alChecklists.size()];
                for (int i = 0; i < alChecklists.size(); i++) {
                    list[i] = alChecklists.get(i).getFieldChecklistName();
                    if (alChecklists.get(i).getID() == mCurrentChecklistGroupID) {
                        selectedPosition = i;
                    }
                }
            } else {
                list = new String[]{getString(R.string.no_result_found)};
            }

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
            // which indexes both list and alChecklists, since the names were added in the same
            // order.
            builderSingle.setSingleChoiceItems(list, selectedPosition, (dialog, which) -> {
                dialog.dismiss();
                if (alChecklists != null && alChecklists.size() > 0) {
                    mCurrentChecklistGroupID = alChecklists.get(which).getID();
                    Pref.init(mContext).setString(Pref.PREF_CURRENT_CHECKLIST, String.valueOf(mCurrentChecklistGroupID));
                    resetCheckLists(mCurrentChecklistGroupID);
                }
            });
            builderSingle.setTitle(R.string.action_change_aircraft).setNeutralButton(R.string.action_cancel, null);
            builderSingle.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In player mode the options button opens the group selector. In edit mode it shows a popup
     * with finish-editing and new-item actions.
     */
    private void showPopupOptions() {
        try {
            try {
                mService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!EditMode) {
                selectChecklistGroup();
            } else {
                PopupMenu popup = new PopupMenu(mContext, btnOptions);
                popup.getMenuInflater().inflate(R.menu.menu_checklist_options, popup.getMenu());
                // Renaming is offered per item, through each row's own options button.
                if (EditMode) popup.getMenu().removeItem(R.id.action_rename);
                popup.setOnMenuItemClickListener(item -> {
                    try {
                        switch (item.getItemId()) {
                            case R.id.action_finish_editing:
                                // Called while in edit mode, so this returns to player mode and
                                // reloads.
                                changeEditMode(true);
                                break;
                            case R.id.action_new_checklist:
                                // A new item goes through the same path as the record button:
                                // recording with ID 0.
                                onClick(btnRecord);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                });
                popup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion Edit/Settings/Add items region

    //region Primary Data read/sync region
    /*Primary Data read/sync region*/
    private void loadChecklistGroups() {
        try {
            // A null result is replaced by an empty list below, so later code can call size()
            // without a null check.
            alChecklists = Table_Checklists.getList(Db, true);
            mCurrentChecklistGroupID = Table_Checklists.getDefault(Db);

            if (alChecklists == null) {
                alChecklists = new ArrayList<>();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Central reload. It pauses playback, clears the current index, reloads the group name and
     * items, then rebuilds the edit list or the tiles depending on EditMode. Any exception is
     * swallowed and can leave the screen half rebuilt.
     */
    private void resetCheckLists(int selectedChecklistsID) {
        try {
            try {
                if (mService != null) mService.pause();
            } catch (Exception e) {
                e.printStackTrace();

            }
            // With the index at -1, the next play-all starts from the first item.
            mCurrentCheckListItemIndex = -1;
            mCurrentChecklistGroupID = selectedChecklistsID;

            tvChecklistGroupName.setText(Table_Checklists.getName(Db, mCurrentChecklistGroupID));
            alChecklistItems = Table_ChecklistItems.getList(Db, mCurrentChecklistGroupID);

            if (alChecklistItems == null) {
                alChecklistItems = new ArrayList<>();
            }

            if (EditMode) {
                prepareEditView();
            } else {

                llCheckList.removeAllViews();
                // Cleared together with the layout so tile index i keeps matching item index i.
                alChecklistItemsViews.clear();

                // two tiles per row
                LinearLayout mLL = null;
                // Even indices go into llCol1 of a new row, and odd indices into llCol2, which
                // then closes the row. Example with 5 items: rows (0,1) and (2,3) are added in the
                // loop, and the half-filled row with item 4 is added after it.
                for (int i = 0; i < alChecklistItems.size(); i++) {
                    if (mLL == null) {
                        mLL = (LinearLayout) getLayoutInflater().inflate(R.layout.linearlayout_row, null);
                    }
                    LinearLayout llTemp = mLL.findViewById(i % 2 == 0 ? R.id.llCol1 : R.id.llCol2);
                    ListItem cl = new ListItem(i);
                    llTemp.addView(cl.build().getView());
                    alChecklistItemsViews.add(cl);

                    if (i % 2 != 0) {
                        llCheckList.addView(mLL);
                        mLL = null;
                    }
                }
                if (mLL != null) {
                    llCheckList.addView(mLL);
                }

                // Tag "0" tells the play-all button to start from the first item.
                btnPlayAll.setImageResource(R.drawable.aar_ic_play);
                btnPlayAll.setTag("0");
                releaseCurrentOrientation();
            }

        } catch (Exception e) {
        }
    }
    //endregion Primary Data read/sync region

    //region ReOrder CheckList Items region
    /*ReOrder CheckList Items region*/
    private void prepareEditView() {
        try {
            if(raChecklistsEdit == null) {
                // Rows can be dragged but not swiped away. Deletion goes through the row's delete
                // button instead.
                SimpleItemTouchHelperCallback.Validator isReOrder = new SimpleItemTouchHelperCallback.Validator() {
                    @Override
                    public boolean isMovable(int position) {
                        return true;
                    }

                    @Override
                    public boolean isSwipable(int position) {
                        return (false);
                    }
                };
                RecyclerListAdapter.Binder binder = new RecyclerListAdapter.Binder() {
                    @Override
                    public void onBindView(RecyclerListAdapter adapter, RecyclerListAdapter.ItemViewHolder holder, int position) {
                        try {
                            TextView mTv = holder.mItemView.findViewById(R.id.title);
                            ImageButton mTvPlay = holder.mItemView.findViewById(R.id.imgPlay);
                            ImageButton mTvRecord = holder.mItemView.findViewById(R.id.imgRecord);
                            ImageButton btnDelete = holder.mItemView.findViewById(R.id.imgDelete);
                            ImageButton mTvOptions = holder.mItemView.findViewById(R.id.imgOptions);

                            // Play, options and delete icons get the dark blue tint, and the
                            // record icon gets red.
                            int color = getResources().getColor(R.color.dark_blue);
                            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            mTvPlay.setColorFilter(porterDuffColorFilter);
                            mTvRecord.setColorFilter(Color.RED);
                            mTvOptions.setColorFilter(porterDuffColorFilter);
                            btnDelete.setColorFilter(porterDuffColorFilter);

                            mTv.setText(alChecklistsEdit.get(position).getFieldItemName());
                            // Playback is not offered in edit rows.
                            mTvPlay.setVisibility(View.INVISIBLE);

                            // One listener per bind, holding that position. Delete, record and
                            // rename all act on alChecklistsEdit at that position.
                            OnItemClick mCL = new OnItemClick(position);
                            mTvRecord.setOnClickListener(mCL);
                            mTvOptions.setOnClickListener(mCL);
                            btnDelete.setOnClickListener(mCL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onItemDismiss(RecyclerListAdapter adapter, int position) {
                        return false;
                    }

                    @Override
                    public boolean onItemMove(RecyclerListAdapter adapter, int fromPosition, int toPosition) {
                        try {
                            // Swaps the stored order values of the two rows and saves both at
                            // once, so the new order survives a reload. Example: rows with orders
                            // 3 and 4 end up with 4 and 3. Returning true lets the adapter move
                            // the row.
                            int temp1 = alChecklistsEdit.get(fromPosition).getFieldItemOrder();
                            int temp2 = alChecklistsEdit.get(toPosition).getFieldItemOrder();
                            alChecklistsEdit.get(fromPosition).setFieldItemOrder(temp2);
                            alChecklistsEdit.get(fromPosition).save(Db);
                            alChecklistsEdit.get(toPosition).setFieldItemOrder(temp1);
                            alChecklistsEdit.get(toPosition).save(Db);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        return true;
                    }

                    @Override
                    public boolean onLongClick(RecyclerListAdapter adapter, View v, int position) {
                        return false;
                    }

                    @Override
                    public void onClick(RecyclerListAdapter adapter, View v, int position) {
                    }
                };
                raChecklistsEdit = new RecyclerListAdapter<>(mContext, rvCheckList,
                        R.layout.activity_checklist_tile_edit, alChecklistsEdit, isReOrder, binder);
            }
            raChecklistsEdit.handlerID = R.id.handle;

            // Refilled in place so the adapter built on the first call sees the new items.
            alChecklistsEdit.clear();
            alChecklistsEdit.addAll(alChecklistItems);

            raChecklistsEdit.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion ReOrder CheckList Items region

    //region Overrides for on click events region
    /*Overrides for on click events region*/

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves editing and reloads instead of closing the screen.
        if(EditMode) {
            changeEditMode(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code given to the recorder in recordNewAudio.
        if (requestCode == 100) {
            try {
                if (resultCode == RESULT_OK) {
                    // For a re-recorded asset item, the item now points at the copied file. Either
                    // way it is marked "F", meaning not a library asset.
                    if (currentRecordingID > 0) {
                        //modify current
                        Table_ChecklistItems item = Table_ChecklistItems.get(Db, currentRecordingID);
                        if(TextUtils.equals("T", item.getFieldItemIsAsset())) {
                            item.setFieldItemFile(currentRecordingFile.getName());
                        }
                        item.setFieldItemIsAsset("F");
                        item.save(Db);
                    } else {
                        //add new record
                        Table_ChecklistItems item = new Table_ChecklistItems();
                        item.setID(0);
                        item.setFieldChecklistId(mCurrentChecklistGroupID);
                        item.setFieldItemName("New Checklist Item");
                        item.setFieldItemFile(currentRecordingFile.getName());
                        item.setFieldItemIsAsset("F");
                        item.setFieldItemDurn(0);
                        // Appends the item after the group's last one. Example: a maximum order of
                        // 4 gives 5.
                        item.setFieldItemOrder(Table_ChecklistItems.maxOrder(Db, mCurrentChecklistGroupID) + 1);
                        item.save(Db);

                        // Asks for a name right away. The tiles are also reloaded at once below,
                        // and again after the name is saved.
                        renameChecklistItem(item, true, () -> {
                            resetCheckLists(mCurrentChecklistGroupID);
                        });
                    }
                    resetCheckLists(mCurrentChecklistGroupID);
                } else {
                    //if asset, then delete the created file
                    if(currentRecordingID > 0) {
                        Table_ChecklistItems item = Table_ChecklistItems.get(Db, currentRecordingID);
                        if(TextUtils.equals("T", item.getFieldItemIsAsset())) {
                            currentRecordingFile.delete();
                        }
                    }
                }
                // Cleared so a later result cannot reuse this target.
                currentRecordingFile = null;
                currentRecordingID = 0;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*OnClick*/
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEdit:
                changeEditMode(true);
                break;

            case R.id.btnReset:
                resetCheckLists(mCurrentChecklistGroupID);
                break;

            case R.id.btnRecord:
            case R.id.tvRecord:
                recordNewAudio(0, "", "");
                break;

            case R.id.btnPlayAll:
                // Blocks the click only when the item list exists and is empty.
                if (!(alChecklistItems != null && alChecklistItems.size() == 0)) {
                    // The tag encodes the button state: "0" means nothing started since the last
                    // reset, "1" paused or stopped, "2" playing. Any other tag matches no case, so
                    // the click does nothing.
                    switch (btnPlayAll.getTag().toString()) {
                        case "0":
                            //start play all
                            resetCheckLists(mCurrentChecklistGroupID);
                            mCurrentCheckListItemIndex = 0;
                            mService.playSong(alChecklistItems.get(mCurrentCheckListItemIndex), mCurrentCheckListItemIndex, true);
                            btnPlayAll.setTag("2");
                            btnPlayAll.setImageResource(R.drawable.aar_ic_pause);
                            break;

                        case "1":
                            //resume play
                            if (mCurrentCheckListItemIndex != -1
                                    && alChecklistItemsViews.get(mCurrentCheckListItemIndex).STATE != STATE_PLAYABLE
                                    && alChecklistItemsViews.get(mCurrentCheckListItemIndex).STATE != STATE_COMPLETE) {
                                if (!mService.isPlaying()) {
                                    mService.fb();
                                    mService.play();
                                }

                            } else {
                                mCurrentCheckListItemIndex = mCurrentCheckListItemIndex == -1 ? 0 : mCurrentCheckListItemIndex;
                                mService.playSong(alChecklistItems.get(mCurrentCheckListItemIndex), mCurrentCheckListItemIndex, true);
                            }
                            btnPlayAll.setTag("2");
                            btnPlayAll.setImageResource(R.drawable.aar_ic_pause);
                            break;

                        case "2":
                            //pause
                            if (mService.isPlaying()) {
                                mService.pause();
                            }
                            mService.pause();
                            btnPlayAll.setTag("1");
                            btnPlayAll.setImageResource(R.drawable.aar_ic_play);
                            break;
                    }
                }
                break;

            case R.id.btnOptions:
                showPopupOptions();
                break;

            case R.id.btnImportFiles:
                try {
                    mService.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Imports into the current group, then reloads the tiles through the callback.
                ChecklistImport checklistImport = new ChecklistImport(mContext, Db, mCurrentChecklistGroupID);
                checklistImport.start(() -> {
                    resetCheckLists(mCurrentChecklistGroupID);
                });
                break;

        }
    }

    /**
     * Click handler for the buttons of one edit row, tied to that row's position.
     */
    private class OnItemClick implements View.OnClickListener {
        private final int mPosition;

        public OnItemClick(int p) {
            mPosition = p;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.imgDelete:
                        // The toast reads the name from alChecklistsEdit before resetCheckLists
                        // refills that list, so the deleted item's name is shown.
                        Table_ChecklistItems.delete(Db, alChecklistsEdit.get(mPosition).getID(), () -> {
                            Toast.makeText(mContext, getString(R.string.message_name_deleted, alChecklistsEdit.get(mPosition).getFieldItemName()), Toast.LENGTH_SHORT).show();
                            resetCheckLists(mCurrentChecklistGroupID);
                        });
                        break;

                    case R.id.imgRecord:
                        recordNewAudio(alChecklistsEdit.get(mPosition).getID(),
                                alChecklistsEdit.get(mPosition).getFieldItemFile(),
                                alChecklistsEdit.get(mPosition).getFieldItemIsAsset());
                        break;

                    case R.id.imgOptions:
                        PopupMenu popup = new PopupMenu(mContext, v);
                        popup.getMenuInflater().inflate(R.menu.menu_checklist_options, popup.getMenu());
                        // Leaves rename as the only item action in this popup.
                        popup.getMenu().removeItem(R.id.action_finish_editing);
                        popup.getMenu().removeItem(R.id.action_new_checklist);
                        popup.setOnMenuItemClickListener(item -> {
                            try {
                                switch (item.getItemId()) {
                                    case R.id.action_rename:
                                        renameChecklistItem(alChecklistsEdit.get(mPosition), false, () -> {
                                            // Only that row rebinds. The renamed object is the one
                                            // in alChecklistsEdit, so the new name shows.
                                            raChecklistsEdit.notifyItemChanged(mPosition);
                                        });
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        });
                        popup.show();
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles between the tile player and the reorderable edit list. With hardCall true the groups
     * and the items of the current group are reloaded.
     */
    private void changeEditMode(boolean hardCall) {
        try {
            // Each branch swaps the controls and lists shown and the icon of the options button,
            // for the mode being entered.
            if (EditMode) {
                EditMode = false;
                llPlayerControls.setVisibility(View.VISIBLE);
                llEditorControls.setVisibility(View.GONE);
                rvCheckList.setVisibility(View.GONE);
                svCheckList.setVisibility(View.VISIBLE);
                btnOptions.setImageResource(R.drawable.ic_arrow_down_black_36dp);
            } else {
                EditMode = true;
                rvCheckList.setVisibility(View.VISIBLE);
                svCheckList.setVisibility(View.GONE);
                llEditorControls.setVisibility(View.VISIBLE);
                llPlayerControls.setVisibility(View.GONE);
                btnOptions.setImageResource(R.drawable.ic_more_options);
            }
            if (hardCall) {
                // loadChecklistGroups sets the default group; the screen stays on the one it shows.
                int groupID = mCurrentChecklistGroupID;
                loadChecklistGroups();
                resetCheckLists(groupID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the name dialog with an empty field.
     */
    private void renameChecklistItem(Table_ChecklistItems currentItem, boolean isNewItem, Runnable runnable) {
        renameChecklistItem(currentItem, isNewItem, runnable, "");
    }

    /**
     * On a name already used by another item, the dialog shows a toast and reopens with the
     * rejected name filled in, repeating until the name is unique. The runnable runs only after
     * the save. oldName is read before the dialog so the message can show both names.
     */
    private void renameChecklistItem(Table_ChecklistItems currentItem, boolean isNewItem, Runnable runnable, String existingValue) {
        String oldName = currentItem.getFieldItemName();
        DialogInput.showString(mContext, existingValue, getString(R.string.label_name), newName -> {
            if (Table_ChecklistItems.nameExists(Db, currentItem.getID(), newName)) {
                Toast.makeText(mContext, getString(R.string.msg_name_exists, newName), Toast.LENGTH_SHORT).show();
                renameChecklistItem(currentItem, isNewItem, runnable, newName);
            } else {
                currentItem.setFieldItemName(newName);
                currentItem.save(Db);
                if (isNewItem) {
                    Toast.makeText(mContext, R.string.msg_checklist_saved, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.msg_name_changed_to_name, oldName, newName), Toast.LENGTH_SHORT).show();
                }
                if (runnable != null) runnable.run();
            }
        });
    }
    //endregion Overrides for on click events region

    public class ListItem {
        /**
         * One tile in player mode. It keeps its item, its position in alChecklistItems, and the
         * state and times drawn on it.
         */
        private RelativeLayout rlMain;
        private ImageButton imgEdit;
        private ProgressBar pbProgress;
        private TextView title;
        /**
         * Written by the update methods. lastState records the state last drawn, so refresh swaps
         * drawables only when the state changes.
         */
        public int STATE = STATE_PLAYABLE;
        private int lastState = STATE_PLAYABLE;
        private View mRootView;
        /**
         * Milliseconds, as reported by the service and formatted by TimeParts.
         */
        public long totalDuration = 0;
        public long playedDuration = 0;
        private ImageView imgIcon;
        private TextView description;
        private int mPosition;
        private Table_ChecklistItems checklist;

        ListItem(int position) {
            try {
                mPosition = position;
                // A bad position leaves checklist null. build then fails inside its try and
                // returns a tile with no view.
                checklist = alChecklistItems.get(mPosition);
            } catch (Exception e) {
            }
            try {
                // For a non-asset item whose file is missing, the stored name is set to the last
                // segment of its path and saved. For a plain file name the value is unchanged.
                if (!TextUtils.equals("T", checklist.getFieldItemIsAsset())) {
                    File file = new File(AUDIO_FILE_DIR, checklist.getFieldItemFile());
                    if (!file.exists()) {
                        checklist.setFieldItemFile(file.getName());
                        checklist.save(Db);
                    }
                }
            } catch (Exception e) {
            }
        }

        ListItem build() {
            try {
                // Inflated without a parent. resetCheckLists adds it to a column.
                mRootView = getLayoutInflater().inflate(R.layout.activity_checklist_tile, null);
                rlMain = mRootView.findViewById(R.id.rlMain);
                pbProgress = mRootView.findViewById(R.id.pbProgress);
                imgIcon = mRootView.findViewById(R.id.imgIcon);
                title = mRootView.findViewById(R.id.title);
                description = mRootView.findViewById(R.id.description);

                title.setText(checklist.getFieldItemName());
                // Shows the duration stored in the database until playback reports live times.
                description.setText(TimeParts.toTimeStr(checklist.getFieldItemDurn()));
                pbProgress.setProgress(0);

                imgIcon.setImageDrawable(getIconDrawableByState(mContext, STATE));
                pbProgress.setProgressDrawable(getProgressDrawableByState(mContext, STATE));

                // A complete tile is first reset to playable and, if it was current, the index is
                // cleared. Tapping the current tile while it is playing or paused toggles pause
                // and resume. Any other tap pauses the previous tile's display and starts this
                // item. Example: tapping tile 3 while tile 1 plays calls updatePause(1), sets the
                // index to 3 and plays item 3.
                rlMain.setOnClickListener(v -> {
                    if (STATE == STATE_COMPLETE) {
                        if (mPosition == mCurrentCheckListItemIndex) {
                            mCurrentCheckListItemIndex = -1;
                        }
                        totalDuration = 0;
                        playedDuration = 0;
                        lastState = STATE_COMPLETE;
                        STATE = STATE_PLAYABLE;
                    }

                    if (mPosition == mCurrentCheckListItemIndex
                            && (alChecklistItemsViews.get(mPosition).STATE == STATE_PLAYING
                            || alChecklistItemsViews.get(mPosition).STATE == STATE_PAUSED)) {
                        if (mService.isPlaying()) {
                            mService.pause();
                        } else {
                            mService.fb();
                            mService.play();
                        }
                    } else {
                        // With no current item the index is -1, and updatePause returns early.
                        updatePause(mCurrentCheckListItemIndex);
                        mCurrentCheckListItemIndex = mPosition;
                        mService.playSong(alChecklistItems.get(mPosition), mPosition, true);
                    }
                });

            } catch (Exception e) {
            }
            return this;
        }

        /**
         * Stores the times and writes the total, cast to int, into the item's duration column
         * whenever it differs, so the tile shows it after a reload.
         */
        ListItem refresh(long total, long currentPosition) {
            totalDuration = total;
            playedDuration = currentPosition;
            if (checklist.getFieldItemDurn() != totalDuration) {
                checklist.setFieldItemDurn((int) totalDuration);
                checklist.save(Db);
            }
            return refresh();
        }

        /**
         * A complete tile gets a full bar and the total time. Otherwise the percent is
         * played/total*100: 15000 of 60000 gives 25. When total is 0, the bar and text are left as
         * they are.
         */
        ListItem refresh() {
            try {
                if (STATE == STATE_COMPLETE) {
                    imgIcon.setImageDrawable(getIconDrawableByState(mContext, STATE));
                    pbProgress.setProgressDrawable(getProgressDrawableByState(mContext, STATE));
                    pbProgress.setProgress(100);
                    description.setText(TimeParts.toTimeStr(totalDuration));
                } else {
                    if (totalDuration > 0) {
                        try {
                            Double completedPercent = playedDuration / (double) totalDuration * 100D;
                            pbProgress.setProgress(completedPercent.intValue());
                            description.setText(TimeParts.toTimeStr(playedDuration));
                            description.append("/");
                            description.append(TimeParts.toTimeStr(totalDuration));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return this;
                        }
                    }
                    try {
                        // Drawables are replaced only on a state change, since the playing icon is
                        // a new animation started on each call.
                        if (lastState != STATE) {
                            lastState = STATE;
                            imgIcon.setImageDrawable(getIconDrawableByState(mContext, STATE));
                            pbProgress.setProgressDrawable(getProgressDrawableByState(mContext, STATE));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        View getView() {
            return mRootView;
        }
    }

    /**
     * Resolves the three tints from the given context's resources.
     */
    private static void initializeColorStateLists(Context ctx) {
        sColorStateActive = ColorStateList.valueOf(
                ctx.getResources().getColor(R.color.media_item_icon_active));
        sColorStatePlaying = ColorStateList.valueOf(
                ctx.getResources().getColor(R.color.media_item_icon_playing));
        sColorStateComplete = ColorStateList.valueOf(
                ctx.getResources().getColor(R.color.media_item_icon_complete));
    }

    /**
     * Returns a new drawable for each call. PLAYABLE and PAUSED use the active tint, PLAYING
     * returns the animation already started, and COMPLETE reuses the play arrow with the complete
     * tint. Any other state returns null.
     */
    public static Drawable getIconDrawableByState(Context ctx, int state) {
        if (sColorStateActive == null || sColorStatePlaying == null || sColorStateComplete == null) {
            initializeColorStateLists(ctx);
        }
        Drawable drawable;
        switch (state) {
            case STATE_PLAYABLE:
                drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_play_arrow_blue_36dp);
                DrawableCompat.setTintList(drawable, sColorStateActive);
                return drawable;

            case STATE_PAUSED:
                drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_pause_blue_36dp);
                DrawableCompat.setTintList(drawable, sColorStateActive);
                return drawable;

            case STATE_PLAYING:
                AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(ctx, R.drawable.ic_playing);
                DrawableCompat.setTintList(animationDrawable, sColorStatePlaying);
                animationDrawable.start();
                return animationDrawable;

            case STATE_COMPLETE:
                drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_play_arrow_blue_36dp);
                DrawableCompat.setTintList(drawable, sColorStateComplete);
                return drawable;
        }

        return null;
    }

    /**
     * PLAYABLE and any unknown state fall through to the playing progress drawable.
     */
    public static Drawable getProgressDrawableByState(Context context, int state) {
        switch (state) {
            case STATE_PAUSED:
                return ContextCompat.getDrawable(context, R.drawable.player_progress_paused);
            case STATE_COMPLETE:
                return ContextCompat.getDrawable(context, R.drawable.player_progress_complete);
            case STATE_PLAYING:
            default:
                return ContextCompat.getDrawable(context, R.drawable.player_progress_playing);
        }
    }
}
