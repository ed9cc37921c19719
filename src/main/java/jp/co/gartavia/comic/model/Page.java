/*
 * Holds the identity of one page image of a volume and manages a file cache for such images under
 * the app's external files folder named cache, with one subfolder per volume id and each file
 * named pageNumber_volumeId. saveImage writes image bytes and returns a path relative to that
 * folder. loadImage reads the file or falls back to the page_image blob in ComicDatabase.
 * fetchPages finds a volume's pages by probing page numbers, isVolumeCached checks their files,
 * and deleteVolume empties the volume folder. The folder is resolved on first use and kept in a
 * static field shared by all callers.
 */
package jp.co.gartavia.comic.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.content.ComicDatabase;
import jp.co.raltato.comic.util.BitmapUtil;
import jp.co.raltato.comic.util.Logger2;

public final class Page implements Comparable<Object> {

    public Page() {
    }

    public long volumeId; // 巻ID
    public long pageId; // ページID
    public int pageNumber; // ページ番号
    public String path; // キャッシュディレクトリからの相対パス
    public boolean isDownloaded; // ダウンロード済みか

    @Override
    public int compareTo(Object another) {
        final Page otherPage = (Page)another;
        if (otherPage == null) {
            return Integer.MAX_VALUE;
        } else {
            return this.pageNumber - otherPage.pageNumber;
        }
    }

