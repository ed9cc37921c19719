/*
 * Shows the about screen. onCreate sets the action bar title and, only on first creation, places
 * an AboutAppFragment in the window's content area.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.AboutAppFragment;

/**
 * アプリケーションに関する詳細情報を表示するActivity
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();

        // このActivityは ActionBar のみ設定されている状態．
        bar.setTitle(R.string.about);

        // 初回起動ならばAboutAppFragmentを追加
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the fragment that was added earlier,
            // so adding it only when there is no saved state keeps a single copy on screen.
            Fragment fragment = Fragment.instantiate(this, AboutAppFragment.class.getName());

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, null)
                    .commit();
        }
    }

    /**
     * onStart and onStop only call the superclass and add no behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
