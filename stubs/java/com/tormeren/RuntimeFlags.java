// Stand-in for the wrapper of a viewability-tracking SDK inside the ad SDK, outside code: that SDK
// is not served, so tracking is never active and no tracker is created.
package com.tormeren;

import android.util.Log;
import android.view.View;

import java.util.Map;

public final class RuntimeFlags {
    private RuntimeFlags() {
    }

    public interface Action {
        void execute() throws MoatException;
    }

    public enum Event {
        AD_EVT_START, AD_EVT_PLAYING, AD_EVT_PAUSED, AD_EVT_STOPPED, AD_EVT_FIRST_QUARTILE, AD_EVT_MID_POINT,
        AD_EVT_THIRD_QUARTILE, AD_EVT_COMPLETE, AD_EVT_ENTER_FULLSCREEN, AD_EVT_EXIT_FULLSCREEN
    }

    public static final class EventArgs {
        public static final Double VOLUME_MAX = 1.0;
        public static final Double VOLUME_MUTED = 0.0;
        public final Event event;
        public final Integer position;

        public EventArgs(Event event) {
            this(event, null);
        }

        public EventArgs(Event event, Integer position) {
            this.event = event;
            this.position = position;
        }
    }

    public static final class TrackerConfig {
        public final String partnerCode;

        public TrackerConfig(String partnerCode) {
            this.partnerCode = partnerCode;
        }
    }

    public interface MoatTracker {
        void start(Map<String, String> customIds, Integer duration, View view) throws MoatException;
        void stop() throws MoatException;
        void setVolume(Double volume) throws MoatException;
        void dispatchEvent(EventArgs args) throws MoatException;
    }

    public static final class Factory {
        private static final Factory INSTANCE = new Factory();

        public static Factory getInstance() {
            return INSTANCE;
        }

        public MoatTracker createTracker(TrackerConfig config) throws MoatException {
            throw new MoatException("viewability tracking is not available");
        }
    }

    public static RuntimeMode getMode() {
        return RuntimeMode.INACTIVE;
    }

    /** Runs the action; a failure is logged and dropped. */
    public static void run(String what, Action action) {
        try {
            action.execute();
        } catch (MoatException | RuntimeException e) {
            Log.w("RuntimeFlags", what, e);
        }
    }
}
