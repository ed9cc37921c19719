/*
 * Holds a context and, when that context is an activity, the activity too, handing out the
 * activity only while it can still host UI.
 */
package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class UseContextHelper {

    private Context context;
    private Activity activity;

    public UseContextHelper(Context context) {
        this.context = context;
        // The activity is kept only when the context is one; otherwise getActivity() always
        // returns null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public UseContextHelper(Activity activity) {
        this.activity = activity;
        context = activity;
    }

    /**
     * Returns null for a missing or finishing activity, and on API 17 and up (where isDestroyed
     * exists) for a destroyed one, so callers skip showing UI.
     */
    protected final Activity getActivity() {
        if (activity == null) {
            Log.w("UseContextHelper", "Activity is null.");
            return null;
        }

        if (activity.isFinishing()) {
            Log.w("UseContextHelper", "Activity is finishing.");
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed()) {
            Log.w("UseContextHelper", "Activity is destroyed.");
            return null;
        }
        return activity;
    }

    protected final Context getContext() {
        if (context == null) {
            Log.w("UseContextHelper", "Context is null.");
            return null;
        }
        return context;
    }
}
