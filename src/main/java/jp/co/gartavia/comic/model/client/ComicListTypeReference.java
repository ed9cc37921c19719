/*
 * Subclasses Jackson's TypeReference so that the full List<Comic> type survives erasure during
 * deserialization.
 */
package jp.co.gartavia.comic.model.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import jp.co.gartavia.comic.model.dto.Comic;

final class ComicListTypeReference extends TypeReference<List<Comic>> {

    final ComicListListener listener;

    ComicListTypeReference(ComicListListener listener){
        this.listener = listener;
    }

}
