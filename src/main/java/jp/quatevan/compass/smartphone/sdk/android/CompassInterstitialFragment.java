/*
 * Shows an interstitial ad in a popup window, not in the fragment's own view. showAd is the entry
 * point. It returns null while the popup is showing, and returns the pending fragment while a load
 * is running. Otherwise it stores the location and activity, replaces the activity content with a
 * new fragment through FragmentUtil, and asks the web view inside the popup content to call the
 * API. Most state is static, so it is shared by every instance: the activity, location, spot ID,
 * listener forwarder, popup content, popup helper and load flags. onLoadSuccess shows the popup,
 * onSaveInstanceState hides it and marks it for restoring, onResume restores it, and onDestroyView
 * clears the shared content, helper and forwarder.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.quatevan.compass.smartphone.sdk.android.AdMob.CompassAdMobInterstitialForwarder;
import jp.quatevan.compass.smartphone.sdk.android.toolbox.FragmentUtil;
import jp.quatevan.compass.smartphone.sdk.android.toolbox.PopupWindowHelper;

/**
 * インタースティシャル広告の表示Fragmentです。
 */
public class CompassInterstitialFragment extends CompassFragment<CompassInternalInterstitialViewCallBack> implements View.OnClickListener, CompassInternalInterstitialViewCallBack {
    /**
     * ログタグ名。
     */
    private static final String TAG = "CompassInterstitialF";
    /**
     * Bundle key under which onSaveInstanceState stores shouldRestorePopup.
     */
    private static final String SAVED_RESTORE_POPUP = "saved_restore_popup";
    /**
     * Set when the popup was showing at save time, read back in onActivityCreated, and cleared
     * once restorePopup posts the restore.
     */
    private boolean shouldRestorePopup;
    /**
     * Fragment returned by the last load. While isLoading is true, showAd hands this back instead
     * of starting a new load.
     */
    private static CompassInterstitialFragment compassInterstitialFragment;
    private Handler handler;
    private Runnable runnableRestorePopup;
    /**
     * True from load until onLoadSuccess or onLoadFailure. While it is true, showAd does not start
     * another load.
     */
    private static boolean isLoading;
    /**
     * showAd resets this to false and onLoadSuccess sets it to true. show refuses to open the
     * popup while it is false, so after a failure nothing is shown.
     */
    private static boolean isLoadSuccess = true;
    /**
     * Activity from the last load. createContentView gives it to the web view, and showAd calls
     * prepare only when it is set.
     */
    private static Activity mActivity;
    private static CompassAdListenerForwarder mCompassAdListenerForwarder;
    private static Location mLocation;
    /**
     * Spot ID override. When it is null, getSpotId reads the ID from the manifest metadata.
     */
    private static String spotId;
    private static int rotationSecond;
    /**
     * Popup content inflated at most once per view lifecycle. It is static, so it outlives a
     * single instance until onDestroyView sets it to null.
     */
    private static View popupContentView;
    private static PopupWindowHelper popupWindowHelper;
    /**
     * 指定したActivityのContentすべて覆う形でFragmentを配置します
     * @param activity 対象Activity
     * @return CompassInterstitialFragment
     */
    private static CompassInterstitialFragment load(Activity activity, int layoutId, Location location) {

        // The location is stored before the fragment is created, because createContentView and
        // prepare read it from here.
        mLocation = location;
        isLoading = true;

        Bundle args = new Bundle();
        args.putString("argument_key_spot_id", getSpotId(activity));

        mActivity = activity;
        CompassInterstitialFragment comInFra = FragmentUtil.replace(activity, layoutId, CompassInterstitialFragment.class, args);
        return comInFra;
    }

    /**
     * Returns without doing anything when the content is not inflated yet or has no web view.
     * Otherwise it passes the location and spot ID to the web view, starts the API call, and
     * copies the rotation seconds.
     */
    private static void prepare(Activity activity) {
        if (popupContentView == null) {
            return;
        }

        CompassWebView view = (CompassWebView) popupContentView.findViewById(R.id.compassInterstatialView);
        if (view == null) {
            return;
        }

        view.setLocation(mLocation);
        view.setSpotID(getSpotId(activity));
        view.callCompassAPI(false);
        rotationSecond = view.getRotationSecond();
    }

