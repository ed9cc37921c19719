package jp.co.gartavia.comic.factory;

/**
 * スライドメニューファクトリー
 */
public interface SlideMenuFactory {
}
