/*
 * Serves Picasso requests whose URI scheme is "apps" by treating the URI path as an installed
 * package name and returning that app's icon as a bitmap. The constructor fixes the launcher's
 * large-icon density and a PackageManager from BaseApp's app context. load goes from package name
 * to ApplicationInfo, then to the app's Resources, then to the icon drawable at that density,
 * which DrawableUtils turns into a bitmap. A missing package, a missing icon resource or any other
 * exception ends in a null result.
 */
package app.thumbnail;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.valtalix.mz.BaseApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.util.DrawableUtils;

import timber.log.Timber;

public class AppIconRequestHandler extends RequestHandler {

    private final int                      density;
    private       PackageManager packageManager;

    public AppIconRequestHandler(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Every icon lookup uses this density, so icons come out at the launcher's large-icon size
        // rather than the screen's own density.
        density = activityManager.getLauncherLargeIconDensity();
        packageManager = BaseApp.getAppContext().getPackageManager();
    }

    private Bitmap loadAppIcon(ApplicationInfo info) {
        try {
            Resources resources = packageManager.getResourcesForApplication(info.packageName);
            if (resources != null) {
                // An icon id of 0 means the app declares no icon, so null is returned.
                if (info.icon != 0) {
                    return loadIconForDensity(resources, info.icon);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return null;
    }

    private Bitmap loadIconForDensity(Resources resources, int resId) {
        Drawable drawable;
        try {
            drawable = resources.getDrawableForDensity(resId, density, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        return DrawableUtils.toBitmap(drawable);
    }

    private Bitmap loadPackageIcon(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
        return loadAppIcon(info);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // The scheme is compared ignoring case, so "APPS:" URIs are accepted too.
        return "apps".equalsIgnoreCase(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) {

        Bitmap bitmap = null;
        try {
            // Every slash is stripped from the path, so "/com.example.app" becomes the package
            // name "com.example.app"; inner slashes would also be removed and joined into one
            // name.
            bitmap = loadPackageIcon(request.uri.getPath().replace("/", ""));
            if (bitmap != null) {
                // Icons come from installed package resources, so the source is reported as DISK.
                return new Result(bitmap, Picasso.LoadedFrom.DISK);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null is reached for a missing package, an app without an icon, an undecodable drawable
        // or any exception.
        return null;
    }
}
