/*
 * Methods that JavaScript in a WebView can call through @JavascriptInterface: show a long toast,
 * copy text to the clipboard, and report a start/end pair. The pair arrives as two
 * millisecond-timestamp strings, and onResult turns them into Calendars for a MainViewInterface
 * listener.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.Calendar;

public class WebView_Interface {

    Context mContext;
    MainViewInterface mMainViewInterface;

    public WebView_Interface(Context mContext, MainViewInterface mMainViewInterface) {
        this.mContext = mContext;
        this.mMainViewInterface = mMainViewInterface;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void copyToClipBoard(String msg) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the text as plain clip data with the label "fromApp", then confirms with a toast.
        ClipData clip = ClipData.newPlainText("fromApp", msg);
        clipboard.setPrimaryClip(clip);
        showToast("Copied to ClipBoard");
    }

    @JavascriptInterface
    public void onResult(String start, String end){
        try {
            Calendar in = Calendar.getInstance();
            // Both strings must parse as long millisecond values. A null or non-numeric value
            // throws, is logged, and the listener is not called.
            in.setTimeInMillis(Long.parseLong(start));

            Calendar out = Calendar.getInstance();
            out.setTimeInMillis(Long.parseLong(end));
            // With no listener set, the parsed pair is dropped.
            if (mMainViewInterface != null) mMainViewInterface.onResult(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to receive the start and end times from onResult.
     */
    public interface MainViewInterface {
        public void onResult(Calendar in, Calendar out);
    }

}
