/*
 * Handles a download-complete broadcast, acting only when the finished download's ID equals the
 * one saved under extra_download_id in Pref. For that download it logs the intent extras and asks
 * DownloadManager for the row's status. On success it launches the package installer for the APK
 * in the public Downloads folder, using a FileUtils content URI on API 24 and later and a plain
 * file URI before that.
 */
package com.fendaria.aviationadvocate.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.fendaria.aviationadvocate.utils.FileUtils;
import com.fendaria.aviationadvocate.utils.Pref;

import java.io.File;

public class DownloadCompleted extends BroadcastReceiver {
    public DownloadCompleted() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        Pref pref = Pref.init(context);
        long downloadIdOld = pref.getLong("extra_download_id", -1);
        // Broadcasts for any other download are ignored.
        if(downloadId == downloadIdOld) {
            for (String key : intent.getExtras().keySet()) {
                Log.i("Dw.onReceive", String.format("%s = %s", key,
                        intent.getExtras().get(key).toString()));
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager manager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = manager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    File apkFile = new File(Environment.getExternalStorageDirectory() + "/"
                            + Environment.DIRECTORY_DOWNLOADS, "pilot_advocate.apk");
                    Uri uri;
                    // From API 24 a file URI passed to another app throws, so a content URI is
                    // used instead.
                    if(Build.VERSION.SDK_INT >= 24) {
                        uri = FileUtils.getUriForFile(context, apkFile);
                    } else {
                        uri = Uri.fromFile(apkFile);
                    }
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // A receiver's context is not an Activity, and starting an activity from it
                    // requires a new task.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(install);
                }
            }
            c.close();
        }
    }
}
