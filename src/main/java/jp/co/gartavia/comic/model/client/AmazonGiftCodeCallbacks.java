package jp.co.gartavia.comic.model.client;

import java.util.List;

import jp.co.gartavia.comic.model.dto.AmazonGiftCodeCount;

public final class AmazonGiftCodeCallbacks {

    public interface ResultCallback2 {
        void onSuccess(List<AmazonGiftCodeCount> result);

        void onError(Throwable exception);
    }

}
