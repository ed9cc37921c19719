/* Stand-in for the Facebook SDK's error type, outside code: a share that failed. */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
