package com.zalbeto.googlemap;

import com.zalbeto.googlemap.network.RetrofitCalls;

import org.json.JSONArray;

/**
 * Google's Elevation web API for a place.
 */
public class LocationAddress {

    private static final String URL = "https://maps.googleapis.com/maps/api/elevation/json";

    public interface OnAltitude {
        /**
         * The elevation in metres, 0 when it could not be found.
         */
        void onAltitude(double elevation);
    }

    public static void findAltitude(String key, double lat, double lng, OnAltitude callback) {
        RetrofitCalls.getJSON(URL + "?locations=" + lat + "," + lng + "&key=" + key, (success, json) -> {
            JSONArray results = success ? json.optJSONArray("results") : null;
            callback.onAltitude(results != null && results.length() > 0 ? results.optJSONObject(0).optDouble("elevation", 0) : 0);
        });
    }
}
