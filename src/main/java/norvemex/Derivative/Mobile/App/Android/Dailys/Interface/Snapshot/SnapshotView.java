/*
 * Shows a progress or error state and then builds a scrolling detail screen for one instrument:
 * either a derivative product, or an underlying taken from a realtime item. StartLoadProductDetail
 * or StartLoadRealtimeItem chooses which of the two is active, and UpdateView queues a JSON
 * request for it. The success callback first checks that the reply still belongs to the current
 * instrument. It then stores the snapshot, clears the content container, rebuilds it through
 * StartAddProductDetailViews and adjusts the screen orientation. Views built this way are found
 * again by tag, so the chart can be refreshed and the watchlist toggle can be synced later. The
 * toggle's state lives in a WatchlistViewHolder attached to the toggle image.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextViewChangeListener;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamSubscription;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeGroup;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Snapshot;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SnapshotDocument;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SnapshotTable;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Warning;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomPushTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ChartTabs;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.DerivativeTypeInfoTableActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.RealtimeItemAdapterListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DerivativeRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DocumentDownloadManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.UnderlyingSnapshotRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class SnapshotView extends RelativeLayout 
{
	/**
	 * Tags for findViewWithTag lookups after the content is built: the chart itself, the block
	 * that holds it, and the watchlist row.
	 */
	private static final String _CHART_TAG = "Chart";
	private static final String _CHART_CONTAINER_TAG = "ChartContainer";
	private static final String _WATCHLIST_LAYOUT_TAG = "WatchlistLayout";
	
	/**
	 * Fixed id for the price column in CreateUnderlyingKeyData, so the name text can be laid out
	 * LEFT_OF it.
	 */
	private static final int _UNDERLYING_PRICE_VIEW_ID = 404;
	
	/**
	 * Active derivative. StartLoadProductDetail and StartLoadRealtimeItem keep at most one of this
	 * field and _realtimeItem non-null, and when this one is set it wins in every getter.
	 */
	private Derivative _derivative;
	/**
	 * Returns the snapshot of the derivative if one is set, otherwise the realtime item's
	 * snapshot, otherwise null. StartAddProductDetailViews relies on this being non-null once a
	 * request has succeeded.
	 */
	public Snapshot GetSnapshot()
	{
		return _derivative != null ? _derivative.GetSnapshot() : (_realtimeItem != null ? _realtimeItem.GetSnapshot() : null);
	}
	
	public Derivative GetDerivative()
	{
		// Falls back to the realtime item's derivative, which was null when the item was stored.
		// In practice this getter is therefore non-null only in product mode.
		return _derivative != null ? _derivative : (_realtimeItem != null ? _realtimeItem.GetDerivative() : null);
	}
	
	/**
	 * Only a realtime item supplies an underlying, so a non-null result here means the view is in
	 * underlying mode.
	 */
	public Underlying GetUnderlying()
	{
		return _realtimeItem != null ? _realtimeItem.GetUnderlying() : null;
	}
	
	public RealtimeGroup GetRealtimeGroup()
	{
		return _realtimeItem != null ? _realtimeItem.GetRealtimeGroup() : null;
	}
	
	/**
	 * Set only when the realtime item carries no derivative; it then holds the underlying, its
	 * group and the fetched snapshot.
	 */
	private RealtimeItem _realtimeItem;
	
	/**
	 * The progress/error view and the content container are centered siblings. UpdateView shows
	 * the first and hides the second, and StartAddProductDetailViews reverses that once the
	 * content is built.
	 */
	private ProgressAndErrorView _progressAndErrorView;
	private LinearLayout _layoutContentProductDetail;
	
	/**
	 * Pixel sizes computed once in the constructor. The button fields stay 0 until
	 * EnsureButtonStyle first reads them from the button style.
	 */
	private int _width2dip;
	private int _width5dip;
	private int _width10dip;
	private int _width15dip;
	private int _buttonHeight;
	private int _buttonBackground;
	private int _buttonTextSize;
	private int _paddingBottom;
	private int _componentWidth;
	private int _resultItemHeight;
	/**
	 * Theme resource ids from SnapshotStyleable; each is 0 when the style does not define it.
	 */
	private int _colorOddRow;
	private int _blockBackground;
	private int _tableRowBackground;
	private int _toggleOff;
	private int _toggleOn;
	
	/**
	 * Decides the initial watchlist toggle state in CreateViewWatchlist: a search result checks
	 * storage, while the watchlist type is assumed to be on.
	 */
	private TradersBoxEnumAndConstant.ProductListType _infoType;
	
	/**
	 * Receives the news, product search and constituents actions; while it is null those buttons
	 * do nothing on click.
	 */
	private RealtimeItemAdapterListener _realtimeItemAdapterListener;
	public void SetRealtimeItemAdapterListener(RealtimeItemAdapterListener realtimeItemAdapterListener)
	{
		this._realtimeItemAdapterListener = realtimeItemAdapterListener;
	}
	
	/**
	 * Notified only after a derivative's snapshot has been merged in, and before the views are
	 * rebuilt.
	 */
	private ProductLoadedListenser _productLoadedListener;
	public void SetProductLoadedListenser(ProductLoadedListenser productLoadedListener)
	{
		this._productLoadedListener = productLoadedListener;
	}
	
	public SnapshotView(Context context, TradersBoxEnumAndConstant.ProductListType infoType) 
	{
		super(context);
		
		this._infoType = infoType;
		
		_width2dip = UIHelper.getInstance().getDipInPixel(2);
		_width5dip = UIHelper.getInstance().getDipInPixel(5);
		_width10dip = UIHelper.getInstance().getDipInPixel(10);
		_width15dip = UIHelper.getInstance().getDipInPixel(15);
		// Uses the shorter screen side minus 30dip, so the chart and table widths match in both
		// orientations. For example, on 1080x1920 px at density 3 this gives 1080 - 90 = 990 px.
		_componentWidth = Math.min(UIHelper.getInstance().getDisplayWidth(), UIHelper.getInstance().getDisplayHeight()) - UIHelper.getInstance().getDipInPixel(30);
		_resultItemHeight = UIHelper.getInstance().getDipInPixel(40);
		_colorOddRow = context.getResources().getColor(R.color.OddRowColor);
		
		_progressAndErrorView = new ProgressAndErrorView(context);
		RelativeLayoutHelper.SetLayout(_progressAndErrorView, true, true);
		RelativeLayoutHelper.AddLayoutRule(_progressAndErrorView, RelativeLayout.CENTER_IN_PARENT);
		RelativeLayoutHelper.SetMargin(_progressAndErrorView, 0, _width10dip, 0, 0);
		
		// Reloading simply repeats UpdateView for whichever instrument is current; the
		// isNoInternet flag is not read.
		_progressAndErrorView.SetOnButtonReloadClickListener(new ProgressAndErrorView.OnButtonReloadClickListener() 
		{
			@Override
			public void onButtonReloadClick(boolean isNoInternet) 
			{
				UpdateView();
			}
		});
		
		_layoutContentProductDetail = new LinearLayout(context);
		_layoutContentProductDetail.setOrientation(LinearLayout.VERTICAL);
		_layoutContentProductDetail.setGravity(Gravity.TOP);
		RelativeLayoutHelper.SetLayout(_layoutContentProductDetail, true, true);
		RelativeLayoutHelper.AddLayoutRule(_layoutContentProductDetail, RelativeLayout.CENTER_IN_PARENT);
		_layoutContentProductDetail.setPadding(0, 0, 0, _width15dip);
		// Stays hidden until the first snapshot arrives, so the empty container never covers the
		// progress view.
		_layoutContentProductDetail.setVisibility(View.GONE);
		
		LinearLayoutHelper.SetLayout(this, true, true, 1);
		
		addView(_progressAndErrorView);
		addView(_layoutContentProductDetail);
		
		// Resolves the snapshot style from the theme attribute, falling back to the light style,
		// and reads resource ids by styleable index. The array is recycled before the background
		// is applied, since a TypedArray must not be used after recycle.
		TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.SnapshotStyleable, R.attr.snapshotStyle, R.style.SnapshotStyleLight);
		_blockBackground = typedArray.getResourceId(0, 0);
		_tableRowBackground = typedArray.getResourceId(3, 0);
		_toggleOff = typedArray.getResourceId(4, 0);
		_toggleOn = typedArray.getResourceId(5, 0);
		
		int background = typedArray.getResourceId(2, 0);
		
		typedArray.recycle();
		
		this.setBackgroundResource(background);
	}
	
	/**
	 * Clearing the realtime item makes every getter resolve to the given derivative before the
	 * reload starts.
	 */
	public void StartLoadProductDetail(final Derivative derivative)
	{
		this._derivative = derivative;
		this._realtimeItem = null;
		
		UpdateView();
	}
	
	/**
	 * A realtime item that carries a derivative is handled exactly like a product detail. Only
	 * items without one are kept as underlying items.
	 */
	public void StartLoadRealtimeItem(final RealtimeItem realtimeItem)
	{
		if (realtimeItem.GetDerivative() != null)
		{
			this._derivative = realtimeItem.GetDerivative();
			this._realtimeItem = null;
		}
		else
		{
			this._derivative = null;
			this._realtimeItem = realtimeItem;
		}
		
		UpdateView();
	}
	
	/**
	 * Resets to the spinner, then requests data for the derivative if there is one, else for the
	 * underlying. With neither set, only the progress bar stays visible.
	 */
	public void UpdateView()
	{
		_progressAndErrorView.ShowProgressBar();
		_progressAndErrorView.setVisibility(View.VISIBLE);
		_layoutContentProductDetail.setVisibility(View.GONE);
		
		if (GetDerivative() != null)
		{
			// Single-product query keyed by ISIN; a LinkedHashMap keeps the parameters in
			// insertion order.
			LinkedHashMap<String, String> searchParameter = new LinkedHashMap<String, String>();
			searchParameter.put("isin", GetDerivative().GetISIN());
			
			DerivativeRequestManager requestManager = DerivativeDataManager.CreateDerivativeRequestManager(DerivativeDataManager.SINGLE_PRODUCT, searchParameter);
			
			// Captured so the callbacks can compare by identity and drop replies for a derivative
			// that was replaced while the request was in flight.
			final Derivative requestedDerivative = GetDerivative();
			
			JsonRequest<JSONObject> objectRequest = requestManager.Create(new IRequestListener<Void, List<Derivative>>()
			{
				@Override
				public void OnSuccess(Tuple<Void, List<Derivative>> success)
				{
					// A null or empty result, or a reply for a stale derivative, changes nothing,
					// so the progress view stays as it is.
					if (success != null && success.getS() != null && success.getS().size() != 0 && GetDerivative() == requestedDerivative)
					{
						// Only the first returned product is used. Its type name is copied only
						// when non-empty, so an existing name is not blanked.
						Derivative derivativeSnapshot = success.getS().get(0);
						
						if (!StringHelper.StringIsNullOrEmpty(derivativeSnapshot.GetDerivativeTypeName()))
							GetDerivative().SetDerivativeTypeName(derivativeSnapshot.GetDerivativeTypeName());
						
						GetDerivative().SetSnapshot(derivativeSnapshot.GetSnapshot());
						
						GetDerivative().SetShowTradeButton(derivativeSnapshot.GetShowTradeButton());
						
						if (_productLoadedListener != null)
							_productLoadedListener.OnLoaded(GetDerivative());
						
						// remove all views
						_layoutContentProductDetail.removeAllViews();
				
						// Rebuilding after the removeAllViews call keeps repeated updates, for
						// example after a reload, from stacking a second copy of the content.
						StartAddProductDetailViews();
						
						// Runs after the snapshot is stored, because ChangeScreenOrientation's
						// condition depends on it.
						ChangeScreenOrientation();
					}
				}
				
				@Override
				public void OnFailed(Void input, RequestErrorModel errorModel)
				{
					// Any failure for the current derivative shows the no-internet error
					// regardless of the error model; a failure for a replaced derivative is
					// ignored.
					if (GetDerivative() == requestedDerivative)
						_progressAndErrorView.ShowNoInternetError();
				}
			});
			
			RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(objectRequest);
			
			// Tracking uses the WKN and happens when the request is queued, whatever its outcome.
			TrackingManager.Track(getContext(), "Snapshot", "Product", GetDerivative().GetWKN());
		}
		else if (GetUnderlying() != null)
		{
			UnderlyingSnapshotRequestManager manager = new UnderlyingSnapshotRequestManager();
			
			// The underlying id goes into the request and comes back as the Long in the Tuple or
			// as the failure input, which lets both callbacks detect stale replies.
			JsonRequest<JSONObject> objectRequest = manager.Create(GetUnderlying().GetID(), new IRequestListener<Long, Snapshot>()
			{
				@Override
				public void OnSuccess(Tuple<Long, Snapshot> success)
				{
					Logger.Log("SnapshotView", "OnSuccess");
					
					// Compares the returned id with the current underlying's id. For example, if a
					// reply for id 7 arrives after the user switched to id 9, it is dropped.
					if (GetUnderlying() != null && success.getT().longValue() == GetUnderlying().GetID())
					{
						// Stored on the realtime item because GetSnapshot reads it from there in
						// underlying mode.
						_realtimeItem.SetSnapshot(success.getS());
						
						// remove all views
						_layoutContentProductDetail.removeAllViews();
						
						StartAddProductDetailViews();
						
						ChangeScreenOrientation();
					}
				}
				
				@Override
				public void OnFailed(Long input, RequestErrorModel errorModel)
				{
					Logger.Log("SnapshotView", "OnFailure");
					
					// The error offers a reload button with the load_new label; clicking it runs
					// UpdateView again via the constructor's listener.
					if (GetUnderlying() != null && input.longValue() == GetUnderlying().GetID())
					{
						_progressAndErrorView.ShowError(R.string.snapshot_couldnotloadunderlyingsnapshot, true, R.string.load_new);
					}
				}
			});
			
			RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(objectRequest);
			
			TrackingManager.Track(getContext(), "Snapshot", "Underlying", GetUnderlying().GetFullNameOriginal());
		}
	}

	/**
	 * Re-applies the first tab only when it is already selected, so a chart showing another tab is
	 * not switched back.
	 */
	public void UpdateIntradayChart()
	{
		ChartTabs chart = GetChartTabs();
		
		if (chart != null)
		{
			if (chart.GetSelectedIndex() == 0)
				chart.SetSelectedIndex(0);
			
			Logger.Log(this, "Found chart view");
		}
	}
	
	/**
	 * Replaces the chart with a newly built ChartTabs at the same child index, which keeps its
	 * position between the warnings, identifier row and OHLC block. The flag is not read here.
	 */
	public void UpdateTradingTimeChanged(boolean isTradingTime)
	{
		ChartTabs chart = GetChartTabs();
		
		if (chart == null || _layoutContentProductDetail == null)
			return;
		
		LinearLayout chartContainer = (LinearLayout) _layoutContentProductDetail.findViewWithTag(_CHART_CONTAINER_TAG);
		
		if (chartContainer != null)
		{
			// The chart found by tag is looked up in the tagged container, because CreateChart's
			// result is only ever added there.
			int index = chartContainer.indexOfChild(chart);
			
			chartContainer.removeViewAt(index);
			chartContainer.addView(CreateChart(), index);
		}
	}
	
	public void RemoveHighResolutionChartListener()
	{
		ChartTabs chartTabs = GetChartTabs();
		if (chartTabs != null)
			chartTabs.RemoveHighResolutionChartListener();
	}
	
	/**
	 * Returns null before the container exists or when no chart was built, for example when the
	 * snapshot carried a message.
	 */
	private ChartTabs GetChartTabs()
	{
		return _layoutContentProductDetail == null ? null : (ChartTabs) _layoutContentProductDetail.findViewWithTag(_CHART_TAG);
	}
	
	/**
	 * Builds the whole content from the current snapshot. It expects a non-null snapshot, since
	 * HasMessage and GetDocuments are called on it unguarded. The order is: the chart block
	 * (warnings, identifiers, message or chart, OHLC), then one block per table, the watchlist
	 * row, the action buttons, the documents and the disclaimer. The spinner is hidden only at the
	 * end.
	 */
	private void StartAddProductDetailViews()
	{
		_layoutContentProductDetail.setVisibility(View.VISIBLE);
		
		LinearLayout underlyingDataAndChart = new LinearLayout(getContext());
		underlyingDataAndChart.setOrientation(LinearLayout.VERTICAL);
		LinearLayoutHelper.SetLayout(underlyingDataAndChart, true, false, 0);
		LinearLayoutHelper.SetMargin(underlyingDataAndChart, 0, _width15dip, 0, 0);
		underlyingDataAndChart.setBackgroundResource(_blockBackground);
		// Tagged so UpdateTradingTimeChanged can find the chart's parent and swap the chart in
		// place.
		underlyingDataAndChart.setTag(_CHART_CONTAINER_TAG);
		
		_layoutContentProductDetail.addView(underlyingDataAndChart);
		
		CreateWarningsWithHeader(underlyingDataAndChart);
		CreateWarnings(underlyingDataAndChart);
		
		// ISIN/WKN copy row only for derivatives; underlyings have no such identifiers here.
		if (GetDerivative() != null)
			underlyingDataAndChart.addView(CreateCopyISINandWKN());
		
		if (GetSnapshot().HasMessage())
			underlyingDataAndChart.addView(CreateSnapshotMessageView(GetSnapshot().GetMessage()));
		
		// A snapshot message takes the chart's place. The 15dip spacer built in the other branch
		// keeps the bottom spacing the chart would otherwise provide.
		if (!GetSnapshot().HasMessage())
			underlyingDataAndChart.addView(CreateChart());
		else
		{
			// add some margin to the bottom
			
			View view = new View(getContext());
			LinearLayoutHelper.SetLayout(view, false, _width15dip, 0);
			
			underlyingDataAndChart.addView(view);
		}
		
		// The OHLC rows need the underlying's currency text, so they are built only in underlying
		// mode.
		if (GetUnderlying() != null)
			underlyingDataAndChart.addView(CreateOpenCloseLowHighUnderylingInfoView());
		
		// Each table becomes its own block in the outer container, below the chart block rather
		// than inside it.
		if (GetSnapshot() != null && GetSnapshot().GetTables() != null)
		{
			for (SnapshotTable table : GetSnapshot().GetTables())
			{
				_layoutContentProductDetail.addView(CreateBasisDataView(table));
			}
		}
		
		// Added whenever an instrument is active, which in practice is every rebuild because a
		// request only succeeds for one of the two.
		if (GetDerivative() != null || GetUnderlying() != null)
			_layoutContentProductDetail.addView(CreateViewWatchlist());
		
		// Product search is offered only for underlyings marked for it, news only when the
		// snapshot has news, and constituents only when the realtime group has child underlyings.
		if (GetUnderlying() != null && GetUnderlying().IsForProductSearch())
			_layoutContentProductDetail.addView(CreateProductSearchButton());
		
		if (GetUnderlying() != null && GetSnapshot().HasNews())
		{
			_layoutContentProductDetail.addView(CreateNewsView());
		}
		
		if (GetRealtimeGroup() != null && GetRealtimeGroup().HasChildUnderlying())
			_layoutContentProductDetail.addView(CreateContainedUnderlyingsButton());
		
		// Each document becomes a button that downloads its PDF.
		if (GetSnapshot().GetDocuments() != null)
		{
			for (SnapshotDocument document : GetSnapshot().GetDocuments())
			{
				_layoutContentProductDetail.addView(CreateDocumentItem(document));
			}
		}
		
		// The disclaimer header and text are shown only for derivatives.
		if (GetDerivative() != null)
		{
			TextView textViewDisclaimerHeader = new TextView(getContext());
			textViewDisclaimerHeader.setText(R.string.disclaimer);
			TextAppearanceHelper.SetTextAppearance(textViewDisclaimerHeader, true, 13);
			LinearLayoutHelper.SetLayout(textViewDisclaimerHeader, false, false, 0);
			LinearLayoutHelper.SetMargin(textViewDisclaimerHeader, _width15dip, _width10dip * 2, _width15dip, _width5dip);
			_layoutContentProductDetail.addView(textViewDisclaimerHeader);
			
			TextView textViewDisclaimer = new TextView(this.getContext());
			textViewDisclaimer.setText(R.string.realtime_disclaimer);
			TextAppearanceHelper.SetTextAppearance(textViewDisclaimer, false, 13);
			LinearLayoutHelper.SetLayout(textViewDisclaimer, true, false, 0);
			LinearLayoutHelper.SetMargin(textViewDisclaimer, _width15dip, _width15dip, _width15dip, _width15dip);
			_layoutContentProductDetail.addView(textViewDisclaimer);
		}
		
		// Hidden only after every block is added, so the user sees either the spinner or the
		// finished content.
		_progressAndErrorView.setVisibility(View.GONE);
	}
	
	/**
	 * Each warning gets a red header and a hidden message below it. They are linked by tags
	 * warning_i and warning_i_message, with i counting from 1: the second warning, for example,
	 * uses warning_2 and warning_2_message. The click handler searches this whole view, so the
	 * tags must be unique across it. Clearing before each rebuild lets the numbering restart
	 * safely. A failure while building one warning is logged and the rest still get built.
	 */
	private void CreateWarningsWithHeader(LinearLayout underlyingDataAndChart)
	{
		if (GetSnapshot().GetWarningsWithHeader().size() == 0)
			return;

		int i = 0;
		
		for (Warning warning : GetSnapshot().GetWarningsWithHeader())
		{
			i++;
			
			try
			{
				TextView textViewHeader = new TextView(getContext());
				TextAppearanceHelper.SetTextAppearance(textViewHeader, true, R.color.Red, 14);
				textViewHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				textViewHeader.setText(warning.getHeader());
				
				textViewHeader.setSingleLine(false);
				// The tag carries the index to the shared-style click handler, which appends
				// _message to find the matching body.
				textViewHeader.setTag("warning_" + i);
				// toggles the message view belonging to this header
				textViewHeader.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						String tag = v.getTag().toString();
						View viewMessage = findViewWithTag(tag + "_message");
						
						if (viewMessage != null)
						{
							int visibility = viewMessage.getVisibility();
							
							if (visibility == View.VISIBLE)
								viewMessage.setVisibility(View.GONE);
							else
								viewMessage.setVisibility(View.VISIBLE);
						}
					}
				});
				
				LinearLayoutHelper.SetLayout(textViewHeader, true, false, 0);
				LinearLayoutHelper.SetMargin(textViewHeader, _width15dip, _width15dip, _width15dip, 0);
				underlyingDataAndChart.addView(textViewHeader);
				
				TextView textViewWarning = new TextView(getContext());
				TextAppearanceHelper.SetTextAppearance(textViewWarning, false, 14);
				textViewWarning.setGravity(Gravity.CENTER_VERTICAL);
				// Turns the literal two-character backslash-n sequences in the text into real line
				// breaks.
				textViewWarning.setText(warning.getWarning().replace("\\n", System.getProperty("line.separator")));
				textViewWarning.setSingleLine(false);
				// Starts collapsed; only a tap on its header shows it.
				textViewWarning.setVisibility(View.GONE);
				textViewWarning.setTag("warning_" + i + "_message");
				
				LinearLayoutHelper.SetLayout(textViewWarning, true, false, 0);
				LinearLayoutHelper.SetMargin(textViewWarning, _width15dip, _width15dip, _width15dip, 0);
				underlyingDataAndChart.addView(textViewWarning);
			}
			catch(Exception ex)
			{
				Logger.Log(this, ex);
			}
		}
	}
	
	/**
	 * Renders each warning as HTML; a warning whose parsing or view creation throws is logged and
	 * skipped.
	 */
	private void CreateWarnings(LinearLayout underlyingDataAndChart)
	{
		if (GetSnapshot().GetWarnings().size() == 0)
			return;

		for (String warning : GetSnapshot().GetWarnings())
		{
			try
			{
				underlyingDataAndChart.addView(CreateWarningMessageView(Html.fromHtml(warning)));
			}
			catch(Exception ex)
			{
				Logger.Log(this, ex);
			}
		}
	}
	
	private View CreateSnapshotMessageView(String message)
	{
		TextView textViewMessage = new TextView(getContext());
		TextAppearanceHelper.SetTextAppearance(textViewMessage, false, R.color.Red, 14);
		textViewMessage.setGravity(Gravity.CENTER_VERTICAL);
		textViewMessage.setText(message);
		textViewMessage.setSingleLine(false);

		LinearLayoutHelper.SetLayout(textViewMessage, true, false, 0);
		LinearLayoutHelper.SetMargin(textViewMessage, _width15dip, _width15dip, _width15dip, 0);
		
		return textViewMessage;
	}
	
	private View CreateWarningMessageView(Spanned message)
	{
		TextView textViewMessage = new TextView(getContext());
		TextAppearanceHelper.SetTextAppearance(textViewMessage, false, R.color.Red, 14);
		textViewMessage.setGravity(Gravity.CENTER_VERTICAL);
		textViewMessage.setText(message);
		// LinkMovementMethod makes links in the HTML tappable, and they are drawn in red to match
		// the text.
		textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
		textViewMessage.setLinkTextColor(Color.RED);
		textViewMessage.setSingleLine(false);

		LinearLayoutHelper.SetLayout(textViewMessage, true, false, 0);
		LinearLayoutHelper.SetMargin(textViewMessage, _width15dip, _width15dip, _width15dip, 0);
		
		return textViewMessage;
	}
	
	/**
	 * Four rows (open, high, low, close), each formatted by the snapshot with the underlying's
	 * currency text. The 4dip bottom margin separates the block from what follows.
	 */
	private View CreateOpenCloseLowHighUnderylingInfoView()
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayoutHelper.SetLayout(layout, true, false, 0);
		LinearLayoutHelper.SetMargin(layout, 0, 0, 0, _width2dip * 2);
		
		layout.addView(CreateOHLCRow(R.string.open, GetSnapshot().GetOHLCPriceString(GetSnapshot().Open, GetUnderlying().GetCurrencyText())));
		layout.addView(CreateOHLCRow(R.string.high, GetSnapshot().GetOHLCPriceString(GetSnapshot().High, GetUnderlying().GetCurrencyText())));
		layout.addView(CreateOHLCRow(R.string.low, GetSnapshot().GetOHLCPriceString(GetSnapshot().Low, GetUnderlying().GetCurrencyText())));
		layout.addView(CreateOHLCRow(R.string.close, GetSnapshot().GetOHLCPriceString(GetSnapshot().Close, GetUnderlying().GetCurrencyText())));
		
		return layout;
	}
	
	/**
	 * Shorthand that always draws the row separator background.
	 */
	private View CreateOHLCRow(int label, String value)
	{
		return CreateOHLCRow(label, value, true);
	}
	
	/**
	 * Label pinned to the left edge and value to the right edge of a RelativeLayout, with 15dip
	 * padding on every side.
	 */
	private View CreateOHLCRow(int label, String value, boolean rowBackground)
	{
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		
		LinearLayoutHelper.SetLayout(relativeLayout, true, false, 0);
		
		if (rowBackground) 
			relativeLayout.setBackgroundResource(_tableRowBackground);
		relativeLayout.setPadding(_width15dip, _width15dip, _width15dip, _width15dip);
		
		TextView textView = new TextView(getContext());
		textView.setText(label);
		RelativeLayoutHelper.SetLayout(textView, false, false);
		RelativeLayoutHelper.AddLayoutRule(textView, RelativeLayout.ALIGN_PARENT_LEFT);
		relativeLayout.addView(textView);
		
		textView = new TextView(getContext());
		textView.setText(value);
		RelativeLayoutHelper.SetLayout(textView, false, false);
		RelativeLayoutHelper.AddLayoutRule(textView, RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(textView);
		
		return relativeLayout;
	}
	
	private View CreateNewsView()
	{
		// Tracking and opening the news happen only when an adapter listener has been set.
		View view = CreateButton(R.string.show_news, R.drawable.ic_news_white);
		
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (_realtimeItemAdapterListener != null)
				{
					TrackingManager.Track(getContext(), "News", GetUnderlying().GetFullNameOriginal());
					_realtimeItemAdapterListener.OpenNews(GetUnderlying());
				}
			}
		});
		
		return view;
	}
	
	private View CreateProductSearchButton()
	{
		View view = CreateButton(R.string.search_product, R.drawable.ic_search_white);
		
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (_realtimeItemAdapterListener != null)
					_realtimeItemAdapterListener.OpenProductSearch(GetUnderlying());
			}
		});
		
		return view;
	}
	
	private View CreateContainedUnderlyingsButton()
	{
		// Passes the whole realtime item, not just its underlying, so the listener also gets its
		// group.
		View view = CreateButton(R.string.show_share);
		
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (_realtimeItemAdapterListener != null)
				{
					TrackingManager.Track(getContext(), "Constituents", GetUnderlying().GetFullName() + " Shares");
					
					_realtimeItemAdapterListener.OpenContainedUnderlyings(_realtimeItem);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Replaces every subscription under the ProductDetail key with one for the derivative's
	 * underlying, so only the current instrument streams. It needs a non-null _derivative, and it
	 * does nothing when the underlying has no realtime identifier.
	 */
	private void UpdateQuoteStreamManager()
	{
		if (!StringHelper.StringIsNullOrEmpty(_derivative.GetUnderlying().GetRealtimeIdentifier()))
		{
			
			// Runs before any subscription is built, so the quote stream has its address set
			// first.
			QuoteStreamHelper.EnsureQuotestreamUrl();
			
			
			List<QuoteStreamInstrument> assets = new ArrayList<QuoteStreamInstrument>();

			QuoteStreamInstrument instrument = new QuoteStreamInstrument(_derivative.GetUnderlying().GetRealtimeIdentifier());
			instrument.SetDataAdapter(_derivative.GetUnderlying().GetRealtimeAdatper());
			instrument.SetSchema(_derivative.GetUnderlying().GetRealtimeSchema());
			
			assets.add(instrument);
			
			List<QuoteStreamSubscription> subscriptionList = QuoteStreamManager.CreateSubscriptionList(assets);

			QuoteStreamManager.RemoveSubscriptions("ProductDetail");
			for (QuoteStreamSubscription subscription : subscriptionList)
			{
				QuoteStreamManager.AddSubscription("ProductDetail", subscription);
			}
		}
	}

	/**
	 * Name on the left, and on the right a column with the price above the percent change. The
	 * name is constrained LEFT_OF the fixed-id column, so a long name wraps instead of running
	 * under the price. It reads _derivative directly, so it needs product mode.
	 */
	private View CreateUnderlyingKeyData()
	{
		TextView textViewUnderlyingName = new TextView(getContext());
		TextAppearanceHelper.SetTextAppearance(textViewUnderlyingName, ViewHelper.GetInstrumentNameTextAppearance(getContext()));
		textViewUnderlyingName.setText(_derivative.GetUnderlying().GetFullName());
		textViewUnderlyingName.setPadding(0, 0, _width5dip, 0);
		
		RelativeLayoutHelper.SetLayout(textViewUnderlyingName, false, false);
		RelativeLayoutHelper.AddLayoutRule(textViewUnderlyingName, RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayoutHelper.AddLayoutRule(textViewUnderlyingName, RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayoutHelper.AddLayoutRule(textViewUnderlyingName, RelativeLayout.LEFT_OF, _UNDERLYING_PRICE_VIEW_ID);
		
		final CustomPushTextView textViewUnderlyingChangePercent = ViewHelper.CreateCustomPushTextView(getContext());
		textViewUnderlyingChangePercent.SetSuffix(" %");
		textViewUnderlyingChangePercent.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatChangePercentTwoDecimalPlaces);
		// Left unset when there is no percent, so the view only shows a value once a price push
		// arrives.
		if (_derivative.GetUnderlying().GetChangePercent() != null)
			textViewUnderlyingChangePercent.SetValue(_derivative.GetUnderlying().GetChangePercent());
		TextAppearanceHelper.SetTextAppearance(textViewUnderlyingChangePercent, ViewHelper.GetPerformanceTextAppearance(getContext()));
		LinearLayoutHelper.SetLayout(textViewUnderlyingChangePercent, false, false, 0);
		
		final CustomPushTextView textViewUnderlyingPrice = ViewHelper.CreateCustomPushTextView(getContext());
		// Uses the underlying's own decimal format when it has one, otherwise thousands separators
		// with two decimals.
		if (!StringHelper.StringIsNullOrEmpty(_derivative.GetUnderlying().GetFormat()))
			textViewUnderlyingPrice.SetDecimalFormat(_derivative.GetUnderlying().GetFormat());
		else
			textViewUnderlyingPrice.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
		TextAppearanceHelper.SetTextAppearance(textViewUnderlyingPrice, ViewHelper.GetPriceTextAppearance(getContext()));
		LinearLayoutHelper.SetLayout(textViewUnderlyingPrice, false, false, 0);
		textViewUnderlyingPrice.SetSuffix(GetDerivative().GetUnderlying().GetCurrencyText());
		textViewUnderlyingPrice.SetValue(_derivative.GetUnderlying().GetPrice());
		
		// With a realtime identifier, the price view is bound to that instrument's first data
		// field. Each pushed price then recomputes the percent change against the previous day's
		// close.
		if (!StringHelper.StringIsNullOrEmpty(_derivative.GetUnderlying().GetRealtimeIdentifier()))
		{
			QuoteStreamInstrument instrument = new QuoteStreamInstrument(_derivative.GetUnderlying().GetRealtimeIdentifier());
			textViewUnderlyingPrice.SetInstrument(instrument);
			textViewUnderlyingPrice.SetDataIndex(0);
			
			textViewUnderlyingPrice.AddChangeListener(new PushTextViewChangeListener()
			{
				@Override
				public void OnChange(String id, BigDecimal previous, BigDecimal current, Long timestamp) 
				{
					BigDecimal changePercent = UnderlyingDataManager.CalculateChangePercent(_derivative.GetUnderlying().GetPriceDayClosed(), current);
					
					textViewUnderlyingChangePercent.SetValueChangeColor(changePercent);
				}
			});
		}
		else
		{
			// Without an identifier the instrument is cleared, so the price stays at the snapshot
			// value.
			textViewUnderlyingPrice.SetInstrument(null);
		}
		
		LinearLayout layoutPrice = new LinearLayout(getContext());
		layoutPrice.setOrientation(LinearLayout.VERTICAL);
		layoutPrice.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		layoutPrice.setId(_UNDERLYING_PRICE_VIEW_ID);
		
		layoutPrice.addView(textViewUnderlyingPrice);
		layoutPrice.addView(textViewUnderlyingChangePercent);
		
		RelativeLayoutHelper.SetLayout(layoutPrice, false, false);
		RelativeLayoutHelper.AddLayoutRule(layoutPrice, RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayoutHelper.AddLayoutRule(layoutPrice, RelativeLayout.ALIGN_PARENT_TOP);
		
		RelativeLayout layoutKeyData = new RelativeLayout(getContext());
		layoutKeyData.addView(textViewUnderlyingName);
		layoutKeyData.addView(layoutPrice);
		
		LinearLayoutHelper.SetLayout(layoutKeyData, true, false, 0);
		
		LinearLayoutHelper.SetMargin(layoutKeyData, _width15dip * 2, _width15dip, _width15dip * 2, 0);
		
		return  layoutKeyData;
	}
	
	/**
	 * Builds the add/remove row. The toggle image is 40dip wide and 4dip shorter than that; at
	 * density 2, for example, that is 80 px by 72 px. The watchlist key is the ISIN for a product
	 * and the numeric underlying id as a string otherwise.
	 */
	private View CreateViewWatchlist()
	{
		int addToWatchlistHeight = _resultItemHeight - (_width2dip * 2);
		int addToWatchlistImageWidth = _resultItemHeight;
		
		TextView textViewWatchfistInfo = new TextView(this.getContext());
		RelativeLayoutHelper.SetLayout(textViewWatchfistInfo, false, false);
		RelativeLayoutHelper.AddLayoutRule(textViewWatchfistInfo, RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayoutHelper.AddLayoutRule(textViewWatchfistInfo, RelativeLayout.CENTER_VERTICAL);
		
		ImageView imageViewAddRemoveDerivativeWatchlist = new ImageView(this.getContext());
		RelativeLayoutHelper.SetLayout(imageViewAddRemoveDerivativeWatchlist, addToWatchlistImageWidth, addToWatchlistHeight);
		RelativeLayoutHelper.AddLayoutRule(imageViewAddRemoveDerivativeWatchlist, RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayoutHelper.AddLayoutRule(imageViewAddRemoveDerivativeWatchlist, RelativeLayout.CENTER_VERTICAL);
		imageViewAddRemoveDerivativeWatchlist.setOnClickListener(onAddRemoveDerivativeWatchlistClickListener);
		
		RelativeLayout layoutWatchlist = new RelativeLayout(getContext());
		LinearLayoutHelper.SetLayout(layoutWatchlist, true, false, 0);
		LinearLayoutHelper.SetMargin(layoutWatchlist, _width15dip, _width15dip, _width15dip, 0);

		WatchlistViewHolder watchlistViewHolder = new WatchlistViewHolder();
		watchlistViewHolder.image = imageViewAddRemoveDerivativeWatchlist;
		watchlistViewHolder.textView = textViewWatchfistInfo;
		
		String instrumentId;
		boolean isProduct = GetDerivative() != null;
		if (isProduct)
			instrumentId = GetDerivative().GetISIN();
		else
			instrumentId = GetUnderlying().GetID() + "";
		
		// A search result is looked up in storage and starts off if absent, otherwise it falls
		// through to on. The watchlist type starts on without a lookup. Any other type leaves no
		// image, no text and a false flag.
		switch (_infoType)
		{
			case SearchResult: if (!WatchlistDataManager.IsProductInWatchlist(getContext(), instrumentId))
								{
									imageViewAddRemoveDerivativeWatchlist.setImageResource(_toggleOff);
									textViewWatchfistInfo.setText(R.string.add_to_watchlist);
									watchlistViewHolder.isInWatchlist = false;
									break;
								}
								// already in the watchlist: falls through
			case Watchlist: watchlistViewHolder.isInWatchlist = true; 
							imageViewAddRemoveDerivativeWatchlist.setImageResource(_toggleOn); 
							textViewWatchfistInfo.setText(R.string.remove_from_watchlist); 
							break;
			default:
							break;
		}
		
		layoutWatchlist.addView(textViewWatchfistInfo);
		layoutWatchlist.addView(imageViewAddRemoveDerivativeWatchlist);
		// The row is tagged for ProductAddOrRemove, which takes child index 1 as the image because
		// it is added after the text.
		layoutWatchlist.setTag(_WATCHLIST_LAYOUT_TAG);
		
		// The holder rides on the image so the shared click listener can read and flip the current
		// state.
		imageViewAddRemoveDerivativeWatchlist.setTag(watchlistViewHolder);
		return layoutWatchlist;
	}
	
	private View CreateDocumentItem(final SnapshotDocument document)
	{
		View view = CreateButton(document.GetName());
		
		// The document is also attached as the view's tag; the click handler uses the captured
		// reference.
		view.setTag(document);
		
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				DocumentDownloadManager.DownloadPdf(getContext(), document.GetURL(), document.GetName());
			}
		});
		
		return view;
	}
	
	
	/**
	 * Plain Button variants; titles are upper-cased with the default locale.
	 */
	private Button CreateButton(int titleId)
	{
		return CreateButton(getContext().getResources().getString(titleId));
	}
	
	private Button CreateButton(String title)
	{
		Button button = new Button(getContext());
		button.setText(title.toUpperCase());
		LinearLayoutHelper.SetLayout(button, true, false, 0);
		LinearLayoutHelper.SetMargin(button, _width15dip, _width15dip, _width15dip, 0);
		
		return button;
	}
	
	private View CreateButton(int titleId, int imageResourceId)
	{
		return CreateButton(getContext().getResources().getString(titleId), imageResourceId);
	}
	
	/**
	 * Icon button built from a horizontal LinearLayout with an icon and a text. It borrows the
	 * platform button style's background, height, bottom padding and text size through
	 * EnsureButtonStyle.
	 */
	private View CreateButton(String title, int imageResourceId)
	{
		EnsureButtonStyle();
		
		LinearLayout button = new LinearLayout(getContext());
		button.setOrientation(LinearLayout.HORIZONTAL);
		button.setGravity(Gravity.CENTER);
		
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(imageResourceId);
		button.addView(imageView);
		
		TextView text = new TextView(getContext());
		text.setPadding(_width15dip, 0, 0, 0);
		text.setText(title.toUpperCase());
		TextAppearanceHelper.SetTypeFace(text);
		text.setTextColor(getResources().getColorStateList(R.color.button_text_color));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, _buttonTextSize);
		button.addView(text);
		
		LinearLayoutHelper.SetLayout(button, true, _buttonHeight, 0);
		LinearLayoutHelper.SetMargin(button, _width15dip, _width15dip, _width15dip, 0);
		button.setBackgroundResource(_buttonBackground);
		button.setPadding(0, 0, 0, _paddingBottom);
		
		return button;
	}
	
	/**
	 * Reads the button style once, using a zero background as the not-yet-read marker; if the
	 * style has no background, the attributes are read again on every call. Indices follow the
	 * array order: 0 text size, 1 background, 2 bottom padding, 3 height. Fallbacks are 45dip
	 * height, 2dip padding and 14 px text.
	 */
	private void EnsureButtonStyle()
	{
		if (_buttonBackground == 0)
		{
			TypedArray attributes = getContext().obtainStyledAttributes(null,
	    			new int[] { android.R.attr.textSize,
	    						android.R.attr.background,
	    						android.R.attr.paddingBottom,
	    						android.R.attr.height 
	    			}, android.R.attr.buttonStyle, R.style.ButtonStyleLight);
	    	
			_buttonBackground = attributes.getResourceId(1, 0);
			_buttonHeight = attributes.getDimensionPixelSize(3, _width15dip * 3);
			_paddingBottom = attributes.getDimensionPixelSize(2, _width2dip);
			_buttonTextSize = attributes.getDimensionPixelSize(0, 14);
			
			attributes.recycle();
	    }
	}
	
	/**
	 * The ISIN and WKN items are centered side by side. Either may be null when its identifier is
	 * empty, and the WKN gets a 10dip left margin only when an ISIN item sits before it.
	 */
	private View CreateCopyISINandWKN()
	{
		LinearLayout layoutISIN = CreateCopyItem("ISIN:", GetDerivative().GetISIN(), R.string.isin_copy_to_clipboard);
		LinearLayout layoutWKN = CreateCopyItem("WKN:", GetDerivative().GetWKN(), R.string.wkn_copy_to_clipboard);
		
		LinearLayout layoutCopy = new LinearLayout(getContext());
		layoutCopy.setGravity(Gravity.CENTER);
		LinearLayoutHelper.SetLayout(layoutCopy, true, false, 0);
		LinearLayoutHelper.SetMargin(layoutCopy, _width15dip, _width15dip, _width15dip, 0);
		
		if (layoutISIN != null)
			layoutCopy.addView(layoutISIN);
		
		if (layoutWKN != null)
		{
			if (layoutISIN != null)
			{
				// add margin left
				LinearLayoutHelper.SetMargin(layoutWKN, _width10dip, 0, 0, 0);
			}
			
			layoutCopy.addView(layoutWKN);
		}
		
		return layoutCopy;
	}
	
	/**
	 * Returns null for an empty identifier so the caller can leave the item out. The tappable item
	 * is built from label, value and copy icon.
	 */
	private LinearLayout CreateCopyItem(String label, final String identifier, final int copyMessageResource)
	{
		LinearLayout layout = null;
		
		if (!StringHelper.StringIsNullOrEmpty(identifier))
		{
			layout = new LinearLayout(getContext());
			layout.setBackgroundResource(R.drawable.clickable_layout_background);
			LinearLayoutHelper.SetLayout(layout, false, false, 0);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView textViewLabel = new TextView(getContext());
			textViewLabel.setText(label);
			TextAppearanceHelper.SetTextAppearance(textViewLabel, R.style.IdCopyTextAppearance);
			layout.addView(textViewLabel);
			
			TextView textViewIdentifier = new TextView(getContext());
			textViewIdentifier.setText(identifier);
			TextAppearanceHelper.SetTextAppearance(textViewIdentifier, R.style.IdCopyTextAppearance);
			LinearLayoutHelper.SetLayout(textViewIdentifier, false, false, 0);
			LinearLayoutHelper.SetMargin(textViewIdentifier, _width5dip, 0, _width5dip, 0);
			layout.addView(textViewIdentifier);
			
			ImageView copyIcon = new ImageView(getContext());
			copyIcon.setImageResource(R.drawable.copy_to_clipboard_icon);
			LinearLayoutHelper.SetLayout(copyIcon, _width15dip, _width15dip, 0);
			layout.addView(copyIcon);
			
			final String strLabel = label;
			
			layout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Copying is guarded by the current derivative having an ISIN, even for the
					// WKN item; the copied text is the identifier captured when the item was
					// built.
					if (GetDerivative() != null && !StringHelper.StringIsNullOrEmpty(GetDerivative().GetISIN()))
					{
						DialogHelper.CopyToClipboard(getContext(), identifier, strLabel, copyMessageResource);
					}
				}
			});
		}
		
		return layout;
	}
	
	/**
	 * Opens the derivative type table for the current derivative, passing the type as its enum
	 * ordinal plus the type name. The receiving screen must map the ordinal back to the same enum.
	 * The static IsNewStart flag is cleared before the activity starts.
	 */
	private OnClickListener derivativeTypeInfoOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			TradersBoxEnumAndConstant.IsNewStart = false;
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setClassName(getContext(), DerivativeTypeInfoTableActivity.class.getName());
			intent.putExtra("DerivativeTypeID", GetDerivative().GetDerivativeType().ordinal());
			intent.putExtra("DerivativeTypeName", GetDerivative().GetDerivativeTypeName());
			
			getContext().startActivity(intent);
		}
	};
	
	/**
	 * Toggles the watchlist entry for the current instrument, using the same key rule as
	 * CreateViewWatchlist. Removal always updates the toggle, but notifies change listeners only
	 * for products. A product is added, and the toggle flipped, only when AddToWatchlist reports
	 * success. An underlying id is added and flipped unconditionally, without notifying listeners.
	 */
	private OnClickListener onAddRemoveDerivativeWatchlistClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			WatchlistViewHolder watchlistViewHolder = (WatchlistViewHolder) view.getTag();
			
			boolean isProduct = GetDerivative() != null;
			
			String instrumentId;
			if (isProduct)
				instrumentId = GetDerivative().GetISIN();
			else
				instrumentId = GetUnderlying().GetID() + "";
			
			if (watchlistViewHolder.isInWatchlist)
			{
				WatchlistDataManager.RemoveFromWatchlistByInstrumentId(getContext(), instrumentId, isProduct);
				
				UpdateWatchlistHolder(view, watchlistViewHolder, false);
				
				if (isProduct)
				{
					WatchlistDataManager.CallWatchlistChangeListeners(instrumentId, false);
				}
			}
			else
			{
				if (isProduct)
				{
					if (WatchlistDataManager.AddToWatchlist(getContext(), GetDerivative(), true))
					{
						TrackingManager.Track(getContext(), "AddToWatchlist", "Derivative", GetDerivative().GetISIN());
						UpdateWatchlistHolder(view, watchlistViewHolder, true);
						
						WatchlistDataManager.CallWatchlistChangeListeners(instrumentId, true);
					}
				}
				else
				{
					WatchlistDataManager.AddInstrumentIdToWatchlist(getContext(), instrumentId, true);
					TrackingManager.Track(getContext(), "AddToWatchlist", "Underlying", GetUnderlying().GetFullNameOriginal());
					UpdateWatchlistHolder(view, watchlistViewHolder, true);
				}
			}
		}
	};
	
	private View CreateChart()
	{
		// Uses the shared component width so the chart matches the table blocks in either
		// orientation.
		ChartTabs chartTabs = new ChartTabs(getContext(), _componentWidth, GetDerivative(), GetUnderlying());
		
		LinearLayoutHelper.SetLayout(chartTabs, true, false, 0);
		LinearLayoutHelper.SetMargin(chartTabs, _width15dip, _width15dip, _width15dip, 0);
		
		// A derivative's chart ends its block, so it gets bottom padding; for an underlying the
		// OHLC rows follow directly.
		if(GetUnderlying() == null)
			chartTabs.setPadding(0, 0, 0, _width15dip);
		
		// Selects the first tab at creation; UpdateIntradayChart later re-applies this same index.
		chartTabs.SetSelectedIndex(0);
		
		chartTabs.setTag(_CHART_TAG);
		
		return chartTabs;
	}
	
	/**
	 * Builds one titled two-column table from a snapshot table. The label column is half the
	 * component width minus 10dip, and the value column is exactly half. With a 990 px width at
	 * density 3, for example, that gives 465 px and 495 px. Each row must hold at least two
	 * strings: the label and the value.
	 */
	private View CreateBasisDataView(SnapshotTable treeEntity)
	{
		if (treeEntity == null) 
			return null;
		
		TextView textViewHeader = new TextView(getContext());
		textViewHeader.setText(treeEntity.GetName());
		TextAppearanceHelper.SetTextAppearance(textViewHeader, false, 20);
		textViewHeader.setPadding(_width15dip, 0, 0, _width15dip * 2);
		
		TableRow headerTableRow = new TableRow(getContext());
		headerTableRow.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		headerTableRow.addView(textViewHeader);
		
		TableLayout tableLayout = new TableLayout(getContext());
		LinearLayoutHelper.SetLayout(tableLayout, true, false, 0);
		tableLayout.addView(headerTableRow);
		
		int columnLabelWidth = (_componentWidth / 2) - (_width5dip * 2);
		int columnValueWidth = (_componentWidth / 2);
		
		// One LayoutParams instance per column is shared by every row of this table.
		TableRow.LayoutParams columnLabelLayoutParams = new TableRow.LayoutParams(columnLabelWidth, TableRow.LayoutParams.WRAP_CONTENT);
		TableRow.LayoutParams columnValueLayoutParams = new TableRow.LayoutParams(columnValueWidth, TableRow.LayoutParams.WRAP_CONTENT);

		int i = 0;
		// i tracks the row position so the last row can be recognised and left without a
		// separator.
		for (String[] row : treeEntity.GetRows())
		{
			TextView textLabel = new TextView(getContext());
			textLabel.setText(row[0]);
			textLabel.setLayoutParams(columnLabelLayoutParams);
			
			TextView textValue = new TextView(getContext());
			textValue.setText(row[1]);
			textValue.setGravity(Gravity.RIGHT);
			textValue.setLayoutParams(columnValueLayoutParams);
			textValue.setPadding(_width5dip, 0, 0, 0);
			
			TableRow tableRow = new TableRow(getContext());
			tableRow.addView(textLabel);
			tableRow.addView(textValue);
			tableRow.setGravity(Gravity.CENTER_VERTICAL);
			
			// every row but the last gets the separator background
			if (i < treeEntity.GetRows().size() - 1)
				tableRow.setBackgroundResource(_tableRowBackground);
			tableRow.setPadding(_width15dip, _width15dip, _width15dip, _width15dip);
			
			tableLayout.addView(tableRow);
			i++;
		}
		
		tableLayout.setPadding(0, _width15dip, 0, _width15dip);
		
		LinearLayoutHelper.SetLayout(tableLayout, true, false, 0);
		LinearLayoutHelper.SetMargin(tableLayout, 0, _width15dip, 0, 0);
		
		tableLayout.setBackgroundResource(_blockBackground);
		
		return tableLayout;
	}
	
	/**
	 * Keeps the toggle image and its label together with the state they currently show.
	 */
	private class WatchlistViewHolder
	{
		public ImageView image;
		public TextView textView;
		public boolean isInWatchlist;
	}
	
	/**
	 * Lets the screen rotate once there is content to show, meaning a derivative or an underlying
	 * with a snapshot; otherwise it locks portrait. The context must be an Activity because of the
	 * cast.
	 */
	public void ChangeScreenOrientation()
	{
		if (GetDerivative() != null || (GetUnderlying() != null && GetSnapshot() != null))
			((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Syncs the toggle when the watchlist changes elsewhere. It returns early if the change is not
	 * for the current derivative's ISIN, if the watchlist row has not been built, or if the holder
	 * already shows the requested state. Underlyings never match because a derivative is required.
	 */
	public void ProductAddOrRemove(String instrumentId, boolean isInWatchlist)
	{
		if (GetDerivative() == null || !instrumentId.equals(GetDerivative().GetISIN()))
			return;
		
		ViewGroup watchlistLayout = (ViewGroup) findViewWithTag(_WATCHLIST_LAYOUT_TAG);
		
		if (watchlistLayout == null)
			return;
		
		// Index 1 is the toggle image, since CreateViewWatchlist adds the text first.
		View view = watchlistLayout.getChildAt(1);
		
		if (view == null)
			return;
		
		WatchlistViewHolder watchlistViewHolder = (WatchlistViewHolder)view.getTag();
		
		if (watchlistViewHolder == null || watchlistViewHolder.isInWatchlist == isInWatchlist)
			return;
		
		UpdateWatchlistHolder(view, watchlistViewHolder, isInWatchlist);
	}
	
	/**
	 * Sets the holder's flag and then the matching icon and label, so the three always agree. The
	 * holder is reattached to the view it came from.
	 */
	private void UpdateWatchlistHolder(View view, WatchlistViewHolder watchlistViewHolder, boolean isInWatchlist)
	{
		watchlistViewHolder.isInWatchlist = isInWatchlist;
		
		watchlistViewHolder.image.setImageResource(isInWatchlist ? _toggleOn : _toggleOff);
		watchlistViewHolder.textView.setText(isInWatchlist ? R.string.remove_from_watchlist : R.string.add_to_watchlist);
		
		view.setTag(watchlistViewHolder);
	}
}
