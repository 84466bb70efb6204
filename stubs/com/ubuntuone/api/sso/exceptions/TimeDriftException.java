// Stand-in for the Ubuntu One sign-in: this machine's clock is too far from the server's.
package com.ubuntuone.api.sso.exceptions;

public class TimeDriftException extends Exception {
    public TimeDriftException(String message) {
        super(message);
    }
}
