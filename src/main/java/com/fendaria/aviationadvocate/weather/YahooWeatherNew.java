/*
 * Fetches weather for a latitude and longitude and hands the result to a YahooWeatherResponse
 * callback. getWeatherData calls getWeatherJSON, which builds a URL holding the plain coordinates,
 * the unit and an encoded request string from getRequestString, then sends it through
 * RetrofitCalls.getJSON. The reply is accepted only when weatherNotFound is false, and processJSON
 * then turns it into WeatherData. If the first reply is rejected, one retry runs with truncated
 * coordinates, and a second rejection delivers null. An exception caught inside the callbacks
 * means the callback gets no answer.
 */
package com.fendaria.aviationadvocate.weather;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalbeto.googlemap.network.OnResponseJSON;
import com.zalbeto.googlemap.network.RetrofitCalls;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class YahooWeatherNew {

    private static final String YAHOO_WEATHER_URL = "https://weather-api.example/apis/weather.php";

    public interface YahooWeatherResponse {
        void onResponse(WeatherData data);
    }

    public static void getWeatherData(final String unit, Double lat, Double lon, final YahooWeatherResponse res) {
        // With no callback there is nothing to deliver to, so no request is sent.
        if(res==null) return;

        try {
            getWeatherJSON(unit, lat, lon, (success, json) -> {
                try{
                    // If processJSON fails, it returns null, which is passed on as it is with no
                    // retry.
                    if(success && !weatherNotFound(json)){
                        WeatherData data = processJSON(json, unit);
                        res.onResponse(data);
                    }else{
                        // Retry with coordinates truncated to two decimal places
                        double fx_lat = lat * 100;
                        double fx_long = lon * 100;
                        double lat1 = (fx_lat - fx_lat%1)/100;
                        double long1 = (fx_long - fx_long%1)/100;

                        getWeatherJSON(unit, lat1, long1, (success1, json1) -> {
                            try{
                                if(success1 && !weatherNotFound(json1)){
                                    WeatherData data = processJSON(json1, unit);
                                    res.onResponse(data);
                                }else res.onResponse(null); // no weather here either
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        });
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.d("Error", "Cannot process JSON results", e);
        }
    }

    /**
     * Any of these cases counts as not found: a null object, a missing or empty "location", a
     * missing "current_observation", no "condition", or a condition without "temperature". A
     * getJSONObject call on a missing key throws and reaches the final true.
     */
    private static boolean weatherNotFound(JSONObject jsonObject){
        if(jsonObject==null) return  true;
        try {
            JSONObject location = jsonObject.getJSONObject("location");
            if(location==null) return  true;
            // length() counts keys, so an empty {} location is treated as no data.
            int count = location.length();
            if(count<=0) return true;
            JSONObject current_observation = jsonObject.getJSONObject("current_observation");
            JSONObject condition = current_observation.has("condition") ? current_observation.getJSONObject("condition") : null;
            return  !(condition != null && condition.has("temperature"));
        } catch (Exception e) {
            Log.d("Error", "No Data for exact location", e);
        }
        return true;
    }

    private static String getRequestString(String unit, Double lat, Double lon){
        // The digest of a fixed string acts as a separator between the encoded parts.
        String hash = MD5("weather-client.example");

        String partLat = Base64.encodeToString(String.valueOf(lat).getBytes(), Base64.NO_WRAP);
        String partLon = Base64.encodeToString(String.valueOf(lon).getBytes(), Base64.NO_WRAP);
        String partUnit = Base64.encodeToString(unit.getBytes(), Base64.NO_WRAP);

        // The layout is Base64(lat) + hash + Base64(lon) + hash + Base64(unit), and the whole
        // string is Base64-encoded again. A null unit throws here.
        String out = partLat+hash+partLon+hash+partUnit;
        return Base64.encodeToString(out.getBytes(), Base64.NO_WRAP);
    }

    private static void getWeatherJSON(String unit, Double lat, Double lon, OnResponseJSON res){
        try{
            String str_lat = String.valueOf(lat);
            String str_lon = String.valueOf(lon);
            // Base64 output can contain '+', '/' and '=', so it is percent-encoded before it goes
            // in the query.
            String str_string = Uri.encode(getRequestString(unit, lat, lon));
            // The coordinates and the unit are also sent in plain form next to the encoded string,
            // and the unit is not escaped.
            String url = YAHOO_WEATHER_URL + "?req_lat="+str_lat+"&req_lon="+str_lon+"&req_unit="+unit +"&req_string="+str_string;
            RetrofitCalls.getJSON(url, res);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static WeatherData processJSON(JSONObject json, String unit){
        try{
            WeatherData wdata = new WeatherData();
            JSONObject item = json.getJSONObject("location");
            JSONObject current = json.getJSONObject("current_observation");
            JSONObject astronomy = current.getJSONObject("astronomy");
            JSONObject condition = current.getJSONObject("condition");
            JSONArray forecasts = json.getJSONArray("forecasts");

            // Only "F" selects the imperial labels; any other unit, including null
            // (TextUtils.equals tolerates null), gets the metric labels.
            wdata.units_distance = TextUtils.equals(unit, "F") ? "M" : "K";
            wdata.units_pressure = TextUtils.equals(unit, "F") ? "IHg" : "Mbar";
            wdata.units_speed = TextUtils.equals(unit, "F") ? "MPH" : "KMPH";
            wdata.units_temperature = unit;

            wdata.location_woeid = item.getLong("woeid");
            wdata.location_city = item.getString("city").trim();
            wdata.location_country = item.getString("country").trim();
            wdata.location_region = item.getString("region").trim();
            wdata.location_lat = item.getDouble("lat");
            wdata.location_long = item.getDouble("long");

            wdata.astronomy_sunrise = astronomy.getString("sunrise").trim();
            wdata.astronomy_sunset = astronomy.getString("sunset").trim();

            wdata.condition_code = condition.getInt("code");
            wdata.condition_pubDate = current.getLong("pubDate");
            wdata.condition_temp = condition.getDouble("temperature");
            wdata.condition_text = condition.getString("text").trim();

            // Rebuilt from the parsed woeid so that the link matches the location returned.
            wdata.item_link = wdata.base_link + String.valueOf(wdata.location_woeid);

            // Forecasts keep the response's array order. A missing "forecasts" key already threw
            // on getJSONArray above.
            wdata.forecasts.clear();
            if(forecasts != null && forecasts.length()>0){
                for(int i=0; i<forecasts.length(); i++){
                    JSONObject forecast = forecasts.getJSONObject(i);
                    WeatherData.Forecast item1 = new WeatherData.Forecast();
                    item1.day = forecast.getString("day");
                    item1.date = forecast.getLong("date");
                    item1.low = forecast.getDouble("low");
                    item1.high = forecast.getDouble("high");
                    item1.text = forecast.getString("text").trim();
                    item1.code = forecast.getInt("code");
                    wdata.forecasts.add(item1);
                }
            }
            return wdata;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any missing key or wrong type in the response ends up here, so the caller sees null.
        return null;
    }

    /**
     * Same digest routine as Lib_Common.MD5: lowercase hex with two digits per byte, and null if
     * hashing throws (a null input does).
     */
    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
