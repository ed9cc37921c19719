/*
 * Collects key/value pairs in insertion order and prints them as an encoded query string in the
 * form "k=v&k2=v2". put and putAll return the same instance so calls can be chained.
 */
package jp.obnotia.vamp.player.internal;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered key/value pairs printed as a URL query string.
 */
public final class QueryParams {
    /**
     * Insertion order decides output order. Putting an existing key again replaces its value but
     * keeps the key's first position.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public QueryParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public QueryParams putAll(Map<String, String> values) {
        params.putAll(values);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A separator goes before every pair except the first, so an empty instance prints "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are percent-encoded by Uri.encode, and a null value prints as empty.
            // For example, put("a","x y").put("b",null) prints "a=x%20y&b=".
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue() != null ? e.getValue() : ""));
        }
        return sb.toString();
    }
}
