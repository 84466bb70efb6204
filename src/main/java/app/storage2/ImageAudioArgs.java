package app.storage2;

import album.FileItem;

import java.io.Serializable;

import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

/**
 * Serializable bundle of query options. Each constructor fills its own subset of fields; the rest
 * keep defaults of null, 0, false, and -1 for pageIndex.
 */
public class ImageAudioArgs implements Serializable {

    private FileItem source;
    private FileItem destination;
    private StorageLocation listener;
    private SortOrder sort;
    private SortField filter;
    private FileCategory projection;
    private int offset;
    private int limit;
    private int pageSize;
    /**
     * -1 survives unless the paging constructor is used, since the other two never assign it.
     */
    private int pageIndex = -1;
    private boolean ascending;
    private boolean ignoreCase;
    private boolean distinct;
    private String query;

    /**
     * The paging form: offset, limit, pageSize and pageIndex are set, while ascending, distinct
     * and ignoreCase stay false.
     */
    public ImageAudioArgs(FileItem source, FileItem destination, SortOrder sort, SortField filter,
                   FileCategory projection, StorageLocation listener, int offset, int limit,
                   int pageSize, int pageIndex, String query) {
        this.source = source;
        this.destination = destination;
        this.sort = sort;
        this.filter = filter;
        this.projection = projection;
        this.listener = listener;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;

        this.offset = offset;
        this.limit = limit;
        this.query = query;
    }

    /**
     * Sets only distinct; all sources, sorts and limits stay null or 0.
     */
    public ImageAudioArgs(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * Sets ascending and ignoreCase, but leaves offset and pageSize at 0 and pageIndex at -1.
     */
    public ImageAudioArgs(FileItem source, FileItem destination, SortOrder sort, SortField filter,
                   FileCategory projection, StorageLocation listener,
                   boolean ascending, boolean distinct, int limit, boolean ignoreCase, String query) {
        this.source = source;
        this.destination = destination;
        this.sort = sort;
        this.filter = filter;
        this.projection = projection;
        this.listener = listener;
        this.ascending = ascending;
        this.distinct = distinct;
        this.limit = limit;
        this.ignoreCase = ignoreCase;
        this.query = query;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public FileItem getDestination() {
        return destination;
    }

    public FileCategory getFileCategory() {
        return projection;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public StorageLocation getListener() {
        return listener;
    }

    public FileItem getSource() {
        return source;
    }

    public SortField getSortField() {
        return filter;
    }

    public SortOrder getSortOrder() {
        return sort;
    }

    public String getQuery() {
        return query;
    }

    public boolean isUseSearch() {
        return this.ignoreCase;
    }

    public boolean isPaused() {
        return this.distinct;
    }
}
