/*
 * Holds a file query against the local provider as a Task2 to be run later. execute receives no
 * result: it passes the listener into queryFiles, so when and how the listener is called is up to
 * the provider. minRowId is only passed through.
 */
package app.task;

import async.QueryListener;

import core.FileItem;
import core.Task2;

import java.util.List;

import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;

import provider.LocalProvider;

public class TransferTask implements Task2 {
    private final FileItem source;
    private final SortField sortField;
    private final SortOrder sortOrder;
    private final boolean recursive;
    private final FileCategory fileType;
    private final List<String> typeFilter;
    private final boolean includeTypes;
    private final boolean withGroupCounts;
    private final QueryListener listener;
    private final boolean excludeAppFolders;
    private final long minRowId;
    private final LocalProvider manager;

    /**
     * Each argument is only stored and nothing is checked, so a null source or listener reaches
     * queryFiles as is.
     */
    public TransferTask(LocalProvider manager, FileItem source, SortField sortField, SortOrder sortOrder, boolean recursive, FileCategory fileType, List<String> typeFilter, boolean includeTypes, boolean withGroupCounts, boolean excludeAppFolders, long minRowId, QueryListener listener) {
        this.manager = manager;
        this.source = source;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.recursive = recursive;
        this.fileType = fileType;
        this.typeFilter = typeFilter;
        this.includeTypes = includeTypes;
        this.withGroupCounts = withGroupCounts;
        this.listener = listener;
        this.excludeAppFolders = excludeAppFolders;
        this.minRowId = minRowId;
    }

    /**
     * Runs on whatever thread calls execute; the task itself does no threading.
     */
    @Override
    public void execute() {
        // The argument order here differs from the constructor: listener comes before excludeAppFolders, a
        // fixed false is inserted, and minRowId goes last. Keep it in step with the queryFiles
        // signature when either changes.
        this.manager.queryFiles(this.source, this.sortField, this.sortOrder, this.recursive, this.fileType, this.typeFilter, this.includeTypes, this.withGroupCounts, this.listener, this.excludeAppFolders, false, this.minRowId);
    }
}
