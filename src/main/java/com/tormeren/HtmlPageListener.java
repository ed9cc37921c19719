/*
 * Callbacks from an HTML page: loaded, closed, error and load progress.
 */
package com.tormeren;

interface HtmlPageListener {
    void onPageLoaded();
    void onPageClosed();
    void onHtmlError(Throwable e);
    void onProgress(int progress);
}
