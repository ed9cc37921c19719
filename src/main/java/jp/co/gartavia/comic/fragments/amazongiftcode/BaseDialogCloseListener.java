/*
 * A click listener that dismisses the BaseDialog it was built with; BaseDialog attaches it to its
 * close button.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.view.View;

final class BaseDialogCloseListener implements View.OnClickListener {

    final BaseDialog baseDialog;

    BaseDialogCloseListener(BaseDialog baseDialog) {
        this.baseDialog = baseDialog;
    }

    @Override
    public void onClick(View v) {
        baseDialog.dismiss();
    }

}
