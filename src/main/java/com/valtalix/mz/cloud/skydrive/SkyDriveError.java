package com.valtalix.mz.cloud.skydrive;

/** A SkyDrive sign-in or request error: its code and message. */
public class SkyDriveError extends Exception {
    private final int errorCode;

    public SkyDriveError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
