package com.valtalix.mz.cloud.skydrive;

/**
 * An error of the SkyDrive sign-in: -4 for a failed secure connection, as the login shows it.
 */
public class SkyDriveError extends Exception {
    private final int mErrorCode;

    public SkyDriveError(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
