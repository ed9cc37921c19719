/*
 * Runs a full-screen rewarded video ad. It reads a RewardAdConfiguration from the launching intent
 * or from saved state, builds a layered view tree of video, end-credit image and overlay controls,
 * and plays the ad media while reporting VAST progress events (impression, start, quartiles,
 * complete) to the RewardVastAd. Each user-visible step (play, mute, click, replay, close, cancel,
 * failure) is broadcast through RewardAdManagerBroadcastReceiver, tagged with mBroadcastId. The
 * flags mIsShowEndCredits and mIsShowDialog are shared by the click handlers, lifecycle methods
 * and video callbacks, and they decide whether play() resumes video, re-shows the end screen or
 * waits on the cancel dialog. onCreate must register the screen receiver and build the layout
 * before startAd; onResume takes audio focus and plays, and onPause pauses, records the position
 * and releases focus and the keep-screen-on flag.
 */
package com.nordelin.ads.reward;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;
import com.nordelin.ads.vast.VastEventState;
import com.nordelin.ads.vast.VastVideoDownloadTask;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.CacheService;
import com.nordelin.common.HttpGetImageViewBitmapTask;
import com.nordelin.common.Log;
import com.nordelin.common.util.Strings;

import java.io.File;

/**
 * Serves as the RewardVideoView listener, so the playback callbacks (prepared, progress,
 * completion, replay start, play update, error) drive both the VAST event state and the switch
 * between playback controls and the end-credit overlay.
 */
