/*
 * A horizontally paged banner carousel. The inflated layout holds a PagerContainer whose ViewPager
 * shows one page per Banner, a row of indicator dots, and left and right buttons. setBanners must
 * be given an activity that implements UriCommandListener. It hides the view for a null or empty
 * list; otherwise it installs the adapter, builds the dots and posts an automatic advance after
 * five seconds. Scrolls reschedule that advance, page selection updates currentPage and the dots,
 * and tapping a banner passes its URL as a Uri to the activity.
 */
package jp.co.gartavia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.Banner;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.UriSchemeHandler;

/**
 * バナースライダー
 */
public class BannerSliderView extends LinearLayout implements View.OnClickListener {
	private PagerContainer pagerContainer;
	/**
	 * Handler on the thread that constructs the view; it runs the page-change runnables and the
	 * delayed automatic advance.
	 */
	private Handler handler = new Handler();
	/**
	 * Animates one page forward from currentPage; the scroll this causes reposts the runnable five
	 * seconds later, which keeps the rotation going.
	 */
	private Runnable nextPageRunnable = new Runnable() {
		@Override
		public void run() {
			pagerContainer.getViewPager().setCurrentItem(currentPage + 1, true);
		}
	};
	/**
	 * Animates one page back; only the left button posts it.
	 */
	private Runnable prevPageRunnable = new Runnable() {
		@Override
		public void run() {
			pagerContainer.getViewPager().setCurrentItem(currentPage - 1, true);
		}
	};

	private UriSchemeHandler.UriCommandListener callback;
	private LayoutInflater inflater;
	private ViewGroup rootView;
	private ViewGroup indicatorContainer;
	private PagerAdapter adapter;
	/**
	 * Index of the selected page, kept current by onPageSelected and read by both runnables and by
	 * updateIndicator.
	 */
	private int currentPage;
	/**
	 * Both slider buttons get this view as their click listener in init.
	 */
	private static final int[] controlButtonIds = new int[] { R.id.btn_slider_left,
			R.id.btn_slider_right };
	private List<Banner> banners;

	public BannerSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BannerSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerSliderView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout's children directly to this
		// LinearLayout, so rootView is this view itself.
		rootView = (ViewGroup) inflater.inflate(R.layout.part_slider_area, this);
		pagerContainer = (PagerContainer) rootView.findViewById(R.id.pager_container);
		indicatorContainer = (ViewGroup) rootView.findViewById(R.id.page_controller);
		// Hidden until setBanners receives at least one banner.
		rootView.setVisibility(GONE);

		// ボタン処理のセットアップ
		for (int buttonId : controlButtonIds) {
			rootView.findViewById(buttonId).setOnClickListener(this);
		}
	}

	public final void setBanners(Activity activity, List<Banner> banners) {
		// activityからcallbackの初期化
		if (!(activity instanceof UriSchemeHandler.UriCommandListener)) {
			// Fails before the callback or banners are assigned when the activity cannot receive
			// banner commands.
			throw new RuntimeException("callbackが初期化できません");
		}
		callback = (UriSchemeHandler.UriCommandListener) activity;
		this.banners = banners;


		if (this.banners == null || this.banners.isEmpty()) {
			// バナーがない場合
			rootView.setVisibility(View.GONE);
			return;
		}
		rootView.setVisibility(VISIBLE);

		// アダプタのセットアップ（ViewPager）
		ViewPager viewPager = pagerContainer.getViewPager();
		adapter = new BannerPagerAdapter();
		viewPager.setAdapter(adapter);
		// Keeps every page alive off screen: with 4 banners the limit is 4, so no page is
		// destroyed and inflated again while sliding.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		// Together with the container's setClipChildren(false), this lets neighbouring pages draw
		// beyond the pager's bounds.
		viewPager.setClipChildren(false);

		// ページ切替イベントの設定
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
                // スクロール中は自動送りを遅らせる
                handler.removeCallbacks(nextPageRunnable);
                // Each scroll callback removes and reposts the advance, so it fires five seconds
                // after the last movement.
                handler.postDelayed(nextPageRunnable, 5000L);
            }

            @Override
            public final void onPageSelected(final int arg0) {
                // Records the new page so the next and previous runnables move relative to it.
                currentPage = arg0;
                updateIndicator();
            }

            @Override
            public final void onPageScrollStateChanged(final int arg0) {
                // nothing to do
            }
        });

		// 最初のページを取得して初期化する
		currentPage = 0;
		// The dots are built from the adapter count, so this must run after the adapter is set.
		buildIndicators();
		// Starts the rotation: the first automatic advance comes five seconds after the banners
		// are set.
		handler.postDelayed(nextPageRunnable, 5000L);
	}

	/**
	 * Marks as selected only the dot whose index equals currentPage; this relies on one child per
	 * page, in page order.
	 */
	private void updateIndicator() {
		for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
			View child = indicatorContainer.getChildAt(i);
			if (currentPage == i) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	/**
	 * インジケータの生成
	 * 
	 */
	private void buildIndicators() {
		// Clears existing dots so that repeated setBanners calls do not accumulate them.
		indicatorContainer.removeAllViews();
		int margin = getResources().getDimensionPixelOffset(R.dimen.big_banner_progress_margin);
		for (int i = 0; i < adapter.getCount(); i++) {
			Drawable drawable = getResources().getDrawable(R.drawable.big_banner_progress);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageDrawable(drawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			imageView.setLayoutParams(params);
			indicatorContainer.addView(imageView);
		}
		updateIndicator();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The right button advances and the left goes back, both posted through the handler like
		// the automatic rotation.
		if (id == R.id.btn_slider_right) {
			handler.post(nextPageRunnable);
		} else if (id == R.id.btn_slider_left) {
			// 前のページに移動
			handler.post(prevPageRunnable);
		}

	}

	/**
	 * ViewPagerのアダプタ
	 * 
	 */
	final class BannerPagerAdapter extends PagerAdapter {

		/**
		 * Inflates one banner row per position and loads its image with Picasso, using the same
		 * placeholder while loading and on error. It adds the row to the container and returns the
		 * view itself as the page key, which isViewFromObject compares by identity.
		 */
		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			View view = inflater.inflate(R.layout.row_banner_item, null);

			// Viewの初期化
			Banner banner = banners.get(position);

			// バナー画像のロード
			ImageView imgBanner = (ImageView) view.findViewById(R.id.img_banner);
			Picasso.with(imgBanner.getContext()).load(banner.mImageUrl).placeholder(R.drawable.thumb_null_320x150).error(R.drawable.thumb_null_320x150).into(imgBanner, null);
			container.addView(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// ¶ を &para に置き換えてからURIとして解析する
					String str = banner.mUrl.replaceAll("¶", "&para");
					Logger2.d("  banner.mUrl:" + banner.mUrl + " str:" + str);
					// The parsed URI goes to the activity registered in setBanners, which decides
					// what the banner opens.
					callback.onCommand(Uri.parse(str));

				}
			});
			return view;
		}

		@Override
		public final void destroyItem(final ViewGroup container, final int position, final Object object) {
			// Removes the view returned by instantiateItem, since that view is the page key.
			container.removeView((View) object);
		}

		@Override
		public final int getCount() {
			// Reports zero pages before any banners are set.
			if (banners == null) {
				return 0;
			}
			return banners.size();
		}

		@Override
		public final boolean isViewFromObject(final View arg0, final Object arg1) {
			return arg0 == arg1;
		}

	}
}
