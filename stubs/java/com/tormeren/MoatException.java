// Stand-in for the failure type of the viewability-tracking SDK the ad SDK wraps, outside code.
package com.tormeren;

public class MoatException extends Exception {
    public MoatException(String message) {
        super(message);
    }
}
