// Stand-in for Realm Java (io.realm.RealmResults), outside code: the objects a query matched, in
// store order; deletions remove them from the store and from this list.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(items.size() - 1);
    }

    /** Null values sort before all others, as in Realm. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(final String fieldName, final Sort sortOrder) {
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Object va = RealmQuery.fieldValue(a, fieldName);
                Object vb = RealmQuery.fieldValue(b, fieldName);
                int result;
                if (va == null || vb == null) {
                    result = va == null ? (vb == null ? 0 : -1) : 1;
                } else {
                    result = ((Comparable) va).compareTo(vb);
                }
                return sortOrder == Sort.DESCENDING ? -result : result;
            }
        });
        return new RealmResults<>(realm, sorted);
    }

    /**
     * Neither delete method needs a write transaction here, while Realm throws
     * IllegalStateException when objects are deleted outside one.
     */
    public boolean deleteLastFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        realm.remove(items.get(items.size() - 1));
        items.remove(items.size() - 1);
        return true;
    }

    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        for (E item : items) {
            realm.remove(item);
        }
        items.clear();
        return true;
    }
}
