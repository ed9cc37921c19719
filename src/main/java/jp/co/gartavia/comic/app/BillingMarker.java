/*
 * Empty interface with no members; implementing it adds no behaviour.
 */
package jp.co.gartavia.comic.app;

public interface BillingMarker {
}
