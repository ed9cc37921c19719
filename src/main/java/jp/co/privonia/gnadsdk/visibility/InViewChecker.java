package jp.co.privonia.gnadsdk.visibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;

import jp.co.privonia.gnadsdk.common.AdUtils;
import jp.co.privonia.gnadsdk.common.SdkLogger;

/**
 * InViewChecker class This is a class to judge in-view
 */
public final class InViewChecker {

    /**
     * Log tag
     */
    public String tag = "GNSInViewCheck";

    /**
     * Last end zone visible status
     */
    public Boolean lastViewable = false;
    /**
     * Status switching flag
     */
    Boolean firstCheck = true;
    /**
     * Zone size range possession status
     */
    Boolean viewSizeStatus = false;
    /**
     * Visible display area ratio
     */
    float viewAbleRatio = 0;
    /**
     * Ad View to monitor
     */
    View view;
    /**
     * context
     */
    Context context;
    /**
     * Debug log output flag
     */
    private final Boolean debugEnabled = false;
    /**
     * The zone visible area proportion (percentage) that is regarded as in-view.
     */
    int inViewMinSizeProportion;
    /**
     * The zone visible area proportion (percentage) that is regarded as out of view.
     */
    int outViewMinSizeProportion;
    /**
     * SdkLogger class for output of log files, etc.
     */
    public SdkLogger logger;
    /**
     * View visibility event listener
     */
    public ViewabilityListener listener = null;
    /**
     * Handler that repeats the in-view check
     */
    public Handler handler;

    /**
     * Constructor
     *
     * @param context  context
     * @param view     View
     * @param logger   SdkLogger class for log output, etc.
     */
    public InViewChecker(Context context, View view, SdkLogger logger) {
        // Secure the objects passed as arguments
        this.context = context;
        this.view = view;
        this.logger = logger;
        // This logs the 50% default before it is applied.
        this.logger.logAtDebug(4, tag,
                "GNSInViewCheck inViewMinSizeProportion(Ratio)=" + (int) (0.5f * 100));
        // In-view must be set first, because setOutViewDisplayRatio caps the out-of-view value at
        // inViewMinSizeProportion. In the reverse order the cap would still be 0 and out-of-view
        // would stay 0.
        setInViewDisplayRatio(0.5f);
        setOutViewDisplayRatio(0.5f);
        // Checking starts on construction. new Handler() binds to the calling thread's Looper, so
        // construct this on a thread that has one, such as the UI thread.
        startInViewCheck();
    }

