/*
 * Adds the activity's category fragment to the drawer layout once CategoryListWaitRunnable has
 * seen both fetches finish.
 */
package jp.co.gartavia.comic.activities;

import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

final class CategoryFragmentAddRunnable implements Runnable {
    final CategoryListWaitRunnable parent;

    CategoryFragmentAddRunnable(CategoryListWaitRunnable parent) {
        this.parent = parent;
    }

    /**
     * Runs on the main thread through uiHandler once both fetches have reported.
     */
    @Override
    public final void run() {
        try {
            CategoryListActivity activity = parent.activity;
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            ft.add(R.id.drawer_layout, activity.categoryFragment, null);
            // commit throws IllegalStateException once the activity has saved its state. The catch
            // below then logs the error and finishes the activity.
            ft.commit();

        } catch (IllegalStateException e) {
            Logger2.logError(e);
            parent.activity.finish();
        }
    }
}
