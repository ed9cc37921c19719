/*
 * Builds a viewer page that carries an ad in place of comic art. The PhotoView gets only a white
 * placeholder and the host's tap listener, and a go-next label follows the reading-direction
 * preference. A draw from 0 to 99 against the ad repository's rate chooses one of two areas. One
 * is the TV ad area, whose SurfaceView state SurfaceCallback records in this fragment's
 * package-private fields. The other is the rectangle ad container, filled either with one
 * ADGENERATION rectangle from a stored spot id or by createBanner, which retries with the
 * remaining READER_INSERT entries when a view can't be built or fails to load.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Random;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;

import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public final class PageRectangleFragment extends Fragment {

    /**
     * Assigned by whoever creates the fragment and handed to the PhotoView in onViewCreated, so it
     * must be set before the view is created to take effect.
     */
    public PhotoViewAttacher.OnViewTapListener tapListener;
    private PhotoView imageView;
    private long volumeId;
    private long comicId;

    /**
     * Taken from the host's Application in onAttach; it creates new AdAdapter instances and also
     * hands out per-network AdAdapter2 settings objects.
     */
    private AdAdapterFactory adApp;
    /**
     * Receives the lifecycle calls from onStart through onDestroy. It stays null on the TV path
     * and when only native kinds were built, and after createBanner retries it holds only the last
     * adapter created.
     */
    private AdAdapter adLoader;

    private int retryCount = 0;
    /**
     * Set once in onCreateView by the random draw; true selects the TV ad layout.
     */
    private boolean adShown;
    private View rootView;


    // TV広告関連変数
    boolean surfaceReady = false;
    /**
     * surfaceView is looked up only on the TV path; SurfaceCallback fills surfaceHolder and sets
     * surfaceReady when the surface is created, and releases and nulls mediaPlayer when it is
     * destroyed.
     */
    SurfaceView surfaceView = null;
    SurfaceHolder surfaceHolder = null;
    MediaPlayer mediaPlayer = null;
    /**
     * Both buttons are found and hidden only on the TV path and stay null on the rectangle path.
     */
    Button nativeAdButton = null;
    ImageButton adMovieButton = null;


    public PageRectangleFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Fragment's onAttach(Context) reaches this overload when the host is an Activity; the cast
     * requires the application class to implement AdAdapterFactory and throws ClassCastException
     * otherwise.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        adApp = (AdAdapterFactory) activity.getApplication();
    }

    private TextView goNextText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.d("+ onCreate(LayoutInflater, ViewGroup, Bundle)");

        // A missing "volume_id" argument gives -1, which is still passed to the volume lookup.
        volumeId = getArguments().getLong("volume_id", -1);
        VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId);
        comicId = volumeInfo.mComicId;

        rootView = inflater.inflate(R.layout.page_rectangle_viewer, null);

        imageView = (PhotoView) rootView.findViewById(R.id.image_content);

        Preferences preferences = new Preferences(getActivity());
        // The direction preference is stored as a string; an unparsable value keeps the default 1.
        String pageDirection = preferences.getString(R.string.pref_key_page_direction, "1");
        int page_direction = 1;
        try {
            page_direction = Integer.parseInt(pageDirection);
        } catch (NumberFormatException ignored) {
            // ignore
        }
        goNextText = (TextView) rootView.findViewById(R.id.go_next);
        // Directions 0 and 1 get the first label, and every other value, such as 2, gets the
        // second.
        if (page_direction == 1 || page_direction == 0) {
            goNextText.setText("\u25c0\u25c0 Go to Next");
        } else {
            goNextText.setText("\u25bc\u25bc Go to Next");
        }

        AdRepository adRepository = AdRepository.getInstance(getActivity());

        int pageMovieRate = adRepository.retryCount;

        Random random = new Random();
        int adRgenerate_random = random.nextInt(100);

        Logger2.d("+ GetAdPageMovie rate:" + pageMovieRate + " random:" + adRgenerate_random);

        // The rate acts as a percentage: nextInt(100) yields 0 to 99, so a rate of 30 shows the TV
        // ad for draws 0 to 29, about 30% of the time; 0 never shows it and 100 or more always
        // does.
        adShown = pageMovieRate > adRgenerate_random;

        if (adShown) {
            Logger2.v(" PageRectangleFragment LoadTV");
            surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);

            SurfaceHolder holder = surfaceView.getHolder();
            // The callback lets SurfaceCallback record the holder and readiness in this fragment
            // once the surface exists.
            holder.addCallback(new SurfaceCallback(this));
            surfaceView.setOnClickListener(new SurfaceClickListener(this));

            nativeAdButton = (Button) rootView.findViewById(R.id.btn_native_ad);
            nativeAdButton.setOnClickListener(new NativeAdClickListener(this));
            nativeAdButton.setVisibility(View.GONE);
            adMovieButton = (ImageButton) rootView.findViewById(R.id.ad_movie_image);
            adMovieButton.setOnClickListener(new AdMovieClickListener(this));
            adMovieButton.setVisibility(View.GONE);

            // Exactly one ad area is visible: rectangle hidden and TV shown here, the reverse in
            // the else branch.
            rootView.findViewById(R.id.ad_rectangle).setVisibility(View.GONE);
            rootView.findViewById(R.id.ad_tv).setVisibility(View.VISIBLE);

        } else {

            rootView.findViewById(R.id.container_ad_container);
            // If the layout has no container_ad, nothing is loaded, yet the rectangle area is
            // still made visible below.
            ViewGroup adContainer = (ViewGroup) rootView.findViewById(R.id.container_ad);

            if (adContainer != null) {
                Preferences pref = new Preferences(getActivity());

                // A non-empty stored spot id takes priority over the ad database and builds a
                // single ADGENERATION rectangle with a null callback, so this path has no retry.
                if (!pref.getString(R.string.pref_key_ganma_reader_insert, "").equals("")) {
                    String adSpotId = pref.getString(R.string.pref_key_ganma_reader_insert, "");

                    // Storing the adapter in adLoader lets the lifecycle methods forward to it.
                    adLoader = adApp.createAdapter(AdTypes.AdNetwork.ADGENERATION);
                    Logger2.i("+ GANMA spotId:" + adSpotId);
                    adLoader.setFormat(AdTypes.AdFormat.RECTANGLE);
                    View adView = adLoader.createView(getActivity(), adSpotId, null);
                    adContainer.addView(adView);

                } else {
                    AdInfoDatabase db = AdInfoDatabase.with(getContext());

                    List<ComicAdInfo> infos = db.GetComicAdInfoList(AdTypes.AdPosition.READER_INSERT);

                    // An empty or null READER_INSERT list leaves the container as laid out.
                    if (infos != null && infos.size() > 0) {
                        createBanner(adContainer, infos, true);
                    }
                }
            }

            rootView.findViewById(R.id.ad_rectangle).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ad_tv).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Picks one entry from ads, builds its view into container and, on failure, calls itself again
     * with the entries left. The same list object is shared by every retry through the callbacks,
     * so it is consumed across attempts. is_first is true only for the first call and is passed on
     * to GetLotteryKind.
     */
    private void createBanner(final ViewGroup container, final List<ComicAdInfo> ads, boolean is_first) {
        // Retries are posted to the main looper and can run after the fragment is detached;
        // stopping here avoids building views without an activity.
        if (getActivity() == null) return;

        ComicAdInfo kind = null;
        if (ads != null && ads.size() > 0) {
            AdInfoDatabase db = AdInfoDatabase.with(getContext());
            kind = db.GetLotteryKind(ads, is_first);
        }
        // No pick, including when retries have emptied the list, hides the whole container.
        if (kind == null) {
            container.setVisibility(View.GONE);
            return;
        }

        Logger2.d("+ createBanner mAdnet:" + kind.mAdnet + " spotId:" + kind.mSpotId + " position:" + kind.mPosition + " kind:" + kind.mKind);
        // Removing the pick makes a retry choose among the other entries, so repeated failures
        // work through the list until it is empty.
        ads.remove(kind);

        switch (kind.mKind) {
            case NATIVE_BANNER:
            case NATIVE_MOVIE:
                // Native kinds use the network's AdAdapter2 from getNetworkSettings instead of a
                // new adapter and are never stored in adLoader, so lifecycle forwarding skips
                // them.
                AdAdapter2 adapter2 = adApp.getNetworkSettings(kind.mAdnet);
                adapter2.setEnabled(false);
                adapter2.init(getActivity(), kind.mSpotId);
                adapter2.setOptions(kind.mOption);
                View view2 = adapter2.createView(getActivity(), kind.mSpotId, new AdCallback() {
                    @Override
                    public void onAdEvent() {

                    }

                    @Override
                    public void onAdLoadResult(boolean success) {
                        Logger2.d("createBanner onLoadFinish success:" + success);
                        // On failure the half-built view is cleared and the retry is posted to the
                        // main looper, keeping removeAllViews and addView on the UI thread
                        // whichever thread reports the result.
                        if (!success) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    container.removeAllViews();
                                    createBanner(container, ads, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdOpenUrl(String s) {

                    }
                });

                view2.setFocusable(false);

                container.addView(view2);
                break;
            default:
                // Each attempt through this branch replaces adLoader, so only the last adapter
                // built receives lifecycle calls.
                adLoader = adApp.createAdapter(kind.mAdnet);
                adLoader.setFormat(kind.mKind);
                View view = adLoader.createView(getActivity(), kind.mSpotId, new AdCallback() {
                    @Override
                    public void onAdEvent() {

                    }

                    @Override
                    public void onAdLoadResult(boolean success) {
                        Logger2.d("createBanner onLoadFinish success:" + success);
                        if (!success) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    container.removeAllViews();
                                    createBanner(container, ads, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdOpenUrl(String s) {

                    }
                });
                if (view == null) {
                    // 生成に失敗した場合は次の広告で再試行する
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            createBanner(container, ads, false);
                        }
                    });
                    // Returning here keeps a null view from being added to the container.
                    return;
                }

                view.setFocusable(false);

                container.addView(view);
                break;
        }
    }

    /**
     * Only logs the visibility change; this fragment does nothing else when shown or hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger2.d("+ setUserVisibleHint isVisibleToUser:" + isVisibleToUser);

        if (!isVisibleToUser) {
            return;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is read once here, so assigning tapListener later does not reach this view.
        imageView.setOnViewTapListener(tapListener);
        imageView.setImageResource(R.drawable.img_white_2_3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keep-screen-on flag is added to the host window and is never cleared by this
        // fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle call is forwarded only when an adapter was stored in adLoader.
        if (adLoader != null) adLoader.onStart3();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adLoader != null) adLoader.onResume4();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adLoader != null) adLoader.onPause3();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adLoader != null) adLoader.onStop2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLoader != null) adLoader.onDestroy3();
    }
}
