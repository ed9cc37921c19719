/*
 * Stand-in for the Facebook SDK's callback manager, outside code: hands the share screen's activity
 * result to the callback registered for its request code (OK: success with the post id, an "error"
 * extra: error, otherwise cancel).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** The callbacks by request code. */
    final class Registry implements CallbackManager {
        private final SparseArray<FacebookCallback<Object>> callbacks = new SparseArray<>();

        @SuppressWarnings("unchecked")
        public void register(int requestCode, FacebookCallback<?> callback) {
            callbacks.put(requestCode, (FacebookCallback<Object>) callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<Object> callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                // The callback gets the bare post id string, where the Facebook SDK passes a
                // Sharer.Result holding it.
                callback.onSuccess(data == null ? null : data.getStringExtra("postId"));
            } else {
                callback.onCancel();
            }
            return true;
        }
    }
}
