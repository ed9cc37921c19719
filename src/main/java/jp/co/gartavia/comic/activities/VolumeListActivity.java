/*
 * Loads one comic's information, then shows the volume list fragment whose class is injected by
 * Dagger. onCreate shows the progress bar, starts a single-thread executor that waits on a latch,
 * and requests the comic info. The callback stores the info, fills the static lists and flags on
 * VolumeListFragment, and releases the latch in finally, on success or error. The waiting thread
 * then posts to the main thread: for a store comic it first waits until a store user exists or has
 * been created, otherwise it adds the fragment at once and swaps the progress bar for the
 * container.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONObject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.util.Logger2;

/**
 * 巻一覧と同巻一覧フラグメントのコンテナ。フラグメントと値を受け渡す。
 */
public class VolumeListActivity extends AppCompatActivity {

  private long comicId;

  /**
   * Filled by the object-graph injection in onCreate; showFragment instantiates this class by
   * name.
   */
  @Inject
  @Named("VolumeListFragment")
  Class fragmentClass;

  private View progressBar;

  @Inject
  ComicClient comicClient;

  /**
   * Non-null after recreation, when it holds the restored fragment, or after showFragment runs;
   * showFragment uses it to avoid adding a second fragment.
   */
  Fragment contentFragment;

  /**
   * Stays null until the comic-info request succeeds; showFragment reads mAuthors from it.
   */
  ComicInfo comicInfo = null;

  /**
   * Created during construction on the main thread, so runnables posted to it run there; the
   * waiting executors use it to get back to the main thread.
   */
  Handler handler = new Handler();


  private BillingSettings app;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ComicApplication.getObjectGraph().inject(this);

    setContentView(R.layout.simple_one_container_with_progress);


    app = ((BillingSettings) getApplication());


    if(app.isBillingEnabled2()){
      getSupportActionBar().hide();
    }

    progressBar = findViewById(R.id.progress_bar);

    // -1 is the default when the extra is missing, so a missing id and any negative id both end
    // the activity.
    long comicId = getIntent().getLongExtra("comic_id", -1L);

    if (comicId < 0) {
      Logger2.w("  param is empty");
      finish();
      // Activityを閉じるために抜ける
      return;
    }

    this.comicId = comicId;

