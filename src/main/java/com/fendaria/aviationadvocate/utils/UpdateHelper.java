package com.fendaria.aviationadvocate.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zalbeto.googlemap.network.RetrofitCalls;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateHelper {
    private static final String HTTPS_UPDATE_CHECK_URL = "https://updates.example/downloads/pilot-advocate-version.json";
    private static final String HTTPS_UPDATE_URL = "https://updates.example/downloads/";
    private final WeakReference<Context> mContext;
    private HelperListener mHelperListener;

    public UpdateHelper(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * Check For Updates
     *
     * @param helperListener update status listener
     */
    public void check(HelperListener helperListener) {
        mHelperListener = helperListener;
        try {
            // Using Retrofit
            RetrofitCalls.getJSON(HTTPS_UPDATE_CHECK_URL, (success, json) -> {
                if (success) {
                    if (json != null) {
                        try {
                            // Version Of Update Checker JSON
                            int version = json.getInt("version");
                            // Name Of File
                            String filename = json.getString("filename");
                            // Name Of File For Download
                            String filenameDownload = json.getString("filename_download");
                            // If Update Available (newer than installed version code 58)
                            boolean update = version > 58;
                            // Save Values
                            Pref.init(mContext.get()).setBoolean("APP_UPDATE", update);
                            Pref.init(mContext.get()).setInt("APP_VERSION", version);
                            Pref.init(mContext.get()).setString("APP_NEW_FILE_APK", filename);
                            Pref.init(mContext.get()).setString("APP_NEW_FILE_DOWNLOAD", filenameDownload);
                            // Return status
                            onPostExecute(update);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onPostExecute(false);
        }
    }

    /**
     * Update Application
     *
     * @param showPrompt should prompt for confirmation to continue updating
     * @param download   download update and try install, or directly open download url
     */
    public void update(boolean showPrompt, boolean download) {
        try {
            if (showPrompt) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                builder.setTitle("Update")
                        .setMessage("New Update Available...")
                        .setPositiveButton("Download Now", (dialog, which) -> {
                            update(download);
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            } else update(download);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates application by downloading and installing or opening url to download
     *
     * @param download attempt background download and install
     */
    private void update(boolean download) {
        try {
            // Local File Path
            File fileLocal = new File(mContext.get().getExternalCacheDir(), "pilot_advocate.apk");
            if (download) {
                // Remote File Path
                String fileRemote = HTTPS_UPDATE_URL + Pref.init(mContext.get()).getString("APP_NEW_FILE_DOWNLOAD", "pilot-advocate.apk");
                // Start Background Download
                new DownloadHelper(mContext.get(), fileRemote, fileLocal.getAbsolutePath()).download(true, () -> {
                    // After Download Attempt
                    if (fileLocal.exists() && fileLocal.isFile() && fileLocal.length() > 0) {
                        // Download Success
                        navigateToInstaller();
                    } else {
                        // Download Error, Redirect To Url For Download
                        navigateToUrl();
                    }
                });
            } else {
                // Redirect To Url For Download
                navigateToUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigate to url to download file
     */
    private void navigateToUrl() {
        try {
            String url = HTTPS_UPDATE_URL + Pref.init(mContext.get()).getString("APP_NEW_FILE_APK", "pilot-advocate.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the installer for the apk downloaded to the cache
     */
    public void navigateToInstaller() {
        try {
            // Local File Path
            File fileLocal = new File(mContext.get().getExternalCacheDir(), "pilot_advocate.apk");
            // Uri For File Provider
            Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileUtils.getUriForFile(mContext.get(), fileLocal) :
                    Uri.fromFile(fileLocal);
            // Open Installer
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Navigate
            mContext.get().startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onPostExecute(Boolean result) {
        if (mHelperListener != null) {
            mHelperListener.afterCheck(result);
        }
    }

    public interface HelperListener {
        void afterCheck(boolean status);
    }
}
