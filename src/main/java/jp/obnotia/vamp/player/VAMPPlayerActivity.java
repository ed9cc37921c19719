/*
 * Plays a video ad full screen and reports its lifecycle to another component through
 * AdBroadcastReceiver broadcasts tagged with broadcastIdentifier, while listening on
 * secondaryBroadcastIdentifier for close and fail commands. onCreate takes the AdData from saved
 * state or the launching intent, registers screen-state and ad receivers, initializes the disk
 * cache and builds a PlayerView around an EndCardView; any failure there sends a failure broadcast
 * and finishes. PlayerView calls back through PlaybackListener: progress callbacks walk a
 * ProgressState ladder from start through the quartiles to complete, sending a broadcast beacon
 * for the "VAMP-AR" ad type or calling the VastAd's tracking methods otherwise. The flags
 * endCreditsShowing, cancelDialogShowing, suspended and resumed decide when playback may restart,
 * and every call to finish() goes through finishActivity, which first releases views, receivers
 * and the dialog.
 */
package jp.obnotia.vamp.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import jp.obnotia.vamp.DebugLog;
import jp.obnotia.vamp.VAMPConfiguration;
import jp.obnotia.vamp.utils.Logger2;
import jp.obnotia.vamp.player.vast.VastAd;
import jp.obnotia.vamp.player.model.PlayerAction;
import jp.obnotia.vamp.player.model.ProgressState;
import jp.obnotia.vamp.player.view.EndCardView;
import jp.obnotia.vamp.player.view.PlayerView;
import jp.obnotia.vamp.player.internal.AdBroadcastReceiver;
import jp.obnotia.vamp.player.internal.AdData;
import jp.obnotia.vamp.player.internal.AdTracker;
import jp.obnotia.vamp.player.internal.CacheInitializer;
import jp.obnotia.vamp.player.internal.ViewUtil;

/**
 * An activity that displays a video ad.
 */

public class VAMPPlayerActivity extends Activity implements PlayerView.PlaybackListener {

    /**
     * Content view of the activity; releaseResources passes it to ViewUtil.releaseViews and then
     * clears it.
     */
    private FrameLayout rootLayout;

    /**
     * Serializable ad payload read from the intent or saved state; adPlayer, adTracker and
     * installUrl are all taken from it, and when it is null onCreate fails with UNSPECIFIED.
     */
    private AdData adConfiguration;

    /**
     * Receives broadcasts addressed to secondaryBroadcastIdentifier and forwards them to
     * adCallback; unregistered in unregisterReceivers.
     */
    private AdBroadcastReceiver adBroadcaster;

    private BroadcastReceiver screenStateReceiver;

    /**
     * Non-null only while a dialog exists, which is how showCancelDialog refuses to build a second
     * one.
     */
    private AlertDialog cancelDialog;

    /**
     * Ad model holding the playback position in milliseconds, the ProgressState, the ad type and
     * the tracking calls used throughout.
     */
    private VastAd adPlayer;
    private AdTracker adTracker;
    /**
     * Value of adConfiguration.getAdId(), handed to the end card setup and to openInstall.
     */
    private String installUrl;
    private PlayerView playerView;
    private EndCardView endCardView;

    /**
     * Tag put on every outgoing broadcast; -1 when the launching intent lacks it.
     */
    private long broadcastIdentifier;
    /**
     * Tag the adBroadcaster listens on, so commands for this player are told apart from other
     * broadcasts.
     */
    private long secondaryBroadcastIdentifier;

    /**
     * True once the video has completed and the end card is up; saved across recreation so
     * resumePlayback shows the end card instead of restarting the video.
     */
    private boolean endCreditsShowing;
    /**
     * True while the cancel dialog is up; saved across recreation so onPlayUpdate can reopen the
     * dialog, and checked by resumePlayback to hold back the resume or play report.
     */
    private boolean cancelDialogShowing;
    /**
     * Ensures trackEndCard runs at most once, on the first "show_endcard" event.
     */
    private boolean lpFinished;

