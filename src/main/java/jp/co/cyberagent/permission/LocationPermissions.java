/*
 * Answers whether the app may use location by requiring both the coarse and the fine grant through
 * PermissionChecker.
 */
package jp.co.cyberagent.permission;

public class LocationPermissions extends CorePermissionBase {

    public static boolean hasLocationPermissions() {
        // Below API 23 permissions are granted at install time, so this returns true without
        // checking.
        if (!PermissionChecker.isMarshmallowOrLater()) {
            return true;
        }

        return PermissionChecker.hasPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
    }

}
