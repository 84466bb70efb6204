/*
 * Outcomes and interruptions of a file transfer, coded 0 to 11 in declaration order and read
 * through getValue.
 */
package model;

public enum TransferStatus {
    COMPLETE (0),
    COMPLETE_ERRORS (1),
    FAILED(2),
    CANCELED(3),
    EMPTY(4),
    PAUSE(5),
    NETWORK_ERROR(6),
    UNKNOWN_ERROR(7),
    SPACE_ERROR(8),
    DEVICE_NOT_CONNECTED(9),
    FILE_SIZE_LIMIT_EXCEEDED(10),
    FOLDER_SETUP_DONE(11);

    private int mValue;
    private TransferStatus(int value) {
        this.mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }
}
