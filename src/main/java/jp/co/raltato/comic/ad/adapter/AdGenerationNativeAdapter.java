/*
 * Loads an AdGeneration native ad and fills an inflated layout with its icon, title and
 * description. init must run first, because it creates the configured ADG instance that createView
 * uses. createView installs a listener, starts the load and returns the container from
 * createContainer right away. When the ad object arrives, the listener fills the view, binds the
 * click area and adds the view to nativeAdContainer, while ImageLoadTask fetches the icon off the
 * main thread. Load results reach the AdCallback as true or false.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class AdGenerationNativeAdapter extends SkeletalNativeAdAdapter {

  /**
   * Created by init; createView dereferences it, so init must be called before createView.
   */
  private ADG adg;
  private String spotId;

  @Override
  public void init(Activity activity, String spotId) {
    Logger2.d("AdGenerationNativeAdapter init spotId:" + spotId);

    this.adg = new ADG(activity);
    this.spotId = spotId;
    this.adg.setLocationId(this.spotId);
    this.adg.setAdFrameSize(ADG.AdFrameSize.SP);
    // The listener in createView expects this parts form: it checks for an ADGNativeAd and reads
    // its icon, title and description one by one.
    this.adg.setUsePartsResponse(true);
    this.adg.setInformationIconViewDefault(false);
  }

  @Override
  public View createView(final Activity activity, String spotId, final AdCallback callback) {
    final View view = LayoutInflater.from(activity).inflate(R.layout.ad_native_view, null);

    // 広告イベント受信時の処理をセットアップする
    this.adg.setAdListener(new ADGListener() {
      @Override
      public void onReceiveAd(Object ad) {
        Logger2.d("Received an ad.");

        if (callback != null)
          callback.onAdLoadResult(true);

        // Any other object type is ignored: the load has already been reported as successful
        // above, but no view is added.
        if (ad instanceof ADGNativeAd) {
          ADGNativeAd mADGNativeAd = (ADGNativeAd) ad;
          Logger2.d("ADGNativeAd:" + mADGNativeAd);
          if (mADGNativeAd.getIconImage() != null) {
            String iconUrl = mADGNativeAd.getIconImage().getUrl();
            Logger2.d("ADGNativeAd icon url:" + iconUrl);
            // The icon is fetched on a background AsyncTask because Android forbids network access
            // on the UI thread. The image therefore appears later, possibly after the view is
            // already attached.
            new ImageLoadTask((ImageView)view.findViewById(R.id.adg_nativead_view_icon)).execute(iconUrl);
          }
          if (mADGNativeAd.getTitle() != null) {
            Logger2.d("ADGNativeAd title:" + mADGNativeAd.getTitle().getText());
            ((TextView)view.findViewById(R.id.adg_nativead_view_title)).setText(mADGNativeAd.getTitle().getText());
          }
          if (mADGNativeAd.getDesc() != null) {
            Logger2.d("ADGNativeAd dec:" + mADGNativeAd.getDesc().getValue());
            ((TextView)view.findViewById(R.id.adg_nativead_view_dec)).setText(mADGNativeAd.getDesc().getValue());
          }

          // Registers the button view as the ad's click target, so the SDK handles taps on it.
          mADGNativeAd.setClickEvent(view.findViewById(R.id.adg_native_button));

          // The filled view is added only here, so when loading fails the container returned by
          // createView stays empty.
          AdGenerationNativeAdapter.this.nativeAdContainer.addView(view);
        }
      }

      @Override
      public void onReceiveAd() {
        //no operation
      }

      @Override
      public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
        Logger2.d("Failed to receive an ad. code:" +errorCode);

        if (callback != null)
          callback.onAdLoadResult(false);

        // Each error code is only named; no case does more than the false result already sent to
        // the callback.
        switch (errorCode) {
          case NO_AD:
            // 広告在庫切れ
            break;
          case NEED_CONNECTION:
            // ネットワーク接続不可
            break;
          case EXCEED_LIMIT:
            // 広告取得制限
            break;
          default:
            // no operation
            break;
        }
      }
    });

    this.adg.start();

    return createContainer(activity);
  }

  @Override
  public void setOptions(JSONObject options) {
    // no operation
  }

  // - inner classes

  final class ImageLoadTask extends AsyncTask<String, Object, Bitmap> {

    private ImageView imageView;

    public ImageLoadTask(ImageView iv) {
      super();
      this.imageView = iv;
    }

    //背景にサブスレッド処理を行う
    @Override
    protected Bitmap doInBackground(String... args) {
      return loadBitmap(args);
    }

    //処理終了後にUIスレッド処理を行う
    @Override
    protected void onPostExecute(Bitmap image) {
      // Runs on the UI thread; the image is null when loading failed, which clears the ImageView.
      this.imageView.setImageBitmap(image);
    }

    /**
     * Only the first argument is read. Any exception, such as a malformed URL or an I/O error, is
     * logged and yields null.
     */
    private Bitmap loadBitmap(String... url){
      try {
        URL imageUrl = new URL(url[0]);
        InputStream is = imageUrl.openStream();
        Bitmap bi = BitmapFactory.decodeStream(is);
        return bi;
      } catch(Exception e) {
        Logger2.e("Error:" + e.getMessage());
        e.printStackTrace();
        return null;
      }
    }
  }
}
