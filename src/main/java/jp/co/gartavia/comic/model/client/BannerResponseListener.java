/*
 * Parses a banner-list body, a JSON array, into List<Banner> with Jackson and reports through the
 * raw Callback. It handles both network replies and cached bodies that DefaultBannerClient
 * replays.
 */
package jp.co.gartavia.comic.model.client;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import jp.co.gartavia.comic.model.dto.Banner;
import jp.co.raltato.comic.util.Logger2;

final class BannerResponseListener implements Response.Listener<String> {

    private final DefaultBannerClient owner;

    private final Callback callback;

    BannerResponseListener(DefaultBannerClient owner, Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        Logger2.i("+ onResponse(" + response + ")");
        try {
            ObjectMapper mapper = new ObjectMapper();
            List<Banner> banners = mapper.readValue(response, new BannerListTypeReference(this));
            callback.onSuccess(banners);
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
