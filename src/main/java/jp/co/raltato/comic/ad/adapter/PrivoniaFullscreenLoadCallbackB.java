package jp.co.raltato.comic.ad.adapter;

import jp.co.raltato.comic.util.Logger2;

/**
 * Load callback for the exit setup. It logs exactly as the non-exit one does, so only the class
 * tells them apart.
 */
final class PrivoniaFullscreenLoadCallbackB implements jp.co.privonia.gnadsdk.b.b_2 {
    final PrivoniaInterstitialAdapter outer;

    PrivoniaFullscreenLoadCallbackB(final PrivoniaInterstitialAdapter outer) {
        this.outer = outer;
    }

    @Override
    public void a() {
        Logger2.debug("GNSFullscreen 全画面インステ広告ロード成功。");
    }

    @Override
    public void a(jp.co.privonia.gnadsdk.a.b_2 e) {
        String message = "GNSFullscreen 全画面インステ広告ロード失敗。"
                + "(" + e.b() + " Code:" + e.a() + " " + e.getMessage();
        Logger2.debug(message);
    }
}
