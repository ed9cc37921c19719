/*
 * Plays one video ad inside a frame layout, with overlay controls stacked above a video view: a
 * center play image, an end-card image, link text, close, replay and sound buttons, and an
 * equalizer animation. Control images are fetched asynchronously by URL. A listener supplies
 * flags, sizes and the ad configuration, and receives playback, tracking and visibility callbacks.
 * After startAd loads the media URL, a background Runner posts process() about every 100 ms to the
 * thread that called startAd; each tick pauses or plays on viewability changes and sends progress
 * tracking. reset() clears mAdConfiguration and stops the loop, so startAd must run again before
 * playback can resume.
 */
package com.nordelin.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelin.ads.vast.VastEventState;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetImageViewBitmapTask;
import com.nordelin.common.Log;
import com.nordelin.common.SpriteImageLoader;
import com.nordelin.common.SpriteImageView;
import com.nordelin.common.VideoView;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Strings;
import com.nordelin.common.util.Views;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AdView extends FrameLayout implements VideoView.VideoViewListener  {

	// UI image locations
	private static final String IMAGE_PLAY = "http://cdn.videoads.example/ui/uvat-2.x/play.png";
	private static final String CLOSE_BUTTON = "http://cdn.videoads.example/ui/uvat-2.x/close.png";
	private static final String REPLAY_BUTTON = "http://cdn.videoads.example/ui/uvat-2.x/replay.png";
	private static final String SOUND_ON_BUTTON = "http://cdn.videoads.example/ui/uvat-2.x/soundon.png";
	private static final String SOUND_OFF_BUTTON = "http://cdn.videoads.example/ui/uvat-2.x/soundoff.png";
	private static final String EQUALIZER_ANIMATION = "http://cdn.videoads.example/ui/uvat-2.x/equalizer.png";

	/**
	 * This constructor always throws, so the view cannot be built without attributes or a
	 * listener.
	 */
	public AdView(Context context) {
		super(context);
		throw new AndroidRuntimeException("Default constructor cannot use.");
	}
	
	/**
	 * Only the base layout is built here: initWithAttrs does nothing and init() is not called, so
	 * no child views or listener exist on this path.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		initWithAttrs(context, attrs);
	}
	
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		
		initWithAttrs(context, attrs);
	}
	
	/**
	 * init() must run before startAd, because startAd writes to the video view and link text that
	 * init creates; the ad starts at once only if the listener already reports ready.
	 */
	public AdView(AdViewListener manager, Context context) {
		super(context);
		
		mContext = context;
		
		mAdManager = manager;
		
		init();
		
		if (mAdManager.isReady()) {
			
			startAd();
		}
	}

	private void initWithAttrs(Context context, AttributeSet attrs) {
		
	}
	
	/**
	 * Used for every child view, density lookup and image task created by this view.
	 */
	private Context mContext;
	
	// top controls
	private ImageView mCloseButton;

	// center
	private ImageView mCompletionReplayButton;
	/**
	 * Loaded only when the ad carries an end-credit image URL, and made visible at completion.
	 */
	private ImageView mEndCreditImage;
	
	// bottom controls
	private TextView mLinkText;
	private ImageView mReplayButton;

	/**
	 * mSoundOnButton is shown while muted and unmutes on click; mSoundOffButton is shown while
	 * sound plays and mutes on click.
	 */
	private ImageView mSoundOnButton;
	
	private ImageView mSoundOffButton;
	
	/**
	 * Stays null when the listener hides the equalizer, so every use checks for null.
	 */
	private SpriteImageView imgEqualizer;
	
	// video content
	private VideoView mVideoView;
	
	// last viewable state
	private boolean mIsViewable;
	
	// Keep sound state
	private boolean mSoundEnabled;
	
	/**
	 * Set to true by init; hideCloseButton hides the button only while this is true, otherwise the
	 * button stays as last shown.
	 */
	private boolean mCloseButtonHidden;
	
	/**
	 * The same rule applies to the link text in hideLinkText.
	 */
	private boolean mLinkTextHidden;
	
	/**
	 * Set by a successful startAd and cleared by reset; startAd refuses to run again while it is
	 * set.
	 */
	private AdConfiguration mAdConfiguration;
	
	private AdViewListener mAdManager;
		
	public boolean isCloseButtonHidden() {
		return mCloseButtonHidden;
	}
	
	public void setCloseButtonHidden(boolean hidden) {
		mCloseButtonHidden = hidden;
	}
	
	public boolean isLinkTextHidden() {
		return mLinkTextHidden;
	}
	
	public void setLinkTextHidden(boolean hidden) {
		mLinkTextHidden = hidden;
	}
	
	/**
	 * Children are added in drawing order, so each later addView draws above the earlier ones: the
	 * video sits at the bottom and the buttons on top. Every overlay starts INVISIBLE and is
	 * revealed by startAd, the end-card logic or skip handling.
	 */
	private void init() {
		
		mIsViewable = false;
		
		mLinkTextHidden = true; // Default hidden
		
		mCloseButtonHidden = true; // Default hidden
		
		this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		this.setBackgroundColor(mAdManager.getBackgroundColor());
		
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// Video Content
		mVideoView = new VideoView(mContext);
		mVideoView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mVideoView.setVideoViewListener(this);
		// With click actions disabled the video gets no click listener, so taps on it trigger
		// nothing here.
		if (mAdManager.isClickActionDisabled() == false) {
			mVideoView.setOnClickListener(new OnClickAdListener());
		}
		this.addView(mVideoView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
				
		// replay button
		mCompletionReplayButton = new ImageView(mContext);
		mCompletionReplayButton.setVisibility(View.INVISIBLE);
		mCompletionReplayButton.setBackgroundColor(Color.TRANSPARENT);
		mCompletionReplayButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mCompletionReplayButton.setOnClickListener(new OnReplayListener());
		this.addView(mCompletionReplayButton, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		
		// The center play image arrives asynchronously; until the task sets it, the button is an
		// empty transparent area covering the whole view.
		AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(mContext, mCompletionReplayButton, null), new String[]{
										IMAGE_PLAY
		});			
		// end credits image
		mEndCreditImage = new ImageView(mContext);
		mEndCreditImage.setVisibility(View.INVISIBLE);
		mEndCreditImage.setBackgroundColor(Color.TRANSPARENT);
		this.addView(mEndCreditImage, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

		// link text causes click thru to click thru url (image link)
		int padding = (int) Math.floor(5 * mContext.getResources().getDisplayMetrics().density);
		mLinkText = new TextView(mContext);
		mLinkText.setId(new SecureRandom().nextInt());
		mLinkText.setTextColor(Color.WHITE);
		mLinkText.setTextSize(12);
		mLinkText.setPadding(padding*2, padding, padding*2, padding);
		mLinkText.setGravity(Gravity.CENTER);
		mLinkText.setVisibility(View.INVISIBLE);
		
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		// A half-transparent black fill with a thin white border, behind the white link text.
		gd.setColor(Color.argb(128, 0, 0, 0));
		gd.setStroke(1, Color.WHITE);
		gd.setCornerRadius(7.5f);
		
		mLinkText.setBackgroundDrawable(gd);
		mLinkText.setOnClickListener(new OnClickThroughAdListener());
		FrameLayout.LayoutParams linkParams = 
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		
		linkParams.setMargins(padding, padding, padding, padding);
		this.addView(mLinkText, linkParams);
        
		// createImageButton adds 5 to this base size and scales the result by density.
		int closeButtonSize = mAdManager.getBaseControlSize();

		// Close button
		mCloseButton = createImageButton(closeButtonSize, closeButtonSize, Gravity.TOP | Gravity.END, CLOSE_BUTTON);
		mCloseButton.setVisibility(View.INVISIBLE);
		mCloseButton.setOnClickListener(new OnCloseListener());
		this.addView(mCloseButton);
		
		// Replay button
		mReplayButton = createImageButton(closeButtonSize, closeButtonSize, Gravity.BOTTOM | Gravity.START, REPLAY_BUTTON);
		if (mAdManager.isReplayButtonEnabled()) {
			mReplayButton.setVisibility(View.INVISIBLE);
			mReplayButton.setOnClickListener(new OnReplayListener());
			this.addView(mReplayButton);
		}

		// Sound buttons
		mSoundOffButton = createImageButton(closeButtonSize, closeButtonSize, Gravity.BOTTOM | Gravity.START, SOUND_ON_BUTTON);
		mSoundOnButton = createImageButton(closeButtonSize, closeButtonSize, Gravity.BOTTOM | Gravity.START, SOUND_OFF_BUTTON);
		if (mAdManager.isSoundButtonEnabled()) {
			mSoundOffButton.setVisibility(View.INVISIBLE);
			mSoundOffButton.setOnClickListener(new OnSoundOffListener());
			this.addView(mSoundOffButton);
			
			mSoundOnButton.setVisibility(View.INVISIBLE);
			mSoundOnButton.setOnClickListener(new OnSoundOnListener());
			this.addView(mSoundOnButton);
		}
		if(!mAdManager.isEqualizerHidden()) {
			imgEqualizer = new SpriteImageView(mContext);
			
			imgEqualizer.setSpriteSheetConfig(8, 200, 100);
			new SpriteImageLoader(imgEqualizer).execute(EQUALIZER_ANIMATION);
			final float scale = mContext.getResources().getDisplayMetrics().density;
			// A 20-unit square scaled by density, e.g. 60 px at density 3, placed at the bottom
			// right.
			int ballSize = Math.round(scale * 20);
			
			FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ballSize, ballSize);
			imgParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
			
			imgEqualizer.setLayoutParams(imgParams);
			this.addView(imgEqualizer, imgParams);
		}
	}

	/**
	 * Returns early while the listener is not ready or a configuration is already held. Any
	 * exception while reading the ad or setting the video goes to failed(), which resets the view
	 * and reports to the listener.
	 */
	public void startAd() {
		
		Log.d(this.toString() + ": startAd");
		
		if (mAdManager.isReady() == false) {
			
			return;
		}
		
		if (mAdConfiguration != null) {
			
			return;
		}
		
		try {
			
		    mAdConfiguration = mAdManager.getAdConfiguration();
		    
			mVideoView.setVideoURL(mAdConfiguration.getVastAd().getBestMediaFileUrl(), mAdConfiguration.getVastAd().getInvId());

			if (Strings.isNullOrEmpty(mAdConfiguration.getVastAd().getEndCreditImageUrl()) == false) {
				
				AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(mContext, mEndCreditImage, null), new String[]{mAdConfiguration.getVastAd().getEndCreditImageUrl()});
			}
			
			if (Strings.isNullOrEmpty(mAdConfiguration.getVastAd().getLinkText()) == false) {
				
				mLinkText.setText(mAdConfiguration.getVastAd().getLinkText());
			}
			
			// Starts the polling loop; without it no viewability changes, auto play, pause or
			// progress tracking take place.
			videoLoop.start();
			
			// Without autoplay, the center play button shows at once so the user can start
			// playback.
			if (mAdManager.isAutoPlayEnabled() == false) {
				mCompletionReplayButton.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			failed(ErrorCode.UNSPECIFIED, e);
		}
	}
	
	/**
	 * Playback stops and state is reset before the view leaves its parent, and the listener hears
	 * of the close last.
	 */
	public void close() {
		
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		
		reset();
		
		Views.removeFromParent(this);
		
		mAdManager.onClose();
	}
	
	/**
	 * The loop stops first so no new ticks are posted; the configuration is then cleared so a
	 * later startAd can load the ad again. Ticks already posted may still run: onInView and
	 * onOutView return without a configuration, and onTimeUpdate returns when nothing plays.
	 */
	public void reset() {
		
		Log.d(this.toString() + ": reset");
		
		videoLoop.stop();
		
		mVideoView.stopPlayback();
		
		mIsViewable = false;
		
		mAdConfiguration = null;
	}
		
	/**
	 * Logs, resets, then reports the code; the throwable is null when called from onError.
	 */
	private void failed(ErrorCode errorCode, Throwable error) {
		
		Log.e(errorCode, error);
		
		reset();
					
		mAdManager.onFailedToPlayAd(errorCode);
	}

	/**
	 * Process ad content during video playback
	 * 
	 * - monitor visibility state of the ad (viewable / not viewable)
	 * - tracks the progress of the ad
	 *    
	 */
	private void process() {
		
		if (mAdManager.isReady() == false) {
			return;
		}
		
		boolean isViewable = getViewability();
								
		if (isViewable != mIsViewable) {
			
			if (isViewable) {
				onInView();
			}
			else {
				onOutView();
			}
		}
		
		onTimeUpdate();
	}
		
	/**
	 * Play Control
	 */
	public void play() {
		
		// End credits are hidden first, so the overlays clear even when the video is already
		// playing or the video view is missing.
		hideEndCredits();
		
		if (mVideoView == null)
			return;
		
		if (mVideoView.isPlaying() == false) {
		
			// A position above zero means playback was paused earlier, so the tracker gets a
			// resume event; the first start from zero does not send one.
			if (mVideoView.getCurrentPosition() > 0) {
				mAdConfiguration.getVastAd().resume();				
			}
			
			mVideoView.start();
			
			if (mAdManager != null) {
				mAdManager.onPlaying();
			}
		}
	}
	
	public void pause() {
		
		if (mVideoView == null)
			return;
		
		if(mVideoView.isPlaying()){
			mVideoView.pause();
			mAdConfiguration.getVastAd().pause();
		}
	}
	
	/**
	 * mSoundEnabled records the sound state so hideEndCredits can bring back the matching sound
	 * button after an end card.
	 */
	public void unmute() {
		
		mSoundOnButton.setVisibility(View.INVISIBLE);
		mSoundOffButton.setVisibility(View.VISIBLE);
		
		mVideoView.setVolume(1, 1);
		mAdConfiguration.getVastAd().unmute();
		mAdManager.onUnmute();
		
		mSoundEnabled = true;
	}
	
	public void mute() {
		
		mSoundOnButton.setVisibility(View.VISIBLE);
		mSoundOffButton.setVisibility(View.INVISIBLE);

		mVideoView.setVolume(0, 0);
		mAdConfiguration.getVastAd().mute();
		mAdManager.onMute();
		
		mSoundEnabled = false;
	}
	
    /**
     * Acts only when the video is not playing, as after completion. It seeks to 0, starts again,
     * sends rewind tracking and hides the end card.
     */
    private void replay() {
    	
    	if(mVideoView != null && !mVideoView.isPlaying()){
    		
    		mVideoView.pause();
    		
    		mVideoView.seekTo(0);
    		
    		mVideoView.start();
    		
    		mAdConfiguration.getVastAd().rewind();
    		mAdManager.onReplay();
    		
    		hideEndCredits();
    	}
    }
    
	/**
	 * Applies the placement's sound setting and seeks to the last tracked time, so a video
	 * prepared again continues where tracking left it. Clearing mIsViewable makes the next
	 * process() call treat an on-screen view as newly in view.
	 */
	@Override
	public void onPrepared() {
		
		Log.d(this.toString() + ": onPreapared");
		
		if (mAdManager.isReady() == false) {
			return;
		}
		
		if (mAdConfiguration.getPlacementInfo().isSoundEnabled())
			unmute();
		else {
			mute();
		}
				
		mVideoView.seekTo((int) mAdConfiguration.getVastAd().getCurrentTime());
				
		mIsViewable = false;
		
		process();
	}
	
	/**
	 * The complete event is sent only when compareStateNext allows it, so a repeated completion
	 * does not resend it. Skip handling then shows the close button if the placement allows
	 * skipping.
	 */
	@Override
	public void onCompletion() {
		
		Log.d(this.toString() + ": onCompletion");
		
		if (mAdConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
			mAdConfiguration.getVastAd().complete();
		}
		mAdManager.onCompletion();
		
		showEndCredits();
		onThroughSkipOffset();
	}
		
	@Override
	public void onAvailable() {
		
		Log.d(this.toString() + ": onAvailable");
	}
	
	/**
	 * Treated as a failure with no throwable attached.
	 */
	@Override
	public void onError() {

		Log.d(this.toString() + ": onError");

		failed(ErrorCode.UNSPECIFIED, null);
	}
		
	/**
	 * Runs each tick only while playing and stores the position as the tracker's current time. At
	 * most one milestone fires per tick, because each fired branch returns. For example, if a tick
	 * finds percent 0.8 after start was sent, the first quartile goes out now and the midpoint and
	 * third quartile on the next two ticks, as long as compareStateNext matches each in turn.
	 */
	private void onTimeUpdate() {
		
		if (mVideoView == null) {
			return;
		}
		
		if (mVideoView.isPlaying() == false) {
			return;
		}
		
		float duration = (float) mVideoView.getDuration();
		float time = (float) mVideoView.getCurrentPosition();
		// Position over duration: 30000 of 40000 gives 0.75, which is not above 0.75, so the third
		// quartile waits for a later tick.
		float percent  = (float) (time/duration);
		
		mAdConfiguration.getVastAd().setCurrentTime(time);
		
		// Once the flag is set this check stops, so onThroughSkipOffset fires from here at most
		// once while the flag stays set.
		if (mAdConfiguration.getVastAd().wasThroughSkipOffset() == false) {
			if (time > mAdConfiguration.getVastAd().getSkipOffset()) {
				onThroughSkipOffset();
			}
		}

	    // Start and impression tracking wait until the position passes 1000.
	    if (mAdConfiguration.getVastAd().compareStateNext(VastEventState.START) && time > 1000) {
	    	mAdConfiguration.getVastAd().impressions();
	    	mAdConfiguration.getVastAd().start();
	    	mAdManager.onStart();
	    	return;
	    }
	    
	    if (mAdConfiguration.getVastAd().compareStateNext(VastEventState.FIRST_QUARTILE) && percent > 0.25) {
	    	mAdConfiguration.getVastAd().firstQuartile();
	    	mAdManager.onFirstQuartile();
	    	return;
	    }
	    
	    if (mAdConfiguration.getVastAd().compareStateNext(VastEventState.MIDPOINT) && percent > 0.50) {
	    	mAdConfiguration.getVastAd().midpoint();
	    	mAdManager.onMidpoint();
	    	return;
	    }
	    
	    if (mAdConfiguration.getVastAd().compareStateNext(VastEventState.THIRD_QUARTILE) && percent > 0.75) {
	    	mAdConfiguration.getVastAd().thirdQuartile();
	    	mAdManager.onThirdQuartile();
	    	return;
	    }
	}
		
	/**
	 * A negative placement skip offset means no close button and no listener call from here. The
	 * tracker is still marked as past the offset, so onTimeUpdate stops checking.
	 */
	private void onThroughSkipOffset() {
		
		if (mAdConfiguration.getPlacementInfo().getSkipOffset() >= 0) {
    		
    		showCloseButton();
    		
    		mAdManager.onThroughSkipOffset();
		}
		
		mAdConfiguration.getVastAd().setWasThroughSkipOffset(true);
	}
	
	/**
	 * mIsViewable is set before the null checks, so process() keeps an accurate last state even
	 * when no configuration is held.
	 */
	private void onInView() {
		
		mIsViewable = true;
		
		if (mAdConfiguration == null) {
			return;
		}
		if (mAdConfiguration.getVastAd() == null) {
			return;
		}
		// Without autoplay the video is started and paused at once, leaving it paused until the
		// user presses play.
		if (mAdConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
			
			if (mAdManager.isAutoPlayEnabled()) {
				play();
			}
			else {
				mVideoView.start();
				mVideoView.pause();
			}
		}
		
		mAdConfiguration.getVastAd().inView();
	}
	
	/**
	 * Leaving view pauses playback and sends out-of-view tracking whenever an ad is loaded.
	 */
	private void onOutView() {
		
		mIsViewable = false;
		
		if (mAdConfiguration == null) {
			return;
		}
		if (mAdConfiguration.getVastAd() == null) {
			return;
		}
		
		pause();
		
		mAdConfiguration.getVastAd().outView();
	}
	
	/**
	 * A hidden window resets the view and drops the configuration, so startAd must run again once
	 * it is visible.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		
		Log.d(this.toString() + ": onWindowVisibilityChanged:" + visibility);
		
		super.onWindowVisibilityChanged(visibility);
		
		if (visibility == View.VISIBLE) {
			mAdManager.onAdViewVisible();
		}
		else {
			reset();
			mAdManager.onAdViewInvisible();
		}
	}

	/**
	 * Detaching resets in the same way and reports the view as invisible.
	 */
	@Override
    protected void onDetachedFromWindow() {
    	
    	super.onDetachedFromWindow(); 
    	
    	reset();
    	
    	mAdManager.onAdViewInvisible();
    }
    
	/**
	 * showEndCredits
	 * 
	 * Show end card per condition (if it is set)
	 * 
	 */     
	private void showEndCredits(){
		
		// The sound buttons are hidden while the end card is up; the end-credit image and link
		// text appear only if the ad supplies them.
		mReplayButton.setVisibility(View.VISIBLE);

		mSoundOnButton.setVisibility(View.INVISIBLE);
		mSoundOffButton.setVisibility(View.INVISIBLE);
		
		mCompletionReplayButton.setVisibility(View.VISIBLE);
		
		if (imgEqualizer != null) {
			imgEqualizer.hide();
		}
		
		if (mAdConfiguration.getVastAd() != null){
			// Check for an image to show
			if (!Strings.isNullOrEmpty(mAdConfiguration.getVastAd().getEndCreditImageUrl())){
				mEndCreditImage.setVisibility(View.VISIBLE);
			}

			// Check for link text to show
			if (!Strings.isNullOrEmpty(mAdConfiguration.getVastAd().getLinkText())){
                showLinkText();
			}
		}
	}
	
	private void hideEndCredits() {
		
		// Reverses showEndCredits. The link text hides only if mLinkTextHidden allows it, and one
		// sound button returns according to mSoundEnabled: with sound on, mSoundOffButton shows,
		// and clicking it mutes.
		mReplayButton.setVisibility(View.INVISIBLE);
		
		mCompletionReplayButton.setVisibility(View.INVISIBLE);
		
		if (imgEqualizer != null) {
			imgEqualizer.show();
		}
		
		if(mEndCreditImage != null){
			mEndCreditImage.setVisibility(View.INVISIBLE);
		}
		
		if(mLinkText != null){
			hideLinkText();
		}
		
		// Sound
		if(mSoundEnabled){
			mSoundOffButton.setVisibility(View.VISIBLE);
		}
		else{
			mSoundOnButton.setVisibility(View.VISIBLE);
		}
	}

	public void showLinkText(){
		
		if(mLinkText != null){
			mLinkText.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideLinkText() {
		if (mLinkTextHidden) {
			if (mLinkText != null) {
				mLinkText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void showCloseButton() {
		mCloseButton.setVisibility(View.VISIBLE);
	}
	
	public void hideCloseButton() {
		if (mCloseButtonHidden) {
			mCloseButton.setVisibility(View.INVISIBLE);
		}
	}
		
	/**
	 * getViewability - Get's whether the view is viewable in view port or not.
	 * 
	 * @return boolean - whether the view is viewable or not
	 */
	private boolean getViewability() {
		// The view counts as viewable only when its window and the view itself are visible and it
		// is shown; its center is then tested against the device size.
		if (this.getWindowVisibility() != View.VISIBLE) {
			return false;
		}

		if (this.getVisibility() != View.VISIBLE) {
			return false;
		}

		if (this.isShown()) {
			// get the windows dimension
			int windowTop = 0;
			int windowLeft = 0;
	
		    // The context must be an Activity; any other context type makes this cast throw.
		    ViewGroup vg = (ViewGroup)((Activity)getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
		    
		    if (vg != null){
		    	int[] cxy = {vg.getTop(), vg.getLeft()};
				// getLocationInWindow replaces both initial values with the frame's window x and
				// y; windowTop takes the first slot and windowLeft the second.
				vg.getLocationInWindow(cxy);
				windowTop = cxy[0];
				windowLeft = cxy[1];
		    }
	
			// get this view's dimensions on window
			int[] xy = {getTop(), getLeft()};
			
			// xy likewise becomes this view's window x and y.
			this.getLocationInWindow(xy);
			int x = xy[0];
			int y = xy[1];
	
			// Get device dimension
			Point deviceSize = DeviceUtils.getDeviceDimensions(mContext);
			int deviceWidth = deviceSize.x;
			int deviceHeight = deviceSize.y;
	
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			
			// Calculate center of x and y
			int yCenter = y + (viewHeight / 2);
			// For example, y 100 and height 400 give a center of 300; with windowLeft 0 and a
			// device height of 1920, the test 0 < 300 < 1920 passes. A center exactly at 0 or at
			// the device height fails.
			if ((yCenter - windowLeft) <= 0 || (yCenter + windowLeft) >= deviceHeight) {
				return false;
			}
			
			int xCenter = x + (viewWidth / 2);
			// The same strict test runs on the horizontal center against the device width, offset
			// by windowTop.
			if ((xCenter - windowTop) <= 0 || (xCenter + windowTop) >= deviceWidth) {
				return false;
			}
	
			return true;
		}
		
		return false;
	}

	/**
	 * The size is (base + 5) times density, e.g. base 40 at density 2 gives 90 px, with padding of
	 * floor(5 × density), 10 px here; the image loads asynchronously into the returned view.
	 */
	private ImageView createImageButton(int width, int height, int gravity, String url) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		int w = (int)((width + 5) * scale), h = (int)((height + 5) * scale);
		int padding = (int) Math.floor(5 * mContext.getResources().getDisplayMetrics().density);
		final ImageView imageButton;


		imageButton = new ImageView(mContext);
		imageButton.setAlpha(1f);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setPadding(padding, padding, padding, padding);


		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
		layoutParams.gravity = gravity;

		imageButton.setLayoutParams(layoutParams);

		AsyncTasks.safeExecuteOnExecutor(
				new HttpGetImageViewBitmapTask(mContext, imageButton, null),
				new String[]{
						url
				});

		return imageButton;
	}

	/**
	 * The Runner holds the view only weakly, so its background thread alone does not keep the view
	 * alive.
	 */
	private final Runner videoLoop = new Runner(this);
	class Runner implements Runnable {
		private Thread thread = null;
		private Handler handler = null;
		boolean running = false;
		private WeakReference<AdView> self;

		public Runner(AdView adView) {
			self = new WeakReference<AdView>(adView);
		}

		/**
		 * The Handler is created on the first call and bound to the calling thread's looper, so
		 * every process() call runs on that thread.
		 */
		public void start() {
			if (thread == null) {
				thread = new Thread(this);
			}

			if (handler == null) {
				handler = new Handler();
	        }

			try {
				// A Thread can be started only once. If start() is called twice without stop(),
				// the second call throws and the exception is swallowed. running is set before the
				// start so the new thread cannot read false and leave its loop at once.
				running = true;
				thread.start();
			}
			catch (IllegalThreadStateException e) {

			}
		}

		/**
		 * Clearing thread lets the next start() build a fresh Thread, because a started Thread
		 * cannot be started again; the old thread exits after its current sleep.
		 */
		public void stop() {
			running = false;
			thread = null;
		}

	    @Override
		public void run() {
	    	// Each pass posts one process() call and sleeps 100 ms, about ten ticks a second; the
	    	// loop stops itself once the view has been collected.
	    	while (running) {
	    		final AdView adView = self.get();
	    		if (adView == null) {
	    			stop();
	    			return;
	    		}

	    		handler.post(new Runnable() {
					@Override
					public void run() {
						if (adView == null) {
							return;
						}

				        adView.process();
					}
	    		});

	    		try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Mute action, attached to the button shown while sound plays.
	 */
	class OnSoundOffListener implements OnClickListener{

		private OnSoundOffListener() {
		}

		@Override
		public void onClick(View v) {

			Log.d(this.toString() + ": onClick");
			
			mute();
		}
	}
	
	/**
	 * Unmute action, attached to the button shown while muted.
	 */
	class OnSoundOnListener implements OnClickListener {

		private OnSoundOnListener() {
		}

		@Override
		public void onClick(View v) {

			Log.d(this.toString() + ": onClick");
			
			unmute();
		}
	}

	/**
	 * Shared by the center play button and the bottom replay button.
	 */
	class OnReplayListener implements OnClickListener {

		private OnReplayListener() {
		}

		@Override
		public void onClick(View v) {

			Log.d(this.toString() + ": onClick");
			
			replay();
		}
	}

	class OnCloseListener implements OnClickListener{

		private OnCloseListener() {
		}

		@Override
		public void onClick(View v) {

			Log.d(this.toString() + ": onClick");
			
			close();
		}
	}

	/**
	 * Click-through from the link text, forwarded only while the listener is ready.
	 */
	class OnClickThroughAdListener implements OnClickListener{

		private OnClickThroughAdListener() {
		}

		@Override
		public void onClick(View v) {
			Log.d(this.toString() + ": onClick");
			
			if (mAdManager.isReady()) {
				
				mAdManager.onClickThrough();
			}
		}
	}

	/**
	 * A tap on the video itself, attached only when click actions are enabled and forwarded only
	 * while the listener is ready.
	 */
	class OnClickAdListener implements OnClickListener{

		private OnClickAdListener() {
		}

		@Override
		public void onClick(View v) {
			Log.d(this.toString() + ": onClick");
			
			if (mAdManager.isReady()) {
				
				mAdManager.onClick();
			}
		}
	}
}
