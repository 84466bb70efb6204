// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.sso.exceptions;

public class TimeDriftException extends Exception {
    public TimeDriftException(String message) {
        super(message);
    }
}
