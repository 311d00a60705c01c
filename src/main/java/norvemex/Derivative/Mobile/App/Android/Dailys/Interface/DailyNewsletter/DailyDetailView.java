/*
 * Shows one daily newsletter as swipeable tabs, with a SlidingTabLayout at the top, a ViewPager
 * below it and a centered progress-and-error overlay. UpdateDailyDetail either reuses cached
 * DailyData or fetches every daily through the Volley request queue, refills the cache and then
 * calls ShowDailyDetail. ShowDailyDetail installs a pager adapter whose pages come from
 * CreateDailyTab, one view per tab type. Pages that need the underlying instrument register as
 * IUnderlyingUpdateListener and start at most one GetUnderlyingTask at a time, guarded by
 * _isUnderlyingInRequest. When that task finishes it registers a quote stream and notifies the
 * waiting pages; product clicks and product search reuse that underlying or load it first.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DailyNewsletter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyDataContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyTab;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IShareContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IProgressBarListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.SlidingTabLayout;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductDetailOverview;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DailyDataRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as the callback target for its own progress, product and share interfaces; the overridden
 * methods further down serve those interfaces.
 */
public class DailyDetailView extends RelativeLayout implements IProgressBarListener, ProductDetailOverview.IProductDetailOverviewListener, DailyDetailProductView.IDailyDetailProductListener, IShareContent
{
    /**
     * Static, so the localized names are resolved once from the resources of the first instance
     * that calls GetTabName, and every later instance reuses them.
     */
    private static Dictionary<DailyTab, String> _tabNames;

    private final ProgressAndErrorView _progressView;

    /**
     * Holds every daily from the last successful response, keyed by daily enum, so switching to
     * another daily can skip the network; it is cleared before each refetch.
     */
    private HashMap<DailyEnum, DailyData> _dailyDataList = new HashMap<>(); // caching
    /**
     * The daily currently shown. It is null before the first load and after ResetData, and the
     * adapter, the share text and the underlying request all check it.
     */
    private DailyData _dailyData;

    private final ViewPager _viewPager;
    /**
     * Set by UpdateDailyDetail and reused by the reload button; the response callback drops its
     * result when ResetData has set this back to null.
     */
    private DailyNewsletter _currentDailyNewsletter;

    /**
     * Calling getContext() in a field initializer works because initializers run after
     * super(context) has stored the context.
     */
    private SlidingTabLayout _slidingTabLayout = new SlidingTabLayout(getContext());

    private IDailyDetailViewListener _dailyDetailViewListener;
    /**
     * Pages waiting for the underlying. UpdateDailyDetail replaces the list, so pages of a
     * previously shown daily are no longer notified.
     */
    private List<IUnderlyingUpdateListener> _listeners = new ArrayList<>();
    /**
     * True while a GetUnderlyingTask runs; StartRequestUnderlying returns early while it is set,
     * so a listener passed with that second call is not notified.
     */
    private boolean _isUnderlyingInRequest;
    /**
     * The last loaded underlying; HasCurrentUnderlying decides whether it still belongs to the
     * daily now shown.
     */
    private Underlying _currentUnderlying;
    /**
     * Theme resource ids read once in the constructor and passed to every tab view.
     */
    private DailyContentStyle _style;

    public interface IDailyDetailViewListener
    {
        void onProductClicked(Derivative derivative);
    }

