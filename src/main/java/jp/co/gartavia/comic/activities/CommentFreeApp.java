/*
 * Configures the application: it builds the Dagger object graph from AppModule and fixes the
 * feature switches that ActiveApplication asks for, with premium and the launch ad turned off.
 */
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
     * Billing stays disabled in this app and no store key is made for it: the billing stand-in
     * (BillingHelper) ignores the key, so none is given.
     */
    @Override
    public String getPublicKey() {
        return null;
    }

    @Override
    public boolean isPremium() {
        return false;
    }

    /**
     * Notifications and the countdown both follow isBillingEnabled, so that one switch toggles
     * both.
     */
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
