/*
 * Static holder for app-wide ad state and for the rules that decide whether ads apply to a comic
 * or a volume. initAdMob and initMaio read flags from AdRepository to decide whether to set up an
 * AdMob interstitial or initialize the Maio video SDK. They keep their results in public static
 * fields that other code reads. The other checks load ComicInfo or VolumeInfo from local storage
 * and combine the subscription state with each comic's ad-none-billing flag. Volume checks look up
 * the volume's comic master id and pass it to the comic check, and every check returns false until
 * the application has initialized.
 */
package jp.co.gartavia.comic.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Random;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.billing.support.SubscriptionChecker;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.ad.adapter.AdMobInterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.InterstitialAdapter;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;
import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

// AdMob等の利用準備
public final class AdManager2 {
    /**
     * These fields are shared by all callers and are replaced or cleared by each init call.
     */
    public static InterstitialAdapter interstitialAdapter;
    public static MaioAds maioAds;
    public static boolean maioReady;

    /**
     * AdMobのインタースティシャル広告を準備する
     *
     * @param activity アクティビティ
     */

    public static void initAdMob(final Activity activity) {
        activity.getApplication();

        // The old adapter is dropped before the early return, so the field stays null when the
        // repository's loading flag is false.
        if (interstitialAdapter != null) {
            interstitialAdapter = null;
        }

        if (!AdRepository.getInstance(activity).loading) {
            return;
        }

        interstitialAdapter = new AdMobInterstitialAdapter();
        // Passes true as isLandscape and no callback, so this adapter's events are not reported to
        // any listener.
        interstitialAdapter.setupInterstitial(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", true, null);
    }

    public static void initMaio(final Activity activity) {
        if (!AdRepository.getInstance(activity).ready) {
            maioAds = null;
            return;
        }
        Random r = new Random();
        // The value is from 0 to 99, and init continues only when it is below pendingCount, which
        // makes that count a percentage. For example, 30 passes for 0 to 29, which is 30 of 100
        // draws; 0 or less never passes and 100 or more always passes.
        int rand = r.nextInt(100);
        Logger2.i("MaioAdsInitialize AdMaioRate:" + AdRepository.getInstance(activity).pendingCount + " rand:" + rand);
        if (rand >= AdRepository.getInstance(activity).pendingCount) {
            return;
        }
        MaioAds.setAdTestMode(true);

        Logger2.i("MaioAds init");
        MaioAds.init(activity, "MAIO_MEDIA_ID", new MaioAdsListener() {
            @Override
            public void onInitialized() {
                Logger2.i("MaioAds onInitialized");
                // maioReady turns true once the SDK finishes initializing and turns false again
                // after an ad finishes; the other callbacks only log.
                maioReady = true;
                // Maio初期化完了
            }

            @Override
            public void onChangedCanShow(String zoneId, boolean newValue) {
                Logger2.i("MaioAds onChangedCanShow");
                // 広告再生可能状態が変化
            }

            @Override
            public void onOpenAd(String zoneId) {
                Logger2.i("MaioAds onOpenAd");
                // 広告が再生された
            }

            @Override
            public void onStartedAd(String zoneId) {
                // 広告動画の再生を開始
                Logger2.i("MaioAds onStartedAd");
            }

            @Override
            public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
                // 広告動画の再生が完了または中断
                Logger2.i("MaioAds onFinishedAd");
                maioReady = false;

            }

            @Override
            public void onClosedAd(String zoneId) {
                Logger2.i("MaioAds onClosedAd");
                // 広告画面を閉じた
            }

            @Override
            public void onClickedAd(String zoneId) {
                Logger2.i("MaioAds onClickedAd");
                // 広告がクリックされた
            }

            @Override
            public void onFailed(FailNotificationReason reason, String zoneId) {
                Logger2.i("MaioAds onFailed");
                // 広告リクエストや広告準備のエラー通知
            }
        });
    }

    /**
     * True only when the app is initialized, the user is subscribed, the comic is stored and its
     * ad-none-billing flag is set.
     */
    public static boolean isComicAdNoneBilling(Context context, long comicMasterId) {
       if (!ComicApplication.initialized) {
           return false;
       }
        if (!SubscriptionChecker.isSubscribed(context)) {
            return false;
        }

        ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(context, comicMasterId);
        if (comicInfo == null) {
            return false;
        }
        Logger2.i(" comicInfo.mIsAdNoneBilling:" + comicInfo.mIsAdNoneBilling);
        return comicInfo.mIsAdNoneBilling;
    }

    /**
     * Looks up the volume to find its comic master id, then applies the comic rule; an unknown
     * volume gives false.
     */
    public static boolean isVolumeAdNoneBilling(Context context, long comicId) {
        if (!ComicApplication.initialized) {
            return false;
        }
        VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, comicId);
        if (volumeInfo == null) {
            return false;
        }
        return isComicAdNoneBilling(context, volumeInfo.mComicMasterId);
    }

    /**
     * The opposite subscription condition from isComicAdNoneBilling: true only for a user who is
     * not subscribed, whose volume's comic exists and has the ad-none-billing flag set.
     */
    public static boolean isAdNoneBillingUnpaid(Context context, long comicId) {
        if (!ComicApplication.initialized) {
            return false;
        }
        if (SubscriptionChecker.isSubscribed(context)) {
            return false;
        }

        VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, comicId);
        if (volumeInfo == null) {
            return false;
        }
        ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(context, volumeInfo.mComicMasterId);

        if (comicInfo == null || !comicInfo.mIsAdNoneBilling) {
            return false;
        }
        return true;
    }

    /**
     * For a subscribed user whose comic is stored, the result is the inverse of the flag: flag
     * false gives true, flag true gives false. An unsubscribed user or a missing comic gives
     * false.
     */
    public static boolean shouldShowComicAd(Context context, long comicMasterId) {

        if (!ComicApplication.initialized) {
            return false;
        }
        if (!SubscriptionChecker.isSubscribed(context)) {
            return false;
        }

        final ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(context, comicMasterId);
        if (comicInfo == null) {
            return false;
        }

        return !comicInfo.mIsAdNoneBilling;
    }

    /**
     * Same rule reached through a volume: an unknown volume gives false, otherwise its comic
     * master id goes to shouldShowComicAd.
     */
    public static boolean shouldShowVolumeAd(Context context, long comicId) {
        if (!ComicApplication.initialized) {
            return false;
        }
        VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, comicId);
        if (volumeInfo == null) {
            return false;
        }
        return shouldShowComicAd(context, volumeInfo.mComicMasterId);
    }


}
