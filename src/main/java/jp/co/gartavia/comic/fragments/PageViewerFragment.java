/*
 * Loads and shows one comic page in a PhotoView, choosing the source from the "sreaming" and
 * "recipe" arguments. With either one empty, ImageLoadTask reads the page file for volumeId and
 * pageId and decodes it through BitmapUtil with the device's android id. With both set,
 * BinaryLoadTask downloads the page and splits it into 2000-byte blocks, while RecipeLoadTask
 * downloads a JSON recipe. A CountDownLatch of two then releases a waiting thread that starts
 * ImageLoadTask, which reorders the blocks, cuts them to the recipe's size and decodes them. The
 * outcome goes to the host through PageLoadListener, with a color filter chosen in preferences.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.colorfilter.ColorFilterProvider;
import jp.co.gartavia.comic.colorfilter.GrayscaleFilter;
import jp.co.gartavia.comic.colorfilter.InvertFilter;
import jp.co.gartavia.comic.colorfilter.SepiaFilterFactory;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.Page;

import jp.co.raltato.comic.util.BitmapUtil;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 単ページを画面に表示するためのFragment
 */
public final class PageViewerFragment extends Fragment {

    private PhotoView imageView;
    private Activity activity;
    private int colorFilterMode;
    private ProgressBar progressBar;
    /**
     * Null for mode 0 or any unknown mode, which means no filter is applied.
     */
    private ColorFilterProvider colorFilter;
    private long pageId;
    private long volumeId;
    public PhotoViewAttacher.OnViewTapListener tapListener;
    private boolean lowQualityMode = false;

    /**
     * Written by decodePage on a background thread and read in onPostExecute. Because onDestroy
     * recycles it, it must never hold a bitmap shared with other code.
     */
    private Bitmap sourceBitmap;
    /**
     * Set only when the host implements PageLoadListener; otherwise load results go unreported.
     */
    private PageLoadListener pageLoadListener;
    public PageViewerFragment() {
    }

