package com.zalbeto.googlemap;

import com.zalbeto.googlemap.network.RetrofitCalls;

/**
 * Google's Time Zone web API for a place, now.
 */
public class GoogleTimezone {

    private static final String URL = "https://maps.googleapis.com/maps/api/timezone/json";

    /**
     * Offsets are in seconds; both are -1 when the zone could not be found.
     */
    public interface Response {
        void onResponse(int dstOffset, int rawOffset, String timeZoneId, String timeZoneName, String status);
    }

    public static void get(String key, double lat, double lng, Response response) {
        String url = URL + "?location=" + lat + "," + lng + "&timestamp=" + (System.currentTimeMillis() / 1000) + "&key=" + key;
        RetrofitCalls.getJSON(url, (success, json) -> {
            if (success && "OK".equals(json.optString("status"))) {
                response.onResponse(json.optInt("dstOffset"), json.optInt("rawOffset"), json.optString("timeZoneId"),
                        json.optString("timeZoneName"), "OK");
            } else {
                response.onResponse(-1, -1, "", "", json == null ? "ERROR" : json.optString("status"));
            }
        });
    }
}
