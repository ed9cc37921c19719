/*
 * Shows the user's bookshelf as staggered grids in two modes: comics kept on the device, merged
 * with the shelf results cached by ComicContentManager, and comics bought or rented in the store.
 * The lifecycle callbacks call loadData. In store mode it asks MainActivity for purchased comics,
 * and a single worker thread waits on a latch before calling createScreen3. createScreen3 posts
 * its UI work to the main thread, where it builds or refreshes a ComicListAdapter. A long press on
 * a local comic stores it in currentComic and opens a delete dialog; confirming runs
 * deleteRunnable on a new thread, and refreshRunnable then reloads the list. Every lifecycle
 * callback is forwarded to the ad adapters created in onAttach.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import com.squareup.picasso.Picasso;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.AccountActivity;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.CalculateUseStrageService;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.content.SiteUrlBuilder;
import jp.co.gartavia.comic.content.UnnecessaryPageDeleteService;
import jp.co.gartavia.comic.fragments.amazongiftcode.GoBrowserDialogFragment;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.gartavia.view.PageChangeListener;
import jp.co.gartavia.view.RecyclerTouchListener;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.BitmapUtil;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.ScreenUtil;
import jp.co.raltato.comic.util.UriSchemeHandler;

/**
 * マイ書架表示用画面
 *
 */
