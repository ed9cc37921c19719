/*
 * A BaseDialog whose content depends on whether DokuhaUser.load returns a user. Without one it
 * offers a login button. With one it shows the comic and volume titles for the volume ID in the
 * arguments, the user's point balance, and a banner leading to the reward wall. Both cases get a
 * help button that opens the tutorial. getTitle, which BaseDialog calls before createContentView,
 * formats the volume's release date and falls back to the comic's. Two Volley listeners handle a
 * server reply: success updates and saves the user's points, toasts, reports the points and volume
 * ID to the target fragment and closes; failure toasts an error and closes.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.DokuhaLoginActivity;
import jp.co.gartavia.comic.activities.RewardWallActivity;
import jp.co.gartavia.comic.activities.TutorialViewerActivity;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.NumberFormatter;

import org.json.JSONObject;

public final class AnticipateDialog extends BaseDialog {

    //////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    private static final String EXTRA_VOLUME_ID = "extra_volume_id";

    /**
     * Extra key under which the updated point balance reaches the target fragment's
     * onActivityResult.
     */
    private static final String RESULT_DOUBLE_POINT = "result_double_point";

    /**
     * Extra key under which the volume ID reaches the target fragment alongside the points.
     */
    private static final String RESULT_VOLUME_ID = "result_volume_id";

    /**
     * Pattern for the title date: a four-digit year, then two-digit month and day, separated by
     * slashes.
     */
    private static final String DATE_FORMAT = "yyyy/MM/dd";

    //////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////

    /** volumeId */
    private long volumeId;

    @Override
    final View createContentView(LayoutInflater inflater) {

        // コンテンツの生成・参照取得
        final View contentView = inflater.inflate(R.layout.dialog_content_anticipate, null);
        final ViewGroup vgLogin = (ViewGroup) contentView.findViewById(R.id.vg_login);
        final ViewGroup vgLoggedin = (ViewGroup) contentView.findViewById(R.id.vg_loggedin);

        // 表示設定
        final DokuhaUser user = DokuhaUser.load(getActivity());

        // A null user selects the login layout. Any loaded user selects the logged-in layout with
        // points and titles.
        if (user == null) {

            vgLogin.setVisibility(View.VISIBLE);
            vgLoggedin.setVisibility(View.GONE);

            Button buttonLogin = (Button) contentView.findViewById(R.id.btn_login);
            buttonLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ログインアクティビティを起動
                    Intent intent = new Intent(getActivity(), DokuhaLoginActivity.class);
                    startActivity(intent);

                    // ダイアログを閉じます。
                    dismiss();
                }
            });

        } else {

            vgLogin.setVisibility(View.GONE);
            vgLoggedin.setVisibility(View.VISIBLE);



            // The arguments must carry the volume ID. Both the volume and its comic are
            // dereferenced below without null checks, so they must exist locally.
            volumeId = getArguments().getLong(EXTRA_VOLUME_ID);
            VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId);
            ComicInfo comicInfo = ComicInfo.findByComicMasterId(volumeInfo.mComicMasterId);

            Logger2.i(volumeInfo.toString());

            contentView.findViewById(R.id.btn_use_point);
            contentView.findViewById(R.id.btn_go_reward);

            ((TextView) contentView.findViewById(R.id.text_comic_title)).setText(comicInfo.mComicName);
            ((TextView) contentView.findViewById(R.id.text_volume_title)).setText(volumeInfo.mVolumeName);

            ImageView imgBnr = (ImageView) contentView.findViewById(R.id.img_bnr);
            imgBnr.setVisibility(View.VISIBLE);
            imgBnr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // リワードウォールを起動
                    Intent intent = new Intent(getActivity(), RewardWallActivity.class);
                    startActivity(intent);

                    // ダイアログを閉じます。
                    dismiss();
                }
            });


//          ポイント、説明文の表示設定
            ((TextView) contentView.findViewById(R.id.text_point)).setText(
                    getString(R.string.point_format, NumberFormatter.format(user.point)));

            SpannableStringBuilder sb = new SpannableStringBuilder();
            ((TextView) contentView.findViewById(R.id.text_description)).setText(sb);

        }
        // The help button sits outside both branches, so it is wired whether or not a user is
        // loaded.
        View buttonHelp = contentView.findViewById(R.id.btn_help);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チュートリアルを起動
                Intent intent = new Intent(getActivity(), TutorialViewerActivity.class);
                startActivity(intent);

                // ダイアログを閉じます。
                dismiss();
            }
        });
        return contentView;
    }

    @Override
    final String getTitle() {
        // This runs first, from BaseDialog.onCreateView, so volumeId is already set before
        // createContentView reads the same argument again.
        volumeId = getArguments().getLong(EXTRA_VOLUME_ID);
        VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId);
        ComicInfo comicInfo = ComicInfo.findByComicMasterId(volumeInfo.mComicMasterId);

        // タイトルのフォーマット（日付を表示）
        Date date = volumeInfo.mReleaseDate;
        // The volume's own release date wins. The comic's date is used only when the volume has
        // none.
        if (date == null) {
            date = comicInfo.mReleaseDate;
        }
        return getString(R.string.anticipate_dialog_title,
                new SimpleDateFormat(DATE_FORMAT).format(date));
    }


    /**
     * Handles the server reply as a JSON body. Nothing is touched when the activity is gone or
     * finishing, apart from a warning log.
     */
    private Response.Listener<String> rockReleaseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Response received from the server
            Logger2.d(response);

            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {

                try {
                    JSONObject json = new JSONObject(response);

                    long dokuhaUserId = json.getLong("dokuha_user_id");
                    // A dokuha_user_id of -1 means the user was not found. Any other value is
                    // treated as success, and the returned point value replaces the stored
                    // balance.
                    if (dokuhaUserId != -1) {

                        DokuhaUser user = DokuhaUser.load(activity);
                        user.point = (float) json.getDouble("point");
                        // The new balance is saved before the target fragment is notified, so it
                        // is stored before any listener reacts.
                        user.save2();

                        if (activity != null && activity.getResources() != null) {
                            Toast.makeText(activity, R.string.rock_was_released, Toast.LENGTH_LONG).show();
                        }

                        // ターゲットフラグメントへ結果を通知
                        if (getTargetFragment() != null) {
                            Logger2.d("target fragment is not null!");

                            Intent intent = new Intent();
                            intent.putExtra(RESULT_DOUBLE_POINT, user.point);
                            intent.putExtra(RESULT_VOLUME_ID, volumeId);
                            // The result is delivered by calling the target's onActivityResult
                            // directly with the target request code, not through the fragment
                            // manager.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }

                    } else {
                        if (activity != null && activity.getResources() != null) {
                            Toast.makeText(activity, R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Throwable t) {
                    Logger2.logException(t);
                    if (activity != null && activity.getResources() != null) {
                        Toast.makeText(activity, R.string.general_network_error, Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    dismiss();
                }

            } else {
                Logger2.w("  activity is finished!!");
            }
        }
    };

    /**
     * Volley error path: shows the shared error toast through ErrorListeners and closes the
     * dialog, but only while the activity is alive.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // エラー処理！
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // トーストでエラー通知
                ErrorListeners.errorListenerWithToast(activity, getString(R.string.general_network_error)).onErrorResponse(error);
                dismiss();

            } else {
                Logger2.w("  activity is finished!!");
            }
        }
    };

}
