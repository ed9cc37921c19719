/*
 * Pairs a last row id with a SetDeleteTags holding the tags to set and delete, and reports when
 * the batch reaches its size limits.
 */
package net.nortavan.logpush;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Last row id together with the tags to set and delete.
 */
@AllArgsConstructor
@EqualsAndHashCode
@ToString
final class QueryResult {
  public static final int MAX_TAGS_SIZE = 10;
  public static final int MAX_DELETE_TAGS_SIZE = 10;
  @Getter private final int lastId;
  @Getter private final SetDeleteTags setDeleteTags;

  static QueryResult createEmpty() {
    // Zero id and no tags, for when nothing is pending.
    return new QueryResult(0, new SetDeleteTags());
  }

  final Map<String, Object> getTags() {
    return setDeleteTags.getTags();
  }

  final Set<String> getDeleteTags() {
    return setDeleteTags.getDeleteTags();
  }

  final boolean isEmpty() {
    return setDeleteTags.isEmpty();
  }

  final boolean isFull() {
    // Full once either side reaches 10 entries; for example 10 set tags with 0 deletes is full,
    // while 9 and 9 is not.
    return getTags().size() >= MAX_TAGS_SIZE || getDeleteTags().size() >= MAX_DELETE_TAGS_SIZE;
  }
}