public class MyListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static boolean isDebug = false;

    /**
     * Set in onAttach only when the host activity implements UriCommandListener; onItemClick sends
     * volume URIs through it.
     */
    private UriSchemeHandler.UriCommandListener commandListener;

    /**
     * Holds the same host reference as commandListener, also assigned in onAttach.
     */
    private UriSchemeHandler.UriCommandListener activityListener;

    /**
     * 端末に所有している漫画の一覧、ストアで購入したものの一覧、どちらを表示しているかモード
     */
    private static ListMode viewMode = ListMode.MY_LIST_VOLUME;

    /**
     * Inflated once in onCreateView; createScreen3 and the login back callbacks look up the login
     * containers through it.
     */
    private View rootView = null;

    /**
     * Both grids use a StaggeredGridLayoutManager whose column count comes from ScreenUtil;
     * onConfigurationChanged rebuilds the managers so the count follows the new screen size.
     */
    private RecyclerView volumeList;
    private RecyclerView storeList;

    /**
     * Assigned only in the non-free-read branch of onCreateView, together with the tab buttons;
     * the tab click handlers switch between the two containers.
     */
    private ViewGroup volumeListContainer;
    private ViewGroup storeListContainer;

    private Button localTabButton;
    private Button storeTabButton;

    /**
     * volumeEmptyView takes the place of the volume grid when it has no items; storeEmptyView does
     * the same for the store grid and is looked up only in the non-free-read branch.
     */
    private View volumeEmptyView;
    private View storeEmptyView;

    /**
     * Shown by loadData while a purchased-comics request is running; createScreen3 hides it when
     * the store grid is rebuilt.
     */
    private ProgressBar storeProgressBar;

    /**
     * The list object handed to volumeGridAdapter. createScreen3 clears and refills it in place,
     * so the adapter and this field always refer to the same list.
     */
    private List<ListableItem> volumeItems = new ArrayList<>();

    private VolumeListAdapter volumeInfoAdapter;
    private ComicListAdapter	volumeGridAdapter;
    private ComicListAdapter 	storeGridAdapter;

    /**
     * The comic the delete dialog and deleteRunnable act on. A long press sets it and a short tap
     * clears it, so a later menu delete cannot act on an old selection.
     */
    private Comic currentComic;

    /**
     * A login cell inflated without a parent and installed as the grid footer. Its visibility
     * follows the login state: shown when logged out, gone when logged in.
     */
    private ViewGroup volumeLoginCell;

    private ViewGroup storeLoginCell;

    /**
     * Created when the fragment is constructed and bound to that thread's looper; deleteRunnable
     * uses it to leave its worker thread for the error dialog and the refresh.
     */
    private Handler handler = new Handler();

    /**
     * bannerAd is created on every attach. bannerAdView and rectangleAdView are created only in
     * free-read mode and stay null otherwise, which is why each lifecycle method checks them for
     * null.
     */
    private AdAdapter2 bannerAd;
    private AdAdapter bannerAdView;
    private AdAdapter rectangleAdView;

    /**
     * Runs before onCreate and onCreateView, so the ad adapters built here already exist when
     * those methods forward lifecycle events to them.
     */
    @Override
    public void onAttach(Activity activity)  {
        super.onAttach(activity);

        Logger2.d("  MyListFragment onAttach");

        if (activity instanceof UriSchemeHandler.UriCommandListener) {
            activityListener = (UriSchemeHandler.UriCommandListener)activity;
        }

        // The banner spot id comes from the ad repository and is passed to bannerAd.init below.
        String spotIdBanner = AdRepository.getInstance(activity).getSpotId(AdKind.BANNER);

        Application app = activity.getApplication();
        // The application must implement BillingSettings; in free-read mode the banner config is
        // taken from the overload of getKindConfig that takes an extra argument.
        if (((BillingSettings)app).isFreeReadEnabled()) {
            bannerAd = ((ComicApplication) activity.getApplication()).getKindConfig(AdKind.BANNER, 9);
        }
        else {
            bannerAd = ((ComicApplication) activity.getApplication()).getKindConfig(AdKind.BANNER);
        }

        UserAccount.LocalUserStorage localUserStorage = new UserAccount.LocalUserStorage(activity);
        localUserStorage.getUser();

        bannerAd.init(activity, spotIdBanner);

        if (activity instanceof UriSchemeHandler.UriCommandListener) {
            commandListener = (UriSchemeHandler.UriCommandListener)activity;
        }

        app = activity.getApplication();
        if (((BillingSettings)app).isFreeReadEnabled()) {
            // These two view adapters come from the application cast to AdAdapterFactory.
            // onCreateView assumes bannerAdView exists whenever free-read mode is on, because the
            // same check guards both places.
            bannerAdView = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER, 9);
            rectangleAdView = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.RECTANGLE, 9);
            rectangleAdView.onCreate2();
        }


        // Cleared on every attach.
        reloadPending = false;
    }

    /**
     * Runs on a thread started by showDeleteDialog, so it must not touch views directly. It
     * deletes the page records and the volume record of each volume of currentComic, then the
     * comic record, then starts a background cleanup. For a logged-in user it also drops the comic
     * from the cached shelf results and posts a delete-shelf request. Errors show an alert through
     * handler.
     */
    private Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            // Stops if the host has gone away while the confirmation dialog was open.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                // Holds only the count of the last volume and is used only for logging.
                long deleteCount = 0;
                for (VolumeInfo volume : VolumeInfo.loadVolumeRealmList(getActivity(), currentComic.mComicMasterId)) {
                    //漫画のページ情報削除
                    deleteCount = ComicContentManager.deletePagesByVolumeId2(activity, volume.mComicId);
                    Logger2.d("delete count : " + deleteCount);
                    //漫画の巻情報削除
                    ComicContentManager.deleteVolumeByVolumeId2(activity, volume.mComicId);
                }
                //漫画情報削除
                Comic.deleteReadComicRealmList(getActivity(), currentComic);
                // The page folders the deletion left empty are removed in the background.
                UnnecessaryPageDeleteService.start2(activity, null);

                // Logged-in users also have the comic on the server shelf, so both the local cache
                // and the server are updated.
                if (ExDokuhaUser.isLoggedIn(getActivity())) {
                    List<Comic> comics = ComicContentManager.getComicResults();
                    for (Comic comic : comics) {
                        // Matches by mComicMasterId. Breaking right after the remove keeps the
                        // for-each iterator from being advanced over a list changed under it,
                        // which would throw ConcurrentModificationException.
                        if (comic.mComicMasterId == currentComic.mComicMasterId) {
                            comics.remove(comic);
                            break;
                        }
                    }
                    // Writes the shortened list back so createScreen3 will not merge the deleted
                    // comic back into the grid.
                    ComicContentManager.setComicResults(comics);

                    ExDokuhaUser user = ExDokuhaUser.load(getActivity());

                    new UserClient();
                    FragmentActivity context = getActivity();
                    String userId = String.valueOf(user.id);
                    long comicMasterId = currentComic.mComicMasterId;

                    // When the server confirms the removal the list is reloaded; on an error the
                    // failure is only logged.
                    Response.Listener listener = new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            loadData();
                        }

                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger2.d("onCommand dokuha_user setKeep onErrorResponse:" + error);
                        }
                    };

                    // 書架から削除するリクエスト
                    Logger2.v("+ deleteShelf(Context, DokuhaUser, Listener, ErrorListener)");
                    // A POST carrying the app info parameters, the user id and the comic master
                    // id, added to the application's shared Volley request queue.
                    ApiRequest request = new ApiRequest(context, Request.Method.POST,
                            "https://api.comic-service.example/users/delete-shelf", listener, errorListener);
                    request.addParams(ApiUrlBuilder.getAppInfoParams(context));
                    request.addParam("dokuha_user_id", userId);
                    request.addParam("comic_master_id", String.valueOf(comicMasterId));
                    ComicApplication.getRequestQueue().add(request);

                }
                else {
                    loadData();
                }



            } catch (Exception e) {
                // Logs the failure and posts an alert to the handler's thread, because dialogs
                // cannot be built on this worker thread.
                Logger2.logError(e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.error_cannot_delete_comic);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
            }
            // Posted after both the success path and the error path, so the progress dialog is
            // dismissed and the list reloaded even when the deletion throws.
            handler.post(refreshRunnable);
        }

    };

    /**
     * Runs on the handler's looper. It closes the progress dialog opened by showDeleteDialog and
     * then reloads the list.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.d("+ run()");
            if (deleteProgressDialog != null && deleteProgressDialog.isShowing()) {
                deleteProgressDialog.dismiss();
            }

            loadData();
        }

    };

    /**
     * Created in showDeleteDialog right after the delete thread starts, and dismissed by
     * refreshRunnable.
     */
    private ProgressDialog deleteProgressDialog;

    /**
     * Inflates the layout and wires both grids and both login footers. In free-read mode it sets
     * up the header icons, the browser button and the banner, and hides the store tab. Otherwise
     * it wires the tabs and the empty-view buttons, restores the tab from the static viewMode, and
     * loads data. In free-read mode loadData is not called here; onStart and onResume call it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger2.d("  MyListFragment onCreateView");

        rootView = inflater.inflate(R.layout.fragment_my_volume_list, null);

        volumeList = (RecyclerView) rootView.findViewById(R.id.list_volume);
        volumeEmptyView = rootView.findViewById(R.id.list_volume_empty);
        // The column count is read once here and again in onConfigurationChanged.
        volumeList.setLayoutManager(new StaggeredGridLayoutManager(ScreenUtil.columnCount(getActivity()), StaggeredGridLayoutManager.VERTICAL));

        // Inflated without a parent because createScreen3 later hands it to
        // ComicListAdapter.setFooterView.
        volumeLoginCell = (ViewGroup) inflater.inflate(R.layout.fragment_login_cell, null);

        Button buttonVolume = volumeLoginCell.findViewById(R.id.btn_container_login);

        buttonVolume.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                Bundle args = new Bundle();

                Fragment accountFragment = Fragment.instantiate(
                        MyListFragment.this.getActivity(),
                        AccountActivity.AccountFragment.class.getName(),
                        args);

                // add rather than replace keeps this fragment under the account screen, and the
                // back-stack entry lets Back remove the account screen again.
                FragmentTransaction transaction = MyListFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

                transaction.addToBackStack(null);
                transaction.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit);
                transaction.add(R.id.content_main, accountFragment, null);
                transaction.commit();

                // Registered in MainActivity for the next Back. It shows the cell and then hides
                // it again if the user logged in, so the cell stays visible only for users who are
                // still logged out.
                MainActivity.SetProcessBackCallBack(new MainActivity.ProcessBackCallback() {
                    @Override
                    public void onProcessBack() {
                        Logger2.i("+ComicTopFragment onBack");
                        volumeLoginCell.setVisibility(View.VISIBLE);

                        if (ExDokuhaUser.isLoggedIn(getContext())) {
                            volumeLoginCell.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        storeList = (RecyclerView) rootView.findViewById(R.id.list_store);
        storeList.setLayoutManager(new StaggeredGridLayoutManager(ScreenUtil.columnCount(getActivity()), StaggeredGridLayoutManager.VERTICAL));

        storeProgressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar_store);
        storeProgressBar.setVisibility(View.GONE);

        storeLoginCell = (ViewGroup) inflater.inflate(R.layout.fragment_login_cell, null);

        Button buttonStore = storeLoginCell.findViewById(R.id.btn_container_login);

        // Same flow as the volume footer, for the store grid's login cell.
        buttonStore.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                Bundle args = new Bundle();

                Fragment accountFragment = Fragment.instantiate(
                        MyListFragment.this.getActivity(),
                        AccountActivity.AccountFragment.class.getName(),
                        args);

                FragmentTransaction transaction = MyListFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

                transaction.addToBackStack(null);
                transaction.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit);
                transaction.add(R.id.content_main, accountFragment, null);
                transaction.commit();

                MainActivity.SetProcessBackCallBack(new MainActivity.ProcessBackCallback() {
                    @Override
                    public void onProcessBack() {

                        Logger2.i("+ComicTopFragment onBack");
                        storeLoginCell.setVisibility(View.VISIBLE);

                        if (ExDokuhaUser.isLoggedIn(getContext())) {
                            storeLoginCell.setVisibility(View.GONE);
                        }
                    }
                });


            }
        });

        // Free-read mode replaces the tab bar with the header icon row, a browser shortcut and a
        // banner ad.
        Application app = getActivity().getApplication();
        if (((BillingSettings)app).isFreeReadEnabled()) {

            View exHeadLayout = rootView.findViewById(R.id.ex_header_area);
            exHeadLayout.findViewById(R.id.btn_menu_open).setVisibility(View.GONE);


            exHeadLayout.findViewById(R.id.icon_home_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.i(" MyListFragment icon_home_open onClick");

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // Restarts MainActivity with flags that clear the existing activity stack,
                    // taking the user back to home.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            });


            exHeadLayout.findViewById(R.id.icon_web_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Logger2.i(" MyListFragment icon_web_open onClick");

                    // The dialog gets no particular comic, only a browser URL built from the
                    // source and campaign parameters plus the fixed utm_term and utm_content
                    // values.
                    GoBrowserDialogFragment dialogFragment = new GoBrowserDialogFragment();
                    Bundle args = new Bundle(3);
                    args.putLong("extra_comic_id", -1);
                    args.putString("comic_url", "");

                    SiteUrlBuilder builder = new SiteUrlBuilder();

                    String browserUrl = builder.appendSourceParams()
                            .appendParam("utm_term", "general")
                            .appendParam("utm_content", "mybox")
                            .appendCampaignParam().builder.toString();

                    args.putString("browser_url",  browserUrl);
                    dialogFragment.setArguments(args);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(dialogFragment, "browser");
                    // commitAllowingStateLoss does not throw when the activity has already saved
                    // its state; the dialog is simply lost in that case.
                    transaction.commitAllowingStateLoss();
                }
            });

            View myboxLayout = exHeadLayout.findViewById(R.id.icon_mybox_open);
            ImageView viewMybox = myboxLayout.findViewById(R.id.btn_mybox_open);
            // Shows the bookshelf icon and label in their selected look, marking the current
            // screen in the header.
            viewMybox.setImageResource(R.drawable.btn_mybox_on);

            TextView tv = myboxLayout.findViewById(R.id.label_mybox_open);
            tv.setTextColor(getActivity().getResources().getColor(R.color.text_ex_basic));

            View browserButton = rootView.findViewById(R.id.btn_browser);

            browserButton.setVisibility(View.VISIBLE);
            // Repeats the web icon's action for the separate browser button.
            browserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Logger2.i(" MyListFragment browserButton onClick");

                    GoBrowserDialogFragment dialogFragment = new GoBrowserDialogFragment();
                    Bundle args = new Bundle(3);
                    args.putLong("extra_comic_id", -1);
                    args.putString("comic_url", "");

                    SiteUrlBuilder builder = new SiteUrlBuilder();

                    String browserUrl = builder.appendSourceParams()
                            .appendParam("utm_term", "general")
                            .appendParam("utm_content", "mybox")
                            .appendCampaignParam().builder.toString();

                    args.putString("browser_url",  browserUrl);
                    dialogFragment.setArguments(args);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(dialogFragment, "browser");
                    transaction.commitAllowingStateLoss();
                }
            });



            ViewGroup containerAd = (ViewGroup)rootView.findViewById(R.id.container_ad);
            containerAd.setVisibility(View.VISIBLE);

            // bannerAdView is not null here, because onAttach creates it under the same free-read
            // check.
            View bannerView = bannerAdView.createView(getActivity(), null, null);
            containerAd.addView(bannerView);


            ViewGroup storeChangeShowArea = (ViewGroup)rootView.findViewById(R.id.store_change_show_area);
            storeChangeShowArea.setVisibility(View.GONE);


            // A local variable, so the storeListContainer field stays unassigned in free-read
            // mode; only the view is hidden.
            ViewGroup storeListContainer = (ViewGroup)rootView.findViewById(R.id.store_list_container);
            storeListContainer.setVisibility(View.GONE);

            // The empty list's buttons are bound only in the other branch.
            rootView.findViewById(R.id.list_volume_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_container_login_volume).setVisibility(View.GONE);
        }
        else {

            rootView.findViewById(R.id.ex_header_area).setVisibility(View.GONE);

            ViewGroup storeChangeShowArea = (ViewGroup)rootView.findViewById(R.id.store_change_show_area);
            storeChangeShowArea.setVisibility(View.VISIBLE);

            // Looks up the same view assigned earlier in this method, and also fills the container
            // and empty-view fields used by the tab handlers.
            storeList = (RecyclerView)rootView.findViewById(R.id.list_store);
            storeListContainer = (ViewGroup)rootView.findViewById(R.id.store_list_container);
            volumeListContainer = (ViewGroup)rootView.findViewById(R.id.volume_list_container);

            storeEmptyView = rootView.findViewById(R.id.list_store_empty);

            storeListContainer.setVisibility(View.GONE);

            localTabButton = rootView.findViewById(R.id.btn_show_local);
            // Switching tabs swaps the visible container at once but reloads only when the mode
            // really changes, so tapping the active tab does nothing more.
            localTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localTabButton.setSelected(true);
                    storeTabButton.setSelected(false);
                    storeListContainer.setVisibility(View.GONE);
                    volumeListContainer.setVisibility(View.VISIBLE);
                    if (viewMode != ListMode.MY_LIST_VOLUME) {
                        viewMode = ListMode.MY_LIST_VOLUME;

                        loadData();
                    }

                }
            });
            storeTabButton = rootView.findViewById(R.id.btn_show_store);
            storeTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localTabButton.setSelected(false);
                    storeTabButton.setSelected(true);
                    storeListContainer.setVisibility(View.VISIBLE);
                    volumeListContainer.setVisibility(View.GONE);

                    if (viewMode != ListMode.MY_LIST_STORE) {
                        viewMode = ListMode.MY_LIST_STORE;

                        loadData();
                    }
                }
            });

            // Clears both tabs, then selects the one stored in the static viewMode, so a recreated
            // fragment reopens on the tab that was last shown.
            localTabButton.setSelected(false);
            storeTabButton.setSelected(false);
            storeListContainer.setVisibility(View.GONE);
            volumeListContainer.setVisibility(View.GONE);

            if (viewMode == ListMode.MY_LIST_VOLUME) {
                localTabButton.setSelected(true);
                volumeListContainer.setVisibility(View.VISIBLE);
            }
            else if (viewMode == ListMode.MY_LIST_STORE) {
                storeTabButton.setSelected(true);
                storeListContainer.setVisibility(View.VISIBLE);
            }

            // トップタブを表示する
            Button showTopButton = rootView.findViewById(R.id.list_volume_button);
            showTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the host is MainActivity; any other host would make this cast throw.
                    MainActivity activity = (MainActivity) getActivity();

                    activity.onRequestTab(getString(R.string.tab_id_top));
                }
            });

            // The login button shown in the empty-volume view. Its back callback toggles
            // container_login_volume the same way the footer callbacks toggle their cells.
            final Button loginVolumeButton = (Button)rootView.findViewById(R.id.btn_container_login_volume);
            loginVolumeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)  {

                    Bundle args = new Bundle();

                    Fragment accountFragment = Fragment.instantiate(
                            MyListFragment.this.getActivity(),
                            AccountActivity.AccountFragment.class.getName(),
                            args);

                    FragmentTransaction transaction = MyListFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.addToBackStack(null);
                    transaction.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit);
                    transaction.add(R.id.content_main, accountFragment, null);
                    transaction.commit();

                    MainActivity.SetProcessBackCallBack(new MainActivity.ProcessBackCallback() {
                        @Override
                        public void onProcessBack() {
                            View loginVolumeContainer = rootView.findViewById(R.id.container_login_volume);
                            loginVolumeContainer.setVisibility(View.VISIBLE);

                            if (ExDokuhaUser.isLoggedIn(getContext())) {
                                loginVolumeContainer.setVisibility(View.GONE);
                            }
                        }
                    });


                }
            });

            // ストアタブを表示する
            Button showStoreButton2 = rootView.findViewById(R.id.list_store_button);
            showStoreButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity activity = (MainActivity) getActivity();

                    activity.onRequestTab(getString(R.string.tab_id_store));
                }
            });

            // Same as the empty-volume login button, for container_login_store in the empty store
            // view.
            final Button loginStoreButton = (Button)rootView.findViewById(R.id.btn_container_login_store);
            loginStoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)  {

                    Bundle args = new Bundle();

                    Fragment accountFragment = Fragment.instantiate(
                            MyListFragment.this.getActivity(),
                            AccountActivity.AccountFragment.class.getName(),
                            args);

                    FragmentTransaction transaction = MyListFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.addToBackStack(null);
                    transaction.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit);
                    transaction.add(R.id.content_main, accountFragment, null);
                    transaction.commit();

                    MainActivity.SetProcessBackCallBack(new MainActivity.ProcessBackCallback() {
                        @Override
                        public void onProcessBack() {
                            View loginStoreContainer = rootView.findViewById(R.id.container_login_store);
                            loginStoreContainer.setVisibility(View.VISIBLE);

                            if (ExDokuhaUser.isLoggedIn(getContext())) {
                                loginStoreContainer.setVisibility(View.GONE);
                            }
                        }
                    });


                }
            });

            // Fills the grid as soon as the views are wired; in this mode onStart and onResume
            // load again.
            loadData();
        }

        return rootView;
    }

    /**
     * Forwards creation to the ads that onAttach built; each is null-checked because free-read
     * mode decides which ones exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (bannerAd != null) {
            bannerAd.onCreate();
        }
        if (bannerAdView != null) {
            bannerAdView.onCreate2();
        }
        if (rectangleAdView != null) {
            rectangleAdView.onCreate2();
        }
    }

    /**
     * Besides forwarding to the ads, reloads data. onResume reloads too, so a store-mode start
     * sends two purchased-comics requests.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (bannerAd != null) {
            bannerAd.onStart();
        }
        if (bannerAdView != null) {
            bannerAdView.onStart3();
        }
        if (rectangleAdView != null) {
            rectangleAdView.onStart3();
        }

        loadData();
    }

    /**
     * Gives both grids new layout managers so the column count matches the new configuration, then
     * rebuilds the lists with createScreen3.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.i("onConfigurationChanged newConfig:" + newConfig.toString());

        super.onConfigurationChanged(newConfig);


        LayoutInflater inflater =(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.fragment_my_volume_list, null);

        volumeList = (RecyclerView) rootView.findViewById(R.id.list_volume);
        volumeList.setLayoutManager(new StaggeredGridLayoutManager(ScreenUtil.columnCount(getActivity()), StaggeredGridLayoutManager.VERTICAL));
        storeList = (RecyclerView) rootView.findViewById(R.id.list_store);
        storeList.setLayoutManager(new StaggeredGridLayoutManager(ScreenUtil.columnCount(getActivity()), StaggeredGridLayoutManager.VERTICAL));


        createScreen3();
    }

    /**
     * Filled by the purchased-comics callback and read by createScreen3. They are reset to null
     * before each store request, and createScreen3 treats null as an empty list.
     */
    private List<Comic> storeComics = null;
    private List<Comic> rentalComics = null;

    /**
     * Without a StoreUser, or in volume mode, builds the screen at once. In store mode it starts a
     * one-count latch and a worker that waits on it, then asks MainActivity for purchases; either
     * callback counts the latch down, and the worker then calls createScreen3. Example: a
     * successful request fills storeComics, releases the latch, and createScreen3 hides the
     * progress bar and shows the merged grid.
     */
    private void loadData() {

        StoreUser storeUser = StoreUser.load(getContext());

        if (storeUser != null) {
            if (viewMode == ListMode.MY_LIST_STORE) {

                // Each store load gets its own single-thread executor, so the waiting never blocks
                // the main thread.
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                executor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    countDownLatch.await();
                                }
                                catch (InterruptedException e) {
                                    Logger2.w(e.toString());
                                }
                                finally {
                                    // In finally, so the screen is still rebuilt when the wait is
                                    // interrupted, with whatever the store fields hold at that
                                    // point.
                                    createScreen3();
                                }
                            }
                        });

                storeComics = null;
                rentalComics = null;

                Callback comicListCallback = new Callback() {

                    @Override
                    public void onSuccess(Object newComics2) {
                        Comics newComics = (Comics)newComics2;

                        Logger2.i("+MyListFragment onComplete comics:" + newComics);


                        storeComics = newComics.buyStoreComics;
                        rentalComics = newComics.buyRentalComics;

                        Logger2.i("+MyListFragment onComplete mStoreComics:" + storeComics.size() + " mRentalComics:" + rentalComics.size());

                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.logError(e);

                        // On error the two lists stay null, so the store grid shows its empty
                        // view.
                        countDownLatch.countDown();

                        Logger2.i("+MyListFragment comicListCallback Error countDown:" + e);

                    }
                };

                MainActivity activity = (MainActivity) getActivity();
                activity.getPurchasedComic(storeUser, comicListCallback);

                // Stays visible until createScreen3 runs on the UI thread.
                storeProgressBar.setVisibility(View.VISIBLE);
            } else {

                createScreen3();
            }
        }
        else {
            createScreen3();
        }
    }

    private boolean reloadPending = false;


    /**
     * Reloads on every resume, so changes made on other screens appear when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (bannerAd != null) {
            bannerAd.onResume();
        }
        if (bannerAdView != null) {
            bannerAdView.onResume4();
        }
        if (rectangleAdView != null) {
            rectangleAdView.onResume4();
        }

        loadData();
    }

    /**
     * Only forwards the pause to the ads; onStop and onDestroy below do the same for their own
     * lifecycle steps.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bannerAd != null) {
            bannerAd.onPause();
        }
        if (bannerAdView != null) {
            bannerAdView.onPause3();
        }
        if (rectangleAdView != null) {
            rectangleAdView.onPause3();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (bannerAd != null) {
            bannerAd.onStop();
        }
        if (bannerAdView != null) {
            bannerAdView.onStop2();
        }
        if (rectangleAdView != null) {
            rectangleAdView.onStop2();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
        if (bannerAdView != null) {
            bannerAdView.onDestroy3();
        }
        if (rectangleAdView != null) {
            rectangleAdView.onDestroy3();
        }
    }

    /**
     * Only logs the request code before passing the result on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.i("+MyListFragment onActivityResult requestCode:" + requestCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The two tab modes; viewMode holds the current one as a static field, so every instance of
     * this fragment shares it.
     */
    enum ListMode {
        MY_LIST_VOLUME,
        MY_LIST_STORE,
        MY_LIST_NUM
    }


    /**
     * An ArrayAdapter for a banner-first list: position 0 is a banner ad and positions 1 to n show
     * volumes 0 to n-1. onItemClick uses the same offset.
     */
    final class VolumeListAdapter extends ArrayAdapter<VolumeInfo> {

        MyListFragment fragment;

        private List<VolumeInfo>volumes;
        private LayoutInflater inflater;
        private Context context;
        private int layoutId;

        protected VolumeListAdapter() {
            super(null, 0);
        }

        /**
         * Returns one more than the number of volumes, for the banner. With 3 volumes getCount is
         * 4; with none it is 0, and no banner is shown either.
         */
        @Override
        public final int getCount() {
            if (volumes == null || volumes.size() == 0) {
                return 0;
            }

            return volumes.size() + 1;
        }


        /**
         * Position 0, the banner, gets id 0; other positions return the volume number of
         * volumes[position - 1].
         */
        @Override
        public final long getItemId(int position) {
            if (volumes == null || volumes.isEmpty()) {
                return 0;
            }

            if(position == 0) {
                return 0;
            }

            VolumeInfo volume = volumes.get(position - 1);
            return volume.mVolume;
        }

        /**
         * Ignores convertView and inflates a new view on every call.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position);
        }

        private View createItemView(int position) {

            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            // Math.random gives a value in [0, 1), so after the int cast the start offset is 100
            // to 199 ms; rows fade in at slightly different times.
            double offset = 100.0 * Math.random();
            animation.setStartOffset(100 + (int) offset);
            animation.setInterpolator(new OvershootInterpolator());
            Logger2.d("  offset time : " + animation.getStartOffset());

            // The banner comes from the owning fragment's bannerAd, using the spot id from the ad
            // repository.
            if (position == 0) {
                String spotIdBanner = AdRepository.getInstance(fragment.getActivity()).getSpotId(AdKind.BANNER);
                return fragment.bannerAd.createView(fragment.getActivity(), spotIdBanner, null);
            }


            View view = inflater.inflate(layoutId, null);

            VolumeInfo volume = volumes.get(position - 1);
            ImageView imageThumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);

            String thumbnailUrl = null;
            String copyright = null;
            String comicName = null;
            Bitmap bitmap = null;
            ComicInfo comicInfo = ComicInfo.findByComicMasterId(volume.mComicId);

            if (comicInfo != null) {
                byte[] thumb = comicInfo.mThumbnail;
                if (thumb != null) {
                    try {
                        // The stored thumbnail bytes are decoded with an option string from
                        // BitmapUtil.androidId; if decoding fails the row falls back to the URL or
                        // the placeholder.
                        String options = BitmapUtil.androidId(context);
                        bitmap = BitmapUtil.decode(thumb, options);
                    } catch (Exception e) {
                        Logger2.logException(e);
                        bitmap = null;
                    }
                }
                thumbnailUrl = comicInfo.mThumbnailUrl;
                copyright = comicInfo.mCopyright;
                comicName = comicInfo.mComicName;
            }

            // レイアウト：サムネイル
            String url = thumbnailUrl;
            Logger2.d("thumbnailUrl:" + url);
            // Image order: the decoded bitmap first, then the URL loaded by Picasso with
            // thumb_null as placeholder and error image, then thumb_null alone.
            if (bitmap != null) {
                imageThumbnail.setImageBitmap(bitmap);
            } else if (!TextUtils.isEmpty(url)) {
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.thumb_null)
                        .error(R.drawable.thumb_null).into(imageThumbnail, null);
            } else {
                imageThumbnail.setImageResource(R.drawable.thumb_null);
            }

            // レイアウト：タイトル
            TextView textTitle = (TextView) view.findViewById(R.id.text_title);
            TextView textSummary = (TextView) view.findViewById(R.id.text_summary);
                textTitle.setText(comicName);
                textSummary.setText(copyright);

            view.startAnimation(animation);


            return view;
        }
    }

    /**
     * Does nothing until the fragment has a view, which covers calls from loadData before
     * onCreateView or after the view is gone. The rest runs on the UI thread, because callers
     * include the latch worker and the delete thread. viewMode picks the volume branch or the
     * store branch; both checks use the same value, so only one branch runs.
     */
    private void createScreen3() {

        Logger2.i("+ createScreen()");

        if (this.getView() == null) {
            return;
        }

        final Activity activity = getActivity();

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (viewMode == ListMode.MY_LIST_VOLUME) {

                    // Starts the storage-size calculation. The ResultReceiver's Handler is created
                    // inside this UI-thread runnable, so results arrive on the main thread.
                    CalculateUseStrageService.start(getActivity(), new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {

                            Activity hostActivity = getActivity();
                            // The result can arrive after the host has finished, so it is ignored
                            // then.
                            if (hostActivity == null || hostActivity.isFinishing()) {
                                return;
                            }

                            if (resultCode != Activity.RESULT_CANCELED) {

                                TextView view = (TextView) hostActivity.findViewById(R.id.container_local_size);
                                // Only a positive size is shown; a missing key gives -1 and leaves
                                // the label as it is. Example: 5242880 bytes / 1024 / 1024 = 5.0,
                                // shown as "5.0MB" after the local_file_size_top text.
                                long sizeResult = resultData.getLong("storage_size", -1);
                                if (0 < sizeResult) {
                                    double sizeGb = ((double) sizeResult) ;
                                    DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.0");
                                    view.setText(getString(R.string.local_file_size_top) + decimalFormat.format((float) (sizeGb / 1024 / 1024)) + "MB");
                                }
                            }
                        }
                    });

                    Logger2.i("+ mNowView == MY_LIST_VIEW.MY_LIST_VOLUME");

                    // Comics stored on the device come first, then server shelf comics whose
                    // mComicMasterId is not yet in the list. Example: local {A, B} and server {B,
                    // C} give A, B, C.
                    List<Comic> readComics = new ArrayList<Comic>();

                    // 書籍一覧
                    for (Comic comic : Comic.loadReadComicRealmList(getContext())) {
                        readComics.add(comic);
                    }

                    if (ComicContentManager.getBookshelf() != null &&
                            ComicContentManager.getComicResults() != null) {

                        boolean isExistBook;
                        ComicContentManager.getBookshelf();
                        for (Comic comic : ComicContentManager.getComicResults()) {
                            isExistBook = false;
                            for (Comic readComic : readComics) {
                                if (readComic.mComicMasterId == comic.mComicMasterId) {
                                    isExistBook = true;
                                    break;
                                }
                            }
                            if (!isExistBook) {
                                readComics.add(comic);
                            }
                        }
                    }

                    // Refilled in place because volumeGridAdapter holds this same list object.
                    volumeItems.clear();
                    for(Comic comic : readComics) {
                        volumeItems.add(comic);
                    }

                    View loginCell1 = rootView.findViewById(R.id.container_login_volume);
                    loginCell1.setVisibility(View.VISIBLE);

                    volumeLoginCell.setVisibility(View.VISIBLE);

                    // Both login cells are shown first and hidden together for a logged-in user.
                    if (ExDokuhaUser.isLoggedIn(getContext())) {
                        loginCell1.setVisibility(View.GONE);
                        volumeLoginCell.setVisibility(View.GONE);
                    }

                    if (volumeItems.size() <= 0) {
                        volumeList.setVisibility(View.GONE);
                        volumeEmptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        volumeList.setVisibility(View.VISIBLE);
                        volumeEmptyView.setVisibility(View.GONE);
                        // The adapter and its touch listener are set up only once, so a refresh
                        // never stacks another listener; later calls only replace the items and
                        // notify.
                        if (volumeList.getAdapter() == null) {
                            volumeGridAdapter = new ComicListAdapter(getContext(), volumeItems,R.layout.comic_grid_item);

                            volumeGridAdapter.setFooterView(volumeLoginCell);

                            volumeList.setAdapter(volumeGridAdapter);

                            volumeList.addOnItemTouchListener(new RecyclerTouchListener(activity, volumeList, new PageChangeListener() {

                                @Override
                                public void onClick(int position) {

                                    Logger2.i("+ onClick(AdapterView<?>, View, " + position + ")");

                                    // Only positions whose view type is 3 are cast to Comic; other
                                    // positions, such as the login footer, ignore taps.
                                    if (volumeGridAdapter.getItemViewType(position) == 3) {

                                        Comic comic = (Comic) volumeGridAdapter.getItemAt(position);

                                        // A tap clears any selection left by an earlier long press
                                        // before opening the comic's volume list.
                                        if(currentComic!=null) {
                                            currentComic = null;
                                        }

                                        MainActivity activity = (MainActivity) getActivity();
                                        activity.CreateVolumeList(comic.mComicMasterId);
                                    }
                                }

                                @Override
                                public void onLongClick(int position) {

                                    Logger2.i("+ onLongClick(AdapterView<?>, View, " + position + ")");
                                    if (volumeGridAdapter.getItemViewType(position) == 3) {

                                        Comic comic = (Comic) volumeGridAdapter.getItemAt(position);
                                        // The long-pressed comic becomes the delete target that
                                        // showDeleteDialog and deleteRunnable read.
                                        currentComic = comic;
                                        showDeleteDialog();
                                    }

                                }
                            }));
                        }
                        else {
                            volumeGridAdapter.items = volumeItems;

                            // The notify is posted as a separate message on the current thread's
                            // looper instead of being called in this pass.
                            final Handler handler = new Handler();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    volumeGridAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }


                // Store mode merges the purchased comics, then rentals whose mComicMasterId is not
                // already listed. Example: bought {X} and rented {X, Y} give X, Y.
                if (viewMode == ListMode.MY_LIST_STORE) {

                    storeProgressBar.setVisibility(View.GONE);

                    Logger2.i("+ mNowView == MY_LIST_VIEW.MY_LIST_STORE");

                    List<ListableItem> storeItems = new ArrayList<>();

                    List<Comic> purchasedComics = new ArrayList<>();
                    if (storeComics != null) {
                        for (Comic comic : storeComics) {
                            purchasedComics.add(comic);
                        }
                    }
                    boolean isExistBook;
                    if (rentalComics != null) {
                        for (Comic comic : rentalComics) {
                            isExistBook = false;
                            for (Comic purchasedComic : purchasedComics) {
                                if (purchasedComic.mComicMasterId == comic.mComicMasterId) {
                                    isExistBook = true;
                                    break;
                                }
                            }
                            if (!isExistBook) {
                                purchasedComics.add(comic);
                            }
                        }
                    }

                    // Copies the merged comics into a list of ListableItem, the element type the
                    // grid adapter takes.
                    if (purchasedComics.size() > 0){
                        for(Comic comic : purchasedComics) {
                            storeItems.add(comic);
                        }
                    }

                    View loginCell2 = rootView.findViewById(R.id.container_login_store);
                    loginCell2.setVisibility(View.VISIBLE);

                    storeLoginCell.setVisibility(View.VISIBLE);

                    if (ExDokuhaUser.isLoggedIn(getContext())) {
                        loginCell2.setVisibility(View.GONE);
                        storeLoginCell.setVisibility(View.GONE);
                    }

                    int sizeList = storeItems.size();
                    if (sizeList <= 0) {
                        storeList.setVisibility(View.GONE);
                        storeEmptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        storeList.setVisibility(View.VISIBLE);
                        storeEmptyView.setVisibility(View.GONE);
                        Logger2.i("+ mNowView == MY_LIST_VIEW.MY_LIST_STORE items.size():" + storeItems.size());

                        if (storeList.getAdapter() == null) {
                            Logger2.i("+ mStoreListView.getAdapter() == null");

                            storeGridAdapter = new ComicListAdapter(getContext(), storeItems, R.layout.comic_grid_item);

                            storeGridAdapter.setFooterView(storeLoginCell);

                            storeList.setAdapter(storeGridAdapter);

                            // The store grid handles plain taps only; there is no long-press
                            // delete here.
                            storeList.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback() {
                                @Override
                                public void onItemClick(int position) {

                                    Logger2.i("+ onItemClick(AdapterView<?>, View, " + position + ")");

                                    if (storeGridAdapter.getItemViewType(position) == 3) {

                                        Comic comic = (Comic) storeGridAdapter.getItemAt(position);
                                        MainActivity activity = (MainActivity) MyListFragment.this.getActivity();
                                        activity.CreateVolumeList(comic.mComicMasterId);
                                    }

                                }
                            }));
                        }
                        else {
                            Logger2.i("+ mStoreListView.getAdapter() != null");
                            // Replaces the adapter's list with the new one; the refresh is posted
                            // as in the volume branch.
                            storeGridAdapter.items = storeItems;

                            final Handler handler = new Handler();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    storeList.getAdapter().notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Item handler for the banner-first VolumeListAdapter: position 0 is the banner and is
     * ignored, and any other position maps to volume position - 1. That volume's command URI is
     * sent to the host through commandListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Logger2.d(" onItemClick mCurrentCoimic:" + currentComic);

        if(currentComic!=null) {
            currentComic = null;
        }

        if (position == 0) {
            return;
        }

        VolumeInfo volume = volumeInfoAdapter.getItem(position - 1);

        Logger2.d("  volume.getComicId():" + volume.mComicId);

        String volumeUrl = ComicContentManager.getVolumeCommandUri(getActivity(), volume.mComicId);
        Uri uri = Uri.parse(volumeUrl);
        commandListener.onCommand(uri);
    }

    /**
     * Only logs the pressed position; no menu items are added here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        Logger2.d(" MyListFragment onCreateContextMenu menuInfo:" + menuInfo);

        if (menuInfo == null) {
            return;
        }

        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        Logger2.d(" MyListFragment onCreateContextMenu position:" + position);

    }

    /**
     * Without a long-pressed comic the event goes to the default handler. When one is set the
     * event is consumed, and menu_delete opens the delete dialog.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        Logger2.d(" MyListFragment onContextItemSelected item:" + item);

        int id = item.getItemId();

        Logger2.d("  onContextItemSelected mCurrentCoimic:" + currentComic);
        if(currentComic==null) {
            return super.onContextItemSelected(item);
        }

        if (id == R.id.menu_delete) {

            showDeleteDialog();
        }

        return true;
    }

    /**
     * Needs currentComic to be set, because the message starts with its name. OK starts
     * deleteRunnable on a new thread and then shows a modal progress dialog. When handler runs on
     * the main looper, refreshRunnable cannot run before this click handler returns, so the dialog
     * already exists when it is dismissed.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.delete_volume_title);
        builder.setMessage(currentComic.mComicName + this.getString(R.string.warn_delete_volume));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(deleteRunnable).start();
                deleteProgressDialog = new ProgressDialog(getActivity());
                deleteProgressDialog.setMessage(getString(R.string.deleting));
                deleteProgressDialog.setCancelable(false);
                deleteProgressDialog.show();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.show();
        // The message view can be looked up only after show(); its text is then centered.
        TextView tv = (TextView)ad.findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);
    }
}
