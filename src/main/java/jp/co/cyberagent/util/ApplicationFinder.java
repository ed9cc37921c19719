/*
 * Collects the Application entries held in AppContextHolder.contextList and picks the unrestricted
 * ones. getApplications walks the list from its end to its start, keeps only Application instances
 * and converts them to an array through Tracker. getApplication and hasApplication both ask
 * AppContextHolder for that array and scan it in order with isUnrestricted, so the qualifying
 * entry nearest the end of contextList wins.
 */
package jp.co.cyberagent.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public class ApplicationFinder extends ApplicationBase {

    @SuppressLint("NewApi")
    protected static boolean isUnrestricted(Application application) {
        return !application.isRestricted();
    }

    public static Application[] getApplications() {
        if (AppContextHolder.hasContext() == false) {
            LogConfig.errorClass(AppContextHolder.class, "getApplications", "context is null.");
            // Null means nothing is held at all, while a list holding no Application yields an
            // empty array.
            return null;
        }

        ArrayList<Application> contexts = new ArrayList<Application>();
        // With contextList [activity, app1, app2], this reverse walk gives [app2, app1].
        for (int i = AppContextHolder.contextList.size() - 1; i >= 0; i--) {
            Context context = AppContextHolder.contextList.get(i);

            if (context instanceof Application) {
                contexts.add((Application) context);
            }
        }

        return Tracker.toApplicationArray(contexts);
    }

    /**
     * Picks the newest unrestricted Application. Returns null when every Application is
     * restricted, or when nothing is held.
     */
    public static Application getApplication() {
        Application[] applications = AppContextHolder.getApplications();
        if (applications == null)
            return null;

        for (Application application : applications) {
            // return the first unrestricted application context
            if (AppContextHolder.isUnrestricted(application))
                return application;
        }

        LogConfig.traceClass(AppContextHolder.class, "getApplication", "Application is not found.");

        return null;
    }

    /**
     * Runs the same scan as getApplication without logging, returning false for a null array or
     * one where all entries are restricted.
     */
    public static boolean hasApplication() {
        Application[] applications = AppContextHolder.getApplications();
        if (applications == null)
            return false;

        for (Application application : applications) {
            if (AppContextHolder.isUnrestricted(application))
                return true;
        }

        return false;
    }

}
