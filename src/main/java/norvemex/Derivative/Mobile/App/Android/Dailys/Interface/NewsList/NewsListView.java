/*
 * Runs paging for a news list. LoadFromWeb(underlying, importID) resets to page 0 and clears the
 * rows, and LoadFromWeb(importID) sends a request for the current page through the shared Volley
 * request queue. Each non-empty page is appended and advances _importPage, while an empty page
 * switches off AutoLoad and the reload row in NewsListAdapter, which ends paging. The adapter
 * calls LoadMoreNews when it draws its trailing row; _isLoading blocks a second request while one
 * runs, and _activeRequest lets answers to older requests leave the list alone. Tapping a row with
 * an article opens NewsReaderActivity.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList;

import Smarthouse.Mobile.AndroidCore.Communication.ImportScheduler;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.News;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.NewsRequest;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.NewsRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;

import com.android.volley.toolbox.JsonRequest;

import java.util.List;

import org.json.JSONObject;

public class NewsListView
        extends
        ListView
        implements
        AdapterView.OnItemClickListener
{
    // Attribute
    private boolean _isLoading = false;
    private NewsListAdapter _newsListAdapter;

    // Attribute
    private Underlying _underlying;
    /**
     * The page the next request asks for. It is 0 after a reset, 1 after LoadFromAppStart, and
     * grows by one per non-empty page.
     */
    private int _importPage = 0;
    /**
     * The newest request. Callbacks compare against it so that an answer to a superseded request
     * cannot change the list or the page.
     */
    private NewsRequest _activeRequest;

    // Constructor
    public NewsListView(Context context)
    {
        super(context);

        // Set attribute
        setBackgroundResource(ViewHelper.GetListBackgroundResource(context));
        // A transparent cache colour hint keeps the list background visible while scrolling.
        setCacheColorHint(Color.TRANSPARENT);

        // Create the NewsListAdapter
        _newsListAdapter = new NewsListAdapter(this);

        // Add NewsListAdapter
        setAdapter(_newsListAdapter);

        // Set the ItemClickListener
        setOnItemClickListener(this);
    }

    // Methods
    public void LoadFromWeb(final Underlying underlying, String importID)
    {
        // Set the underlying
        _underlying = underlying;
        // A new load starts over at page 0 for the given underlying, with paging on again; a null
        // underlying means the general news list.
        _importPage = 0;
        // Undoes the effect of an earlier empty page so the new list can page again.
        _newsListAdapter.AutoLoad = true;
        _newsListAdapter.ShowReloadRow = true;

        // Clear the list view
        _newsListAdapter.GetNewsList().clear();
        // The cleared list is shown at once, leaving only the reload row until the first page
        // arrives.
        _newsListAdapter.notifyDataSetChanged();

        // Load from the web
        LoadFromWeb(importID);
    }

    /**
     * Sends one request for _importPage and marks loading as started. importID may be null, as it
     * is when LoadMoreNews pages on.
     */
    public void LoadFromWeb(String importID)
    {
        // Set the import as started
        _isLoading = true;

        final NewsRequest newsRequest = new NewsRequest();
        // Set before the request is queued, so only this request's callbacks pass the checks
        // below.
        _activeRequest = newsRequest;

        // Set the app version
        newsRequest.SetVersion(TradersBoxEnumAndConstant.GetVersionName(getContext()));

        // Set the import page and ID
        newsRequest.SetPage(_importPage);
        newsRequest.SetImportId(importID);

        // Set the actual underlying (if not null, otherwise this parameter will not set)
        if (_underlying != null)
            newsRequest.SetUnderlyingID(_underlying.GetID());

        // Create Request
        NewsRequestManager newsRequestManager = new NewsRequestManager();
        // Both callbacks run later and read _importPage and _underlying as they are then, not as
        // they were when the request was built.
        JsonRequest<JSONObject> objectRequest = newsRequestManager.Create(newsRequest, new IRequestListener<NewsRequest, List<News>>()
        {
            @Override
            public void OnSuccess(
                    Tuple<NewsRequest, List<News>> output)
            {
                Logger.Log("NewsListView", "OnSuccess");

                // A null output or a null item list only clears the loading flag; the list, the
                // page and the scheduler stay untouched.
                if (output != null && output.getS() != null)
                {
                    // The scheduler is told the import finished even when the answer is stale and
                    // is dropped just below.
                    ImportScheduler.ImportDone(output.getT().GetImportId(), true);

                    // Only the most recent request may change the list and the page.
                    if (newsRequest != _activeRequest)
                        return;

                    // Clear the News List from the app start if requested
                    if (_importPage == 0 && _underlying == null)
                    {
                        // The first page of the general list replaces what is shown, including
                        // rows from LoadFromAppStart, and is kept in DataManager as the list
                        // onResume can restore.
                        _newsListAdapter.GetNewsList().clear();
                        DataManager.SetNewsListAtAppStart(output.getS());
                    }

                    // For example, if a request for page 3 comes back empty, paging stops, the
                    // reload row disappears and _importPage stays at 3.
                    if (output.getS().size() == 0)
                    {
                        Logger.Log("NewsListView", "result is empty");
                        _newsListAdapter.AutoLoad = false;
                        _newsListAdapter.ShowReloadRow = false;
                    }
                    else
                    {
                        // For example, after page 0 returns 20 items, _importPage becomes 1 and
                        // the list holds 20 news plus the reload row, so the next drawing of that
                        // row asks for page 1.
                        _importPage++;
                        _newsListAdapter.GetNewsList().addAll(output.getS());
                    }

                    _newsListAdapter.notifyDataSetChanged();

                    _isLoading = false;
                }
                else
                    _isLoading = false;
            }

            @Override
            public void OnFailed(
                    NewsRequest input,
                    RequestErrorModel error)
            {
                Logger.Log("NewsListView", "OnFailure");
                // Reports failure to the scheduler for any request, current or superseded.
                ImportScheduler.ImportDone(input.GetImportId(), false);
                // A superseded request's failure leaves the flag alone, since the newer request is
                // still running.
                if (newsRequest == _activeRequest)
                    _isLoading = false;
            }
        });

        // Add request to queue
        RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(objectRequest);
    }

    /**
     * Shows a list handed in from outside, such as the app-start list. It empties and refills the
     * adapter's list in place and leaves AutoLoad and ShowReloadRow as they are.
     */
    public void LoadFromAppStart(List<News> newsList)
    {
        // Clear the ListView
        _newsListAdapter.GetNewsList().clear();

        // Add the News list to the Adapter
        _newsListAdapter.GetNewsList().addAll(newsList);

        // The given list counts as page 0, so paging continues with page 1.
        _importPage = 1;

        // Notify the Adapter
        _newsListAdapter.notifyDataSetChanged();
    }

    public void LoadMoreNews()
    {
        // Does nothing while a request runs; otherwise it pages on with a null importID and the
        // current _underlying.
        if (!_isLoading)
            LoadFromWeb(null);
    }


    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id)
    {
        // Positions past the news items belong to the reload row, and a tap there loads the next
        // page.
        if (position < _newsListAdapter.GetNewsList().size())
        {
            News news = _newsListAdapter.GetNewsList().get(position);

            if (news.GetHasNewsIcon())
            {
                TradersBoxEnumAndConstant.IsNewStart = false;

                // The reader reads the id, sent as a string, and the headline from its extras.
                Intent newsActivity = new Intent(Intent.ACTION_VIEW);
                newsActivity.setClassName(getContext(), NewsReaderActivity.class.getName());
                newsActivity.putExtra("NewsID", "" + news.GetID());
                newsActivity.putExtra("NewsHeadline", news.GetHeadline());
                getContext().startActivity(newsActivity);

                // Tracking
                TrackingManager.Track(getContext(), "NewsTab", "News", news.GetHeadline());
            }
        }
        else
            LoadMoreNews();
    }

    // Properties
    public Underlying GetUnderlying()
    {
        return _underlying;
    }
}
