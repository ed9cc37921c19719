/*
 * Shows a SettingsFragment under an action bar with an up button, passing the preference set to
 * load through the key_use_xml argument. Subclasses pick their screen by assigning titleId and
 * useXml, which onCreate reads once.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.SettingsFragment;

/**
 * アプリ設定画面 (viewer settings: R.xml.app_settings_preferences). The item and notification
 * settings screens are the same host with another title and key_use_xml.
 */
public class AppSettingsActivity extends AppCompatActivity {

    protected int titleId = R.string.app_settings;
    /**
     * Sent only on first creation; after recreation, the restored fragment keeps the argument it
     * was first given.
     */
    protected int useXml = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the theme supplies no action bar, since the result is not null-checked.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titleId);

        // SettingsFragment is a platform PreferenceFragment, so it goes through the platform
        // fragment manager; it restores itself after recreation.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            Bundle args = new Bundle();
            args.putInt("key_use_xml", useXml);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes rather than navigating to a declared parent, so up behaves like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
