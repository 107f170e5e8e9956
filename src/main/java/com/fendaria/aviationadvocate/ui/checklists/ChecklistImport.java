/*
 * Copies chosen items from another checklist into the current one through a chain of dialogs. The
 * chain runs warning, pick source checklist, tick items, then a per-item pass. The pass walks the
 * ticked items one index at a time. Each step ends by calling importNext, either directly or from
 * a dialog button, so the loop moves forward only when a choice is made. A name clash asks whether
 * to replace or skip. When the index passes the end it shows the count and runs the caller's
 * Runnable.
 */
package com.fendaria.aviationadvocate.ui.checklists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.Util;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.db.Table_ChecklistItems;
import com.fendaria.aviationadvocate.db.Table_Checklists;

import java.io.File;
import java.util.ArrayList;

public class ChecklistImport {
    private final Context mContext;
    private final DatabaseHandler Db;
    private Runnable mAfterComplete;
    /**
     * Checklist the items go into. It is left out of the source list and gets every copied item.
     */
    private int mCurrentCID;
    /**
     * Source checklist. Zero means none was picked yet, and showChecklistItems then does nothing.
     */
    private int mSelectedCID = 0;
    /**
     * Tick state per source item, by index. Its length sets how far the import pass walks.
     */
    private boolean[] mChecked;
    private ArrayList<Table_ChecklistItems> mSelectableChecklists;

    public ChecklistImport(Context context, DatabaseHandler databaseHandler, int currentCID) {
        mContext = context;
        Db = databaseHandler;
        mCurrentCID = currentCID;
    }