    public DailyDetailView(Context context)
    {
        super(context);

        // The id lets the ViewPager be placed with RelativeLayout.BELOW further down, so it must
        // be set before that rule is added.
        _slidingTabLayout.setId(1000);
        RelativeLayoutHelper.SetLayout(_slidingTabLayout, true, false);
        RelativeLayoutHelper.AddLayoutRule(_slidingTabLayout, ALIGN_PARENT_TOP);
        _slidingTabLayout.setSelectedIndicatorColors(getContext().getResources().getColor(R.color.DailyTabIndicator));
        _slidingTabLayout.setDividerColors(0);
        _slidingTabLayout.setBackgroundResource(R.color.LogoBlue);
        _slidingTabLayout.setCustomTabView(R.layout.sliding_tab_textview, R.id.slidingTabTextView);
        addView(_slidingTabLayout);

        _viewPager = new ViewPager(getContext());
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // only the product tab (index 3 for the DAX daily, 2 otherwise) loads product data
                if (_dailyData == null
                        || _dailyData.GetDailyEnum() == DailyEnum.USDaily
                        || _dailyData.GetDailyEnum() == DailyEnum.DaxDaily && position != 3
                        || _dailyData.GetDailyEnum() != DailyEnum.DaxDaily && position != 2
                        || _viewPager == null || _viewPager.getAdapter() == null)
                {
                    return;
                }

                // Searches from the last attached child to the first and sends one request to the
                // first product view found; only pages the pager currently holds are searched.
                for (int i = _viewPager.getChildCount() - 1; i >= 0; i--)
                {
                    if (_viewPager.getChildAt(i) instanceof DailyDetailProductView)
                    {
                        ((DailyDetailProductView) _viewPager.getChildAt(i)).RequestProductData(_dailyData);
                        return;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Keeps two pages on each side of the current one. On page 0, pages 0 to 2 are created at
        // once, so their CreateDailyTab calls may start the underlying request before those pages
        // are visible.
        _viewPager.setOffscreenPageLimit(2);
        RelativeLayoutHelper.SetLayout(_viewPager, true, true);
        RelativeLayoutHelper.AddLayoutRule(_viewPager, RelativeLayout.BELOW, _slidingTabLayout.getId());
        addView(_viewPager);

        _progressView = new ProgressAndErrorView(context);

        _progressView.SetOnButtonReloadClickListener(new ProgressAndErrorView.OnButtonReloadClickListener()
        {
            @Override
            public void onButtonReloadClick(boolean clickedOnCheckConnectionButton)
            {
                // Reloads only when no daily is loaded; when a daily is already shown, the click
                // does nothing here.
                if (_dailyData == null) UpdateDailyDetail(_currentDailyNewsletter);
            }
        });

        RelativeLayoutHelper.SetLayout(_progressView, false, false);
        RelativeLayoutHelper.AddLayoutRule(_progressView, CENTER_IN_PARENT);
        addView(_progressView);

        // Takes the values from the theme's dailyContentStyle attribute and falls back to
        // DailyContentStyle_Light when the theme does not set it; getResourceId returns 0 for any
        // entry left undefined.
        TypedArray styledAttributes =
                context.obtainStyledAttributes(
                        null,
                        R.styleable.DailyContentStyleable,
                        R.attr.dailyContentStyle,
                        R.style.DailyContentStyle_Light);

        _style = new DailyContentStyle();
        _style.SetBlockBackground(styledAttributes.getResourceId(0, 0));
        _style.SetHeadlineTextAppearance(styledAttributes.getResourceId(1, 0));
        _style.SetUnderlyingOverviewBackground(styledAttributes.getResourceId(3, 0));
        _style.SetSideIndicatorImage(styledAttributes.getResourceId(4, 0));
        _style.SetContentTextAppearance(styledAttributes.getResourceId(2, 0));
        _style.SetTableHeaderTextAppearance(styledAttributes.getResourceId(5, 0));
        _style.SetRowBackground(styledAttributes.getResourceId(6, 0));

        // The TypedArray is recycled only after all seven reads, because reading from it after
        // recycle is not allowed.
        styledAttributes.recycle();
    }

    /**
     * With true, the underlying is fetched again and every registered page gets refreshChart true,
     * unless a request is already running or the daily has no content; with false, pages are told
     * to refresh with a null underlying.
     */
    public void RefreshUnderlyingPerformance(boolean refreshChart)
    {
        if (refreshChart)
        {
            StartRequestUnderlying(null, true);
        }
        else
        {
            for (IUnderlyingUpdateListener listener : _listeners)
            {
                if (listener != null)
                {
                    listener.onUnderlyingUpdated(null, true);
                }
            }
        }
    }

    public void SetDailyDetailViewListener(IDailyDetailViewListener listener)
    {
        _dailyDetailViewListener = listener;
    }

    /**
     * The newsletter must not be null because it is dereferenced at once. The cache is used only
     * if its key is present and its web-page update time is set and not later than the cached
     * change date. For example, an update at 10:00 against a cached change at 10:05 uses the
     * cache, while a null update time always refetches.
     */
    public void UpdateDailyDetail(DailyNewsletter currentDailyNewsletter)
    {
        _progressView.ShowProgressBar();

        _viewPager.setVisibility(View.INVISIBLE);

        // A new list is used instead of clearing the old one, so pages of the old daily drop out
        // before new pages register.
        _listeners = new ArrayList<>();
        _currentDailyNewsletter = currentDailyNewsletter;

        if (_dailyDataList.containsKey(currentDailyNewsletter.GetID())
                && (currentDailyNewsletter.GetDateWebPageUpdate() != null
                && currentDailyNewsletter.GetDateWebPageUpdate().getTimeInMillis() <= _dailyDataList.get(currentDailyNewsletter.GetID()).GetChangeDateCalendar().getTimeInMillis()))
        {
            _dailyData = _dailyDataList.get(currentDailyNewsletter.GetID());
            ShowDailyDetail();
        }
        else
        {
            // refresh cache
            _dailyDataList.clear();

            // The request is created with an empty string as its first argument, and the listener
            // below receives the parsed list of dailies.
            DailyDataRequestManager requestManager = new DailyDataRequestManager();

            JsonRequest<JSONArray> request = requestManager.Create("",  new IRequestListener<String, List<DailyData>>()
            {
                @Override
                public void OnSuccess(Tuple<String, List<DailyData>> result)
                {
                    // ResetData ran while the request was pending, so this late result is ignored.
                    if (_currentDailyNewsletter == null) return;

                    if (result == null || result.getS() == null)
                    {
                        ShowError(R.string.daily_cannot_load, true);
                        return;
                    }

                    // Cleared first so that a response lacking the requested daily leads to the
                    // error and not to the previously shown daily.
                    _dailyData = null;
                    for (DailyData data : result.getS())
                    {
                        // Every daily in the response is cached, not only the requested one, so a
                        // later switch to another daily can hit the cache.
                        _dailyDataList.put(data.GetDailyEnum(), data);

                        if (data.GetDailyEnum() != null && data.GetDailyEnum().equals(_currentDailyNewsletter.GetID()))
                        {
                            _dailyData = data;
                        }
                    }

                    if (_dailyData != null)
                    {
                        ShowDailyDetail();
                    }
                    else
                    {
                        ShowError(R.string.daily_cannot_load, true);
                    }
                }

                @Override
                public void OnFailed(String data, RequestErrorModel errorModel)
                {
                    ShowError(R.string.daily_cannot_load, true);
                }
            });

            // The request goes on the queue held for the application context; Volley delivers the
            // listener callbacks on the main thread.
            RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
        }
    }

    /**
     * Detaching the adapter and removing all child views drops the previous daily's pages before
     * the new adapter builds fresh ones.
     */
    private void ShowDailyDetail()
    {
        _viewPager.setAdapter(null);
        _viewPager.removeAllViews();

        _viewPager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                // Returns the number of tabs, which becomes 0 once ResetData clears the daily and
                // calls notifyDataSetChanged.
                return _dailyData != null ? _dailyData.getTabs().length : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                // Each page object is the view itself, as returned by instantiateItem.
                return _dailyData != null && view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                // The object you return here does not have to be a View.
                // This is an important feature of PagerAdapter,
                // we can use arbitrary objects to represent pages,
                // however we have to make sure we implement isViewFromObject() right!

                final View view;
                if (_dailyData == null)
                {
                    view = null;
                }
                else
                {
                    view = CreateDailyTab(position);
                    // The tag stores the page's tab position.
                    view.setTag(position);
                    container.addView(view);
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                if (_dailyData != null)
                {
                    container.removeView((View) object);
                    if (_dailyData.getTabs().length <= position)
                    {
                    }
                }
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                // Uses the shared localized name map built by GetTabName.
                return _dailyData == null ? "" : GetTabName(_dailyData.getTabs()[position]);
            }
        });

        // The tab strip is bound only after the adapter is set, so it can read the page titles.
        _slidingTabLayout.setViewPager(_viewPager);
        _viewPager.setVisibility(View.VISIBLE);

        // progress bar is now removed - all tabs are now visible
        _progressView.setVisibility(GONE);
    }