    public void setForwarder(CompassAdMobInterstitialForwarder forwarder){
        super.setForwarder(forwarder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment gives no view to its container. Its content is inflated into the static
        // field and displayed later by PopupWindowHelper.
        if (popupContentView == null) {
            popupContentView = createContentView(container);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            shouldRestorePopup = savedInstanceState.getBoolean(SAVED_RESTORE_POPUP);
        }

        // The helper and handler are created here, and show, onResume and onSaveInstanceState
        // depend on them. The forwarder must therefore be set before this runs for the helper to
        // receive it.
        popupWindowHelper = new PopupWindowHelper(getActivity());
        popupWindowHelper.setCompassAdListenerForwarder(mCompassAdListenerForwarder);

        handler = new Handler();
        runnableRestorePopup = createRunnableRestorePopup();
    }

    @Override
    public void onResume() {
        // Content with no parent is not inside a popup, so a restore is attempted. restorePopup
        // does nothing unless a restore was flagged on save.
        if(popupContentView.getParent() == null) {
            restorePopup();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        CompassWebView<CompassInternalInterstitialViewCallBack> view = getCompassWebView();
        mCompassAdListenerForwarder = null;
        if (view != null) {
            // Detaches the web view, which the base class keeps, so that a later createContentView
            // can add it to freshly inflated content; Android rejects adding a view that still has
            // a parent.
            RelativeLayout layout = (RelativeLayout) popupContentView.findViewById(R.id.relative_ad);
            layout.removeView(view);
        }
        // Drops a restore that was posted but has not run yet, so it cannot touch the helper after
        // this teardown.
        handler.removeCallbacks(runnableRestorePopup);

        if(popupWindowHelper != null) {
            popupWindowHelper.destroy();
            popupWindowHelper = null;
        }

        // Clearing the content makes the next onCreateView inflate new content, and makes showAd
        // stop treating a popup as showing.
        popupContentView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If the popup is open, it is flagged and then hidden by stopPopup, and onResume posts its
        // restore. An existing flag is never cleared here.
        if(popupWindowHelper.isShowing()) {
            shouldRestorePopup = true;
        }
        outState.putBoolean(SAVED_RESTORE_POPUP, shouldRestorePopup);
        stopPopup();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadSuccess(int id) {
        if(mCompassAdListenerForwarder!=null)mCompassAdListenerForwarder.onLoadSuccess();
        // isNeedShow false means the popup opens as soon as the load completes.
        onLoadSuccess(id, false);
    }

    @Override
    public void onLoadSuccess(int id, boolean isNeedShow) {
        // With isNeedShow true, the popup is not opened here and showing is left to the caller. In
        // both cases the base class is notified after the flags change.
        isLoadSuccess = true;
        isLoading = false;
        if(!isNeedShow)show();
        super.onLoadSuccess(id);
    }

    @Override
    public void onAdClick() {
        if(mCompassAdListenerForwarder!=null)mCompassAdListenerForwarder.onAdClick();
    }

    @Override
    public void onAdClosed() {
        if(mCompassAdListenerForwarder!=null)mCompassAdListenerForwarder.onAdClosed();
    }

    @Override
    public void onLoadFailure(int id, CompassError.Code code, Throwable e) {
        // isLoadSuccess stays false from showAd, so a later show logs a warning instead of opening
        // the popup.
        isLoading = false;
        if(mCompassAdListenerForwarder!=null)mCompassAdListenerForwarder.onLoadFailure(code, e);
        super.onLoadFailure(id, code, e);
    }

    @Override
    public void onDismiss(int id) {
        if(mCompassAdListenerForwarder!=null)mCompassAdListenerForwarder.onAdClosed();
        CompassCallback callback = getCompassCallback();
        if (callback != null) {
            ((CompassInterstitialViewCallback) callback).onDismiss(getId());
        }
    }

    @Override
    public void onClick(View v) {
        // onClick メソッドが呼ばれる時点ではすでにボタンが存在することはわかっているので分岐は不要
        dismiss();
    }

    private View createContentView(ViewGroup container) {
        // The container supplies only the layout params; the inflated view is not attached to it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_compass_interstitial, container, false);

        View closeView = view.findViewById(R.id.button_close_compass_interstitial);
        closeView.setOnClickListener(this);

        // The web view is created only when the base class holds none, so it is reused across
        // content reinflations. The fixed id lets prepare find it with findViewById.
        if(getCompassWebView() == null) {
            setCompassWebView(new CompassInterstitialView(getActivity()), mLocation);
        }
        CompassWebView<CompassInternalInterstitialViewCallBack> webView = getCompassWebView();
        webView.setId(R.id.compassInterstatialView);
        ((RelativeLayout) view.findViewById(R.id.relative_ad)).addView(webView);

        if(mActivity != null) {
            webView.setActivity(mActivity);
        }

        rotationSecond = webView.getRotationSecond();
        return view;
    }

    private Runnable createRunnableRestorePopup() {
        return new Runnable() {
            @Override
            public void run() {
                // Uses the web view's stored size, which CompassInterstitialView.onCheckViewSize
                // sets, so the restored popup matches the last layout.
                popupWindowHelper.restore(popupContentView, getCompassWebView().getViewSize());
            }
        };
    }

    private void restorePopup() {
        if (!shouldRestorePopup) {
            return;
        }
        // The flag is cleared before posting, so a second onResume cannot queue a second restore.
        shouldRestorePopup = false;
        handler.post(runnableRestorePopup);
    }

    private void stopPopup() {
        popupWindowHelper.stop();
    }

    private void show() {
        if (!isLoadSuccess) {
            Log.w(TAG, "Interstitial ad isn't loaded yet.");
            return;
        }

        // The popup opens first, then the forwarder's onShow runs, then the base onShow with this
        // fragment's id.
        popupWindowHelper.show(popupContentView, getCompassWebView().getViewSize());
        if(mCompassAdListenerForwarder!=null)mCompassAdListenerForwarder.onShow();
        onShow(getId());
    }

    /**
     * Only the first location is used, and passing none sends null. The call returns null while
     * the popup content exists and the helper reports it showing.
     */
    public static CompassInterstitialFragment showAd(Activity activity, Location... location) {
        if(popupContentView != null && popupWindowHelper.isShowing()) {
            return null;
        }
        if(isLoading) {
            return compassInterstitialFragment;
        }
        isLoadSuccess = false;
        compassInterstitialFragment = load(activity, android.R.id.content, location.length > 0 ? location[0] : null);
        if(mActivity != null){
            prepare(activity);
        }
        return compassInterstitialFragment;
    }

    /**
     * SpotIdを設定します。
     * @param id SpotId
     */
    public static void setSpotId(String id) {
        spotId = id;
    }


    private static String getSpotId(Activity activity) {
        if (spotId != null) {
            return spotId;
        } else {
            // With no override set, the interstitial manifest key is used, and
            // CompassSDKRuntimeException is thrown when it is missing or empty.
            return CompassUtil.getSpotId(activity, false);
        }
    }


    /**
     * 設定したSpotIdをクリアします。
     */
    public static void clearSpotId() {
        spotId = null;
    }

    public void dismiss(){
        // The forwarder is cleared before dismissing, so no further forwarder events go out for
        // this ad.
        mCompassAdListenerForwarder = null;
        popupWindowHelper.dismiss();
    }

    public int getRotationSecond(){
        return rotationSecond;
    }

    /**
     * 広告イベントの通知先を設定します。
     */
    public static void setCompassAdListenerForwarder(CompassAdListenerForwarder mForwarder) {
        // This is static, and onDestroyView and dismiss set it back to null, so it has to be set
        // again before each showAd.
        mCompassAdListenerForwarder = mForwarder;
    }
}
