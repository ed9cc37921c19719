/*
 * Hosts the reward screen, where a logged-in user can open a reward-ad offer wall or share a link
 * on Twitter or Facebook to earn points. onCreate either sends the user to the login screen or
 * calls refresh, which sets up the ad SDK and fetches both share statuses. Both fetches count down
 * one shared latch, and a background task waits on it before redrawing the two share rows and
 * hiding the progress bar. After a successful share, a point-grant request updates the saved
 * user's point total, marks that status as shared and redraws the rows on the UI thread.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.CAReward_Ack.AckConfig;
import jp.co.CAReward_Media.CARMIntent;
import jp.co.cyberagent.adteck.SDK;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.PointStatusClient;
import jp.co.gartavia.comic.model.dto.SnsStatus;
import jp.co.gartavia.comic.sns.TwitterAuthorizationActivity;
import jp.co.gartavia.comic.sns.TwitterHelper;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.NumberFormatter;

import org.json.JSONObject;

/**
 * リワードウォール画面
 */
public class RewardWallActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the login screen; onActivityResult matches it, and it must differ from the
     * 0 used when the reward-ad wall is launched.
     */
    protected static final int REQUEST_DOKUHA_LOGIN = 1;

    /**
     * Every id here gets this activity as its click listener in onCreate, and onClick branches on
     * the same four ids, so a new button needs an entry here and a branch there.
     */
    public static int[] buttonIds = new int[]{
            R.id.btn_ca_reward,
            R.id.btn_twitter,
            R.id.btn_facebook,
            R.id.btn_use_point
    };

    /**
     * Root view of the layout; every later lookup of rows, icons, the content area and the
     * progress bar goes through it.
     */
    View parentView;

    /**
     * Logged-in user, reloaded by refresh; its id is sent with the status fetches, the point
     * grants and the reward-ad intent, so it must be non-null before any of them run.
     */
    DokuhaUser user;

    // --------------------------------------------------------------------- //
    // リワードウォール用のパラメータ//
    // --------------------------------------------------------------------- //

    // CAリワード広告のSDK
    private AckConfig caRewardClient;

    // Twitter, Facebookのシェアステータスを保持する
    SnsStatus twitterStatus;
    /**
     * Both stay null until loadSnsStatus parses a response, and onClick treats null as "status not
     * loaded yet".
     */
    SnsStatus facebookStatus;

    // --------------------------------------------------------------------- //
    // Facebook連携用
    // --------------------------------------------------------------------- //

    private CallbackManager callbackManager;

    // --------------------------------------------------------------------- //
    // Activity System Methods
    // --------------------------------------------------------------------- //

    /**
     * Activity生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before parentView and the buttons are looked up below, or
        // findViewById returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_wall);
        Logger2.v("+ onCreate(Bundle)");

        // facebook用コールバック設定
        callbackManager = CallbackManager.Factory.create();

        // 親View
        parentView = findViewById(R.id.vg_parent);

        // The screen hides the support action bar and uses its own layout for the header.
        getSupportActionBar().hide();

        // Registers this activity for each id in buttonIds so that onClick can route by view id.
        for (int id : buttonIds) {
            ((View) parentView.findViewById(id)).setOnClickListener(this);
        }

        // ログイン情報ロード
        // ちゃんとログイン処理を行った後にリワードウォール表示
        user = DokuhaUser.load(this);
        // No saved user means nothing can be fetched, so the screen waits for the login result and
        // only then loads content.
        if (user == null) {
            // 結果は onActivityResult で受け取る

            // ログイン画面に遷移
            Intent intent = new Intent(this, DokuhaLoginActivity.class);
            // The outcome comes back in onActivityResult under REQUEST_DOKUHA_LOGIN: RESULT_OK
            // leads to refresh and any other result finishes this screen.
            startActivityForResult(intent, REQUEST_DOKUHA_LOGIN);
        } else {
            // A user is already saved, so content loads at once.
            refresh();
        }
    }

    // ログイン済みの場合の画面更新
    private void refresh() {
        // Reloads the user because after a fresh login the field is still null from onCreate.
        user = DokuhaUser.load(this);
        // The SDK calls back when ready and then opens the offer wall itself, so this only needs
        // to run once per refresh.
        initCaReward(this);
        // Starts both status requests; the progress bar is hidden only after both have answered or
        // failed.
        loadSnsStatus(this);
        // Hides the content and shows the spinner. Because refresh runs on the UI thread,
        // runOnUiThread runs this at once, before any status response arrives.
        setProgressVisible(parentView, 1);
    }

    /**
     * onStart through onDestroy only log the lifecycle event after calling super, and they hold no
     * state.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger2.v("+ onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.v("+ onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.v("+ onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.v("+ onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.v("+ onDestroy()");
    }

    /**
     * Nothing extra is saved, so the user, statuses and SDK client are rebuilt on recreation
     * through onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called for the login screen, the reward-ad wall (request code 0) and the Facebook share
        // dialog alike.
        Logger2.v("+ onActivityResult(int, int, Intent)");

        // ログイン画面から戻った場合
        switch (requestCode) {
            // Login succeeded: refresh reloads the newly saved user and starts loading the wall.
            case REQUEST_DOKUHA_LOGIN:
                // A cancelled or failed login leaves no user to show content for, so the screen
                // closes.
                if (resultCode == RESULT_OK) {
                    refresh();
                } else {
                    // ログイン失敗の場合は前の画面に戻る
                    finish();
                }
                // After this switch every result, including the login one, is also handed to the
                // Facebook callback manager, which is how the share dialog's onSuccess, onCancel
                // and onError get called.
                break;
            // Other request codes, including the reward wall's 0, go to the default handling.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }


        // Facebookの結果は、コールバックに送る
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // --------------------------------------------------------------------- //
    // View.OnClickListener
    // --------------------------------------------------------------------- //

    @Override
    public void onClick(View v) {

        // Routes by view id; each branch matches one entry of buttonIds.
        int id = v.getId();
        if (id == R.id.btn_ca_reward) {
            Logger2.v("+ launchCaReward()");
            // Relies on initCaReward having run in refresh; before login completes, caRewardClient
            // is still null.
            caRewardClient.request();

        } else if (id == R.id.btn_twitter) {
            Logger2.i("+ launchTwitter()");

            // Ignores taps that land while the activity is closing, so no new screens or requests
            // start.
            if (isFinishing()) {
                return;
            }

            // Twitterステータスのロードが出来ていない場合
            if (twitterStatus == null) {
                // リソース異常対応
                if (getResources() != null) {
                    Toast.makeText(
                            this,
                            getString(R.string.reward_description_twitter_init),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Twitterがシェアできない期間の場合
            if (!twitterStatus.mIsSharable) {
                // The off message formats mSharableDate, so it needs the loaded status that the
                // null check above guarantees.
                if (getResources() != null) {
                    Toast.makeText(
                            this,
                            getTwitterOffMessage(),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Twitterにログインしている場合
            if (TwitterHelper.isLoggedIn(this)) {
                // シェア画面に遷移
                Intent intent = new Intent(this, TweetActivity.class);
                // TweetActivity gets the server-supplied share text and URL, so the tweet content
                // comes from the status response, not from the app.
                intent.putExtra("extra_message", twitterStatus.mShareMessage);
                intent.putExtra("extra_url", twitterStatus.mShareUrl);
                // The receiver's Handler is made here on the UI thread, so onReceiveResult also
                // runs on the UI thread when TweetActivity reports back.
                intent.putExtra("extra_receiver", new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        Logger2.v("# onReceiveResult(int, Bundle)");
                        Activity activity = RewardWallActivity.this;
                        // A result that arrives after this screen started finishing is dropped,
                        // with no point request.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // ツイートした場合
                        if (resultCode == Activity.RESULT_OK) {
                            // Only RESULT_OK counts as a tweet; any other result code ends the
                            // callback without asking for points.
                            if (RewardWallActivity.this != null && RewardWallActivity.this.getResources() != null) {
                                Toast.makeText(RewardWallActivity.this, RewardWallActivity.this.getText(R.string.tweeted), Toast.LENGTH_SHORT).show();
                            }
                            new PointStatusClient();
                            // The user is captured now, so the grant request below is signed for
                            // the user who tweeted even if the field changes before the request is
                            // built.
                            DokuhaUser currentUser = RewardWallActivity.this.user;
                            // Handles the grant response. The finally block always redraws the
                            // rows, whether parsing succeeded or threw.
                            Response.Listener<String> listener = new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // A response that is not JSON or lacks dokuha_user_id or
                                        // point throws, which skips the thanks toast and shared()
                                        // and shows the unexpected-error toast instead.
                                        JSONObject jsonObject = new JSONObject(response);

                                        // dokuha_user_idが-1の場合はエラーを表示
                                        if (jsonObject.getLong("dokuha_user_id") == -1) {
                                            // A returned dokuha_user_id of -1 means the server did
                                            // not recognise the user, so the local point total is
                                            // left unchanged.
                                            if (activity != null && activity.getResources() != null) {
                                                Toast.makeText(activity, R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            // オブジェクト読み込み
                                            DokuhaUser user = DokuhaUser.load(activity);

                                            // 保存
                                            user.point = jsonObject.getDouble("point");
                                            // Stores the server's new point total in the saved
                                            // user; the value replaces the old total rather than
                                            // being added to it.
                                            user.save2();
                                        }

                                        // 完了通知を表示。
                                        if (activity != null && activity.getResources() != null) {
                                            // The thanks toast and shared() run in both branches
                                            // above, so a -1 reply shows the not-found toast and
                                            // then the thanks toast too.
                                            Toast.makeText(activity, getString(R.string.reward_thanks_for_twitter, NumberFormatter.format(twitterStatus.mPoint)), Toast.LENGTH_LONG).show();
                                        }

                                        // シェアステータスを更新する
                                        twitterStatus.shared();


                                    } catch (Exception e) {
                                        // Any exception in parsing or saving ends up here; the
                                        // local status is then not marked as shared.
                                        if (activity != null && activity.getResources() != null) {
                                            Toast.makeText(activity, R.string.reward_unexpected_error, Toast.LENGTH_LONG).show();
                                        }
                                    } finally {
                                        // The redraw is posted to the UI thread and reads the
                                        // current status fields, so it reflects shared() if that
                                        // call ran above.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Resources resources = getResources();
                                                ImageView twitterIcon = (ImageView) parentView.findViewById(R.id.img_twitter);
                                                ImageView facebookIcon = (ImageView) parentView.findViewById(R.id.img_facebook);
                                                TextView twitterText = (TextView) parentView.findViewById(R.id.text_twitter);
                                                TextView facebookText = (TextView) parentView.findViewById(R.id.text_facebook);

                                                // A null status or one with mDokuhaUserId of -1
                                                // shows the "loading" row; otherwise the row is
                                                // shared, not yet sharable, or sharable with its
                                                // point amount.
                                                if (twitterStatus != null && twitterStatus.mDokuhaUserId != -1) {
                                                    // Example: once shared() has run, isShared() is true
                                                    // here, so the row shows the off icon with the
                                                    // shared text and then refetches both statuses.
                                                    if (twitterStatus.isShared()) {
                                                        twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                                        twitterText.setText(getString(R.string.reward_description_twitter_shared));
                                                        // loadSnsStatus makes a new latch and executor and
                                                        // fetches both statuses again; that new pass redraws
                                                        // both rows and hides the progress bar.
                                                        loadSnsStatus(RewardWallActivity.this);
                                                    } else if (!twitterStatus.mIsSharable) {
                                                        twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                                        twitterText.setText(getTwitterOffMessage());
                                                    } else {
                                                        twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter));
                                                        twitterText.setText(getString(R.string.reward_description_twitter, NumberFormatter.format(twitterStatus.mPoint)));
                                                    }
                                                } else {
                                                    twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                                    twitterText.setText(getString(R.string.reward_description_twitter_init));
                                                }

                                                if (facebookStatus != null && facebookStatus.mDokuhaUserId != -1) {
                                                    if (facebookStatus.isShared()) {
                                                        facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                                        facebookText.setText(getString(R.string.reward_description_facebook_shared));
                                                        loadSnsStatus(RewardWallActivity.this);
                                                    } else if (!facebookStatus.mIsSharable) {
                                                        facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                                        facebookText.setText(getFacebookOffMessage());
                                                    } else {
                                                        facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook));
                                                        facebookText.setText(getString(R.string.reward_description_facebook, NumberFormatter.format(facebookStatus.mPoint)));
                                                    }
                                                } else {
                                                    facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                                    facebookText.setText(getString(R.string.reward_description_facebook_init));
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            // Grant failures go to the shared errorListener, which shows a toast
                            // only while the screen is not finishing.
                            Response.ErrorListener onError = RewardWallActivity.this.errorListener;

                            // Twitterシェアのポイント付与をリクエスト
                            Logger2.v("+ addByTwitter(Context, DokuhaUser, Listener, ErrorListener)");
                            // Builds the grant endpoint URL from the API builder plus this route;
                            // the share-status fetches use a different route inside
                            // PointStatusClient.
                            String url = new ApiUrlBuilder((byte) 0).setRoute("point/addByTwitter").builder.toString();
                            // Here the time is milliseconds since the epoch, and the same value is
                            // sent as the time parameter and passed to createValidateKey, so both
                            // sides of the key use one timestamp.
                            long time = new Date().getTime();
                            // ApiRequest takes the activity, a method code, the URL and the two
                            // callbacks; the params added next are sent with it.
                            ApiRequest request = new ApiRequest(activity, 1, url, listener, onError);
                            request.addParams(ApiUrlBuilder.getAppInfoParams(activity));
                            request.addParam("dokuha_user_id", String.valueOf(currentUser.id));
                            request.addParam("time", String.valueOf(time));
                            // The key is derived from the user and the exact time sent, so
                            // changing either parameter alone changes what the server would have
                            // to accept.
                            String validateKey = PointStatusClient.createValidateKey(currentUser, time);
                            request.addParam("validateKey", validateKey);
                            Logger2.d("  url:".concat(String.valueOf(url)));
                            Logger2.d("dokuha_user_id:" + currentUser.id);
                            Logger2.d("time:".concat(String.valueOf(time)));
                            // The key is masked in the log while the URL, id and time are logged
                            // as they are.
                            Logger2.d("validateKey:***");
                            // The request runs on the application-wide Volley queue, and its
                            // callbacks come back through the listener and onError above.
                            ComicApplication.getRequestQueue().add(request);
                        }
                    }
                });
                // Opens the tweet screen; the reward flow continues only when it sends a result to
                // the receiver.
                startActivity(intent);
            } else {
                // Twitterにログインしていない場合
                // 認証画面に遷移
                startActivity(new Intent(this, TwitterAuthorizationActivity.class));
            }
        } else if (id == R.id.btn_facebook) {
            // The Facebook branch follows the Twitter one: it ignores taps while finishing, needs
            // a loaded status, and refuses to share before the sharable date.
            Logger2.i("+ launchFacebook()");

            if (this.isFinishing()) {
                return;
            }

            // FacebookのSNSステータスのロードが出来ていない場合。早期リターンへ。
            if (facebookStatus == null) {
                // The Facebook branch shows its toasts for a short time, while the Twitter branch
                // uses a long one.
                if (getResources() != null) {
                    Toast.makeText(this, getString(R.string.reward_description_facebook_init), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Facebookのシェアステータスが許可されていない場合
            if (!facebookStatus.mIsSharable) {
                // getFacebookOffMessage reads facebookStatus.mSharableDate, which is safe here
                // only because the null check above has already returned.
                if (getResources() != null) {
                    Toast.makeText(
                            this,
                            getFacebookOffMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Facebookアプリのインストール確認
            if(ShareDialog.canShow(ShareLinkContent.class)) {
                // Facebookのシェアダイアログ表示
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.app_name))
                        .setContentDescription(facebookStatus.mShareMessage)
                        .setContentUrl(Uri.parse(facebookStatus.mShareUrl))
                        .build();

                // The dialog shows the link content built above, with the app name as title and
                // the status' message and URL.
                ShareDialog dialog = new ShareDialog(this);
                // The callback is tied to callbackManager, which receives the dialog's result from
                // onActivityResult; without that forwarding none of these methods would run.
                dialog.registerCallback(callbackManager, new FacebookCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        // onSuccess asks the server to grant points; onCancel and onError below
                        // only log.
                        Logger2.iWithAnalytics("  Facebook share post");

                        new PointStatusClient();
                        Activity activity = RewardWallActivity.this;
                        // The user is captured at success time, as in the Twitter flow, so the
                        // grant is signed for the current user.
                        DokuhaUser currentUser = RewardWallActivity.this.user;
                        Response.Listener<String> listener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The listener checks the activity again because the grant
                                // response can arrive after the screen started finishing; no
                                // toast, save or redraw then happens.
                                Activity activity = RewardWallActivity.this;
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // dokuha_user_idが-1の場合はエラーを表示
                                    if (jsonObject.getLong("dokuha_user_id") == -1) {
                                        if (activity != null && activity.getResources() != null) {
                                            Toast.makeText(activity, R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // オブジェクト読み込み
                                        DokuhaUser user = DokuhaUser.load(activity);

                                        // 保存
                                        user.point = jsonObject.getDouble("point");
                                        user.save2();
                                    }

                                    // 完了通知を表示。
                                    if (activity != null && activity.getResources() != null) {
                                        // As in the Twitter flow, the thanks toast and shared()
                                        // also run when the server replied -1, and an exception
                                        // skips both.
                                        Toast.makeText(activity, getString(R.string.reward_thanks_for_facebook, NumberFormatter.format(facebookStatus.mPoint)), Toast.LENGTH_LONG).show();
                                    }

                                    // シェアステータスを更新する
                                    facebookStatus.shared();

                                } catch (Exception e) {
                                    if (activity != null && activity.getResources() != null) {
                                        Toast.makeText(activity, R.string.reward_unexpected_error, Toast.LENGTH_LONG).show();
                                    }
                                } finally {
                                    // The same three-state redraw as the Twitter path runs for
                                    // both rows, so a Facebook share also refreshes the Twitter
                                    // row from its current status.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Resources resources = getResources();
                                            ImageView twitterIcon = (ImageView) parentView.findViewById(R.id.img_twitter);
                                            ImageView facebookIcon = (ImageView) parentView.findViewById(R.id.img_facebook);
                                            TextView twitterText = (TextView) parentView.findViewById(R.id.text_twitter);
                                            TextView facebookText = (TextView) parentView.findViewById(R.id.text_facebook);

                                            if (twitterStatus != null && twitterStatus.mDokuhaUserId != -1) {
                                                if (twitterStatus.isShared()) {
                                                    twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                                    twitterText.setText(getString(R.string.reward_description_twitter_shared));
                                                    loadSnsStatus(RewardWallActivity.this);
                                                } else if (!twitterStatus.mIsSharable) {
                                                    twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                                    twitterText.setText(getTwitterOffMessage());
                                                } else {
                                                    twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter));
                                                    twitterText.setText(getString(R.string.reward_description_twitter, NumberFormatter.format(twitterStatus.mPoint)));
                                                }
                                            } else {
                                                twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                                twitterText.setText(getString(R.string.reward_description_twitter_init));
                                            }

                                            if (facebookStatus != null && facebookStatus.mDokuhaUserId != -1) {
                                                if (facebookStatus.isShared()) {
                                                    facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                                    facebookText.setText(getString(R.string.reward_description_facebook_shared));
                                                    loadSnsStatus(RewardWallActivity.this);
                                                } else if (!facebookStatus.mIsSharable) {
                                                    facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                                    facebookText.setText(getFacebookOffMessage());
                                                } else {
                                                    facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook));
                                                    facebookText.setText(getString(R.string.reward_description_facebook, NumberFormatter.format(facebookStatus.mPoint)));
                                                }
                                            } else {
                                                facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                                facebookText.setText(getString(R.string.reward_description_facebook_init));
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // Shares the class-wide error listener, so a failed grant only shows a
                        // toast; the status is not marked shared and the rows are not redrawn.
                        Response.ErrorListener onError = RewardWallActivity.this.errorListener;

                        // Facebookシェアのポイント付与をリクエスト
                        Logger2.v("+ addByFacebook(Context, DokuhaUser, Listener, ErrorListener)");
                        // Only the route differs from the Twitter grant; the app-info, user id,
                        // time and key params are built the same way.
                        String url = new ApiUrlBuilder((byte) 0).setRoute("point/addByFacebook").builder.toString();
                        // This timestamp is whole seconds since the epoch, e.g. 1,700,000,000,123
                        // ms becomes 1,700,000,000, and the same value goes into the parameter and
                        // the key.
                        long time = new Date().getTime() / 1000L;
                        ApiRequest request = new ApiRequest(activity, 1, url, listener, onError);
                        request.addParams(ApiUrlBuilder.getAppInfoParams(activity));
                        request.addParam("dokuha_user_id", String.valueOf(currentUser.id));
                        // The time string is sent exactly as it was given to createValidateKey, so
                        // the two must stay in step.
                        request.addParam("time", String.valueOf(time));
                        String validateKey = PointStatusClient.createValidateKey(currentUser, time);
                        request.addParam("validateKey", validateKey);
                        Logger2.d("  url:".concat(String.valueOf(url)));
                        Logger2.d("dokuha_user_id:" + currentUser.id);
                        Logger2.d("time:".concat(String.valueOf(time)));
                        Logger2.d("validateKey:***");
                        // The request is queued and returns at once; the listener above later
                        // updates points and the rows.
                        ComicApplication.getRequestQueue().add(request);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled share grants nothing and leaves the status and rows as they
                        // are.
                        Logger2.iWithAnalytics("  Facebook share cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // A share error is only logged; the user gets no toast.
                        Logger2.iWithAnalytics("   Facebook share error:" + e.getMessage());
                    }
                });
                // Shown only when the share dialog can handle link content; otherwise the branch
                // below shows a toast saying the Facebook app is not installed.
                dialog.show(content);

            }else{
                if (getResources() != null) {
                    Toast.makeText(this, R.string.facebook_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.btn_use_point) {
            // Opens the point-use screen through its own start helper; no status is needed for
            // this button.
            UsePointActivity.start(this);
        }
    }

    // --------------------------------------------------------------------- //
    // Sub Methods: リワードウォール用
    // --------------------------------------------------------------------- //

    /**
     * CAリワード広告のSDKを初期化する
     */
    private void initCaReward(final Activity activity) {
        // Uses the application context so the SDK does not hold this activity; the activity is
        // reached only through the parameter captured by the listener.
        caRewardClient = AckConfig.init(activity.getApplicationContext(),
                new SDK.Listener() {
                    @Override
                    public void onSDKReady() {

                        // 遷移元Activity、その他値はコンストラクタで渡す
                        Intent intent = new Intent(activity, CARMIntent.class);
                        // The media, owner, API and app keys are passed to the wall as fixed
                        // strings.
                        intent.putExtra("m_id", "YOUR_MEDIA_ID"); // 広告掲載枠ID
                        intent.putExtra("m_owner_id", "YOUR_OWNER_ID"); // 広告主ID

                        // ユーザーID
                        intent.putExtra("user_id", Long.toString(user.id));
                        intent.putExtra("url", "http://car.mobadme.jp/spg/spnew/YOUR_OWNER_ID/YOUR_MEDIA_ID/index.php");

                        intent.putExtra("api_key", "YOUR_API_KEY");
                        intent.putExtra("app_key", "YOUR_APP_KEY");

                        // プレインストール用
                        intent.putExtra("loading_msg", "Now Loading...");
                        // The device id and device-out values are added only when the SDK reports
                        // dpid mode 1; in any other mode they are left out.
                        if (caRewardClient.getDpidMode() == 1) {
                            intent.putExtra("dpid", caRewardClient.getDpid());
                            intent.putExtra("deviceout", caRewardClient.getDeviceOut());
                        }

                        // 戻るボタン文字
                        intent.putExtra("button_string", "< アプリへ戻る");
                        // CLEAR_TOP clears any activities above an existing instance of the wall,
                        // so returning to it does not stack duplicate screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 以降復帰対応
                        // Request code 0 lands in the default case of onActivityResult, so this
                        // screen takes no action on the wall's result.
                        activity.startActivityForResult(intent, 0);
                    }
                }
        );
    }

    // Twitter, Facebookのシェアステータスを取得し、両方の完了後に画面を更新する
    final void loadSnsStatus(final Activity activity) {
        // 並列実行
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Counts two events, one per status request, and each success, parse failure, early return
        // or error counts down exactly once.
        final CountDownLatch latch = new CountDownLatch(2);
        // The waiting task runs on its own thread so that latch.await does not block the UI thread
        // that delivers the two responses. When it ends, it posts the redraw and then hides the
        // progress bar.
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Example: Twitter answers and counts 2 down to 1, then the Facebook
                        // request fails and counts 1 down to 0, and only then does this wait
                        // return.
                        try {
                            // 2つの処理が終わるまで待機
                            latch.await();
                        } catch (InterruptedException e) {
                            // If the wait is interrupted, the finally block still redraws and
                            // hides the spinner, possibly with one status still null and shown as
                            // loading.
                            Logger2.e(e.toString());
                        } finally {
                            // UIの更新
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This is the third copy of the same redraw logic, so a change
                                    // to one row state has to be made in all three places.
                                    Resources resources = getResources();
                                    ImageView twitterIcon = (ImageView) parentView.findViewById(R.id.img_twitter);
                                    ImageView facebookIcon = (ImageView) parentView.findViewById(R.id.img_facebook);
                                    TextView twitterText = (TextView) parentView.findViewById(R.id.text_twitter);
                                    TextView facebookText = (TextView) parentView.findViewById(R.id.text_facebook);

                                    // Each row uses the same rules: missing status or a -1 user id
                                    // shows the init text, shared shows the shared text, not
                                    // sharable shows the date message, and otherwise the point
                                    // amount is shown.
                                    if (twitterStatus != null && twitterStatus.mDokuhaUserId != -1) {
                                        if (twitterStatus.isShared()) {
                                            twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                            twitterText.setText(getString(R.string.reward_description_twitter_shared));
                                            // A shared status starts another full status load,
                                            // which repeats this redraw with fresh data from the
                                            // server.
                                            loadSnsStatus(RewardWallActivity.this);
                                        } else if (!twitterStatus.mIsSharable) {
                                            twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                            twitterText.setText(getTwitterOffMessage());
                                        } else {
                                            twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter));
                                            twitterText.setText(getString(R.string.reward_description_twitter, NumberFormatter.format(twitterStatus.mPoint)));
                                        }
                                    } else {
                                        twitterIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_twitter_off));
                                        twitterText.setText(getString(R.string.reward_description_twitter_init));
                                    }

                                    // The Facebook row follows the same three-state rules,
                                    // independent of the Twitter result.
                                    if (facebookStatus != null && facebookStatus.mDokuhaUserId != -1) {
                                        if (facebookStatus.isShared()) {
                                            facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                            facebookText.setText(getString(R.string.reward_description_facebook_shared));
                                            loadSnsStatus(RewardWallActivity.this);
                                        } else if (!facebookStatus.mIsSharable) {
                                            facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                            facebookText.setText(getFacebookOffMessage());
                                        } else {
                                            facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook));
                                            facebookText.setText(getString(R.string.reward_description_facebook, NumberFormatter.format(facebookStatus.mPoint)));
                                        }
                                    } else {
                                        facebookIcon.setImageDrawable(resources.getDrawable(R.drawable.img_share_facebook_off));
                                        facebookText.setText(getString(R.string.reward_description_facebook_init));
                                    }
                                }
                            });

                            // プログレスを非表示
                            setProgressVisible(parentView, 0);
                        }
                    }
                }
        );

        // TWITTER
        new PointStatusClient().getStatusTwitter2(activity, user, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The activity check sits inside try, so a finishing screen returns early but
                    // the finally block still counts the latch down.
                    Activity activity = RewardWallActivity.this;
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    // Parses the response into the status builder and builds it; a parse failure
                    // is swallowed and leaves the previous twitterStatus in place.
                    ObjectMapper om = new ObjectMapper();
                    twitterStatus = om.readValue(response, SnsStatus.Builder.class).build();
                    Logger2.d(twitterStatus.toString());
                } catch (Exception e) {
                } finally {
                    // Counting down in finally makes sure the waiting task can still finish after
                    // a bad or unparsable response.
                    latch.countDown();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error counts down too, so one failed request does not stop the other's
                // result from being shown.
                latch.countDown();
            }
        });

        // ----------------------------------------------- //
        // FACEBOOK
        // ----------------------------------------------- //
        new PointStatusClient().getStatusFacebook2(activity, user, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Activity activity = RewardWallActivity.this;
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    ObjectMapper om = new ObjectMapper();
                    // As with Twitter, a failed parse keeps the old facebookStatus, which stays
                    // null on the first load and shows the init text.
                    facebookStatus = om.readValue(response, SnsStatus.Builder.class).build();
                    Logger2.d(facebookStatus.toString());
                } catch (Exception e) {
                } finally {
                    // The second count-down releases the waiting task once the Twitter side has
                    // also finished.
                    latch.countDown();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without this, a Facebook request failure would leave the waiting thread blocked
                // and the spinner showing.
                latch.countDown();
            }
        });
    }

    // 通信エラー時にトーストを表示する
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Built when the activity is constructed and shared by both grant requests.
        @Override
        public void onErrorResponse(VolleyError error) {
            // Once the screen is finishing, the error is only logged, so no toast tries to use a
            // closing activity.
            Activity activity = RewardWallActivity.this;
            if (activity == null || activity.isFinishing()) {
                Logger2.w("  activity is finished!!");
            } else {
                // Builds a toast-showing error listener with the generic reward error text and
                // passes it this error.
                ErrorListeners
                        .errorListenerWithToast(
                                activity,
                                RewardWallActivity.this.getString(R.string.reward_unexpected_error))
                        .onErrorResponse(error);
            }
        }
    };

    /**
     * Twitterのシェアができない場合のメッセージを取得
     */
    final String getTwitterOffMessage() {
        // Formats the status' mSharableDate as month and day with the 月/日 pattern, e.g. the 5th of
        // March becomes "03月05日", and inserts it into the off text. Callers must have a loaded
        // twitterStatus.
        return getString(R.string.reward_description_twitter_off,
                new SimpleDateFormat("MM月dd日").format(twitterStatus.mSharableDate));
    }

    /**
     * Same as the Twitter version but for facebookStatus; it throws if called while that status is
     * still null.
     */
    final String getFacebookOffMessage() {
        return getString(R.string.reward_description_facebook_off,
                new SimpleDateFormat("MM月dd日").format(facebookStatus.mSharableDate));
    }

    /**
     * プログレスの表示・非表示
     *
     * @param status 0:コンテンツ表示 ; 1:プログレス表示
     */
    private void setProgressVisible(final View view, final int status) {
        // Posted to the UI thread because loadSnsStatus calls this from its background waiting
        // task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both views are looked up under the given root on each call, so it works for any
                // view that contains these two ids.
                View content = view.findViewById(R.id.content);
                View progressBar = view.findViewById(R.id.progress_bar);

                // Only 0 and 1 are handled; any other status leaves both views as they are.
                switch (status) {
                    // Status 0 shows the content and removes the spinner from layout.
                    case 0:
                        content.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    // Status 1 hides the content and shows the spinner; refresh uses it while the
                    // statuses load.
                    case 1:
                        content.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    // -------------------------------------------------------------------------//
    // Factory Methods
    // -------------------------------------------------------------------------//

    /**
     * RewardWallActivityを起動する
     *
     * @param activity 呼び出し元のActivity
     */
    public static void start(Activity activity) {
        // Plain launch with no extras; onCreate loads the user and decides between the login
        // screen and the wall.
        activity.startActivity(new Intent(activity, RewardWallActivity.class));
    }



}
