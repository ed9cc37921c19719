/*
 * Shows the download fragment for one volume and cleans up the data of the volume downloaded by
 * the previous launch. The preference pref_key_streaming_delete_volume carries a volume id from
 * one launch to the next. Each new launch reads the previous id, may start deleteTask for it on a
 * plain background thread, then stores its own id. Pressing back cancels a download that is still
 * in progress before leaving.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.fragments.VolumeDownloadFragment;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

/**
 * 巻のダウンロード専用Activity
 * 
 * <p>
 * ・ダウンロードを開始
 * </p>
 * 
 * 
 */
public class VolumeDownloadOverlayActivity extends AppCompatActivity {

	private VolumeDownloadFragment volumeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_one_container);
		this.hostActivity = this;


		if (savedInstanceState == null) {

			Bundle extras = getIntent().getExtras();

			// A missing volume_id closes the screen at once, so the getLong default is never used.
			if (extras == null || extras.containsKey("volume_id") == false) {
				Logger2.w("  param is empty");
				finish();
				return;
			}

			final long volumeId = extras.getLong("volume_id");

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Bundle args = new Bundle();
			args.putLong("volume_id", volumeId);
			this.volumeFragment = (VolumeDownloadFragment) Fragment.instantiate(this,
					VolumeDownloadFragment.class.getName(), args);

			ft.add(R.id.container_main, volumeFragment, null);

			ft.commit();

			//今回のダウンロード目的のVolumeIdをセットする
			Preferences prefs = new Preferences(this);


			// -1 marks that no previous volume is recorded.
			if(prefs.getLong(R.string.pref_key_streaming_delete_volume, -1L) != -1L){

				final long oldVolumeId = prefs.getLong(R.string.pref_key_streaming_delete_volume, -1L);
				final VolumeInfo oldVolumeRealmInfo =  VolumeInfo.loadVolumeRealmByComicId(VolumeDownloadOverlayActivity.this.hostActivity, oldVolumeId);
				final int downloadState = ComicContentManager.getDownloadState(this, oldVolumeId);

				//DL済みか、Infoがなければ何もしない
				if(!VolumeInfo.isBitOn(4,downloadState) && oldVolumeRealmInfo != null){
					Logger2.i(" delete pref_key_streaming_delete_volume:" + prefs.getLong(R.string.pref_key_streaming_delete_volume, -1L));

					// deleteTask reads its target from the volumeInfo field, so this assignment
					// must come before the thread starts.
					this.volumeInfo = oldVolumeRealmInfo;
					new Thread(deleteTask).start();
				}

				prefs.putLong(R.string.pref_key_streaming_delete_volume,-1L);
			}
			// The current volume becomes the one the next launch will consider deleting.
			prefs.putLong(R.string.pref_key_streaming_delete_volume, volumeId);

			Logger2.i(" VolumeListFragment pref_key_streaming_delete_volume:"+volumeId);
		} else {
			this.volumeFragment = (VolumeDownloadFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container_main);
		}
	}

	@Override
	public void onBackPressed() {
		final VolumeDownloadFragment f = this.volumeFragment;
		int downloadState = ComicContentManager.getDownloadState(f.getActivity(), f.volumeId);

		// A state of 0 is excluded, so only a started download whose bit 4 is off is cancelled.
		if(!VolumeInfo.isBitOn(4,downloadState) && downloadState != 0) {

			f.cancelDownload();
		}

		super.onBackPressed();
	}
	/**
	 * 前回DLした巻のデータを削除する
	 */
	private Runnable deleteTask = new Runnable() {
		@Override
		public void run() {
			// Skips the work when the activity is gone or finishing, because hostActivity is the
			// context for both deletes.
			if (hostActivity == null || hostActivity.isFinishing()) {
				return;
			}

			int deleteCount;
			// Pages are deleted before the volume structure, and both use volumeInfo.mComicId. An
			// exception is logged, and any step after it is skipped.
			try {
				long comicId = volumeInfo.mComicId;

				//ページ
				deleteCount = ComicContentManager.deletePagesByVolumeId2(hostActivity, comicId);
				Logger2.d("delete count : " + deleteCount);

				//巻構成
				ComicContentManager.deleteVolumeByVolumeId2(hostActivity, comicId);
				Logger2.d("delete count : " + deleteCount);



			} catch (Exception e) {
				Logger2.logException(e);
			}
		}
	};

	private VolumeInfo volumeInfo;
	private Activity hostActivity;
}
