// Stand-in for the Ubuntu One files API: a failed call, with the server's status.
package com.ubuntuone.api.files.util;

public class U1Failure {
    private final String message;
    private final int statusCode;

    public U1Failure(String message, int statusCode) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return statusCode + " " + message;
    }
}
