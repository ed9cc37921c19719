package jp.co.gartavia.comic.model.client;

/**
 * バージョン情報取得APIです。
 *
 */
public interface VersionClient {

}
