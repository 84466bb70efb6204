package app.tasks;

import album.FileHandle;

import core.FileItem;
import core.ResultCallback;

import model.OperationType;

public interface LoadCallback {

    /**
     * The outcome is delivered through m as a FileHandle, not returned.
     */
    void onLoaded(FileItem item, OperationType type, ResultCallback<FileHandle> m);
}
