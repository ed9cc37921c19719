/*
 * Null check that logs a warning and returns false instead of throwing, so callers can skip work
 * on null.
 */
package com.nordelin.common.util;

import com.nordelin.common.Log;

public final class Preconditions {
    private Preconditions() {
    }

    public static final class NoThrow {
        private NoThrow() {
        }

        public static boolean checkNotNull(Object object) {
            if (object == null) {
                Log.w("Object is null");
                return false;
            }
            return true;
        }
    }
}
