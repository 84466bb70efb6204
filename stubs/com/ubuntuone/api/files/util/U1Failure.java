// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.files.util;

public class U1Failure {
    private final int statusCode;
    private final String message;

    public U1Failure(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() { return statusCode; }

    public String getMessage() { return message; }
}
