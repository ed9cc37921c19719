package jp.co.gartavia.comic.activities;

/**
 * Holds only a reference to its BillingManager and adds no behaviour.
 */
final class BillingManager$1 {
    final BillingManager manager;

    BillingManager$1(BillingManager manager) {
        this.manager = manager;
    }
}
