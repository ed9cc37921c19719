/*
 * Parses a response body as a JSON array of Comic and hands it to the callback. Only after that
 * does it cache the raw body under the URL it was built with. Any exception, including one from
 * onSuccess, goes to onError.
 */
package jp.co.gartavia.comic.model.client;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.HttpCache;
import jp.co.raltato.comic.util.Logger2;

final class ComicListListener implements Response.Listener<String>{
    final ApiComicClient client;
    final Callback<List<Comic>> callback;
    final String url;
    ComicListListener(ApiComicClient client, Callback<List<Comic>> callback, String url){
        this.client = client;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onResponse(String response) {
        Logger2.d("+ commonRequest onResponse(" + response + ")");
        try {
            // The type reference keeps the full List<Comic> type, which a plain class literal
            // would lose.
            List<Comic> comics = new ObjectMapper().readValue(response, new ComicListTypeReference(this));
            callback.onSuccess(comics);
            HttpCache.setCache(url, response);
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
