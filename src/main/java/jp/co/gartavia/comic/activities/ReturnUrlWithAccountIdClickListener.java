/*
 * Handles a dialog button in the web scheme flow. When a return URL is stored in preferences, it
 * opens that URL with the saved StoreUser account id appended. Otherwise it finishes
 * MainActivity.sCurrentActivity.
 */
package jp.co.gartavia.comic.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.raltato.comic.util.Preferences;

final class ReturnUrlWithAccountIdClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String retUrl = new Preferences(MainActivity.sCurrentActivity).getString(R.string.pref_key_web_scheme_return_url, "");
        // This compares against the default passed to getString above, so a URL that was never
        // saved takes the finish branch.
        if (!retUrl.equals("")) {
            String storeUserId = StoreUser.load(MainActivity.sCurrentActivity).accountId;
            // The id is appended with "?" and is not encoded. A stored URL "x" with id "abc"
            // becomes "x?account_id=abc", so the stored URL must not already carry a query.
            retUrl += "?account_id=" + storeUserId;
            // ACTION_VIEW lets the system choose an app to handle the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(retUrl));
            MainActivity.sCurrentActivity.startActivity(intent);
        } else {
            MainActivity.sCurrentActivity.finish();
        }
        // This runs after either startActivity or finish.
        MainActivity.onWebSchemeDialogClosed();
    }
}
