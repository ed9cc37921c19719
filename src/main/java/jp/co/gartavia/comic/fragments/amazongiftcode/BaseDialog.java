/*
 * A template for the app's dialogs. It creates a translucent, untitled dialog that closes on an
 * outside touch, then inflates a shared frame with a title, a close button, a progress bar and a
 * content container. Subclasses supply the title text through getTitle and the body through
 * createContentView. onCreateView calls getTitle before createContentView, so subclasses can set
 * shared fields in getTitle. The close button dismisses the dialog through
 * BaseDialogCloseListener.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.gartavia.comic.R;

public abstract class BaseDialog extends DialogFragment {

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////

    /** Content container */
    private ViewGroup contentContainer;

    /** タイトルView */
    private TextView titleView;

    /** 閉じるボタン */
    private View closeButton;

    /** ProgressBar */
    private ProgressBar progressBar;

    /**
     * ダイアログ内に配置するViewを生成します。
     *
     * @return
     */
    abstract View createContentView(LayoutInflater inflater);


    /**
     * タイトルビューのテキストを生成します。
     *
     * @return
     */
    abstract String getTitle();


    ///////////////////////////////////////////////////////////////////////////
    // Life cycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Do nothing.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Do nothing.
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Do nothing.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom theme and no-title feature are set on this dialog, and DialogFragment later
        // puts the view from onCreateView into it.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ダイアログベースレイアウト
        View view = inflater.inflate(R.layout.fragment_dialog_base, null);

        // アニメーションを設定
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_medium);
        // The fade-in is attached to the root view, so it runs when the frame is first drawn.
        view.setAnimation(anim);

        // レイアウト参照設定
        this.closeButton = view.findViewById(R.id.btn_close);
        // The subclass content goes into the frame's android.R.id.content container.
        this.contentContainer = (ViewGroup) view.findViewById(android.R.id.content);
        this.titleView = (TextView) view.findViewById(R.id.txt_title);
        // getTitle runs here, before the subclass content view is created.
        this.titleView.setText(getTitle());
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);

        // 閉じるボタン押下リスナーを設定
        this.closeButton.setOnClickListener(new BaseDialogCloseListener(this));

        // コンテンツViewの追加
        this.contentContainer.addView(this.createContentView(inflater));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Do nothing.
    }


}
