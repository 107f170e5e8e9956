package com.fendaria.aviationadvocate;

import android.support.v7.app.AppCompatActivity;

import com.fendaria.aviationadvocate.weather.Lib_Common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: opens the login and expiry gate of Lib_Common so tests start behind it. Nothing in
 * the app uses it.
 */
@Implements(Lib_Common.class)
public class ShadowLib_Common {

    @Implementation
    public static boolean check(AppCompatActivity context) {
        return true;
    }

    @Implementation
    public static boolean checkOnly(AppCompatActivity context) {
        return true;
    }
}
