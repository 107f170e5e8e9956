/*
 * Downloads a URL to a local file through RetrofitCalls.downloadUrl, optionally with a horizontal
 * progress dialog. download stores the options, runs onPreExecute, and starts the transfer.
 * onPreExecute shows the dialog and deletes any existing file at the target path. Each onProgress
 * callback updates the dialog's text and percentage, and onResponse runs onPostExecute to close
 * the dialog and notify the listener.
 */
package com.fendaria.aviationadvocate.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.zalbeto.googlemap.network.OnResponseDownload;
import com.zalbeto.googlemap.network.RetrofitCalls;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class DownloadHelper {

	/**
	 * Held weakly, so this helper does not keep the context alive; the dialog is built from
	 * whatever get() returns at that moment.
	 */
	private final WeakReference<Context> mContext;
	private ProgressDialog progressDialog;
	private Listener mListener;
	private boolean mShowProgress = false;
	private String mProgressStr = "";
	private final String FILE_URL;
	private File SAVE_FILE;

	public DownloadHelper(Context context, String fileUrl, String savePath) {
		mContext = new WeakReference<>(context);
		FILE_URL = fileUrl;
		SAVE_FILE = new File(savePath);
	}

	public void download(boolean showProgress, Listener listener) {
		try {
			mShowProgress = showProgress;
			mListener = listener;
			onPreExecute();

			RetrofitCalls.downloadUrl(FILE_URL, SAVE_FILE, new OnResponseDownload() {
				@Override
				public void onResponse(boolean success, File file) {
					onPostExecute();
				}

				@Override
				public void onProgress(long bytesRead, long contentLength) {
					// Bytes are shown in MB: 1572864 bytes read of 3145728 is shown as
					// 1.50MB/3.00MB.
					mProgressStr = String.format(Locale.getDefault(), "Downloading .\n%.2fMB/%.2fMB", bytesRead / (1024 * 1024.0), contentLength / (1024 * 1024.0));
					// Integer percentage: 5 MB of 20 MB gives 25. contentLength must be positive,
					// because 0 makes this long division throw ArithmeticException.
					int percent = (int) (bytesRead * 100 / contentLength);
					if (progressDialog != null) {
						progressDialog.setMessage(mProgressStr);
						progressDialog.setProgress(percent);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onPreExecute() {
		if (mShowProgress) {
			progressDialog = new ProgressDialog(mContext.get());
			progressDialog.setMessage("Downloading...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setProgressNumberFormat("");
			progressDialog.setMax(100);
			progressDialog.show();
		}

		// Only a regular file is removed; a directory at the path is left in place.
		if (SAVE_FILE.exists() && SAVE_FILE.isFile()) {
			SAVE_FILE.delete();
		}
	}

	/**
	 * The success flag from onResponse is not passed here, so the listener is called after both
	 * successful and failed downloads.
	 */
	protected void onPostExecute() {
		if (mShowProgress && progressDialog != null)
			progressDialog.dismiss();

		if (mListener != null) {
			mListener.afterDownload();
		}
	}

	public interface Listener {
		void afterDownload();
	}

}
