/*
 * One-method callback, with no arguments or result, for an ad's redirect to the browser.
 */
package com.nordelin.ads;

public interface AdClickThroughListener {
    void onRedirectToBrowser();
}
