/*
 * Shows the user's point balance and a four-slot point shop, and handles point purchases,
 * rewarded-video points and account actions. bindPointView builds the screen from the locally
 * stored purchase catalogue and StoreUser, and it runs again on every configuration change.
 * onActivityCreated sets up the billing manager and loads SKU details into pointItems, which the
 * buy buttons read by slot. The purchase listener registered in onStart reports each finished
 * point purchase to the server, first creating a store user if none is saved, then saves the
 * returned balances to StoreUser and refreshes the point labels. Reward-video state is shared with
 * MainActivity through its static flags and the rewardCallback field. onActivityCreated must run
 * before onStart and onDestroy, because billingService and purchaseHelper are assigned only there.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import com.squareup.picasso.Picasso;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

import jp.co.gartavia.billing.inventory.SkuDetails;
import jp.co.gartavia.billing.manager.BillingFactory;
import jp.co.gartavia.billing.manager.InAppBillingManager;
import jp.co.gartavia.billing.manager.item.BillingItem;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.activities.HouseAdActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PurchaseSubscriptionsActivity;
import jp.co.gartavia.comic.activities.StoreAccountImportActivity;
import jp.co.gartavia.comic.activities.StorePointHistoryActivity;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.billing.PurchaseManager;
import jp.co.gartavia.comic.billing.dao.LoginBonusManager;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StorePurchaseClient;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.StorePurchaseDatabase;
import jp.co.gartavia.comic.model.dto.StorePurchaseInfos;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.UriSchemeHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bindPointView sets this fragment as the click listener for the views in clickableViewIds, so
 * their clicks reach onClick.
 */
