/*
 * States of a file transfer and the string resource shown for each.
 */
package com.valtalix.mz.enums;

import com.valtalix.mz.R;

public enum FileTransferStatus {
    NOT_STARTED, IN_PROGRESS,COMPLETE,FAILED;

    /**
     * The text a transfer screen shows for the status.
     */
    public static int getStringFromFileTransferStatus(FileTransferStatus status) {
        // Only IN_PROGRESS, COMPLETE and FAILED have their own text; NOT_STARTED falls to the
        // default and shows the waiting string. A null status throws NullPointerException at the
        // switch.
        switch (status) {
            case IN_PROGRESS:
                return R.string.file_transfer_in_progress;
            case COMPLETE:
                return R.string.file_transfer_complete;
            case FAILED:
                return R.string.file_transfer_failed;
            default:
                return R.string.str_waiting;
        }
    }
}
