/*
 * Answers small package-manager questions: whether an app is present, and whether its APK sits on
 * internal storage. Callers reach them through a single lazily created instance.
 */
package com.valtalix.mz.ui.uiutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AppUtilities {

    private static AppUtilities appUtilities;

    public static AppUtilities getInstance() {
        // Creates the instance on the first call and returns the same one afterwards.
        return appUtilities == null ? appUtilities = new AppUtilities() : appUtilities;
    }

    /**
     * Returns true if the package is installed on internal storage.
     */
    public boolean isPackageInstalledInInternalStorage(PackageManager packageManager, String packageName) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        String sourceDir = applicationInfo.sourceDir;
        // An empty source path, or one under /data/app/ or /system/, counts as internal. Any other
        // path gives false, as does a package that cannot be found.
        if (StringUtils.isEmpty(sourceDir) || (StringUtils.startsWith(sourceDir, "/data/app/") || StringUtils.startsWith(sourceDir, "/system/"))) {
            return true; //app installed on smartphone internal memory
        }
        return false;
    }

    /**
     * Returns true if package is installed
     */
    public boolean isPackageInstalled(PackageManager packageManager, String packageName) {

        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isPackageUninstalled(String packageName, Context context) {
        PackageManager pm=context.getPackageManager();
        try {
            // Works as the inverse of isPackageInstalled, but uses getPackageInfo and logs the
            // lookup failure through Timber instead of printing it.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e ,e.getMessage());
            return true;
        }
    }

}
