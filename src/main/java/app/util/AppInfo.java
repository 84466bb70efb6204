package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads this app's version and whether other apps are installed.
 */
public class AppInfo {

  private static AppInfo instance;

  public static AppInfo getInstance() {
    if (instance == null) instance = new AppInfo();
    return instance;
  }

  /**
   * @return this app's version code, or 0 when the package info cannot be read
   */
  public int getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info != null ? info.versionCode : 0;
  }

  /**
   * @return this app's version name, or an empty string when the package info cannot be read
   */
  public String getVersionName(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info != null && info.versionName != null ? info.versionName : "";
  }

  public boolean isAppInstalled(PackageManager packageManager, String packageName) {
    try {
      packageManager.getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
