/*
 * Resolves a FileItem for an OperationType and delivers a FileHandle through the callback.
 */
package app.tasks;

import album.FileHandle;

import album.FileItem;
import files.ResultCallback;

import model.OperationType;

public interface LoadCallback {

    void getFile(FileItem item, OperationType type, ResultCallback<FileHandle> m);
}
