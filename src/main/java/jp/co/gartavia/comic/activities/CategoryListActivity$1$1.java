package jp.co.gartavia.comic.activities;

import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

final class CategoryListActivity$1$1 implements Runnable {
    final CategoryListActivity$1 this$1;

    CategoryListActivity$1$1(CategoryListActivity$1 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Runs on the main thread through uiHandler once both fetches have reported.
     */
    @Override
    public final void run() {
        try {
            CategoryListActivity activity = this$1.activity;
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            ft.add(R.id.drawer_layout, activity.categoryFragment, null);
            ft.commit();

        } catch (IllegalStateException e) {
            Logger2.logError(e);
            this$1.activity.finish();
        }
    }
}
