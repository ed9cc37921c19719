/*
 * Opens a URI in whatever activity handles a view intent. The string overload parses the URI
 * first, and tryOpenUrl logs any runtime failure to the user log instead of throwing.
 */
package net.nortavan.logpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lombok.NonNull;

class IntentUtil {
  private static final String TAG = IntentUtil.class.getSimpleName();

  static void openUrl(@NonNull Context context, @NonNull Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
    // not itself an activity, such as an application context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  static void openUrl(@NonNull Context context, @NonNull String uri) {
    openUrl(context, Uri.parse(uri));
  }

  static void tryOpenUrl(@NonNull Context context, @NonNull String uri) {
    try {
      openUrl(context, uri);
    } catch (RuntimeException e) {
      Logger.user.i(TAG, "Failed to open url: " + uri + ", " + e.getMessage());
    }
  }
}
