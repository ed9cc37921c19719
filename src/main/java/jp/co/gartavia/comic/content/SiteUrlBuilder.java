/*
 * Builds http URLs for the comic site by chaining calls on one Uri.Builder. The constructor fixes
 * the scheme and host, and later methods add path segments and query pairs. Each method returns
 * this, and the result is read from the public builder field.
 */
package jp.co.gartavia.comic.content;

import android.net.Uri;

/** サイト向けのURLを生成するクラス. <br> */
public final class SiteUrlBuilder {
	public Uri.Builder builder = new Uri.Builder();

	/**
	 * 生成.
	 */
	public SiteUrlBuilder() {
		builder.scheme("http");
		builder.authority("www.comic-site.example");
		appendPath("");
	}

	/**
	 * パスを追加する.
	 *
	 * @param value
	 *            /はなくてよい
	 */
	public SiteUrlBuilder appendPath(String value) {
		// appendEncodedPath does not percent-encode, so value must already be encoded, and a /
		// inside it separates segments.
		builder.appendEncodedPath(value);
		return this;
	}

	/**
	 * パラメータを追加する. 値がnullの場合は追加しない.
	 */
	public SiteUrlBuilder appendParam(String key, Object value) {
		if (value != null) {
			// The value is encoded, and a repeated key is appended again rather than replaced.
			builder.appendQueryParameter(key, value.toString());
		}
		return this;
	}

	/**
	 * 漫画作品ページのパスを追加する.
	 */
	public SiteUrlBuilder appendComicPath(String value) {
		appendPath("comicweb/contents/comic").appendPath(value);
		return this;
	}

	/**
	 * アプリ経由で開いたページのソースURLにつけておくパラメータを付与する.
	 */
	public SiteUrlBuilder appendSourceParams() {
		appendParam("utm_source", "app-ex").appendParam("utm_medium", "embed-link");
		return this;
	}

	/**
	 * キャンペーンを示す定型パラメータを付与する.
	 */
	public SiteUrlBuilder appendCampaignParam() {
		appendParam("utm_campaign", "normal");
		return this;
	}
}
