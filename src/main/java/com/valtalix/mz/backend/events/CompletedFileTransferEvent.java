/*
 * Signals that the transfer of one file type completed, tagged with the token passed to BaseEvent.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.FileType;

public class CompletedFileTransferEvent extends BaseEvent{

    private final FileType mType;

    public CompletedFileTransferEvent(String token, FileType type) {
        super(token);
        mType = type;
    }

    public FileType getType() {
        return mType;
    }
}
