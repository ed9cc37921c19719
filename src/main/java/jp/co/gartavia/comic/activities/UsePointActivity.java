/*
 * Hosts the point-usage fragment full screen with the action bar hidden, and requires a logged-in
 * user. When DokuhaUser.isLoggedIn is false, onCreate launches the login screen with request code
 * 1, and onActivityResult closes this activity unless that login returns RESULT_OK.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.UsePointFragment;
import jp.co.gartavia.comic.model.DokuhaUser;

public class UsePointActivity extends AppCompatActivity {

    private UsePointFragment pointFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_one_container);

        getSupportActionBar().hide();

        // On first creation the fragment is added. After recreation the framework has already
        // restored it, so it is only looked up, which avoids adding a duplicate.
        if (savedInstanceState == null) {
            pointFragment = new UsePointFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container_main, pointFragment).commit();
        } else {
            pointFragment = (UsePointFragment) getSupportFragmentManager().findFragmentById(R.id.container_main);
        }

        // This check runs on every onCreate, including recreation.
        if (!DokuhaUser.isLoggedIn(this)) {
            Intent intent = new Intent(this, DokuhaLoginActivity.class);
            startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UsePointActivity.class);
        activity.startActivity(intent);
    }
}
