package com.zalbeto.googlemap.network;

import org.json.JSONObject;

/**
 * Answer of RetrofitCalls.getJSON, on the main thread: success false and json null on any failure.
 */
public interface OnResponseJSON {
    void onResponse(boolean success, JSONObject json);
}
