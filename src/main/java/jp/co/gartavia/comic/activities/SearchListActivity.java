/*
 * Shows search results for a query handed over through ComicContentManager's share text. onCreate
 * injects dependencies, reads and clears that text, and asks ComicClient for comics in that
 * category. A single-thread executor waits on a one-count latch until the callback's onSuccess or
 * onError counts it down, then posts to the main-thread handler to add SearchListFragment. On
 * success the fragment's searchResults is set before the latch is released, so the fragment is
 * added with its data in place; on error it is added without it. Incoming URI commands are passed
 * to a UriSchemeHandler.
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
import jp.co.gartavia.comic.fragments.SearchListFragment;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.UriSchemeHandler;

public class SearchListActivity extends AppCompatActivity implements UriSchemeHandler.UriCommandListener {

    /**
     * Created while the activity is being constructed on the main thread, so runnables posted to
     * it run there and may touch fragments.
     */
    Handler handler = new Handler();
    SearchListFragment searchFragment;
    
    @Inject
    ComicClient comicClient;
    private UriSchemeHandler commandRouter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any use of comicClient below, which is null until the graph injects it.
        ComicApplication.getObjectGraph().inject(this);
        setContentView(R.layout.simple_one_container_with_list);

        commandRouter = new UriSchemeHandler(this);
        commandRouter.requestCode = 1;
        searchFragment = new SearchListFragment();

        getSupportActionBar().setTitle(R.string.search);

        // The fetch and the fragment add happen only on first creation; after recreation the
        // fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
            // A count of one lets either callback path, success or error, release the waiting
            // worker exactly once.
            final CountDownLatch latch = new CountDownLatch(1);
            // Waits for the search result, then adds the fragment on the main thread.
            threadExecutor.execute(new Runnable() {

                public void run() {
                    try {
                        // Blocks the worker thread, not the UI thread, until the search finishes.
                        latch.await();
                        handler.post(new Runnable() {

                            public void run() {
                                // A commit after the activity has saved its state throws
                                // IllegalStateException; the exception is logged and the activity
                                // is closed instead of crashing.
                                try {
                                    getSupportFragmentManager().beginTransaction()
                                            .add(android.R.id.content, searchFragment, null).commit();
                                } catch (IllegalStateException e) {
                                    Logger2.logException(e);
                                    finish();
                                }

                            }
                        });
                    } catch (InterruptedException e) {
                        Logger2.w(e.toString());
                    }
                }

            });

            // The text is consumed once and reset so a later opening of this screen does not
            // repeat the same search.
            String key = ComicContentManager.getShareText();
            ComicContentManager.setShareText("");

            Callback<Comics> callback = new Callback<Comics>() {

                @Override
                public void onSuccess(final Comics comics) {
                    Logger2.d("#SearchComicData search onComplete comics:" + comics + " "
                            + comics.comicMasters.size());
                    // Assigned before countDown, so the fragment already holds the results when
                    // the main thread adds it.
                    searchFragment.searchResults = comics.comicMasters;
                    Logger2.d("#SearchComicData search onComplete fragment.mSearchComics:"
                            + searchFragment.searchResults.size());

                    Bundle bundle = new Bundle();
                    latch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    Logger2.d("#SearchComicData search onError:" + e);
                    // Releasing the latch on error still lets the fragment be added, only without
                    // results assigned here.
                    latch.countDown();
                }

            };

            new UserAccount.LocalUserStorage(this).getUser();
            comicClient.fetchComicsByCategory(this, key, callback);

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
        // Returns whatever the URI handler reports about handling the command.
        return commandRouter.handleUri(uri);
    }

}
