package jp.co.gartavia.comic.model.client;

/**
 * キャンペーン情報取得APIです。
 *
 */
public interface CampaignClient {

}