    /**
     * Prefers the cached file: when path is set and the file exists, its bytes are returned.
     * Otherwise the page_image blob for pageId is read from the page table, giving null when no
     * row matches. A read error on the file propagates as IOException.
     */
    public byte[] loadImage(final Context context) throws IOException {
        Logger2.d("  path:" + this.path);
        if (!TextUtils.isEmpty(this.path)) {
            final File file = new File(getAbsoluteFilePath(context, this.path));
            if (file.exists()) {
                Logger2.d("  file is exists:" + this.path);
                byte[] bytes = BitmapUtil.readFile(file);
                return bytes;
            } else {
                Logger2.w("  file is not exists:" + this.path);
            }
        }

        final byte[] bytes = ComicDatabase.getInstance(context).execute(new ComicDatabase.DbOperation<byte[]>() {
            @Override
            public byte[] run(SQLiteDatabase db) {
                Cursor cursor = null;
                try {
                    cursor = db.query("page",
                            new String[] { "page_image" },
                            "page_id = ?",
                            new String[] { Long.toString(Page.this.pageId) },
                            null, null, null);
                    // Only the first matching row is read.
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("page_image");
                        byte[] bytes = cursor.getBlob(index);
                        return bytes;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return null;
            }
        });

        return bytes;
    }

    @Override
    public String toString() {
        return "pageId : " + pageId + ", pageNumber" + pageNumber + ", volumeId : " + volumeId;
    }

    /**
     * Pages are found by probing numbers 1, 2, 3 and so on until loadImage returns null: with
     * files 1_42, 2_42 and 3_42 in folder 42, the list holds three pages and probing stops at 4.
     */
    public static List<Page> fetchPages(final Context context, final long volumeId) {
        final String[] selectionArgs = new String[] { Long.toString(volumeId) };

        List<Page> pageList = new ArrayList<>();
        Logger2.d(" getPagesByVolumeId volumeId:" + volumeId);
        // count lives outside the try. After a logged exception the pages already added are
        // returned.
        int count = 1;
        // 例外はログに出して読み込みを終える
        while (true) {
            try {
                for (; ; count++) {
                    Page page = new Page();
                    page.volumeId = volumeId;
                    page.pageNumber = count;
                    // path must be set before loadImage, which reads the file it names.
                    page.makePath(context);
                    byte[] imageBlob = page.loadImage(context);
                    Logger2.d(" getPagesByVolumeId count:" + count + " mPath" + page.path);
                    if (imageBlob == null) {
                        return pageList;
                    } else {
                        pageList.add(page);
                    }
                }
            } catch (Exception e) {
                Logger2.logError(e);
                return pageList;
            }
        }
    }
    /**
     * Sets path to the file pageNumber_volumeId inside the volume folder, relative to the cache
     * dir, and returns it; page 3 of volume 42 gives /42/3_42. The folder is created if missing.
     */
    public String makePath(Context context) throws IOException {
        final String fileName = pageNumber + "_" + volumeId;
        final File file = new File(getVolumeDir(context, volumeId), fileName);
        path = getRelativePath(context, file);

        return path;
    }

    /**
     * True only when at least one page is found and every found page's file exists; a page whose
     * image came from the database blob has no file, so it makes the result false.
     */
    public static boolean isVolumeCached(final Context context, final long volumeId) {
        final List<Page> pages = Page.fetchPages(context, volumeId);
        if (pages .size() == 0) {
            Logger2.d(" checkPagesByVolumeId pages == null || pages .size() == 0");
            return false;
        }

        for (Page pageData :pages) {
            if (TextUtils.isEmpty(pageData. path)) {
                Logger2.d(" checkPagesByVolumeId TextUtils.isEmpty(page.mPath)");
                return false;
            }
            final File file = new File(getAbsoluteFilePath(context,pageData. path));
            if (!file.exists()) {
                Logger2.d(" checkPagesByVolumeId !file.exists()");
                return false;
            }
        }

        Logger2.d(" checkPagesByVolumeId return true");
        return true;
    }

    /**
     * Deletes everything inside the cache directory of the given volume.
     * @return always 1
     * @throws IOException
     */
    public static int deleteVolume(Context context, long volumeId) throws IOException {
        final File volumeDir = new File(getCacheDir(context), String.valueOf(volumeId));
        deleteFile(volumeDir.getPath());

        return 1;
    }

    /**
     * Clears a directory by removing each child through deleteFile(File) but keeps the directory
     * itself; a plain file is deleted and a failed delete is logged. An empty or nonexistent path
     * does nothing.
     */
    private static void deleteFile(final String filePath) {
        Logger2.d(" deleteFile path:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        Logger2.d(" deleteFile file:" + file.getPath());
        Logger2.d(" deleteFile exists:" + file.exists());
        if (file.exists()) {
            Logger2.d(" deleteFile isDirectory:" + file.isDirectory());
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            } else {
                boolean result = file.delete();
                if (!result) {
                    Logger2.logError(new RuntimeException("deleteFile faild:" + filePath));
                } else {
                    Logger2.d("  deleteFile file:" + filePath);
                }
            }
        }
    }

    /**
     * Depth-first: children go before their directory, since File.delete fails on a directory that
     * is not empty. A failed file delete is not reported; a failed directory delete is logged.
     */
    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            boolean result = file.delete();
            if (!result) {
                Logger2.logError(new RuntimeException("deleteFile faild:" + file.getPath()));
            } else {
                Logger2.d("  deleteFile file:" + file.getPath());
            }
        }
    }

    private static File cacheDir;
    /**
     * Resolved once and kept in the static field, so the context of later calls is ignored. Throws
     * RuntimeException when the folder is missing and cannot be created.
     */
    public static File getCacheDir(final Context context) {
        if (cacheDir != null) {
            return cacheDir;
        }
        // This local shadows the static field until it is stored below.
        File cacheDir = context.getExternalFilesDir("cache");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make image dir:" +
                    cacheDir.getAbsolutePath());
        }

        Page.cacheDir = cacheDir;
        return cacheDir;
    }

    /**
     * Creates cache/volumeId on demand, throwing RuntimeException if that fails.
     */
    private static File getVolumeDir(final Context context, final long volumeId) throws UnsupportedEncodingException {
        File cacheDir = getCacheDir(context);
        final File dir = new File(cacheDir, String.valueOf(volumeId));
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make image dir:" + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Writes imageData to page_volumeId in the volume folder, replacing an existing file, and
     * returns the same relative path makePath builds, so a later loadImage finds it. IOException
     * is logged and rethrown; an error on close is ignored.
     */
    public static String saveImage(final Context context, final byte[] imageData, final long volumeId, final long page) throws IOException {
        final String fileName = page + "_" + volumeId;
        {
            final File file = new File(getVolumeDir(context, volumeId), fileName);
            Logger2.d(" makeImageFile getPath:" + file.getPath());

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);

                fos.write(imageData);
                fos.flush();

                return getRelativePath(context, file);
            } catch (IOException e) {
                Logger2.logError(e);
                throw e; // 変換せずそのまま投げる
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Strips the cache dir prefix by string replace, so an absolute path ending in cache/42/3_42
     * becomes /42/3_42.
     */
    private static String getRelativePath(Context context, final File file) {
        return file.getAbsolutePath().replace(getCacheDir(context).getAbsolutePath(), "");
    }

    /**
     * Inverse of getRelativePath: new File(cacheDir, "/42/3_42") still resolves inside cacheDir
     * despite the leading slash.
     */
    private static String getAbsoluteFilePath(Context context, final String relative) {
        File file = new File(getCacheDir(context), relative);
        return file.getAbsolutePath();
    }

    /**
     * Returns the constant 0 without reading any state.
     */
    public static int getDefaultCount() {
        return 0;
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void cleanUp() {
    }

    /**
     * Empty body, like cleanUp.
     */
    public static void doNothing() {
    }

  }
