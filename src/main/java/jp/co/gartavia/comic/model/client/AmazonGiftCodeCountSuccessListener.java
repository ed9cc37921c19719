/*
 * Parses a gift-code count response into a List<AmazonGiftCodeCount> and hands it to the
 * ResultCallback2. The body is logged at debug level first, then read by a new ObjectMapper
 * through AmazonGiftCodeListTypeReference, so the element type survives erasure.
 */
package jp.co.gartavia.comic.model.client;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import jp.co.gartavia.comic.model.dto.AmazonGiftCodeCount;
import jp.co.raltato.comic.util.Logger2;

public final class AmazonGiftCodeCountSuccessListener implements Response.Listener<String> {

    final AmazonGiftCodeCallbacks owner;

    final AmazonGiftCodeCallbacks.ResultCallback2 callback;

    public AmazonGiftCodeCountSuccessListener(AmazonGiftCodeCallbacks owner, AmazonGiftCodeCallbacks.ResultCallback2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        Logger2.d(response);
        AmazonGiftCodeListTypeReference typeReference;
        try {
            ObjectMapper mapper = new ObjectMapper();
            typeReference = new AmazonGiftCodeListTypeReference(this);
            List<AmazonGiftCodeCount> datas = mapper.readValue(response, typeReference);
            callback.onSuccess(datas);
        } catch (Throwable e) {
            callback.onError(e);
        }
    }

}
