/*
 * Reports the outcome of loading: the loaded entry, or the error.
 */
package com.tormeren;

import com.tormeren.core.MediaConfig;

interface LoadListener {
    void onLoadError(MediaConfig error);
    void onLoaded(AdEntry entry);
}
