/*
 * Immutable control action made of a type and a URL; the constructor does not check whether the
 * URL suits the type.
 */
package com.tormeren.core.model.control;

/** An action of a full-screen control. */
public class ControlAction {
    public enum Type {
        CLOSE, NONE, OPEN_URL, REPLAY, REDIRECT, PAUSE_RESUME, PLAY_IN_FULLSCREEN, TOGGLE_SOUND
    }

    public final Type type;
    public final String url;

    public ControlAction(Type type, String url) {
        this.type = type;
        this.url = url;
    }
}
