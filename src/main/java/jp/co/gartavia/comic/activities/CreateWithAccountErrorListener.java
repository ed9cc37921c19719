/*
 * Handles a failed createUser request sent after CreateWithAccountListener created a store account
 * on the fly. It reaches the fragment through that listener's clickListener, reveals the
 * registration error view, and shows a toast only while the fragment still has a context.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class CreateWithAccountErrorListener implements Response.ErrorListener {
    final CreateWithAccountListener createWithAccountListener;

    CreateWithAccountErrorListener(CreateWithAccountListener createWithAccountListener) {
        this.createWithAccountListener = createWithAccountListener;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        // The message matches CreateErrorListener's log line, so the log alone does not tell the
        // two paths apart.
        Logger2.d("createUser dokuha_user create onErrorResponse:" + error);
        createWithAccountListener.clickListener.fragment.createErrorView.setVisibility(View.VISIBLE);
        if (createWithAccountListener.clickListener.fragment.getContext() != null && createWithAccountListener.clickListener.fragment.getContext().getResources() != null) {
            Toast.makeText(createWithAccountListener.clickListener.fragment.getContext(), "登録に失敗しました", Toast.LENGTH_LONG).show();
        }
    }
}
