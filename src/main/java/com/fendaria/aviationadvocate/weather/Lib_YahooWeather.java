package com.fendaria.aviationadvocate.weather;

/**
 * Loads the weather of a place in Celsius and hands it to an AsyncResponse on the main thread.
 */
public class Lib_YahooWeather {

    /**
     * processFinish gets the title (city, region), the temperature, "C", the condition text, the
     * observation time and the condition code. Nothing is called when no weather came.
     */
    public static void loadWeather(double lat, double lng, Lib_Common.AsyncResponse response) {
        YahooWeatherNew.getWeatherData("C", lat, lng, data -> {
            if (data == null) return;
            response.processFinish(data.location_city + ", " + data.location_region, data.condition_temp, "C",
                    data.condition_text, data.getDateStr(), String.valueOf(data.condition_code));
        });
    }
}
