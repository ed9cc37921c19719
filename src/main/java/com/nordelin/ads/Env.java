/*
 * Chooses the server environment that Config.buildAdRequestURL uses to pick its endpoint; toString
 * gives the lowercase label.
 */
package com.nordelin.ads;

public enum Env {
    PRODUCTION("production"),
    TEST("test"),
    DEVELOPMENT("development");

    private final String name;

    private Env(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
