/*
 * Builds an ADG banner or rectangle view for an Activity and relays its load and URL-open events
 * to an AdCallback. createView chooses a frame size from the format and the screen size, falls
 * back to a resource spot ID when none is given, and keeps the view so onResume4 and onPause3 can
 * start and pause it; the other lifecycle hooks do nothing.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class
AdGenerationAdapter extends SkeletalRecycledRectangleAdapter {

   private ADG adView;
   private String spotId = "";
   /**
    * The load listeners read this field when the event fires, so a later createView call sends
    * load results of earlier views to the newest callback.
    */
   AdCallback callback = null;

   /**
    * 初期化
    */
   public final View createView(Activity activity, String spotId1, final AdCallback adCallback) {

       // Without an Activity, no view is built and null is returned.
       if (activity == null)
           return null;

       //タブレット判定
       boolean bTablet = false;
       // Screens whose smallest width is 600dp or more count as tablets and get the fixed SP frame
       // instead of a scaled free-size frame.
       if (activity.getResources().getConfiguration().smallestScreenWidthDp < 600) {

       } else {
           bTablet = true;
       }

       adView = new ADG(activity);
       adView.setExpandFrame(true);

       //ディスプレイの幅を画面密度から求める
       Display display = activity.getWindowManager().getDefaultDisplay();
       float densityDpi = (float) activity.getResources().getDisplayMetrics().density;

       // Width in dp is the pixel width divided by density; for example, 1080px at density 3.0
       // gives 360dp.
       float dpWidth = display.getWidth() / densityDpi;
       float dpHeight = 50;


        // Scales the 320x50 base banner to the screen width: 360dp gives a rate of 1.125 and a
        // height of 56.25, which later truncates to a 360x56 frame scaled by 1.125.
        float expandRate = dpWidth / 320;
        dpHeight = dpHeight * expandRate;

       Logger2.d("smallestScreenWidthDp, "+activity.getResources().getConfiguration().smallestScreenWidthDp+")");

       // A null or empty spot ID falls back to the default ID from resources; the chosen ID is
       // kept in spotId and becomes the location ID.
       if (TextUtils.isEmpty(spotId1))
           spotId1 = activity.getString(R.string.ad_adgeneration_default_ad_id);

       spotId = spotId1;

       // お好きなサイズをお選び下さい。
        switch (adFormat) {
            // adFormat is not declared in this class. BANNER and every format not listed share the
            // same sizing rule.
            case BANNER:
                if (bTablet) {
                    adView.setAdFrameSize(ADG.AdFrameSize.SP);
                } else {
                    Logger2.d("AdGenerationAdapter#onCreateView " + "dpWidth:" + dpWidth + " dpHeight:" + dpHeight + " expandRate:" + expandRate );
                    adView.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int) dpWidth, (int) dpHeight));
                    adView.setAdScale(expandRate);
                }
                 break;
            case MIDDLE_BANNER:
                adView.setAdFrameSize(ADG.AdFrameSize.LARGE);
                 break;
            case RECTANGLE:
            case RECTANGLE_TOP:
            case RECTANGLE_FOOT:
                adView.setAdFrameSize(ADG.AdFrameSize.RECT);
                 break;
           default:
               if (bTablet) {
                   adView.setAdFrameSize(ADG.AdFrameSize.SP);
               } else {
                  Logger2.d("AdGenerationAdapter#onCreateView " + "dpWidth:" + dpWidth + " dpHeight:" + dpHeight + " expandRate:" + expandRate );
                  adView.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int) dpWidth, (int) dpHeight));
                  adView.setAdScale(expandRate);
               }
               break;
       }

       adView.setLocationId(spotId1);
       Logger2.d("AdGenerationAdapter#onCreateView " + "spotId:"+spotId1 + " getKind():"+adFormat);
       callback = adCallback;
       // The open-URL handler reports this spot ID to the adCallback argument captured here,
       // unlike the load handlers, which read the callback field.
       final String openedSpotId = spotId1;
       adView.setAdListener(new ADGListener() {
           @Override
           public void onReceiveAd() {
               if (callback != null)
                   callback.onAdLoadResult(true);
           }

           @Override
           public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
               if (callback != null)
                   callback.onAdLoadResult(false);
           }

           //広告リンクオープン
           @Override
           public void onOpenUrl() {
               super.onOpenUrl();
               if (adCallback != null)
                    adCallback.onAdOpenUrl(openedSpotId);
           }

       });

       return adView;
   }

   // --------------------------------------------------------------------------------------------
   // ライフサイクル
   // --------------------------------------------------------------------------------------------
   @Override
   public final void onResume4() {
       // adView stays null until createView runs, so these hooks do nothing before then.
       if (adView != null)
           adView.start();
   }

   @Override
   public final void onPause3() {
       if (adView != null) {
           Logger2.d("AdGenerationAdapter mAdgView.pause();");
           adView.pause();
       }
   }

   /**
    * onStart 管理
    */
   @Override
   public final void onStart3() {
   }

   /**
    * onStop 管理
    */
   @Override
   public final void onStop2() {
   }

   /**
    * onDestroy 管理
    */
   @Override
   public final void onDestroy3() {
   }

   /**
    * onCreate 管理
    */
   @Override
   public final void onCreate2() {
   }
}
