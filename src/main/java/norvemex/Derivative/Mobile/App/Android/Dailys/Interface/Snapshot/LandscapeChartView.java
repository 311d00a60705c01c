/*
 * Builds a landscape chart screen with three bands: a header with the instrument name, bid and ask
 * push views, change figures and an OHLC block; a chart in the middle; and a bar of period and
 * chart type tabs at the bottom. SetInstrument fills the header from a derivative, or from an
 * underlying when no derivative is given, and wires the push views to a quote stream. It reloads
 * the chart when the instrument or its tradability changed or more than ten minutes passed since
 * the previous call. Each bid push runs through SetChange, which refreshes the change figures and,
 * for a displayed intraday mountain chart, sends the quote into the chart's web view by
 * JavaScript. Tab clicks map to ChartPeriod and ChartType ordinals and reload the chart; the
 * period tab may omit the first period, so its index is shifted by that offset.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextViewChangeListener;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartPeriod;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Snapshot;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomPushTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PerformanceTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class LandscapeChartView extends RelativeLayout
{
	
	/**
	 * Holds the four OHLC text views; the holder is stored as the tag of _layoutOHLC so
	 * SetInstrument can reach them without extra fields.
	 */
	private class OhlcHolder 
	{
		TextView open;
		TextView high;
		TextView low;
		TextView close;
	}

	/**
	 * Shown by a push view whose value is null.
	 */
	private static final String _emptyDataString = "-";
	/**
	 * Count of all ChartPeriod constants; set in the static block and compared with the period
	 * tab's child count to get how many periods the tab leaves out.
	 */
	private static int _totalNumberOfPeriods;
	/**
	 * Lazily built static cache of all period names in ordinal order, shared by every instance;
	 * GetChartPeriods returns subList views of it.
	 */
	private static List<String> _chartPeriods;
	/**
	 * View IDs used by the RelativeLayout BELOW and ABOVE rules that place the chart between the
	 * header and the button bar.
	 */
	private static final int _LAYOUT_BUTTONS_ID = 100;
	private static final int _LAYOUT_QUOTESTREAM_ID = 200;
	private static final int _LAYOUT_OHLC_ID = 300;
	
	private ChartViewTabs _chartTypesTab;
	private ChartViewTabs _chartPeriodsTab;
	private Underlying _underlying;
	private Derivative _derivative;
	private TextView _textViewName;
	private CustomPushTextView _textViewBid;
	private CustomPushTextView _textViewAsk;
	private PerformanceTextView _textViewChangeAbsolute;
	private PerformanceTextView _textViewChangePercent;
	private ExtendedChartView _extendedChartView;
	/**
	 * UTC time of the previous SetInstrument call; drives the ten-minute reload rule.
	 */
	private GregorianCalendar _lastRefresh;
	private LinearLayout _layoutOHLC;
	private boolean _inDisplay = false;
	/**
	 * Guards _lastQuoteTime so two pushes cannot both pass the newer-time check.
	 */
	private Object _lockObject = new Object();
	/**
	 * Milliseconds of the last quote sent into the chart web view; it only increases.
	 */
	private long _lastQuoteTime;
	private ChartPeriod _currentChartPeriod;
	private ChartType _currentChartType;
	/**
	 * Last known tradability of the derivative; a change forces a chart reload, and a false value
	 * keeps derivative prices hidden in TogglePrice.
	 */
	private boolean _productTradable = true;
	/**
	 * Zero means not computed yet; GetChartWidth and GetChartHeight fill these on first use.
	 */
	private int _chartWidth;
	private int _chartHeight;
	
	static
	{
		_totalNumberOfPeriods = ChartPeriod.values().length;
	}
	/**
	 * Chart type icons, which must follow ChartType ordinal order, because ChangeType uses the
	 * selected tab index as the ordinal.
	 */
	private static int[] _tabImages = new int[] 
    { 
    	R.drawable.icon_linear_chart, R.drawable.icon_ohlc_chart, R.drawable.icon_candlestick_chart 
    };
	private static int[] _activeTabImages = new int[] 
	{ 
		R.drawable.icon_linear_chart_pressed, R.drawable.icon_ohlc_chart_pressed, R.drawable.icon_candlestick_chart_pressed 
	};
	
	/**
	 * Builds the full layout once; the name and prices stay empty until SetInstrument is called.
	 */
	@SuppressLint("NewApi")
	public LandscapeChartView(Context context)
	{
		super(context);
		
		this.setBackgroundResource(ViewHelper.GetListBackgroundResource(context));
		
		// Margin is 10dp and padding 15dp, so the header is margin * 4 = 40dp high.
		int margin = UIHelper.getInstance().getDipInPixel(10);
		int padding = UIHelper.getInstance().getDipInPixel(15);
		
		RelativeLayout layoutQuotestream = new RelativeLayout(context);
		layoutQuotestream.setId(_LAYOUT_QUOTESTREAM_ID);
		layoutQuotestream.setPadding(padding, 0, padding, 0);
		RelativeLayoutHelper.SetLayout(layoutQuotestream, LayoutParams.MATCH_PARENT, margin * 4);
		
		LinearLayout layoutQuote = new LinearLayout(context);
		layoutQuote.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayoutHelper.SetLayout(layoutQuote, false, false);
		// The quote row is pinned left and the OHLC block right within the header.
		RelativeLayoutHelper.AddLayoutRule(layoutQuote, RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayoutHelper.AddLayoutRule(layoutQuote, RelativeLayout.CENTER_VERTICAL);
		
		
		layoutQuotestream.addView(layoutQuote);
		
		//title
		this._textViewName = new TextView(context);
		this._textViewName.setPadding(0, 0, margin, 0);
		TextAppearanceHelper.SetTextAppearance(_textViewName,
		        ViewHelper.GetInstrumentNameTextAppearance(context));
		layoutQuote.addView(_textViewName);
		
		//bid
		this._textViewBid = ViewHelper.CreateCustomPushTextView(context);
		
		TextAppearanceHelper.SetTextAppearance(_textViewBid,
                ViewHelper.GetPriceTextAppearance(context));
		
		LinearLayoutHelper.SetLayout(_textViewBid, false, false, 0);
		
		if(_underlying != null && !StringHelper.StringIsNullOrEmpty(_underlying.GetFormat()))
		{
			_textViewBid.SetDecimalFormat(_underlying.GetFormat());
		}
		else
		{
			_textViewBid.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
		}
		
		_textViewBid.SetDataIndex(0);
		// Each bid push passes the new value and its quote time from DateHelper.GetQuoteTimeUtc to
		// SetChange, so the change figures and the intraday chart follow the bid.
		_textViewBid.AddChangeListener(new PushTextViewChangeListener()
		{
			@Override
			public void OnChange(String realtimeIdentifier, BigDecimal oldValue, BigDecimal newValue, Long quoteTime)
			{
				SetChange(newValue, DateHelper.GetQuoteTimeUtc(realtimeIdentifier, quoteTime), false);
			}
		});
		
		layoutQuote.addView(_textViewBid);

		//ask pushtextview
		_textViewAsk = ViewHelper.CreateCustomPushTextView(context);
		_textViewAsk.setPadding(margin, 0, 0, 0);
		_textViewAsk.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
		
		LinearLayoutHelper.SetLayout(_textViewAsk, false, false, 0);

		// The bid uses data index 0 and the ask index 1 of the same QuoteStreamInstrument set in
		// SetRealtimeIdentifier.
		_textViewAsk.SetDataIndex(1);
			TextAppearanceHelper.SetTextAppearance(_textViewAsk,
	                ViewHelper.GetPriceTextAppearance(context));

		layoutQuote.addView(_textViewAsk);

		

		LinearLayout layoutChange = new LinearLayout(context);
		layoutChange.setOrientation(LinearLayout.HORIZONTAL);
		layoutChange.setPadding(margin, 0, 0, 0);
		layoutQuote.addView(layoutChange);
		
		//absolute change
		_textViewChangeAbsolute = new PerformanceTextView(getContext(), true); 
		
		LinearLayoutHelper.SetLayout(_textViewChangeAbsolute, false, false, 0);
		LinearLayoutHelper.SetMargin(_textViewChangeAbsolute, 0, 0, margin, 0);
		layoutChange.addView(_textViewChangeAbsolute);
		
		//percent change
		_textViewChangePercent = new PerformanceTextView(getContext());
		_textViewChangePercent.setGravity(Gravity.RIGHT);
		layoutChange.addView(_textViewChangePercent);
		
		_layoutOHLC = new LinearLayout(context);
		RelativeLayoutHelper.SetLayout(_layoutOHLC, false, false);
		_layoutOHLC.setId(_LAYOUT_OHLC_ID);
		RelativeLayoutHelper.AddLayoutRule(_layoutOHLC, RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayoutHelper.AddLayoutRule(_layoutOHLC, RelativeLayout.CENTER_VERTICAL);
		layoutQuotestream.addView(_layoutOHLC);
		
		// Open and low stack in the left column and high and close in the right, so the block
		// reads O and H on top, L and C below.
		LinearLayout layoutOC = new LinearLayout(context);
		layoutOC.setOrientation(LinearLayout.VERTICAL);
		layoutOC.setPadding(0, 0, margin / 2, 0);
		_layoutOHLC.addView(layoutOC);
		
		TextView open = new TextView(context);
		TextAppearanceHelper.SetTextAppearance(open, false, 12);
		layoutOC.addView(open);
		
		TextView low = new TextView(context);
		TextAppearanceHelper.SetTextAppearance(low, false, 12);
		layoutOC.addView(low);
		
		LinearLayout layoutHL = new LinearLayout(context);
		layoutHL.setOrientation(LinearLayout.VERTICAL);
		_layoutOHLC.addView(layoutHL);
		
		TextView high = new TextView(context);
		TextAppearanceHelper.SetTextAppearance(high, false, 12);
		layoutHL.addView(high);
		
		TextView close = new TextView(context);
		TextAppearanceHelper.SetTextAppearance(close, false, 12);
		layoutHL.addView(close);
		
		OhlcHolder ohlcHolder = new OhlcHolder();
		ohlcHolder.open = open;
		ohlcHolder.high = high;
		ohlcHolder.low = low;
		ohlcHolder.close = close;
		_layoutOHLC.setTag(ohlcHolder);
		
		addView(layoutQuotestream);

		//the chart 
		_extendedChartView = new ExtendedChartView(context); 
		RelativeLayoutHelper.SetLayout(_extendedChartView, true, true);
		// The chart fills the space between header and button bar, so both of those views need the
		// IDs these rules name.
		RelativeLayoutHelper.AddLayoutRule(_extendedChartView, RelativeLayout.BELOW, _LAYOUT_QUOTESTREAM_ID);
		RelativeLayoutHelper.AddLayoutRule(_extendedChartView, RelativeLayout.ABOVE, _LAYOUT_BUTTONS_ID);
		_extendedChartView.SetDerivative(_derivative);
		_extendedChartView.SetUnderlying(_underlying);
		addView(_extendedChartView);
		
		// Button bar height is 2 * (15 + 10) = 50dp in pixels.
		int buttonsLayoutHeight = (padding + margin) * 2;
		// Type tab width is a third of the display's long side after both paddings and one margin;
		// the period tab gets twice that. Example at 3 px per dp on a 1920 px side: (1920 - 90 -
		// 30) / 3 = 600, period tab 1200.
		int tabWidthType = (GetViewWidth() - (padding * 2) - margin) / 3;
		
		LinearLayout layoutButtons = new LinearLayout(context);
		layoutButtons.setId(_LAYOUT_BUTTONS_ID);
		layoutButtons.setGravity(Gravity.CENTER);
		layoutButtons.setPadding(padding, 0, padding, 0);
		
		RelativeLayoutHelper.SetLayout(layoutButtons, LayoutParams.MATCH_PARENT, buttonsLayoutHeight);
		RelativeLayoutHelper.AddLayoutRule(layoutButtons, RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Built with the full period list here; SetInstrument may rebuild it shorter.
		CreateChartPeriodTab(true, tabWidthType * 2);
		
		LinearLayoutHelper.SetLayout(_chartPeriodsTab, 0, false, 1);
		layoutButtons.addView(_chartPeriodsTab);
		// Selects without firing the listener, so no chart loads before an instrument is set.
		_chartPeriodsTab.SetSelectedIndexWithNoEvent(0);
		
		_chartTypesTab = new ChartViewTabs(context, null, _tabImages, _activeTabImages,
		        tabWidthType, false);
		
		_chartTypesTab.setOnSelectedIndexChangedListener(new ChartViewTabs.OnSelectedIndexChangedListener()
		{
			@Override
			public void onSelectedIndexChanged(int selectedIndex)
			{
				ChangeType(selectedIndex);
			}
		});
		_chartTypesTab.SetSelectedIndexWithNoEvent(0);
		LinearLayoutHelper.SetLayout(_chartTypesTab, false, false, 0);
		LinearLayoutHelper.SetMargin(_chartTypesTab, padding, 0, 0, 0);
		layoutButtons.addView(_chartTypesTab);
		
		addView(layoutButtons);

	}
	
	/**
	 * Skips the first ChartPeriod when productTradable is false. The result is a subList view of
	 * the static cache, so writes to it change the cache for all instances.
	 */
	private List<String> GetChartPeriods(boolean productTradable) 
	{
		int startIndex = productTradable ? 0 : 1;
		if(_chartPeriods == null)
		{
			_chartPeriods = new ArrayList<String>();
			for (int index = 0; index < ChartPeriod.values().length; index++)
			{
				_chartPeriods.add(ChartPeriod.values()[index].toString());
			}
		}
		
		return _chartPeriods.subList(startIndex, _chartPeriods.size());
	}

	/**
	 * A non-null derivative takes precedence over the underlying. A new instrument is detected by
	 * ISIN for derivatives and by ID for underlyings. On the underlying path the snapshot is read,
	 * so it must not be null there. Passing both as null sets both fields to null and leaves the
	 * header as it was.
	 */
	public void SetInstrument(Derivative derivative, Underlying underlying, Snapshot snapshot)
	{
		Boolean newInstrumentSetted = false;
		boolean productTradable = true;

		if (derivative != null)
		{
			// A matching ISIN counts as the same instrument only when a derivative was already
			// shown.
			if (_derivative != null && _derivative.GetISIN().equals(derivative.GetISIN()))
			{
				
			}
			else
			{
				newInstrumentSetted = true;
			}
		}
		else if (underlying != null)
		{
			// Counts as the same only when that underlying was shown on its own, without a
			// derivative.
			if (_derivative == null && _underlying != null && _underlying.GetID() == underlying.GetID())
			{

			}
			else
			{
				newInstrumentSetted = true;
			}
		}
		_derivative = derivative;
		_underlying = underlying;
		_extendedChartView.SetDerivative(_derivative);
		_extendedChartView.SetUnderlying(_underlying);
		// Lets SetChange push quotes into the chart; nothing in this class sets it back to false.
		SetInDisplay(true);

		if (this._derivative != null)
		{
			this._textViewName.setText(TextAppearanceHelper.toSuperscript(_derivative
			        .GetFullName()));
			// Clears the currency suffix and restores the default format that an earlier
			// underlying may have set.
			this._textViewBid.SetSuffix("");
			this._textViewBid.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
			this.SetPushTextViewValue(this._textViewBid, this._derivative.GetBid(), true);
			this.SetPushTextViewValue(this._textViewAsk, this._derivative.GetAsk(), true);
			_textViewAsk.setVisibility(View.VISIBLE);
			// set the price and percentage change
			this.SetChange(this._derivative.GetBid(), null, true);

			_layoutOHLC.setVisibility(View.GONE);
			_textViewName.setMaxWidth(ViewHelper.GetScreenHeight() / 2);
			
			// A tradability change forces a reload even for the same ISIN, because the period list
			// differs.
			productTradable = DerivativeDataManager.ProductTradeable(getContext(), _derivative);
			if(_productTradable != productTradable)
			{
				_productTradable = productTradable;
				newInstrumentSetted = true;
			}
			_chartTypesTab.setVisibility(View.VISIBLE);
		}
		else if (this._underlying != null)
		{
			this._textViewName.setText(TradersBoxEnumAndConstant.GetRealtimeUnderlyingName(_underlying));
			this._textViewBid.SetSuffix(_underlying.GetCurrencyText());
			this.SetPushTextViewValue(this._textViewBid, this._underlying.GetPrice(), true);
			_textViewAsk.setVisibility(View.GONE);
			// set the price and percentage change
			this.SetChange(this._underlying.GetPrice(), null, true);

			_layoutOHLC.setVisibility(View.VISIBLE);
			
			OhlcHolder ohlcHolder = (OhlcHolder) _layoutOHLC.getTag();
			ohlcHolder.open.setText("O: " + snapshot.GetOHLCPriceString(snapshot.Open, _underlying.GetCurrencyText()));
			ohlcHolder.high.setText("H: " + snapshot.GetOHLCPriceString(snapshot.High, _underlying.GetCurrencyText()));
			ohlcHolder.low.setText("L: " + snapshot.GetOHLCPriceString(snapshot.Low, _underlying.GetCurrencyText()));
			ohlcHolder.close.setText("C: " + snapshot.GetOHLCPriceString(snapshot.Close, _underlying.GetCurrencyText()));
			
			// A combined name and bid text of 30 characters or more caps the name at 120dp,
			// otherwise at 250dp; for example 22 + 12 = 34 gives 120dp.
			int total = _textViewName.getText().length() + _textViewBid.getText().length();
			_textViewName.setMaxWidth(total >= 30 ? UIHelper.getInstance().getDipInPixel(120) : UIHelper.getInstance().getDipInPixel(250));
			
			if (!StringHelper.StringIsNullOrEmpty(_underlying.GetFormat()))
			{
				_textViewBid.SetDecimalFormat(this._underlying.GetFormat());
			}
			else
			{
				_textViewBid.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
			}
			
			// Matches the ID wrapped in commas, so the stored string needs commas on both sides of
			// each ID; ",12,34," matches ID 34 but not ID 3. A match hides the chart type tab.
			String noOHLC = DictionaryStorageHelper.GetNoOhlcInstruments(getContext());
			if(noOHLC != null && noOHLC.contains("," + _underlying.GetID() + ","))
			{
				_chartTypesTab.setVisibility(View.GONE);
			}
			else 
			{
				_chartTypesTab.setVisibility(View.VISIBLE);
			}
		}

		// On the underlying path productTradable stays true, so the underlying stream is wired
		// whenever it has an identifier.
		SetRealtimeIdentifier(productTradable);

		// the chart is only reloaded if the instrument (or its tradability)
		// has changed, or if it hasn't been refreshed in the last 10 minutes

		boolean reloadChart = false;

		if (_lastRefresh == null)
		{
			reloadChart = true;
		}

		GregorianCalendar now = (GregorianCalendar)GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
	
		if (_lastRefresh != null)
		{
			// 600000 ms is ten minutes.
			if ((GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - _lastRefresh.getTimeInMillis()) > 600000)
			{
				reloadChart = true;
			}
		}
		
		// Updated on every call, even without a reload, so the ten minutes count from the previous
		// call, not the previous reload.
		_lastRefresh = now;
		
		// A reload resets the period to intraday when tradable or one week when not, and the type
		// to mountain.
		if (newInstrumentSetted || reloadChart)
		{
			if(productTradable)
			{
				// The child count tells whether the tab holds the full list or the one-shorter
				// list built for non-tradable products; only a mismatch rebuilds it.
				if(_chartPeriodsTab.getChildCount() < 6)
				{
					RecreateChartPeriodTab(productTradable);
				}
				SetCurrentChartPeriod(ChartPeriod.intraday);
			}
			else 
			{
				if(_chartPeriodsTab.getChildCount() > 5)
				{
					RecreateChartPeriodTab(productTradable);
				}
				SetCurrentChartPeriod(ChartPeriod.oneweek);
			}
			SetCurrentChartType(ChartType.mountain);
			
			_extendedChartView.LoadChart(_currentChartPeriod, ChartType.mountain, GetChartWidth(), GetChartHeight());
		}
	}
	
	/**
	 * first=true is the initial fill from snapshot data. Later calls come from pushes.
	 * previousPrice is the derivative's previous bid when a derivative is set, else the underlying's close.
	 */
	private void SetChange(BigDecimal newValue, Long quoteTime, boolean first)
	{
		BigDecimal previousPrice = null;
		boolean isDerivative = false;

		if (_derivative != null)
		{
			previousPrice = _derivative.GetPreviousDayBid();
			isDerivative = true;
		}
		else if (_underlying != null)
		{
			previousPrice = _underlying.GetPriceDayClosed();
		}
		
		// Pushes always show the price first; on the first fill visibility depends on whether
		// performance can be shown.
		if(!first)
		{
			TogglePrice(isDerivative, true);
		}

		// When performance cannot be shown, both change views show loading text, and on the first
		// fill the prices are hidden.
		if (UnderlyingDataManager.IsSafeToDisplayPerformance())
		{
			BigDecimal changeAbsoluteValue = UnderlyingDataManager.CalculateChangeAbsolute(previousPrice, newValue);
			this._textViewChangeAbsolute.SetValue(changeAbsoluteValue, first);

			BigDecimal changePercentValue = UnderlyingDataManager.CalculateChangePercent(previousPrice, newValue);
			this._textViewChangePercent.SetValue(changePercentValue, first);
			
			if(first)
			{
				TogglePrice(isDerivative, true);
			}
		}
		else
		{
			this._textViewChangeAbsolute.SetLoadingText();
			this._textViewChangePercent.SetLoadingText();
			if(first)
			{
				TogglePrice(isDerivative, false);
			}
		}

		// The initial fill has no quote time, so the current UTC time is used.
		if(quoteTime == null)
			quoteTime = DateHelper.GetCurrentTime("UTC").getTimeInMillis();
		
		if(IsInDisplay() && quoteTime != null && newValue != null)
		{
			// Only the intraday mountain chart takes live points; other charts are left unchanged.
			if(_currentChartPeriod == ChartPeriod.intraday && _currentChartType == ChartType.mountain)
			{
				synchronized (_lockObject)
				{
					// Quotes not newer than the last one sent are dropped. _lastQuoteTime advances
					// only after a call into a loaded web view, so quotes that arrive before
					// loading are skipped without advancing it.
					if(_lastQuoteTime < quoteTime)
					{
						if (_extendedChartView.GetWebView().WebViewLoaded())
						{
							Logger.Log(this, "javascript:pushData('" + quoteTime + "', " + newValue + ");");
							_extendedChartView.GetWebView().loadUrl("javascript:pushData('" + quoteTime + "', " + newValue + ");");
							_lastQuoteTime = quoteTime;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Derivative prices show only while tradable, and both bid and ask switch together; an
	 * underlying toggles the bid alone. INVISIBLE keeps their layout space.
	 */
	private void TogglePrice(boolean isDerivative, boolean show)
	{
		if(isDerivative)
		{
			ToggleProductPrice(_productTradable && show);
		}
		else 
		{
			ToggleUnderlyingPrice(show);
		}
	}
	private void ToggleUnderlyingPrice(boolean show)
	{
		_textViewBid.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

	}
	private void ToggleProductPrice(boolean show)
	{
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		_textViewBid.setVisibility(visibility);
		_textViewAsk.setVisibility(visibility);
	}

	/**
	 * first resets the view before setting the value; a null value shows the dash.
	 */
	private void SetPushTextViewValue(CustomPushTextView pushTextView, BigDecimal value, boolean first)
	{
		if (first)
		{
			pushTextView.Reset();
		}

		if (value != null)
		{
			pushTextView.SetValueChangeColor(value);
		}
		else
		{
			pushTextView.setText(_emptyDataString);
		}
	}

	/**
	 * Clears both views' instruments first so neither keeps the previous one. The derivative
	 * stream is used only when tradable and it has an identifier; otherwise the underlying's
	 * stream feeds the bid alone.
	 */
	private void SetRealtimeIdentifier(boolean productTradable)
	{
		_textViewBid.SetInstrument(null);
		_textViewAsk.SetInstrument(null);

		if (_derivative != null && !StringHelper.StringIsNullOrEmpty(_derivative.GetRealtimeIdentifier()) && productTradable)
		{
			QuoteStreamInstrument quoteStreamInstrument = new QuoteStreamInstrument(_derivative.GetRealtimeIdentifier());
			_textViewBid.SetInstrument(quoteStreamInstrument);
			_textViewAsk.SetInstrument(quoteStreamInstrument);
		}
		else if (_underlying != null && !StringHelper.StringIsNullOrEmpty(_underlying.GetRealtimeIdentifier()))
		{
			QuoteStreamInstrument quoteStreamInstrument = _underlying.CreateQuoteStreamInstrument();
			_textViewBid.SetInstrument(quoteStreamInstrument);
		}
	}
	
	/**
	 * Shifts the tab index by the number of periods left out of the tab. Example: 6 periods and a
	 * tab of 5 children turn index 0 into ordinal 1. Reloads only if the period changed.
	 */
	private void ChangePeriod(int peridosIndex)
	{
		int index = peridosIndex + (_totalNumberOfPeriods - _chartPeriodsTab.getChildCount());
		if (_currentChartPeriod == null || _currentChartPeriod.ordinal() != index)
        {
	        _currentChartPeriod = ChartPeriod.values()[index];
	        _extendedChartView.
	        LoadChart(_currentChartPeriod, _currentChartType, GetChartWidth(), GetChartHeight());
        }
	}
	
	/**
	 * Here the tab index equals the ChartType ordinal directly.
	 */
	private void ChangeType(int chartTypeIndex)
	{
		if (_currentChartType == null || _currentChartType.ordinal() != chartTypeIndex)
		{
			_currentChartType = ChartType.values()[chartTypeIndex];
			_extendedChartView.LoadChart(_currentChartPeriod, _currentChartType, GetChartWidth(), GetChartHeight());
		}
	}
	
	private int GetChartWidth()
	{
		if (_chartWidth == 0)
		{
			_chartWidth = GetViewWidth();
		}

		return _chartWidth;
	}
	/**
	 * The longer display side, so the result does not depend on the current orientation.
	 */
	private int GetViewWidth()
	{
		return Math.max(UIHelper.getInstance().getDisplayWidth(), UIHelper.getInstance().getDisplayHeight());
	}
	
	private int GetChartHeight()
	{
		if (_chartHeight == 0)
		{
			// The shorter side minus 120dp for the header and button bar; at 3 px per dp, 1080 -
			// 360 = 720.
			_chartHeight = Math.min(UIHelper.getInstance().getDisplayWidth(), UIHelper.getInstance().getDisplayHeight()) - UIHelper.getInstance().getDipInPixel(120);
		}

		return _chartHeight;
	}
	
	/**
	 * The inverse of the ChangePeriod mapping; selecting without an event avoids a second chart
	 * load.
	 */
	private void SetCurrentChartPeriod(ChartPeriod chartPeriod)
	{
		_currentChartPeriod = chartPeriod;
		int selectedIndex = _currentChartPeriod.ordinal() - (_totalNumberOfPeriods - _chartPeriodsTab.getChildCount());
		_chartPeriodsTab.SetSelectedIndexWithNoEvent(selectedIndex);
	}
	
	private void SetCurrentChartType(ChartType chartType)
	{
		_currentChartType = chartType;
		_chartTypesTab.SetSelectedIndexWithNoEvent(_currentChartType.ordinal());
	}
	
	private void CreateChartPeriodTab(boolean productTradable, int chartTabWidth)
	{
		// The new tab's listener routes clicks to ChangePeriod.
		_chartPeriodsTab = new ChartViewTabs(getContext(), GetChartPeriods(productTradable), null, null, chartTabWidth, true);
		_chartPeriodsTab.setOnSelectedIndexChangedListener(new ChartViewTabs.OnSelectedIndexChangedListener()
		{
			@Override
			public void onSelectedIndexChanged(int selectedIndex)
			{
				ChangePeriod(selectedIndex);
			}
		});
	}
	
	private void RecreateChartPeriodTab(boolean productTradable)
	{
		// Two thirds of the long side after 70dp; at 3 px per dp on 1920 px, (1920 - 210) * 2 / 3
		// = 1140.
		int tabWidthPeriod = (GetViewWidth() - UIHelper.getInstance().getDipInPixel(70)) * 2 / 3;
		LinearLayout chartButtonsParent = (LinearLayout) _chartPeriodsTab.getParent();
		chartButtonsParent.removeView(_chartPeriodsTab);
		_chartPeriodsTab = null;
		CreateChartPeriodTab(productTradable, tabWidthPeriod);
		// Reinserted at index 0 so it stays left of the type tab.
		chartButtonsParent.addView(_chartPeriodsTab, 0);
	}
	
	public void SetInDisplay(boolean inDisplay)
	{
		_inDisplay = inDisplay;
	}
	public boolean IsInDisplay()
	{
		return _inDisplay;
	}
}
