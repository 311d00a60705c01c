/*
 * Builds and runs a realtime quote screen: a five-page sliding-tab ViewPager whose page 0 is an
 * editable, reorderable watchlist and whose other pages list underlyings from
 * RealtimeGroupDataManager tabs, plus a news list and an instrument snapshot, all held as the
 * children of one ViewAnimator. A private State value (Realtime, RealtimeSnapshot, WatchlistEdit,
 * NewsList) decides which child is shown, which Logo buttons appear, what Back does and which
 * screen orientation is requested. Loading runs in BackgroundTaskHelper tasks and several
 * AsyncTask subclasses whose follow-up steps fill list adapters. The flags _requestInProgress,
 * _isLoadingOverview and _isLoadingAll make page creation leave a list empty while its data is
 * still loading. Quote stream subscriptions are set up when a page's list is filled and removed
 * when the pager destroys that page, and a self-rescheduling Handler rechecks trading time until
 * onDestroy.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import Smarthouse.Mobile.AndroidCore.Communication.ImportScheduler;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamSubscription;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.IUnderlyingUpdateUnhandledListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.RealtimeGroupDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IShareContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeGroup;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItemUnderlyingChangeComparator;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeTab;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingDisplayType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.BackgroundTaskHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.NewRealtimeUnderlyingAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.RealtimeWatchlistAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BaseFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.DragDropEnabledListView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.DragListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.DropListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ItemSwitcher;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RemoveListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.SlidingTabLayout;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.IScreenOrientationChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList.NewsListView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.LandscapeChartView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.RealtimeItemSnapshotView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings.UnderlyingSearchActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DerivativeRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Plays four roles for other code: screen-orientation hook, pager page-change listener, listener
 * for unhandled underlying updates, and IAsyncHandler whose ExecuteTask/PostExecute pair carries
 * the two load task ids defined below.
 */
public class RealtimeFragment extends BaseFragment implements IScreenOrientationChangeListener, ViewPager.OnPageChangeListener, IUnderlyingUpdateUnhandledListener, IAsyncHandler<Integer, Integer>
{
	/**
	 * Passed to ViewHelper.StartUnderlyingSearchActivity as the caller tag.
	 */
	public static final String Tag = "Realtime";
	/**
	 * Prefix of each page header's tag; the page index is appended, so the watchlist header is
	 * tagged "textViewIndication0", which is the tag ToggleWatchlistIndicationTextView looks up.
	 * The tag sits on the whole header layout, not on the TextView.
	 */
	private static final String _TEXT_VIEW_INDICATION_TAG = "textViewIndication";
	/**
	 * Request code used when the search activity is started from this fragment.
	 */
	private static final int _UNDERLYING_SEARCH_ACTIVITY_REQUEST_CODE = 1;
	/**
	 * Child index of the news list inside _viewRealtimeContent: child 0 is the tab group, child 1
	 * the pull-to-refresh news list, child 2 (the last) the snapshot.
	 */
	private static final int _NEWS_LIST_INDEX = 1;
	/**
	 * Page that gets the index and sort switchers, and the page whose list SortingTask always
	 * fills.
	 */
	private static final int _SHARE_TAB_INDEX = 2;
	/**
	 * Combined with an underlying ID, e.g. "UnderlyingNews42", to form the import key;
	 * ShowNewsList and pull-to-refresh use the same key, so both go through the same
	 * ImportScheduler entry.
	 */
	private static final String _UNDERLYING_NEWS_KEY_PREFIX = "UnderlyingNews";
	/**
	 * Task ids handed to BackgroundTaskHelper and switched on in ExecuteTask and PostExecute.
	 */
	private static final int _LOAD_REALTIME_TABS_TASK_ID = 6;
	private static final int _LOAD_REALTIME_TABS_AND_WATCHLIST_TASK_ID = 7;

//region Members

	private View _fragmentView;

	/**
	 * Set to true each time code moves a list's selection.
	 */
	private boolean _listSelectionSet = false;

	/**
	 * True between onPause and the next onResume.
	 */
	private boolean _isPaused = false;

	private SlidingTabLayout _slidingTabLayout;
	private ViewPager _realtimeViewPager;
	private ViewAnimator _viewRealtimeContent;
	private ProgressAndErrorView _progressAndErrorView;

	private Logo _logo;
	private RealtimeItemSnapshotView _realtimeItemSnapshotView;
	private NewsListView _newsListView;
	private ItemSwitcher _indexSwitcher;
	private ItemSwitcher _sortSwitcher;
	/**
	 * Sort running for the share page; SetSortedList cancels an unfinished one before starting
	 * another, so the latest index/sort choice is the one that reaches the list.
	 */
	private AsyncTask<RealtimeGroup, Long, List<RealtimeItem>> _sortingTask;

	/**
	 * Current screen; read by Back handling, Logo buttons, orientation and the watchlist edit
	 * mode.
	 */
	private State _state = State.Realtime;
	/**
	 * State in effect when the news list was opened; HideNewsList restores it and
	 * ForceBackToRealTimeState clears it.
	 */
	private State _previousState = null;
	/**
	 * True while the tabs load task runs; CreateRealtimeTabContent and ShowHideRealtimeTab leave
	 * pages 1-4 unfilled and onResume holds back the watchlist refresh until PostExecute clears
	 * it.
	 */
	private boolean _requestInProgress = false;
	/**
	 * True from StartRefreshWatchlist until the database load's follow-up runs; while set, page 0
	 * is not filled and shows progress instead.
	 */
	private boolean _isLoadingOverview = false;
	/**
	 * Keeps the combined tabs-and-watchlist load from running twice at once; cleared at the end of
	 * its PostExecute.
	 */
	private boolean _isLoadingAll = false;

//endregion

//region override Methods

	@Override
	protected View GetFragmentView()
	{
		return _fragmentView;
	}

