package saf;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.valtalix.mz.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import album.FileItem;
import files.DownloadOptions;
import files.ResultCallback;
import results.DownloadResult;
import results.ShareLinkResult;
import timber.log.Timber;

/**
 * The installed apps under the "apps" scheme: the last path segment of an item is the package
 * name, and its file is the package's APK. Always present, and the first source in the list.
 */
public class DefaultStorage implements DownloadOptions {

    public static final String SCHEME = "apps";

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * The APK of the item's package, or null when the package is not installed.
     */
    private File getApk(FileItem item) {
        try {
            String packageName = item.getUri().getLastPathSegment();
            return new File(BaseApp.getAppContext().getPackageManager()
                    .getApplicationInfo(packageName, 0).publicSourceDir);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Timber.d("getApk %s", e.toString());
            return null;
        }
    }

    @Override
    public boolean isFile(FileItem item) {
        return true;
    }

    @Override
    public Uri getFileUri(FileItem item) {
        File apk = getApk(item);
        return apk == null ? null : Uri.fromFile(apk);
    }

    @Override
    public InputStream openInputStream(FileItem item) {
        File apk = getApk(item);
        try {
            return apk == null ? null : new FileInputStream(apk);
        } catch (Exception e) {
            Timber.e(e, "openInputStream");
            return null;
        }
    }

    @Override
    public void getUsableFileUri(String id, FileItem item, ResultCallback<DownloadResult> callback) {
        callback.onSuccess(new DownloadResult(id, item, getFileUri(item)));
    }

    @Override
    public void getShareLink(String id, FileItem item, ResultCallback<ShareLinkResult> callback) {
        callback.onSuccess(new ShareLinkResult(id, item, getFileUri(item)));
    }
}
