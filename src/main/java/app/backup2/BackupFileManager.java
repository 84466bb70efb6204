package app.backup2;

import android.net.Uri;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.browse.TreeNode;
import app.files.ErrorFactory;
import files.DownloadOptions;
import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;
import app.storage.UriPathHelper;
import model.OperationType;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Helper for URI and File manipulation
 */
public class BackupFileManager {
    private static BackupFileManager instance;

    public static BackupFileManager getInstance() {
        if (instance == null)
            instance = new BackupFileManager();

        return instance;
    }

    /**
     * Check if <code>path</code> is a descendant of <code>parent</code>
     *
     * @return true if <code>path</code> is a descendant of <code>parent</code>
     */
    private boolean isChildPath(String path, String parent) {
        // Matching ignores case, so "/Storage/A" counts as under "/storage"; the prefix is tested
        // on the whole path and again on its parent part.
        boolean result = path.toLowerCase().startsWith(parent.toLowerCase());
        if (result) {
            int lastIndex = path.lastIndexOf("/");
            if (lastIndex == -1) {
                result = false;
            } else {
                // Only the part before the last slash is tested, so a path equal to parent with no
                // deeper segment is rejected unless parent also prefixes that directory part.
                String subPath = path.substring(0, lastIndex).toLowerCase();
                String parentLower = parent.toLowerCase();
                result = subPath.startsWith(parentLower) && (parentLower.endsWith("/")
                        || subPath.length() == parentLower.length()
                        || subPath.charAt(parentLower.length()) == '/');
            }
        }

        return result;
    }

    /**
     * Build new Uri under <code>parentUri</code> named after the last segment of <code>uri</code>
     *
     * @return child Uri
     */
    public Uri buildSiblingUri(Uri uri, Uri parentUri) {
        // The result keeps only the scheme and path of parentUri; authority, query and fragment
        // are dropped.
        return buildChildUri(parentUri, uri.getLastPathSegment());
    }

    /**
     * Build new child Uri of <code>uri</code> with the given name
     *
     * @return child Uri
     */
    public Uri buildChildUri(Uri uri, String name) {
        // Authority is not copied, so a content URI loses its provider part.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.path(uri.getPath());
        builder.appendPath(name);
        return builder.build();
    }

    public String replaceLastSegment(Uri uri, String newLastSeg) {
        // Replace last path segment with newLastSeg and rebuild path
        List<String> pathSegments = new ArrayList<>(uri.getPathSegments());
        // Throws on a URI with no path segments, since index -1 does not exist.
        pathSegments.remove(pathSegments.size() - 1);
        pathSegments.add(newLastSeg);

        // The joined path has no leading slash, e.g. "/a/b" with "c" gives "a/c".
        return TextUtils.join("/", pathSegments);
    }

    /**
     * Build new Uri that points to sibling of <code>uri</code> using when new name is specified
     *
     * @return sibling Uri
     */
    public Uri buildReplacedUri(Uri uri, String newLastSeg) {
        // Build new Uri
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        String newPath = replaceLastSegment(uri, newLastSeg);
        builder.path(newPath);

        return builder.build();
    }

    /**
     * Returns the File instance that should be used to store temporary cache data of <code>item</code>
     *
     * @return cache File
     */
    public File getCacheFile(DownloadOptions options, FileItem item) {
        // Two items with the same scheme and hash map to the same cache file, so repeated
        // downloads reuse or overwrite it.
        String fileToken = options.getScheme() + "_file_" + options.getFileHash(item);
        String cacheFileName = fileToken + "." + FilenameUtils.getExtension(item.getUri().toString());
        return new File(BaseApp.getAppContext().getCacheDir(), cacheFileName);
    }

    /**
     * Checks whether the parent of <code>sourceItem</code> is the destination path,
     * using <code>newName</code> in place of a root destination.
     */
    public boolean isSamePath(FileItem sourceItem, FileItem destItem, String newName) {
        String sourceParentPath = UriPathHelper.getInstance().getParentUri(sourceItem.getUri()).getPath();

        String destPath = destItem.getUri().getPath();
        // newName stands in for the destination only when the destination is the root separator
        // and newName is non-empty.
        if (!destPath.equals(File.separator) || StringUtils.isEmpty(newName)) {
            destPath = destItem.getUri().getPath();
        } else {
            destPath = newName;
        }

        return sourceParentPath.equals(destPath);
    }

    /**
     * Checks whether <code>sourceItem</code> lies below <code>destItem</code> on the same scheme.
     */
    public boolean isSameOrChild(FileItem sourceItem, FileItem destItem) {
        Uri sourceUri = sourceItem.getUri();
        Uri destUri = destItem.getUri();

        return sourceUri.getScheme().equalsIgnoreCase(destUri.getScheme()) && isChildPath(sourceUri.getPath(), destUri.getPath());
    }

    /**
     * Uploads <code>cacheFile</code> as <code>sourceItem</code> into <code>destItem</code>.
     */
    public void restoreFromCache(AdvancedAsyncTask task, final DownloadOptions options, FileItem sourceItem, final FileItem destItem, final File cacheFile,
                                 androidx.appcompat.app.AppCompatActivity dialogHolder, ProgressListener2 progressListener, final ResultCallback<FileItem> callback,
                                 OperationType operationType) {
        FileInputStream inputStream = null;
        String newName = null;

        try {
            if (task.isCancelled())
                return;

            if (!cacheFile.exists()) {
                callback.onError(ErrorFactory.getInstance().fileNotFoundError());
                return;
            }

            inputStream = new FileInputStream(cacheFile);

            // The mapper file is uploaded under the cache file's own name and is then not deleted
            // afterwards.
            if (sourceItem.getUri().getLastPathSegment().equalsIgnoreCase(".acme_backup_mapper.txt")) {
                newName = cacheFile.getName();
            }

            // Only files sitting directly in the app cache directory are removed after a
            // successful upload.
            final boolean deleteAfter = cacheFile.getParentFile().getPath().equalsIgnoreCase(BaseApp.getAppContext().getCacheDir().getPath()) && newName == null;

            // Checked again after opening the stream so a cancel during setup skips the upload.
            if (task.isCancelled())
                return;

            long size = cacheFile.length();
            options.uploadFile(task, sourceItem, destItem, newName, null, inputStream, size, progressListener, new ResultCallback<FileItem>() {
                @Override
                public void onSuccess(FileItem destCreatedFile) {
                    if (deleteAfter) {
                        cacheFile.delete();
                    }

                    callback.onSuccess(destCreatedFile);
                }

                @Override
                public void onError(TreeNode error) {
                    callback.onError(error);
                }
            }, operationType, dialogHolder);
        } catch (Exception e) {
            callback.onError(ErrorFactory.getInstance().genericError());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A second close after close() is harmless; it only covers the case where the
                // first close threw.
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

}
