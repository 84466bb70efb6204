package app.tasks;

import android.content.Intent;

import core.DownloadOptions;
import core.FileItem;
import core.ResultCallback;

public interface CloudProvider extends DownloadOptions {

    void showSelection(FileItem item, ResultCallback result);

    /**
     * Takes the request code, result code and Intent of an Android activity result.
     */
    void onActivityResult(int reqCode, int resultCode, Intent intent);

}
