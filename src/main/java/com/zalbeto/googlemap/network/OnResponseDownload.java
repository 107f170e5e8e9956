package com.zalbeto.googlemap.network;

import java.io.File;

/**
 * Answers of RetrofitCalls.downloadUrl, on the main thread.
 */
public interface OnResponseDownload {
    void onResponse(boolean success, File file);

    void onProgress(long read, long total);
}
