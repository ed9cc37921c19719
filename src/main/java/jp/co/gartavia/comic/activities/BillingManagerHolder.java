/*
 * Wraps one BillingManager in a holder whose reference is set once at construction.
 */
package jp.co.gartavia.comic.activities;

/**
 * Holds only a reference to its BillingManager and adds no behaviour.
 */
final class BillingManagerHolder {
    final BillingManager manager;

    BillingManagerHolder(BillingManager manager) {
        this.manager = manager;
    }
}
