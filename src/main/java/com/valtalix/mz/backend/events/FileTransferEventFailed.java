/*
 * Reports that the transfer of a given file type failed, with the error and the token passed to
 * BaseEvent.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.FileType;

public class FileTransferEventFailed extends BaseEvent{

    private final FileType mType;
    /**
     * This fully qualified name is the same Error class that is imported above.
     */
    private final com.valtalix.mz.backend.model.error.Error mError;

    public FileTransferEventFailed(String token, FileType type, Error error) {
        super(token);
        mType = type;
        mError = error;
    }

    public FileType getType() {
        return mType;
    }

    public Error getError() {
        return mError;
    }
}
