/*
 * Plays a video through a MediaPlayer drawn on a full-size TextureView. setVideoURL releases any
 * previous player and prepares a new one asynchronously. The surface is attached whenever both
 * exist: at creation if the texture is already available, otherwise in onSurfaceTextureAvailable.
 * mPrepared gates every query and control, so before preparation position and duration read 0,
 * isPlaying is false, seeks are dropped and volume is only stored. Subclasses hear of each actual
 * start through onStarted().
 */
package com.nordelin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * MediaPlayer shown on a TextureView. Preparing does not wait for the surface; a start() asked
 * for before the player is prepared runs once it is.
 */
public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface VideoViewListener {
        void onPrepared();
        void onCompletion();
        void onAvailable();
        void onError();
    }

    private final TextureView mTextureView;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private VideoViewListener mListener;
    /**
     * True only from onPrepared of the current player until its release, which also guarantees
     * mMediaPlayer is non-null.
     */
    private boolean mPrepared;
    /**
     * Cleared by pause() and stopPlayback() so a deferred start cannot fire after the caller
     * stopped.
     */
    private boolean mStartWhenPrepared;
    /**
     * Stored so a player created later still gets the volume last set.
     */
    private float mLeftVolume = 1;
    private float mRightVolume = 1;

    public VideoView(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoViewListener(VideoViewListener listener) {
        mListener = listener;
    }

    /**
     * @param urlOrPath file path or http(s) URL of the video
     * @param invId     ad inventory id (for logging)
     */
    public void setVideoURL(String urlOrPath, String invId) {
        Log.d("VideoView: " + invId + " " + urlOrPath);
        // Releasing does not clear mStartWhenPrepared, so a start asked for before a URL change
        // carries over to the new player.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(urlOrPath);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Checked and runtime failures of setDataSource, such as a bad path, reach the
            // listener as onError; the unprepared player is kept until the next URL or
            // stopPlayback.
            Log.d("VideoView: cannot open " + urlOrPath, e);
            if (mListener != null) mListener.onError();
        }
    }

    public void stopPlayback() {
        mStartWhenPrepared = false;
        releasePlayer();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
            // Only a start on a prepared player notifies the subclass; a deferred one gets here
            // later through onPrepared.
            onStarted();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(left, right);
        }
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /** Current frame, or null while nothing is drawn. */
    public Bitmap getCapture() {
        return mTextureView.isAvailable() ? mTextureView.getBitmap() : null;
    }

    /** Called after the player was started. */
    protected void onStarted() {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Drops a late callback from a player that setVideoURL has already replaced.
        if (mp != mMediaPlayer) return;
        mPrepared = true;
        mp.setVolume(mLeftVolume, mRightVolume);
        if (mListener != null) mListener.onPrepared();
        // The listener hears onPrepared before a deferred start runs.
        if (mStartWhenPrepared && mPrepared) {
            mStartWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mListener != null) mListener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("VideoView: error " + what + "/" + extra);
        if (mListener != null) mListener.onError();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        // Covers a player created before the texture was available.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        if (mListener != null) mListener.onAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Detaches the player before the Surface is released so it stops drawing into it;
        // returning true lets the TextureView release the SurfaceTexture.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