    if (savedInstanceState == null) {

      Logger2.d("# savedInstanceState == null");
    } else {

      Logger2.d("# savedInstanceState != null");
      // Keeping the restored fragment here makes showFragment return without adding another.
      contentFragment = getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    try {

      long id = this.comicId;

      ExecutorService exec = Executors.newSingleThreadExecutor();

      getPackageName().equals("jp.co.gartavia.comic.portal");

      // Released once by the comic-info callback, in its finally block, on both success and error.
      final CountDownLatch latch = new CountDownLatch(1);
      exec.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // 漫画情報の取得完了を待つ
            latch.await();

            // The UI work is posted back to the main thread because fragment transactions and view
            // changes belong there, not on the executor thread.
            handler.post(new Runnable() {
              @Override
              public void run() {
                try{

                  // isStoreComic is read only after the latch opens, so it reflects the request
                  // that just finished; it was reset to false before that request began.
                  if (VolumeListFragment.isStoreComic) {
                    final ExecutorService exec = Executors.newSingleThreadExecutor();
                    // This inner latch waits for a store user. It is released at once when a user
                    // is already saved, or by the createUser2 response handler; the same latch is
                    // also passed to the error listener.
                    final CountDownLatch latch = new CountDownLatch(1);
                    exec.execute(new Runnable() {
                      @Override
                      public void run() {
                        try {
                          latch.await();
                          handler.post(new Runnable() {
                            @Override
                            public void run() {
                              try {
                                showFragment(id);
                                switchViews(0);
                              } catch (IllegalStateException e) {
                                Logger2.logException(e);
                                finish();
                              }
                            }
                          });
                        } catch (InterruptedException e) {
                          Logger2.e(e.toString());
                        }
                      }
                    });

                    StoreUser user = StoreUser.load(getApplicationContext());
                    if (user != null) {
                      Logger2.i("createUser user != null:" + user.accountId);
                      latch.countDown();
                    } else {
                      StoreUserClient storeUserClient = new StoreUserClient();
                      storeUserClient.createUser2(
                              getApplicationContext(),
                              new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                  String json = response;
                                  Logger2.i("createUser onResponse(" + json + ")");

                                  String storeUserId = "";
                                  try {
                                    StoreUser user = StoreUser.create(getApplicationContext());

                                    JSONObject jsonObject = new JSONObject(json);
                                    // getString throws when account_id is absent; the Throwable
                                    // handler below catches that, and the latch is still released
                                    // after the try block.
                                    storeUserId = jsonObject.getString("account_id");

                                    // An empty account_id releases the wait and returns before
                                    // the user is saved.
                                    if (storeUserId.equals("")) {
                                      // userIdが空の場合、エラーメッセージを表示する
                                      if (getApplicationContext() != null && getApplicationContext().getResources() != null) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                R.string.dokuha_user_not_found,
                                                Toast.LENGTH_LONG)
                                                .show();
                                      }
                                      Logger2.i("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                                      latch.countDown();
                                      return;
                                    }

                                    Logger2.i("createUser storeUserId:" + storeUserId);

                                    // The new user takes the server's account id and is persisted;
                                    // the countdown after the try block then lets the fragment
                                    // appear either way.
                                    user.accountId = storeUserId;
                                    user.save4();

                                  } catch (Throwable t) {
                                    // パースエラー
                                    if (getApplicationContext() != null && getApplicationContext().getResources() != null) {
                                      Toast.makeText(
                                              getApplicationContext(),
                                              R.string.dokuha_user_fail_to_check_point,
                                              Toast.LENGTH_LONG)
                                              .show();
                                    }
                                    Logger2.i("createUser t:" + t);
                                  }
                                  latch.countDown();
                                }
                              },
                              ErrorListeners.errorListenerWithToast(
                                      getApplicationContext(),
                                      "", latch));
                    }


                  }else{
                    showFragment(id);
                    switchViews(0);
                  }
                }catch(IllegalStateException | NullPointerException e){
                  Logger2.logException(e);
                  finish();
                }
              }
            });
          } catch (InterruptedException e) {
            Logger2.e(e.toString());
          }
        }
      });

      // Reset before the request so a value left from a previously opened comic cannot route this
      // one through the store-user step.
      VolumeListFragment.isStoreComic = false;

      comicClient.getComicInfo(this, id, new Callback<ComicInfo>() {
        @Override
        public void onSuccess(ComicInfo info){
          Logger2.v("onComplete:"+info);



          try{
            Logger2.v(info.toString());

            // Assigned before finally releases the latch, so the posted showFragment sees it.
            comicInfo = info;

            //Realm漫画
            ComicInfo.saveComicRealm(VolumeListActivity.this,info);

            info.save();

            //関連するcomic_id
            VolumeListFragment.similarComics.clear();
            // The shared static lists are cleared and refilled from this response, so the fragment
            // shows only this comic's data.
            for (int i = 0; i < info.mSimilarComics.size(); i++) {
              VolumeListFragment.similarComics.add(info.mSimilarComics.get(i));
            }

            //新着コミック
            VolumeListFragment.newComics.clear();
            for (int i = 0; i < info.mNewComics.size(); i++) {
              VolumeListFragment.newComics.add(info.mNewComics.get(i));
            }

            Logger2.v("onComplete comicInfo.mIsStore:" + info.mIsStore);
            //is_storeフラグ
            if (info.mIsStore) {
              VolumeListFragment.isStoreComic = true;
            }

            //読破レビュー
            VolumeListFragment.dokuhaReviews.clear();
            for (int i = 0; i < info.mDokuhaUserReview.size(); i++) {
              VolumeListFragment.dokuhaReviews.add(info.mDokuhaUserReview.get(i));
            }
            // Volumes are saved under mComicMasterId. If any step above throws, the remaining
            // steps are skipped, the error is logged, and the latch is still released.
            VolumeInfo.saveVolumeRealm(VolumeListActivity.this, info.mComicMasterId, info.mVolumeInfos);
          }catch(Throwable t){
            Logger2.logException(t);
          }finally{
            latch.countDown();
          }

        }
        @Override
        public void onError(Throwable throwable) {
          Logger2.v("onError:"+throwable);

          try {
            if (throwable instanceof VolleyError) {
              VolleyError ve = (VolleyError) throwable;

              // Status 499 is treated as maintenance: the response body, decoded as UTF-8, is
              // passed to MaintenanceActivity. A VolleyError without a networkResponse throws here
              // and is logged by the outer catch.
              if (ve.networkResponse.statusCode == 499) {
                String body = "";
                try {
                  body = new String(
                          ve.networkResponse.data,
                          "utf-8");
                  MaintenanceActivity.start(VolumeListActivity.this, body);
                } catch (UnsupportedEncodingException e) {
                  Logger2.logException(e);
                }
              }
            }
          }catch(Exception e){
            Logger2.logException(e);
          }finally{
            latch.countDown();
          }

        }
      });


      // Runs synchronously before any callback, so the progress bar shows while the request is in
      // flight.
      switchViews(1);
    } catch (NullPointerException e) {
      // A NullPointerException during setup shows an error toast and closes the screen.
      Logger2.logException(e);

      if(getResources() != null){
        Toast.makeText(this,
                R.string.unexpected_error_has_occurred,
                Toast.LENGTH_LONG)
                .show();
      }

      finish();
    }
  }

  @Override
  public void onResume(){
    super.onResume();
  }

  /**
   * Adds the fragment at most once, returning when contentFragment exists. Otherwise comicInfo
   * must be non-null, because its authors are passed as comic_author alongside comic_id.
   */
  protected final void showFragment(long id) {
    if (contentFragment != null) {
      return;
    }
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    Bundle args = new Bundle();
    args.putLong("comic_id", id);
    args.putString("comic_author", this.comicInfo.mAuthors);

    contentFragment = Fragment.instantiate(this, this.fragmentClass.getName(), args);

    ft.add(R.id.container_main, contentFragment, null);

    ft.commit();

  }

  @Override
  public void finish() {
    super.finish();

    overridePendingTransition(0, 0);
  }


  /**
   * Activityを起動するメソッド。
   */
  public static void start(Activity activity, long comicId) {
    VolumeListFragment.rewardWatched = true;

    Intent intent = new Intent(activity, VolumeListActivity.class);
    intent.putExtra("comic_id", comicId);
    // CLEAR_TOP: when an instance is already in the task, the activities above it are removed
    // instead of stacking a new copy on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
  }


  /**
   * Mode 0 shows the content and hides the progress bar, mode 1 does the opposite, and any other
   * value changes nothing.
   */
  private void switchViews(final int mode) {
    Logger2.d("# switchViews mode:"+mode);

    View contanier = findViewById(R.id.container_main);

    switch(mode) {
      case 0:
        contanier.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        break;
      case 1:
        contanier.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        break;
    }
  }
}
