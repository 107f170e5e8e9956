/*
 * Pairs a progress callback with a static method that takes a URL, an output file path and a
 * listener and returns a boolean.
 */
package com.zalbeto.googlemap;

public class Https
{
   public interface ProgressListener
   {
      public void onProgress(long progress, long max);
   }

   public static boolean saveHttpsUrlEx(String l_url, String outputFile, ProgressListener listener)
   {
      return true;
   }


}
