/*
 * Stand-in for the Facebook SDK's share dialog, outside code (a share service, not rebuilt): records
 * what is shared and opens the share screen (FacebookActivity) for a result, which the activity's
 * onActivityResult hands to the CallbackManager as the SDK does.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareDialog {
    /** The request code of the share screen. */
    public static final int REQUEST_CODE = 0xface;
    /** Every link shared, in order. */
    public static final List<ShareLinkContent> shared = Collections.synchronizedList(new ArrayList<>());

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link content can always be shared (the web dialog needs no app). */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<?> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, callback);
    }

    /**
     * The SDK opens its own share dialog. This stub records the content and starts
     * FacebookActivity with the share count as index, so the first share is index 1.
     */
    public void show(ShareLinkContent content) {
        shared.add(content);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtra("index", shared.size()),
                REQUEST_CODE);
    }
}
