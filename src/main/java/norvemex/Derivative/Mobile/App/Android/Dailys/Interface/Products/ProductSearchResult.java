/*
 * Displays the result of a product search as a summary line, a vertical list of
 * ProductDetailOverview rows and a shared progress and error view. A search starts when
 * StartUpdateSearchResult gets parameters that differ from the stored ones: the list is hidden,
 * the progress bar is shown and a PRODUCT_SEARCH request is queued. A successful response goes to
 * SetUnderlyingTask, which resolves underlyings in the background. Its post-execute step then
 * rebuilds the rows, registers them for watchlist changes and quote streaming, and may open the
 * tutorial. Responses are dropped once the parameter map has been replaced by a newer search.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IWatchlistChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IProgressBarListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DerivativeRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the Search information, the result and takes care of the maintenance 
 * of ProductDetailOverview entries.
 */
public class ProductSearchResult extends RelativeLayout implements IProgressBarListener, ISearchParameterManager {
    /**
     * Pixel size of 10dip, computed once in the constructor; twice this value is the progress
     * view's top margin.
     */
    protected int _width10dip; //10dip
    private ProductDetailOverview.IProductDetailOverviewListener _productDetailOverviewListener;
    private TextView _searchSummaryText;
    private LinearLayout _layoutSearchResult;
    private ProgressAndErrorView _progressAndErrorView;
    /**
     * Parameters of the latest search. Callbacks compare the identity of this map to drop
     * responses that belong to older searches.
     */
    private LinkedHashMap<String, String> _searchParameters;
    /**
     * Derivatives of the latest finished search, with underlyings already resolved; null before
     * the first result arrives.
     */
    private ArrayList<Derivative> _searchResults;
    /**
     * Underlying passed in with the current search, used as the fallback for derivatives that have
     * none.
     */
    private Underlying _underlying;
    /**
     * Invoked by the error view's button when the error was not a no-internet error, such as the
     * no-result message; it must be set before that button can be pressed.
     */
    private View.OnClickListener onButtonShowSearchContentOnClickListener;
    private Context _context;

    public ProductSearchResult(Context context) {
        super(context);

        _context = context;

        // Resolves the style from the theme attribute and falls back to the light style. Index 0
        // holds the summary text appearance, and 0 is used when it is absent.
        TypedArray array = context.obtainStyledAttributes(null, R.styleable.ProductSearchResultStyleable, R.attr.productSearchResultStyle, R.style.ProductDetailOverviewStyle_Light);
        int summaryTextAppearance = array.getResourceId(0, 0);
        array.recycle();

        _width10dip = UIHelper.getInstance().getDipInPixel(10);

        _searchSummaryText = new TextView(context);
        TextAppearanceHelper.SetTextAppearance(_searchSummaryText, summaryTextAppearance);
        // A fixed id is needed so the result list can be placed BELOW this text.
        _searchSummaryText.setId(3000);
        RelativeLayoutHelper.SetLayout(_searchSummaryText, false, false);
        RelativeLayoutHelper.SetMargin(_searchSummaryText, 0, UIHelper.getInstance().getDipInPixel(5), 0, UIHelper.getInstance().getDipInPixel(15));
        RelativeLayoutHelper.AddLayoutRule(_searchSummaryText, RelativeLayout.CENTER_HORIZONTAL);

        _layoutSearchResult = new LinearLayout(context);
        _layoutSearchResult.setOrientation(LinearLayout.VERTICAL);
        // The list stays hidden until a non-empty result has been built.
        _layoutSearchResult.setVisibility(GONE);
        RelativeLayoutHelper.SetLayout(_layoutSearchResult, true, false);
        RelativeLayoutHelper.AddLayoutRule(_layoutSearchResult, RelativeLayout.BELOW, _searchSummaryText.getId());

        _progressAndErrorView = new ProgressAndErrorView(context);
        RelativeLayoutHelper.SetLayout(_progressAndErrorView, true, true);
        RelativeLayoutHelper.AddLayoutRule(_progressAndErrorView, RelativeLayout.CENTER_IN_PARENT);
        RelativeLayoutHelper.SetMargin(_progressAndErrorView, 0, _width10dip * 2, 0, 0);
        // The reload listener is a field initializer declared further down, but field initializers
        // run before the constructor body, so it is already set here.
        _progressAndErrorView.SetOnButtonReloadClickListener(onButtonReloadClickListener);

        addView(_searchSummaryText);
        addView(_layoutSearchResult);
        addView(_progressAndErrorView);

        setBackgroundColor(Color.TRANSPARENT);
        LinearLayoutHelper.SetLayout(this, true, false, 0);
    }

