package jp.co.cyberagent.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

/**
 * it returns appropriate context object taken out from AppContextHolder.
 * if AppContextHolder is empty, return null though, this class is responsible to find appropriate context object
 * is not responsible to add context(Activity and Application) objects to AppContextHolder.
 */
public class ContextFinder extends ContextFinderBase {

    /**
     * Prefers the newest unrestricted context that is not an Application. Falls back to an
     * unrestricted Application.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Context getContext() {
        Context[] contexts;

        if (AppContextHolder.hasContext() == false) {
            LogConfig.errorClass(AppContextHolder.class, "getContext", "context is null.");
            return null;
        }

        // With a single held context, getSingleContext's result is returned without the
        // restriction checks below.
        if (AppContextHolder.isSingleContext()) {
            return AppContextHolder.getSingleContext();
        }

        // collect the held contexts, newest first
        if (AppContextHolder.hasContext() == false) {
            LogConfig.errorClass(AppContextHolder.class, "getContexts", "context is null.");
            contexts = null;
        } else {
            ArrayList<Context> list = new ArrayList<Context>();
            for (int i = AppContextHolder.contextList.size() - 1; i >= 0; i--) {
                list.add(AppContextHolder.contextList.get(i));
            }
            contexts = Tracker.toContextArray(list);
        }

        // Activities and other non-Application contexts win over Applications. Restricted contexts
        // are skipped.
        for (Context context : contexts) {
            if (context instanceof Application || context.isRestricted()) {
                continue;
            }

            return context;
        }

        // Only unrestricted Applications are left as candidates here.
        if (AppContextHolder.hasApplication()) {
            return AppContextHolder.getApplication();
        }

        LogConfig.errorClass(AppContextHolder.class, "getContext", "context is not found.");

        return null;
    }

    /**
     * False when the list is null or empty, so lookups can stop early.
     */
    public static boolean hasContext() {
        return AppContextHolder.contextList != null && AppContextHolder.contextList.size() != 0;
    }
}
