/*
 * Jackson TypeReference subclass that keeps the generic List<PrInfo> type, so a JSON array
 * deserializes into PrInfo elements.
 */
package jp.co.gartavia.comic.model.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import jp.co.gartavia.comic.model.dto.PrInfo;

final class PrInfoListTypeReference extends TypeReference<List<PrInfo>> {

    final PrInfoListListener listener;

    PrInfoListTypeReference(PrInfoListListener listener){
        this.listener = listener;
    }

}
