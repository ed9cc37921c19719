/*
 * Empty final implementation of the slide menu factory interface.
 */
package jp.co.gartavia.comic.factory;

/**
 * スライドメニューファクトリーの既定実装
 */
public final class DefaultSlideMenuFactory implements SlideMenuFactory {

	public DefaultSlideMenuFactory() {
	}
}
