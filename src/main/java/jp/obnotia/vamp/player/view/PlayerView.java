/*
 * Wraps a VideoView with remaining-time text, a mute toggle, a cancel button and an EndCardView on
 * top, and turns media and tap events into PlaybackListener calls. start seeks, plays and begins a
 * 250 ms polling loop that reports progress while the video plays. pause, completion and release
 * stop that loop. The end card starts hidden, covers the whole player when shown, and its buttons
 * report through onCtlClickEvent.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;

import jp.obnotia.vamp.player.VAMPPlayerError;

/**
 * Movie player with remaining time, mute and cancel controls, and the end card on top.
 */
public class PlayerView extends FrameLayout {
    public interface PlaybackListener {
        void onCtlClickCancel();

        void onCtlClickEvent(String id);

        void onCtlClickOptOutLink();

        void onError(VAMPPlayerError error);

        void onMuted();

        void onUnmuted();

        void onPaused(int currentTime, int duration);

        void onPlayUpdate();

        void onProgress(int currentTime, int duration);

        void onPrepared();

        void onCompleted(int playMode);
    }

    /**
     * Period of the progress polling loop, so progress is reported about four times a second.
     */
    private static final long PROGRESS_INTERVAL_MS = 250;

    private final VideoView videoView;
    private final TextView remainingView;
    private final TextView muteButton;
    private final EndCardView endCardView;
    private PlaybackListener listener;
    private MediaPlayer mediaPlayer;
    private boolean muted;

    /**
     * The task reposts itself every time it runs, so it keeps polling until removeCallbacks stops
     * it. It reports only while the video is actually playing.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null && videoView.isPlaying()) {
                listener.onProgress(videoView.getCurrentPosition(), videoView.getDuration());
            }
            postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public PlayerView(Context context, Uri movie, Uri poster, HashMap<String, String> options, EndCardView endCardView) {
        super(context);
        // The movie URI and the end card are required; a null for either fails here before any
        // view is built.
        if (movie == null) {
            throw new IllegalArgumentException("movie uri is null");
        }
        if (endCardView == null) {
            throw new IllegalArgumentException("end card view is null");
        }
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setVideoURI(movie);
        // The MediaPlayer exists only once the video is prepared. It is stored so that applyVolume
        // can apply a mute that was toggled earlier.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                applyVolume();
                if (listener != null) listener.onPrepared();
            }
        });
        // Stops polling, then sends a last progress with position equal to duration so listeners
        // see 100% before onCompleted(0).
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeCallbacks(progressTask);
                if (listener != null) {
                    listener.onProgress(videoView.getDuration(), videoView.getDuration());
                    listener.onCompleted(0);
                }
            }
        });
        // Returning true marks the error as handled. The VideoView then shows no dialog of its own
        // and does not call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) listener.onError(VAMPPlayerError.PLAYBACK_ERROR);
                return true;
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCtlClickEvent("clickable_area");
            }
        });

        remainingView = new TextView(context);
        remainingView.setTextColor(Color.WHITE);
        addView(remainingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        muteButton = new TextView(context);
        muteButton.setTextColor(Color.WHITE);
        muteButton.setText("Mute");
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag first. The volume change takes effect at once if the video is
                // prepared, or otherwise when onPrepared calls applyVolume.
                muted = !muted;
                applyVolume();
                muteButton.setText(muted ? "Unmute" : "Mute");
                if (listener != null) {
                    if (muted) listener.onMuted();
                    else listener.onUnmuted();
                }
            }
        });
        addView(muteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        TextView cancelButton = new TextView(context);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setText("\u00d7");
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCtlClickCancel();
            }
        });
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        this.endCardView = endCardView;
        // Hidden at first and added last, so when shown it covers the video and every control.
        endCardView.setVisibility(View.GONE);
        addView(endCardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Taps on the end card's buttons are reported with the ids "close_button" and
        // "install_button".
        endCardView.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCtlClickEvent("close_button");
            }
        });
        endCardView.installButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCtlClickEvent("install_button");
            }
        });
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Stream type for the player's audio (AudioManager.STREAM_*). */
    public void setAudioStreamType(int streamType) {
        // Maps an AudioManager stream constant to AudioAttributes. VideoView.setAudioAttributes
        // requires API level 26.
        videoView.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Seeks before starting, so start(5000) resumes at 5 s. Removing the task before posting it
     * again keeps a single polling loop when start is called twice.
     */
    public void start(int positionMs) {
        videoView.seekTo(positionMs);
        videoView.start();
        removeCallbacks(progressTask);
        post(progressTask);
        if (listener != null) listener.onPlayUpdate();
    }

    public void pause() {
        removeCallbacks(progressTask);
        videoView.pause();
        // Position and duration are read after pausing, so listeners get the position where
        // playback stopped.
        if (listener != null) listener.onPaused(videoView.getCurrentPosition(), videoView.getDuration());
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Stops polling and playback and drops the listener, so any media callback that follows is
     * silent.
     */
    public void release() {
        removeCallbacks(progressTask);
        videoView.stopPlayback();
        listener = null;
    }

    /**
     * Shows the value as a bare number of seconds, with no unit or formatting.
     */
    public void setRemainingTime(int seconds) {
        remainingView.setText(String.valueOf(seconds));
    }

    public void showEndCard() {
        endCardView.setVisibility(View.VISIBLE);
        // Showing the card is also reported, through onCtlClickEvent with the id "show_endcard".
        if (listener != null) listener.onCtlClickEvent("show_endcard");
    }

    public void hideEndCard() {
        endCardView.setVisibility(View.GONE);
    }

    /**
     * Passes the content to EndCardView.showContent, which ignores null and treats text starting
     * with "http" as a URL.
     */
    public void showEndCardContent(String content, String settings) {
        endCardView.showContent(content);
    }
}
