/*
 * Stand-in for the Facebook SDK's share screen, outside code (a share service, not rebuilt): posts the
 * link it is given (the shares are kept in ShareDialog.shared) and answers RESULT_OK with a post id.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No screen is shown; the index extra becomes the post id, so index 3 gives post-3.
        setResult(RESULT_OK, new Intent().putExtra("postId", "post-" + getIntent().getIntExtra("index", 0)));
        finish();
    }
}
