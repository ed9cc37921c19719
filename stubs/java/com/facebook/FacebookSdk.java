/*
 * Stand-in for the Facebook SDK's entry point, outside code (a sign-in/share service, not rebuilt):
 * there is nothing to set up; the share stand-ins work without it.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Empty here; the SDK reads the app ID and sets itself up.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
