/*
 * Keeps entries purely as files, with no journal. An Editor writes each value to a .tmp file that
 * commit() renames into place, and get() returns an entry only when all valueCount files exist,
 * stamping them with the current time. cleanup() deletes files, oldest stamp first, until the
 * total fits maxSize. Nothing in this class calls cleanup(), so the cache can exceed maxSize until
 * a caller does.
 */
package com.nordelin.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Size-bounded file cache. The value at index i of key "[id-]name[_ext]" is the file
 * dir/[id/]name.i[.ext]; the least recently used files are removed by cleanup().
 */
public final class DiskLruCache {
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * No state is loaded, so files already in the directory count as entries at once.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize <= 0 or valueCount <= 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * Splits at the first '-' and then at the last '_': at index 0, "ab12-video_mp4" maps to
     * ab12/video.0.mp4 under the directory and "a-b-c" to a/b-c.0; the temporary form adds .tmp.
     */
    private File fileFor(String key, int index, boolean temporary) {
        String dir = "";
        String name = key;
        String ext = "";
        int idIndex = name.indexOf('-');
        if (idIndex != -1) {
            dir = name.substring(0, idIndex);
            name = name.substring(idIndex + 1);
        }
        int extIndex = name.lastIndexOf('_');
        if (extIndex != -1) {
            ext = "." + name.substring(extIndex + 1);
            name = name.substring(0, extIndex);
        }
        File parent = dir.length() == 0 ? directory : new File(directory, dir);
        return new File(parent, name + "." + index + ext + (temporary ? TMP_SUFFIX : ""));
    }

    /**
     * Null when no committed value exists for the key.
     */
    public synchronized Snapshot get(String key) throws IOException {
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = fileFor(key, i, false);
            // One missing index makes the whole entry a miss, as after cleanup() deleted part of
            // it.
            if (!files[i].isFile()) {
                return null;
            }
        }
        // These stamps are the recency order that cleanup() sorts by.
        long now = System.currentTimeMillis();
        for (File f : files) {
            f.setLastModified(now);
        }
        return new Snapshot(files);
    }

    public synchronized Editor edit(String key) throws IOException {
        return new Editor(key);
    }

    public synchronized void flush() throws IOException {
        // every committed value is already a file of its own
    }

    /**
     * Removes the least recently used values until the cache fits in maxSize.
     */
    public synchronized void cleanup() throws IOException {
        List<File> files = new ArrayList<File>();
        collect(directory, files);
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: maxSize 100 and files of 60, 50 and 30 bytes, oldest first: the total of 140
        // drops to 80 after the 60 is deleted, and the loop stops.
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            long length = f.length();
            // A file that cannot be deleted keeps its size in the total.
            if (f.delete()) {
                size -= length;
            }
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    public final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        /**
         * Holds paths, not open files, so a later cleanup() can still delete what it points to.
         */
        public File getFile(int index) {
            return files[index];
        }
    }

    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        /**
         * Creates the id subdirectory on demand; closing the stream is up to the caller.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            File tmp = fileFor(key, index, true);
            File parent = tmp.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new FileNotFoundException("Cannot create " + parent);
            }
            return new FileOutputStream(tmp);
        }

        public void commit() throws IOException {
            // Locks the cache as get() does, so a get sees the entry either before or after the
            // whole commit.
            synchronized (DiskLruCache.this) {
                // Indexes without a temp file keep their committed file, so an edit may replace
                // only some values.
                for (int i = 0; i < valueCount; i++) {
                    File tmp = fileFor(key, i, true);
                    File clean = fileFor(key, i, false);
                    if (tmp.exists()) {
                        // Deleting first lets renameTo work where a platform refuses to rename
                        // onto an existing file.
                        clean.delete();
                        if (!tmp.renameTo(clean)) {
                            throw new IOException("Cannot commit " + clean);
                        }
                    }
                }
            }
        }

        public void abort() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                fileFor(key, i, true).delete();
            }
        }
    }
}