    public void SetProductDetailOverviewListener(ProductDetailOverview.IProductDetailOverviewListener productDetailOverviewListener) {
        _productDetailOverviewListener = productDetailOverviewListener;
    }

    public void SetButtonShowSearchContentOnClickListener(View.OnClickListener listener) {
        onButtonShowSearchContentOnClickListener = listener;
    }

    /**
     * Starts a request only when the map differs in content from the stored one, so repeating the
     * same search keeps the shown list. The first call always proceeds because equals against null
     * is false, and searchParameters must not be null. The underlying is stored only together with
     * new parameters.
     */
    public void StartUpdateSearchResult(LinkedHashMap<String, String> searchParameters, Underlying underlying) {
        if (!searchParameters.equals(_searchParameters)) {
            _underlying = underlying;
            _searchParameters = searchParameters;
            UpdateSearchResult();
        }
    }

    /**
     * Rebuilds the rows from _searchResults. A non-empty list is registered for quote streaming,
     * gets one ProductDetailOverview per derivative wired to this view, has all its rows
     * registered under the key SearchResult, and replaces the progress view. An empty or null list
     * unregisters that key and shows the no-result error with a new-search button.
     */
    private void CreateSearchResultList() {
        // Old rows are removed first in both branches, so an empty result leaves no stale rows
        // behind.
        _layoutSearchResult.removeAllViews();
        if (_searchResults != null && !_searchResults.isEmpty()) {
            UpdateQuotestreamManager();
            ArrayList<IWatchlistChangeListener> listeners = new ArrayList<IWatchlistChangeListener>();
            for (Derivative d : _searchResults) {
                // Derivatives whose underlying was not resolved by SetUnderlyingTask fall back to
                // the search's underlying.
                if (d.GetUnderlying() == null) d.SetUnderlying(_underlying);
                ProductDetailOverview productDetailOverview = new ProductDetailOverview(getContext(), d);
                productDetailOverview.setProductDetailOverviewListener(_productDetailOverviewListener);
                productDetailOverview.SetProgressBarListener(this);
                productDetailOverview.SetSearchParameterManager(this);
                listeners.add(productDetailOverview);
                LinearLayoutHelper.SetLayout(productDetailOverview, true, false, 0);
                _layoutSearchResult.addView(productDetailOverview);
            }
            // Registering the whole list under one key lets the empty branch remove all of them
            // with a single call.
            WatchlistDataManager.AddWatchlistChangeListener("SearchResult", listeners);
            _layoutSearchResult.setVisibility(VISIBLE);
            _progressAndErrorView.setVisibility(GONE);
        } else {
            WatchlistDataManager.RemoveWatchlistChangeListener("SearchResult");
            _progressAndErrorView.ShowError(R.string.no_result_try_again, true, R.string.new_search);
        }
    }

    /**
     * Registers the current results under the key Products; the streaming mode follows whether it
     * is trading time at the moment of the call.
     */
    private void UpdateQuotestreamManager() {
        QuoteStreamHelper.RegisterProductListAsync("Products", _searchResults, DerivativeDataManager.IsTradingTime(getContext()));
    }

    /**
     * Re-registers the quote stream and forwards the flag to every row. The stream registration
     * queries the trading time itself instead of using the argument. The cast holds because
     * CreateSearchResultList adds only ProductDetailOverview children.
     */
    public void ChangeTradingBehaviour(boolean isTradingTime) {
        UpdateQuotestreamManager();
        if (_layoutSearchResult != null) {
            for (int i = 0; i < _layoutSearchResult.getChildCount(); i++) {
                ProductDetailOverview pdo = (ProductDetailOverview) _layoutSearchResult.getChildAt(i);
                if (pdo != null) {
                    pdo.UpdateTradingTimeChanged(isTradingTime);
                }
            }
        }
    }

