/*
 * Reads two facts about the running app through the Android framework: the package's version name
 * from PackageManager, and a connectivity code from ConnectivityManager's mobile, Wi-Fi and WiMAX
 * entries. Both methods are static, take the Application as their context and keep no state.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AppEnvironment {
  public static String getVersionName(Application app) {
    PackageManager pm = app.getPackageManager();

    String versionName;
    try {
      // Flag 0 asks for no optional package data; if the lookup throws NameNotFoundException the
      // method returns null instead of propagating it.
      versionName = pm.getPackageInfo(app.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      versionName = null;
    }
    return versionName;
  }

  // Returns 2 when mobile, wifi or WiMAX is connected or connecting, -1 when none is, -2 on failure.
  public static int getNetworkType(Application app) {
    int result;

    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
      // A null NetworkInfo, which the framework returns for a type it does not report, counts as
      // not connected.
      if (!(wifiInfo != null && wifiInfo.isConnectedOrConnecting()) && !(mobileInfo != null && mobileInfo.isConnectedOrConnecting())
          && !(wimaxInfo != null && wimaxInfo.isConnectedOrConnecting())) {
        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
          result = 1;
        } else if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
          result = 0;
        } else if (wimaxInfo != null && wimaxInfo.isConnectedOrConnecting()) {
          result = 3;
        } else {
          result = -1;
        }
      } else {
        result = 2;
      }
    } catch (Exception e) {
      // Any exception, such as a NullPointerException when getSystemService returns null, is
      // reported as -2.
      result = -2;
    }
    return result;
  }
}
