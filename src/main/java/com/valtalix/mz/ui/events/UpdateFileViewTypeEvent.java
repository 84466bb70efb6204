/*
 * Immutable pair of a MemorySource and a FileViewType. The constructor takes the source first, the
 * reverse of the field declaration order, so argument order matters when calling it.
 */
package com.valtalix.mz.ui.events;

import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;

public class UpdateFileViewTypeEvent {
    private final FileViewType mFileViewType;
    private final MemorySource mMemorySource;

    public UpdateFileViewTypeEvent(MemorySource source, FileViewType fileViewType){

        mMemorySource = source;
        mFileViewType = fileViewType;
    }


    public FileViewType getFileViewType() {
        return mFileViewType;
    }

    public MemorySource getMemorySource() {
        return mMemorySource;
    }
}
