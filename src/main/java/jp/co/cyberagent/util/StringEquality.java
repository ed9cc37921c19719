package jp.co.cyberagent.util;

public class StringEquality extends ComparisonBase {

    /**
     * check string equality
     *
     * @param old string to be compered
     * @param partner string to be compered
     * @return boolean equaled or not
     */
    public static boolean equalsStrings(String old, String partner) {
        // Two nulls also count as unequal.
        if (old == null || partner == null) {
            return false;
        }

        return old.equals(partner);
    }
}
