package app.task;

import async.QueryListener;

import core.FileItem;
import core.Task2;

import java.util.List;

import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;

import provider.LocalProvider;

/**
 * Wraps one LocalProvider.queryFiles call so it can run later as a Task2; every argument is
 * captured at construction and passed on unchanged.
 */
public class TransferTask implements Task2 {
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
    private final long size;
    private final LocalProvider manager;

    public TransferTask(LocalProvider manager, FileItem source, SortField sortField, SortOrder sortOrder, boolean overwrite, FileCategory fileType, List<String> paths, boolean recursive, boolean silent, boolean verify, long size, QueryListener listener) {
        this.manager = manager;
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
        this.size = size;
    }

    @Override
    public void execute() {
        // The argument order here differs from the constructor: listener comes before verify, a
        // fixed false is inserted, and size goes last. Keep it in step with the queryFiles
        // signature when either changes.
        this.manager.queryFiles(this.source, this.sortField, this.sortOrder, this.overwrite, this.fileType, this.paths, this.recursive, this.silent, this.listener, this.verify, false, this.size);
    }
}
