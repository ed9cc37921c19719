/*
 * Concrete TypeReference subclass that records List<AmazonGiftCodeCount> as its generic supertype,
 * which Jackson reads so that readValue builds a typed list.
 */
package jp.co.gartavia.comic.model.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import jp.co.gartavia.comic.model.dto.AmazonGiftCodeCount;

final class AmazonGiftCodeListTypeReference extends TypeReference<List<AmazonGiftCodeCount>> {

    final AmazonGiftCodeCountSuccessListener listener;

    AmazonGiftCodeListTypeReference(AmazonGiftCodeCountSuccessListener listener) {
        this.listener = listener;
    }

}
