/*
 * Builds a matched pair of Volley listeners for one gift-code count request, both bound to the
 * same ResultCallback2. The success listener parses the body into AmazonGiftCodeCount entries, and
 * the error listener forwards the VolleyError.
 */
package jp.co.gartavia.comic.model.client;

import com.android.volley.Response;

import java.util.List;

import jp.co.gartavia.comic.model.dto.AmazonGiftCodeCount;

public final class AmazonGiftCodeCallbacks {

    public interface ResultCallback2 {
        void onSuccess(List<AmazonGiftCodeCount> result);

        void onError(Throwable exception);
    }

    public Response.Listener<String> getGiftCodeCountSuccessListener(ResultCallback2 callback) {
        return new AmazonGiftCodeCountSuccessListener(this, callback);
    }

    public Response.ErrorListener getGiftCodeCountErrorListener(ResultCallback2 callback) {
        return new AmazonGiftCodeCountErrorListener(this, callback);
    }

}
