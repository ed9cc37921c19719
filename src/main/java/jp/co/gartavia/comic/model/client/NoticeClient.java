package jp.co.gartavia.comic.model.client;

/**
 * お知らせ情報取得APIです。
 *
 */
public interface NoticeClient {

}
