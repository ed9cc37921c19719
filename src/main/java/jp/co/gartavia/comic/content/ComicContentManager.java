package jp.co.gartavia.comic.content;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.TweetActivity;
import jp.co.gartavia.comic.model.Page;
import jp.co.gartavia.comic.model.Volume;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.gartavia.comic.model.dto.WaitComic;
import jp.co.gartavia.comic.sns.LineShareHelper;
import jp.co.gartavia.comic.sns.TwitterAuthorizationActivity;
import jp.co.gartavia.comic.sns.TwitterHelper;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONArray;

/**
 * 漫画コンテンツデータの保存や、取得を定義したクラス. <br>
 */
final public class ComicContentManager {
	/**
	 * Null until the matching setter is called; getters return whatever was last set, including
	 * null, and nothing here synchronizes access across threads.
	 */
	public static JSONArray recentVolumes;
	public static JSONArray downloadedVolumes;
	public static JSONArray unreadPages;
	public static JSONArray pendingDownloads;
	public static List<Comic> comicCache;
	public static JSONArray bookshelf;
	/** The member's server shelf once loaded; empty until then (MyListFragment removes deleted comics from it). */
	public static List<Comic> comicResults = new ArrayList<>();

	/**
	 * Starts as an empty string, so getShareText returns null only if setShareText was given null.
	 */
	static String shareText = "";
	public static Bitmap coverImage;
	public static WaitComic pendingComic;

	/**
	 * 指定した漫画データのダウンロード状態が初期状態(0)か判定する.<br>
	 */
	public static boolean isVolumeDownloaded(Context ctx, long comicId) {
		// True only for state 0, the value deleteVolumeByVolumeId2 writes. An id with no
		// VolumeInfo yields 8 from getDownloadState, so the result is false.
		return getDownloadState(ctx, comicId) == 0;
	}

	/**
	 * 指定した話の次の話のIDを取得し、次に読む位置を保存する. 次の話が無い場合は-1を返す.
	 */
	public static long getNextVolumeId(Context context, long currentVolumeId) {
		// No null check here: unlike getVolumeState, an id with no VolumeInfo makes the next line
		// throw NullPointerException.
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, currentVolumeId);
		ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(context, volumeInfo.mComicMasterId);
		// Taken from the volume so comicInfo carries the same master id as the volume list loaded
		// next when it is saved.
		comicInfo.mComicMasterId = volumeInfo.mComicMasterId;
		List<VolumeInfo> volumes = VolumeInfo.loadVolumeRealmList(context, volumeInfo.mComicMasterId);

