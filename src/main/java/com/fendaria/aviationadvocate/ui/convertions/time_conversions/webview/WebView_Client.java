/*
 * Sends every link the WebView tries to follow out to an external ACTION_VIEW activity instead of
 * loading it in place. A failed load is replaced with a fixed HTML error page. When a page
 * finishes, an optional progress dialog is dismissed. The history is cleared both after an error
 * and after a page finishes.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions.webview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebView_Client extends WebViewClient {
    Context mContext;
    /**
     * May be null when passed in, and showProgress replaces it with a new dialog. onPageFinished
     * checks for null before dismissing it.
     */
    ProgressDialog mProgress;

    public WebView_Client(Context mContext, ProgressDialog mProgress) {
        this.mContext = mContext;
        this.mProgress = mProgress;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(i);
        // Returning true tells the WebView the URL was handled, so the WebView itself never loads
        // it.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        final String mimeType = "text/html";
        final String encoding = "UTF-8";
        String html = "<html><body><h2><em>Error!</em></h2><em>Unable to Load the page. Please check your Network/Internet Connection and Retry...</em></body></html>";
        // The error page is loaded as inline data with a UTF-8 text/html type.
        view.loadData(html, mimeType, encoding);
        view.clearHistory();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Dismisses only a dialog that exists and is still showing. That covers a null dialog, one
        // the user cancelled, and a second page finishing.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        view.clearHistory();
    }

    public void showProgress() {
        // Creates a cancelable spinner dialog and keeps it in mProgress, so onPageFinished can
        // dismiss it.
        mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(true);
        mProgress.setIndeterminate(true);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setTitle("Loading");
        mProgress.setMessage("Please wait for a moment...");
        mProgress.show();
    }
}