    /**
     * Auto-install setting of the end card; read back from endCardView before saving and pushed to
     * it again in onRestoreInstanceState.
     */
    private boolean autoInstall;

    /**
     * Cancelability captured at first launch; when false the impression is reported after one
     * second of playback, when true it is reported only at completion.
     */
    private boolean playerCancelable;

    /**
     * Set by a screen-off broadcast and cleared on unlock while resumed; onResume skips
     * resumePlayback while it is set.
     */
    boolean suspended;
    /**
     * True between a successful onResume and the next onPause; the unlock branch of the screen
     * receiver resumes playback only when it is set.
     */
    boolean resumed;

    /**
     * Result of requestAudioFocus in onResume; onPause abandons focus only when this is
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    private int audioFocusResult;

    /**
     * Same instance is passed to requestAudioFocus and abandonAudioFocus, so the abandon call
     * matches the earlier request; focus changes themselves are not acted on.
     */
    @SuppressWarnings("VisibleForTests")
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        /**
         * Callback for an change of audio focus.
         * See {@link AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)}
         * @param focusChange the type of focus change
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Handles commands arriving on secondaryBroadcastIdentifier; play, beacon and complete only
     * trace, while close and fail relay the outcome on broadcastIdentifier and finish.
     */
    private AdBroadcastReceiver.BroadcastListener adCallback = new AdBroadcastReceiver.BroadcastListener() {

        @Override
        public void onPlay() {
            Logger2.trace();
        }

        @Override
        public void onSendBeacon(String type, Map<String, String> data) {
            Logger2.trace();
        }

        @Override
        public void onComplete() {
            Logger2.trace();
        }

        @Override
        public void onClose(boolean completed, boolean skipped) {
            // Only the skipped flag is relayed; the completed argument is not forwarded.
            Logger2.trace();
            // Send close action
            AdBroadcastReceiver.sendClose(VAMPPlayerActivity.this, broadcastIdentifier, skipped);
            // Finish
            finishActivity();
        }

        @Override
        public void onFail(VAMPPlayerError error) {
            Logger2.trace();
            AdBroadcastReceiver.sendFailure(VAMPPlayerActivity.this, broadcastIdentifier, error);
            // Finish
            finishActivity();
        }

    };

