package jp.co.gartavia.comic.activities;

import dagger.ObjectGraph;

/**
 * 本アプリのアプリケーションクラス。
 */
public class CommentFreeApp extends ActiveApplication {

    @Override
    protected ObjectGraph createObjectGraph() {
        return ObjectGraph.create(new AppModule());
    }

    /**
     * Billing stays disabled in this app; the key only lets the billing stand-in be set up.
     */
    @Override
    public String getPublicKey() {
        return "test-public-key";
    }

    @Override
    public boolean isPremium() {
        return false;
    }

    @Override
    public boolean isNotificationEnabled() {
        return isBillingEnabled();
    }

    @Override
    public boolean isCountDownEnabled() {
        return isBillingEnabled();
    }

    @Override
    public boolean isLaunchAdEnabled() {
        return false;
    }
}
