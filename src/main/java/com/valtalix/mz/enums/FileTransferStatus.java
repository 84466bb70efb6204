package com.valtalix.mz.enums;

/**
 * Lifecycle states of a single file transfer.
 */
public enum FileTransferStatus {
    NOT_STARTED, IN_PROGRESS,COMPLETE,FAILED
}
