/*
 * Builds one page of a multi-page tutorial from its arguments: title, message, image resource id,
 * zero-based page number and total page count. The last page shows the submit button in place of
 * next, and a row of dots marks the current page. The shared onClickListener is attached to both
 * buttons only while the view is created, so it has to be set before then. The other lifecycle
 * overrides only call through, some adding a trace log.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class StoreTutorialPageFragment extends Fragment {

    // Buttons that receive onClickListener.
    public static int[] buttonIds = {R.id.btn_next, R.id.btn_submit};
    /**
     * Left null, the buttons get no listener; setting it after onCreateView has no effect on the
     * current view.
     */
    public View.OnClickListener onClickListener;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.v("+ onCreate(Bundle)");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.v("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        View view = inflater.inflate(R.layout.fragment_store_tutorial_page, null);
        // Arguments must be present or the calls below throw; a missing int key reads as 0, e.g.
        // an absent extra_image asks getDrawable for resource 0.
        Bundle arguments = getArguments();
        ((TextView) view.findViewById(R.id.txt_title)).setText(arguments.getString("extra_title"));
        ((TextView) view.findViewById(R.id.txt_tutorial)).setText(arguments.getString("extra_message"));
        ((ImageView) view.findViewById(R.id.image_tutorial))
                .setImageDrawable(getResources().getDrawable(arguments.getInt("extra_image")));
        int pageNum = arguments.getInt("extra_page_num");
        // Pages are zero-based: extra_pages_num 3 gives lastPageNum 2, so pages 0 and 1 show next
        // and page 2 shows submit.
        int lastPageNum = arguments.getInt("extra_pages_num") - 1;
        Logger2.v("  " + pageNum + ", " + lastPageNum);

        // Both branches show the message; the last page shows btn_submit in place of btn_next.
        if (pageNum == lastPageNum) {
            // 最後のページでは次へボタンを隠す.
            view.findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txt_tutorial).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_next).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_submit).setVisibility(View.GONE);
            view.findViewById(R.id.txt_tutorial).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
        }

        // ページ数ぶんの進捗インジケーターを並べる.
        LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.progress_tutorial);
        // One margin value, in pixels, spaces every dot on both sides.
        int margin = getResources().getDimensionPixelOffset(R.dimen.tutorial_progress_margin);
        // Runs lastPageNum + 1 times, one dot per page; e.g. 3 pages with pageNum 1 give
        // not-current, current, not-current. A count of 0 makes lastPageNum -1 and adds no dots.
        for (int i = 0; i <= lastPageNum; i++) {
            ImageView indicator = new ImageView(getActivity());
            if (pageNum == i) {
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_progress_current));
            } else {
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_progress_not_current));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left and right only, so the dots sit in one spaced row with no vertical gap.
            params.setMargins(margin, 0, margin, 0);
            indicator.setLayoutParams(params);
            progressLayout.addView(indicator);
        }

        // Both ids are in the layout even when one is hidden, so the listener is set on each
        // regardless of page.
        if (onClickListener != null) {
            for (int buttonId : buttonIds) {
                view.findViewById(buttonId).setOnClickListener(onClickListener);
            }
        }
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.v("+ onCreateView(View, Bundle)");
    }

    /**
     * These callbacks only call through and write trace logs; they hold no state.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Logger2.v("+ onStart()");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger2.v("+ onResume()");
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger2.v("+ onPause()");
    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger2.v("+ onStop()");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.v("+ onDestroy()");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.v("+ onActivityResult(int, int, Intent)");
        super.onActivityResult(requestCode, resultCode, data);
    }
}
