/*
 * Callback contract that receives the VideoCreativeView whose state changed.
 */
package com.tormeren;

interface StateChangeListener {
    void onStateChanged(VideoCreativeView view);
}
