package com.valtalix.mz.ui.picasso;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.ui.uiutils.DrawableUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import timber.log.Timber;

/**
 * Picasso handler for "apps" URIs; it loads installed app icons at the launcher's large icon
 * density.
 */
public class AppRequestHandler extends RequestHandler {

    private final int dpi;
    private PackageManager packageManager;
    private Bitmap defaultAppIcon;

    public AppRequestHandler(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The icon density is read once here, so icons match launcher quality.
        dpi = am.getLauncherLargeIconDensity();
        packageManager = BaseApp.getContext().getPackageManager();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // A URI with no scheme throws NullPointerException here.
        return data.uri.getScheme().equalsIgnoreCase("apps");
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        try {
            // Removes every slash so the path becomes the package name, e.g. "/com.example.app"
            // gives "com.example.app".
            String fixedPath = request.uri.getPath().replace("/", "");
            Bitmap bitmap = getFullResIcon(fixedPath);
            if (bitmap != null) {
                return new Result(bitmap, Picasso.LoadedFrom.DISK);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e,e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning null makes Picasso treat the request as failed.
        return null;
    }

    private Bitmap getFullResIcon(String packageName) throws PackageManager.NameNotFoundException {
        return getFullResIcon(packageManager.getApplicationInfo(packageName, 0));
    }

    private Bitmap getFullResIcon(ApplicationInfo info) {
        try {
            Resources resources = packageManager.getResourcesForApplication(info.packageName);
            if (resources != null) {
                final int iconId = info.icon;
                // An icon id of 0 means the app declares no icon, so null is returned.
                if (iconId != 0) {
                    return getFullResIcon(resources, iconId);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    private Bitmap getFullResIcon(Resources resources, int iconId) {
        Drawable icon;

        try {
            // The three-argument overload takes a theme; older APIs use the two-argument form, and
            // before API 15 the density cannot be chosen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                icon = resources.getDrawableForDensity(iconId, dpi, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                icon = resources.getDrawableForDensity(iconId, dpi);
            } else {
                icon = resources.getDrawable(iconId);
            }
        } catch (Resources.NotFoundException e) {
            return null;
        }

        return DrawableUtils.drawableToBitmap(icon);
    }


}
