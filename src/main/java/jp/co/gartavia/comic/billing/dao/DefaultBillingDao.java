/*
 * Keeps one lazily created DefaultBillingDao, built from a Context and returned through a
 * synchronized getter.
 */
package jp.co.gartavia.comic.billing.dao;

import android.content.Context;

public final class DefaultBillingDao extends CountDao {
    private static DefaultBillingDao instance2;
    /**
     * Only the first call's Context builds the instance, and later calls ignore their argument.
     */
    public static synchronized CountDao getInstance2(Context context) {
        if (instance2 == null) {
            instance2 = new DefaultBillingDao(context);
        }
        return instance2;
    }

    private final int level;

    private DefaultBillingDao(Context context) {
        super(context);
        level = 3;
    }
}
