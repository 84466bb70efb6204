/*
 * Wraps file metadata for search results, adding a header flag and a GPS flag that replaces
 * isGPSInfoExists with the value given at construction.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class SearchFileMetaData extends FileMetadata {

    private boolean isHeader;
    private boolean isGPSInfoExists;

    public SearchFileMetaData(IFileMetadata fileMetadata, boolean isHeader, boolean isGPSInfoExists) {
        super(fileMetadata, fileMetadata.getUri());
        this.isHeader = isHeader;
        this.isGPSInfoExists = isGPSInfoExists;
    }

    public boolean isHeader() {
        return isHeader;
    }

    @Override
    public boolean isGPSInfoExists() {
        return isGPSInfoExists;
    }

}
