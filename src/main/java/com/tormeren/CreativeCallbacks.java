/*
 * Lets a creative view announce that it is ready to be shown.
 */
package com.tormeren;

interface CreativeCallbacks {
    void onReady(BaseCreativeView view);
}
