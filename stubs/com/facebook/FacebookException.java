// Stand-in for the Facebook SDK's FacebookException: a plain stand-in. The stand-in sign-in
// reports no errors (no result means onCancel), so nothing here throws it.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
