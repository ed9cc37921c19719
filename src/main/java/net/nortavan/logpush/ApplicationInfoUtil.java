/*
 * Reads the modification time of the installed package file, in milliseconds since the epoch. It
 * returns 0 when sourceDir is null, and also when the file is missing or unreadable, since
 * File.lastModified gives 0 then.
 */
package net.nortavan.logpush;

import android.content.pm.ApplicationInfo;

import java.io.File;

final class ApplicationInfoUtil {
  private ApplicationInfoUtil() {}

  /**
   * Install/update time of the app's package file; 0 when it cannot be read.
   */
  static long getLastModified(ApplicationInfo appInfo) {
    return appInfo.sourceDir == null ? 0L : new File(appInfo.sourceDir).lastModified();
  }
}