    /**
     * Both attach overloads store the activity and the listener; this one casts the context to
     * Activity, so the fragment needs an Activity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        if (context instanceof PageLoadListener) {
            this.pageLoadListener = (PageLoadListener) context;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof PageLoadListener) {
            this.pageLoadListener = (PageLoadListener) activity;
        }
    }

    private String streamingUrl = null;
    private String recipeUrl = null;

    /**
     * The downloaded page split into 2000-byte rows; stays null if the download fails or the
     * status isn't 200.
     */
    private byte[][] pageData = null;
    /**
     * Recipe text from RecipeLoadTask; stays null on any error.
     */
    private String recipeJson = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_viewer, null);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        imageView = (PhotoView) view.findViewById(R.id.image_content);
        volumeId = getArguments().getLong("volume_id", -1);
        pageId = getArguments().getLong("page_id", -1);
        // Missing URL arguments default to "", which selects the local-file path in onViewCreated
        // and decodePage.
        streamingUrl = getArguments().getString("sreaming", "");
        recipeUrl = getArguments().getString("recipe", "");

        Logger2.i("RecipeLoadTask mStreamingUrl:" + streamingUrl);
        Logger2.i("RecipeLoadTask mRecipeUrl:" + recipeUrl);


        Preferences preferences = new Preferences(getActivity());
        // An empty or non-numeric preference fails to parse and gives mode 0; 1 inverts, 2 is
        // grayscale, 3 is sepia, and any other value leaves colorFilter null.
        try {
            colorFilterMode = Integer.parseInt(preferences.getString(R.string.pref_key_color_filter, ""));
        } catch (NumberFormatException ignored) {
            colorFilterMode = 0;
        }
        if (colorFilterMode == 1) {
            colorFilter = new InvertFilter();
        } else if (colorFilterMode == 2) {
            colorFilter = new GrayscaleFilter();
        } else if (colorFilterMode == 3) {
            colorFilter = new SepiaFilterFactory();
        }
        lowQualityMode = preferences.getBoolean(R.string.pref_key_low_quality_mode, false);

        // Records the reading status as soon as the view is built, when getActivity is already
        // available.
        setUserVisibleHint(true);

        return view;
    }

    /**
     * When visible and attached, stores pref_key_reading_status as true; before attachment
     * getActivity is null and nothing is written.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            // View非表示時

        } else {
            if (getActivity() == null) return;

            // View表示時
            Preferences preferences = new Preferences(getActivity());
            preferences.putBoolean(R.string.pref_key_reading_status, true);
            Logger2.d(" pref_key_reading_status true");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView.setOnViewTapListener(tapListener);
        // Streaming needs both URLs non-empty; otherwise the page is decoded from local storage
        // straight away.
        if (streamingUrl.equals("") || recipeUrl.equals("")) {
            new ImageLoadTask().execute();
        } else {
            // バイナリとレシピの両方の取得を待ってから画像を組み立てる
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            // The count of two matches the two download tasks, and each counts down exactly once
            // whether it succeeds or not.
            final CountDownLatch latch = new CountDownLatch(2);
            // The wait runs on its own thread, not in an AsyncTask, so AsyncTask's serial worker
            // stays free for the two downloads. The finally block starts ImageLoadTask even when
            // interrupted, and decodePage then returns null if data is still missing.
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        Logger2.w(e.toString());
                    } finally {
                        new ImageLoadTask().execute();
                    }
                }
            });
            new BinaryLoadTask().execute(latch);
            new RecipeLoadTask().execute(latch);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Detaches the bitmap from the view before recycling it, so the view never draws a recycled
     * bitmap, then drops the field.
     */
    @Override
    public void onDestroy() {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        super.onDestroy();
    }

    final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodePage();
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            // imageView is null only before onCreateView has run. The field is checked rather than
            // the parameter, and a bitmap already recycled by onDestroy also counts as a failure.
            if (imageView != null) {
                progressBar.setVisibility(View.INVISIBLE);
                Logger2.i("  onPostExecute mPageId:" + pageId + " mSourceBitmap:" + sourceBitmap);
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    Logger2.w("  image is null!");
                    Logger2.i("  null mPageId: " + pageId + " mSourceBitmap:" + sourceBitmap);
                    // Every failure, whatever its cause, shows the out-of-memory message and is
                    // reported as false.
                    imageView.setImageResource(R.drawable.ic_menu_report_image);
                    if (getActivity() != null) {
                        if (getActivity() != null && getActivity().getResources() != null) {
                            Toast.makeText(getActivity(), R.string.error_out_of_memory, Toast.LENGTH_SHORT).show();
                        }
                        if (pageLoadListener != null) {
                            pageLoadListener.onPageLoaded(false);
                        }
                    }
                } else {
                    if (colorFilter != null) {
                        imageView.setColorFilter(colorFilter.createFilter());
                    }
                    imageView.setImageBitmap(sourceBitmap);
                    if (pageLoadListener != null) {
                        pageLoadListener.onPageLoaded(true);
                    }
                }
            }
        }

        /**
         * Returns null when pageId is negative (the -1 default for a missing argument) or when the
         * fragment is detached.
         */
        private Bitmap decodePage() {
            if (pageId < 0) return null;
            if (getActivity() == null) return null;

            Logger2.i("  execute image load task : " + pageId);

            Preferences preferences = new Preferences(getActivity());

            if (streamingUrl.equals("") || recipeUrl.equals("")) {
                try {
                    final Page page = new Page();
                    page.volumeId = volumeId;
                    // pageId is zero-based and page numbers one-based: pageId 0 loads page 1.
                    page.pageNumber = (int)pageId + 1;
                    page.makePath(getActivity());
                    byte[] decodedBytes = page.loadImage(getActivity());

                    Logger2.i("Page.getPage(getActivity(), mPageId).getBytes(getActivity() :" + pageId + " bytes:" + decodedBytes);

                    // Low quality mode decodes with a sample size of 2, otherwise at full size;
                    // both calls pass BitmapUtil the device's android id.
                    if (lowQualityMode) {
                        sourceBitmap = BitmapUtil.decodeWithSampleSize(decodedBytes, BitmapUtil.androidId(getActivity()), 2);
                    } else {
                        sourceBitmap = BitmapUtil.decode(decodedBytes, BitmapUtil.androidId(getActivity()));
                    }
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                    // either way sourceBitmap ends null and onPostExecute shows the error image.
                    Logger2.logException(e);
                    sourceBitmap = null;
                    System.gc();
                } catch (Exception e) {
                    Logger2.logException(e);
                    sourceBitmap = null;
                    System.gc();
                }
            } else {
                // In streaming mode the first page comes from the cached cover image. The mutable
                // copy matters because onDestroy recycles sourceBitmap and would otherwise recycle
                // the shared cover.
                if (pageId == 0 && ComicContentManager.getCoverImage() != null) {
                    Logger2.i("  GetComicStreamingFirstPage(): " + ComicContentManager.getCoverImage());
                    Bitmap original = ComicContentManager.getCoverImage();
                    sourceBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
                    return sourceBitmap;
                }

                // レシピに従ってブロックを並べ替え、元のサイズに切り詰める
                int blockSize = 2000;

                // The block size must equal the 2000-byte rows BinaryLoadTask produces.
                try {
                    if (pageData == null || recipeJson == null) {
                        Logger2.i("ImageLoadTask page data or recipe is not loaded");
                        return null;
                    }
                    // Rows the recipe never writes stay as zero-filled 2000-byte arrays.
                    byte[][] dataAddNoise = new byte[pageData.length][blockSize];

                    JSONObject jsonObject = new JSONObject(recipeJson);
                    JSONArray elements = new JSONObject(recipeJson).getJSONArray("decodeRecipes");

                    // Entry i of decodeRecipes puts downloaded block "after" at position "before",
                    // so {before:0, after:3} makes block 3 the first. A recipe with fewer entries
                    // than blocks throws JSONException, and an out-of-range index returns null.
                    for (int i = 0; i < pageData.length; i++) {
                        int before = elements.getJSONObject(i).getInt("before");
                        int after = elements.getJSONObject(i).getInt("after");
                        if (before < 0 || before >= pageData.length || after < 0 || after >= pageData.length) {
                            Logger2.i("ImageLoadTask invalid recipe index before:" + before + " after:" + after);
                            return null;
                        }
                        dataAddNoise[before] = pageData[after];
                    }

                    // size is the real byte length and must fit in the blocks: 3 blocks allow 1 to
                    // 6000 bytes.
                    int size = jsonObject.getInt("size");
                    if (size <= 0 || (long) size > (long) dataAddNoise.length * blockSize) {
                        Logger2.i("ImageLoadTask invalid recipe size:" + size);
                        return null;
                    }
                    byte[] data = new byte[size];
                    int pos = 0;
                    // Copies block by block and stops at size. With size 5500, blocks 0 and 1 are
                    // copied fully and block 2 up to index 1499; pos then reaches 5500 and ends
                    // both loops.
                    for (int i = 0; i < dataAddNoise.length; i++) {
                        for (int j = 0; j < blockSize; j++) {
                            data[i * blockSize + j] = dataAddNoise[i][j];
                            pos++;
                            if (pos >= data.length) break;
                        }
                        if (pos >= data.length) break;
                    }

                    // decodeByteArray returns null for bytes it cannot decode, which onPostExecute
                    // treats as a failure.
                    final Bitmap bit = BitmapFactory.decodeByteArray(data, 0, data.length);
                    sourceBitmap = bit;

                } catch (JSONException e) {
                    // A malformed recipe only logs and leaves sourceBitmap as it was, normally
                    // null.
                    Logger2.i("ImageLoadTask JSONException:" + e);
                }
            }

            return sourceBitmap;
        }
    }


    /**
     * Downloads the recipe text into recipeJson off the main thread, then releases one count of
     * the latch passed as the first parameter.
     */
    final class RecipeLoadTask extends AsyncTask<CountDownLatch, Void, Void> {


        @Override
        protected Void doInBackground(CountDownLatch... params) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(recipeUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                final int READ_TIMEOUT = 10000;
                final int CONNECTION_TIMEOUT = 20000;
                // Each connect waits at most 20 seconds and each read at most 10, and redirects
                // are not followed.
                urlConnection.setReadTimeout(READ_TIMEOUT);
                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                final String REQUEST_METHOD = "GET";
                urlConnection.setRequestMethod(REQUEST_METHOD);
                urlConnection.setInstanceFollowRedirects(false);
                final String ACCEPT_LANGUAGE = "jp";
                urlConnection.setRequestProperty("Accept-Language", ACCEPT_LANGUAGE);

                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                final String result = readStream(inputStream);

                // getInputStream throws for HTTP error statuses, which lands in the catch with
                // recipeJson still null.
                recipeJson = result;


            } catch (Exception e) {
                Logger2.i("RecipeLoadTask error");
                e.printStackTrace();

            }
            // countDown sits after the try, so the latch is released on success and failure alike;
            // without it the waiting thread would block forever.
            params[0].countDown();
            return null;
        }

        /**
         * Reads the body as UTF-8 lines and joins them with the line breaks removed.
         */
        private String readStream(InputStream is) throws IOException, UnsupportedEncodingException {
            StringBuffer sb = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString();
        }

    }

    /**
     * Downloads the page binary into pageData and releases one latch count, in the same way as
     * RecipeLoadTask.
     */
    final class BinaryLoadTask extends AsyncTask<CountDownLatch, Void, Void> {

        @Override
        protected Void doInBackground(CountDownLatch... params) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(streamingUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                final int READ_TIMEOUT = 10000;
                final int CONNECTION_TIMEOUT = 20000;
                urlConnection.setReadTimeout(READ_TIMEOUT);
                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                final String REQUEST_METHOD = "GET";
                urlConnection.setRequestMethod(REQUEST_METHOD);
                urlConnection.setInstanceFollowRedirects(false);
                final String ACCEPT_LANGUAGE = "jp";
                urlConnection.setRequestProperty("Accept-Language", ACCEPT_LANGUAGE);
                urlConnection.connect();
                final int HttpResult = urlConnection.getResponseCode();

                // Only a 200 response is stored; any other status leaves pageData null, and
                // decodePage then returns null.
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    // 2000バイトごとのブロックに分割する
                    byte[] bytes = BitmapUtil.readStream(inputStream);
                    // Integer division keeps only whole blocks: a 4500-byte body gives 2 blocks
                    // and its last 500 bytes are dropped.
                    pageData = new byte[bytes.length / 2000][2000];
                    for (int i = 0; i < bytes.length / 2000; i++) {
                        for (int j = 0; j < 2000; j++) {
                            pageData[i][j] = bytes[i * 2000 + j];
                        }
                    }
                    inputStream.close();
                }
            } catch (Exception e) {
                Logger2.i("BinaryLoadTask error");
                e.printStackTrace();

            }
            params[0].countDown();
            return null;
        }

    }

    /**
     * Implemented by the host activity. onPageLoaded runs on the main thread from onPostExecute:
     * true when the page bitmap was shown, false when the error image was.
     */
    public interface PageLoadListener {
        void onPageLoaded(boolean isSucceeded);
    }
}
