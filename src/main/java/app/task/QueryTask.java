/*
 * Wraps one metadata-store page query as a Task2 so it can be run later. The constructor only
 * stores the query settings. execute passes them unchanged to queryPage on the calling thread and
 * hands whatever it returns to the listener's onSuccess. The task never calls onError, so an
 * exception inside queryPage propagates out of execute.
 */
package app.task;

import app.files.metadata.FileMetadataStore;

import async.QueryListener;

import core.FileItem;
import core.Task2;

import java.util.List;

import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;

public class QueryTask implements Task2 {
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
    private final FileMetadataStore handler;

    public QueryTask(FileMetadataStore handler, FileItem source, SortField sortField, SortOrder sortOrder, boolean recursive, FileCategory fileType, List<String> typeFilter, boolean includeTypes, boolean withGroupCounts, boolean excludeAppFolders, QueryListener listener) {
        this.handler = handler;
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
    }

    @Override
    public void execute() {
        // Arguments go in the same order as the constructor's, so the two signatures must be kept
        // in step.
        this.listener.onSuccess(this.handler.queryPage(this.source, this.sortField, this.sortOrder, this.recursive, this.fileType, this.typeFilter, this.includeTypes, this.withGroupCounts, this.excludeAppFolders));
    }
}
