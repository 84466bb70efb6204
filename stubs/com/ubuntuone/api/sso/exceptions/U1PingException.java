// Stand-in for the Ubuntu One sign-in: the files service didn't take the new token.
package com.ubuntuone.api.sso.exceptions;

public class U1PingException extends Exception {
    public U1PingException(String message) {
        super(message);
    }
}
