/*
 * Full-screen notice that shows a message passed in the Intent, with a close button that finishes
 * it. The static resumed flag is set by start and onResume and cleared in onPause. start launches
 * only while the flag is false, so repeated calls while one screen is starting or visible open a
 * single instance.
 */
package jp.co.gartavia.comic.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;

public class MaintenanceActivity extends AppCompatActivity {
    /**
     * Intent extra key that start writes and onCreate reads.
     */
    private static String EXTRA_MESSAGE = "extra_message";
    /**
     * Static, so it spans all instances. It is set early in start to block a second launch before
     * onResume runs.
     */
    private static boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        final ActionBar actionBar = getSupportActionBar();
        // Hidden so only the layout content shows.
        actionBar.hide();

        Button button = (Button) findViewById(R.id.btn_close);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getStringExtra returns null if no message extra was supplied.
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        TextView textView = (TextView) findViewById(R.id.text_mentenance_description);
        textView.setText(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void start(Context context, String message) {
        if (resumed == false) {
            resumed = true;
            Intent intent = new Intent(context, MaintenanceActivity.class);
            intent.putExtra(EXTRA_MESSAGE, message);
            // NEW_TASK lets a non-Activity context start it. CLEAR_TASK removes the task's
            // existing activities, so this screen becomes the root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
