/*
 * Dialog button handler that only dismisses the dialog, leaving the activity open.
 */
package jp.co.gartavia.comic.activities;

import android.content.DialogInterface;

final class MainActivity$38 implements DialogInterface.OnClickListener {
    final MainActivity   activity;

    MainActivity$38(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        di.dismiss();
    }
}
