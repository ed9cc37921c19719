// Stand-in for the mode of the viewability-tracking SDK the ad SDK wraps, outside code.
package com.tormeren;

public enum RuntimeMode {
    ACTIVE, INACTIVE
}
