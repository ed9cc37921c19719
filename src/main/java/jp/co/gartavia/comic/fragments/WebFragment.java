/*
 * Extends SimpleBrowserFragment with pull-to-refresh, JavaScript, and a local error page that can
 * retry the failed URL. WebClient records any failing URL and replaces the page with the bundled
 * error asset. onRefresh checks for that asset and reloads the recorded URL instead of the error
 * page. If the hosting activity implements UriCommandListener, it gets first refusal on every
 * navigation. WebClient also stops the refresh spinner whenever a page finishes, including the
 * error page.
 */
package jp.co.gartavia.comic.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.UriSchemeHandler.UriCommandListener;

public class WebFragment extends SimpleBrowserFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * 「SwipeRefreshLayout」 スワイプすると再読み込みするもの。
	 */
	private SwipeRefreshLayout refreshLayout;

	/**
	 * 「UriCommandListener」 UriのHandler.
	 * onCommand(URI)のイベントを受け取るためのインターフェース
	 */
	private UriCommandListener commandHandler;

	/**
	 * 「String」 読み込みに失敗したURL。エラーページ表示中の再読み込みで使う。
	 */
	private String failedUrl;

	/***************************************************************************
	 * Fragment State
	 **************************************************************************/

	/**
	 * 「void」Fragmentが、Activityと関連付けられたときのコールバック。
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// commandHandler stays null if the activity does not implement the interface; then every
		// URL goes to the superclass's handling.
		if (activity instanceof UriCommandListener) {
			commandHandler = (UriCommandListener) activity;
		}
	}

	/***************************************************************************
	 * Fragment Events
	 **************************************************************************/

	/**
	 * 「View」
	 * Fragment上にViewを生成する時に必要。Fragmentが描画したりViewを表示する時に呼び出される。
	 *
	 * LayoutInflater inflater - レイアウトファイルから、対応するViewとそのサブViewを生成するもの
	 * ViewGroup container - 親となる挿入先のViewGroup
	 * Bundle savedInstanceState -  保存しているインスタンス情報
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// webView is used only after the superclass's onCreateView has returned the layout.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// WebClient extends BrowserWebViewClient and calls super in each override, so the
		// superclass's browser behavior is kept.
		this.webView.setWebViewClient(new WebClient());

		// 初期のままジャバスクリプトはオフになっていたので、オンに変更します。
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// The layout must contain swipe_refresh; its listener is this fragment's onRefresh.
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		refreshLayout.setOnRefreshListener(this);

		return rootView;
	}

	/**
	 * 「void」 アクティビティが開始状態の時に呼び出される。
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public final void onRefresh() {
		if (this.webView != null) {
			// On the error page, reload() would only reload the error asset. So if failedUrl was
			// recorded and the current URL is that asset, the original URL is loaded again;
			// otherwise the current page is reloaded.
			if (failedUrl != null
					&& "file:///android_asset/error.html".equals(this.webView.getUrl())) {
				this.webView.loadUrl(failedUrl);
			} else {
				this.webView.reload();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * WebViewクライアントの、コールバックイベントを指定します。
	 */
	final class WebClient extends BrowserWebViewClient {

		/**
		 * 「void」 ページの読み込み開始時に呼び出される。
		 *
		 * WebView view - 表示されるWebView。
		 * String url - このWebViewがロードを始めるURL。
		 * Bitmap favicon - ファビコン
		 */
		@Override
		public final void onPageStarted(final WebView view, final String url,
										final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger2.d("+ onPageStarted(WebView, String, Bitmap)");
			Logger2.d("  url : " + url);
		}

		/**
		 * 「void」 ページの読み込み完了時に呼び出される。
		 *
		 * WebView view - 表示されるWebView。
		 * String url - このWebViewがロードしたURL。
		 */
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public final void onPageFinished(final WebView view, final String url) {
			Logger2.d("+ onPageFinished(WebView, String)");
			super.onPageFinished(view, url);
			Logger2.d("  url : " + url);
			// Ends the swipe spinner that onRefresh started, including after the error page loads.
			refreshLayout.setRefreshing(false);
		}

		/**
		 * 「boolean」 
		 * 　WebViewに新しいURLがロードされそうになった時に呼び出される。
		 *
		 * WebView view - 呼び出した側のWebView
		 * String url - 読み込まれるURL
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			// When the fragment is not added to an activity, the command handler is skipped and
			// loading is left to the superclass.
			if (!isAdded()) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			Logger2.d("+ shouldOverrideUrlLoading(WebView, String, Bitmap)");
			Logger2.d("started page url : " + url);

			// urlのデータからURIを生成して呼び出し先のアプリ・アクティビティを制御
			Uri uri = Uri.parse(url);

			if (commandHandler != null) {
				// Returning true when the handler accepts the URI stops the WebView from loading
				// it.
				if (commandHandler.onCommand(uri)) {
					return true;
				}
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * 「void」 ページの読み込みでエラーが起きた時に呼び出される。
		 */
		@Override
		public final void onReceivedError(WebView view, int errorCode,
										  String description, String failingUrl) {

			Logger2.d("+ onReceivedError(WebView, int, String, String)");
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Recorded so onRefresh can retry this URL while the error page is showing.
			failedUrl = failingUrl;
			view.loadUrl("file:///android_asset/error.html");
		}
	}
}