public class ComicPointFragment extends ComicBaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Ids wired to onClick each time the view is rebuilt; an id that the inflated layout lacks is
	 * skipped rather than failing.
	 */
	public static int[] clickableViewIds = {
			R.id.container_point_copy, R.id.btn_point_movie,
			R.id.btn_point_buy1, R.id.btn_point_buy2, R.id.btn_point_buy3, R.id.btn_point_buy4,
			R.id.container_point_plan, R.id.container_store_user_id, R.id.container_history,
			R.id.container_inheriting, R.id.container_tutorial};

	/**
	 * Filled by the generated injection adapter when onAttach injects this fragment; it is
	 * package-private so the adapter can assign it directly.
	 */
	@Inject
	ComicClient comicClient;

	@Inject
	BannerClient bannerClient;

	/**
	 * SKU details returned by the billing query, null until that query finishes; buy buttons 1 to
	 * 4 read indexes 0 to 3 and do nothing while the list is null or too short.
	 */
	protected List<SkuDetails> pointItems;

	/**
	 * Set only when the attaching activity implements UriCommandListener, and null otherwise.
	 */
	private UriSchemeHandler.UriCommandListener activityListener;
	/**
	 * Two banner ad adapters created in onAttach; each lifecycle method below forwards to both
	 * when they are non-null.
	 */
	private AdAdapter bannerAdAdapter;
	private AdAdapter secondBannerAdAdapter;
	private ViewGroup container;
	private TicketDao billingConfig;
	/**
	 * BillingHost view of the application, kept to reach its purchase manager in
	 * onActivityCreated.
	 */
	private BillingHost comicApplication;

	/**
	 * Created in onActivityCreated and disposed in onDestroy; onClick and onActivityResult call
	 * it, so they depend on onActivityCreated having run.
	 */
	private InAppBillingManager purchaseHelper;
	/**
	 * Item factory from the application, assigned in onActivityCreated; onStart uses it to
	 * register the purchase listener and the buy buttons use it to map a product id to a
	 * BillingItem.
	 */
	private PurchaseManager billingService;
	private BillingSettings comicStrategy;
	private FirebaseAnalytics analytics;

	/**
	 * Mirrors setUserVisibleHint; while it is false, a reward-ad load event does not reveal the
	 * movie button.
	 */
	private boolean visibleToUser = false;

	private View movieButton;

	/**
	 * Point labels reassigned on each bindPointView and updated by the purchase, reward and
	 * account-import paths.
	 */
	TextView nowPointText;
	TextView expiringPointText;

	private TextView storeUserIdText;
	/**
	 * Request code given to setTargetFragment in openAccountImport and matched by case 2 in
	 * onActivityResult.
	 */
	private static final int REQUEST_ACCOUNT_IMPORT = 2;

	/**
	 * Fetched in onCreate, and again in setUserVisibleHint if it is still null.
	 */
	private LoginBonusManager billingHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger2.e("  onCreateView");
		// The FrameLayout wrapper is the root returned to the framework, so bindPointView can swap
		// its content later without replacing the fragment's view.
		this.container = new FrameLayout(getActivity());
		bindPointView(inflater);

		return this.container;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Logger2.e("  onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Inflates the layout again so resources for the new configuration are used; the labels,
		// click listeners and reward callback are all rebound by this call.
		bindPointView((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	/**
	 * Rebuilds the whole page inside container: banner and buy slots from the saved catalogue,
	 * balances and account id from StoreUser, click listeners, and the reward button and its
	 * callback. Called from onCreateView and onConfigurationChanged.
	 */
	private View bindPointView(LayoutInflater inflater)
	{
		// Clearing first keeps a single inflated layout in the container when this runs again
		// after a configuration change.
		this.container.removeAllViews();
		View view = inflater.inflate(R.layout.fragment_comic_point, null);
		this.container.addView(view);
		StorePurchaseDatabase purchaseDataBase = StorePurchaseDatabase.with(getContext());

		StorePurchaseInfos storePurchaseInfos = purchaseDataBase.GetStorePurchaseInfos();
		// Without a saved catalogue, the else branch hides all four buy buttons and no banner
		// image is loaded.
		if(storePurchaseInfos != null){//DBのデーターで表示
			Random rnd = new Random();
			// Picks one banner thumbnail uniformly at random; with three stored URLs, rand is 0, 1
			// or 2.
			int rand = rnd.nextInt(storePurchaseInfos.mStoreBannerThumbnailUrl.size());

			Logger2.i(" ComicPointFragment mStoreBannerThumbnailUrl:"+storePurchaseInfos.mStoreBannerThumbnailUrl.size() );
			Logger2.i(" ComicPointFragment rand:"+rand);
			Logger2.i(" ComicPointFragment url:"+storePurchaseInfos.mStoreBannerThumbnailUrl.get(rand) );
			ImageView imageView = (ImageView) view.findViewById(R.id.image_thumbnail);
			// The placeholder is shown while the image loads and again if loading fails; the null
			// callback means nothing else happens on completion.
			Picasso.with(getContext())
					.load(storePurchaseInfos.mStoreBannerThumbnailUrl.get(rand))
					.placeholder(R.drawable.thumb_null)
					.error(R.drawable.thumb_null)
					.into(imageView, null);

			// The four id arrays are parallel: slot i uses element i of each to find its button,
			// point, description and price views.
			int[] buyButtonId =  new int[]{
					R.id.btn_point_buy1,
					R.id.btn_point_buy2,
					R.id.btn_point_buy3,
					R.id.btn_point_buy4
			};
			int[] pointTextId =  new int[]{
					R.id.point_buy1_pt,
					R.id.point_buy2_pt,
					R.id.point_buy3_pt,
					R.id.point_buy4_pt
			};
			int[] PointDecId =  new int[]{
					R.id.point_buy1_dec,
					R.id.point_buy2_dec,
					R.id.point_buy3_dec,
					R.id.point_buy4_dec
			};
			int[] PointPriceId =  new int[]{
					R.id.point_buy1_price,
					R.id.point_buy2_price,
					R.id.point_buy3_price,
					R.id.point_buy4_price
			};

			// Expects the catalogue to hold at least four items, and any extra items get no slot.
			// Slot 0 keeps the description text from the layout, because the description is only
			// set when i is not 0.
			for(int i = 0;i < 4;i++) {
				Logger2.i(" ComicPointFragment mPoint:"+storePurchaseInfos.mItems.get(i).mPoint +" mPrice:"+storePurchaseInfos.mItems.get(i).mPrice);
				view.findViewById(buyButtonId[i]).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(pointTextId[i])).setText(String.format("%,d",storePurchaseInfos.mItems.get(i).mPoint)+"");
				if(i != 0) {
					((TextView) view.findViewById(PointDecId[i])).setText(String.valueOf(storePurchaseInfos.mItems.get(i).mDescription));
				}
				((TextView) view.findViewById(PointPriceId[i])).setText( ""+String.format("%,d", storePurchaseInfos.mItems.get(i).mPrice));
			}
		}else{
			int[] buyButtonId =  new int[]{
					R.id.btn_point_buy1,
					R.id.btn_point_buy2,
					R.id.btn_point_buy3,
					R.id.btn_point_buy4
			};
			for(int i = 0;i < 4;i++) {
				view.findViewById(buyButtonId[i]).setVisibility(View.GONE);
			}
		}



		// The label references are refreshed on each inflation so that later updates write to the
		// views currently on screen.
		nowPointText 	  	= (TextView) view.findViewById(R.id.now_point_text);
		expiringPointText 	= (TextView) view.findViewById(R.id.expiring_point_text);
		storeUserIdText 	= (TextView) view.findViewById(R.id.store_user_id);

		// A null StoreUser means no account is saved yet; the three labels then keep their layout
		// text.
		StoreUser user = StoreUser.load(getActivity().getApplicationContext());
		StoreUserClient storeUserClient = new StoreUserClient();

		if(user != null){
			// Shows one decimal only when the fractional part exceeds 0.01, so 1234.5 gives
			// 1,234.5 while 12.0 and 12.005 both show as 12. The purchase, reward and
			// account-import paths repeat this same rule.
			if(user.totalPoint - (int)user.totalPoint > 0.01f){
				nowPointText.setText(String.format("%,.1f", user.totalPoint));
			}else{
				nowPointText.setText(String.valueOf((int)user.totalPoint));
			}

			Logger2.i(" ComicPointFragment mExpiringPointText:"+user.expiringTotalPoint );
			// The expiring amount follows the same rule but uses one of two format strings from
			// resources, one taking a float and one taking an int.
			if(user.expiringTotalPoint - (int)user.expiringTotalPoint > 0.01f){
				expiringPointText.setText(String.format(getString(R.string.point_expiring_float), user.expiringTotalPoint));
			}else{
				expiringPointText.setText(String.format(getString(R.string.point_expiring_int), (int)user.expiringTotalPoint));
			}

			storeUserIdText.setText(getString(R.string.store_point_account_id_title)+user.accountId);
		}


		int[] clickableViewIds = ComicPointFragment.clickableViewIds;
		// Listeners must be attached on every rebuild, because each inflation creates fresh views.
		for (int id : clickableViewIds) {
			View view2 = view.findViewById(id);
			if (view2 != null) {
				view2.setOnClickListener(this);
			}
		}

		// The movie button starts hidden and is shown only once MainActivity reports a loaded
		// reward ad, either in the check below or from onLoaded.
		movieButton = view.findViewById(R.id.btn_point_movie);
		movieButton.setVisibility(View.INVISIBLE);
		// This single callback handles the whole reward-ad cycle. It is handed to MainActivity
		// both when it is registered and when the movie is shown.
		rewardCallback = new MainActivity.RewardLoadCallback() {
			@Override
			public void onLoaded() {
				// Load events are ignored while this page is not visible, and setUserVisibleHint
				// reveals the button later instead.
				if(!visibleToUser)return;
				if (movieButton != null && MainActivity.RewardIsLoad()) {
					movieButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailedToLoad()
			{

			}

			@Override
			public void onComplete() {
				// The Handler is bound to the calling thread's looper. The runnable reschedules
				// itself every 100 ms for as long as MainActivity.mRewardComplete stays false.
				final Handler handler = new Handler();
				// Poll until the reward is granted, then refresh the point display
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(MainActivity.mRewardComplete)
						{
							// Reloads StoreUser from storage so the labels show the latest saved
							// balance rather than the one read when the view was bound.
							StoreUser user = StoreUser.load(getActivity().getApplicationContext());
							if (user != null) {
								if (user.totalPoint - (int) user.totalPoint > 0.01f) {
									nowPointText.setText(String.format("%,.1f", user.totalPoint));
								} else {
									nowPointText.setText(String.valueOf((int) user.totalPoint));
								}

								Logger2.i(" ComicPointFragment mExpiringPointText:" + user.expiringTotalPoint);
								if (user.expiringTotalPoint - (int) user.expiringTotalPoint > 0.01f) {
									expiringPointText.setText(String.format(getString(R.string.point_expiring_float), user.expiringTotalPoint));
								} else {
									expiringPointText.setText(String.format(getString(R.string.point_expiring_int), (int) user.expiringTotalPoint));
								}
							}
							return;
						}
						handler.postDelayed(this,100);
					}
				});

			}

			@Override
			public void onClose2()
			{
				// Clears the shared completion flag and hides the button until the next ad loads.
				// It then registers this callback with MainActivity again, so the next load event
				// reaches onLoaded.
				MainActivity.mRewardComplete = false;
				movieButton.setVisibility(View.INVISIBLE);

				getActivity();
				MainActivity.SetRewardLoadCallBack(rewardCallback);
			}
		};
		Preferences pref = new Preferences(getActivity());
		// The callback is registered here only when the stored pref_key_launch_daily_loging flag
		// is false or absent, while onClose2 registers it in every case.
		if(!pref.getBoolean(R.string.pref_key_launch_daily_loging, false)){
			getActivity();
			MainActivity.SetRewardLoadCallBack(rewardCallback);
		}

		// With an ad already loaded the button appears at once; otherwise a new load is requested,
		// and onLoaded reveals the button if the callback is registered.
		if(MainActivity.RewardIsLoad()){
			if (movieButton != null) {
				movieButton.setVisibility(View.VISIBLE);
			}
		}else{
			MainActivity.RewardReloadNewInterstitial();
		}

		return this.container;
	}

	/**
	 * Null until bindPointView assigns it; onClick passes it to showRewardMovie, so the movie
	 * button relies on a bound view.
	 */
	private MainActivity.RewardLoadCallback rewardCallback = null;


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		Logger2.e("+ setUserVisibleHint isVisibleToUser:"+isVisibleToUser);
		// Recorded before the early return so that onLoaded also sees when the page becomes
		// hidden.
		visibleToUser = isVisibleToUser;
		if(isVisibleToUser == false)return;
		if (this.billingHelper == null) {
			this.billingHelper = LoginBonusManager.getInstance(this.getActivity());
		}
		// On becoming visible, the button catches up with any load that onLoaded ignored while the
		// page was hidden, and a reload is requested if no ad is loaded.
		if (movieButton != null && MainActivity.RewardIsLoad()) {
			movieButton.setVisibility(View.VISIBLE);
		}
		if(!MainActivity.RewardIsLoad()){
			MainActivity.RewardReloadNewInterstitial();
		}

	}

	/**
	 * Public no-argument constructor, used by the framework to recreate the fragment and by the
	 * injection adapter's get.
	 */
	public ComicPointFragment() {
		// do nothing
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fills comicClient and bannerClient through the generated adapter, which also injects the
		// base class's members.
		ComicApplication.getObjectGraph().inject(this);



		if (activity instanceof UriSchemeHandler.UriCommandListener) {
			this.activityListener = (UriSchemeHandler.UriCommandListener) activity;
		}
		// The application must implement AdAdapterFactory, or the cast throws ClassCastException.
		this.bannerAdAdapter = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER);
		this.secondBannerAdAdapter = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER);
		analytics = FirebaseAnalytics.getInstance(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These null checks, and those in the later lifecycle methods, skip any adapter that
		// createAdapter returned as null.
		if (this.bannerAdAdapter != null) {
			this.bannerAdAdapter.onCreate2();
		}
		if (this.secondBannerAdAdapter != null) {
			this.secondBannerAdAdapter.onCreate2();
		}

		// The application must also implement BillingSettings, or this cast fails.
		this.comicStrategy = (BillingSettings) this.getActivity().getApplication();

		Logger2.e("  mComicStrategy:"+this.comicStrategy);

		this.billingHelper = LoginBonusManager.getInstance(this.getActivity());


	}

	@Override
	public void onStart() {
		super.onStart();
		Logger2.i(" ComicPointFragment onStart");

		if (this.bannerAdAdapter != null) {
			this.bannerAdAdapter.onStart3();
		}
		if (this.secondBannerAdAdapter != null) {
			this.secondBannerAdAdapter.onStart3();
		}

		// billingService is assigned in onActivityCreated, which the fragment lifecycle runs
		// before onStart, so it is available here; a new listener is registered on every start.
		this.billingService.setOnPurchaseFinishedListener(new PurchaseManager.PurchaseListener() {
			@Override
			public final void onPurchaseFinished(BillingItem item, String userInformation) {

				Logger2.i("onPurchaseFinished");
				// A result that arrives after the view is destroyed, or for an item that is not a
				// PointStoreItem, is ignored.
				if(ComicPointFragment.this.getView() == null)
				{
					return;
				}
				if(item instanceof PurchaseManager.PointStoreItem == false )
				{
					return;
				}
				//get store_item_id by product_id from DB
				int storeItemId = 0;
				StorePurchaseDatabase purchaseDataBase = StorePurchaseDatabase.with(getContext());
				StorePurchaseInfos storePurchaseInfos = purchaseDataBase.GetStorePurchaseInfos();
				// Takes the first catalogue entry whose product id matches. With no match,
				// storeItemId stays 0 and that 0 is still sent to buyItem.
				for (int i = 0;i <  storePurchaseInfos.mItems.size();i++)
				{
					if (TextUtils.equals(item.getItemId(), storePurchaseInfos.mItems.get(i).mProductId)) {
						storeItemId = storePurchaseInfos.mItems.get(i).mItemId;
						break;
					}
				}

				StoreUser user =StoreUser.load(getContext());
				StorePurchaseClient client = new StorePurchaseClient();
				// With a saved user the purchase is reported at once; without one, a store user is
				// created first and the same report is made from the nested callback.
				if(user != null) {
					client.buyItem(getContext(), user, userInformation, String.valueOf(storeItemId),
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										// The response must carry all eight balance fields. If any
										// is missing or not numeric, JSONException shows the
										// local-failure toast before setAllPoints runs, so the
										// stored balances stay unchanged.
										JSONObject json = new JSONObject(response);
										float currentPoint = (float) json.getDouble("currentPoint");
										float purchasePoint = (float) json.getDouble("purchasePoint");
										float expiringPoint = (float) json.getDouble("expiringPoint");
										float expiringPurchasePoint = (float) json.getDouble("expiringPurchasePoint");

										float webCurrentPoint = (float) json.getDouble("webCurrentPoint");
										float webPurchasePoint = (float) json.getDouble("webPurchasePoint");
										float webExpiringPoint = (float) json.getDouble("webExpiringPoint");
										float webExpiringPurchasePoint = (float) json.getDouble("webExpiringPurchasePoint");

										StoreUser user = StoreUser.load(getContext());
										Logger2.i("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchasePoint);
										// Saves the server's balances first; the labels then read
										// totalPoint and expiringTotalPoint from this user after
										// setAllPoints.
										user.setAllPoints(currentPoint, purchasePoint, expiringPoint, expiringPurchasePoint, webCurrentPoint, webPurchasePoint, webExpiringPoint, webExpiringPurchasePoint);
										user.save4();

										if(user != null) {
											if (user.totalPoint - (int) user.totalPoint > 0.01f) {
												ComicPointFragment.this.nowPointText.setText(String.format("%,.1f", user.totalPoint));
											} else {
												ComicPointFragment.this.nowPointText.setText(String.valueOf((int) user.totalPoint));
											}

											Logger2.i(" ComicPointFragment mExpiringPointText:" + user.expiringTotalPoint);
											if (user.expiringTotalPoint - (int) user.expiringTotalPoint > 0.01f) {
												ComicPointFragment.this.expiringPointText.setText(String.format(getString(R.string.point_expiring_float), user.expiringTotalPoint));
											} else {
												ComicPointFragment.this.expiringPointText.setText(String.format(getString(R.string.point_expiring_int), (int) user.expiringTotalPoint));
											}
										}

										// Each toast is guarded by getContext, which returns null
										// once the fragment is detached from its activity.
										if (ComicPointFragment.this.getContext() != null) {
											if(ComicPointFragment.this.getContext().getResources() != null) {
												Toast.makeText(getContext(), R.string.store_item_purchase_success, Toast.LENGTH_LONG).show();
											}
										}

									} catch (JSONException e) {
										if (ComicPointFragment.this.getContext() != null) {
											if(ComicPointFragment.this.getContext().getResources() != null) {
												Toast.makeText(getContext(), R.string.store_item_purchase_local_failed, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									// A network or server error leaves the stored balances
									// untouched and only logs the error and shows the failure
									// toast.
									Logger2.e("addPoint volleyError:" + volleyError);

									if (ComicPointFragment.this.getContext() != null) {
										if(ComicPointFragment.this.getContext().getResources() != null) {
											Toast.makeText(getContext(), R.string.store_item_purchase_failuer, Toast.LENGTH_LONG).show();
										}
									}
								}
							});
				}else{
					// Copied into a final local so that the anonymous listener can capture it.
					final int finalStoreItemId = storeItemId;
					ComicPointFragment.this.requestStoreUser(new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger2.e("createUser onResponse("+response+")");
							try {
								// Creates a new StoreUser before the response is parsed; the
								// account id from the response is then saved on it.
								StoreUser user = StoreUser.create(getContext());

								JSONObject jsonObject = new JSONObject(response);
								String str = jsonObject.getString("account_id");
								// When the returned account id is empty, a not-found toast is
								// shown and buyItem is never called.
								if(str.equals("")){
									if (ComicPointFragment.this.getContext() != null) {
										if(ComicPointFragment.this.getContext().getResources() != null) {
											Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
										}
									}
									return;
								}
								Logger2.e("createUser storeUserId:"+str);

								user.accountId = str;
								user.save4();

								// Reports the purchase with the newly saved user; the success and
								// error handling below repeats the saved-user branch.
								StorePurchaseClient client = new StorePurchaseClient();
								client.buyItem(getContext(), user,  userInformation,"" + finalStoreItemId,
										new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
												try {
													JSONObject json = new JSONObject(response);
													float currentPoint = (float) json.getDouble("currentPoint");
													float purchasePoint = (float) json.getDouble("purchasePoint");
													float expiringPoint = (float) json.getDouble("expiringPoint");
													float expiringPurchasePoint = (float) json.getDouble("expiringPurchasePoint");

													float webCurrentPoint = (float) json.getDouble("webCurrentPoint");
													float webPurchasePoint = (float) json.getDouble("webPurchasePoint");
													float webExpiringPoint = (float) json.getDouble("webExpiringPoint");
													float webExpiringPurchasePoint = (float) json.getDouble("webExpiringPurchasePoint");
													StoreUser user = StoreUser.load(getContext());
													Logger2.i("setUserData expiringPoint:"+expiringPoint+" expiringPurchasePoint:"+expiringPurchasePoint);
													user.setAllPoints(currentPoint, purchasePoint, expiringPoint, expiringPurchasePoint, webCurrentPoint, webPurchasePoint, webExpiringPoint, webExpiringPurchasePoint);
													user.save4();
													if(user != null) {
														if(user.totalPoint -(int)user.totalPoint > 0.01f){
															ComicPointFragment.this.nowPointText.setText(String.format("%,.1f", user.totalPoint));
														}else{
															ComicPointFragment.this.nowPointText.setText(String.valueOf((int) user.totalPoint));
														}

														Logger2.i(" ComicPointFragment mExpiringPointText:"+user.expiringTotalPoint );
														if(user.expiringTotalPoint -(int)user.expiringTotalPoint> 0.01f ){
															ComicPointFragment.this.expiringPointText.setText(String.format(getString(R.string.point_expiring_float), user.expiringTotalPoint));
														}else{
															ComicPointFragment.this.expiringPointText.setText(String.format(getString(R.string.point_expiring_int), (int) user.expiringTotalPoint));
														}
													}
													if (ComicPointFragment.this.getContext() != null) {
														if(ComicPointFragment.this.getContext().getResources() != null) {
															Toast.makeText(getContext(), R.string.store_item_purchase_success, Toast.LENGTH_LONG).show();
														}
													}

												} catch (JSONException e) {
													if (ComicPointFragment.this.getContext() != null) {
														if(ComicPointFragment.this.getContext().getResources() != null) {
															Toast.makeText(getContext(), R.string.store_item_purchase_local_failed, Toast.LENGTH_LONG).show();
														}
													}
												}
											}
										},
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError volleyError) {
												Logger2.e("addPoint volleyError:"+volleyError);

												if (ComicPointFragment.this.getContext() != null) {
													if(ComicPointFragment.this.getContext().getResources() != null) {
														Toast.makeText(getContext(), R.string.store_item_purchase_failuer, Toast.LENGTH_LONG).show();
													}
												}
											}
										});
							}catch(Throwable t){
								// Reached for any Throwable from creating the user, parsing the
								// response or starting buyItem; only a toast and a log follow.
								if (ComicPointFragment.this.getContext() != null) {
									if(ComicPointFragment.this.getContext().getResources() != null) {
										Toast.makeText(getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
									}
								}
								Logger2.e("createUser t:"+t);
							}
						}
					});
				}
			}
		});

	}
	/**
	 * Asks the server to create a store user. The listener receives the raw response, whose
	 * account_id field the callers read, and errors go to a listener that shows a toast.
	 */
	private void requestStoreUser(final Response.Listener<String> listener) {
		StoreUser storeUser = StoreUser.load(getContext());
		StoreUserClient storeUserClient = new StoreUserClient();
		storeUserClient.createUser2(getContext(), listener, ErrorListeners.errorListenerWithToast(getContext(),""));
	}
	@Override
	public void onResume() {
		super.onResume();
		Logger2.i(" ComicPointFragment onResume");

		// Each lifecycle method from onStart to onDestroy forwards to both banner adapters after
		// calling the base class.
		if (this.bannerAdAdapter != null) {
			this.bannerAdAdapter.onResume4();
		}
		if (this.secondBannerAdAdapter != null) {
			this.secondBannerAdAdapter.onResume4();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.bannerAdAdapter != null) {
			this.bannerAdAdapter.onPause3();
		}
		if (this.secondBannerAdAdapter != null) {
			this.secondBannerAdAdapter.onPause3();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (this.bannerAdAdapter != null) {
			this.bannerAdAdapter.onStop2();
		}
		if (this.secondBannerAdAdapter != null) {
			this.secondBannerAdAdapter.onStop2();
		}
		Logger2.e("unregisterOnPurchaseFinishedListener");


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.bannerAdAdapter != null) {
			this.bannerAdAdapter.onDestroy3();
		}
		if (this.secondBannerAdAdapter != null) {
			this.secondBannerAdAdapter.onDestroy3();
		}
		// Releases the billing manager that onActivityCreated created.
		this.purchaseHelper.dispose();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The application supplies both the item factory, cast to PurchaseManager, and the
		// BillingHost; both casts fail if it lacks these types.
		this.billingService                = (PurchaseManager) ((BillingFactory) getActivity().getApplication()).getItemFactory();
		comicApplication = (BillingHost) getActivity().getApplication();
		this.billingConfig = comicApplication.getPurchaseManager();

		// Product ids from the saved catalogue, in catalogue order, become the items whose details
		// are queried; with no catalogue the list is empty.
		final List<BillingItem> billingItems = new ArrayList();


		StorePurchaseDatabase purchaseDataBase = StorePurchaseDatabase.with(getContext());
		StorePurchaseInfos storePurchaseInfos = purchaseDataBase.GetStorePurchaseInfos();
		if(storePurchaseInfos != null){
			for (int i = 0;i <  storePurchaseInfos.mItems.size();i++)
			{
				billingItems.add(this.billingService.getItem(storePurchaseInfos.mItems.get(i).mProductId));
			}
		}

		// Setup is asynchronous: SKU details are queried only after onSetupSuccess, and pointItems
		// is set only when they arrive, so until then the buy buttons do nothing.
		this.purchaseHelper = new InAppBillingManager(getActivity(), new InAppBillingManager.SetupListener() {
			@Override
			public void onSetupSuccess() {
				purchaseHelper.queryDetailsAsync(new InAppBillingManager.SkuDetailsListener(){
					@Override
					public void onSkuDetailsReceived(List<SkuDetails> skuDetailsList)
					{
						// Results that arrive after the view is destroyed are dropped.
						if(ComicPointFragment.this.getView() == null)
						{
							return;
						}
						ComicPointFragment.this.pointItems = skuDetailsList;
					}
				},billingItems);
			}

			@Override
			public void onWaitingChanged(boolean waiting) {
				if(ComicPointFragment.this.getView() == null)
				{
					return;
				}
			}
		});
		this.purchaseHelper.startSetup(false);
	}

	@Override
	public final void onRefresh() {

	}



	@Override
	public void onClick(View v) {
		// The base class handler runs first for every click; the id then decides the action here.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.container_point_copy) {
			Logger2.i(" ComicPointFragment onClick container_point_copy");
			// Requires the host to be MainActivity, or the cast throws; this click switches it to
			// the tab whose id is the tab_id_store string.
			MainActivity activity = (MainActivity) getActivity();
			activity.onRequestTab(this.getString(R.string.tab_id_store));
		}
		else if(id == R.id.btn_point_movie)
		{
			Logger2.i(" ComicPointFragment onClick btn_point_movie");
			final MainActivity activity = (MainActivity) getActivity();
			// When MainActivity reports that no more reward shows are allowed, a dialog with a
			// centred bold title and message appears instead of the movie.
			if(!MainActivity.IsCanRewardShow()) {
				TextView title = new TextView(activity);
				title.setText(R.string.point_daily_max_title);
				title.setPadding(10, 10, 10, 0);
				title.setGravity(Gravity.CENTER);
				title.setTextSize(20);
				title.setTypeface(Typeface.DEFAULT_BOLD);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCustomTitle(title)
						.setMessage(R.string.point_daily_max_mes)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});

				AlertDialog alertDialog = builder.show();
				// The message view exists only after the dialog is shown, so centring it has to
				// come after builder.show.
				TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
				message.setGravity(Gravity.CENTER);
			}else {
				// Clears the shared completion flag before showing, so the polling in onComplete
				// waits for this ad's reward and not an earlier one; mRewardAdType is set to
				// normal.
				MainActivity.mRewardComplete = false;
				MainActivity.mRewardAdType = "normal";
				MainActivity.showRewardMovie(rewardCallback);
			}
		}
		else if (id == R.id.btn_point_buy1) {
			// Slot 1 uses pointItems index 0, and the size check keeps a short list from throwing.
			// The analytics event is logged after the purchase flow starts, with the same name for
			// every slot.
			if(pointItems != null && pointItems.size() > 0) {
				Logger2.i(" ComicPointFragment onClick btn_point_buy1 "+pointItems.get(0).productId);
				this.purchaseHelper.launchPurchaseFlow(getActivity(), this.billingService.getItem(pointItems.get(0).productId));
				if (analytics != null) {
					Bundle bundle = new Bundle();
					bundle.putString("name", "point");
					analytics.logEvent("DisplayedPointList", bundle);
				}
			}
		}
		else if (id == R.id.btn_point_buy2) {
			if(pointItems != null && pointItems.size() > 1) {
				Logger2.i(" ComicPointFragment onClick btn_point_buy2 "+pointItems.get(1).productId);
				this.purchaseHelper.launchPurchaseFlow(getActivity(), this.billingService.getItem(pointItems.get(1).productId));
				if (analytics != null) {
					Bundle bundle = new Bundle();
					bundle.putString("name", "point");
					analytics.logEvent("DisplayedPointList", bundle);
				}
			}
		}
		else if (id == R.id.btn_point_buy3) {
			if(pointItems != null && pointItems.size() > 2) {
				Logger2.i(" ComicPointFragment onClick btn_point_buy3 "+pointItems.get(2).productId);
				this.purchaseHelper.launchPurchaseFlow(getActivity(), this.billingService.getItem(pointItems.get(2).productId));
				if (analytics != null) {
					Bundle bundle = new Bundle();
					bundle.putString("name", "point");
					analytics.logEvent("DisplayedPointList", bundle);
				}
			}
		}

		else if (id == R.id.btn_point_buy4) {
			if(pointItems != null && pointItems.size() > 3) {
				Logger2.i(" ComicPointFragment onClick btn_point_buy4 "+pointItems.get(3).productId);
				this.purchaseHelper.launchPurchaseFlow(getActivity(), this.billingService.getItem(pointItems.get(3).productId));

				if (analytics != null) {
					Bundle bundle = new Bundle();
					bundle.putString("name", "point");
					analytics.logEvent("DisplayedPointList", bundle);
				}
			}
		}

		else if (id == R.id.container_point_plan) {
			Logger2.i(" ComicPointFragment onClick container_point_plan");

			// Subscription plans open in their own activity through
			// PurchaseSubscriptionsActivity.launch.
			PurchaseSubscriptionsActivity.launch(getActivity());

		}
		else if (id == R.id.container_store_user_id) {
			Logger2.i(" ComicPointFragment onClick container_store_user_id");

			StoreUser user = StoreUser.load(this.getActivity().getApplicationContext());
			if (user != null) {
				// Puts the account id on the primary clipboard under a description with MIME type
				// text/uri-list; nothing is copied when no StoreUser is saved.
				ClipData.Item item = new ClipData.Item(user.accountId);
				Logger2.e("copy user.getAccountId():"+user.accountId);
				String[] mimeTypes = {"text/uri-list"};
				ClipData dragData = new ClipData(new ClipDescription("text_data",mimeTypes), item);

				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

				clipboard.setPrimaryClip(dragData);

				if (getContext() != null) {
					if (getContext().getResources() != null) {
						Toast.makeText(getContext(), "クリップボードにコピーしました。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else if (id == R.id.container_history) {
			Logger2.i(" ComicPointFragment onClick container_history");
			Intent intent = new Intent(getActivity(), StorePointHistoryActivity.class);
			Bundle argument = new Bundle();
			Fragment pointHistryFragment = Fragment.instantiate(getActivity(), PointHistoryFragment2.class.getName(), argument);
			// Adds the history fragment over R.id.container_point_page with a back-stack entry, so
			// Back removes it; the animations are set before add so that they apply to it.
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.addToBackStack(null)
					.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
					.add(R.id.container_point_page, pointHistryFragment, null)
					.commit();
		}
		else if (id == R.id.container_inheriting) {
			Logger2.i(" ComicPointFragment onClick container_inheriting");
			StoreUser user = StoreUser.load(this.getActivity().getApplicationContext());
			// With a saved user the import screen opens at once; otherwise a store user is created
			// first, and the screen opens only after its account id is saved.
			if (user != null) {
				openAccountImport();
			} else {
				requestStoreUser(new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							StoreUser user = StoreUser.create(getContext());

							JSONObject jsonObject = new JSONObject(response);
							String str = jsonObject.getString("account_id");
							if(str.equals("")){
								if (ComicPointFragment.this.getContext() != null) {
									if(ComicPointFragment.this.getContext().getResources() != null) {
										Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
									}
								}
								return;
							}
							Logger2.e("createUser storeUserId:"+str);

							user.accountId = str;
							user.save4();
						}catch(Throwable t){
							// Any failure while creating the user or parsing the response ends the
							// flow without opening the import screen.
							Logger2.e("createUser t:"+t);
							return;
						}
						openAccountImport();
					}
				});
			}

		}
		else if (id == R.id.container_tutorial) {
			Logger2.i(" ComicPointFragment onClick container_inheriting");


			// Opens the FAQ URL in HouseAdActivity under the FAQ title.
			Intent intent = new Intent(getActivity(), HouseAdActivity.class);
			intent.putExtra(HouseAdActivity.EXTRA_URL, this.getActivity().getString(R.string.url_faq));
			intent.putExtra(HouseAdActivity.EXTRA_TITLE, this.getActivity().getString(R.string.faq));
			this.getActivity().startActivity(intent);
		}
	}
	private void openAccountImport() {
		Bundle argument = new Bundle();
		Fragment accountImportFragment = Fragment.instantiate(this.getActivity(), StoreAccountImportActivity.AccountImportFragment.class.getName(), argument);
		// The target fragment and request code 2 link the import screen back to this fragment's
		// onActivityResult.
		accountImportFragment.setTargetFragment(this, REQUEST_ACCOUNT_IMPORT);
		this.getActivity().getSupportFragmentManager().
				beginTransaction()
				.addToBackStack(null)
				.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
				.add(R.id.container_point_page, accountImportFragment, null)
				.commit();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.i(" onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
		// Every result goes to the billing manager first, whatever its request code.
		purchaseHelper.handleActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Request code 1 returns here, so the base class onActivityResult is not called for
			// it.
			case 1:
				return;
			// After account import, reloads StoreUser and refreshes both point labels and the
			// account id label so that they show the account saved at that point.
			case 2:
				{
					StoreUser user = StoreUser.load(this.getActivity().getApplicationContext());
					if(user != null) {
						if(user.totalPoint -(int)user.totalPoint > 0.01f){
							nowPointText.setText(String.format("%,.1f", user.totalPoint));
						}else{
							nowPointText.setText(String.valueOf((int) user.totalPoint));
						}

						Logger2.i(" ComicPointFragment mExpiringPointText:"+user.expiringTotalPoint );
						if(user.expiringTotalPoint -(int)user.expiringTotalPoint > 0.01f){
							expiringPointText.setText(String.format(getString(R.string.point_expiring_float), user.expiringTotalPoint));
						}else{
							expiringPointText.setText(String.format(getString(R.string.point_expiring_int), (int) user.expiringTotalPoint));
						}
						storeUserIdText.setText(getString(R.string.store_point_account_id_title)+user.accountId);
					}
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
