/*
 * Handles the Volley error side of the addPoint2 request sent after account creation. A failure
 * leaves balances, reward flags and the label untouched, and nothing is retried.
 */
package jp.co.gartavia.comic.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

/**
 * Errors from addPoint2 after account creation are only logged. The parent reference is held but
 * not read.
 */
final class RewardCreateUserAddPointErrorListener implements Response.ErrorListener {
    final RewardCreateUserListener parent;

    RewardCreateUserAddPointErrorListener(RewardCreateUserListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Logger2.e("addPoint volleyError:" + volleyError);
    }
}
