/*
 * Compile-time constants shared across the SDK: the version sent as sv, the three ad server
 * endpoints that Config chooses between by Env, timeouts in milliseconds, base layout sizes, image
 * locations for player controls, a preferences file name, and intent extra keys for broadcasts.
 * Because these are static final strings and primitives, the compiler inlines them into the
 * classes that use them, so changing a value requires recompiling those classes too.
 */
package com.nordelin.ads;

public class Const {

    // Version
    public static final String VERSION = "4.1.0";

    // 広告リクエストURL
    public static final String AD_REQUEST_URL = "http://adserver.example/v2/vast.xml.php";
    /**
     * Used by Config.buildAdRequestURL when the env is DEVELOPMENT.
     */
    public static final String AD_REQUEST_URL_DEV = "http://dev1.srv.adserver.example/endpoints2/vast.xml.php";
    /**
     * Used by Config.buildAdRequestURL when the env is TEST.
     */
    public static final String AD_REQUEST_URL_TEST = "http://test.example/adtest/dev/vast/testing-vast-wrapper.xml.php";

    // ダウンロードタイムアウト
    public static final int DOWNLOAD_REQUEST_CONNECTION_TIMEOUT = 5000;    // 5s
    public static final int DOWNLOAD_REQUEST_READ_TIMEOUT = 300000;         // 5分

    // HTTPリクエストタイムアウト
    public static final int HTTP_REQUEST_CONNECTION_TIMEOUT = 5000;         // 5s
    /**
     * Ordinary HTTP reads wait the same 5000 ms as connecting, while downloads may keep reading 60
     * times longer (300000 / 5000).
     */
    public static final int HTTP_REQUEST_READ_TIMEOUT = 5000;               // 5s

    // 動画のアスペクト比(9:16)
    public static final double VIDEO_ASPECT_RATIO = 0.5625;

    // マージン、パディング
    public static final int BASE_MARGIN_PIX = 5;
    public static final int BASE_PADDING_PIX = 5;

    // コントロールサイズ
    public static final int BASE_CONTROL_SIZE = 20;
    public static final int FULLSCREEN_CONTROL_SIZE = 30;

    // SharedPreferences
    public static final String SHARED_PREFERENCES_KEY = "apvSharedPreferences";

    // 画像ボタンURL
    public static final String IMAGE_CLOSE_BUTTON_URL = "http://cdn.adserver.example/ui/uvat-2.x/close.png";
    public static final String IMAGE_LINK_BUTTON_URL = "http://cdn.adserver.example/ui/uvat-2.x/link.png";
    public static final String IMAGE_REPLAY_BUTTON_URL = "http://cdn.adserver.example/ui/uvat-2.x/replay.png";
    public static final String IMAGE_PLAY_BUTTON_URL = "http://cdn.adserver.example/ui/uvat-2.x/play.png";
    public static final String IMAGE_SOUND_ON_BUTTON_URL = "http://cdn.adserver.example/ui/uvat-2.x/soundoff.png";
    public static final String IMAGE_SOUND_OFF_BUTTON_URL = "http://cdn.adserver.example/ui/uvat-2.x/soundon.png";
    public static final String IMAGE_BTN_EQ_URL = "http://cdn.adserver.example/ui/uvat-2.x/equalizer.png";

    /**
     * A value of 1.0 means fully opaque.
     */
    public static final float CONTROL_UI_OPACITY = 1.0f;

    // Broadcast identifier keys
    public static final String ADMANAGER_BROADCAST_IDENTIFIER_KEY =
            "com.nordelin.ads.AdManagerBroadcastIdentifier";

    /**
     * broadcastAction puts this extra on every broadcast it sends, and
     * FullscreenActivityBroadcastReceiver.onReceive compares it with its own identifier.
     */
    public static final String ADACTIVITY_BROADCAST_IDENTIFIER_KEY =
            "com.nordelin.ads.AdActivityBroadcastIdentifier";
}
