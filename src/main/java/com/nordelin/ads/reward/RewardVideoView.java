/*
 * Wraps the base VideoView for reward playback. It registers its own adapter as the base listener
 * and forwards prepared, completion, surface and error events to a package-level
 * VideoViewListener. While the video plays, it reposts a task every 200 ms that reports position
 * and duration. The task starts from onStarted, which the base calls after each actual start, and
 * stops on completion, error or stopPlayback, or once playback is no longer running. An image view
 * laid over the video shows a decoded file when a caller makes it visible.
 */
package com.nordelin.ads.reward;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nordelin.common.VideoView;

/**
 * VideoView that reports playback progress, replays from the start and can show an image over
 * the video after the end.
 */
class RewardVideoView extends VideoView {
    private static final long PROGRESS_INTERVAL_MILLIS = 200;

    interface VideoViewListener {
        void onAvailable();
        void onCompleted();
        void onPrepared();
        void onError();
        void onProgress(int positionMs, int durationMs);
        void onReplayStart();
        void onPlayUpdate();
    }

    private final ImageView mSeekEndCapture;
    private VideoViewListener mRewardListener;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // After a pause or the end, the task simply does not repost itself; the next onStarted
            // restarts it.
            if (isPlaying()) {
                if (mRewardListener != null) {
                    mRewardListener.onProgress(getCurrentPosition(), getDuration());
                    mRewardListener.onPlayUpdate();
                }
                postDelayed(this, PROGRESS_INTERVAL_MILLIS);
            }
        }
    };

    RewardVideoView(Context context) {
        super(context);
        // Added after the base class's TextureView, so the FrameLayout draws it on top of the
        // video; it starts invisible.
        mSeekEndCapture = new ImageView(context);
        mSeekEndCapture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mSeekEndCapture.setVisibility(View.INVISIBLE);
        addView(mSeekEndCapture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registered once here; callers use the package-level setVideoViewListener overload below,
        // which only swaps mRewardListener and leaves this adapter in place.
        super.setVideoViewListener(new VideoView.VideoViewListener() {
            @Override
            public void onPrepared() {
                if (mRewardListener != null) mRewardListener.onPrepared();
            }

            @Override
            public void onCompletion() {
                removeCallbacks(mProgressTask);
                if (mRewardListener != null) mRewardListener.onCompleted();
            }

            @Override
            public void onAvailable() {
                if (mRewardListener != null) mRewardListener.onAvailable();
            }

            @Override
            public void onError() {
                removeCallbacks(mProgressTask);
                if (mRewardListener != null) mRewardListener.onError();
            }
        });
    }

    void setVideoViewListener(VideoViewListener listener) {
        mRewardListener = listener;
    }

    void setVideoURL(String urlOrPath) {
        setVideoURL(urlOrPath, null);
    }

    @Override
    protected void onStarted() {
        // Removing first keeps a single chain of progress tasks when start() runs while one is
        // still pending.
        removeCallbacks(mProgressTask);
        if (mRewardListener != null) mRewardListener.onPlayUpdate();
        postDelayed(mProgressTask, PROGRESS_INTERVAL_MILLIS);
    }

    @Override
    public void stopPlayback() {
        removeCallbacks(mProgressTask);
        super.stopPlayback();
    }

    /**
     * The seek comes before start() so playback runs from 0; if the player is not prepared yet,
     * the seek is dropped and the base class defers start(), yet onReplayStart still fires.
     */
    void replay() {
        seekTo(0);
        start();
        if (mRewardListener != null) mRewardListener.onReplayStart();
    }

    void setSeekEndCaptureURL(String filePath) {
        // A null path and a file BitmapFactory cannot decode both leave the image view empty.
        mSeekEndCapture.setImageBitmap(filePath == null ? null : BitmapFactory.decodeFile(filePath));
    }

    void setSeekEndCaptureVisibility(int visibility) {
        mSeekEndCapture.setVisibility(visibility);
    }
}