    /**
     * The process executed repeatedly to judge the in-view
     */
    public final Runnable inViewCheckTask = new Runnable() {
        // Each run reschedules itself 1000 ms later, whatever the outcome.
        @Override
        public void run() {
            {
                // A detached view, or one with a non-visible ancestor, counts as out of view.
                Boolean isViewableFlg = false;

                logMessage("===================inViewCheck===================");

                // Advertising View exists
                if (view.getParent() != null && view.getRootView() != null) {
                    //★★★★★ Viewability acquisition starts from here! ★★★★★
                    if (isViewVisible(view)) {

                        // The view size and the visible rectangle are both in dp, so their areas
                        // can be compared.
                        int viewWidth = AdUtils.pxToDp(view.getWidth(), context); //Obtain width.
                        int viewHeight = AdUtils.pxToDp(view.getHeight(), context); //Obtain height.

                        logMessage("viewWidth: " + String.valueOf(viewWidth));
                        logMessage("viewHeight: " + String.valueOf(viewHeight));

                        // If width and height are both greater than zero.
                        if (viewWidth > 0 && viewHeight > 0) {
                            Rect globalVisibleRect = new Rect();

                            //Obtain the visible rectangle of the visible area of the displayed view.
                            // If the visible rectangle cannot be obtained, in-view is judged to be false.
                            if (view.getGlobalVisibleRect(globalVisibleRect) != true) {
                                logViewState("isViewSizeStatus = false: getGlobalVisibleRect is false", true);
                                viewSizeStatus = false;
                            } else {
                                // If visible display is possible

                                int globalVisibleRectTop = AdUtils.pxToDp(globalVisibleRect.top, context);       // Get the top position of the visible area.
                                int globalVisibleRectBottom = AdUtils.pxToDp(globalVisibleRect.bottom, context); // Get the bottom position of the visible area.
                                int globalVisibleRectLeft = AdUtils.pxToDp(globalVisibleRect.left, context);     // Get the left position of the visible area.
                                int globalVisibleRectRight = AdUtils.pxToDp(globalVisibleRect.right, context);   // Get the right position of the visible area.

                                logMessage("globalVisibleRectTop: " + String.valueOf(globalVisibleRectTop));
                                logMessage("globalVisibleRectBottom: " + String.valueOf(globalVisibleRectBottom));
                                logMessage("globalVisibleRectLeft: " + String.valueOf(globalVisibleRectLeft));
                                logMessage("globalVisibleRectRight: " + String.valueOf(globalVisibleRectRight));

                                logMessage("viewAbleWidth Check is true");

                                // Example: a 320x50 dp view is 16000. A visible rect of 320x30 is
                                // 9600. With a 50% threshold the minimum is 8000, so the view is
                                // in view and the ratio is 0.6.
                                int viewAbleSize = (globalVisibleRectBottom - globalVisibleRectTop) * (globalVisibleRectRight - globalVisibleRectLeft); //Calculate viewAbleSize.
                                int viewSize = viewWidth * viewHeight;

                                // Set the range of the zone size that is regarded as in-view with the amount of pixels.
                                int viewAbleMinSize = (int) (inViewMinSizeProportion * viewSize * 0.01);
                                // Set the range of the zone size that is regarded as out of view with the amount of pixels.
                                int viewUnAbleMinSize = (int) (outViewMinSizeProportion * viewSize * 0.01);

                                logMessage("viewAbleSize: " + String.valueOf(viewAbleSize));
                                logMessage("viewAbleMinSize: " + String.valueOf(viewAbleMinSize));
                                logMessage("viewUnAbleMinSize: " + String.valueOf(viewUnAbleMinSize));

                                float viewAbleRatios = (float) viewAbleSize / (float) viewSize;
                                viewAbleRatio = viewAbleRatios;
                                // The ratio is capped at 1 even if the visible rectangle measures
                                // larger than the view.
                                if (viewAbleRatio > 1) {
                                    viewAbleRatio = 1.f;
                                }
                                logMessage("viewAbleRatio: " + viewAbleRatio);

                                /*
                                 * While the size range is FALSE:
                                 *   visible area size >= in-view minimum size
                                 * → Size range TRUE judgment
                                 *
                                 * While the size range is TRUE:
                                 *   visible area size < out-of-view minimum size
                                 * → Size range FALSE judgment
                                 */
                                if (!viewSizeStatus && viewAbleSize >= viewAbleMinSize) {
                                    logViewState("isViewSizeStatus = true", false);
                                    viewSizeStatus = true;
                                } else if (viewSizeStatus && viewAbleSize < viewUnAbleMinSize) {
                                    // Between viewUnAbleMinSize and viewAbleMinSize the previous
                                    // state is kept. With both at the 50% default there is no gap.
                                    viewSizeStatus = false;
                                }
                            }
                            // If width and height are zero or less
                        } else {
                            logViewState("isViewSizeStatus = false: AdSize is 0dp", true);
                            viewSizeStatus = false;
                            // The SDK size is zero, has not been drawn, can not see the SDK
                        }
                        // viewSizeStatus carries over between runs, which is what makes the two
                        // thresholds work.
                        isViewableFlg = viewSizeStatus;
                    }
                }
                logMessage("IsViewableFlg = " + isViewableFlg);
                // only if previous view ability changed or this is first time viewability is checked
                if (lastViewable != isViewableFlg || firstCheck) {
                    // Notify by View visible status changed event
                    if (listener != null) {
                        // Do not change the previous Viewability unless the notification is successful.
                        if (listener.onViewableChanged(isViewableFlg)) {
                            // The state advances only when the listener returns true. A declined
                            // notification is therefore retried on every tick.
                            firstCheck = false;
                            lastViewable = isViewableFlg;
                        }
                    } else {
                        // With no listener this warning repeats every tick until a notification is
                        // accepted.
                        logger.log(5,
                                tag,
                                "GNSInViewCheckListener is null");
                    }
                }
                // Recursive call timer restart is performed in 1000ms.
                handler.postDelayed(this, 1000);
            }
        }

    };

    /**
     * Method to change the in-view range ratio
     *
     * @param inViewDisplayRatio The area ratio to be considered in-view (0 <= ratio <= 1)
     */
    private void setInViewDisplayRatio(float inViewDisplayRatio) {
        logger.logAtDebug(4,
                tag,
                "setInViewDisplayRatio inViewDisplayRatio=" + inViewDisplayRatio);
        // The ratio is truncated to a whole percent, e.g. 0.555f gives 55.
        int tmpMinSizeProportion = (int) (inViewDisplayRatio * 100); //Getting in-view proportion
        logger.logAtDebug(4,
                tag,
                "setInViewDisplayRatio before mInViewMinSizeProportion(Ratio)=" + String.valueOf(tmpMinSizeProportion));
        // Out-of-range values fall back to default: 50
        if (tmpMinSizeProportion > 100) {
            logger.logAtDebug(5,
                    tag,
                    "setInViewDisplayRatio (Out of range) 100 < mInViewMinSizeProportion(Ratio):" + tmpMinSizeProportion + " to default:50");
            // Out-of-range values reset to 50 rather than to the nearest bound, e.g. 1.5 gives 150
            // and then 50.
            tmpMinSizeProportion = 50;
        } else if (tmpMinSizeProportion < 0) {
            logger.logAtDebug(5,
                    tag,
                    "setInViewDisplayRatio (Out of range) 0 > mInViewMinSizeProportion(Ratio):" + tmpMinSizeProportion + " to default:50");
            tmpMinSizeProportion = 50;
        }

        logger.logAtDebug(4,
                tag,
                "setInViewDisplayRatio mInViewMinSizeProportion(Ratio)=" + tmpMinSizeProportion);

        inViewMinSizeProportion = tmpMinSizeProportion;

        // The out-of-view proportion must not exceed the in-view proportion
        if (outViewMinSizeProportion > inViewMinSizeProportion) {
            logger.logAtDebug(5,
                    tag,
                    "setInViewDisplayRatio (Conflict resolution) mOutViewMinSizeProportion(Ratio):" + outViewMinSizeProportion + " > mInViewMinSizeProportion(Ratio):" + inViewMinSizeProportion);
            setOutViewDisplayRatio(inViewMinSizeProportion);
        }
    }

