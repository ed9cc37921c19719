/*
 * Copies a stream to its end in 16 KB chunks; neither stream is flushed or closed, so the caller
 * keeps ownership of both.
 */
package com.nordelin.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {
    private Streams() {
    }

    public static void copyContent(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
