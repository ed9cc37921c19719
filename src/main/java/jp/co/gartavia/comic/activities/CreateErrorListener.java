/*
 * Handles a failed createUser request on the path where a store account already existed. It logs
 * the Volley error, reveals the registration error view and shows a failure toast.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class CreateErrorListener implements Response.ErrorListener {
    final CreateClickListener clickListener;

    CreateErrorListener(CreateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        Logger2.d("createUser dokuha_user create onErrorResponse:" + error);
        clickListener.fragment.createErrorView.setVisibility(View.VISIBLE);
        // getContext() is null once the fragment is detached from its activity, so the toast is
        // skipped then.
        if (clickListener.fragment.getContext() != null && clickListener.fragment.getContext().getResources() != null) {
            Toast.makeText(clickListener.fragment.getContext(), "登録に失敗しました", Toast.LENGTH_LONG).show();
        }
    }
}