	@Override
	protected void SetFragmentView(View fragmentView)
	{
		_fragmentView = fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The whole view tree is built here in code and its root handed to SetFragmentView at the
		// end; views referred to by id or by field later must exist before they are used.
		super.onCreate(savedInstanceState);
		ThemeManager.GetInstance().ApplyThemeToActivity(getActivity());
		_isPaused = false;

		_logo = new Logo(getActivity());
		// The id must be set before _viewRealtimeContent is given its BELOW rule, which reads
		// _logo.getId().
		_logo.setId(2378);
		_logo.ShowButtonEditAndSearch();
		_logo.setOnLogoButtonBackClickListener(onLogoButtonBackClickListener);
		_logo.setOnLogoButtonEditListClickListener(onLogoButtonEditClickLisntener);
		_logo.setOnLogoButtonEditFinishedClickListener(onLogoButtonEditFinishedClickListener);
		_logo.setOnLogoButtonAddClickListener(onLogoButtonAddClickListener);
		_logo.setOnLogoSearchClickListener(onLogoSearchClickListener);
		_logo.setOnLogoButtonShareClickListener(onLogoShareClickListener);
		// Tab strip placed on top; it is wired to the pager once the pager has its adapter.
		_slidingTabLayout = new SlidingTabLayout(getActivity());
		_slidingTabLayout.setId(1000);
		RelativeLayoutHelper.SetLayout(_slidingTabLayout, true, false);
		RelativeLayoutHelper.AddLayoutRule(_slidingTabLayout, RelativeLayout.ALIGN_PARENT_TOP);
		_slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.DailyTabIndicator));
		_slidingTabLayout.setDividerColors(0);
		_slidingTabLayout.setBackgroundResource(R.color.LogoBlue);
		_slidingTabLayout.setCustomTabView(R.layout.sliding_tab_textview, R.id.slidingTabTextView);

		_realtimeViewPager = new ViewPager(getActivity());
		_realtimeViewPager.addOnPageChangeListener(this);
		// Page keys are the Integer positions themselves: instantiateItem tags the page layout
		// with its position and returns that position, and isViewFromObject compares the two with
		// ==. This holds because autoboxing ints 0-4 goes through Integer.valueOf, which returns
		// the same cached instance for the same small value.
		_realtimeViewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				// Always five pages, whatever the number of loaded tabs; GetRealtimeTabByIndex
				// returns null for pages with no tab, and TABS must have at least five entries.
				return 5;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view.getTag() == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// Building the page also fills its list and subscribes its quotes when the data is
				// ready.
				container.addView(CreateRealtimeTabContent(position));

				return position;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				// findViewWithTag compares with equals, so the Integer position finds the page
				// layout tagged with it; after removal the page's quote subscriptions are dropped
				// off the main thread.
				View child = container.findViewWithTag(position);
				if (child != null)
				{
					container.removeView(child);
				}
				StartUnRegisterQuoteStreamTab(position);
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				// The title comes from a string resource whose name is TABS[position], resolved by
				// name at runtime.
				int resourceID = getResources().getIdentifier(TradersBoxEnumAndConstant.TABS[position], "string", getActivity().getPackageName());
				return getString(resourceID);
			}
		});
		_slidingTabLayout.setViewPager(_realtimeViewPager);

		_realtimeItemSnapshotView = new RealtimeItemSnapshotView(getActivity());
		// The snapshot view is told of watchlist changes under the key "RealtimeSnapshot".
		WatchlistDataManager.AddWatchlistChangeListener("RealtimeSnapshot", _realtimeItemSnapshotView);
		LinearLayout layoutRealtimeGroup = new LinearLayout(getActivity());
		layoutRealtimeGroup.setOrientation(LinearLayout.VERTICAL);
		layoutRealtimeGroup.addView(_slidingTabLayout);
		layoutRealtimeGroup.addView(_realtimeViewPager);

		// Pull-to-refresh wrapper around the news list.
		SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
		LinearLayoutHelper.SetLayout(swipeRefreshLayout, true, true, 0.0F);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A reload happens only once an underlying's news has been shown and the import
				// scheduler allows it for that key; the spinner is turned off right away in either
				// case.
				if(_newsListView != null && _newsListView.GetUnderlying() != null)
				{
					String importKey = _UNDERLYING_NEWS_KEY_PREFIX + _newsListView.GetUnderlying().GetID();
					if(ImportScheduler.ShouldStartImport(importKey, 180))
					{
						_newsListView.LoadFromWeb(_newsListView.GetUnderlying(), importKey);
					}
				}

				swipeRefreshLayout.setRefreshing(false);
			}
		});
		_newsListView = new NewsListView(getActivity());
		LinearLayoutHelper.SetLayout(_newsListView, true, true, 0.0F);
		swipeRefreshLayout.addView(_newsListView);

		// Child order (tab group, news, snapshot) must match _NEWS_LIST_INDEX and the
		// getChildCount() - 1 lookups used for the snapshot.
		_viewRealtimeContent = new ViewAnimator(getActivity());
		_viewRealtimeContent.setId(600);
		RelativeLayoutHelper.SetLayout(_viewRealtimeContent, true, true);
		RelativeLayoutHelper.AddLayoutRule(_viewRealtimeContent, RelativeLayout.CENTER_IN_PARENT);
		RelativeLayoutHelper.AddLayoutRule(_viewRealtimeContent, RelativeLayout.BELOW, _logo.getId());
		_viewRealtimeContent.addView(layoutRealtimeGroup);
		_viewRealtimeContent.addView(swipeRefreshLayout);
		_viewRealtimeContent.addView(_realtimeItemSnapshotView);

		// Centered progress/error overlay shared by every page.
		_progressAndErrorView = new ProgressAndErrorView(getActivity());
		RelativeLayoutHelper.SetLayout(_progressAndErrorView, false, false);
		RelativeLayoutHelper.AddLayoutRule(_progressAndErrorView, RelativeLayout.CENTER_IN_PARENT);

		RelativeLayoutHelper.SetLayout(_logo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout relativeLayoutMain = new RelativeLayout(getActivity());
		relativeLayoutMain.addView(_logo);
		relativeLayoutMain.addView(_progressAndErrorView);
		relativeLayoutMain.addView(_viewRealtimeContent);
		relativeLayoutMain.setBackgroundResource(ViewHelper.GetBackgroundResource(getActivity()));

		// Starts the trading-time loop; _tradingTimeHandler is a field initialised at
		// construction, so it exists by now.
		SendNextCheckingTradingStatusMsg();

		// On the first start after the intro, an empty stored overview makes the pager open on
		// page 1 instead of the empty watchlist; the flag is then cleared, so this happens once.
		if(DictionaryStorageHelper.IsFirstUseAfterIntro(getActivity()))
		{
			if(StringHelper.StringIsNullOrEmpty(DictionaryStorageHelper.GetRealtimeUnderlyingOverview(getActivity())))
			{
				_realtimeViewPager.setCurrentItem(1, true);
			}

			DictionaryStorageHelper.SetIsFirstUseAfterIntro(getActivity(), false);
		}

		// Receives OnNewUnderlyingUpdateUnhandled through this static field until onDestroy clears
		// it.
		UnderlyingDataManager.UnderlyingUpdateUnhandledListener = this;
		SetFragmentView(relativeLayoutMain);
	}

	@Override
	public void onDestroy()
	{
		// Removing pending messages stops the self-rescheduling trading-time loop.
		if (_tradingTimeHandler != null)
		{
			_tradingTimeHandler.removeMessages(_TRADING_TIME_HANDLER_MSG_ID);
		}

		UnderlyingDataManager.UnderlyingUpdateUnhandledListener = null;

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume()
	{
		// Pending underlying updates take over the whole resume path through the combined reload;
		// otherwise tabs, list styles and the watchlist are refreshed as needed.
		Logger.Log(this, "onResume");
		super.onResume();

		_isPaused = false;
		ChangeScreenOrientation();

		Logger.Log(this, "Overviewlist ids " + DictionaryStorageHelper.GetRealtimeUnderlyingOverview(getContext()));

		if (UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled)
		{
			OnNewUnderlyingUpdateUnhandled();
		}
		else
		{
			// The flag and progress bar are set before the task starts, so pages created meanwhile
			// stay unfilled.
			if (RealtimeGroupDataManager.ShouldStartRealtimeTabsRequest())
			{
				_requestInProgress = true;
				_progressAndErrorView.ShowProgressBar();
				BackgroundTaskHelper.StartATask(_LOAD_REALTIME_TABS_TASK_ID, this);
			}

			// Flags set elsewhere when the list style or push animation setting changes.
			boolean isStyleChanged = TradersBoxEnumAndConstant.IsListStyleChanged || TradersBoxEnumAndConstant.IsPushAnimationChanged,
				isSafeToDisplayPerformance = UnderlyingDataManager.IsSafeToDisplayPerformance();

			if (isStyleChanged || !isSafeToDisplayPerformance)
			{
				ListStyle currentListStyle = DictionaryStorageHelper.GetListStyle(getActivity());
				boolean isPushedWholeLine = DictionaryStorageHelper.GetPushWholeLineSetting(getActivity());

				// Each pager child is a page layout tagged with its Integer position, which leads
				// to that page's list through its TABS tag; a style change re-applies style to
				// each adapter, while the other case only refreshes it.
				for (int i = 0; i < _realtimeViewPager.getChildCount(); i++)
				{
					Integer tabIndex = (Integer) _realtimeViewPager.getChildAt(i).getTag();

					if (tabIndex != null)
					{
						ListView listView = (ListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[tabIndex]);

						if (listView != null && listView.getAdapter() != null && listView.getAdapter() instanceof IRealtimeAdapter)
						{
							IRealtimeAdapter adapter = (IRealtimeAdapter) listView.getAdapter();

							if (isStyleChanged)
							{
								adapter.UpdateListStyle(currentListStyle, isPushedWholeLine);
							}
							else
							{
								adapter.Refresh();
							}
						}
					}
				}

				// The flags are cleared after applying, so the next resume does not apply the
				// style again.
				if (TradersBoxEnumAndConstant.IsListStyleChanged)
				{
					TradersBoxEnumAndConstant.IsListStyleChanged = false;
				}

				if (TradersBoxEnumAndConstant.IsPushAnimationChanged)
				{
					TradersBoxEnumAndConstant.IsPushAnimationChanged = false;
				}
			}

			// While the tabs request runs, the watchlist load is left to PostExecute, which starts
			// it if the watchlist is still null and page 0 is shown.
			boolean watchlistIsNull = (RealtimeGroupDataManager.GetRealtimeWatchlist() == null);

			if (!_requestInProgress && (WatchlistDataManager.ShouldReloadWatchlist() || watchlistIsNull))
			{
				// checkForUpdate is true only when no watchlist is in memory, letting the database
				// load also ask the web for fresh data.
				StartRefreshWatchlist(watchlistIsNull);
			}
			else if (!watchlistIsNull && _realtimeViewPager.getCurrentItem() == 0)
			{
				// Watchlist in memory but page 0 has no adapter yet: fill it without renewing the
				// quote subscription.
				ListView listView = (ListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

				if (listView != null && listView.getAdapter() == null)
				{
					Logger.Log(this, "listview FillRealtimeWatchlistListview from onResume");
					FillRealtimeWatchlistListview(false);
				}
			}
		}

		// When trading time changed, ChangeTradingBehaviour has already updated the snapshot
		// chart; otherwise a fresh start with the snapshot open reloads the intraday chart here.
		boolean tradingTimeChanged = ChangeTradingBehaviour();

		if (!tradingTimeChanged && TradersBoxEnumAndConstant.IsRealtimeActivityNewStart && _state == State.RealtimeSnapshot && _realtimeItemSnapshotView != null)
		{
			_realtimeItemSnapshotView.UpdateIntradayChart();
		}

		Logger.Log(this, "Realtime Activity in state " + _state);
		// Cleared here, so only the first resume after a new start counts as one.
		TradersBoxEnumAndConstant.IsRealtimeActivityNewStart = false;
		TrackingManager.Track(getActivity(), "RealtimeTab");
	}

	@Override
	public void onPause()
	{
		_isPaused = true;

		super.onPause();
	}

	private View CreateRealtimeTabContent(int position)
	{
		// Page layout: header (switchers on the share page, then the indication text) above a
		// list; the layout is tagged with its Integer position, the header with the indication
		// prefix plus position and the list with TABS[position].
		LinearLayout layoutTabContent = new LinearLayout(getActivity());
		layoutTabContent.setOrientation(LinearLayout.VERTICAL);
		FrameLayoutHelper.SetLayout(layoutTabContent, true, true);
		layoutTabContent.setTag(position);

		// Styled attribute 1 is the header background and 0 the indication text color; the
		// TypedArray is recycled once both are read.
		TypedArray typedArray = getActivity().obtainStyledAttributes(R.styleable.RealtimeStyleable);
		int indicationBackground = typedArray.getResourceId(1, 0),
			indicationTextColor = typedArray.getResourceId(0, 0);
		typedArray.recycle();

		int dip15 = UIHelper.getInstance().getDipInPixel(15);

		LinearLayout headerView = new LinearLayout(getActivity());
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setBackgroundResource(indicationBackground);
		headerView.setPadding(dip15, dip15, dip15, dip15);
		headerView.setTag(_TEXT_VIEW_INDICATION_TAG + position);

		// CreateIndexSwitchers assigns _indexSwitcher and _sortSwitcher, so both stay null until
		// the share page is first built, which is why other methods check them for null.
		if (position == _SHARE_TAB_INDEX)
		{
			headerView.addView(CreateIndexSwitchers());
		}

		TextView textViewIndication = new TextView(getActivity());
		textViewIndication.setText(R.string.indication_on);
		TextAppearanceHelper.SetTextAppearance(textViewIndication, true, indicationTextColor, 13.0F);
		LinearLayoutHelper.SetLayout(textViewIndication, false, false, 0.0F);
		headerView.addView(textViewIndication);

		layoutTabContent.addView(headerView);

		ListView listView;

		// The watchlist page gets a drag-and-drop list with drop, drag and remove listeners and
		// the drag handle on the left.
		if (position == 0)
		{
			DragDropEnabledListView dragDropListView = new DragDropEnabledListView(getActivity());
			dragDropListView.setDropListener(mDropListener);
			dragDropListView.setDragListener(mDragListener);
			dragDropListView.setRemoveListener(mRemoveListener);
			dragDropListView.SetIsDragItemLeft(true);
			listView = dragDropListView;
		}
		else
		{
			listView = new ListView(getActivity());
		}

		listView.setCacheColorHint(0);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		listView.setTag(TradersBoxEnumAndConstant.TABS[position]);
		LinearLayoutHelper.SetLayout(listView, true, true, 0.0F);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The click's position parameter shadows the page position here; it is the row
				// index.
				SelectedRealtimeItem(view, position);
			}
		});

		if (position == 0)
		{
			// Long press enters edit mode without scrolling; returning true consumes the event so
			// no item click follows.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long rowId)
				{
					if (_state != State.WatchlistEdit)
					{
						SetEditMode(false);
					}
					return true;
				}
			});
		}

		layoutTabContent.addView(listView);

		// Progress shows for the current page while the list fills and is hidden at the end only
		// if the fill completes.
		if (position == _realtimeViewPager.getCurrentItem())
		{
			_progressAndErrorView.ToggleProgressBar(true);
		}

		// With an underlying update pending, the list stays empty; the combined reload's
		// PostExecute fills it later.
		if (UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled)
		{
			Logger.Log(this, " IsNewUnderlyingUpdateUnhandled " + UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled);

			return layoutTabContent;
		}

		Logger.Log("RealtimeActivity", "loading list");

		if (position == 0)
		{
			// The running database load fills this list in its follow-up.
			if (_isLoadingOverview)
			{
				return layoutTabContent;
			}

			if (RealtimeGroupDataManager.GetRealtimeWatchlist() != null)
			{
				StartUpdateQuoteStreamTab(0, false);

				// Header hidden for an empty watchlist; edit mode is re-applied when the page is
				// rebuilt during editing.
				headerView.setVisibility(RealtimeGroupDataManager.GetRealtimeWatchlist().isEmpty() ? View.GONE : View.VISIBLE);
				RealtimeWatchlistAdapter adapter = new RealtimeWatchlistAdapter(RealtimeGroupDataManager.GetRealtimeWatchlist(), _realtimeItemAdapterListener, getActivity());
				listView.setAdapter(adapter);

				if (_state == State.WatchlistEdit)
				{
					((DragDropEnabledListView) listView).setMode(TradersBoxEnumAndConstant.ListMode.Edit);
					adapter.SetMode(TradersBoxEnumAndConstant.ListMode.Edit);
				}
			}
			else
			{
				listView.setAdapter(null);
			}
		}
		else
		{
			// Pages 1-4 stay empty while the tabs load runs or when no tab exists at this index;
			// ShowHideRealtimeTab fills them later.
			if (_requestInProgress || RealtimeGroupDataManager.GetRealtimeTabs() == null || GetRealtimeTabByIndex(position) == null)
			{
				return layoutTabContent;
			}

			RealtimeTab tab = GetRealtimeTabByIndex(position);

			if (tab != null && tab.HasUnderlyings())
			{
				StartUpdateQuoteStreamTab(position, false);

				// The share page fills the index switcher once and then leaves the list to the
				// sort task, which sets its adapter asynchronously; other tabs get their adapter
				// at once.
				if (tab.IsShareView())
				{
					if(!_indexSwitcher.HasItems())
					{
						_indexSwitcher.SetItems(RealtimeGroupDataManager.GetIndexNames());
					}

					LoadIndexList(tab);
				}
				else
				{
					NewRealtimeUnderlyingAdapter adapter = new NewRealtimeUnderlyingAdapter(tab.GetUnderlyings(), getActivity());
					listView.setAdapter(adapter);
				}
			}
			else
			{
				listView.setAdapter(null);
			}
		}

		listView.setVisibility(View.VISIBLE);

		if (position == _realtimeViewPager.getCurrentItem())
		{
			_progressAndErrorView.ToggleProgressBar(false);
		}

		return layoutTabContent;
	}

	private View CreateIndexSwitchers()
	{
		// Width left after three 15dp gaps is split 60/40: with a 1080px screen and 45px per 15dp,
		// 945px remain, the index switcher gets (int)(945 * 0.6) = 567 and the sort switcher the
		// other 378.
		int dip15 = UIHelper.getInstance().getDipInPixel(15), screenWidth = ViewHelper.GetScreenWidth();

		LinearLayout shareLayout = new LinearLayout(getActivity());
		shareLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayoutHelper.SetLayout(shareLayout, true, false, 0.0F);
		LinearLayoutHelper.SetMargin(shareLayout, 0, 0, 0, dip15);

		int indexSwitcherWidth = (int) ((screenWidth - dip15 * 3) * 0.6);
		int sortSwitcherWidth = screenWidth - dip15 * 3 - indexSwitcherWidth;

		_indexSwitcher = new ItemSwitcher(getActivity());
		// A new index means a new group, so the share page's quote subscription is renewed before
		// the sorted list is reloaded.
		_indexSwitcher.SetOnIndexChangedListener(new ItemSwitcher.OnIndexChangedListener()
		{
			@Override
			public void OnIndexChanged(int currentIndex)
			{
				if(RealtimeGroupDataManager.GetRealtimeTabs() != null)
				{
					int currentTabIndex = _realtimeViewPager.getCurrentItem();
					RealtimeTab tab = GetRealtimeTabByIndex(currentTabIndex);

					if (tab != null && tab.IsShareView())
					{
						StartUpdateQuoteStreamTab(currentTabIndex, false);
						LoadIndexList(tab);
					}
				}
			}
		});
		LinearLayoutHelper.SetLayout(_indexSwitcher, indexSwitcherWidth, false, 0.0F);
		LinearLayoutHelper.SetMargin(_indexSwitcher, 0, 0, dip15, 0);

		shareLayout.addView(_indexSwitcher);

		_sortSwitcher = new ItemSwitcher(getActivity());
		// Sort index 0 keeps the group's order; SortingTask sorts by change for 1 and 2, passing
		// true to the comparator only for 1.
		_sortSwitcher.SetItems(new ArrayList<String>(Arrays.asList("A-Z", "TOP", "FLOP")));
		// Changing the sort keeps the same group, so only the list is reloaded, with no new
		// subscription.
		_sortSwitcher.SetOnIndexChangedListener(new ItemSwitcher.OnIndexChangedListener()
		{
			@Override
			public void OnIndexChanged(int currentIndex)
			{
				if(RealtimeGroupDataManager.GetRealtimeTabs() != null)
				{
					RealtimeTab tab = GetRealtimeTabByIndex(_realtimeViewPager.getCurrentItem());

					if (tab != null && tab.IsShareView())
					{
						LoadIndexList(tab);
					}
				}
			}
		});
		LinearLayoutHelper.SetLayout(_sortSwitcher, sortSwitcherWidth, false, 0.0F);

		shareLayout.addView(_sortSwitcher);

		return shareLayout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Two result shapes: extras describing an underlying, or no data, in which case a
		// derivative was handed over through UnderlyingSearchActivity.LastDerivative.
		Logger.Log(this, "onActivityResult");

		// Filled by whichever branch runs and added to the watchlist only when page 0 is showing.
		RealtimeItem item = new RealtimeItem();

		if (resultCode == Activity.RESULT_OK)
		{
			if (data != null)
			{
				Underlying underlying = new Underlying();
				Bundle bundle = data.getExtras();

				underlying.SetID(bundle.getLong("UnderlyingID"));
				underlying.SetFullName(bundle.getString("UnderlyingName"));

				// Realtime adapter, identifier and schema are read only when the identifier key is
				// present.
				if (bundle.containsKey("RealtimeIdentifier"))
				{
					underlying.SetRealtimeAdatper(bundle.getString("RealtimeAdapter"));
					underlying.SetRealtimeIdentifier(bundle.getString("RealtimeIdentifier"));
					underlying.SetRealtimeSchema(bundle.getString("RealtimeSchema"));
				}

				if (bundle.containsKey("Price"))
				{
					// Prices come in as doubles; new BigDecimal(double) keeps the double's exact
					// binary value.
					underlying.SetPrice(new BigDecimal(bundle.getDouble("Price")));
				}

				if (bundle.containsKey("PriceDayClosed"))
				{
					underlying.SetPriceDayClosed(new BigDecimal(bundle.getDouble("PriceDayClosed")));
				}

				if (bundle.containsKey("Image"))
				{
					underlying.SetImage(bundle.getString("Image"));
					underlying.GenerateImageResourceID(getActivity());
				}

				// Must run after price and close are set, since it derives the change from them.
				underlying.CalculateChangePercent();
				underlying.SetDisplayType(UnderlyingDisplayType.ParseInt(bundle.getInt("DisplayType")));
				underlying.SetFormat(bundle.getString("Format"));
				underlying.SetOlsenIdentifier(bundle.getString("OlsenIdentifier"));
				underlying.SetRic(bundle.getString("Ric"));
				underlying.SetValor(bundle.getString("Valor"));
				underlying.SetCurrency(bundle.getString("Currency"));

				// Instruments already on the watchlist, matched by ID string, are ignored.
				if (!WatchlistDataManager.IsProductInWatchlist(getActivity(), "" + underlying.GetID()))
				{
					// Away from the watchlist, the ID is only stored; the snapshot is closed and
					// the switch to page 0 runs onPageSelected, which reloads the list when a
					// reload is flagged.
					if (_realtimeViewPager.getCurrentItem() != 0)
					{
						WatchlistDataManager.AddInstrumentIdToWatchlist(getActivity(), underlying.GetID() + "", true);

						HideRealtimeSnapshot();
						_realtimeViewPager.setCurrentItem(0, true);
					}
					else
					{
						// On the watchlist page the item goes straight into the adapter and the
						// overview is saved.
						item.SetUnderlying(underlying);
						AddRealtimeItemToWatchlist(item);
					}
				}
			}
			else
			{
				Derivative lastDerivative = UnderlyingSearchActivity.LastDerivative;

				if (lastDerivative != null)
				{
					// Cleared at once so the same derivative is handled only once.
					UnderlyingSearchActivity.LastDerivative = null;
					Logger.Log(this, "lastDerivative not null");

					if (!WatchlistDataManager.IsProductInWatchlist(getActivity(), lastDerivative.GetISIN()))
					{
						Logger.Log(this, "lastDerivative not in watchlist");

						if (_realtimeViewPager.getCurrentItem() != 0)
						{
							// The reload flag and page switch follow only a successful add.
							if (WatchlistDataManager.AddToWatchlist(getActivity(), lastDerivative, false))
							{
								WatchlistDataManager.SetShouldReloadWatchlist(true);
								HideRealtimeSnapshot();
								_realtimeViewPager.setCurrentItem(0, true);
							}
						}
						else
						{
							item.SetDerivative(lastDerivative);
							AddRealtimeItemToWatchlist(item);
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Page 0 shows edit and search buttons, other pages only search.
		if (position == 0)
		{
			_logo.ShowButtonEditAndSearch();
		}
		else
		{
			_logo.ShowSearchButton();
		}

		// Leaving the watchlist in edit mode ends editing and saves a changed overview, as the
		// edit-finished button does.
		if (position != 0)
		{
			DragDropEnabledListView dragDropListView = (DragDropEnabledListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

			if (dragDropListView != null && dragDropListView.getMode() == TradersBoxEnumAndConstant.ListMode.Edit)
			{
				_state = State.Realtime;

				dragDropListView.setMode(TradersBoxEnumAndConstant.ListMode.View);

				if (dragDropListView.getAdapter() != null)
				{
					((RealtimeWatchlistAdapter) dragDropListView.getAdapter()).SetMode(TradersBoxEnumAndConstant.ListMode.View);
				}

				if (RealtimeGroupDataManager.IsOverviewChanged)
				{
					SaveOverviewList(null);
				}
			}
		}

		ListView listView = (ListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[position]);

		if (listView != null)
		{
			// During an underlying day update or a pending update, the page only shows progress;
			// the reload fills it later.
			if (UnderlyingDataManager.IsInUnderlyingChangingDayUpdate || UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled)
			{
				Logger.Log(this, "IsInUnderlyingChangingDayUpdate " + UnderlyingDataManager.IsInUnderlyingChangingDayUpdate + " IsNewUnderlyingUpdateUnhandled " + UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled);

				_progressAndErrorView.ToggleProgressBar(true);
			}
			else
			{
				// A flagged watchlist reloads from the database; a list with no adapter is filled
				// now; otherwise the list is just shown.
				if (position == 0 && WatchlistDataManager.ShouldReloadWatchlist())
				{
					StartRefreshWatchlist(false);
				}
				else if (listView.getAdapter() == null)
				{
					ShowHideRealtimeTab();
				}
				else
				{
					listView.setVisibility(View.VISIBLE);
				}

				TrackingManager.Track(getActivity(), "RealtimeTab", TradersBoxEnumAndConstant.TABS[position]);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the snapshot or news list, or ends edit mode, and returns true when handled;
		// the search key is always consumed; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (_state == State.RealtimeSnapshot)
			{
				HideRealtimeSnapshot();
				return true;
			}
			else if(_state == State.NewsList)
			{
				HideNewsList();
				return true;
			}
			else if(_state == State.WatchlistEdit)
			{
				onLogoButtonEditFinishedClickListener.onLogoButtonEditFinishedClick();
				return true;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}

		return false;
	}

	@Override
	public void SetScreenOrientation(LandscapeChartView landscapeChartView, Configuration config)
	{
		// Only in landscape is the chart given the snapshot's derivative, underlying and snapshot;
		// other orientations leave it unchanged.
		if (landscapeChartView != null && config != null && _realtimeItemSnapshotView != null && _realtimeItemSnapshotView.GetSnapshotView() != null)
		{
			switch (config.orientation)
			{
				case Configuration.ORIENTATION_LANDSCAPE:
					landscapeChartView.SetInstrument(_realtimeItemSnapshotView.GetSnapshotView().GetDerivative(), _realtimeItemSnapshotView.GetSnapshotView().GetUnderlying(), _realtimeItemSnapshotView.GetSnapshotView().GetSnapshot());
					break;
			}
		}
	}

	//endregion

//region Private Methods

	private void SetEditMode(boolean scrollToBottom)
	{
		// Only acts from the Realtime state; the state becomes WatchlistEdit even when the list
		// has no adapter yet.
		DragDropEnabledListView listView = (DragDropEnabledListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

		if (listView != null && _state == State.Realtime)
		{
			_logo.ShowButtonEditFinished(false);

			_state = State.WatchlistEdit;

			if (listView.getAdapter() != null)
			{
				((RealtimeWatchlistAdapter) listView.getAdapter()).SetMode(TradersBoxEnumAndConstant.ListMode.Edit);
				listView.setMode(TradersBoxEnumAndConstant.ListMode.Edit);

				if (scrollToBottom)
				{
					// Scrolls to the last row, e.g. position 7 for eight rows; used by the edit
					// button but not by long press.
					listView.smoothScrollToPosition(listView.getAdapter().getCount() - 1);
				}
			}
		}
	}

	private void AddRealtimeItemToWatchlist(RealtimeItem item)
	{
		Logger.Log(this, "AddRealtimeItemToWatchlist");

		// Items already present are ignored.
		if (!RealtimeGroupDataManager.DoesRealtimeItemListContainsUnderlying(item))
		{
			Logger.Log(this, "DoesRealtimeItemListContainsUnderlying start");

			DragDropEnabledListView listView = (DragDropEnabledListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

			if (listView.getAdapter() == null)
			{
				// A page built before the watchlist loaded has no adapter, so one is created
				// before adding.
				CreateWatchListViewAdapter(listView);
			}

			// Called with the item before the item reaches the adapter.
			RealtimeGroupDataManager.LoadRealtimeGroup(getActivity(), item);

			((RealtimeWatchlistAdapter) listView.getAdapter()).AddItem(item);
			// Selects the new last row so the added item is visible.
			listView.setSelection(listView.getAdapter().getCount() - 1);

			_listSelectionSet = true;

			// Persists the new order and, for a derivative, adds it to the watchlist store.
			SaveOverviewList(item);

			ToggleWatchlistIndicationTextView(false);
			Logger.Log(this, "AddRealtimeItemToWatchlist finish");

			// Tracking labels a derivative by ISIN and an underlying by original full name.
			if (item != null && item.GetDerivative() != null)
			{
				TrackingManager.Track(getActivity(), "AddToWatchlist", "Derivative", item.GetDerivative().GetISIN());
			}
			else if (item != null && item.GetUnderlying() != null)
			{
				TrackingManager.Track(getActivity(), "AddToWatchlist", "Underlying", item.GetUnderlying().GetFullNameOriginal());
			}
		}
	}

	private void OpenShareInstrument(IShareContent shareContent)
	{
		DialogHelper.OpenShare(getActivity(), shareContent);
	}

	private void ShowHideRealtimeTab()
	{
		// Decides for the current page between progress, a filled list and an error, from the load
		// flags and available data.
		int currentTabIndex = _realtimeViewPager.getCurrentItem();
		ListView listView = (ListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[currentTabIndex]);

		switch (currentTabIndex)
		{
			case 0:
				// Page 0 waits for the running database load, else fills with a quote subscription
				// update.
				if (_isLoadingOverview)
				{
					if (listView != null)
					{
						listView.setVisibility(View.GONE);
					}

					_progressAndErrorView.ShowProgressBar();
				}
				else
				{
					Logger.Log("RealtimeActivity", "loading list");

					FillRealtimeWatchlistListview(true);
				}
				break;
			default:
				// Pages 1-4: progress while tabs load, a filled list when the tab exists, else
				// progress during an underlying update or a no-internet error.
				if (_requestInProgress)
				{
					if (listView != null)
					{
						listView.setVisibility(View.GONE);
					}

					_progressAndErrorView.ShowProgressBar();
				}
				else if (RealtimeGroupDataManager.GetRealtimeTabs() != null && GetRealtimeTabByIndex(currentTabIndex) != null)
				{
					Logger.Log("RealtimeActivity", "loading list");

					StartUpdateQuoteStreamTab(currentTabIndex, false);

					RealtimeTab tab = GetRealtimeTabByIndex(currentTabIndex);

					if (tab != null && tab.HasUnderlyings())
					{
						if (tab.IsShareView())
						{
							// The index switcher exists only once the share page has been built.
							if(_indexSwitcher != null && !_indexSwitcher.HasItems())
							{
								_indexSwitcher.SetItems(RealtimeGroupDataManager.GetIndexNames());
							}

							LoadIndexList(tab);
						}
						else if(listView != null)
						{
							NewRealtimeUnderlyingAdapter adapter = new NewRealtimeUnderlyingAdapter(tab.GetUnderlyings(), getActivity());
							listView.setAdapter(adapter);
						}
					}
					else
					{
						listView.setAdapter(null);
					}

					// Hides the overlay the fill no longer needs.
					_progressAndErrorView.setVisibility(View.GONE);

					if (listView != null)
					{
						listView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (listView != null)
					{
						listView.setVisibility(View.GONE);
					}

					if (UnderlyingDataManager.IsInUnderlyingChangingDayUpdate || UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled)
					{
						_progressAndErrorView.ShowProgressBar();
					}
					else
					{
						_progressAndErrorView.ShowNoInternetError();
					}
				}
				break;
		}
	}

	private RealtimeTab GetRealtimeTabByIndex(int index)
	{
		// Returns null when no tabs are loaded or the index is past the end: with three tabs, page
		// 4 throws and is caught as null.
		RealtimeTab tab = null;

		try
		{
			tab = RealtimeGroupDataManager.GetRealtimeTabs().get(index);
		}
		catch (Exception ex)
		{
		}

		return tab;
	}

	private void ShowRealtimeDetail(RealtimeItem item)
	{
		// Opens the share page with the item's group selected in the index switcher and the sort
		// reset to A-Z.
		HideRealtimeSnapshot();

		_realtimeViewPager.setCurrentItem(_SHARE_TAB_INDEX, true);

		ChangeScreenOrientation();

		// If the share page was never built, only the page switch happens and the page's creation
		// loads the default group.
		if(_indexSwitcher != null)
		{
			if(!_indexSwitcher.HasItems())
			{
				_indexSwitcher.SetItems(RealtimeGroupDataManager.GetIndexNames());
			}

			// The group is matched by name against the index names.
			int indexIndex = RealtimeGroupDataManager.GetIndexNames().indexOf(item.GetRealtimeGroup().GetName());

			_indexSwitcher.SetCurrentIndex(indexIndex);
			_sortSwitcher.SetCurrentIndex(0);

			StartUpdateQuoteStreamTab(_SHARE_TAB_INDEX, false);

			LoadIndexList(GetRealtimeTabByIndex(_SHARE_TAB_INDEX));
		}
	}

	private void ShowRealtimeSnapshot()
	{
		// The snapshot is the last animator child; it slides in from the right and the Logo
		// switches to back and share.
		_state = State.RealtimeSnapshot;

		_viewRealtimeContent.setInAnimation(_viewRealtimeContent.getContext(), R.anim.slide_left_full);
		_viewRealtimeContent.setOutAnimation(_viewRealtimeContent.getContext(), R.anim.slide_left_null);
		_viewRealtimeContent.setDisplayedChild(_viewRealtimeContent.getChildCount() - 1);

		_logo.ShowButtonBack();
		_logo.ShowShareButton();
	}

	public void HideSnapshot()
	{
		// Public entry that only acts while the snapshot is open.
		if (_state == State.RealtimeSnapshot)
		{
			HideRealtimeSnapshot();
		}
	}

	private void HideRealtimeSnapshot()
	{
		// Always ends in the Realtime state on child 0; animation is used only when another child
		// was showing.
		_state = State.Realtime;

		if (_viewRealtimeContent.getDisplayedChild() != 0)
		{
			_viewRealtimeContent.setInAnimation(_viewRealtimeContent.getContext(), R.anim.slide_right_full);
			_viewRealtimeContent.setOutAnimation(_viewRealtimeContent.getContext(), R.anim.slide_right_null);
		}
		else
		{
			_viewRealtimeContent.setInAnimation(null);
			_viewRealtimeContent.setOutAnimation(null);
		}

		_viewRealtimeContent.setDisplayedChild(0);

		_logo.HideButtonBack();

		if (_realtimeViewPager.getCurrentItem() == 0)
		{
			_logo.ShowButtonEditAndSearch();
		}
		else
		{
			_logo.ShowSearchButton();
		}

		ChangeScreenOrientation();

		// A watchlist reload flagged while the snapshot was open runs now.
		if (_realtimeViewPager.getCurrentItem() == 0 && WatchlistDataManager.ShouldReloadWatchlist())
		{
			StartRefreshWatchlist(false);
		}
	}

	private void ShowTradingPartnerList(Derivative derivative)
	{
		DialogHelper.OpenTrading(getActivity(), derivative, TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
	}

	private void ShowNewsList(Underlying underlying)
	{
		// The current state is kept so Back can return to the snapshot or the tab pages.
		_previousState = _state;
		_state = State.NewsList;
		// Called after the state changes, so the news list is shown in portrait.
		ChangeScreenOrientation();

		_logo.ShowAppName();
		_logo.ShowButtonBack();

		_viewRealtimeContent.setInAnimation(_viewRealtimeContent.getContext(), R.anim.slide_left_full);
		_viewRealtimeContent.setOutAnimation(_viewRealtimeContent.getContext(), R.anim.slide_left_null);
		_viewRealtimeContent.setDisplayedChild(_NEWS_LIST_INDEX);

		// Uses the same import key as pull-to-refresh.
		_newsListView.LoadFromWeb(underlying, _UNDERLYING_NEWS_KEY_PREFIX + underlying.GetID());
	}

	private void HideNewsList()
	{
		// Returns to the snapshot or to the tab pages, depending on where the news list was
		// opened from.
		_state = _previousState;
		// Orientation follows the restored state, so a restored snapshot may rotate again.
		ChangeScreenOrientation();

		if(_state == State.RealtimeSnapshot)
		{
			_viewRealtimeContent.setInAnimation(_viewRealtimeContent.getContext(), R.anim.slide_right_full);
			_viewRealtimeContent.setOutAnimation(_viewRealtimeContent.getContext(), R.anim.slide_right_null);
			_viewRealtimeContent.setDisplayedChild(_viewRealtimeContent.getChildCount() - 1);

			_logo.ShowButtonBack();
			_logo.ShowAppName();
		}
		else
		{
			_viewRealtimeContent.setInAnimation(_viewRealtimeContent.getContext(), R.anim.slide_right_full);
			_viewRealtimeContent.setOutAnimation(_viewRealtimeContent.getContext(), R.anim.slide_right_null);
			_viewRealtimeContent.setDisplayedChild(0);

			_logo.HideButtonBack();

			// Returning to edit mode brings back the edit-finished button instead of the usual
			// ones.
			if (_state == State.WatchlistEdit)
			{
				_logo.ShowButtonEditFinished(false);
			}
			else if (_realtimeViewPager.getCurrentItem() == 0)
			{
				_logo.ShowButtonEditAndSearch();
			}
			else
			{
				_logo.ShowSearchButton();
			}
		}
	}

	private void UpdateQuoteStream(int position)
	{
		// Runs on the AsyncTask thread; the page's old subscriptions are removed first, so each
		// call replaces the set, and an early return leaves the page with none.
		if (RealtimeGroupDataManager.GetRealtimeTabs() != null)
		{
			QuoteStreamHelper.EnsureQuotestreamUrl();

			QuoteStreamManager.RemoveSubscriptions("RealtimeList" + position);

			ArrayList<RealtimeItem> underlyings;
			List<QuoteStreamInstrument> assets = new ArrayList<>();
			RealtimeTab tab = GetRealtimeTabByIndex(position);

			if (tab != null && tab.HasUnderlyings())
			{
				if (tab.IsShareView())
				{
					// The share page streams the group chosen in the index switcher; other tabs
					// stream all their underlyings.
					RealtimeItem currentGroup = tab.GetCurrentGroup(_indexSwitcher.GetCurrentItem());

					if(currentGroup == null)
					{
						return;
					}

					underlyings = currentGroup.GetRealtimeGroup().GetUnderlyings(getActivity());
				}
				else
				{
					underlyings = tab.GetUnderlyings();
				}

				if (underlyings == null)
				{
					return;
				}

				// Items without an underlying, and underlyings that give no instrument, are
				// skipped.
				for (RealtimeItem item : underlyings)
				{
					Underlying underlying = item.GetUnderlying();

					if (underlying != null)
					{
						QuoteStreamInstrument instrument = underlying.CreateQuoteStreamInstrument();

						if (instrument != null)
						{
							assets.add(instrument);
						}
					}
				}
			}

			if (assets.size() > 0)
			{
				// The manager splits the assets into one or more subscriptions, all stored under
				// the page's key.
				List<QuoteStreamSubscription> subscriptionList = QuoteStreamManager.CreateSubscriptionList(assets);

				for (QuoteStreamSubscription subscription : subscriptionList)
				{
					QuoteStreamManager.AddSubscription("RealtimeList" + position, subscription);
				}
			}
		}
	}

	private void UpdateQuoteStreamOverview(boolean force)
	{
		Logger.Log(this, "UpdateQuoteStreamOverviewList from realtime list");
		// Page 0 subscriptions go through the data manager with the key "Realtime" and the force
		// flag.
		RealtimeGroupDataManager.UpdateQuoteStreamOverview(getActivity(), "Realtime", force);
	}

	private void StartUpdateQuoteStreamTab(int position, boolean force)
	{
		// AsyncTask.execute runs tasks one after another on a single background thread, so
		// subscribe and unsubscribe tasks take effect in the order they were started.
		AsyncTask<Integer, Integer, Void> asyncTask = new UpdateQuotestreamTask(new IAsyncHandler<Integer, Void>()
		{
			@Override
			public Void ExecuteTask(Integer input)
			{
				// Page 0 uses the overview subscription; other pages use their own list.
				if (input == 0)
				{
					UpdateQuoteStreamOverview(force);
				}
				else
				{
					UpdateQuoteStream(input);
				}

				return null;
			}

			@Override
			public void PostExecute(Void output)
			{

			}
		});
		asyncTask.execute(position);
	}

	private static class UpdateQuotestreamTask extends AsyncTask<Integer, Integer, Void>
	{
		private IAsyncHandler<Integer, Void> _updateQuotestreamAction;

		UpdateQuotestreamTask(IAsyncHandler<Integer, Void> action)
		{
			_updateQuotestreamAction = action;
		}

		@Override
		protected Void doInBackground(Integer... integers)
		{
			if (_updateQuotestreamAction != null)
			{
				_updateQuotestreamAction.ExecuteTask(integers[0]);
			}

			return null;
		}
	}

	private void StartUnRegisterQuoteStreamTab(int position)
	{
		// Keys match those used when subscribing: "Realtime" for page 0 and "RealtimeList" plus
		// the index for others.
		AsyncTask<Integer, Long, Long> asyncTask = new UnregisterQuotestreamTask();
		asyncTask.execute(position);
	}

	private static class UnregisterQuotestreamTask extends AsyncTask<Integer, Long, Long>
	{
		@Override
		protected Long doInBackground(Integer... integers)
		{
			if (integers[0] == 0)
			{
				QuoteStreamManager.RemoveSubscriptions("Realtime");
			}
			else
			{
				QuoteStreamManager.RemoveSubscriptions("RealtimeList" + integers[0]);
			}

			return 0L;
		}
	}

	private static class SortingTask extends AsyncTask<RealtimeGroup, Long, List<RealtimeItem>>
	{
		private int _currentSortIndex;
		private WeakReference<Activity> _activtiy;
		private WeakReference<ViewPager> _realtimeViewPager;
		private WeakReference<ProgressAndErrorView> _progressAndErrorView;

		SortingTask(int currentSortIndex, Activity activity, ViewPager viewPager, ProgressAndErrorView progressAndErrorView)
		{
			_currentSortIndex = currentSortIndex;
			_activtiy = new WeakReference<>(activity);
			_realtimeViewPager = new WeakReference<>(viewPager);
			_progressAndErrorView = new WeakReference<>(progressAndErrorView);
		}

		@Override
		protected List<RealtimeItem> doInBackground(RealtimeGroup... realtimeGroups)
		{
			ArrayList<RealtimeItem> sortedList = null;

			// A missing group, missing underlying IDs or a gone activity yield null, which clears
			// the list.
			if (realtimeGroups != null && realtimeGroups.length != 0 && realtimeGroups[0].GetUnderlyingIDs() != null && _activtiy.get() != null)
			{
				// Sorting a copy leaves the group's own list order untouched.
				sortedList = new ArrayList<>(realtimeGroups[0].GetUnderlyings(_activtiy.get()));

				// Index 0 keeps group order; 1 and 2 sort by change with the comparator flag true
				// only for 1.
				if (_currentSortIndex > 0)
				{
					Collections.sort(sortedList, new RealtimeItemUnderlyingChangeComparator(_currentSortIndex == 1));
				}
			}

			return sortedList;
		}

		@Override
		public void onPostExecute(List<RealtimeItem> result)
		{
			// An empty or missing result clears the list.
			if (_activtiy.get() != null)
			{
				if (_realtimeViewPager.get() != null)
				{
					Logger.Log("RealtimeActivity", "load share list");
					// The share page list is looked up whatever page is current.
					ListView listView = (ListView) _realtimeViewPager.get().findViewWithTag(TradersBoxEnumAndConstant.TABS[_SHARE_TAB_INDEX]);

					if (listView != null)
					{
						NewRealtimeUnderlyingAdapter realtimeUnderlyingAdapter = (result != null && result.size() != 0) ? new NewRealtimeUnderlyingAdapter(result, _activtiy.get()) : null;
						listView.setAdapter(realtimeUnderlyingAdapter);
						listView.setVisibility(View.VISIBLE);
					}
				}

				if (_progressAndErrorView.get() != null)
				{
					// The overlay is hidden whether or not the list was found.
					_progressAndErrorView.get().setVisibility(View.GONE);
				}

			}
		}
	}

	private void StartUnderlyingSearchActivity()
	{
		// The chosen instrument comes back through onActivityResult.
		ViewHelper.StartUnderlyingSearchActivity(getActivity(), _UNDERLYING_SEARCH_ACTIVITY_REQUEST_CODE, UnderlyingSearchCaller.Realtime, false, Tag);
	}

	private void ForceBackToRealTimeState()
	{
		// Resets to the tab pages without animation; null checks let it run at any point in the
		// lifecycle.
		_state = State.Realtime;
		_previousState = null;

		if (_logo != null)
		{
			_logo.HideButtonBack();

			if(_realtimeViewPager != null)
			{
				if (_realtimeViewPager.getCurrentItem() == 0)
				{
					_logo.ShowButtonEditAndSearch();
				}
				else
				{
					_logo.ShowSearchButton();
				}
			}
		}

		if (_viewRealtimeContent != null)
		{
			_viewRealtimeContent.setDisplayedChild(0);
		}
	}

	private void LoadIndexList(RealtimeTab tab)
	{
		if (tab != null && tab.IsShareView())
		{
			// The index switcher's selection picks the group; a null group makes SetSortedList do
			// nothing.
			RealtimeItem currentGroup = tab.GetCurrentGroup(_indexSwitcher.GetCurrentItem());

			SetSortedList(currentGroup);
		}
	}

	private void SetSortedList(RealtimeItem item)
	{
		if (item != null)
		{
			if (_sortingTask != null && _sortingTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale sort
				// never overwrites the list.
				_sortingTask.cancel(true);
			}

			_progressAndErrorView.ShowProgressBar();

			// Read on the main thread and passed in, so the task does not touch the switcher.
			int currentSortIndex = _sortSwitcher.GetCurrentIndex();

			_sortingTask = null;
			_sortingTask = new SortingTask(currentSortIndex, getActivity(), _realtimeViewPager, _progressAndErrorView);
			_sortingTask.execute(item.GetRealtimeGroup());
		}
	}

	private void SelectedRealtimeItem(View view, int position)
	{
		boolean isWatchlist = false;

		// A tap on page 0 opens the snapshot in watchlist mode.
		if (_realtimeViewPager.getCurrentItem() == 0)
		{
			isWatchlist = true;
		}

		if (view instanceof IRealtimeItemView)
		{
			if (isWatchlist)
			{
				DragDropEnabledListView dragDropListView = (DragDropEnabledListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

				// Taps on watchlist rows are ignored in edit mode.
				if (dragDropListView != null && dragDropListView.getMode() == TradersBoxEnumAndConstant.ListMode.Edit)
				{
					return;
				}
			}

			ListView listView = (ListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[_realtimeViewPager.getCurrentItem()]);
			listView.setSelection(position);
			_listSelectionSet = true;

			IRealtimeItemView realtimeItemView = (IRealtimeItemView) view;
			RealtimeItem item = realtimeItemView.GetRealtimeItem();

			ShowRealtimeSnapshot();
			// The snapshot is shown first and then given the item, the watchlist flag and the
			// adapter listener.
			_realtimeItemSnapshotView.Update(item, isWatchlist, _realtimeItemAdapterListener);
		}

		// A tap on the add row opens the search instead.
		if (view instanceof RealtimeAddItemView)
		{
			StartUnderlyingSearchActivity();
		}
	}

	private void ChangeScreenOrientation()
	{
		// The snapshot may rotate with the sensor unless its derivative has a product message;
		// each other state is locked to portrait.
		if (_state == State.RealtimeSnapshot)
		{
			if (_realtimeItemSnapshotView != null && _realtimeItemSnapshotView.GetSnapshotView() != null && _realtimeItemSnapshotView.GetSnapshotView().GetDerivative() != null && !StringHelper.StringIsNullOrEmpty(_realtimeItemSnapshotView.GetSnapshotView().GetDerivative().GetProductMessage()))
			{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
		else
		{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private boolean ChangeTradingBehaviour()
	{
		// Returns true when this is the first check or the trading-time value flipped.
		boolean isTradingTime = DerivativeDataManager.IsTradingTime(getActivity());
		Logger.Log("PDI", "Realtime Trading Time On " + isTradingTime);

		//Change for views, only if trading times were never calculated before or there was a time border change
		if (_lastIsTradingTimeValue == null || _lastIsTradingTimeValue != isTradingTime)
		{
			Logger.Log("PDI", "Realtime Trading Time Changed");
			// Static, so the last value is shared by every instance and survives fragment
			// recreation.
			_lastIsTradingTimeValue = isTradingTime;

			if (_realtimeItemSnapshotView != null)
			{
				_realtimeItemSnapshotView.UpdateChartTradingTimeChanged(isTradingTime);
			}

			// Only page 0 is redrawn and its overview subscription forced to renew, and only when
			// it is current and has an adapter.
			if (_realtimeViewPager != null && _realtimeViewPager.getCurrentItem() == 0)
			{
				ListView listView = (ListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

				if (listView != null && listView.getAdapter() != null)
				{
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

					StartUpdateQuoteStreamTab(0, true);
				}

				Logger.Log("PDI", "Realtime current State " + _state);
			}
			return true;
		}

		return false;
	}

//endregion

//region Threading Methods

	@Override
	public Integer ExecuteTask(Integer taskID)
	{
		// Exceptions are logged and swallowed, and the id is returned either way, so the follow-up
		// can still clear the loading flags.
		try
		{
			switch (taskID)
			{
				case _LOAD_REALTIME_TABS_TASK_ID:
					Logger.Log(this, "Load RealtimeTabs");

					RealtimeGroupDataManager.LoadRealtimeTabs(getActivity());
					break;
				case _LOAD_REALTIME_TABS_AND_WATCHLIST_TASK_ID:
					// A second start while one combined load runs does no loading.
					if(!_isLoadingAll)
					{
						_isLoadingAll = true;
						Logger.Log(this, "Load RealtimeTabs and watchlist");

						RealtimeGroupDataManager.LoadRealtimeTabs(getActivity());
						RealtimeGroupDataManager.LoadRealtimeWatchlist(getActivity());
					}
					break;
			}
		}
		catch (Exception ex)
		{
			Logger.Log("Realtime", ex);
		}

		return taskID;
	}

	@Override
	public void PostExecute(Integer taskID)
	{
		switch (taskID)
		{
			case _LOAD_REALTIME_TABS_TASK_ID:
				Logger.Log(this, "Finish Load RealtimeTabs");
				// The tabs are ready, so the current page is filled, or page 0's held-back
				// watchlist load starts, or progress is hidden.
				_requestInProgress = false;

				if (_realtimeViewPager.getCurrentItem() != 0)
				{
					ShowHideRealtimeTab();
				}
				else if (RealtimeGroupDataManager.GetRealtimeWatchlist() == null)
				{
					// The watchlist load that onResume held back while the tabs loaded.
					StartRefreshWatchlist(true);
				}
				else
				{
					_progressAndErrorView.ToggleProgressBar(false);
				}
				break;
			case _LOAD_REALTIME_TABS_AND_WATCHLIST_TASK_ID:
				Logger.Log(this, "Finish Load RealtimeTabs and watchlist");
				_requestInProgress = false;
				// Clears the pending-update flag, returns to the tab pages from any open screen
				// and refills the current page before the reentry guard is reset.
				UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled = false;
				ForceBackToRealTimeState();
				ShowHideRealtimeTab();
				_isLoadingAll = false;
				break;
		}
	}

	//endregion

//region Watchlist/Overviewlist

	private void LoadWatchlistFromDatabase(boolean checkForUpdate)
	{
		// The checkForUpdate flag travels through the task as its result; the handler's
		// ExecuteTask is never called by LoadWatchlistFromDatabaseTask.
		AsyncTask<Boolean, String, Boolean> task = new LoadWatchlistFromDatabaseTask(getActivity(), new IAsyncHandler<Boolean, Boolean>()
		{
			@Override
			public Boolean ExecuteTask(Boolean input)
			{
				return null;
			}

			@Override
			public void PostExecute(Boolean checkForUpdate)
			{
				// Cleared before filling so page 0 is no longer held back.
				_isLoadingOverview = false;
				FillRealtimeWatchlistListview(true);

				// Only a first-time load asks the web for updates, and then only when the manager
				// says one is due.
				if (checkForUpdate != null && checkForUpdate && WatchlistDataManager.ShouldUpdateWatchlist(getActivity()))
				{
					UpdateWatchlistFromWeb();
				}
			}
		});
		task.execute(checkForUpdate);
	}

	private static class LoadWatchlistFromDatabaseTask extends AsyncTask<Boolean, String, Boolean>
	{
		private WeakReference<Activity> _activtiy;
		private IAsyncHandler<Boolean, Boolean> _taskListener;

		LoadWatchlistFromDatabaseTask(Activity activity, IAsyncHandler<Boolean, Boolean> taskListener)
		{
			_activtiy = new WeakReference<>(activity);
			_taskListener = taskListener;
		}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			try
			{
				if (_activtiy.get() == null)
				{
					return params[0];
				}

				RealtimeGroupDataManager.LoadRealtimeWatchlist(_activtiy.get());
			}
			catch (Exception ex)
			{
				Logger.Log("Realtime", ex);
			}

			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean checkForUpdate)
		{
			if (_taskListener != null)
			{
				_taskListener.PostExecute(checkForUpdate);
			}
		}
	}

	private void UpdateWatchlistFromWeb()
	{
		// Only derivative items are queried: items A (derivative X1), B (underlying) and C
		// (derivative X2) give "X1,X2".
		ArrayList<RealtimeItem> items = RealtimeGroupDataManager.GetRealtimeWatchlist();

		if (items != null)
		{
			LinkedHashMap<String, String> searchParameter = new LinkedHashMap<>();
			boolean firstItem = true;
			StringBuilder isins = new StringBuilder();

			for (RealtimeItem item : items)
			{
				if (item.GetDerivative() != null)
				{
					String isin = item.GetDerivative().GetISIN();

					if (firstItem)
					{
						firstItem = false;
					}
					else
					{
						isins.append(",");
					}

					isins.append(isin);
				}
			}

			// No derivatives means no request.
			if (isins.length() == 0)
			{
				return;
			}

			searchParameter.put("isins", isins.toString());
			DerivativeRequestManager requestManager = DerivativeDataManager.CreateDerivativeRequestManager(DerivativeDataManager.WATCHLIST, searchParameter);

			JsonRequest<JSONObject> objectRequest = requestManager.Create(new IRequestListener<Void, List<Derivative>>()
			{
				@Override
				public void OnSuccess(Tuple<Void, List<Derivative>> output)
				{
					try
					{
						if (output != null && output.getS() != null)
						{
							// Fetched values are copied onto the items shown and also written to
							// the database.
							new UpdateRealtimeItemFromWatchlist(_realtimeViewPager).execute(output.getS());
							SaveWatchlistUpdate(output.getS());
						}
					}
					catch (Exception ex)
					{
						Logger.Log("Realtime", ex);
					}
				}

				@Override
				public void OnFailed(Void input, RequestErrorModel error)
				{

				}
			});

			// The request is queued only while the fragment is attached.
			if (getActivity() != null)
			{
				RequestQueueManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(objectRequest);
			}
		}
	}

	public void SaveWatchlistUpdate(List<Derivative> watchlistProducts)
	{
		// Empty or null lists are not saved; the application context keeps the task from holding
		// the activity.
		if (watchlistProducts != null && watchlistProducts.size() != 0 && getActivity() != null)
		{
			new SaveWatchlistInDatabase(getActivity().getApplicationContext()).execute(watchlistProducts);
		}
	}

	private static class SaveWatchlistInDatabase extends AsyncTask<List<Derivative>, Void, Void>
	{
		private WeakReference<Context> _context;

		public SaveWatchlistInDatabase(Context context)
		{
			_context = new WeakReference<>(context);
		}

		@Override
		protected Void doInBackground(List<Derivative>... params)
		{
			Context context = _context.get();

			if (context != null)
			{
				WatchlistDataManager.UpdateWatchlist(context, params[0]);

				// Records the update time in UTC under slot 1.
				DictionaryStorageHelper.SetLastDataUpdateTime(context, DateHelper.GetCurrentTime("UTC"), 1);
			}

			return null;
		}
	}

	private static class UpdateRealtimeItemFromWatchlist extends AsyncTask<List<Derivative>, Long, Boolean>
	{
		private WeakReference<ViewPager> _realtimeViewPager;

		UpdateRealtimeItemFromWatchlist(ViewPager viewPager)
		{
			_realtimeViewPager = new WeakReference<>(viewPager);
		}

		@Override
		protected Boolean doInBackground(List<Derivative>... lists)
		{
			List<Derivative> list = lists[0];

			if (list == null)
			{
				return false;
			}
			else
			{
				List<RealtimeItem> items = RealtimeGroupDataManager.GetRealtimeWatchlist();

				if (items == null)
				{
					return false;
				}
				else
				{
					HashMap<String, Derivative> hashmap = new HashMap<>();

					for (RealtimeItem item : items)
					{
						if (item.GetDerivative() != null)
						{
							// With duplicate ISINs, the later item replaces the earlier one in the
							// map, so only that instance is updated.
							hashmap.put(item.GetDerivative().GetISIN(), item.GetDerivative());
						}
					}

					for (Derivative product : list)
					{
						Derivative originalProductInstance = hashmap.get(product.GetISIN());

						// Fetched products not on the watchlist are ignored.
						if (originalProductInstance != null)
						{
							originalProductInstance.SetDerivativeTypeID(product.GetDerivativeTypeID());
							originalProductInstance.SetAsk(product.GetAsk());
							originalProductInstance.SetBid(product.GetBid());
							originalProductInstance.SetPreviousDayBid(product.GetPreviousDayBid());
							originalProductInstance.SetRealtimeAdatper(product.GetRealtimeAdatper());
							originalProductInstance.SetRealtimeIdentifier(product.GetRealtimeIdentifier());
						}
					}

					return true;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			ViewPager realtimeViewPager = _realtimeViewPager.get();

			// Page 0 is redrawn if current, whatever the result.
			if (realtimeViewPager != null && realtimeViewPager.getCurrentItem() == 0)
			{
				ListView listView = (ListView) realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

				if (listView != null && listView.getAdapter() != null)
				{
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	private void FillRealtimeWatchlistListview(boolean updateQuoteStream)
	{
		// Builds a new adapter from the watchlist in memory; a null watchlist shows the
		// cannot-load error; with no page 0 list, only progress is hidden.
		DragDropEnabledListView listView = (DragDropEnabledListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

		if (listView != null)
		{
			if (RealtimeGroupDataManager.GetRealtimeWatchlist() != null)
			{
				if (updateQuoteStream)
				{
					StartUpdateQuoteStreamTab(0, updateQuoteStream);
				}

				CreateWatchListViewAdapter(listView);
				ToggleWatchlistIndicationTextView(RealtimeGroupDataManager.GetRealtimeWatchlist().isEmpty());

				// The list stays hidden while the snapshot or news list is open.
				if (_state == State.WatchlistEdit || _state == State.Realtime)
				{
					listView.setVisibility(View.VISIBLE);
				}

				_progressAndErrorView.setVisibility(View.GONE);
			}
			else
			{
				listView.setVisibility(View.GONE);
				_progressAndErrorView.ShowError(R.string.underlyinglist_cannot_load, false, 0);
				_progressAndErrorView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			_progressAndErrorView.ToggleProgressBar(false);
		}
	}

	private void CreateWatchListViewAdapter(DragDropEnabledListView listView)
	{
		if (listView != null && getActivity() != null)
		{
			RealtimeWatchlistAdapter adapter = new RealtimeWatchlistAdapter(RealtimeGroupDataManager.GetRealtimeWatchlist(), _realtimeItemAdapterListener, getActivity());
			listView.setAdapter(adapter);

			// Edit mode is re-applied to the new adapter when editing is in progress.
			if (_state == State.WatchlistEdit)
			{
				listView.setMode(TradersBoxEnumAndConstant.ListMode.Edit);
				adapter.SetMode(TradersBoxEnumAndConstant.ListMode.Edit);
			}
		}
	}

	private void ToggleWatchlistIndicationTextView(boolean watchlistIsEmpty)
	{
		View indicationTextView = _realtimeViewPager.findViewWithTag(_TEXT_VIEW_INDICATION_TAG + "0");

		if (indicationTextView != null)
		{
			// An empty watchlist hides the whole page 0 header.
			indicationTextView.setVisibility(watchlistIsEmpty ? View.GONE : View.VISIBLE);
		}
	}

	private void SaveOverviewList(RealtimeItem newItem)
	{
		// The overview subscription is renewed first, even when no watchlist is loaded.
		StartUpdateQuoteStreamTab(0, true);

		StringBuilder ids = new StringBuilder();
		ArrayList<String> isinList = new ArrayList<>();
		ArrayList<RealtimeItem> list = RealtimeGroupDataManager.GetRealtimeWatchlist();

		if (list != null)
		{
			for (RealtimeItem item : list)
			{
				// Underlyings are stored by ID and derivatives by ISIN; for underlying 12 then
				// derivative X1 the builder holds "12,X1," and the trailing comma is dropped to
				// give "12,X1".
				if (item.GetUnderlying() != null)
				{
					ids.append(item.GetUnderlying().GetID());
					ids.append(",");
				}
				else if (item.GetDerivative() != null)
				{
					isinList.add(item.GetDerivative().GetISIN());
					ids.append(item.GetDerivative().GetISIN());
					ids.append(",");
				}
			}

			if (ids.length() > 0)
			{
				ids.deleteCharAt(ids.length() - 1);
			}

			Logger.Log(this, "SaveOverviewList ids: " + ids);

			// A newly added derivative is saved and listeners told before stored products missing
			// from the ISIN list are deleted.
			if (newItem != null && newItem.GetDerivative() != null)
			{
				Logger.Log(this, "add product to watchlist");
				WatchlistDataManager.AddToWatchlist(getActivity(), newItem.GetDerivative(), false, false);
				WatchlistDataManager.CallWatchlistChangeListeners(newItem.GetDerivative().GetISIN(), true);
			}

			WatchlistDataManager.DeleteProductsFromWatchListThatAreNotInThisList(getActivity(), isinList);
			DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(getActivity(), ids.toString());

			// Cleared so edit-finished and page changes do not save again.
			RealtimeGroupDataManager.IsOverviewChanged = false;
		}
	}

	private void StartRefreshWatchlist(boolean checkForUpdate)
	{
		// The reload flag is cleared first so page changes or closing the snapshot do not start a
		// second load, and _isLoadingOverview keeps page 0 from being filled until the load
		// finishes.
		WatchlistDataManager.SetShouldReloadWatchlist(false);
		_isLoadingOverview = true;
		_progressAndErrorView.ShowProgressBar();
		LoadWatchlistFromDatabase(checkForUpdate);
	}

	//endregion

//region onUnderlyingUpdated

	@Override
	public void OnNewUnderlyingUpdateUnhandled()
	{
		// Called from onResume and through UnderlyingDataManager's listener; does nothing once the
		// activity is gone or finishing.
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (!UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled)
			{
				// No update pending: progress is hidden unless another load is still running.
				if (!_requestInProgress && !_isLoadingOverview)
				{
					if (_progressAndErrorView != null)
					{
						_progressAndErrorView.ToggleProgressBar(false);
					}
				}
			}
			else if (UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled)
			{
				Logger.Log(this, "Handle Underlying Update");
				try
				{
					BackgroundTaskHelper.StartATask(_LOAD_REALTIME_TABS_AND_WATCHLIST_TASK_ID, this);
				}
				catch (Exception ex)
				{
					Logger.Log(this, ex);
				}
			}
		}
	}

	//endregion

//region Trading Timer

	private static final int _TRADING_TIME_HANDLER_MSG_ID = 100;
	/**
	 * Static, so every instance compares against the same last value.
	 */
	private static Boolean _lastIsTradingTimeValue = null;

	private static class TradingTimeHandler extends Handler
	{
		/**
		 * Weak reference, so a pending message does not keep the callback alive.
		 */
		private WeakReference<Handler.Callback> _listener;

		TradingTimeHandler(Handler.Callback listener)
		{
			_listener = new WeakReference<>(listener);
		}

		public void handleMessage(android.os.Message msg)
		{
			if (_listener.get() != null)
			{
				_listener.get().handleMessage(msg);
			}
		}
	}

	/**
	 * Each message checks trading time and schedules the next one, so the loop runs until
	 * onDestroy removes the pending message.
	 */
	private final Handler.Callback _tradingTimeCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Logger.Log("PDI", "Realtime Received Trading Time Changed Msg");
			ChangeTradingBehaviour();
			SendNextCheckingTradingStatusMsg();
			return false;
		}
	};

	/**
	 * Declared after _tradingTimeCallback; field initialisers run in order, so the callback
	 * already exists when this handler is built.
	 */
	private final Handler _tradingTimeHandler = new TradingTimeHandler(_tradingTimeCallback);

	private void SendNextCheckingTradingStatusMsg()
	{
		// The delay until the next check comes from DerivativeDataManager.
		_tradingTimeHandler.sendEmptyMessageDelayed(_TRADING_TIME_HANDLER_MSG_ID, DerivativeDataManager.GetNextTradingTimeChangedInterval(getActivity()));
	}

	//endregion

//region Drag and Drop

	private DropListener mDropListener = new DropListener()
	{
		// The adapter reorders its items and the list is redrawn.
		public void onDrop(View view, int from, int to)
		{
			DragDropEnabledListView listView = (DragDropEnabledListView) view;
			if (listView != null)
			{
				((RealtimeWatchlistAdapter) listView.getAdapter()).onDrop(listView, from, to);
				listView.invalidateViews();
			}
		}
	};

	private RemoveListener mRemoveListener = new RemoveListener()
	{
		// The adapter removes the row at the given index and the list is redrawn.
		public void onRemove(View view, int which)
		{
			DragDropEnabledListView listView = (DragDropEnabledListView) view;
			if (listView != null)
			{
				((RealtimeWatchlistAdapter) listView.getAdapter()).onRemove(listView, which);
				listView.invalidateViews();
			}
		}
	};

	private DragListener mDragListener = new DragListener()
	{
		@Override
		public void onDrag(int x, int y, ListView listView)
		{

		}

		@Override
		public void onStartDrag(View itemView)
		{
			// The row and its drag handle are hidden while the drag runs and shown again when it
			// stops.
			itemView.setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView) itemView.findViewById(WatchlistRealtimeItemView.IMAGE_DRAG_DROP_ID);
			if (iv != null)
			{
				iv.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onStopDrag(View itemView)
		{
			itemView.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) itemView.findViewById(WatchlistRealtimeItemView.IMAGE_DRAG_DROP_ID);
			if (iv != null)
			{
				iv.setVisibility(View.VISIBLE);
			}
		}
	};

	//endregion

//region Logo listener

	private Logo.OnLogoButtonBackClickListener onLogoButtonBackClickListener = new Logo.OnLogoButtonBackClickListener()
	{
		@Override
		public void onLogoButtonBackClick()
		{
			// Back button closes the snapshot or the news list.
			if (_state == State.RealtimeSnapshot)
			{
				HideRealtimeSnapshot();
			}
			else if(_state == State.NewsList)
			{
				HideNewsList();
			}
		}
	};

	private Logo.OnLogoButtonEditListClickListener onLogoButtonEditClickLisntener = new Logo.OnLogoButtonEditListClickListener()
	{
		@Override
		public void onLogoButtonEditListClick()
		{
			// The snapshot is closed first because SetEditMode only acts from the Realtime state.
			if (_state == State.RealtimeSnapshot)
			{
				HideRealtimeSnapshot();
			}
			SetEditMode(true);
		}
	};

	private Logo.OnLogoButtonEditFinishedClickListener onLogoButtonEditFinishedClickListener = new Logo.OnLogoButtonEditFinishedClickListener()
	{
		@Override
		public void onLogoButtonEditFinishedClick()
		{
			// The state returns to Realtime only when page 0's list exists, and a changed overview
			// is saved.
			if (_state == State.WatchlistEdit)
			{
				DragDropEnabledListView listView = (DragDropEnabledListView) _realtimeViewPager.findViewWithTag(TradersBoxEnumAndConstant.TABS[0]);

				if (listView != null)
				{
					_state = State.Realtime;

					if (listView.getAdapter() != null)
					{
						((RealtimeWatchlistAdapter) listView.getAdapter()).SetMode(TradersBoxEnumAndConstant.ListMode.View);
						listView.setMode(TradersBoxEnumAndConstant.ListMode.View);
					}

					_logo.ShowButtonEditAndSearch();

					if (RealtimeGroupDataManager.IsOverviewChanged)
					{
						SaveOverviewList(null);
					}
				}
			}
		}
	};

	private Logo.OnLogoButtonAddClickListener onLogoButtonAddClickListener = new Logo.OnLogoButtonAddClickListener()
	{
		@Override
		public void onLogoButtonAddClick()
		{
			StartUnderlyingSearchActivity();
		}
	};

	private Logo.OnLogoSearchClickListener onLogoSearchClickListener = new Logo.OnLogoSearchClickListener()
	{
		@Override
		public void onLogoSearchClick()
		{
			// Search is blocked during editing and in the news list.
			if (_state == State.Realtime || _state == State.RealtimeSnapshot)
			{
				StartUnderlyingSearchActivity();
			}
		}
	};

	private Logo.OnLogoButtonShareClickListener onLogoShareClickListener = new Logo.OnLogoButtonShareClickListener()
	{
		@Override
		public void onLogoButtonShareClick()
		{
			// Shares only while the snapshot, the last child, is shown, preferring the derivative
			// over the underlying.
			if (_viewRealtimeContent.getDisplayedChild() == _viewRealtimeContent.getChildCount() - 1 && _realtimeItemSnapshotView != null && _realtimeItemSnapshotView.GetSnapshotView() != null)
			{
				if (_realtimeItemSnapshotView.GetSnapshotView().GetDerivative() != null)
				{
					OpenShareInstrument(_realtimeItemSnapshotView.GetSnapshotView().GetDerivative());
				}
				else if (_realtimeItemSnapshotView.GetSnapshotView().GetUnderlying() != null)
				{
					OpenShareInstrument(_realtimeItemSnapshotView.GetSnapshotView().GetUnderlying());
				}
			}
		}
	};

	//endregion

//region RealtimeItemAdapterListener

	private RealtimeItemAdapterListener _realtimeItemAdapterListener = new RealtimeItemAdapterListener()
	{
		@Override
		public void OpenProductSearch(Underlying underlying)
		{
			// Product search opens only for underlyings flagged for it.
			if (underlying != null && underlying.IsForProductSearch())
			{
				ViewHelper.ShowProductSearch(underlying);
			}
		}

		@Override
		public void OpenNews(Underlying underlying)
		{
			ShowNewsList(underlying);
		}

		@Override
		public void OpenContainedUnderlyings(RealtimeItem item)
		{
			ShowRealtimeDetail(item);
		}

		@Override
		public void OpenUnderlyingSelected(View view, RealtimeItem item)
		{
			// Uses the item's stored position as the row index.
			SelectedRealtimeItem(view, item.position);
		}

		@Override
		public void OpenTradeProduct(Derivative derivative)
		{
			ShowTradingPartnerList(derivative);
		}

		@Override
		public void OpenAddProduct()
		{
			StartUnderlyingSearchActivity();
		}

		@Override
		public void OnRealtimeItemClicked()
		{
			// Closes the snapshot if it is open.
			HideSnapshot();
		}

		@Override
		public void OnWatchlistEmptied()
		{
			// An emptied watchlist hides its header.
			ToggleWatchlistIndicationTextView(true);
		}
	};

	//endregion

//region Enumeraion

	private enum State
	{
		/**
		 * Tab pages shown.
		 */
		Realtime,
		/**
		 * Instrument snapshot shown over the tabs.
		 */
		RealtimeSnapshot,
		/**
		 * Watchlist reorder/remove mode on page 0.
		 */
		WatchlistEdit,
		/**
		 * News list shown; Back restores the previous state.
		 */
		NewsList
	}

//endregion
}
