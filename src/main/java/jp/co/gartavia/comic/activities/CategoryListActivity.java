/*
 * Shows a category's comic list. onCreate injects ComicClient from the application object graph
 * and reads category, genre and sort values from the intent. On a fresh start it launches a list
 * fetch and a banner fetch, whose callbacks share one latch with a waiting task on a background
 * executor. URI commands received through onCommand are forwarded to a UriSchemeHandler built in
 * onCreate.
 */
package jp.co.gartavia.comic.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.fragments.CategoryListFragment;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.UriSchemeHandler;

/**
 * カテゴリ一覧のActivity
 */
public class CategoryListActivity extends AppCompatActivity implements UriSchemeHandler.UriCommandListener {
    /**
     * カテゴリのリソース リスト
     */
    private static int[] categoryTitles = {R.string.category_list_seinen, R.string.category_list_josei,
            R.string.category_list_boy, R.string.category_list_girl, R.string.category_list_tl,
            R.string.category_list_bl};

    @Inject
    ComicClient comicClient;
    CategoryListFragment categoryFragment;
    private UriSchemeHandler commandHandler;
    private long categoryId = -1;
    private long genreId = -1;
    private String sortOrder = "";
    private long pendingId = -1;
    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, which is the main thread.
     */
    Handler uiHandler = new Handler();
    private boolean initialized = false;
    private boolean finished = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the fetches below, which call through comicClient.
        ComicApplication.getObjectGraph().inject(this);
        setContentView(R.layout.activity_category_list);
        commandHandler = new UriSchemeHandler(this);
        commandHandler.requestCode = 1;
        categoryFragment = new CategoryListFragment();
        // The fragment receives the whole extras bundle, so it sees the same category_id, genre_id
        // and sort values.
        categoryFragment.setArguments(getIntent().getExtras());
        // Both ids fall back to -1 when the extra is missing.
        categoryId = getIntent().getLongExtra("category_id", -1);
        genreId = getIntent().getLongExtra("genre_id", -1);
        // getStringExtra gives null when there is no sort extra, replacing the empty initial
        // value.
        sortOrder = getIntent().getStringExtra("sort");
        Logger2.d(" CategoryListActivity mCategoryId:" + categoryId + " mGenreId:" + genreId);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Data is loaded and the fragment is posted on first creation, and again when the activity
        // is recreated before the earlier load had added the fragment.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.drawer_layout) == null) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            //漫画一覧とバナーの取得が終わってからフラグメントを表示する
            CountDownLatch latch = new CountDownLatch(2);
            // The latch count of 2 matches the two callbacks below, each of which is given the
            // same latch as this waiting task.
            executorService.execute(new CategoryListWaitRunnable(this, latch));

            ComicContentManager.getShareText();
            // Resets ComicContentManager's share text to an empty string.
            ComicContentManager.setShareText("");
            //漫画一覧取得
            CategoryComicsCallback listCallback = new CategoryComicsCallback(this, latch);
            comicClient.fetchComicsByFilter(this, categoryId, genreId, sortOrder, null, listCallback);
            //バナー取得
            CategoryBannerCallback bannerCallback = new CategoryBannerCallback(this, latch);
            comicClient.fetchComicsByAuthor(this, categoryId, bannerCallback);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onCommand(Uri uri) {
        Logger2.d("onCommand:" + uri);
        // Returns the handler's own result for the URI.
        return commandHandler.handleUri(uri);
    }
}
