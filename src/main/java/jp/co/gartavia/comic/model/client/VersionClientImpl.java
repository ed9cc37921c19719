package jp.co.gartavia.comic.model.client;

/**
 * VersionClientの実装
 */
public final class VersionClientImpl implements VersionClient {
}
