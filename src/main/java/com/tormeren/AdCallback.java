/*
 * Callback that receives the AdEntry once an ad is ready to show.
 */
package com.tormeren;

public interface AdCallback {
    void onAdReady(AdEntry adEntry);
}
