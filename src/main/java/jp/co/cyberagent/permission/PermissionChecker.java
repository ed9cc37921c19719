/*
 * Checks runtime permission grants against the shared application context held by
 * AppContextHolder. hasPermissions succeeds only when every named permission is granted; a missing
 * or null context counts as not granted, so it returns false.
 */
package jp.co.cyberagent.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.co.cyberagent.util.AppContextHolder;

public final class PermissionChecker extends LocationPermissions {

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    @TargetApi(23)
    public static boolean hasPermissions(String... permissions) {

        String[] permissionArray = permissions;

        // Stops at the first permission that is not granted; an empty argument list skips the loop
        // and returns true.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissionArray[i];

            boolean hasPermission = false;
            if (AppContextHolder.hasContext()) {
                Context context = AppContextHolder.getContext();

                if (context != null) {
                    // The context is looked up again for each permission, so one that becomes null
                    // part way through fails the rest.
                    if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                    }
                }
            }

            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }
}
