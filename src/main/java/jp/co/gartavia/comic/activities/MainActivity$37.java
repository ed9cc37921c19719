/*
 * Dialog button handler that closes the dialog and then finishes the activity it was built with.
 */
package jp.co.gartavia.comic.activities;

import android.content.DialogInterface;

final class MainActivity$37 implements DialogInterface.OnClickListener{
    final MainActivity activity;
    MainActivity$37(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        di.dismiss();
        activity.finish();
    }
}
