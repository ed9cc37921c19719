/*
 * Concrete TypeReference subclass that carries List<Banner> as its generic supertype, so Jackson
 * can read a JSON array into typed Banner objects.
 */
package jp.co.gartavia.comic.model.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import jp.co.gartavia.comic.model.dto.Banner;

final class BannerListTypeReference extends TypeReference<List<Banner>> {

    private final BannerResponseListener listener;

    BannerListTypeReference(BannerResponseListener listener) {
        this.listener = listener;
    }

}
