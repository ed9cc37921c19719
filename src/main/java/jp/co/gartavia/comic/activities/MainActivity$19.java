/*
 * Button handler for the web-scheme dialog on the current activity: it opens the saved return URL
 * or else ends the activity, then reports the dialog as closed.
 */
package jp.co.gartavia.comic.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Preferences;

final class MainActivity$19 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String retUrl = new Preferences(MainActivity.sCurrentActivity).getString(R.string.pref_key_web_scheme_return_url, "");
        // A missing preference yields the empty default, so the activity finishes.
        if (!retUrl.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(retUrl));
            MainActivity.sCurrentActivity.startActivity(intent);
        } else {
            MainActivity.sCurrentActivity.finish();
        }
        MainActivity.onWebSchemeDialogClosed();
    }
}
