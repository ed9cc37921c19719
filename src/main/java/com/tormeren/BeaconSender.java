/*
 * Collects beacon URLs in an in-memory queue and sends them in batches. sendBeacon and sendUrl
 * only add to the queue; nothing reaches the network until flush. flush takes a snapshot of the
 * queue and clears it under the lock, then issues one GET per URL on a new background thread.
 * Errors are never queued: sendError only writes them to the log.
 */
package com.tormeren;

import android.net.Uri;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.model.Ad;
import com.tormeren.core.model.beacon.BeaconType;
import com.tormeren.core.model.beacon.PlayTimeEvent;
import com.tormeren.core.tracking.ViewMode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queues beacon URLs and sends them with GET on flush().
 */
final class BeaconSender {
    private final BeaconBuilder builder;
    /**
     * Shared by callers on any thread; every access happens under this object's monitor.
     */
    private final List<String> queue = new ArrayList<String>();

    BeaconSender(BeaconBuilder builder) {
        this.builder = builder;
    }

    synchronized void sendUrl(String url) {
        queue.add(url);
    }

    void sendBeacon(AdEntry entry, ClientId clientId, boolean sound, long timeOffset, double maxVolume,
                    BeaconType type, ViewMode viewMode, PlayTimeEvent event, Map<String, String> params) {
        // Without an ad entry there is nothing to build the URL from, so the beacon is dropped.
        if (entry == null) return;
        // The long offset is narrowed to int here, and viewed is always false.
        String url = builder.buildUrl(entry, clientId, type, viewMode, sound, (int) timeOffset, maxVolume, false, null, null);
        // Caller params are appended after the standard ones, for example laa=1 on LOAD or st=3000
        // on SEEK.
        if (params != null) {
            Uri.Builder b = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> p : params.entrySet()) {
                b.appendQueryParameter(p.getKey(), p.getValue());
            }
            url = b.build().toString();
        }
        sendUrl(url);
    }

    void sendError(ClientId clientId, String slotId, MediaConfig error, String message, Ad ad, String request,
                   Long impressionTime, Boolean sound, int timeOffset) {
        ErrorLogger.log(new IllegalStateException("slot " + slotId + ": " + error + " " + message));
    }

    void flush() {
        final List<String> urls;
        synchronized (this) {
            // Copying and clearing under the lock puts each URL in exactly one batch. URLs queued
            // while this batch is sending wait for the next flush.
            urls = new ArrayList<String>(queue);
            queue.clear();
        }
        if (urls.isEmpty()) return;
        // A new thread per flush keeps network work off the calling thread, which may be the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        // Only the response code is read. Any status counts as sent.
                        conn.getResponseCode();
                        conn.disconnect();
                    } catch (IOException e) {
                        // A failed URL is logged and skipped; it is not put back in the queue.
                        ErrorLogger.log(e);
                    }
                }
            }
        }).start();
    }
}