    /**
     * The Runnable runs only after the pass finishes, not on cancel.
     */
    public void start(Runnable after) {
        try {
            mAfterComplete = after;
            new AlertDialog.Builder(mContext).setTitle(R.string.label_caution).setMessage(R.string.msg_import_warning)
                    .setPositiveButton(R.string.action_continue, (DialogInterface dialog, int which)->{
                        showCheckLists();
                    }).setNegativeButton(R.string.action_cancel, null)
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCheckLists() {
        try {
            ArrayList<Table_Checklists> checkLists = Table_Checklists.getList(Db, true);
            // Needs at least one checklist besides the current one, so a list of one or none ends
            // with a toast.
            if (checkLists == null || checkLists.size() <= 1) {
                Toast.makeText(mContext, R.string.message_checklists_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            // Sized one less than the list for the current checklist that the loop skips.
            String[] items = new String[checkLists.size() - 1];
            int[] ids = new int[checkLists.size() - 1];
            int current = 0;
            for (int i = 0; i < checkLists.size(); i++) {
                if (checkLists.get(i).getID() != mCurrentCID) {
                    items[current] = checkLists.get(i).getFieldChecklistName();
                    ids[current] = checkLists.get(i).getID();
                    current++;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.label_import_checklist);
            // Picking a row closes the list and moves on with the id kept at the same index.
            builder.setSingleChoiceItems(items, -1, (DialogInterface dialog, int item) -> {
                dialog.dismiss();
                mSelectedCID = ids[item];
                showChecklistItems();
            });
            builder.setNeutralButton(R.string.action_cancel, null);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChecklistItems() {
        try {
            // Guards against being called before any source checklist was chosen.
            if (mSelectedCID == 0) return;
            mSelectableChecklists = Table_ChecklistItems.getList(Db, mSelectedCID);
            if (mSelectableChecklists != null && mSelectableChecklists.size() != 0) {
                String[] items = new String[mSelectableChecklists.size()];
                mChecked = new boolean[mSelectableChecklists.size()];
                for (int i = 0; i < mSelectableChecklists.size(); i++) {
                    items[i] = mSelectableChecklists.get(i).getFieldItemName();
                    mChecked[i] = false; //Set default
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.label_import_checklist);
                // The callback keeps the array's state in step as boxes are ticked. Every box
                // starts unticked.
                builder.setMultiChoiceItems(items, mChecked, (DialogInterface dialog, int which, boolean isChecked) -> {
                    mChecked[which] = isChecked;
                });
                // Cancel goes back to the checklist list instead of leaving the import.
                builder.setNeutralButton(R.string.action_cancel, (dialog, which) -> showCheckLists());
                builder.setPositiveButton(R.string.action_import, (dialog, which) -> {
                    dialog.dismiss();
                    importSelected();
                });
                builder.show();
            } else {
                Toast.makeText(mContext, R.string.no_result_found, Toast.LENGTH_SHORT).show();
                showCheckLists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index into mChecked and mSelectableChecklists for the pass that is running.
     */
    private int position = 0;
    private int imported_count = 0;
    private ArrayList<Table_ChecklistItems> mCurrentChecklists;
    /**
     * Id of the clashing item in the current checklist, set by the name check and deleted after a
     * replace.
     */
    private int existing_id = 0;

    private void importSelected() {
        try {
            // Counters reset and the current items load once, so clashes are checked against the
            // list as it was before this import.
            position = 0;
            imported_count = 0;
            mCurrentChecklists = Table_ChecklistItems.getList(Db, mCurrentCID);
            importConfirm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void importNext() {
        position++;
        importConfirm();
    }

    private void importConfirm() {
        try {

            // Ending here is the only path to completed, so the toast count covers every step
            // taken.
            if (position >= mChecked.length) {
                completed();
                return;
            }
            if (mChecked[position] == true) {
                Table_ChecklistItems importItem = mSelectableChecklists.get(position);
                //Check if already exist
                boolean exist = false;
                // A clash is an exact name match, and the first match wins.
                for (Table_ChecklistItems item : mCurrentChecklists) {
                    if (TextUtils.equals(importItem.getFieldItemName(), item.getFieldItemName())) {
                        exist = true;
                        existing_id = item.getID();
                        break;
                    }
                }
                if (exist) {
                    // Skip, Replace and dismissing the dialog each move the pass on, so it cannot
                    // stall on an open dialog.
                    new AlertDialog.Builder(mContext).setTitle(R.string.label_confirm).setMessage(mContext.getString(R.string.msg_import_replace_warning, importItem.getFieldItemName()))
                            .setNegativeButton(R.string.action_skip, (DialogInterface dialog, int which)->{
                                importNext();
                            }).setPositiveButton(R.string.action_replace, (DialogInterface dialog, int which)-> {
                        importIt(true);
                    }).setOnCancelListener(dialog -> importNext()) // back or a tap outside skips too
                            .create().show();
                } else {
                    importIt(false);
                }
            } else {
                importNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void importIt(boolean replace) {
        try {
            Table_ChecklistItems item = mSelectableChecklists.get(position);
            // Items not marked T have their audio copied under a new timestamped name, so source
            // and copy do not share a file. A name taken by a copy made in the same millisecond
            // moves on to the next.
            if (!TextUtils.equals("T", item.getFieldItemIsAsset())) {
                File from_audio = new File(Checklist.AUDIO_FILE_DIR, item.getFieldItemFile());
                long stamp = System.currentTimeMillis();
                File to_audio;
                while ((to_audio = new File(Checklist.AUDIO_FILE_DIR, "MY_AUDIO_FILE" + stamp++ + ".mp3")).exists());
                Util.copyFile(from_audio, to_audio);
                item.setFieldItemFile(to_audio.getName());
                item.setFieldItemIsAsset("F"); //We added file to audio manually
            }
            // With ID 0, save stores the item as a new row instead of updating the source one.
            item.setID(0); //Changing ID to save as new.
            item.setFieldChecklistId(mCurrentCID);
            // The order comes from maxOrder for the current checklist, read fresh for each item.
            item.setFieldItemOrder(Table_ChecklistItems.maxOrder(Db, mCurrentCID)); //set max order
            item.save(Db);
            // The old item goes once its copy is saved, so the name ends up once and a failed
            // copy leaves it in place.
            if (replace) Table_ChecklistItems.delete(Db, existing_id);
            imported_count++;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The pass moves on even when copying or saving throws, and then imported_count does
            // not grow.
            importNext();
        }
    }

    private void completed() {
        try {
            // The count is items saved. Skipped items are not counted, and neither are ticked
            // items that failed.
            Toast.makeText(mContext, mContext.getString(R.string.msg_x_checklist_imported, imported_count), Toast.LENGTH_SHORT).show();
            if (mAfterComplete != null) mAfterComplete.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
