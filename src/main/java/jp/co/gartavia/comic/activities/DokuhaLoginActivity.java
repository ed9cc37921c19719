/*
 * Login screen that requests the indeterminate progress window feature, sets the action bar title,
 * and adds a LoginFragment only on first creation, because a recreated activity gets the fragment
 * back from saved state.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.LoginFragment;

public class DokuhaLoginActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getSupportActionBar().setTitle(R.string.login);
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,new LoginFragment()).commit();
        }
    }
}
