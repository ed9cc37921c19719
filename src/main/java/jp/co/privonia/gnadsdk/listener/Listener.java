/*
 * Declares no methods, so any class can implement it as a marker type.
 */
package jp.co.privonia.gnadsdk.listener;

public interface Listener {
}
