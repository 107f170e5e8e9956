/*
 * Groups default location-request settings as shared constants.
 */
package com.zalbeto.googlemap;

import com.google.android.gms.location.LocationRequest;

/**
 * Internal class to save default settings
 */
public class Defaults
{
   /**
    * 30 * 60 * 1000 gives 1,800,000, which is thirty minutes when read as milliseconds.
    */
   public static final int DEFAULT_UPDATE_INTERVAL = 30 * 60 * 1000;
   public static final int DEFAULT_FAST_INTERVAL = 30 * 60 * 1000;
   public static final int DEFAULT_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
   public static final int DEFAULT_UPDATE_COUNT = -1;
   public static final float DEFAULT_UPDATE_DISTANCE = 1000.0f;


}
