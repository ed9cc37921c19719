/*
 * Keeps pending tag values and tag deletions in memory, where the last call for a name wins.
 * setTag removes the name from the delete set and deleteTag removes its value, so no name is in
 * both. For example, setTag("a","1") followed by deleteTag("a") leaves tags empty and deleteTags
 * {"a"}.
 */
package net.nortavan.logpush;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SetDeleteTags {

    private final Map<String, Object> tags = new HashMap<>();
    private final Set<String> deleteTags = new HashSet<>();

    /**
     * Returns the backing map itself, and reads through it are not covered by the lock.
     */
    public final Map<String, Object> getTags() {
        return tags;
    }

    public final Set<String> getDeleteTags() {
        return deleteTags;
    }

    final synchronized void setTag(String name, String value) {
        tags.put(name, value);
        deleteTags.remove(name);
    }

    final synchronized void setTag(String name, Date value) {
        tags.put(name, value);
        deleteTags.remove(name);
    }

    final synchronized void deleteTag(String name) {
        deleteTags.add(name);
        tags.remove(name);
    }

    final synchronized void clear() {
        tags.clear();
        deleteTags.clear();
    }

    final synchronized boolean isEmpty() {
        return tags.isEmpty() && deleteTags.isEmpty();
    }
}
