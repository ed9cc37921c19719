/*
 * Holds one Activity, one Context and one FirebaseAnalytics in public mutable static fields that
 * any code can read or replace, and nothing here assigns them.
 */
package jp.co.raltato.comic.util;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * アプリ全体から参照する Activity、Context、FirebaseAnalytics を static なフィールドとして保持します。
 */
public final class Analytics {

    public static Activity activity;

    public static Context context;

    public static FirebaseAnalytics firebaseAnalytics;

}
