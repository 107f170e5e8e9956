/*
 * Exercises the Checklist screen under Robolectric: the default aircraft checklist it seeds,
 * playing item sounds through a bound Service_Player, switching to another aircraft's checklist,
 * edit mode with rename, reorder and delete, recording through the audio recorder screen, and
 * importing items from another checklist. Two @Before methods set up shared state. One gives every
 * media source a length of DURATION and binds one player instance by component name. The other
 * feeds every AudioRecord a repeating byte ramp. Helpers walk the tile grid, fill dialogs, send
 * touches and run the recorder, and advance the main looper so timed playback steps fire.
 */
package com.fendaria.aviationadvocate.ui.checklists;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_Aircrafts;
import com.fendaria.aviationadvocate.db.Table_ChecklistItems;
import com.fendaria.aviationadvocate.db.Table_Checklists;
import com.fendaria.aviationadvocate.services.Service_Player;
import com.fendaria.aviationadvocate.utils.Pref;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChecklistTest extends AppTest {

    /** Every checklist sound lasts 2 s here. */
    private static final int DURATION = 2000;

    /**
     * The one player instance built in player(); binds to its component name return its binder,
     * and tests read its foreground state through the shadow.
     */
    private Service_Player service;

    /**
     * Builds the service with Robolectric and creates it; every media source reports DURATION as
     * its length and 0 as its preparation delay.
     */
    @Before
    public void player() {
        grantAll();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // Robolectric runs no service binding of its own: the service is created and handed over
        // as Android would.
        service = Robolectric.buildService(Service_Player.class).create().get();
        // Registers the binder for Service_Player's component so a bindService from the screen
        // connects to this same instance; onBind is called with a null intent.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), Service_Player.class), service.onBind(null));
    }

    /**
     * Reads the info text of the notification the shadow NotificationManager holds under id 5412;
     * the tests compare it with label_idle and label_playing. If no such notification was posted,
     * or it has no info text, this throws NullPointerException.
     */
    private static String notificationInfo() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(5412);
        return notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString();
    }

    /**
     * Lists the tiles in reading order. Each child of llCheckList is a row with two columns,
     * llCol1 then llCol2, and a column's first child is its tile. Nine items fill five rows, so
     * the last row's second column is empty and the list holds 9, not 10.
     */
    private static ArrayList<View> tiles(Checklist screen) {
        ArrayList<View> tiles = new ArrayList<>();
        LinearLayout rows = screen.findViewById(R.id.llCheckList);
        for (int r = 0; r < rows.getChildCount(); r++)
            for (int c : new int[]{R.id.llCol1, R.id.llCol2}) {
                LinearLayout column = rows.getChildAt(r).findViewById(c);
                if (column.getChildCount() > 0) tiles.add(column.getChildAt(0));
            }
        return tiles;
    }

    /**
     * Runs main-looper tasks due within the next millis and moves the clock on, so progress
     * updates and end-of-sound callbacks fire.
     */
    private static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void openingCreatesTheDefaultChecklistAndBindsThePlayer() {
        Checklist screen = start(Checklist.class);
        DatabaseHandler db = new DatabaseHandler(screen);
        assertEquals("PA-38 Tomahawk", Table_Aircrafts.getList(db, false).get(0).getFieldAircraftName());
        assertEquals("PA-38 Tomahawk", text(screen, R.id.tvChecklistGroupName));
        ArrayList<View> tiles = tiles(screen);
        assertEquals(9, tiles.size());
        assertEquals(5, ((LinearLayout) screen.findViewById(R.id.llCheckList)).getChildCount());
        assertEquals("BEFORE START", text(tiles.get(0), R.id.title));
        assertEquals("SHUT DOWN", text(tiles.get(8), R.id.title));
        assertEquals(String.valueOf(Table_Checklists.getDefault(db)), Pref.init(screen).getString(Pref.PREF_CURRENT_CHECKLIST, ""));
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
        assertEquals(screen.getString(R.string.label_idle), notificationInfo());
    }

    @Test
    public void tilesAndPlayAllPlayPauseAndResume() {
        Checklist screen = start(Checklist.class);
        View first = tiles(screen).get(0);
        // Clicking a tile plays that item alone: its icon becomes an AnimationDrawable, the
        // notification says playing, and the service stays in the foreground.
        first.findViewById(R.id.rlMain).performClick();
        idle();
        Checklist.ListItem item = screen.alChecklistItemsViews.get(0);
        assertEquals(Checklist.STATE_PLAYING, item.STATE);
        assertTrue(((android.widget.ImageView) first.findViewById(R.id.imgIcon)).getDrawable() instanceof AnimationDrawable);
        assertEquals(screen.getString(R.string.label_playing), notificationInfo());
        assertFalse(shadowOf(service).isForegroundStopped());
        later(1000);
        // Halfway through the 2000 ms sound the bar is expected at 50, within 6.
        assertEquals(50, ((ProgressBar) first.findViewById(R.id.pbProgress)).getProgress(), 6);
        // The duration the player reported is written back to the item's row in the database.
        assertEquals(DURATION, Table_ChecklistItems.getList(new DatabaseHandler(screen), Table_Checklists.getDefault(new DatabaseHandler(screen))).get(0).getFieldItemDurn());

        // A second click on the playing tile pauses it and puts the notification back to idle.
        first.findViewById(R.id.rlMain).performClick();
        idle();
        assertEquals(Checklist.STATE_PAUSED, item.STATE);
        assertEquals(screen.getString(R.string.label_idle), notificationInfo());

        // Play all resumes the paused first item rather than restarting; each further press
        // toggles between pause and play, and the button's tag is checked as it changes.
        click(screen, R.id.btnPlayAll);
        assertEquals(Checklist.STATE_PLAYING, item.STATE);
        assertEquals("2", screen.findViewById(R.id.btnPlayAll).getTag());
        click(screen, R.id.btnPlayAll);
        assertEquals(Checklist.STATE_PAUSED, item.STATE);
        click(screen, R.id.btnPlayAll);
        assertEquals(Checklist.STATE_PLAYING, item.STATE);
        // The sound ends: the tile is complete and the next one is up.
        later(DURATION + 500);
        assertEquals(Checklist.STATE_COMPLETE, item.STATE);
        assertEquals(100, ((ProgressBar) first.findViewById(R.id.pbProgress)).getProgress());

        // Reset sets every tile back to playable, clears the first bar and returns the play-all
        // tag to "0", so play all starts again from the first tile.
        click(screen, R.id.btnReset);
        for (Checklist.ListItem tile : screen.alChecklistItemsViews) assertEquals(Checklist.STATE_PLAYABLE, tile.STATE);
        assertEquals(0, ((ProgressBar) tiles(screen).get(0).findViewById(R.id.pbProgress)).getProgress());
        assertEquals("0", screen.findViewById(R.id.btnPlayAll).getTag());
        click(screen, R.id.btnPlayAll);
        assertEquals(Checklist.STATE_PLAYING, screen.alChecklistItemsViews.get(0).STATE);
    }

    /** A second aircraft whose checklist holds one recorded item. */
    private static Table_ChecklistItems secondAircraft(String aircraft, String itemName, String file) {
        DatabaseHandler db = new DatabaseHandler(app());
        // Loads the aircraft list before the new aircraft is saved.
        Table_Aircrafts.getList(db, true);
        Table_Aircrafts cessna = new Table_Aircrafts();
        cessna.setFieldAircraftName(aircraft);
        cessna.save(db);
        Table_ChecklistItems item = new Table_ChecklistItems();
        // The checklist is found by the saved aircraft's id, so a checklist must exist for it once
        // it is saved; the single item goes in with order 10.
        item.setFieldChecklistId(Table_Checklists.getBy(db, cessna.getID()).getID());
        item.setFieldItemName(itemName);
        item.setFieldItemFile(file);
        item.setFieldItemOrder(10);
        item.save(db);
        return item;
    }

    @Test
    public void anotherAircraftsChecklistCanBeChosen() {
        Table_ChecklistItems item = secondAircraft("Cessna 172", "PREFLIGHT", "MY_AUDIO_FILE1.mp3");
        Checklist screen = start(Checklist.class);
        assertEquals(9, tiles(screen).size());
        click(screen, R.id.btnOptions);
        pickDialogItem("Cessna 172");
        assertEquals("Cessna 172", text(screen, R.id.tvChecklistGroupName));
        assertEquals(1, tiles(screen).size());
        assertEquals("PREFLIGHT", text(tiles(screen).get(0), R.id.title));
        assertEquals(String.valueOf(item.getFieldChecklistId()), Pref.init(screen).getString(Pref.PREF_CURRENT_CHECKLIST, ""));
    }

    @Test
    public void aChecklistOpenedByItsIdStaysInEditMode() {
        Table_ChecklistItems item = secondAircraft("Cessna 172", "PREFLIGHT", "MY_AUDIO_FILE1.mp3");
        Checklist screen = start(intentFor(Checklist.class).putExtra("ID", item.getFieldChecklistId()), Checklist.class);
        assertEquals("Cessna 172", text(screen, R.id.tvChecklistGroupName));
        click(screen, R.id.btnEdit);
        assertEquals("Cessna 172", text(screen, R.id.tvChecklistGroupName));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rvCheckList)).getAdapter().getItemCount());
    }

    /**
     * Fills the input of the latest alert dialog and presses its positive button. When the screen
     * refuses the value, the latest dialog is the new prompt, and the rename test reads it back.
     */
    private static void typeInDialog(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Sends one MotionEvent at (x, y) in the target's coordinates, recycles it, then runs pending
     * main-looper work so each drag step is applied before the next.
     */
    private static void touch(View target, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Drags the row at from by its handle down over the next row and lets go. */
    private static void dragDown(RecyclerView list, int from) {
        // The drag starts at the handle's horizontal centre and the row's vertical centre. It
        // moves in ten steps of an eighth of a row height and releases 1.25 rows down, so it
        // passes the centre of the row below. For a 100 px row centred at y=50, the moves go 62.5,
        // 75 … 175 and the release is at 175.
        View row = row(list, from);
        View handle = row.findViewById(R.id.handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * step / 8f);
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.25f);
    }

    @Test
    public void editModeRenamesDeletesAndReorders() throws Exception {
        Checklist screen = start(Checklist.class);
        // Edit mode hides the player controls and lists all nine items in the RecyclerView.
        click(screen, R.id.btnEdit);
        assertEquals(View.GONE, screen.findViewById(R.id.llPlayerControls).getVisibility());
        RecyclerView list = screen.findViewById(R.id.rvCheckList);
        assertEquals(9, list.getAdapter().getItemCount());
        DatabaseHandler db = new DatabaseHandler(screen);
        int checklist = Table_Checklists.getDefault(db);

        // Rename: a name that another item has is refused and asked again.
        row(list, 1).findViewById(R.id.imgOptions).performClick();
        idle();
        pickPopup(screen.getString(R.string.action_rename));
        typeInDialog("before start");
        // The check ignores case: "before start" clashes with the existing BEFORE START. The
        // prompt opens again holding the refused text.
        assertEquals(screen.getString(R.string.msg_name_exists, "before start"), ShadowToast.getTextOfLatestToast());
        assertEquals("before start", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input)).getText().toString());
        typeInDialog("PRIME ENGINE");
        // The toast names the old name of the item at index 1 and its new one; the new name
        // reaches both the database and the row.
        assertEquals(screen.getString(R.string.msg_name_changed_to_name, "PRIMING ENGINE", "PRIME ENGINE"), ShadowToast.getTextOfLatestToast());
        assertEquals("PRIME ENGINE", Table_ChecklistItems.getList(db, checklist).get(1).getFieldItemName());
        assertEquals("PRIME ENGINE", text(row(list, 1), R.id.title));

        // Reorder: both orders are saved, and each row's buttons then act on the item it shows.
        dragDown(list, 0);
        ArrayList<Table_ChecklistItems> items = Table_ChecklistItems.getList(db, checklist);
        assertEquals("PRIME ENGINE", items.get(0).getFieldItemName());
        // After the drag, orders are rewritten by position in steps of 10: 10 for the first item,
        // 20 for the second.
        assertEquals(10, items.get(0).getFieldItemOrder());
        assertEquals("BEFORE START", items.get(1).getFieldItemName());
        assertEquals(20, items.get(1).getFieldItemOrder());
        assertEquals("PRIME ENGINE", text(row(list, 0), R.id.title));
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        idle();
        assertEquals(screen.getString(R.string.message_confirm_delete_name, "PRIME ENGINE"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Delete: confirmed, the item is gone.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.message_name_deleted, "PRIME ENGINE"), ShadowToast.getTextOfLatestToast());
        // The confirmed delete leaves eight items, both in the table and in the adapter.
        assertEquals(8, Table_ChecklistItems.getList(db, checklist).size());
        assertEquals(8, list.getAdapter().getItemCount());

        // Finishing editing from the options popup brings back the player controls. The tiles are
        // rebuilt, starting with BEFORE START now that PRIME ENGINE is gone.
        click(screen, R.id.btnOptions);
        pickPopup(screen.getString(R.string.action_finish_editing));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llPlayerControls).getVisibility());
        assertEquals("BEFORE START", text(tiles(screen).get(0), R.id.title));
        click(screen, R.id.btnEdit);
        // Back pressed while editing leaves edit mode instead of closing the screen, and the tile
        // scroll view shows again.
        screen.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.svCheckList).getVisibility());
    }

    /** The recorder screen that the last record asked for, recording until stopped or left. */
    private static AudioRecorderActivity recorder(Checklist screen) {
        // Only peeks, so the intent stays queued.
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        assertEquals(AudioRecorderActivity.class.getName(), intent.getComponent().getClassName());
        return next(screen, AudioRecorderActivity.class);
    }

    /**
     * Presses the second child of the recorder's root layout twice, 100 ms apart in real time, so
     * the recorder reads from the shadow microphone between the presses; idle then settles the
     * result.
     */
    private static void record(AudioRecorderActivity recorder) throws InterruptedException {
        Button button = (Button) ((ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        button.performClick();
        Thread.sleep(100);
        button.performClick();
        idle();
    }

    /**
     * Every AudioRecord gets this source for the length of the test.
     */
    @Before
    public void microphone() {
        // A microphone that gives a steady tone in real time.
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The 5 ms sleep paces reads in real time, so the 100 ms window in record()
                    // yields a bounded amount of data.
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                // Fills the requested span with a ramp 0..63 that repeats, and reports every
                // requested byte as read.
                for (int i = 0; i < sizeInBytes; i++) audioData[offsetInBytes + i] = (byte) (i % 64);
                return sizeInBytes;
            }
        });
    }

    @Test
    public void recordANewItemThenDeleteItWithItsAudio() throws Exception {
        Checklist screen = start(Checklist.class);
        click(screen, R.id.btnEdit);
        click(screen, R.id.btnRecord);
        AudioRecorderActivity recorder = recorder(screen);
        record(recorder);
        returnResult(screen, recorder);
        typeInDialog("RADIO CHECK");
        assertEquals(screen.getString(R.string.msg_checklist_saved), ShadowToast.getTextOfLatestToast());

        DatabaseHandler db = new DatabaseHandler(screen);
        ArrayList<Table_ChecklistItems> items = Table_ChecklistItems.getList(db, Table_Checklists.getDefault(db));
        Table_ChecklistItems recorded = items.get(items.size() - 1);
        assertEquals("RADIO CHECK", recorded.getFieldItemName());
        assertEquals("F", recorded.getFieldItemIsAsset());
        assertTrue(recorded.getFieldItemFile().matches("MY_AUDIO_FILE\\d+\\.mp3"));
        File audio = new File(Checklist.AUDIO_FILE_DIR, recorded.getFieldItemFile());
        assertEquals(new File(screen.getExternalFilesDir(null), "checklist_audio"), audio.getParentFile());
        byte[] wav = Files.readAllBytes(audio.toPath());
        assertTrue(wav.length > 44);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));

        RecyclerView list = screen.findViewById(R.id.rvCheckList);
        assertEquals(10, list.getAdapter().getItemCount());
        row(list, 9).findViewById(R.id.imgDelete).performClick();
        idle();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(audio.exists());
    }

    @Test
    public void reRecordingADefaultItemUsesACopy() throws Exception {
        Checklist screen = start(Checklist.class);
        click(screen, R.id.btnEdit);
        RecyclerView list = screen.findViewById(R.id.rvCheckList);
        File folder = new File(Checklist.AUDIO_FILE_DIR);

        row(list, 0).findViewById(R.id.imgRecord).performClick();
        idle();
        assertEquals(1, folder.list().length);
        AudioRecorderActivity cancelled = recorder(screen);
        cancelled.onBackPressed();
        returnResult(screen, cancelled);
        assertEquals(0, folder.list().length);

        row(list, 0).findViewById(R.id.imgRecord).performClick();
        idle();
        AudioRecorderActivity recorder = recorder(screen);
        record(recorder);
        returnResult(screen, recorder);
        DatabaseHandler db = new DatabaseHandler(screen);
        Table_ChecklistItems item = Table_ChecklistItems.getList(db, Table_Checklists.getDefault(db)).get(0);
        assertEquals("F", item.getFieldItemIsAsset());
        assertEquals(1, folder.list().length);
        assertEquals("RIFF", new String(Files.readAllBytes(new File(folder, item.getFieldItemFile()).toPath()), 0, 4, "US-ASCII"));
    }

    @Test
    public void aRecordingMadeWhileTheScreenTurnsIsKept() throws Exception {
        // The screen is built through a controller, not start(), so it can be recreated while the
        // recorder is open. The result handed to the new instance must still reach the item chosen
        // before recreation.
        ActivityController<Checklist> controller = Robolectric.buildActivity(Checklist.class, intentFor(Checklist.class)).setup();
        idle();
        Checklist screen = controller.get();
        click(screen, R.id.btnEdit);
        row(screen.findViewById(R.id.rvCheckList), 0).findViewById(R.id.imgRecord).performClick();
        idle();
        AudioRecorderActivity recorder = recorder(screen);
        record(recorder);
        controller.recreate();
        idle();
        returnResult(controller.get(), recorder);
        DatabaseHandler db = new DatabaseHandler(app());
        Table_ChecklistItems item = Table_ChecklistItems.getList(db, Table_Checklists.getDefault(db)).get(0);
        assertEquals("F", item.getFieldItemIsAsset());
        assertTrue(new File(Checklist.AUDIO_FILE_DIR, item.getFieldItemFile()).length() > 44);
    }

    /**
     * Ticks each named entry in the latest list dialog by clicking its row, then confirms. A name
     * with no match is skipped, and a name shown twice gets every match ticked.
     */
    private static void checkItems(String... names) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (String name : names)
            for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
                if (name.equals(dialog.getListView().getAdapter().getItem(i).toString())) shadowOf(dialog.getListView()).performItemClick(i);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** Imports one item of the Cessna's checklist over the item of that name. */
    private static void importReplacing(Checklist screen, String name) {
        click(screen, R.id.btnImportFiles);
        // Accepts the import warning, picks the aircraft and ticks the one item. The last positive
        // answer accepts the replace prompt.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        pickDialogItem("Cessna 172");
        checkItems(name);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void importItemsFromAnotherChecklist() throws Exception {
        Table_ChecklistItems preflight = secondAircraft("Cessna 172", "PREFLIGHT", "MY_AUDIO_FILE1.mp3");
        DatabaseHandler db = new DatabaseHandler(app());
        Table_ChecklistItems beforeStart = new Table_ChecklistItems();
        beforeStart.setFieldChecklistId(preflight.getFieldChecklistId());
        beforeStart.setFieldItemName("BEFORE START");
        beforeStart.setFieldItemFile("1_BEFORE_START.mp3");
        beforeStart.setFieldItemIsAsset("T");
        beforeStart.setFieldItemOrder(20);
        beforeStart.save(db);
        Checklist screen = start(Checklist.class);
        byte[] recorded = {1, 2, 3, 4, 5};
        // Writes five known bytes as PREFLIGHT's recording so its imported copy can be compared
        // byte for byte.
        Files.write(new File(Checklist.AUDIO_FILE_DIR, "MY_AUDIO_FILE1.mp3").toPath(), recorded);
        int current = Table_Checklists.getDefault(db);
        click(screen, R.id.btnEdit);

        click(screen, R.id.btnImportFiles);
        assertEquals(screen.getString(R.string.msg_import_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        pickDialogItem("Cessna 172");
        checkItems("PREFLIGHT", "BEFORE START");
        assertEquals(screen.getString(R.string.msg_import_replace_warning, "BEFORE START"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining the replace prompt imports only PREFLIGHT, so the toast counts one and the
        // list grows to ten.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(screen.getString(R.string.msg_x_checklist_imported, 1), ShadowToast.getTextOfLatestToast());

        ArrayList<Table_ChecklistItems> items = Table_ChecklistItems.getList(db, current);
        assertEquals(10, items.size());
        Table_ChecklistItems imported = items.get(9);
        assertEquals("PREFLIGHT", imported.getFieldItemName());
        // The import copies the audio under a new file name with the same bytes, instead of
        // sharing the Cessna's file.
        assertTrue(!imported.getFieldItemFile().equals("MY_AUDIO_FILE1.mp3"));
        assertEquals(java.util.Arrays.toString(recorded), java.util.Arrays.toString(Files.readAllBytes(new File(Checklist.AUDIO_FILE_DIR, imported.getFieldItemFile()).toPath())));
        assertEquals(10, ((RecyclerView) screen.findViewById(R.id.rvCheckList)).getAdapter().getItemCount());

        // Importing BEFORE START again with the prompt accepted deletes the old row and appends
        // the new one at the end, so the count stays at ten.
        int oldBeforeStart = items.get(0).getID();
        importReplacing(screen, "BEFORE START");
        assertEquals(screen.getString(R.string.msg_x_checklist_imported, 1), ShadowToast.getTextOfLatestToast());
        items = Table_ChecklistItems.getList(db, current);
        assertEquals(10, items.size());
        assertEquals(null, Table_ChecklistItems.get(db, oldBeforeStart));
        assertEquals("BEFORE START", items.get(9).getFieldItemName());

        // A replacement whose audio is gone leaves the item that stands.
        new File(Checklist.AUDIO_FILE_DIR, "MY_AUDIO_FILE1.mp3").delete();
        importReplacing(screen, "PREFLIGHT");
        assertEquals(screen.getString(R.string.msg_x_checklist_imported, 0), ShadowToast.getTextOfLatestToast());
        items = Table_ChecklistItems.getList(db, current);
        assertEquals(10, items.size());
        // The PREFLIGHT imported earlier moves from index 9 to 8 after the replacement and is left
        // in place.
        assertEquals(imported.getID(), items.get(8).getID());
    }
}
