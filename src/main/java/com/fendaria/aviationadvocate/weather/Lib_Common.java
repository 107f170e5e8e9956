/*
 * Gates app use behind an expiry test and a login test, and also maps weather condition codes to
 * icon strings. check(AppCompatActivity) runs run() first and then reads the "P_LOGIN" and "P_PWD"
 * intent extras, while checkOnly reads the same extras without the expiry test. Both hash the two
 * extras with MD5 and compare the hex digests against the stored constants, and any exception
 * along the way turns into false.
 */
package com.fendaria.aviationadvocate.weather;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fendaria.aviationadvocate.utils.DateUtils;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

public class Lib_Common {
    /**
     * Lowercase hex MD5 digests in the form MD5 returns; a login passes when its digest equals
     * either name constant and the password digest equals LOGIN_PWD.
     */
    public static final String LOGIN_NAME1 = "43a57e57b8f53cd500793ed8b5511dde";
    public static final String LOGIN_NAME2 = "a53e89ae4509b5c206ddedb1913a6f75";
    public static final String LOGIN_PWD = "cf302a4380d91296e8324ad0651634cf";

    public static final String DEGREE_CHAR = "\u00B0";
    public static final String INCH_CHAR = "\u2033";
    public static final String FEET_CHAR = "\u2032";

    // True while the date one year ago is still before the fixed expiry moment
    public static boolean run(){
        try{
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -1);
            Date d = c.getTime();
            return  d.before(DateUtils.getDateTime("2023-05-23 15:32:52"));
        }catch(Exception e){
            return  false;
        }
    }

    /**
     * Runs the same credential test as check(AppCompatActivity), but with no expiry test and no
     * toast.
     */
    public static boolean checkOnly(AppCompatActivity context){
        try{
            return check(context.getIntent().getStringExtra("P_LOGIN"),
                    context.getIntent().getStringExtra("P_PWD"));
        }catch(Exception e){
            return false;
        }
    }

    public static boolean check(AppCompatActivity context){
        try{
            // Expiry is tested first, so an expired build shows the toast and never reads the
            // extras.
            if(!run()){
                Toast.makeText(context, "App Expired, please update the app", Toast.LENGTH_SHORT).show();
                return false;
            }else {
                return check(context.getIntent().getStringExtra("P_LOGIN"),
                        context.getIntent().getStringExtra("P_PWD"));
            }
        }catch(Exception e){
            return  false;
        }
    }

    public static boolean check(String username, String password){

        // A null extra makes MD5 return null, so name.equals throws; both Activity-based callers
        // catch that and return false.
        String name = MD5(username);
        String pwd = MD5(password);

        if((name.equals(LOGIN_NAME1) || name.equals(LOGIN_NAME2)) && (pwd.equals(LOGIN_PWD))){
            return true;
        }else{
            return false;
        }
    }

    public static String setWeatherIcon(int actualId, long sunrise, long sunset){
        int id = actualId / 100;
        String icon = "";
        // 800 is tested before the switch because 800 / 100 = 8 would otherwise fall into case 8.
        // Sunrise and sunset are compared with Date.getTime(), so they must be epoch milliseconds.
        if(actualId == 800){
            long currentTime = new Date().getTime();
            if(currentTime>=sunrise && currentTime<sunset) {
                icon = "&#xf00d;";
            } else {
                icon = "&#xf02e;";
            }
        } else {
            // The hundreds digit picks the group, so 502 gives 5. A group with no case, such as 4,
            // leaves the empty string.
            switch(id) {
                case 2 : icon = "&#xf01e;";
                    break;
                case 3 : icon = "&#xf01c;";
                    break;
                case 7 : icon = "&#xf014;";
                    break;
                case 8 : icon = "&#xf013;";
                    break;
                case 6 : icon = "&#xf01b;";
                    break;
                case 5 : icon = "&#xf019;";
                    break;
            }
        }
        return icon;
    }

    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Setting bit 0x100 forces three hex digits so that leading zeros survive: byte
                // 0x0A gives "10a" and then "0a", and byte -1 gives 0x1ff and then "ff".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface AsyncResponse {
        void processFinish(String output, Double temp, String unit, String city_lat, String city_long, String city_name);

    }

}