    /**
     * Shows the dialog to confirm to cancel playback.
     */
    @SuppressLint("NewApi")
    private void showCancelDialog() {
        // Returns early when the current configuration forbids cancelling or a dialog already
        // exists, so repeated back presses or control clicks never stack dialogs.
        VAMPConfiguration configs = VAMPConfiguration.getInstance();
        if (!configs.isPlayerCancelable() || this.cancelDialog != null) {
            return;
        }

        // The screen may turn off while the paused player waits for an answer.
        allowScreenOff();

        // Close broadcasts the cancel action and finishes; Continue and a back-cancel both resume
        // playback. Each handler clears cancelDialogShowing before resuming, which lets
        // resumePlayback report the resume instead of returning early.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(configs.getPlayerAlertTitleText())
                .setMessage(configs.getPlayerAlertBodyText())
                .setPositiveButton(configs.getPlayerAlertCloseButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialogShowing = false;
                        cancelDialog = null;

                        AdBroadcastReceiver.sendAction(VAMPPlayerActivity.this, broadcastIdentifier, "jp.obnotia.vamp.player.action.cancel");
                        finishActivity();
                    }
                })
                .setNegativeButton(configs.getPlayerAlertContinueButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialogShowing = false;
                        cancelDialog = null;
                        resumePlayback();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelDialogShowing = false;
                        cancelDialog = null;
                        resumePlayback();
                    }

                });

        // On API 19 and above, dismissing the dialog reapplies hideSystemUi so the immersive flags
        // are set again after the dialog closes.
        if (Build.VERSION.SDK_INT >= 19){
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideSystemUi();
                }
            });
        }

        cancelDialog = builder.create();
        // Set before show() so callbacks fired during or after showing see the dialog as active.
        cancelDialogShowing = true;
        cancelDialog.show();
    }

    /**
     * Finishes the activity caused by an error.
     * @param error the error for this activity to finish
     */
    private void finishWithError(VAMPPlayerError error) {
        // The failure goes out on broadcastIdentifier, so this works as soon as that field is read
        // in onCreate, even before any view exists.
        AdBroadcastReceiver.sendFailure(this, this.broadcastIdentifier, error);
        finishActivity();
    }

    /**
     * Releases all resources for the activity.
     */
    private void releaseResources() {
        // Pauses before release when playing; then receivers, the dialog, the ad references and
        // the view tree are dropped. Each step checks for null first, so the second call from
        // onDestroy after finishActivity only repeats the field clearing.
        if (this.playerView != null) {
            if (this.playerView.isPlaying()) {
                this.playerView.pause();
            }
            this.playerView.release();
            this.playerView = null;
        }

        this.unregisterReceivers();

        if (this.cancelDialog != null) {
            this.cancelDialog.dismiss();
            this.cancelDialog = null;
        }

        this.adPlayer = null;
        this.adTracker = null;
        this.installUrl = null;
        this.adConfiguration = null;

        if (this.rootLayout != null) {
            ViewUtil.releaseViews(rootLayout);
            this.rootLayout = null;
        }
    }

    /**
     * Finishes the activity.
     */
    private void finishActivity() {
        // Releases before finish() so the player and receivers stop immediately rather than when
        // onDestroy runs.
        releaseResources();
        this.finish();
    }

    /**
     * Unregisters receivers.
     */
    private void unregisterReceivers() {
        // Also called at the start of onCreate's registration step so no earlier receiver stays
        // registered when new ones are created.
        if (this.screenStateReceiver != null) {
            this.unregisterReceiver(this.screenStateReceiver);
            this.screenStateReceiver = null;
        }

        if (this.adBroadcaster != null) {
            this.adBroadcaster.unregister();
            this.adBroadcaster = null;
        }
    }

    /**
     * Resumes a playback.
     */
    final void resumePlayback() {
        // Order matters: after completion the end card is reshown rather than the video restarted;
        // a playing video is left alone; otherwise the end card is hidden (which keeps the screen
        // on) and playback starts from the stored position. For example, paused at 4200 ms it
        // starts at 4200 and reports a resume; at 0 it reports the play action instead.
        if (this.adPlayer == null || this.playerView == null) {
            return;
        }

        if (this.endCreditsShowing) {
            showEndCredits();
            return;
        }

        if (this.playerView.isPlaying()) {
            return;
        }

        hideEndCredits();
        this.playerView.start((int) this.adPlayer.getCurrentPosition());

        // While the cancel dialog is up the video is started but no resume or play report is sent.
        if (this.cancelDialogShowing) {
            return;
        }

        if (this.adPlayer.getCurrentPosition() > 0) {
            // The "VAMP-AR" type reports through a broadcast beacon with an empty data map; other
            // types call the VastAd tracking method directly. The same split recurs in every
            // tracking callback below.
            if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "resume", new HashMap<String, String>());
            } else {
                adPlayer.trackResume();
            }
        } else {
            AdBroadcastReceiver.sendAction(this, broadcastIdentifier, "jp.obnotia.vamp.player.action.play");
        }
    }

    /**
     * Pauses the playback.
     */
    private void pausePlayback() {
        // A no-op before the player exists or after resources are released.
        if (this.adPlayer == null || this.playerView == null) {
            return;
        }
        this.playerView.pause();
    }

    /**
     * Keeps the screen on.
     */
    private void keepScreenOn() {
        // The screen is held on only while the video plays; the end card, the cancel dialog and
        // onPause all clear the flag again.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Allows the system to turn the screen off.
     */
    private void allowScreenOff() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows the end credits.
     */
    private void showEndCredits() {
        // The end card is static, so the screen may turn off while it shows.
        allowScreenOff();
        this.endCreditsShowing = true;
        this.playerView.showEndCard();
    }

    /**
     * Hides the end credits.
     */
    private void hideEndCredits() {
        keepScreenOn();
        this.endCreditsShowing = false;
        this.playerView.hideEndCard();
    }

    /**
     * Executes a click through.
     * @return true is success, false otherwise
     */
    private boolean openClickThrough() {
        // Delegates to the VastAd with this activity as context; the boolean result is ignored by
        // every caller here.
        return this.adPlayer.openClickThrough(this);
    }

    private void hideSystemUi() {
        // Picks flags by API level: 19 and above get sticky immersive mode with hidden navigation
        // and fullscreen, 16 to 18 get hidden navigation and fullscreen, and older versions only
        // hide navigation.
        this.getWindow().getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= 19
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                : Build.VERSION.SDK_INT >= 16
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed is never called, so back alone never finishes the activity.
            // After completion it first closes an open end card popup, then sends close with the
            // completed flag and finishes; before completion it pauses and asks to cancel when
            // allowed, and is otherwise ignored.
            if (this.adPlayer.getProgressState() == ProgressState.COMPLETE) {
                if (this.endCreditsShowing) {
                    if (this.endCardView != null && this.endCardView.isPopupShowing()) {
                        this.endCardView.closePopup();
                        return;
                    }
                }
                AdBroadcastReceiver.sendClose(this, broadcastIdentifier,
                        this.adPlayer != null && this.adPlayer.isCompleted());
                this.finishActivity();
            } else {
                VAMPConfiguration configs = VAMPConfiguration.getInstance();
                if (configs.isPlayerCancelable() && !this.cancelDialogShowing) {
                    this.pausePlayback();
                    this.showCancelDialog();
                }
            }
        } catch (Exception e) {
            // Any exception while handling back still sends close and finishes, so the caller is
            // always told the player went away.
            e.printStackTrace();
            AdBroadcastReceiver.sendClose(this, broadcastIdentifier,
                    this.adPlayer != null && this.adPlayer.isCompleted());
            this.finishActivity();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the end card layout in step with the new orientation.
        this.endCardView.setOrientation(newConfig.orientation);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("VisibleForTests")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup for full screen
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(0x01000000);

        // Must run before setContentView, which is called at the end of this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.hideSystemUi();

        // Saved state wins over the intent on recreation; note getLong on the bundle defaults to 0
        // while the intent lookups default to -1.
        if (savedInstanceState != null) {
            this.adConfiguration = (AdData) savedInstanceState.getSerializable(
                    "jp.obnotia.vamp.player.AdConfigurationKey");

            this.broadcastIdentifier = savedInstanceState.getLong(
                    "jp.obnotia.vamp.player.AdBroadcastIdentifier");
            this.secondaryBroadcastIdentifier = savedInstanceState.getLong(
                    "jp.obnotia.vamp.player.AdBroadcastIdentifier2");
            this.endCreditsShowing = savedInstanceState.getBoolean(
                    "jp.obnotia.vamp.player.EndCredits");
            this.cancelDialogShowing = savedInstanceState.getBoolean(
                    "jp.obnotia.vamp.player.CancelDialogKey");
            this.lpFinished = savedInstanceState.getBoolean("jp.obnotia.vamp.player.LpFinishKey");
            this.autoInstall = savedInstanceState.getBoolean("jp.obnotia.vamp.player.AutoInstallKey");
            this.playerCancelable = savedInstanceState
                    .getBoolean("jp.obnotia.vamp.player.PlayerCancelableKey");
        } else {
            Intent intent = this.getIntent();
            if (intent != null) {
                this.adConfiguration = (AdData) intent.getSerializableExtra(
                        "jp.obnotia.vamp.player.AdConfigurationKey");
                this.broadcastIdentifier = intent.getLongExtra(
                        "jp.obnotia.vamp.player.AdBroadcastIdentifier", -1L);
                this.secondaryBroadcastIdentifier = intent.getLongExtra(
                        "jp.obnotia.vamp.player.AdBroadcastIdentifier2", -1L);
            }
            // A fresh launch starts with all flags cleared and captures cancelability from the
            // current configuration.
            this.endCreditsShowing = false;
            this.cancelDialogShowing = false;
            this.lpFinished = false;
            this.autoInstall = false;
            this.playerCancelable = VAMPConfiguration.getInstance()
                    .isPlayerCancelable();
        }

        // Reset so an onPause before any successful request does not abandon focus.
        this.audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        // Without ad data there is nothing to play; the error is recorded, a failure broadcast is
        // sent and the activity finishes before any receiver or view is created.
        if (this.adConfiguration == null) {
            VAMPPlayerReport.setLastError(new VAMPPlayerReport(new Throwable(),
                    VAMPPlayerError.UNSPECIFIED, "mAdConfiguration == null"));
            this.finishWithError(VAMPPlayerError.UNSPECIFIED);
            return;
        }

        this.adPlayer = this.adConfiguration.getAd();
        this.adTracker = this.adConfiguration.getInfo();
        // Marks the ad as shown as soon as the activity has its data, before playback starts.
        this.adTracker.setShown(true);
        this.installUrl = this.adConfiguration.getAdId();

        this.unregisterReceivers();
        this.screenStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter holds only SCREEN_OFF and USER_PRESENT, so every intent that is not
                // screen-off is treated as an unlock.
                final boolean isScreenOff = Intent.ACTION_SCREEN_OFF.equals(
                        intent.getAction());

                if (isScreenOff) {
                    // Screen was turned off.
                    VAMPPlayerActivity.this.suspended = true;
                    VAMPPlayerActivity.this.pausePlayback();
                } else if (VAMPPlayerActivity.this.resumed) {
                    // The user unlocked the screen and the activity has already
                    // been resumed.

                    VAMPPlayerActivity.this.suspended = false;

                    // Resume playback
                    VAMPPlayerActivity.this.resumePlayback();
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(this.screenStateReceiver, filter);


        // Register a broadcast receiver
        this.adBroadcaster = new AdBroadcastReceiver(
                this.secondaryBroadcastIdentifier, this.adCallback);
        this.adBroadcaster.register(this);

        // Playback needs the disk cache; when initialization fails, the receivers registered above
        // are released by finishActivity.
        if (!CacheInitializer.initializeDiskCache(this)) {
            VAMPPlayerReport.setLastError(new VAMPPlayerReport(new Throwable(),
                    VAMPPlayerError.CACHE_SERVICE_ERROR,
                    "initializeDiskCache returned false."));
            this.finishWithError(VAMPPlayerError.CACHE_SERVICE_ERROR);
            return;
        }

        // Black root with motion-event splitting disabled, so touches are not split between child
        // views.
        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setMotionEventSplittingEnabled(false);
        this.rootLayout.setBackgroundColor(Color.BLACK);

        FrameLayout parentLayout = new FrameLayout(this);
        // Hardware layer for the video container, which also blocks focus from reaching its
        // children; both layers fill the screen and centre their content.
        parentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        parentLayout.setDescendantFocusability(
                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        parentParams.gravity = Gravity.CENTER;

        this.rootLayout.addView(parentLayout, parentParams);

        // Created with the live configuration's cancelability, not the playerCancelable snapshot,
        // and the current orientation.
        this.endCardView = new EndCardView(this,
                VAMPConfiguration.getInstance().isPlayerCancelable());
        this.endCardView.setOrientation(
                this.getResources().getConfiguration().orientation);

        // PlayerView rejects bad arguments with IllegalArgumentException; that is recorded and
        // reported as UNSPECIFIED, and the activity finishes.
        try {
            VastAd ad = this.adConfiguration.getAd();
            this.playerView = new PlayerView(this, ad.getMovieUri(), ad.getPosterUri(),
                    ad.getPlayerOptions(), this.endCardView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            VAMPPlayerReport.setLastError(new VAMPPlayerReport(new Throwable(),
                    VAMPPlayerError.UNSPECIFIED, e.getMessage()));
            this.finishWithError(VAMPPlayerError.UNSPECIFIED);
            return;
        }

        this.playerView.setAudioStreamType(3);
        // Routes every player callback (progress, pause, completion, control clicks) back into
        // this activity.
        this.playerView.setPlaybackListener(this);
        parentLayout.addView(this.playerView, parentParams);

        // Uses the autoInstall value restored from saved state, or false on a fresh launch.
        this.endCardView.setup(this.installUrl, this.autoInstall);
        this.setContentView(this.rootLayout,
          new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCtlClickCancel() {
        // Pauses first so the video does not keep running behind the dialog.
        pausePlayback();
        showCancelDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCtlClickEvent(String id) {
        // Unknown ids are ignored. Actions that leave the ad (click-through or install from the
        // end card, and the text link at any time) recurse into "close_button", so the close
        // broadcast and finishing stay in one place.
        switch (id) {
            case "clickable_area":
                if (this.endCreditsShowing) {
                    this.openClickThrough();
                    this.onCtlClickEvent("close_button");
                } else {
                    // A tap on the video area before completion only resumes playback.
                    resumePlayback();
                }
                break;
            case "clickable_text":
                this.openClickThrough();
                this.onCtlClickEvent("close_button");
                break;
            case "install_button":
                if (this.endCreditsShowing) {
                    this.adPlayer.openInstall(this, this.installUrl);
                    this.onCtlClickEvent("close_button");
                } else {
                    // Before completion the install tap is left to the end card view.
                    if (this.endCardView != null) {
                        this.endCardView.handleInstallClick();
                    }
                }
                break;
            case "close_button":
                AdBroadcastReceiver.sendClose(this, this.broadcastIdentifier,
                        this.adPlayer != null && this.adPlayer.isCompleted());
                finishActivity();
                break;
            case "show_endcard":
                // The end card is reported once even if it is shown again after recreation,
                // because lpFinished is saved with the instance state.
                if (!this.lpFinished) {
                    this.lpFinished = true;
                    this.adPlayer.trackEndCard();
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCtlClickOptOutLink() {
        String url = "https://vendor.example/optout/";

        // Hands the opt-out page to whatever activity handles ACTION_VIEW for that address.
        Uri uri = Uri.parse(url);
        this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Also runs when the system destroys the activity without finishActivity, so the player
        // and receivers are still released.
        releaseResources();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(VAMPPlayerError error) {
        // Player errors end the session the same way as setup errors.
        this.finishWithError(error);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMuted() {
        // Mute is reported by broadcast beacon for the AR type and as a PlayerAction for others.
        if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
            AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "mute", new HashMap<String, String>());
        } else {
            adPlayer.trackAction(PlayerAction.MUTE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        // resumed is cleared first so an unlock broadcast arriving while paused does not restart
        // playback.
        this.resumed = false;
        this.pausePlayback();

        // Focus is abandoned only when the earlier request was granted.
        if (this.audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AudioManager am = (AudioManager) this.getSystemService(
                    AUDIO_SERVICE);
            am.abandonAudioFocus(this.audioFocusListener);
        }

        this.allowScreenOff();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPaused(int cinemaTime, int commercialTime) {
        if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
            AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "pause", new HashMap<String, String>());
        } else {
            adPlayer.trackAction(PlayerAction.PAUSE);
        }
        // Saves where to resume: commercialTime while the end card shows, cinemaTime otherwise;
        // resumePlayback and onPrepared start from this value.
        this.adPlayer.setCurrentPosition(this.endCreditsShowing ? (float) commercialTime : cinemaTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlayUpdate() {
        // Re-shows the cancel dialog when the flag was restored but the dialog itself was lost
        // with the old instance; showCancelDialog returns early if one already exists.
        if (this.cancelDialogShowing) {
            this.playerView.pause();
            this.showCancelDialog();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProgress(int cinemaTime, int commercialTime) {
        // cinemaTime is the position and commercialTime the duration, both in milliseconds; the
        // position is stored so later restarts begin here.
        adPlayer.setCurrentPosition((float) cinemaTime);

        ProgressState state = this.adPlayer.getProgressState();

        final int currentTime = cinemaTime;
        final int duration = commercialTime;

        if (duration > 0) {
            // Remaining whole seconds, rounded down and never below zero; for example duration
            // 30000 and position 12500 give 17.
            int timeToShow = Math.max((duration - currentTime) / 1000, 0);
            // Order of this test follows ProgressState's declaration order, so states up to
            // MIDPOINT always update the countdown and later ones do so only once the position is
            // above zero.
            if (state.compareTo(ProgressState.MIDPOINT) <= 0 || currentTime > 0) {
                this.playerView.setRemainingTime(timeToShow);
            }
        }

        // Fraction played, used by the quartile steps below; 5200 of 20000 gives 0.26.
        float progressRate = currentTime / (float) duration;

        // Playback counts as started after one second. When the player cannot be cancelled the
        // impression is reported here too; otherwise it waits until completion.
        if (adPlayer.isBeforeStart() && currentTime > 1000) {
            if (!this.playerCancelable) {
                if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                    AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "impression", new HashMap<String, String>());
                    // For the AR type this method advances the state itself; for other types only
                    // the track call is made here.
                    adPlayer.setProgressState(ProgressState.IMPRESSION);
                } else {
                    adPlayer.trackImpression();
                }
            }

            if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "start", new HashMap<String, String>());
                adPlayer.setProgressState(ProgressState.START);
            } else {
                adPlayer.trackStart();
            }
        } else if (state == ProgressState.START && progressRate > 0.25) {
            if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "firstQuartile", new HashMap<String, String>());
                adPlayer.setProgressState(ProgressState.FIRST_QUARTILE);
            } else {
                adPlayer.trackFirstQuartile();
            }
        } else if (state == ProgressState.FIRST_QUARTILE && progressRate > 0.5) {
            if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "midpoint", new HashMap<String, String>());
                adPlayer.setProgressState(ProgressState.MIDPOINT);
            } else {
                adPlayer.trackMidpoint();
            }
        } else if (state == ProgressState.MIDPOINT && progressRate > 0.75) {
            if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "thirdQuartile", new HashMap<String, String>());
                adPlayer.setProgressState(ProgressState.THIRD_QUARTILE);
            } else {
                adPlayer.trackThirdQuartile();
            }
        }

        // progress変数更新 progressメソッド発行
        // 動画完了後はUpdateしない
        if (state != ProgressState.COMPLETE) {
            // Percentage is rounded up: a rate of 0.261 becomes "27.0" in the beacon map, since
            // the double is turned into a string, and 27 for trackProgress.
            HashMap<String, String> data = new HashMap<>();
            data.put("currentTime", String.valueOf(currentTime));
            data.put("currentPercentage", String.valueOf(Math.ceil(progressRate * 100.0F)));
            if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "progress", data);
            } else {
                adPlayer.trackProgress(currentTime,
                        (int) Math.ceil(progressRate * 100.0F));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepared() {
        // Starts from the stored position, so a video prepared again after a pause or recreation
        // continues where it stopped.
        this.playerView.start((int) this.adPlayer.getCurrentPosition());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCompleted(int playModel) {
        // The end card content is shown on every completion, while the tracking below runs only
        // while completion has not been tracked.
        this.playerView.showEndCardContent(this.adPlayer.getEndCardContent(),
                this.adPlayer.getEndCardSettings());

        if (!this.adPlayer.isCompletionTracked()) {
            // Cancelable players held back the impression at start, so it is reported here, just
            // before completion.
            if (this.playerCancelable) {
                if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                    AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "impression", new HashMap<String, String>());
                    adPlayer.setProgressState(ProgressState.IMPRESSION);
                } else {
                    this.adPlayer.trackImpression();
                }
            }

            if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
                AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "complete", new HashMap<String, String>());
                adPlayer.setProgressState(ProgressState.COMPLETE);
            } else {
                this.adPlayer.trackComplete();
            }
            // Tells the host the video finished before the end card is put up.
            AdBroadcastReceiver.sendAction(this, broadcastIdentifier,
                    "jp.obnotia.vamp.player.action.completed");
            this.showEndCredits();
        }

        // The play mode is recorded on every completion, tracked or not.
        this.adPlayer.setPlayMode(playModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same keys onCreate reads from the bundle, then re-derives adPlayer, adTracker
        // and installUrl, and pushes autoInstall into an existing end card.
        super.onRestoreInstanceState(savedInstanceState);
        this.adConfiguration = (AdData) savedInstanceState.getSerializable(
                "jp.obnotia.vamp.player.AdConfigurationKey");
        this.broadcastIdentifier = savedInstanceState.getLong(
                "jp.obnotia.vamp.player.AdBroadcastIdentifier");
        this.secondaryBroadcastIdentifier = savedInstanceState.getLong(
                "jp.obnotia.vamp.player.AdBroadcastIdentifier2");
        this.endCreditsShowing = savedInstanceState.getBoolean(
                "jp.obnotia.vamp.player.EndCredits");
        this.cancelDialogShowing = savedInstanceState.getBoolean(
                "jp.obnotia.vamp.player.CancelDialogKey");
        this.lpFinished = savedInstanceState.getBoolean("jp.obnotia.vamp.player.LpFinishKey");
        this.autoInstall = savedInstanceState.getBoolean("jp.obnotia.vamp.player.AutoInstallKey");
        this.playerCancelable = savedInstanceState
                .getBoolean("jp.obnotia.vamp.player.PlayerCancelableKey");

        if (this.endCardView != null) {
            this.endCardView.setAutoInstall(autoInstall);
        }
        if (this.adConfiguration != null) {
            this.adPlayer = this.adConfiguration.getAd();
            this.adTracker = this.adConfiguration.getInfo();
            this.installUrl = adConfiguration.getAdId();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        // Audio focus is requested on every resume and kept only until onPause.
        this.hideSystemUi();

        AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        this.audioFocusResult = am.requestAudioFocus(this.audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        super.onResume();

        // When the resume action cannot be broadcast, the error is logged and resumed stays false,
        // so playback does not restart.
        if (!AdBroadcastReceiver.sendAction(this, broadcastIdentifier,
                "jp.obnotia.vamp.player.action.resume")) {
            DebugLog.error(VAMPPlayerError.UNSPECIFIED.toString());
            return;
        }

        this.resumed = true;

        // After a screen-off, playback waits for the unlock broadcast instead of restarting here.
        if (!this.suspended) {
            this.resumePlayback();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Key strings must match those read in onCreate and onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        outState.putSerializable("jp.obnotia.vamp.player.AdConfigurationKey", this.adConfiguration);
        outState.putLong("jp.obnotia.vamp.player.AdBroadcastIdentifier",
                this.broadcastIdentifier);
        outState.putLong("jp.obnotia.vamp.player.AdBroadcastIdentifier2",
                this.secondaryBroadcastIdentifier);
        outState.putBoolean("jp.obnotia.vamp.player.EndCredits",
                this.endCreditsShowing);
        outState.putBoolean("jp.obnotia.vamp.player.CancelDialogKey",
                this.cancelDialogShowing);
        outState.putBoolean("jp.obnotia.vamp.player.LpFinishKey", this.lpFinished);
        outState.putBoolean("jp.obnotia.vamp.player.PlayerCancelableKey", this.playerCancelable);

        if (this.endCardView != null) {
            // Picks up any change the user made on the end card before saving.
            this.autoInstall = this.endCardView.isAutoInstall();
        }
        outState.putBoolean("jp.obnotia.vamp.player.AutoInstallKey", this.autoInstall);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUnmuted() {
        // Unmute mirrors onMuted: broadcast beacon for the AR type, PlayerAction otherwise.
        if (adPlayer.getAdType() != null && adPlayer.getAdType().equals("VAMP-AR")) {
            AdBroadcastReceiver.sendBeacon(this, broadcastIdentifier, "unmute", new HashMap<String, String>());
        } else {
            adPlayer.trackAction(PlayerAction.UNMUTE);
        }
    }

}
