package app.task;

import app.files.metadata.FileMetadataStore;

import async.QueryListener;

import core.FileItem;
import core.Task2;

import java.util.List;

import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;

/**
 * Wraps a FileMetadataStore.queryPage call as a Task2 and hands its return value straight to the
 * listener.
 */
public class QueryTask implements Task2 {
    private final FileItem source;
    private final SortField sortField;
    private final SortOrder sortOrder;
    private final boolean overwrite;
    private final FileCategory fileType;
    private final List<String> paths;
    private final boolean recursive;
    private final boolean silent;
    private final QueryListener listener;
    private final boolean verify;
    private final FileMetadataStore handler;

    public QueryTask(FileMetadataStore handler, FileItem source, SortField sortField, SortOrder sortOrder, boolean overwrite, FileCategory fileType, List<String> paths, boolean recursive, boolean silent, boolean verify, QueryListener listener) {
        this.handler = handler;
        this.source = source;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.overwrite = overwrite;
        this.fileType = fileType;
        this.paths = paths;
        this.recursive = recursive;
        this.silent = silent;
        this.listener = listener;
        this.verify = verify;
    }

    @Override
    public void execute() {
        // Only onSuccess is ever called from here; if queryPage throws, the listener gets no
        // callback at all from this task.
        this.listener.onSuccess(this.handler.queryPage(this.source, this.sortField, this.sortOrder, this.overwrite, this.fileType, this.paths, this.recursive, this.silent, this.verify));
    }
}
