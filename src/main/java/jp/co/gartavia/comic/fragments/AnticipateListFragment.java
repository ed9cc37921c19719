/*
 * Shows upcoming comics, sorted by release date, in a grid with a header, pull-to-refresh, a
 * loading spinner and an empty message. onAttach injects comicClient, then onCreateView wraps the
 * inflated layout in a FrameLayout and starts loadComics. The fetch callback posts to the main
 * thread, stores the list in comics, sets a fresh adapter and calls updateViewMode. The inner
 * adapter reads the shared comics field rather than the list it was given, so that field decides
 * what the grid shows. A configuration change swaps the view inside the same container and loads
 * again.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.phots.views.HeaderGridView;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.raltato.comic.util.Logger2;

public class AnticipateListFragment extends ComicBaseFragment
  implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{

  @Inject
  ComicClient comicClient;
  List<Comic> comics;
  private ViewGroup container;
  private SwipeRefreshLayout swipeRefresh;

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // onAttach runs before onCreateView, so comicClient is set before loadComics first uses it.
    ComicApplication.getObjectGraph().inject(this);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // The inner view is rebuilt from the layout for the new configuration, while the container the
    // fragment already returned stays in place.
    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.container.removeAllViews();
    View view = createView(inflater);
    this.container.addView(view);
    loadComics(true);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    // The FrameLayout is the stable root that onConfigurationChanged empties and refills.
    this.container = new FrameLayout(getActivity());
    View view = createView(inflater);
    this.container.addView(view);
    loadComics(true);
    return this.container;
  }

  private View createView(LayoutInflater inflater)
  {
    View view = inflater.inflate(R.layout.fragment_anticipate_list, null);
    ViewGroup header = inflateHeader(inflater, R.layout.fragment_anticipate_list_header);
    final HeaderGridView gridView = (HeaderGridView)view.findViewById(R.id.grid_comics);
    gridView.addHeaderView(header);
    // This only writes a log line.
    logHeaderVisibility(1);
    this.swipeRefresh = ((SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh));
    this.swipeRefresh.setOnRefreshListener(this);
    gridView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      public void onScrollStateChanged(AbsListView listView, int scrollState)
      {
      }

      // Worked case: if the first visible item is 0 but its top is -12 (partly scrolled off),
      // refresh is disabled; with no children, top stays 0 and refresh is enabled.
      public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        int top = 0;
        if (gridView.getChildCount() != 0)
        {
          View firstChild = gridView.getChildAt(0);
          top = firstChild.getTop();
        }
        SwipeRefreshLayout refreshLayout = AnticipateListFragment.this.swipeRefresh;
        // Pull-to-refresh only when the grid is scrolled to its very top
        boolean enabled = false;
        if (firstVisibleItem == 0)
        {
          if (top >= 0)
            enabled = true;
        }
        refreshLayout.setEnabled(enabled);
      }
    });
    return view;
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onResume()
  {
    super.onResume();
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Rows whose id is below zero are ignored, so they open nothing.
    if (id < 0L)
      return;
    Logger2.d("+ onItemClick(AdapterView<?>, View, " + position + ", " + id + ")");
    // The item comes from the adapter the grid holds, so that adapter interprets position.
    Comic comic = (Comic)((HeaderGridView)parent).getAdapter().getItem(position);
    ComicContentManager.openVolumeCommand(getActivity(), comic.mComicMasterId);
  }

  private void loadComics(boolean useCache)
  {
    // useCache is true for view creation and false for a pull-to-refresh.
    this.comicClient.fetchComicList(getActivity(), new Callback()
    {
      @Override
      @SuppressWarnings("unchecked")
      public void onSuccess(Object result)
      {
        final List<Comic> list = (List<Comic>)result;
        // The list is put in ascending release-date order before it is handed to the UI.
        Comic.sortByReleaseDateAsc(list);
        // The list is stored and the view changes are made on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
          public void run()
          {
            AnticipateListFragment.this.comics = list;
            // comics is stored before these checks, so a later updateViewMode still sees the data
            // even when the view is gone or the activity is finishing.
            if (AnticipateListFragment.this.getView() == null)
              return;
            Activity activity = AnticipateListFragment.this.getActivity();
            if (activity == null)
              return;
            if (activity.isFinishing())
              return;
            Context context = activity;
            int resource = R.layout.row_anticipate_comic_list;
            List<Comic> comicList = AnticipateListFragment.this.comics;
            AnticipateListAdapter adapter = new AnticipateListAdapter(context, resource, comicList);
            HeaderGridView gridView = (HeaderGridView)AnticipateListFragment.this.getView().findViewById(R.id.grid_comics);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(AnticipateListFragment.this);
            AnticipateListFragment.this.updateViewMode(0);
          }
        });
      }

      @Override
      public void onError(Throwable error)
      {
        Logger2.logError(error);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
          public void run()
          {
            // Clearing comics makes the adapter report zero rows and turns updateViewMode(0) into
            // empty-text mode 2, so an earlier list is dropped.
            AnticipateListFragment.this.comics = null;
            if (AnticipateListFragment.this.getView() == null)
              return;
            Activity activity = AnticipateListFragment.this.getActivity();
            if (activity == null)
              return;
            if (activity.isFinishing())
              return;
            Context context = activity;
            int resource = R.layout.row_anticipate_comic_list;
            List<Comic> comicList = AnticipateListFragment.this.comics;
            AnticipateListAdapter adapter = new AnticipateListAdapter(context, resource, comicList);
            HeaderGridView gridView = (HeaderGridView)AnticipateListFragment.this.getView().findViewById(R.id.grid_comics);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(AnticipateListFragment.this);
            AnticipateListFragment.this.updateViewMode(0);
          }
        });
      }
    }
    , useCache);
    // loadComics runs on the main thread and the callback's work is posted, so this loading state
    // is applied before the result's updateViewMode(0).
    updateViewMode(1);
  }

  // View modes: 0 = grid shown, 1 = loading, 2 = empty text
  final void updateViewMode(int mode)
  {
    View root = getView();
    if (root == null)
      return;
    // The swipe indicator stops in every mode except loading.
    if (mode != 1)
      this.swipeRefresh.setRefreshing(false);
    int viewMode = mode;
    // Only null counts as no data: a non-null empty list still shows the grid, with zero rows.
    if ((mode == 0) && (this.comics == null))
    {
      Logger2.i("  data is empty...");
      viewMode = 2;
    }
    // During a reload with data already present, the grid stays visible instead of the spinner.
    if ((mode == 1) && (this.comics != null))
    {
      Logger2.i("  view mode is normal");
      viewMode = 0;
    }
    View progressBar = root.findViewById(R.id.progress_bar);
    View gridView = root.findViewById(R.id.grid_comics);
    View emptyText = root.findViewById(R.id.text_empty);
    switch (viewMode)
    {
    // Any other value returns without changing visibility.
    default:
      return;
    case 0:
      gridView.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      emptyText.setVisibility(View.GONE);
      return;
    case 1:
      gridView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.GONE);
      return;
    case 2:
    }
    // Mode 2 leaves the switch and reaches these lines.
    gridView.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    emptyText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onRefresh()
  {
    // A pull always bypasses the cache.
    loadComics(false);
  }

  /**
   * Every count, id and row reads the fragment's comics field, so replacing that field changes
   * what this adapter reports.
   */
  final class AnticipateListAdapter extends ArrayAdapter<Comic>
  {
    private LayoutInflater inflater;

    public AnticipateListAdapter(Context context, int resource, List<Comic> list)
    {
      super(context, resource, list);
      this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * The id is the comic's master id, or 0 when the list is null or empty.
     */
    public final long getItemId(int position)
    {
      long id = 0L;
      if (AnticipateListFragment.this.comics != null)
      {
        boolean empty = AnticipateListFragment.this.comics.isEmpty();
        if (!empty)
          id = ((Comic)AnticipateListFragment.this.comics.get(position)).mComicMasterId;
      }
      return id;
    }

    public final int getCount()
    {
      int count = 0;
      if (AnticipateListFragment.this.comics != null)
      {
        boolean empty = AnticipateListFragment.this.comics.isEmpty();
        if (!empty)
          count = AnticipateListFragment.this.comics.size();
      }
      return count;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
      // A new row is inflated for each call.
      Comic comic = (Comic)AnticipateListFragment.this.comics.get(position);
      View view = this.inflater.inflate(R.layout.row_anticipate_comic_list, null);
      ImageView thumbnail = (ImageView)view.findViewById(R.id.image_thumbnail);
      TextView titleText = (TextView)view.findViewById(R.id.text_title);
      TextView releaseDateText = (TextView)view.findViewById(R.id.text_release_date);
      TextView copyrightText = (TextView)view.findViewById(R.id.text_copyright);
      view.findViewById(R.id.text_description);
      // The anticipation sign in the row layout is always hidden here.
      view.findViewById(R.id.vg_anticipate_sign).setVisibility(View.GONE);
      // Picasso shows thumb_null both while loading and on failure.
      Picasso.with(thumbnail.getContext()).load(comic.mThumbnailUrl).placeholder(R.drawable.thumb_null).error(R.drawable.thumb_null).into(thumbnail, null);
      titleText.setText(comic.mComicName);
      // The date is formatted year/month/day and inserted into the notice_release_date string.
      String releaseDate = new SimpleDateFormat("yyyy/MM/dd").format(comic.getReleaseDate());
      String releaseNotice = AnticipateListFragment.this.getString(R.string.notice_release_date, releaseDate);
      releaseDateText.setText(releaseNotice);
      copyrightText.setText(comic.mCopyright);
      return view;
    }
  }
}
