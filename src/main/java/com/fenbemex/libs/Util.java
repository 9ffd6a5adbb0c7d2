/*
 * Loads the native library mixutil and builds an errno suffix for messages.
 */
package com.fenbemex.libs;

import libs.AppLogger;
import libs.DeviceInfo;
import libs.StringUtils2;

public abstract class Util {
   /**
    * Returns ", errno: 000" when DeviceInfo reports a last error, and an empty string otherwise. A
    * check that throws is logged under ERRNO and also yields an empty string.
    */
   public static String Errno() {
      try {
         if (DeviceInfo.hasLastError()) {
            return ", errno: 000";
         }
      } catch (Throwable e) {
         AppLogger.errorTagged("ERRNO", StringUtils2.describeMessage(e));
      }

      return "";
   }

   static {
      // A load failure is logged with its stack trace but not rethrown.
      try {
         System.loadLibrary("mixutil");
      } catch (Throwable e) {
         AppLogger.errorTagged("UTIL", StringUtils2.getStackTrace(e));
      }

   }
}
