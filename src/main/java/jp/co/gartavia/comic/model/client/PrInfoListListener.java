/*
 * Parses a response body as a JSON array of PrInfo and passes it to the callback. Unlike
 * ComicListListener it writes nothing to HttpCache. Any exception from parsing or from onSuccess
 * goes to onError.
 */
package jp.co.gartavia.comic.model.client;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import jp.co.gartavia.comic.model.dto.PrInfo;
import jp.co.raltato.comic.util.Logger2;

final class PrInfoListListener implements Response.Listener<String>{
    final ApiComicClient client;
    final Callback<List<PrInfo>> callback;
    PrInfoListListener(ApiComicClient client, Callback<List<PrInfo>> callback){
        this.client = client;
        this.callback = callback;
    }
    @Override
    public void onResponse(String response) {
        Logger2.d("+ getPrInfo onResponse(" + response + ")");
        try {
            List<PrInfo> prInfos = new ObjectMapper().readValue(response, new PrInfoListTypeReference(this));
            callback.onSuccess(prInfos);
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
