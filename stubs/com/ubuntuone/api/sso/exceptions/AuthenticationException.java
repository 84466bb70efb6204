// Stand-in for the Ubuntu One sign-in: wrong user name or password.
package com.ubuntuone.api.sso.exceptions;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
