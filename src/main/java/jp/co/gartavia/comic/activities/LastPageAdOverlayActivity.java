/*
 * Shows LastPageAdFragment in a single container as a separate screen. The static ad info and two
 * callbacks are shared by every instance and are never set here. They keep whatever value they
 * were last given until something overwrites them.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.LastPageAdFragment;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.raltato.comic.ad.AdCallback;

public class LastPageAdOverlayActivity extends AppCompatActivity {

    private LastPageAdFragment overlayFragment;
    public static ComicAdInfo adInfo;
    public static AdCallback adCallback;
    public static AdCallback adCallbackEx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_one_container);

        // On recreation, a fragment that was restored is kept and creation is skipped. If none was
        // restored, a new one is added just as on a first start.
        if (savedInstanceState != null) {
            overlayFragment = (LastPageAdFragment) getSupportFragmentManager().findFragmentById(R.id.container_main);
            if (overlayFragment != null) {
                return;
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();

        // The fragment gets an empty argument bundle.
        overlayFragment = (LastPageAdFragment) Fragment.instantiate(this, LastPageAdFragment.class.getName(), bundle);
        ft.add(R.id.container_main, overlayFragment, null);
        ft.commit();
    }
}