public class RewardAdActivity extends Activity 
implements RewardVideoView.VideoViewListener {

    // Keys and image URLs
    private final static String ENDCREDITS_KEY              = "com.nordelin.ads.reward.EndCredits";
    /**
     * Bundle key under which the open-or-closed state of the cancel dialog survives recreation, so
     * onPlayUpdate can reopen the dialog.
     */
    private final static String REWARD_DIALOG_KEY           = "com.nordelin.ads.reward.RewardDialogKey";
    /**
     * The close image is fetched asynchronously; when the fetch fails, showEndCredits uses the
     * locally drawn cross button (mCloseButton2) instead.
     */
    private final static String IMAGE_CLOSE_BUTTON_URL      = "http://cdn.adserver.example/ui/uvat-2.x/close2.png";
    private final static String IMAGE_REPLAY_BUTTON_URL     = "http://cdn.adserver.example/ui/uvat-2.x/repeat2.png";

    /**
     * Size in dp, converted with the display density in initLayout; at density 2.0 the countdown
     * circle is 60 px square.
     */
    private final static int COUNTDOWN_CONTROL_SIZE     = 30;
    private final static int COUNTDOWN_MARGIN           = 5;
    /**
     * Zero, so the countdown digits get no padding inside their circle.
     */
    private final static int COUNTDOWN_PADDING          = 0;

    /**
     * Margin in dp around the link text; initLayout scales it by both density and the screen-size
     * scale.
     */
    private final static int LINKTEXT_MARGIN            = 5;
    private final static int LINKTEXT_PADDING           = 5;

    private final static int BUTTON_CONTROL_SIZE        = 30;
    /**
     * Margin and padding in dp applied by createImageButton to every image button.
     */
    private final static int BUTTON_MARGIN              = 5;
    private final static int BUTTON_PADDING             = 5;
    /**
     * Stroke width in raw pixels, not density-scaled, used both for the fallback button's oval
     * outline and for its cross mark.
     */
    private final static int BUTTON_MARK_STROKE         = 2;


    /**
     * A GradientDrawable that can paint a mark over its own shape; initLayout uses it to draw the
     * fallback close button when the close image is unavailable.
     */
    class ControlDrawable extends android.graphics.drawable.GradientDrawable{

        /**
         * With NONE the drawable renders exactly like a plain GradientDrawable.
         */
        private int mMark = NONE;
        private int mMarkColor;
        private int mMarkStroke;

        public static final int NONE = -1;
        public static final int CROSS = 0;

        public ControlDrawable() {
        }

        /**
         * Only stores the mark settings; they take effect at the next draw.
         */
        public void setMark(int mark, int color,int stroke) {
            mMark = mark;
            mMarkColor = color;
            mMarkStroke = stroke;
        }

        @Override
        @TargetApi(21)
        public void draw(Canvas canvas) {
            // The shape is drawn first so the cross lands on top of the filled oval.
            super.draw(canvas);
            if (mMark == CROSS) {
                int w = canvas.getWidth();
                int h = canvas.getHeight();

                // The division is integer division done before the float conversion, so a 100 px
                // canvas gives 33; on a 90 px canvas the strokes run from (30,30) to (60,60) and
                // from (60,30) to (30,60), forming an X over the middle third.
                float pw = (w / 3);
                float ph = (h / 3);

                Path p = new Path();

                p.moveTo( pw, ph);
                p.lineTo( w - pw, h - ph);

                p.moveTo( w - pw, ph);
                p.lineTo( pw, h - ph);
                p.close();

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(mMarkColor);
                paint.setStrokeWidth(mMarkStroke);
                paint.setStyle(Paint.Style.STROKE);
                // Round caps and joins keep the short strokes from looking clipped at small button
                // sizes.
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                canvas.drawPath(p, paint);
            }
        }
    }

    /**
     * Shared by the full-screen clickable area and the link text, so one handler decides between
     * opening the ad and resuming playback.
     */
    class OnClickThroughAdListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // The link text always triggers a click-through, while the clickable area does so only
            // while the end credits are showing; during playback a tap on the area calls play()
            // instead.
            if ((view instanceof TextView) ||
                    (mIsShowEndCredits == true)) {
                // The click broadcast is sent only when clickThrough reports that it handled the
                // click.
                if (mVastAd.clickThrough(RewardAdActivity.this)) {
                    RewardAdManagerBroadcastReceiver.broadcastAction(RewardAdActivity.this, mBroadcastId,"com.nordelin.action.reward.click");
                }
            } else {
                // case of video playing, starting or replaying, pause, resume

                play();
            }
        }
    }

    /**
     * Bound to the button visible while sound is on, so a tap announces the mute and then silences
     * the video.
     */
    class OnSoundOffListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RewardAdManagerBroadcastReceiver.broadcastAction(RewardAdActivity.this, mBroadcastId,"com.nordelin.action.reward.mute");
            mute();
        }
    }

    /**
     * Bound to the button visible while muted; it announces the unmute and then restores volume.
     */
    class OnSoundOnListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RewardAdManagerBroadcastReceiver.broadcastAction(RewardAdActivity.this, mBroadcastId,"com.nordelin.action.reward.unmute");
            unmute();
        }
    }

    class OnReplayListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            replay();
        }
    }

    /**
     * Used by both close button variants; the close broadcast goes out before the activity
     * finishes.
     */
    class OnCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RewardAdManagerBroadcastReceiver.broadcastAction(RewardAdActivity.this, mBroadcastId,"com.nordelin.action.reward.close");
            closeActivity();
        }
    }

    /**
     * Returning true consumes the long press, so holding the clickable area or link text neither
     * clicks through nor resumes playback.
     */
    class OnLongClickDisableListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }
    /**
     * Focus changes are ignored; the listener exists so requestAudioFocus and abandonAudioFocus
     * receive the same instance.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };


    /**
     * Tracks the lock screen. SCREEN_OFF marks the screen as locked, and USER_PRESENT (after
     * unlock) resumes playback only if the activity is in the foreground; this matters because
     * onResume skips play() while mIsLockScreen is set.
     */
    BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_USER_PRESENT.equals(action)) {
                if (mIsLockScreen) {
                    if (mIsVisible) {
                        play();
                    }
                }
                // Cleared on every USER_PRESENT, locked or not, so a later onResume plays
                // normally.
                mIsLockScreen = false;
            } else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                mIsLockScreen = true;
            }
        }
    };

    /**
     * Identifier attached to every broadcast so the receiving manager can match events to this ad;
     * it is -1 when the intent lacks the extra.
     */
    private long                            mBroadcastId;
    private RewardAdConfiguration           mAdConfiguration;
    private RewardVastAd                    mVastAd;
    private PlacementInfo                   mPlacementInfo;

    private RewardVideoView                 mVideoView;
    private FrameLayout                     mClickableArea;

    private ImageView                       mEndCreditImage;
    /**
     * Set once the end-credit bitmap has been decoded, and used by setEndCreditImage to skip
     * decoding it again.
     */
    private String                          mEndCreditImageUrl;
    private ImageView                       mCloseButton;
    /**
     * The drawn cross button, shown in place of mCloseButton when the close image did not load.
     */
    private ImageView                       mCloseButton2;
    private ImageView                       mReplayButton;
    private TextView                        mLinkText;
    private TextView                        mCountDownText;
    private FrameLayout                     mSoundButtonArea;
    private ImageView                       mSoundOffButton;
    private ImageView                       mSoundOnButton;

    /**
     * True from showEndCredits until hideEndCredits; it is saved in the instance state so a
     * recreated activity returns to the end screen instead of replaying.
     */
    private boolean                         mIsShowEndCredits;

    /**
     * Set by startAd only when the ad supplies link text; showEndCredits shows the link only if it
     * is true.
     */
    private boolean                         mIsShowLinkText;
    /**
     * Selects the fallback cross; the close-image listener clears it when the image loads.
     */
    private boolean                         mIsShowCloseButton2;

    /**
     * True only between a successful onResume and onPause, so the screen receiver never starts
     * playback in the background.
     */
    private boolean                         mIsVisible;
    private boolean                         mIsLockScreen;
    /**
     * Starts at 0 (AUDIOFOCUS_REQUEST_FAILED), so stopAudioFocus abandons focus only after a
     * request was actually granted.
     */
    private int                             mAudioFocusResult;

    /**
     * Opt-in from the host app's manifest metadata; when false, the back key does nothing until
     * the video completes.
     */
    private boolean                         mUserCancelEnable;
    private String                          mAlertDialogText;
    private String                          mAlertDialogOK;
    private String                          mAlertDialogCANCEL;

    /**
     * Non-null while the cancel dialog is open; showDialog uses it to avoid stacking a second
     * dialog.
     */
    private AlertDialog mDlg;
    private boolean     mIsShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Log level is set first so the failure paths below are logged at the configured level.
        Log.initLogLevel(RAManager.getRamEnv(), RAManager.isDebugMode());

        // Hide the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Enable hardware acceleration
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Must run before setContentView, which initLayout calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registered before any early return; onDestroy unregisters it on every path.
        registerBroadcastReceiver();

        Intent intent;

        // Saved state takes priority over the intent; the end-credit and dialog flags can only be
        // restored from the bundle, so a fresh launch resets both.
        if (savedInstanceState != null) {
            mAdConfiguration = (RewardAdConfiguration) savedInstanceState.getSerializable("AD_CONFIGURATION");
            mBroadcastId = (long) savedInstanceState.getLong("com.nordelin.ads.AdManagerBroadcastIdentifier");
            mIsShowEndCredits = (boolean) savedInstanceState.getBoolean(ENDCREDITS_KEY);
            mIsShowDialog = (boolean) savedInstanceState.getBoolean(REWARD_DIALOG_KEY);
        } else {
            intent = getIntent();
            if (intent != null) {
                mAdConfiguration = (RewardAdConfiguration) intent.getSerializableExtra("AD_CONFIGURATION");
                mBroadcastId = (long) intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1);
            }
            mIsShowEndCredits = false;
            mIsShowDialog     = false;
        }

        ///////////////////////////////////////////
        // disk cache initialize
        if (!CacheService.initializeDiskCache(this)) {
            // Fails before any layout exists; failed() broadcasts the error and finishes, because
            // every later cache path lookup depends on this disk cache.
            failed(new RewardError(3002, ErrorCode.CACHE_SERVICE_ERROR));
            return;
        }

        // Reset so a granted result from a previous instance never leaks into this one.
        mAudioFocusResult = 0;

        ///////////////////////////////////////////
        if (mAdConfiguration == null) {
            // It is abnormal processing
            failed(new RewardError(9999, ErrorCode.UNSPECIFIED));
            return;
        }

        mVastAd = mAdConfiguration.getVastAd();
        // Only reward-type ads are played here; any other type is reported as a failure.
        if (!mVastAd.isRewardType()) {
            // If it is not Reward
            failed(new RewardError(3999, ErrorCode.NOT_REWARD_TYPE));
            return;
        }
        mPlacementInfo = mAdConfiguration.getPlacementInfo();
        // Sound starts enabled on every creation, so onPrepared unmutes and the mute and unmute
        // methods only report real changes.
        mPlacementInfo.setSoundEnabled(true);

        mUserCancelEnable = false;
        mAlertDialogText = null;
        mAlertDialogOK = null;
        mAlertDialogCANCEL = null;

        PackageManager packageManager = getPackageManager();
        String        packageName = getPackageName();

        // Any exception, including a missing metadata bundle, leaves cancelling disabled.
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai.metaData.containsKey("nordelin_cancel_enable")) {
                mUserCancelEnable = ai.metaData.getBoolean("nordelin_cancel_enable", false);
            }
        } catch (Exception e) {
        }

        // The dialog strings are looked up by name in the host app; getIdentifier returns 0 for a
        // missing name, and then the built-in defaults below are used.
        if (mUserCancelEnable) {
            Resources res = getResources();
            int alert_text_id   = res.getIdentifier("nordelin_alert_text", "string", packageName);
            int alert_ok_id     = res.getIdentifier("nordelin_alert_ok", "string", packageName);
            int alert_cancel_id = res.getIdentifier("nordelin_alert_cancel", "string", packageName);

            if (alert_text_id != 0) {
                try { mAlertDialogText = res.getString(alert_text_id); } catch (Exception e) {}
            }
            if (alert_ok_id != 0) {
                try { mAlertDialogOK = res.getString(alert_ok_id); } catch (Exception e) {}
            }
            if (alert_cancel_id != 0) {
                try { mAlertDialogCANCEL = res.getString(alert_cancel_id); } catch (Exception e) {}
            }
            // Empty or missing resources fall back to fixed default message and button labels.
            if (Strings.isNullOrEmpty(mAlertDialogText)) mAlertDialogText = "再生を中止するとインセンティブが受け取れません。よろしいですか？";
            if (Strings.isNullOrEmpty(mAlertDialogOK)) mAlertDialogOK = "OK";
            if (Strings.isNullOrEmpty(mAlertDialogCANCEL)) mAlertDialogCANCEL = "Cancel";
        }

        // The layout must exist first, because startAd writes the video URL and link text into
        // views it creates.
        initLayout();
        startAd();
    }

    /**
     * Stacks three full-size layers in a black root: the video, the end-credit image, and a
     * vertical control column (top bar, clickable middle area, bottom bar). The overlay buttons
     * start invisible; showEndCredits and hideEndCredits later switch between the playback
     * controls and the end-screen controls.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initLayout() {

        ////////////////////////////
        // Root layout
        FrameLayout rootLayout = new FrameLayout(this);
        // Disabling motion-event splitting keeps a multi-finger touch from reaching two controls
        // at once.
        rootLayout.setMotionEventSplittingEnabled(false);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Blocking focus for descendants keeps keyboard and D-pad focus away from the overlay
        // controls.
        rootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        ////////////////////////////
        //----Video packaging Start----
        // Video surface View
        mVideoView = new RewardVideoView(this);
        mVideoView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mVideoView.setVideoViewListener(this);

        // Video place layout
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        rootLayout.addView(mVideoView,lp);

        //View that corresponds to background image of the end roll
        mEndCreditImage = new ImageView(this);
        mEndCreditImage.setVisibility(View.INVISIBLE);
        mEndCreditImage.setBackgroundColor(Color.BLACK);

        // The same match-parent layout params are reused, so when visible the end-credit image
        // fully covers the video.
        rootLayout.addView(mEndCreditImage,lp);

        // control area layout
        // Add a clickable area
        LinearLayout controlLayout = new LinearLayout(this);
        controlLayout.setOrientation(LinearLayout.VERTICAL);

        // Added last so the controls are drawn above both the video and the end-credit image.
        rootLayout.addView(controlLayout, lp);

        // Top layout
        FrameLayout topLayout = new FrameLayout(this);
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        // The top bar only wraps its content: the countdown and the close buttons.
        controlLayout.addView(topLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        // Clickable area
        mClickableArea = new FrameLayout(this);
        mClickableArea.setBackgroundColor(Color.TRANSPARENT);
        mClickableArea.setVisibility(View.VISIBLE);
        mClickableArea.setOnClickListener(new OnClickThroughAdListener());
        mClickableArea.setOnLongClickListener(new OnLongClickDisableListener());

        // Zero height with weight 1 lets the clickable area take all height left between the top
        // and bottom bars.
        LinearLayout.LayoutParams llp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        llp.weight = 1;
        controlLayout.addView(mClickableArea,llp);

        // Bottom layout
        FrameLayout bottomLayout = new FrameLayout(this);
        bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        controlLayout.addView(bottomLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // End roll
        //// Close button can be visible
        Resources r = getResources();
        float density = r.getDisplayMetrics().density;

        // Create a right end close button image view
        mCloseButton = createImageButton(Gravity.END|Gravity.TOP, IMAGE_CLOSE_BUTTON_URL, new HttpGetImageViewBitmapTask.HttpGetImageViewBitmapTaskListener(){
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    mIsShowCloseButton2 = false;
                } else {
                    mIsShowCloseButton2 = true;
                }
            }
        });
        mCloseButton.setVisibility(View.INVISIBLE);
        mCloseButton.setOnClickListener(new OnCloseListener());
        topLayout.addView(mCloseButton);
        // Starts true, so the drawn cross is chosen unless the image listener reports a successful
        // load.
        mIsShowCloseButton2 = true;

        // close2 button
        mCloseButton2 = new ImageView(this);

        // A half-transparent black oval with a white outline and a white X, matching the style of
        // the countdown circle.
        RewardAdActivity.ControlDrawable cross = new RewardAdActivity.ControlDrawable();
        cross.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        cross.setColor(Color.argb(128,0,0,0));
        cross.setStroke(BUTTON_MARK_STROKE,0xFFFFFFFF);
        cross.setMark(ControlDrawable.CROSS,0xFFFFFFFF,BUTTON_MARK_STROKE);
        mCloseButton2.setImageDrawable(cross);
        mCloseButton2.setVisibility(View.INVISIBLE);
        mCloseButton2.setOnClickListener(new OnCloseListener());
        // Reuses the close button's params, so the cross takes the same size, top-end position and
        // margins.
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)mCloseButton.getLayoutParams();
        topLayout.addView(mCloseButton2,lp1);

        mReplayButton = createImageButton(Gravity.START|Gravity.BOTTOM, IMAGE_REPLAY_BUTTON_URL,null);
        mReplayButton.setVisibility(View.INVISIBLE);
        mReplayButton.setOnClickListener(new OnReplayListener());
        bottomLayout.addView(mReplayButton);

        // Create a sound button layout
        mSoundButtonArea = new FrameLayout(this);
        mSoundButtonArea.setBackgroundColor(Color.TRANSPARENT);
        mSoundButtonArea.setVisibility(View.INVISIBLE);
        // Shares the bottom-start corner with the replay button; the sound buttons show only
        // during playback and replay only during end credits, so they never appear together.
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START|Gravity.BOTTOM;
        mSoundButtonArea.setLayoutParams(lp);
        bottomLayout.addView(mSoundButtonArea,lp);

        //createMuteButton
        mSoundOffButton = createImageButton(Gravity.CENTER, "http://cdn.adserver.example/ui/uvat-2.x/soundon.png",null);
        mSoundOffButton.setVisibility(View.INVISIBLE);
        mSoundOffButton.setOnClickListener(new OnSoundOffListener());
        mSoundButtonArea.addView(mSoundOffButton);

        mSoundOnButton = createImageButton(Gravity.CENTER, "http://cdn.adserver.example/ui/uvat-2.x/soundoff.png",null);
        mSoundOnButton.setVisibility(View.INVISIBLE);
        mSoundOnButton.setOnClickListener(new OnSoundOnListener());
        mSoundButtonArea.addView(mSoundOnButton);


        // Create link layout
        mIsShowLinkText = false;
        mLinkText = new TextView(this);
        mLinkText.setTextColor(Color.WHITE);

        DisplayMetrics metrics = r.getDisplayMetrics();

        // Text is scaled from the shorter screen side against 480 px; on 1080x1920 this gives d =
        // 1080, scale 2.25 and 33.75 px text, while a side of 200 px or less keeps scale 1 and a
        // 12 sp size.
        float scale = 1.0f;
        float d = Math.min(metrics.widthPixels,metrics.heightPixels);
        if (d > 200.0f) {
            scale = d / 480;
            mLinkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15.0f * scale);
        } else {
            mLinkText.setTextSize(12);
        }
        
        // Horizontal padding is double the vertical padding; at density 3 this is 30 px left and
        // right and 15 px top and bottom.
        int linkTextPadding =  (int) Math.floor(LINKTEXT_PADDING * density);
        mLinkText.setPadding(linkTextPadding * 2, linkTextPadding, linkTextPadding * 2, linkTextPadding);
        mLinkText.setGravity(Gravity.CENTER);
        mLinkText.setVisibility(View.INVISIBLE);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setColor(Color.argb(128, 0, 0, 0));
        gd2.setStroke(1, 0xFFFFFFFF);
        // The corner radius follows the same scale as the text, so the rounded box keeps its
        // proportions.
        gd2.setCornerRadius( 7.5f * scale);

        mLinkText.setBackgroundDrawable(gd2);
        mLinkText.setOnClickListener(new OnClickThroughAdListener());
        mLinkText.setOnLongClickListener(new OnLongClickDisableListener());

        FrameLayout.LayoutParams linkTextLP =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linkTextLP.gravity = Gravity.RIGHT |Gravity.BOTTOM;

        // Margin combines density and scale; at density 3 and scale 2.25, floor(5 * 3 * 2.25) =
        // floor(33.75) = 33 px.
        int linkTextMargin = (int) Math.floor(LINKTEXT_MARGIN * density * scale);
        linkTextLP.setMargins(linkTextMargin, linkTextMargin, linkTextMargin, linkTextMargin);
        bottomLayout.addView(mLinkText, linkTextLP);

        //
        // Create countdown layout
        //
        mCountDownText = new TextView(this);
        mCountDownText.setTextColor(Color.WHITE);
        mCountDownText.setTextSize(14);
        int COUNTDOWN_pd =  (int) Math.floor(COUNTDOWN_PADDING * density);
        mCountDownText.setPadding(COUNTDOWN_pd, COUNTDOWN_pd, COUNTDOWN_pd, COUNTDOWN_pd);
        mCountDownText.setGravity(Gravity.CENTER);
        mCountDownText.setVisibility(View.INVISIBLE);

        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.OVAL);
        gd1.setColor(Color.argb(128, 0, 0, 0));
        gd1.setStroke(1, 0xFFFFFFFF);

        mCountDownText.setBackgroundDrawable(gd1);

        // Width and height are equal, so the oval background renders as a circle; at density 2
        // both are 60 px and the margin is 10 px.
        int countdownControlSize = (int) (COUNTDOWN_CONTROL_SIZE * density);
        int countdownMargin = (int) Math.floor(COUNTDOWN_MARGIN * density);
        FrameLayout.LayoutParams countDownLP =
                new FrameLayout.LayoutParams(countdownControlSize,
                        countdownControlSize);

        // Top-left, opposite the close buttons at the top-end corner.
        countDownLP.gravity = Gravity.LEFT |Gravity.TOP;
        countDownLP.setMargins(countdownMargin, countdownMargin, countdownMargin, countdownMargin);
        topLayout.addView(mCountDownText, countDownLP);

        //root view
        setContentView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and playback stopped before super.onDestroy; the dialog is
        // dismissed so it does not outlive the activity window.
        unregisterBroadcastReceiver();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (mDlg != null) {
            mDlg.dismiss();
            mDlg = null;
        }
        super.onDestroy();

        // The ad references are cleared last, after the view and dialog no longer need them.
        mVastAd = null;
        mPlacementInfo = null;
        mAdConfiguration = null;
    }

    /**
     * Back closes the ad only after the VAST state reaches COMPLETE. Before that, when cancelling
     * is enabled and no dialog is open, it pauses and asks for confirmation; otherwise the key is
     * ignored.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onBackPressed() {
        if (mVastAd.getVastEventState() == VastEventState.COMPLETE) {
            // reward completed state enable to ontouch back key
            // so broadcast close
            RewardAdManagerBroadcastReceiver.broadcastAction(RewardAdActivity.this, mBroadcastId, "com.nordelin.action.reward.close");
            closeActivity();
        }
        else if ((mUserCancelEnable) && (!mIsShowDialog)){
            // Pausing first records the current position, so choosing to continue resumes from the
            // same point.
            pause();
            showDialog();
        }
    }

    /**
     * Opens the cancel confirmation at most once at a time. The OK, Cancel and dismiss paths each
     * clear mDlg and mIsShowDialog before acting, so the next back press can open a fresh dialog.
     */
    private void showDialog() {
        if ((!mUserCancelEnable) || (mDlg != null)) return;

        // The keep-screen-on flag is dropped while the dialog waits, so the device may sleep.
        stopScreenKeep();

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(mAlertDialogText);
        // OK gives up the reward: the cancel broadcast is sent and the activity finishes.
        b.setPositiveButton(mAlertDialogOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsShowDialog = false;
                mDlg = null;

                RewardAdManagerBroadcastReceiver.broadcastAction(RewardAdActivity.this, mBroadcastId,"com.nordelin.action.reward.cancel");
                closeActivity();
            }
        });
        b.setNegativeButton(mAlertDialogCANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsShowDialog = false;
                mDlg = null;
                play();
            }
        });
        // Dismissing with back or an outside touch is handled like the negative button and resumes
        // playback.
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mIsShowDialog = false;
                mDlg = null;
                play();
            }
        });
        // The flag is set before show so that play() and onPlayUpdate treat the video as held by
        // the dialog.
        mIsShowDialog = true;
        mDlg = b.create();
        mDlg.show();
    }

    /**
     * These four values are the ones onCreate and onRestoreInstanceState read back under the same
     * keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("AD_CONFIGURATION", mAdConfiguration);
        outState.putLong("com.nordelin.ads.AdManagerBroadcastIdentifier", mBroadcastId);
        outState.putBoolean(ENDCREDITS_KEY, mIsShowEndCredits);
        outState.putBoolean(REWARD_DIALOG_KEY, mIsShowDialog);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate on recreation; it re-reads the same keys and, when a configuration
        // is present, derives mVastAd and mPlacementInfo from it again.
        super.onRestoreInstanceState(savedInstanceState);

        mAdConfiguration = (RewardAdConfiguration) savedInstanceState.getSerializable("AD_CONFIGURATION");
        mBroadcastId     = (long) savedInstanceState.getLong("com.nordelin.ads.AdManagerBroadcastIdentifier");
        mIsShowEndCredits = (boolean) savedInstanceState.getBoolean(ENDCREDITS_KEY);
        mIsShowDialog = (boolean) savedInstanceState.getBoolean(REWARD_DIALOG_KEY);

        if (mAdConfiguration != null){
            mVastAd = mAdConfiguration.getVastAd();
            mPlacementInfo = mAdConfiguration.getPlacementInfo();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Visibility is cleared first, so a USER_PRESENT broadcast after this point cannot restart
        // playback.
        mIsVisible = false;
        pause();
        stopAudioFocus();
        stopScreenKeep();
    }

    @Override
    protected void onResume() {
        // Focus is requested before playback starts in the same call.
        startAudioFocus();
        super.onResume();
        // When the resume broadcast reports false, the method returns early: mIsVisible stays
        // false and nothing plays.
        if (!RewardAdManagerBroadcastReceiver.broadcastAction(this, mBroadcastId, "com.nordelin.action.reward.resume")) {
            // Abnormal pattern: does not met the requirements such as forcing to stop
            Log.e(ErrorCode.MOVIE_FORCED_CLOSED);
            return;
        }
        mIsVisible = true;

        // On the lock screen playback waits; the screen receiver starts it after USER_PRESENT.
        if (!mIsLockScreen) {
            play();
        }

    }

    /////////////////////////////////////////
    // Private Method
    private void closeActivity() {
        // Pausing before finish stops audio while the activity is being torn down.
        if ((mVideoView != null) && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        finish();
    }

    private void startAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusResult = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void stopAudioFocus() {
        // Focus is abandoned only if the last request was granted.
        if (mAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(afChangeListener);
        }
    }


    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOffReceiver, filter);
    }

    private void unregisterBroadcastReceiver() {
        unregisterReceiver(mScreenOffReceiver);
    }

    /**
     * Cache key for the captured last video frame: the disk-cache path of the media file URL for
     * this inventory id, with ".jpg" appended.
     */
    private String getSeekEndImageKey() {
        return CacheService.getFilePathDiskCache(mVastAd.getBestMediaFileNetworkUrl(), mVastAd.getInvId()) + ".jpg";
    }

    /**
     * Returns false for a null or empty URL or when no ad is loaded; otherwise it checks whether
     * the cached file for the URL exists on disk.
     */
    private boolean isCacheFileExists(String imageUrl) {
        boolean isExists = false;
        if (imageUrl != null && imageUrl.length() > 0) {
            if (mVastAd != null) {
                File file = new File(CacheService.getFilePathDiskCache(imageUrl, mVastAd.getInvId()));
                isExists = file.exists();
            }
        }
        return isExists;
    }


    ////////////////////////////
    // Video View Listener
    @Override
    public void onAvailable() {
    }

    @Override
    public void onCompleted() {

        // complete() and the completed broadcast happen only when compareStateNext(COMPLETE)
        // allows it.
        if (mVastAd.compareStateNext(VastEventState.COMPLETE)) {
            //Completion
            mVastAd.complete();
            RewardAdManagerBroadcastReceiver.broadcastAction(this, mBroadcastId, "com.nordelin.action.reward.completed");
        }

        // Storing the full duration as the current time makes later pause and resume logic treat
        // the video as finished.
        mVastAd.setCurrentTime(mVideoView.getDuration());

        // End roll to display the image
        // After save the image of the end of the movie is not file
        boolean isCacheFile = isCacheFileExists(mVastAd.getEndCreditImageUrl());
        // The last frame is captured only when there is no downloaded end-credit image, and only
        // once per key, so a replay that ends again does not capture it twice.
        if (!isCacheFile) {
            // Not cache file
            String key = getSeekEndImageKey();
            if (!CacheService.containsKeyDiskCache(key, mVastAd.getInvId())) {
                // not cache image
                Bitmap bitmap = mVideoView.getCapture();
                if (!CacheService.putToDiskCache(key, mVastAd.getInvId(), bitmap)) {
                    Log.e(ErrorCode.CACHE_SERVICE_ERROR);
                }
            }
        }
        // The end screen is shown even when storing the capture fails; that failure is only
        // logged.
        showEndCredits();
    }


    @Override
    public void onPrepared() {
        // Applies the stored sound setting and seeks to the saved position, so a resumed or
        // recreated activity continues where it stopped.
        if (mPlacementInfo.isSoundEnabled()) {
            unmute();
        } else {
            mute();
        }
        mVideoView.seekTo((int) mVastAd.getCurrentTime());
    }

    @Override
    public void onError() {
        failed(new RewardError(9999, ErrorCode.UNSPECIFIED));
    }

    /**
     * Reports elapsed time, updates the countdown and advances the VAST events one step per tick.
     * With duration 30000 ms and position 22500 ms, the countdown shows (30000 - 22500) / 1000 =
     * 7, using integer division, and the ratio is 0.75, so thirdQuartile waits for a later tick
     * because the check is strictly greater.
     */
    @Override
    public void onProgress(int in_cur, int duration) {

        float cur = (float) in_cur;

        // progress
        float progressPercentage = cur / duration;
        mVastAd.setCurrentTime(cur);

        // current position Change
        if (duration > 0) {
            int timeLeft = (duration - in_cur)/1000;
            mCountDownText.setText(Integer.valueOf(timeLeft).toString());
        }

        // in order to rewind to just notify the start patterns that do not start
        VastEventState state = mVastAd.getVastEventState();
        // Impression and start are reported together, only once playback passes one second.
        if (state.compareTo(VastEventState.START) < 0) {
            if (in_cur > 1000) {
                mVastAd.impressions();
                mVastAd.start();
            }
        } else if (state == VastEventState.START && progressPercentage > 0.25) {
            mVastAd.firstQuartile();
        } else if (state == VastEventState.FIRST_QUARTILE && progressPercentage > 0.5) {
            mVastAd.midpoint();

        } else if (state == VastEventState.MIDPOINT && progressPercentage > 0.75) {
            mVastAd.thirdQuartile();
        } 
    }

    @Override
    public void onReplayStart() {
        // Rewinding resets the VAST state so the events fire again during the replay.
        mVastAd.rewind();
        hideEndCredits();

        RewardAdManagerBroadcastReceiver.broadcastAction(this, mBroadcastId, "com.nordelin.action.reward.replay");
    }

    /**
     * When the dialog flag is set, playback is paused again and the dialog reopened; this brings
     * the dialog back after recreation, when mIsShowDialog was restored but mDlg is null.
     */
    @Override
    public void onPlayUpdate() {
        if(mIsShowDialog) {
            mVideoView.pause();
            showDialog();
        }
    }

    /////////////////////////////
    // private method
    private void startAd() {
        // The video URL is set here; playback starts later from play() in onResume.
        mVideoView.setVideoURL(mVastAd.getBestMediaFileUrl());
        /////////////////////
        // VAST Extensions processing
        // Download EndCreditImage
        final String image_url = mVastAd.getEndCreditImageUrl();
        // The end-credit image is downloaded in the background only if it is not already cached;
        // the result is only logged, and setEndCreditImage later checks whether the file exists.
        if (!Strings.isNullOrEmpty(image_url)) {
            boolean is_cache_file = isCacheFileExists(image_url);
            if(!is_cache_file) {
                VastVideoDownloadTask task = new VastVideoDownloadTask(mVastAd.getInvId(), new VastVideoDownloadTask.VastVideoDownloadTaskListener() {
                    @Override
                    public void onComplete() {
                        // Log
                        Log.d("Finished download: " + image_url);
                    }

                    @Override
                    public void onError(ErrorCode error) {
                        Log.d("Failed download: " + image_url);
                    }
                });
                AsyncTasks.safeExecuteOnExecutor(task, image_url);
            }
        }

        // Link text is shown at the end only when the ad supplies a non-empty value.
        if (!Strings.isNullOrEmpty(mVastAd.getLinkText())) {
            mLinkText.setText(mVastAd.getLinkText());
            mIsShowLinkText = true;
        }
    }

    /**
     * The failure broadcast precedes finishing, so the manager learns why the ad closed.
     */
    private void failed(RewardError error) {
        RewardAdManagerBroadcastReceiver.broadcastFaild(this, mBroadcastId, error);
        closeActivity();
    }

    /**
     * Has three outcomes: on the end screen it re-shows the credits and rewinds the video to 0
     * without playing; if video is stopped it hides the credits and starts playback; if video is
     * already playing it does nothing.
     */
    private void play() {
        if ((mVastAd == null) || (mVideoView == null)) return;

        if (mIsShowEndCredits) {
            showEndCredits();
            mVideoView.seekTo(0);
        } else if (!mVideoView.isPlaying()) {
            hideEndCredits();
            mVideoView.start();

            // While the dialog flag is set, the keep-screen-on flag and events are skipped;
            // onPlayUpdate pauses again when the flag is set.
            if (!mIsShowDialog) {
                startScreenKeep();
                // A stored position above zero means this is a resume and is reported to the ad;
                // zero means first playback and sends the play broadcast.
                if (mVastAd.getCurrentTime() > 0) {
                    mVastAd.resume();
                } else {
                    RewardAdManagerBroadcastReceiver.broadcastAction(this, mBroadcastId, "com.nordelin.action.reward.play");
                }
            }
        }
    }

    /**
     * Keeps the screen on and asks the view to replay; the view's onReplayStart callback then
     * rewinds the events and hides the end screen.
     */
    private void replay() {
        if (mVideoView != null) {
            startScreenKeep();

            mVideoView.replay();
        }
    }

    /**
     * Stops the video and reports the pause only if it was playing, but always records a position
     * so onPrepared can seek back. On the end screen the duration is stored instead, so resuming
     * does not restart the ad.
     */
    private void pause() {
        if ((mVastAd == null) || (mVideoView == null)) return;
        if (this.mVideoView.isPlaying()) {
            this.mVideoView.pause();
            mVastAd.pause();
        }

        if(mIsShowEndCredits) {
            mVastAd.setCurrentTime(mVideoView.getDuration());
        } else {
            mVastAd.setCurrentTime(mVideoView.getCurrentPosition());
        }
	}

    private void startScreenKeep() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void stopScreenKeep() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Swaps the visible sound button and restores full volume on both channels; the ad is told
     * only when the placement flag actually changes, so calling this from onPrepared does not
     * repeat the unmute event.
     */
    public void unmute() {
        // Unmuting
        mSoundOnButton.setVisibility(View.INVISIBLE);
        mSoundOffButton.setVisibility(View.VISIBLE);
        mVideoView.setVolume(1, 1);

        if (!mPlacementInfo.isSoundEnabled()) {
            mPlacementInfo.setSoundEnabled(true);
            mVastAd.unmute();
        }
    }

    /**
     * Mirror of unmute: shows the sound-on button, sets both channels to zero, and reports mute
     * only on a real change.
     */
    public void mute() {

        // Muting
        mSoundOnButton.setVisibility(View.VISIBLE);
        mSoundOffButton.setVisibility(View.INVISIBLE);
        mVideoView.setVolume(0, 0);

        if (mPlacementInfo.isSoundEnabled()) {
            mPlacementInfo.setSoundEnabled(false);
            mVastAd.mute();
        }
    }

    /**
     * Switches to the end screen: hides the countdown and sound buttons, shows one close variant,
     * the replay button and, if present, the link text. Then it shows either the downloaded
     * end-credit image or the captured last frame.
     */
    private void showEndCredits() {
        stopScreenKeep();

        mIsShowEndCredits = true;

        mCountDownText.setVisibility(View.INVISIBLE);
        mSoundButtonArea.setVisibility(View.INVISIBLE);

        // Display
        // If the close button image could not be obtained
        if (mIsShowCloseButton2) {
            // Hide the closed button
            mCloseButton.setVisibility(View.INVISIBLE);
            // Show the closed button2
            mCloseButton2.setVisibility(View.VISIBLE);
        } else {
            // hide the closed button2
            mCloseButton2.setVisibility(View.INVISIBLE);
            // Show the closed button
            mCloseButton.setVisibility(View.VISIBLE);

        }

        // replay button
        mReplayButton.setVisibility(View.VISIBLE);

        // The link text appears only when startAd found non-empty text.
        if (mIsShowLinkText) {
            mLinkText.setVisibility(View.VISIBLE);
        } else {
            mLinkText.setVisibility(View.INVISIBLE);
        }

        // A downloaded end-credit image takes precedence; otherwise the captured last frame, whose
        // location is derived from the getSeekEndImageKey key, is shown through the video view.
        if (setEndCreditImage()) {
            mEndCreditImage.setVisibility(View.VISIBLE);
            mVideoView.setSeekEndCaptureVisibility(View.INVISIBLE);
        } else {
            mEndCreditImage.setVisibility(View.INVISIBLE);

            String path = CacheService.getFilePathDiskCache(getSeekEndImageKey(), mVastAd.getInvId());
            mVideoView.setSeekEndCaptureURL(path);
            mVideoView.setSeekEndCaptureVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if the image was loaded earlier or its cached file exists now. It returns false
     * for a null or empty URL, or while the download has not produced a file, in which case the
     * caller falls back to the captured frame.
     */
    private boolean setEndCreditImage() {
        boolean result = false;
        String url = mVastAd.getEndCreditImageUrl();
        if (url != null) {
            if (url.length() > 0) {
                // To avoid double reading
                if (mEndCreditImageUrl != null) return true;

                // The file is decoded only on the first successful call; later calls return early
                // through mEndCreditImageUrl.
                String filePath = CacheService.getFilePathDiskCache(url, mVastAd.getInvId());
                File file = new File(filePath);
                if (file.exists()) {
                    mEndCreditImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                    mEndCreditImageUrl = url;
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * Inverse of showEndCredits: it restores the playback controls (countdown and sound buttons)
     * and hides every end-screen element, including the captured frame in the video view.
     */
    private void hideEndCredits() {
        mIsShowEndCredits = false;
        mCountDownText.setVisibility(View.VISIBLE);
        mSoundButtonArea.setVisibility(View.VISIBLE);
        mCloseButton.setVisibility(View.INVISIBLE);
        mCloseButton2.setVisibility(View.INVISIBLE);
        mReplayButton.setVisibility(View.INVISIBLE);
        mLinkText.setVisibility(View.INVISIBLE);
        mEndCreditImage.setVisibility(View.INVISIBLE);
        mVideoView.setSeekEndCaptureVisibility(View.INVISIBLE);
    }

    /**
     * Builds a 35 dp square transparent image button with padding and margins, positions it by the
     * given gravity, and starts an asynchronous load of the image into it; the listener may be
     * null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ImageView createImageButton(int gravity, String imageUrl, HttpGetImageViewBitmapTask.HttpGetImageViewBitmapTaskListener listener) {
        Resources r = getResources();
        float density = r.getDisplayMetrics().density;

        // At density 2 this gives a 70 px button with 10 px padding and 10 px margins.
        int buttonSize = (int) (35 * density);
        int buttonPadding = (int) Math.floor(BUTTON_PADDING * density);
        int buttonContromMargin = (int) Math.floor(BUTTON_MARGIN * density);

        ImageView imageButton = new ImageView(this);
        imageButton.setAlpha((float) 1.0);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        lp.gravity = gravity;
        lp.setMargins(buttonContromMargin, buttonContromMargin, buttonContromMargin, buttonContromMargin);

        imageButton.setLayoutParams(lp);

        // The button is returned right away and its image appears when the background load
        // finishes.
        AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(this, imageButton, listener), imageUrl);

        return imageButton;

    }
}
