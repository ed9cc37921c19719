/*
 * Returns the Configuration of the Resources belonging to AppContextHolder's current context, or
 * null when no context or Resources can be had.
 */
package jp.co.cyberagent.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ConfigurationHelper extends ResourceBase {

    public static Configuration getAppConfiguration() {
        Context context;
        Resources res = null;

        if (AppContextHolder.hasContext()) {
            context = AppContextHolder.getContext();

            if (context != null)
                res = context.getResources();
        }

        // Covers both an empty holder and a context that gave no Resources.
        if (res == null)
            return null;

        return res.getConfiguration();
    }
}
