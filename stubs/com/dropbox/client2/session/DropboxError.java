// Stand-in for the old Dropbox v1 Android session classes, found in no served SDK (the v1 API is
// gone): sign-in ends in an error, no session is valid and requests get no answer.
package com.dropbox.client2.session;

public class DropboxError extends Exception {
    public DropboxError(String message) {
        super(message);
    }
}
