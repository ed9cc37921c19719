/*
 * Shows a view centered in a PopupWindow over the activity, with a full-screen tinted background
 * view behind it in the decor view that fades in and out. Show and post-dismiss work are posted to
 * a Handler, so they run after the current call returns. Tapping the background dismisses the
 * popup; the popup's own dismiss event then hides the background and notifies the registered
 * listener. Two flags, reset after each show, decide whether that hide is animated.
 */
package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import jp.quatevan.compass.smartphone.sdk.android.CompassAdListenerForwarder;
import jp.quatevan.compass.smartphone.sdk.android.R;

public class PopupWindowHelper extends UseContextHelper implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Static, so a width stored by one popup is applied to every later popup of every instance.
     */
    private static int popupWidth = 0;
    private static int popupHeight = 0;
    private static final long ANIMATION_DURATION = 200;

    private Handler handler;
    private PopupWindow popupWindow;
    private PopupWindow.OnDismissListener listener;
    /**
     * Set when dismiss(boolean) closed the popup, so onDismiss can tell a dismissal made by the
     * helper from one the window made itself.
     */
    private boolean isCalledDismissMethod;
    private boolean dismissAnimationEnabled;
    private CompassAdListenerForwarder mCompassAdListenerForwarder;

    public PopupWindowHelper(Activity activity) {
        super(activity);
        initialize(null);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.listener = listener;
    }

    /**
     * The PopupWindow calls this after it closes; hiding the background and calling the listener
     * are posted, so they run after the window has gone.
     */
    @Override
    public void onDismiss() {
        if (!isCalledDismissMethod) {
            // ユーザー意思が介在しないdismissに対しては無条件でアニメーション適用
            dismissAnimationEnabled = true;
        }

        handler.post(createRunnablePostDismiss());
    }

    public void show(View contentView, Point viewSize) {
        show(contentView, true, viewSize);
    }

    /**
     * Notifies the forwarder before checking whether a popup is showing, then dismisses with a
     * fade-out.
     */
    public void dismiss() {

        if(mCompassAdListenerForwarder != null)   mCompassAdListenerForwarder.onAdClosed();

        dismiss(true);
    }

    public void setCompassAdListenerForwarder(CompassAdListenerForwarder compassAdForwarder)  {
        this.mCompassAdListenerForwarder = compassAdForwarder;
    }

    /**
     * Shows the background at once without a fade, then posts a show without animation; the posted
     * show finds the background already visible and leaves it as it is.
     */
    public void restore(View contentView, Point viewSize) {
        showWindowBackgroundView(false);
        show(contentView, false, viewSize);
    }

    /**
     * Closes without animation; because isCalledDismissMethod is set, onDismiss keeps the
     * animation off and the background is hidden at once.
     */
    public void stop() {
        if (isShowing()) {
            dismiss(false);
        }
    }

    /**
     * Removes the background from the decor view and detaches the content and background from the
     * popup; the popup itself is not dismissed here.
     */
    public void destroy() {
        removeWindowBackgroundView();

        if (popupWindow != null) {
            popupWindow.setContentView(null);
            popupWindow.setBackgroundDrawable(null);
            popupWindow = null;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Returns null when the activity is unavailable; the cast requires the decor view to be a
     * FrameLayout.
     */
    protected FrameLayout findParentFrame() {
        Activity baseActivity = getActivity();
        if (baseActivity == null) {
            return null;
        }

        return (FrameLayout)baseActivity.getWindow().getDecorView();
    }

    private void initialize(PopupWindow.OnDismissListener listener) {
        setOnDismissListener(listener);

        resetFlags();
        // The Handler binds to the looper of the thread that constructs the helper, so posted
        // shows and post-dismiss work run on that thread.
        handler = new Handler();
    }

    private void show(View contentView, boolean animation, Point viewSize) {
        handler.post(createRunnableShow(contentView, animation, viewSize));
    }

    private void dismiss(boolean animation) {
        if (!isShowing()) {
            return;
        }

        isCalledDismissMethod = true;
        dismissAnimationEnabled = animation;
        popupWindow.dismiss();
    }

    private Runnable createRunnableShow(final View contentView, final boolean animationEnabled, final Point viewSize) {
        return new Runnable() {
            @Override
            public void run() {
                // When a showing popup is replaced, its listener is cleared first, so closing it
                // does not hide the background or call the listener before the new popup appears.
                if (isShowing()) {
                    popupWindow.setOnDismissListener(null);
                    dismiss(false);
                }

                popupWindow = new PopupWindow(contentView);
                popupWindow.setOnDismissListener(PopupWindowHelper.this);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                // Example: the first call with viewSize.x = 600 stores 600, and a later call with
                // 800 still gets 600; while popupWidth is not positive, the width stays
                // WRAP_CONTENT.
                if (viewSize != null) {
                    if (popupWidth == 0)
                       popupWidth = viewSize.x;

                    // adjust width
                    if(popupWidth > 0)    popupWindow.setWidth(popupWidth);
                }

                // The background goes in first so it sits behind the popup; the flags are reset
                // after showing so the next dismissal starts clean.
                showWindowBackgroundView(animationEnabled);
                popupWindow.showAtLocation(findParentFrame(), Gravity.CENTER, 0, 0);
                resetFlags();
            }
        };
    }

    private Runnable createRunnablePostDismiss() {
        return new Runnable() {
            @Override
            public void run() {
                hideWindowBackgroundView();

                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
    }

    private void showWindowBackgroundView(boolean animationEnabled) {
        Activity baseActivity = getActivity();
        if (baseActivity == null) {
            return;
        }

        FrameLayout parentFrame = findParentFrame();
        if (parentFrame == null) {
            return;
        }

        // The background view is created once, hidden, and reused; later calls only change its
        // visibility.
        if (findWindowBackgroundView(parentFrame) == null) {
            // 背景を加える
            addWindowBackgroundView(baseActivity, parentFrame);
        }

        FrameLayout windowBackgroundView = findWindowBackgroundView(parentFrame);
        // If the background is already visible, no second fade starts.
        if (windowBackgroundView.getVisibility() == View.VISIBLE) {
            return;
        }

        // 背景を表示する
        if (animationEnabled) {
            Animation animation = createShowAnimation(windowBackgroundView);
            windowBackgroundView.startAnimation(animation);
        } else {
            windowBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWindowBackgroundView() {
        FrameLayout parentFrame = findParentFrame();
        if (parentFrame == null) {
            return;
        }

        View windowBackgroundView = parentFrame.findViewById(R.id.popupWindowBackground);
        // A missing background, or one already gone, leaves nothing to hide.
        if (windowBackgroundView == null  || windowBackgroundView.getVisibility() == View.GONE) {
            return;
        }

        if (dismissAnimationEnabled) {
            Animation animation = createDismissAnimation(windowBackgroundView);
            windowBackgroundView.startAnimation(animation);
        } else {
            windowBackgroundView.setVisibility(View.GONE);
        }
    }

    private void addWindowBackgroundView(Activity baseActivity, FrameLayout parentFrame) {
        FrameLayout backgroundView = findWindowBackgroundView(parentFrame);
        if (backgroundView != null) {
            return;
        }

        backgroundView = new FrameLayout(baseActivity);
        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView.setId(R.id.popupWindowBackground);
        // Clicks on the background reach onClick, which dismisses the popup with a fade-out.
        backgroundView.setOnClickListener(this);

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(baseActivity, R.color.colorBackground));
        // Before Jelly Bean only setBackgroundDrawable exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            backgroundView.setBackgroundDrawable(colorDrawable);
        } else {
            backgroundView.setBackground(colorDrawable);
        }

        // Added hidden so that showWindowBackgroundView decides how it appears.
        backgroundView.setVisibility(View.GONE);
        parentFrame.addView(backgroundView);
    }

    private void removeWindowBackgroundView() {
        FrameLayout parentFrame = findParentFrame();
        if (parentFrame == null) {
            return;
        }

        // 背景を削除する
        FrameLayout windowBackgroundView = findWindowBackgroundView(parentFrame);
        if (windowBackgroundView == null) {
            return;
        }

        parentFrame.removeView(windowBackgroundView);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            windowBackgroundView.setBackgroundDrawable(null);
        } else {
            windowBackgroundView.setBackground(null);
        }
    }

    private FrameLayout findWindowBackgroundView(FrameLayout parentFrame) {
        return (FrameLayout)parentFrame.findViewById(R.id.popupWindowBackground);
    }

    private Animation createShowAnimation(final View windowBackgroundView) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(ANIMATION_DURATION);

        // Visibility is switched on as the fade starts, so the view first appears at alpha 0.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                windowBackgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // doNothing()
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // doNothing()
            }
        });
        return animation;
    }

    private Animation createDismissAnimation(final View backgroundView) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(ANIMATION_DURATION);

        // The view is hidden only when the fade ends and stays VISIBLE until then.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // doNothing()
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // doNothing()
            }
        });
        return animation;
    }

    /**
     * Clears both dismissal flags; called at construction and after each show.
     */
    private void resetFlags() {
        dismissAnimationEnabled = false;
        isCalledDismissMethod = false;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