    /**
     * Maps each tab type to its page view; any tab type not listed gets an empty View. The casts
     * to IUnderlyingUpdateListener require that these view classes implement it.
     */
    private View CreateDailyTab(int position)
    {
        DailyTab dailyTab = _dailyData.getTabs()[position];
        View view;
        switch (dailyTab)
        {
            case MiniDaily:
            case UsMarket:
                view = new DailyDetailMiniDailysView(getContext(), _dailyData, _style);
                // Mini-daily pages register for updates but do not start a request; they receive
                // data when another tab or RefreshUnderlyingPerformance loads the underlying.
                _listeners.add((IUnderlyingUpdateListener) view);
                break;
            case Overview:
            case EconomicData:
                view = new DailyDetailEconomicDataView(getContext(), _dailyData, _style);
                break;
            case Tendency:
                view = new DailyDetailTendencyView(getContext(), _dailyData, _style);
                // If the loaded underlying already matches this daily, the page is filled at once;
                // otherwise it waits in _listeners.
                if (HasCurrentUnderlying())
                {
                    ((DailyDetailTendencyView)view).onUnderlyingUpdated(_currentUnderlying, false);
                }
                else
                {
                    _listeners.add((IUnderlyingUpdateListener) view);
                    // When Tendency and Chart are both created within the offscreen range, only
                    // the first call starts a task; the second returns on the flag, yet both pages
                    // are in _listeners and get the result.
                    StartRequestUnderlying(null, false);
                }
                break;
            case ShareOfTheDay:
            case Chart:
                view = new DailyDetailChartView(getContext(), _dailyData, _style);

                if (HasCurrentUnderlying())
                {
                    ((DailyDetailChartView)view).onUnderlyingUpdated(_currentUnderlying, false);
                }
                else
                {
                    _listeners.add((IUnderlyingUpdateListener)view);
                    StartRequestUnderlying(null, false);
                }
                break;
            default :
                view = new View(getContext());
                break;
        }

        return view;
    }

