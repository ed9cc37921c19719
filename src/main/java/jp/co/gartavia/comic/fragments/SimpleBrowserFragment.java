/*
 * Hosts a WebView that loads one URL, taken from saved state first and from the "url" argument
 * otherwise. The chrome client forwards load progress to the host activity's progress bar and
 * turns JavaScript confirm() into an OK/Cancel dialog. BrowserWebViewClient shows and hides that
 * bar around page loads, but only while menuVisible, which is set from setUserVisibleHint, is
 * true. The WebView is built in onCreateView and torn down in onDestroy.
 */
package jp.co.gartavia.comic.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

/**
 * ブラウザを表示するフラグメント。
 */
public class SimpleBrowserFragment extends Fragment {
	
	/**
	 * この画面に表示するページのURL。（引数または保存されたステートから）
	 */
	private String url;
	
	/**
	 * Webページ表示オブジェクト。
	 */
	public WebView webView;
	
	/**
	 * このフラグメントが表示されたか否かのフラグ。
	 */
	private boolean menuVisible;

	/**
	 * JavaScriptの確認ダイアログと読み込み進捗を扱うクライアント。
	 */
	final class BrowserChromeClient extends WebChromeClient {

		/*
		 * @see
		 * android.webkit.WebChromeClient#onJsConfirm(android.webkit.WebView,
		 * java.lang.String, java.lang.String, android.webkit.JsResult)
		 */
		@Override
		public final boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// The dialog answers the pending JsResult. OK confirms and Cancel cancels, so the
			// page's confirm() call returns true or false.
			AlertDialog dialog;
			dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
					.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(final DialogInterface dialog, final int which) {
							result.confirm();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).create();

			dialog.setOwnerActivity(getActivity());
			dialog.show();
			// Returning true tells the WebView that this client handles the confirm itself, so no
			// default dialog is shown.
			return true;
		}

		/*
		 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView,
		 * int)
		 */
		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			final Activity parent = getActivity();
			if (parent == null) {
				return;
			}

			// newProgress is passed through unchanged. Unlike the page callbacks below, this does
			// not check menuVisible, so progress reaches the activity even while the fragment is
			// not visible.
			parent.setProgress(newProgress);
		};
	}

	/**
	 * Webページ読み込み用のクライアント。
	 */
	protected class BrowserWebViewClient extends WebViewClient {

		/*
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
		 * java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger2.v("+ onPageStarted(WebView, String, Bitmap)");
			super.onPageStarted(view, url, favicon);

			// A fragment not visible to the user leaves the activity's progress bar alone.
			if (!menuVisible) {
				Logger2.e("  is not menu visibled");
				return;
			}

			final Activity parent = getActivity();
			if (parent == null) {
				Logger2.e("  activity is dead.");
				return;
			}

			// Reset to 0 before showing, so the bar does not start from the previous page's value.
			parent.setProgress(0);
			parent.setProgressBarVisibility(true);
		}

		/*
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
		 * java.lang.String)
		 */
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (!menuVisible) {
				return;
			}

			final Activity parent = getActivity();
			if (parent == null) {
				return;
			}

			// Hides the bar that onPageStarted showed, under the same visibility and activity
			// checks.
			parent.setProgressBarVisibility(false);
		}

		/*
		 * @see
		 * android.webkit.WebViewClient#onLoadResource(android.webkit.WebView,
		 * java.lang.String)
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

			if (!menuVisible) {
				return;
			}
		}
	}

	/**
	 * アタッチ時処理。
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/*
	 * @see androidx.fragment.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/*
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout params are not resolved against a
		// container; the framework attaches the returned view itself.
		final View view = inflater.inflate(R.layout.fragment_simple_browser, null);

		webView = (WebView) view.findViewById(R.id.webview);
		// Only the chrome client is installed here, which is what makes onJsConfirm and
		// onProgressChanged fire for this WebView.
		webView.setWebChromeClient(new BrowserChromeClient());
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		return view;
	}

	/*
	 * @see
	 * androidx.fragment.app.Fragment#onViewCreated(android.view.View,
	 * android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Saved state takes precedence over the argument. With neither, url stays null and nothing
		// is loaded.
		if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
			url = savedInstanceState.getString("url");
		} else {
			Bundle arguments = getArguments();
			if (arguments != null && arguments.containsKey("url")) {
				url = arguments.getString("url");
			} else {
				Logger2.d("** NO PARAMS **");
			}
		}

		if (url != null) {
			webView.loadUrl(url);
		}

	}

	/*
	 * @see
	 * androidx.fragment.app.Fragment#setUserVisibleHint(boolean)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger2.v("+ setUserVisibleHint(boolean)");

		// Mirrors the latest visibility hint. The web client reads it on every page event.
		menuVisible = isVisibleToUser;
	}

	/*
	 * @see androidx.fragment.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// webView is null if onCreateView never ran.
		if (webView != null) {
			final ViewGroup container = (ViewGroup) webView.getParent();

			if (container != null) {
				// Detached from its parent first. Then loading is stopped and both clients are
				// cleared, so no callback reaches this fragment while the view is destroyed.
				container.removeView(webView);
			}
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.removeAllViews();
			webView.destroy();
		}
	}
}
