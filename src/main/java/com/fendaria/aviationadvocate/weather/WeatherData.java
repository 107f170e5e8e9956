/*
 * Holds one parsed weather report: units, location, sunrise and sunset text, the current condition
 * and a list of daily forecasts. Every field starts with a sample value and is overwritten by
 * YahooWeatherNew.processJSON. Times are stored as epoch seconds and turned into display text
 * through DateUtils.
 */
package com.fendaria.aviationadvocate.weather;

import com.fendaria.aviationadvocate.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class WeatherData {

    public String astronomy_sunrise = "5:52 am";
    public String astronomy_sunset = "6:42 pm";

    public int condition_code = 32;
    /**
     * Epoch seconds, as read from the "pubDate" key.
     */
    public long condition_pubDate = 1547836200L;
    public double condition_temp = 19;
    public String condition_text = "Sunny";

    public String item_link = "https://www.yahoo.com/news/weather/country/state/city-91226617/";

    public final String base_link = "https://www.yahoo.com/news/weather/country/state/city-";
    public String units_distance = "M";
    public String units_pressure = "IHg";
    public String units_speed = "MPH";
    public String units_temperature = "F";

    public double location_lat = 12.952880;
    public double location_long = 77.627403;
    public String location_city = "Bengaluru";
    public String location_country = "India";
    public String location_region = "KA";
    public long location_woeid = 91226617;

    public ArrayList<Forecast> forecasts = new ArrayList<>();

    public String getDateStr(){
        Calendar c = Calendar.getInstance();
        // Converts seconds to milliseconds in long arithmetic, so 1547836200 becomes 1547836200000
        // with no int overflow.
        c.setTimeInMillis(1000 * this.condition_pubDate);
        return DateUtils.getDateTimeStr(c.getTime());
    }

    /**
     * One entry per element of the response's "forecasts" array. Its date is in epoch seconds,
     * like condition_pubDate.
     */
    public static class Forecast{
        public String day = "Wed";
        public long date = 1547836200;
        public double low = 13;
        public double high = 28;
        public String text = "Sunny";
        public int code = 32;

        public String getDateStr(){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(1000 * this.date);
            return DateUtils.getDateTimeStr(c.getTime());
        }
    }
}
