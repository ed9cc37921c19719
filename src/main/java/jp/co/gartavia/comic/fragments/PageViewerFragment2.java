/*
 * Shows one comic page image in a zoomable PhotoView, loaded through Picasso from the "img_url"
 * argument, with an optional color filter chosen from preferences. onCreateView reads the
 * arguments and the filter setting. onViewCreated then attaches the tap listener and the filter
 * and starts the load. The Picasso callback hides the progress bar whether the load succeeds or
 * fails. The public tapListener field is read when the view is created and again on each tap after
 * a successful load, so the host assigns it from outside. onActivityCreated sets the
 * keep-screen-on flag on the host window.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.colorfilter.ColorFilterProvider;
import jp.co.gartavia.comic.colorfilter.GrayscaleFilter;
import jp.co.gartavia.comic.colorfilter.InvertFilter;
import jp.co.gartavia.comic.colorfilter.SepiaFilterFactory;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public final class PageViewerFragment2 extends Fragment {
    /** Mode to control a color filter to be applied on an image view. */
    private int filterMode;

    /**
     * Color filter to be applied on the image view.
     * */
    private ColorFilterProvider colorFilter;

    /** image content. */
    private PhotoView photoView;

    /** progress widget. */
    private ProgressBar progressBar;

    /**
     * Both URLs come from the fragment arguments in onCreateView. An empty imageUrl shows the
     * placeholder instead of starting a load. An empty pageUrl keeps the original tap listener
     * after loading.
     */
    private String imageUrl;
    private String pageUrl;

    /**
     * The wrapper installed after a successful load reads this field on every tap and checks it
     * for null. A value assigned after the view was created therefore still takes effect once that
     * wrapper is in place.
     */
    public PhotoViewAttacher.OnViewTapListener tapListener;

    @Override
    public void onAttach(Context context) {
    	super.onAttach(context);
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.v("+ onCreate(LayoutInflater, ViewGroup, Bundle)");

        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        final View result = inflater.inflate(R.layout.page_viewer, null);
        progressBar = (ProgressBar) result.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        photoView = (PhotoView) result.findViewById(R.id.image_content);

        // The arguments Bundle must be set before the view is created; a null Bundle throws
        // NullPointerException here.
        imageUrl = getArguments().getString("img_url");
        pageUrl = getArguments().getString("page_url");
        Logger2.d("  img:" + imageUrl);
        Logger2.d("  url:" + pageUrl);

        final Preferences preferences = new Preferences(getActivity());
        try {
            // The preference holds the mode as a string. An empty or non-numeric value becomes
            // mode 0, and so does any mode outside 1 to 3. In those cases colorFilter stays null
            // and the image is shown unfiltered. For example, "2" selects GrayscaleFilter.
            filterMode = Integer.parseInt(preferences.getString(R.string.pref_key_color_filter, ""));
        } catch (NumberFormatException e) {
            filterMode = 0;
        }

        if (filterMode == 1) {
            colorFilter = new InvertFilter();
        } else if (filterMode == 2) {
            colorFilter = new GrayscaleFilter();
        } else if (filterMode == 3) {
            colorFilter = new SepiaFilterFactory();
        }

        return result;
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.v("+ setUserVisibleHint isVisibleToUser:" + isVisibleToUser);

        if (!isVisibleToUser) {
            return;
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is set before the load starts, so taps reach tapListener while the image is
        // still loading.
        photoView.setOnViewTapListener(tapListener);

        if (colorFilter != null) {
            // The provider creates the filter for this view.
            photoView.setColorFilter(colorFilter.createFilter());
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getActivity())
                    .load(imageUrl).placeholder(R.drawable.img_white_2_3).error(R.drawable.img_white_2_3)
                    .into(photoView, new Callback() {

                        // When pageUrl is non-empty, this replaces tapListener with a handler that
                        // logs and then passes the tap on to tapListener.
                        @Override public void onSuccess() {
                            Logger2.v("+ onSuccess()");

                            if (!TextUtils.isEmpty(pageUrl)) {
                                Logger2.d(" url:" + pageUrl);

                                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                                    @Override public void onViewTap(View view, float x, float y) {
                                        Logger2.v("+ onClick()");
                                        if (tapListener != null) {
                                            tapListener.onViewTap(view, x, y);
                                        }
                                    }
                                });
                            }

                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            // With no image URL there is no Picasso callback to hide the progress bar, so it is
            // hidden here next to the placeholder.
            photoView.setImageResource(R.drawable.img_white_2_3);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the screen from turning off while the host window is visible.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override public void onDestroy() {
        if (photoView != null) {
            // Drops the page drawable from the view, so the view no longer holds the loaded bitmap
            // once the fragment is destroyed.
            photoView.setImageDrawable(null);
        }

        super.onDestroy();
    }

}
