// Stand-in for the old Dropbox Android SDK's sign-in error.
package com.dropbox.client2.session;

public class DropboxError extends Exception {
    public DropboxError(String message) {
        super(message);
    }
}