		Logger2.v("+ getNextVolumeId volumes.size():" + volumes.size());
		long id = -1;
		Logger2.v("+ getNextVolumeId volumeInfo.mVolume:" + volumeInfo.mVolume);
        // 次の話のIDを格納
		if (volumes.size() > volumeInfo.mVolume) {
			// mVolume is used directly as the list index of the next entry. With 5 volumes and
			// mVolume 3, mNextReadVolume becomes 3 and the id of volumes.get(3), the fourth entry,
			// is returned. With mVolume 5 the else branch resets mNextReadVolume to 0 and -1 is
			// returned.
			comicInfo.mNextReadVolume = volumeInfo.mVolume;
			id = volumes.get(comicInfo.mNextReadVolume).mComicId;
		} else {
			comicInfo.mNextReadVolume = 0;
		}
        Logger2.v("+ getNextVolumeId comicInfo.mNextReadVolume:" + comicInfo.mNextReadVolume);
		// Saved in both branches, so reaching the last volume also stores 0 as the next read
		// position.
		ComicInfo.saveComicRealmNextRead(context,comicInfo);
        return id;
	}

	/**
	 * 指定したコミックデータの閲覧状態を取得する. 見つからない場合は8を返す.
	 *
	 * @param volumeId
	 *            漫画データのID
	 */
	public static int getVolumeState(Context context, long volumeId) {
		Logger2.v("+ getVolumeStateByVolumeId(Context, " + volumeId + ")");
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, volumeId);
		if (volumeInfo != null){
			Logger2.v("+ getVolumeStateByVolumeId volumeInfo.mState:"
					+ volumeInfo.mState);
			return volumeInfo.mState;
		} else {
			// 8 marks an id with no stored VolumeInfo; callers cannot tell it apart from a stored
			// state of 8.
			return 8;
		}
	}

	/**
	 * 指定した漫画データのダウンロード状態を取得する.<br>
	 *
	 * @param volumeId
	 *            漫画データのID
	 * @return ダウンロード状態
	 */
	public static int getDownloadState(final Context context,
			final long volumeId) {
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, volumeId);
		if (volumeInfo != null){
			return volumeInfo.mDownloadState;
		} else {
			// Same missing-record value as getVolumeState, which is why isVolumeDownloaded reports
			// false for unknown ids.
			return 8;
		}
	}

	/**
	 * データベースから漫画データを読み込む.<br>
	 *
	 * @param comicId
	 *            漫画ID
	 * @return 漫画データのリスト
	 */
	public static List<Volume> loadVolumesByComicId(final Context context,
			final long comicId) {
		// Final array so the anonymous DbOperation below can capture it as the selection argument
		// for comic_id.
		final String[] queryArgs = { Long.toString(comicId) };
		// execute returns Object, so the list built by queryVolumes inside the database operation
		// is cast back without a check.
		return (List<Volume>) ComicDatabase.getInstance(context).execute(
			new ComicDatabase.DbOperation() {
				@Override
				public Object run(SQLiteDatabase db) {
					return queryVolumes(db);
				}

				private List<Volume> queryVolumes(SQLiteDatabase db) {
					Cursor c = null;
					List<Volume> volumes = new ArrayList<Volume>();
					try {
						// Selects this comic's rows not marked deleted, ordered by volume_number
						// so the list runs from the first volume to the last.
						c = db.query("volume", null,
							"comic_id = ? AND is_deleted = 0",
							queryArgs, null, null, "volume_number ASC");
						if (c != null && c.moveToFirst()) {
							do {
								// Rows whose download state is 0 are dropped. Each kept row is
								// converted by Volume.fromCursor twice, once for this test and
								// once for the object added.
								if (Volume.fromCursor(context, c).downloadState != 0)
									volumes.add(Volume.fromCursor(context, c));
							} while (c.moveToNext());
						}
					} finally {
						// Closed in finally, so an exception from query or fromCursor still
						// releases the cursor. A comic with no matching rows returns an empty
						// list, not null.
						if (c != null) {
							c.close();
						}
					}
					Logger2.v("volumes:" + volumes);
					return volumes;
				}
			});
	}

	/**
	 * 指定した漫画データの閲覧状態を保存する.<br>
	 *
	 * @param volumeId
	 *            保存したい漫画データのID
	 * @param state
	 *            閲覧状態
	 */
	public static void setVolumeState(Context ctx, long volumeId, int state) {
		// Load, change one field, save: the same pattern as setDownloadState, setPagerPosition and
		// setVolumePageDirection. Each of them throws NullPointerException when no VolumeInfo
		// exists for the id.
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(ctx, volumeId);
		volumeInfo.mState = state;
		VolumeInfo.saveVolumeRealm(ctx, volumeInfo.mComicMasterId, volumeInfo);
	}

	/**
	 * 指定した漫画データのダウンロード状態を保存する.<br>
	 *
	 * @param volumeId
	 *            保存したい漫画データのID
	 * @param downloadState
	 *            ダウンロード状態
	 */
	public static void setDownloadState(final Context context, long volumeId, int downloadState) {
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, volumeId);
		volumeInfo.mDownloadState = downloadState;
		VolumeInfo.saveVolumeRealm(context, volumeInfo.mComicMasterId, volumeInfo);
	}

	/**
	 * 指定した漫画データの画像キャッシュをメモリーから削除する.<br>
	 *
	 * @param volumeId
	 *            漫画データのID
	 */
	public static boolean removeVolumePages(Context context, long volumeId) {
		// The result comes straight from Page.isVolumeCached for this id.
		return Page.isVolumeCached(context, volumeId);
	}

	/**
	 * 指定した漫画データに紐づくデータを削除する.<br>
	 *
	 * @param comicId
	 *            漫画ID
	 * @return 削除件数. 失敗時は0
	 */
	public static int deletePagesByVolumeId2(Context context, long comicId) {
		Logger2.v("+ deletePagesByVolumeId(Context, long)");
		// Any exception is logged and reported as 0, so 0 means either that nothing was deleted or
		// that the delete failed.
		try {
			int count = Page.deleteVolume(context, comicId);
			return count;
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return 0;
	}

	/**
	 * 不要になったページデータを整理する.<br>
	 */
	public static void cleanUp(Context context) {
		Page.cleanUp();
	}

	/**
	 * 指定した漫画データのダウンロード状態を0に更新する.<br>
	 *
	 * @param comicId
	 *            漫画ID
	 */
	public static void deleteVolumeByVolumeId2(Context context, long comicId) {
		Logger2.v("+ deleteVolumeByVolumeId(Context, long)");
		ContentValues values = new ContentValues(4);
		// State 0 makes isVolumeDownloaded return true and excludes the volume from
		// loadVolumesByComicId. This method does not touch page data; Page.deleteVolume is reached
		// through deletePagesByVolumeId2.
		setDownloadState(context, comicId, 0);
	}

	/**
	 * 閲覧していたページの位置を保存する.<br>
	 *
	 * @param volumeId
	 *            保存する漫画データのID
	 * @param position
	 *            保存する閲覧ページ位置
	 */
	public static void setPagerPosition(Context context, long volumeId, int position) {
		Logger2.v("+ savePagerPosition position:" + position);
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, volumeId);
		volumeInfo.mLastPagePosition = position;
		VolumeInfo.saveVolumeRealm(context, volumeInfo.mComicMasterId, volumeInfo);
	}

	/**
	 * 閲覧していた漫画の開き方向を保存する.<br>
	 *
	 * @param volumeId
	 *            保存する漫画データのID
	 * @param direction
	 *            保存する漫画の開き方向
	 */
	public static void setVolumePageDirection(Context context, long volumeId, int direction) {
		Logger2.v("+ saveVolumePageDirection direction:" + direction);
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(context, volumeId);
		volumeInfo.mPageDirection = direction;
		VolumeInfo.saveVolumeRealm(context, volumeInfo.mComicMasterId, volumeInfo);
	}

	/**
	 * 指定された漫画のコミックリーダーを起動するためのURIを返す.<br>
	 *
	 * @return URI文字列
	 */
	public static String getVolumeCommandUri(Context context, long volumeId) {
		return context.getString(R.string.dokuha_command_scheme)
				+ "://"
				+ context.getString(R.string.dokuha_authority)
				+ "/comic/" + volumeId;
	}

	/**
	 * 指定された漫画のコミックリーダーを起動する.<br>
	 */
	public static void openVolumeCommand(Context context, long volumeId) {
		String uri = getVolumeCommandUri(context, volumeId);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
		// an Activity. If no app handles the URI, startActivity throws ActivityNotFoundException,
		// which is not caught here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Same launch as openVolumeCommand, with the same NEW_TASK flag, for any URI string.
	 */
	public static void openUri(Context context, String uri){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 指定されたタブのコマンドを起動するためのURIを返す.<br>
	 *
	 * @param str
	 *            タブ
	 * @return URI文字列
	 */
	public static String getMoveTabUri(Context context, String str) {
		// str is appended without encoding, so a tab value containing / adds extra path segments.
		return context.getString(R.string.dokuha_command_scheme)
				+ "://"
				+ context.getString(R.string.dokuha_authority)
				+ "/move_tab/" + str;
	}

	/**
	 * 作品をTwitterへ共有する.<br>
	 */
	public static void shareToTwitter(Activity activity, long comicId) {
		// When not logged in, the user is only sent to the authorization screen; the tweet screen
		// is not opened in that call.
		if (TwitterHelper.isLoggedIn(activity)) {
			Intent i = new Intent(activity, TweetActivity.class);
			i.putExtra("extra_message",
					ComicContentManager.buildShareMessage(activity, comicId));
			activity.startActivity(i);
		} else {
			activity.startActivity(new Intent(activity,
					TwitterAuthorizationActivity.class));
		}
	}

	/**
	 * 作品をFacebookへ共有する.<br>
	 */
	public static void shareToFacebook(final Activity activity,
			final long comicId, CallbackManager callbackManager) {
		// All three callbacks check the activity and its resources before showing a toast, since
		// they run later, after the dialog returns.
		FacebookCallback callback = new FacebookCallback() {
			@Override
			public void onCancel() {
				Logger2.w("onCancel()");
				if (activity != null && activity.getResources() != null) {
					Toast.makeText(activity,
							activity.getText(R.string.facebook_shared_failed),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(FacebookException e) {
				Logger2.w(String.format("onError: %s", e.toString()));
				if (activity != null && activity.getResources() != null) {
					Toast.makeText(activity,
							activity.getText(R.string.facebook_shared_failed),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(Object result) {
				Logger2.i("onSuccess()");
				if (activity != null && activity.getResources() != null) {
					Toast.makeText(activity,
							activity.getText(R.string.facebook_shared),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// canShow reports whether the share dialog can present a link share; otherwise only the
		// not-installed toast is shown.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(
							activity.getString(R.string.app_name))
					.setContentDescription(buildShareMessage(activity, comicId))
					.setContentUrl(
							Uri.parse(activity.getString(R.string.facebook_tag)))
					.build();

			ShareDialog shareDialog = new ShareDialog(activity);
			// Results reach the callback through callbackManager, so the calling activity must
			// forward its onActivityResult to it for these toasts to appear.
			shareDialog.registerCallback(callbackManager, callback);
			shareDialog.show(linkContent);
		} else {
			if (activity != null && activity.getResources() != null) {
				Toast.makeText(activity, R.string.facebook_not_installed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 作品をLINEへ共有する.<br>
	 */
	public static void shareToLine(final Activity activity, final long comicId) {
		if (LineShareHelper.isLineInstalled(activity)) {
			// The text is the share message, a space, then the line_tag string. A false result
			// means LINE could not be launched.
			boolean shared = LineShareHelper.shareText(activity,
					buildShareMessage(activity, comicId) + " "
							+ activity.getString(R.string.line_tag));
			if (!shared) {
				if (activity != null && activity.getResources() != null) {
					// TODO 文字列リソースにする
					Toast.makeText(activity, "LINEを起動することができませんでした", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			if (activity != null && activity.getResources() != null) {
				// TODO 文字列リソースにする
				Toast.makeText(activity, "LINEがインストールされていません", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 共有メッセージを生成する.<br>
	 *
	 * @return 作品名を埋め込んだ共有メッセージ
	 */
	private static String buildShareMessage(Context context, long comicId) {
		// comicId is looked up as a comic master id; the comic name fills the share_message format
		// string.
		ComicInfo comicDto = ComicInfo.findByComicMasterId(comicId);
		return context.getString(R.string.share_message,
				comicDto.mComicName);
	}

	public static void setShareText(String text) {
		shareText = text;
	}

	public static String getShareText() {
		return shareText;
	}

	public static Bitmap getCoverImage() {
		return coverImage;
	}

	/**
	 * JSONArray 各画面で表示されるコミックデータJSONを渡す
	 */
	public static void setRecentVolumes(JSONArray json) {
		// Stored by reference, so any later change to the array made by any holder is visible to
		// every screen that reads it.
		recentVolumes = json;
	}

	/**
	 * 指定した画面で表示されるコミックデータJSONを渡す
	 */
	public static JSONArray getRecentVolumes() {
		return recentVolumes;
	}

	/** JSONArray 各画面で表示されるコミックデータJSONを渡す */
	public static void setDownloadedVolumes(JSONArray json) {
		downloadedVolumes = json;
	}

	/** 指定した画面で表示されるコミックデータJSONを渡す */
	public static JSONArray getDownloadedVolumes() {
		return downloadedVolumes;
	}
	/** JSONArray 各画面で表示されるコミックデータJSONを渡す */
	public static void setUnreadPages(JSONArray json) {
		unreadPages = json;
	}

	/** 指定した画面で表示されるコミックデータJSONを渡す */
	public static JSONArray getUnreadPages() {
		return unreadPages;
	}

	/** JSONArray 各画面で表示されるコミックデータJSONを渡す */
	public static void setPendingDownloads(JSONArray json) {
		pendingDownloads = json;
	}

	/** 各画面で表示されるコミックデータのリストを渡す */
	public static void setComicCache(List<Comic> list) {
		comicCache = list;
	}

	/** JSONArray 各画面で表示されるコミックデータJSONを渡す */
	public static void setBookshelf(JSONArray json) {
		bookshelf = json;
	}

	/** 指定した画面で表示されるコミックデータJSONを渡す */
	public static JSONArray getBookshelf() { return bookshelf; }

	/** 各画面で表示されるコミックデータのリストを渡す */
	public static void setComicResults(List<Comic> list) { comicResults = list; }

	/**
	 * 指定した画面で表示されるコミックデータのリストを返す
	 */
	public static List<Comic> getComicResults() {
		// setComicResults replaces the list, so the empty default holds only until the first call;
		// passing null makes this return null.
		return comicResults;
	}

	public static void setPendingComic(WaitComic comic) {
		// Holds one WaitComic at a time; setting a new one replaces the previous one.
		pendingComic = comic;
	}

	public static WaitComic getPendingComic() {
		return pendingComic;
	}

}