    /**
     * Method to change the out of view range ratio
     *
     * @param outViewDisplayRatio The area ratio to be considered out of view (0 <= ratio <= 1)
     */
    private void setOutViewDisplayRatio(float outViewDisplayRatio) {
        logger.logAtDebug(4,
                tag,
                "setOutViewDisplayRatio outViewDisplayRatio=" + outViewDisplayRatio);
        int tmpMinSizeProportion = (int) (outViewDisplayRatio * 100);
        logger.logAtDebug(4,
                tag,
                "setOutViewDisplayRatio before outViewMinSizeProportion(Ratio)=" + String.valueOf(tmpMinSizeProportion));
        // Out-of-range values fall back to default: 50
        if (tmpMinSizeProportion > 100) {
            logger.logAtDebug(5,
                    tag,
                    "setOutViewDisplayRatio (Out of range) 100 < outViewMinSizeProportion(Ratio):" + tmpMinSizeProportion + " to default:50");
            tmpMinSizeProportion = 50;
        } else if (tmpMinSizeProportion < 0) {
            logger.logAtDebug(5,
                    tag,
                    "setOutViewDisplayRatio (Out of range) 0 > outViewMinSizeProportion(Ratio):" + tmpMinSizeProportion + " to default:50");
            tmpMinSizeProportion = 50;
        }

        // This keeps outViewMinSizeProportion at or below inViewMinSizeProportion, so the
        // out-of-view threshold never exceeds the in-view one.
        if (tmpMinSizeProportion > inViewMinSizeProportion) {
            logger.logAtDebug(5,
                    tag,
                    "setOutViewDisplayRatio (Conflict resolution) outViewMinSizeProportion(Ratio):" + tmpMinSizeProportion + " > InViewMinSizeProportion(Ratio):" + inViewMinSizeProportion);
            outViewMinSizeProportion = inViewMinSizeProportion;
        } else {
            outViewMinSizeProportion = tmpMinSizeProportion;
        }
        logger.logAtDebug(4,
                tag,
                "setOutViewDisplayRatio mOutViewMinSizeProportion(Ratio)=" + outViewMinSizeProportion);
    }

    //Start inView timer
    public final void startInViewCheck() {
        // Calling this again while a handler exists does nothing. Resetting firstCheck makes the
        // first run notify the listener even when the result is false.
        if (handler == null) {
            logger.log(4,
                    tag,
                    "startInViewCheckTimer");
            firstCheck = true;
            handler = new Handler();
            // post runs the first check on a later looper turn. A listener set right after
            // construction on the same thread is therefore in place for it.
            handler.post(inViewCheckTask);
        }
    }

    /**
     * Checks whether the view and all of its parent Views are visible
     *
     * @param fromView View
     * @return Whether it was visible (display state of all parent View)
     */
    final Boolean isViewVisible(View fromView) {

        // View parent status
        int currentViewStatus = fromView.getVisibility();
        // 0 is View.VISIBLE. INVISIBLE and GONE end the walk with false.
        if (currentViewStatus == 0) {
            // Parent View exists
            ViewParent tmpParentView = fromView.getParent();
            // The walk stops at the first parent that is not a View, which is the top of the view
            // hierarchy.
            if (tmpParentView != null && tmpParentView instanceof View) {
                // Branch of isViewVisible status of parent View.If this is not FALSE it will be true.
                return isViewVisible((View) tmpParentView);
            } else {
                return true; // All parent View is confirmed by VISIBLE, so TRUE returns
            }
        } else {
            return false; // View is not visible (INVISIBLE, GONE), so FALSE is returned immediately
        }
    }

    /**
     * Method to output log under condition
     *
     * @param logMessage Log message
     */
    final void logMessage(String logMessage) {

        // debugEnabled is final false, so these messages are never logged.
        if (debugEnabled) {
            // Output log
            logger.log(4,
                    tag,
                    logMessage);
        }
    }

    /**
     * Method to output a view state log under condition
     *
     * @param logMessage      Log message
     * @param isViewAbleLevel View status
     */
    final void logViewState(String logMessage, Boolean isViewAbleLevel) {
        // Log only when the viewability is about to change, or on the first check
        if (debugEnabled || isViewAbleLevel == this.lastViewable || this.firstCheck) {
            // When isViewAbleLevel equals lastViewable, the new state differs from the last
            // reported one, e.g. a "false" reason is logged while lastViewable is true.
            logger.log(4,
                    tag,
                    logMessage);
        }
    }

}
