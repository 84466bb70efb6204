/*
 * Contract for a remote file provider that extends DownloadOptions. Every operation except
 * onActivityResult has a default, so an implementation overrides only what it supports. The
 * callback defaults report ErrorFactory's operation-not-available error through onError on the
 * calling thread instead of throwing, and isLoggedIn defaults to false.
 */
package app.tasks;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import files.DownloadOptions;
import album.FileItem;
import album.MediaFile;
import app.files.ErrorFactory;
import files.ResultCallback;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import result.LogoutResult;
import result.MediaListResult;
import results.AuthResult;

public interface CloudProvider extends DownloadOptions {

    default void showSelection(FileItem item, ResultCallback result) {
        result.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    /**
     * The only abstract method, so every implementation must define at least how activity results
     * are handled.
     */
    void onActivityResult(int reqCode, int resultCode, Intent intent);

    default void listFiles(FileItem folder, ResultCallback callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void login(String key, Activity activity, ResultCallback<AuthResult> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default boolean isLoggedIn() {
        return false;
    }

    default void logout(String key, ResultCallback<LogoutResult> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void fetchMediaList(String key, ResultCallback<MediaListResult> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void downloadFile(String key, AdvancedAsyncTask task, MediaFile file, FileItem destination, ResultCallback<FileItem> callback, AppCompatActivity activity, Service service) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

}
