/*
 * Helpers for moving files between storage adapters. They name local copies from the adapter's
 * scheme and an id, check whether a destination folder lies inside a source folder, and build URIs
 * for new, copied and renamed files. They also wrap an adapter upload with a stream opened on a
 * local file. That stream is closed in a finally block, and a cache-directory copy is deleted once
 * the upload succeeds.
 */
package com.valtalix.mz.utils;

import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class AdapterUtils {
  private static AdapterUtils adapterUtils;

  public static AdapterUtils getInstance() {
    if (adapterUtils == null) {
      adapterUtils = new AdapterUtils();
    }
    return adapterUtils;
  }

  /**
   * Names the file scheme_file_id.ext in the app's files directory, taking the extension from
   * fileName. For scheme "x", id "7" and "a.jpg" this gives "x_file_7.jpg". A name with no
   * extension ends in "." because getExtension returns an empty string.
   */
  public File getTempFile(IAdapter remoteAdapter, String id, String fileName) {
    String mFileName = remoteAdapter.getScheme() + "_file_" + id;
    String extension = FilenameUtils.getExtension(fileName);
    String finalFileName = mFileName + "." + extension;
    File cacheDir = BaseApp.getContext().getFilesDir();
    return new File(cacheDir, finalFileName);
  }

  /**
   * Schemes must match, ignoring case, before the paths are compared. Otherwise the result is
   * false.
   */
  public boolean isSubfolder(IFileMetadata destFileMetadata, IFileMetadata soureceFileMetadata) {
    Uri destUri = destFileMetadata.getUri();
    Uri sourceUri = soureceFileMetadata.getUri();
    return destUri.getScheme().equalsIgnoreCase(sourceUri.getScheme())
        && isSubFolder(destUri.getPath(), sourceUri.getPath());
  }

  /**
   * True when dest starts with source (ignoring case) and dest's parent is source or lies inside it. For example,
   * source /a and dest /a/b is true, and dest /a alone is false because its parent "" fails the
   * check. Only whole folder names match, so /ab/c is not inside /a.
   */
  private boolean isSubFolder(String destflePath, String sourceFilePath) {
    boolean isDestChild = false;
    if (destflePath.toLowerCase().startsWith(sourceFilePath.toLowerCase())) {
      int lastIndex = destflePath.lastIndexOf("/");
      if (lastIndex != -1) {
        String destParentFile = destflePath.substring(0, lastIndex);
        String source = sourceFilePath.toLowerCase();
        String parent = destParentFile.toLowerCase();
        isDestChild =
            parent.equals(source) || parent.startsWith(source.endsWith("/") ? source : source + "/");
      }
    }
    return isDestChild;
  }

  /**
   * Appends fileName to the old URI's path under the same scheme. The authority and query of the
   * old URI are not carried over.
   */
  public Uri getNewFileUri(Uri oldUri, String fileName) {
    Uri.Builder builder = new Uri.Builder();
    builder.scheme(oldUri.getScheme());
    String path = oldUri.getPath();
    builder.path(path);
    builder.appendPath(fileName);
    return builder.build();
  }

  /**
   * Keeps the old URI's last segment as the file name and places it under the destination path, so
   * old /a/b.txt with destination /c gives /c/b.txt.
   */
  public Uri getCopyMoveFileUri(Uri oldUri, Uri destinationUri) {
    return getNewFileUri(destinationUri, oldUri.getLastPathSegment());
  }

  /**
   * Uses the same naming rule as getFile, but places the file in the cache directory. That
   * directory is also the one uploadFile checks before deleting after upload.
   */
  public File getTempFile(IAdapter remoteAdapter, IFileMetadata fileMetadata) {
    String fileName = remoteAdapter.getScheme() + "_file_" + remoteAdapter.getId(fileMetadata);
    String extension = FilenameUtils.getExtension(fileMetadata.getUri().toString());
    String finalFileName = fileName + "." + extension;
    File cacheDir = BaseApp.getContext().getCacheDir();

    return new File(cacheDir, finalFileName);
  }

  /**
   * Names the file the same way as the cache variant, but in the persistent files directory. The
   * extension comes from the whole URI string rather than a bare file name.
   */
  public File getFile(IAdapter remoteAdapter, IFileMetadata fileMetadata) {
    String fileName = remoteAdapter.getScheme() + "_file_" + remoteAdapter.getId(fileMetadata);
    String extension = FilenameUtils.getExtension(fileMetadata.getUri().toString());
    String finalFileName = fileName + "." + extension;
    File cacheDir = BaseApp.getContext().getFilesDir();

    return new File(cacheDir, finalFileName);
  }

  /**
   * Replaces the last segment with newName and joins with "/" but no leading slash, so segments a,
   * b, c.txt with "d.txt" give "a/b/d.txt". A URI with no segments makes remove(-1) throw.
   */
  public String getRenamedFileNewPath(Uri oldUri, String newName) {
    List<String> segments = new ArrayList<>(oldUri.getPathSegments());
    segments.remove(segments.size() - 1);
    segments.add(newName);
    return TextUtils.join("/", segments);
  }

  public Uri getRenamedFileNewUri(Uri oldUri, String newName) {
    Uri.Builder builder = new Uri.Builder();
    builder.scheme(oldUri.getScheme());

    String path = getRenamedFileNewPath(oldUri, newName);
    builder.path(path);

    return builder.build();
  }

  /**
   * Cancellation is checked before the stream is opened and again just before the adapter call. A
   * missing local file is reported as an upload error, and the method returns without calling the
   * adapter.
   */
  public void uploadFile(
      AdvancedAsyncTask mAsyncTask,
      IAdapter mDestinationAdapter,
      IFileMetadata mOriginalFileMetadata,
      IFileMetadata mDestinationFileMetadata,
      File file,
      AppCompatActivity appCompatActivity,
      IProgressListener mUploadProgressListener,
      ISDCallback<IFileMetadata> mCallback) {
    FileInputStream inputStream = null;
    try {
      if (mAsyncTask.isCancelled()) return;

      if (!file.exists()) {
        mCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
        return;
      }
      inputStream = new FileInputStream(file);

      // A custom file name is passed to the adapter only when the source is the backup mapper
      // file, in which case the local file's own name is used. Otherwise the adapter receives
      // null.
      String fileName =
          mOriginalFileMetadata
                  .getUri()
                  .getLastPathSegment()
                  .equalsIgnoreCase(".sandisk_backup_mapper.txt")
              ? file.getName()
              : null;
      // The local copy is deleted after success only when it sits directly in the cache directory
      // and is not the mapper file. Files in the files directory are kept.
      boolean isDelete =
          file.getParentFile().getPath().equalsIgnoreCase(BaseApp.getContext().getCacheDir().getPath())
              && fileName == null;

      // Returning here still runs the finally block, so the opened stream is closed.
      if (mAsyncTask.isCancelled()) return;
      mDestinationAdapter.uploadFile(
          mAsyncTask,
          file,
          mOriginalFileMetadata,
          mDestinationFileMetadata,
          fileName,
          null,
          inputStream,
          file.length(),
          mUploadProgressListener,
          new ISDCallback<IFileMetadata>() {
            @Override
            public void onSuccess(IFileMetadata response) {
              // Deletes the local copy before forwarding the response, so the caller's success
              // handler can no longer rely on that file.
              if (isDelete) file.delete();
              mCallback.onSuccess(response);
            }

            @Override
            public void onError(com.valtalix.mz.backend.model.error.Error error) {
              mCallback.onError(error);
            }
          },
          appCompatActivity);
    } catch (Exception exception) {
      // Any exception thrown while preparing or starting the upload is reported through the
      // callback as a generic move error, not an upload error.
      mCallback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        IOUtils.closeQuietly(inputStream);
      }
    }
  }
}