    /**
     * Fills the shared map for all tab values on the first call and only looks names up afterward.
     */
    public String GetTabName(DailyTab tab)
    {
        if (_tabNames != null)
        {
            return _tabNames.get(tab);
        }

        _tabNames = new Hashtable<>();

        for (DailyTab t : DailyTab.values())
        {
            _tabNames.put(t, getContext().getResources().getString(GetTabNameResource(t)));
        }

        return _tabNames.get(tab);
    }

    private static int GetTabNameResource(DailyTab tab)
    {
        switch (tab)
        {
            case Tendency:
                return R.string.tendency;
            case Chart:
                return R.string.chart;
            case ShareOfTheDay:
                return R.string.share_of_the_day;
            case EconomicData:
                return R.string.economic_data;
            case Overview:
                return R.string.overview;
            case MiniDaily:
                return R.string.mini_daily;
            case UsMarket:
                return R.string.us_market;
            default:
                return 0;
        }
    }

    /**
     * Hiding the progress bar also makes the pager visible again.
     */
    @Override
    public void ToggleProgressBar(boolean visible)
    {
        _progressView.ToggleProgressBar(visible);

        if (!visible)
        {
            _viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the pager and shows the message, with a reload button labelled by R.string.reload when
     * requested.
     */
    public void ShowError(int resourceId, boolean showReloadButton)
    {
        _viewPager.setVisibility(View.INVISIBLE);
        _progressView.ShowError(resourceId, showReloadButton, R.string.reload);
    }

    /**
     * Does nothing until a daily is loaded, so GetTitle and GetContent always find data when
     * sharing starts.
     */
    public void ShareDailyDetail()
    {
        if (_dailyData != null)
        {
            DialogHelper.OpenShare(getContext(), this);
        }
    }

    /**
     * Joins with spaces the already_read text, the title, the underlying's full name when loaded,
     * the tendency text when its resource id is positive, and the share URL. Without an underlying
     * or tendency, the result is already_read, title and URL only.
     */
    @Override
    public String GetContent(Context context)
    {
        if (_dailyData == null) return "";

        DailyDataContent dailyContent = _dailyData.GetOverviewContent();
        StringBuilder messageToSend = new StringBuilder();
        messageToSend.append(getResources().getString(R.string.already_read));
        messageToSend.append(" ");
        messageToSend.append(GetTitle(context));

        if (_currentUnderlying != null)
        {
            messageToSend.append(" ");
            messageToSend.append(_currentUnderlying.GetFullNameOriginal());
        }
        if (dailyContent != null && dailyContent.GetTendencyText() > 0)
        {
            messageToSend.append(" ");
            messageToSend.append(getResources().getString(dailyContent.GetTendencyText()));
        }
        messageToSend.append(" ");
        messageToSend.append(_dailyData.GetShareUrl());
        return messageToSend.toString();
    }

    /**
     * A text resource id of 0 or less gives an empty title; _dailyData must be non-null here.
     */
    @Override
    public String GetTitle(Context context)
    {
        return _dailyData.GetDailyText() > 0 ? getResources().getString(_dailyData.GetDailyText()) : "";
    }

    /**
     * The overview instrument id is a string, so the numeric underlying id is turned into a string
     * for the compare; for example "12345" matches the id 12345.
     */
    private boolean HasCurrentUnderlying()
    {
        return _currentUnderlying != null
                && _dailyData != null
                && _dailyData.HasContent()
                && _dailyData.GetOverviewContent().GetInstrumentId().equals("" + _currentUnderlying.GetID());
    }

    /**
     * With a listener, only that listener is notified, with refresh false; without one, every
     * registered page is notified, with refreshChart. Returns silently when a request is already
     * running or the daily has no content.
     */
    private void StartRequestUnderlying(final IUnderlyingUpdateListener listener, final boolean refreshChart)
    {
        if (_isUnderlyingInRequest || _dailyData == null || !_dailyData.HasContent())
        {
            return;
        }

        _isUnderlyingInRequest = true;
        // The progress bar stays visible until the underlying request completes.
        _progressView.ShowProgressBar();
        AsyncTask<String, String, Underlying> task = new GetUnderlyingTask(getContext().getApplicationContext(), new IAsyncHandler<String, Underlying>()
        {
            @Override
            public Underlying ExecuteTask(String param)
            {
                return null;
            }

            @Override
            public void PostExecute(Underlying result)
            {
                // On a null result the flag is cleared and the overlay hidden, but no listener is
                // called, so registered pages stay in the list for a later load.
                if (result == null)
                {
                    _isUnderlyingInRequest = false;
                    _progressView.setVisibility(View.GONE);
                    return;
                }

                // The new underlying replaces the old one before the quote stream is registered
                // and before any listener runs.
                _currentUnderlying = null;
                _currentUnderlying = result;

                // Set QuoteStream
                QuoteStreamHelper.RegisterSingleUnderlyingAsync("DailyContent", _currentUnderlying);

                if (listener != null)
                {
                    listener.onUnderlyingUpdated(result, false);
                }
                else
                {
                    for (IUnderlyingUpdateListener listener : _listeners)
                    {
                        if (listener != null)
                        {
                            listener.onUnderlyingUpdated(result, refreshChart);
                        }
                    }
                }

                // The flag is cleared only after all listeners have run, so a listener that calls
                // StartRequestUnderlying during notification is ignored.
                _isUnderlyingInRequest = false;
                _progressView.setVisibility(View.GONE);
            }
        });

        // GetUnderlyingTask parses this id with Long.parseLong, so it must be a decimal number.
        task.execute(_dailyData.GetOverviewContent().GetInstrumentId());
    }

    /**
     * Opens the derivative with the matching loaded underlying, or loads the underlying first and
     * opens it from the callback.
     */
    @Override
    public void onDetailClick(View clickedView, Derivative selectedDerivative)
    {
        if (HasCurrentUnderlying())
        {
            OpenDerivativeDetail(selectedDerivative, _currentUnderlying);
        }
        else
        {
            final Derivative derivative = selectedDerivative;
            StartRequestUnderlying(new IUnderlyingUpdateListener()
            {
                @Override
                public void onUnderlyingUpdated(Underlying underlying, boolean refresh)
                {
                    OpenDerivativeDetail(derivative, underlying);
                }
            }, false);
        }
    }

    /**
     * The underlying is set on the derivative even when no view listener is registered.
     */
    private void OpenDerivativeDetail(Derivative productDetail, Underlying underlying)
    {
        productDetail.SetUnderlying(underlying);

        if (_dailyDetailViewListener != null)
        {
            _dailyDetailViewListener.onProductClicked(productDetail);
        }
    }

    @Override
    public void ReplaceQuotestream(Derivative oldProduct, Derivative newProduct)
    {
        // Moves the "DailyMaturityProduct" quote stream from the old product to the new one,
        // passing whether it is currently trading time.
        QuoteStreamHelper.ReplaceQuotestreamAsync("DailyMaturityProduct", oldProduct, newProduct, DerivativeDataManager.IsTradingTime(getContext()));
    }

    /**
     * Shows product search for the underlying, loading it first when the loaded one is missing or
     * belongs to another daily.
     */
    @Override
    public void OnProductSearchClicked(long id)
    {
        if (HasCurrentUnderlying())
        {
            ViewHelper.ShowProductSearch(_currentUnderlying);
        }
        else
        {
            StartRequestUnderlying(new IUnderlyingUpdateListener()
            {
                @Override
                public void onUnderlyingUpdated(Underlying underlying, boolean refresh)
                {
                    ViewHelper.ShowProductSearch(underlying);
                }
            }, false);
        }
    }

    /**
     * The underlying is null when RefreshUnderlyingPerformance(false) asks pages to refresh what
     * they already hold.
     */
    public interface IUnderlyingUpdateListener
    {
        void onUnderlyingUpdated(Underlying underlying, boolean refreshChart);
    }

    /**
     * Clears all state, so a pending Volley response is discarded and a new underlying request may
     * start; a GetUnderlyingTask already running still delivers its result.
     */
    public void ResetData()
    {
        _dailyData = null;
        _currentUnderlying = null;
        _currentDailyNewsletter = null;
        _isUnderlyingInRequest = false;
        _listeners.clear();

        if (_viewPager != null && _viewPager.getAdapter() != null)
        {
            // getCount now returns 0, so the pager drops its pages.
            _viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Holds only a weak reference to the application context and loads the underlying off the main
     * thread, then hands it to the handler.
     */
    private static class GetUnderlyingTask extends AsyncTask<String, String, Underlying>
    {
        private WeakReference<Context> _context;
        private IAsyncHandler<String, Underlying> _asyncHandler;

        public GetUnderlyingTask(Context context, IAsyncHandler<String, Underlying> asyncHandler)
        {
            _context = new WeakReference<>(context);
            _asyncHandler = asyncHandler;
        }

        @Override
        protected Underlying doInBackground(String... params)
        {
            // Returns null when the context has been collected; the handler then takes its
            // null-result branch.
            if (_context.get() == null) return null;

            Underlying underlying = UnderlyingDataManager.GetUnderlyingByID(_context.get(), Long.parseLong(params[0]));

            // When the stored underlying has no price time, the last data update time from storage
            // is used instead.
            if (underlying != null && underlying.GetPriceTime() == null)
            {
                underlying.SetPriceTime(DictionaryStorageHelper.GetLastDataUpdateTime(_context.get(), 0));
            }

            return underlying;
        }

        @Override
        protected void onPostExecute(Underlying result)
        {
            // The handler is called only while the context is still reachable.
            if (_context.get() != null && _asyncHandler != null)
            {
                _asyncHandler.PostExecute(result);
            }
        }
    }
}