    private void UpdateSearchResult() {
        PrepareUpdateSearchResult();
        StartUpdateSearchResultContent();
    }

    /**
     * Hides the list and summary and shows the spinner while a request runs.
     */
    private void PrepareUpdateSearchResult() {
        _layoutSearchResult.setVisibility(GONE);
        _progressAndErrorView.ShowProgressBar();
        _progressAndErrorView.setVisibility(VISIBLE);
        _searchSummaryText.setVisibility(GONE);
    }

    /**
     * Shows the summary text only when there is at least one result.
     */
    private void UpdateSearchMask() {
        if (_searchResults == null || _searchResults.isEmpty()) {
            _searchSummaryText.setVisibility(GONE);
        } else {
            _searchSummaryText.setText(R.string.search_summary);
            _searchSummaryText.setVisibility(VISIBLE);
        }
    }

    /**
     * Requests the products for the current parameters (PRODUCT_SEARCH). On success, underlyings
     * are resolved on a background task and the list is rebuilt on the UI thread. On failure, only
     * the no-internet error is shown. A null result, or a null list in it, leaves the progress bar
     * showing.
     */
    private void StartUpdateSearchResultContent() {
        // The request manager is built from the parameters as they are at this moment.
        DerivativeRequestManager requestManager = DerivativeDataManager.CreateDerivativeRequestManager(DerivativeDataManager.PRODUCT_SEARCH, _searchParameters);
        // Captures the map reference. A later search replaces _searchParameters with a different
        // map, so the identity checks below discard responses to older searches.
        final LinkedHashMap<String, String> requestParameters = _searchParameters;
        final JsonRequest<JSONObject> request = requestManager.Create(new IRequestListener<Void, List<Derivative>>() {
            @Override
            public void OnSuccess(Tuple<Void, List<Derivative>> result) {
                Logger.Log("DerivativeRequestManager", "result OnSuccess");

                if (result != null && result.getS() != null) {
                    AsyncTask<List<Derivative>,Void,List<Derivative>> task = new SetUnderlyingTask(_underlying, getContext(), new IAsyncHandler<List<Derivative>, List<Derivative>>() {
                        @Override
                        public List<Derivative> ExecuteTask(List<Derivative> params) {
                            return null;
                        }

                        @Override
                        public void PostExecute(List<Derivative> data) {
                            // Stale result: a newer search has replaced the parameters, so this
                            // data is discarded and the newer request keeps control of the view.
                            if (requestParameters != _searchParameters) return;
                            if (_searchResults != null) {
                                _searchResults.clear();
                                _searchResults = null;
                            }
                            // Copies the task's list, so later changes to _searchResults do not
                            // touch the list the request returned.
                            _searchResults = new ArrayList<Derivative>(data);
                            UpdateSearchMask();
                            CreateSearchResultList();
                            // The tutorial check runs only after a non-empty list has been built.
                            if (_searchResults != null && !_searchResults.isEmpty()) {
                                ShowTutorial();
                            }
                        }
                    });

                    // The response list is handed to the background task, and its result arrives
                    // in PostExecute on the UI thread.
                    task.execute(result.getS());
                }
            }

            @Override
            public void OnFailed(Void result, RequestErrorModel error) {
                Logger.Log("DerivativeRequestManager", "result OnFailed");
                // A failure of an outdated request must not replace the state shown for the
                // current one.
                if (requestParameters != _searchParameters) return;
                _progressAndErrorView.ShowNoInternetError();
            }
        });
        // The queue is obtained with the application context rather than this view's context.
        RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Asks every row to recompute its watchlist status without running the search again.
     */
    public void RefreshList() {
        if (_layoutSearchResult == null || _layoutSearchResult == null) return;

        for (int i = 0; i < _layoutSearchResult.getChildCount(); i++) {
            ProductDetailOverview pdo = (ProductDetailOverview) _layoutSearchResult.getChildAt(i);
            if (pdo != null) {
                pdo.UpdateWatchlistStatus();
            }
        }
    }

    /**
     * The flag separates the no-internet error, which retries with the same parameters, from other
     * errors such as no result, which hand over to the new-search listener.
     */
    private ProgressAndErrorView.OnButtonReloadClickListener onButtonReloadClickListener = new ProgressAndErrorView.OnButtonReloadClickListener() {
        @Override
        public void onButtonReloadClick(boolean noInternet) {
            if (noInternet) {
                _layoutSearchResult.setVisibility(GONE);
                _progressAndErrorView.ShowProgressBar();
                _progressAndErrorView.setVisibility(VISIBLE);

                // Retries with the unchanged map reference, so the responses to this retry pass
                // the stale checks.
                StartUpdateSearchResultContent();
            } else {
                // The listener receives a null view, so it must not rely on its argument.
                onButtonShowSearchContentOnClickListener.onClick(null);
            }
        }
    };

    /**
     * tutorial page will be shown for the first time when user use the mobile app
     */
    private void ShowTutorial() {
        // The stored flag is set only after the activity has been started, so the tutorial opens
        // while the flag is unset and not afterwards.
        if(!DictionaryStorageHelper.IsTutorialShown(getContext())){
            // Also clears the global new-start flag before the tutorial opens.
            TradersBoxEnumAndConstant.IsNewStart = false;
            Intent i = new Intent(getContext() , TutorialActivity.class);
            getContext().startActivity(i);
            DictionaryStorageHelper.SetIsTutorialShown(getContext(),true);
        }
    }

    /**
     * Rows receive this view as their progress listener, which lets them drive the shared progress
     * bar.
     */
    @Override
    public void ToggleProgressBar(boolean visible) {
        _progressAndErrorView.ToggleProgressBar(visible);
    }

    /**
     * Rows receive this view as their search parameter manager and read the current map through
     * it.
     */
    @Override
    public LinkedHashMap<String, String> GetSearchParameters() {
        return _searchParameters;
    }

    /**
     * Resolves underlyings for each derivative off the UI thread. The underlying and context are
     * held weakly, so if either has been collected the list comes back with fewer lookups or none.
     */
    private static class SetUnderlyingTask extends AsyncTask<List<Derivative>,Void,List<Derivative>>{
        private WeakReference<Underlying> _underlying;
        private WeakReference<Context> _context;
        private IAsyncHandler<List<Derivative>,List<Derivative>> _asyncHandler;

        public SetUnderlyingTask(Underlying underlying, Context context,IAsyncHandler<List<Derivative>, List<Derivative>> asyncHandler){
            _underlying = new WeakReference<Underlying>(underlying);
            _context = new WeakReference<Context>(context);
            _asyncHandler = asyncHandler;
        }

        @Override
        protected List<Derivative> doInBackground(List<Derivative>... params) {
            List<Derivative> data = params[0];
            Underlying underlying = null;

            if (_underlying.get() != null) {
                for (Derivative d : data) {
                    Logger.Log(this , "derivative with fui="+d.fui);
                    // Derivatives with fui -1, or with the same id as the search's underlying,
                    // keep what they had. Others get the lookup result even when it is null, which
                    // CreateSearchResultList later replaces with the search's underlying. For
                    // example, with search underlying id 5, fui 7 gets underlying 7 and fui 5 is
                    // left unchanged.
                    if (d.fui != -1 && d.fui != _underlying.get().GetID() && _context.get() != null) {
                        underlying = UnderlyingDataManager.GetUnderlyingByID( _context.get(),d.fui);
                        d.SetUnderlying(underlying);
                        // The name is logged only when the lookup found the underlying.
                        if (underlying != null) Logger.Log(this , "Got Underlying " + underlying.GetFullName());
                    }
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(List<Derivative> derivatives) {
            // The result is forwarded on the UI thread; with no handler it is dropped.
            if(_asyncHandler != null){
                _asyncHandler.PostExecute(derivatives);
            }
        }
    }
}
