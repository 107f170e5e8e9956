package com.zalbeto.googlemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * <p>Google Location Api wrapper</p>
 * <p> {@link android.Manifest.permission.ACCESS_COARSE_LOCATION} permission needed.
 * Optional {@link android.Manifest.permission.ACCESS_FINE_LOCATION} permission needed</p>
 */

public class FusedLocation {
   /**
    * Fused Location interface
    */
   public FusedLocationProviderClient mFusedLocationClient;

   /**
    * Fused Location Callback for fused X Plain Location Listener
    */
   public LocationCallback mLocationCallback;

   /**
    * Fused Location Request for {@link LocationServices.getFusedLocationProviderClient}
    */
   public LocationRequest mFusedLocationRequest;

   /**
    * Location Manager Configuration.
    */
   public LocationManager mLocationManager;

   /**
    * Listener that receives the first location delivered by the fused provider.
    */
   public LocationListener mLocationListener;

   /**
    * Activity Instance
    */
   public Activity mActivity;

   public FusedLocation(Activity activity) {
      mActivity = activity;

      // Location Manager instance
      mLocationManager =  (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

      // Fused Location Provider Client Instance.
      mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);

      // Setup Default parameters For Fused Location Request
      mFusedLocationRequest = new LocationRequest();
      // A 100 ms interval asks for a fix quickly, since tracking ends after the first one.
      mFusedLocationRequest.setInterval(100L);
      mFusedLocationRequest.setFastestInterval(100L);
      mFusedLocationRequest.setPriority(Defaults.DEFAULT_PRIORITY);

      // Callback for Google Fused Api
      mLocationCallback = new LocationCallback()
      {
         @Override
         public void onLocationResult(LocationResult locationResult)
         {
            for (Location location : locationResult.getLocations())
            {

               // The listener is optional; updates still stop when it is null.
               if( mLocationListener != null)
                  mLocationListener.onLocationChanged(location);
               stop();

               // Only the first location of a result is delivered, and updates stop after it, so
               // each start() yields at most one fix.
               break;
            }
         }
      };

   }


   /**
    * Check if GPS is available or not. If it is not available, opt to GPS settings
    *
    * @param opt Set the action to open GPS settings
    * @return true if GPS/Network is active, false otherwise
    */
   public boolean enabled(boolean opt) {
      try {
         // Either provider being on counts as enabled.
         boolean locationEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


         // The settings screen opens only when both providers are off and opt is true. The return
         // value reflects the state before the user changes anything.
         if(!locationEnabled && opt)
         {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mActivity.startActivity(intent);
         }

         return locationEnabled;
      } catch (Exception ex)
      {
         // Any failure is reported as disabled.
         return false;
      }
   }

   /**
    * Starts the location manager (GPS device) and get the location.
    */
   public void start()
   {
      try {
         // Errors are swallowed, such as a SecurityException when location permission is missing,
         // so no callback ever fires.
         mFusedLocationClient.requestLocationUpdates(mFusedLocationRequest, mLocationCallback, null);
      } catch (Exception ex)
      {

      }

   }


   /**
    * Stop location tracking to preserver battery life.
    */
   public void stop()
   {
      try
      {
         mFusedLocationClient.removeLocationUpdates(mLocationCallback);
      } catch (Exception ex)
      {
      }

      // A separate try means a failure removing the fused callback still lets this removal run.
      try
      {
         mLocationManager.removeUpdates(mLocationListener);

      } catch (Exception ex)
      {
      }

   }


}
