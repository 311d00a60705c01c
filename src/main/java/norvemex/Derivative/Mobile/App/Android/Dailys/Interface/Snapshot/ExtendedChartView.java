/*
 * Shows a chart rendered by a remote chart server inside a web view, with a centred progress bar
 * and error text layered in the same RelativeLayout. Callers set a derivative or an underlying,
 * and LoadChart then builds a URL from the instrument, period, chart type, current theme, decimal
 * places and size and loads it. With neither instrument set, it shows an error instead. Each size
 * is kept twice: the requested pixels and the value converted by ChartResolutionManager for the
 * current resolution mode. The view registers as a resolution listener when constructed and
 * reloads its last chart when the mode flips, until RemoveHighResolutionChartListener unregisters
 * it.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartPeriod;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomWebView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ChartResolutionManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.GregorianCalendar;

public class ExtendedChartView extends RelativeLayout implements ChartResolutionManager.IChartResolutionListener {
    /**
     * The placeholders are filled in order: exchange code, instrument id, width, height, period
     * code, chart type and theme. The decimal-place parameter is appended afterwards.
     */
    private final static String _chartUrl = "https://chart-server.example/Chart/ExtendedChart?currentCulture=de-DE&codeExchange=%s&id=%s&width=%s&height=%s&timeSpan=%s&chartType=%s&theme=%s";

    /**
     * Underlyings not on the new feed keep the legacy exchange routing only while the current time
     * is not after this date.
     */
    private final static GregorianCalendar _switchDate = new GregorianCalendar(2021, 0, 1);

    private Derivative _derivative;
    private Underlying _underlying;

    private CustomWebView _webView;
    private ProgressBar _progressBar;
    private TextView _errorView;

    private ChartPeriod _chartPeriod;
    private ChartType _chartType;

    /**
     * The unconverted sizes are kept so they can be converted again when the resolution mode
     * changes.
     */
    private int _originalChartWidth;
    private int _originalChartHeight;

    private int _chartWidth;
    private int _chartHeight;

    private boolean _useHighResolutionChart;

    public CustomWebView GetWebView() {
        return _webView;
    }

    public int GetChartWidth() {
        return _chartWidth;
    }

    /**
     * Stores the raw width and the converted width. The converted value is the one that goes into
     * the URL.
     */
    public void SetChartWidth(int width) {
        _originalChartWidth = width;

        _chartWidth = ChartResolutionManager.GetConvertedSize(_useHighResolutionChart, width);
    }

    public int GetChartHeight() {
        return _chartHeight;
    }

    public void SetChartHeight(int height) {
        _originalChartHeight = height;

        _chartHeight = ChartResolutionManager.GetConvertedSize(_useHighResolutionChart,height);
    }

    public void SetDerivative(Derivative derivative) {
        _derivative = derivative;
    }

    public void SetUnderlying(Underlying underlying) {
        _underlying = underlying;
    }

    public void LoadChart(ChartPeriod chartPeriod, ChartType chartType, int chartWidth, int chartHeight) {
        SetChartWidth(chartWidth);
        SetChartHeight(chartHeight);

        LoadChart(chartPeriod, chartType);
    }

    /**
     * Remembers the period and type so onChartResolutionChanged can repeat the load. When both
     * instruments are set, the derivative wins because GetChartUrl checks it first.
     */
    public void LoadChart(ChartPeriod chartPeriod, ChartType chartType) {
        _chartPeriod = chartPeriod;
        _chartType = chartType;

        if (_underlying == null && _derivative == null) {
            ShowError(R.string.no_instrument);
        } else {
            String url = GetChartUrl(chartPeriod, chartType);

            // For a derivative that DerivativeDataManager reports as not tradeable, intraday and
            // one-week requests carry two extra flags.
            if (_derivative != null && (chartPeriod == ChartPeriod.intraday || chartPeriod == ChartPeriod.oneweek) && !DerivativeDataManager.ProductTradeable(getContext(), _derivative)) {
                url += "&isPdiProduct=true&isTradingClosed=true";
            }

            Logger.Log(this, url);

            _webView.LoadWebpage(url);
        }
    }

    /**
     * Hides both the progress bar and the web view so that only the message shows.
     */
    public void ShowError(int messageID) {
        _errorView.setText(messageID);
        _errorView.setVisibility(View.VISIBLE);

        _progressBar.setVisibility(View.GONE);
        _webView.setVisibility(View.GONE);
    }

    /**
     * Chooses the exchange code and instrument id. A derivative always uses its ISIN with a fixed
     * exchange code. An underlying uses either legacy exchange routing or the new-feed numeric id.
     */
    private String GetChartUrl(ChartPeriod chartPeriod, ChartType chartType) {
        String codeExchange;
        String instrumentID;

        if (_derivative != null) {
            // derivative charts are identified by ISIN
            if (chartPeriod == ChartPeriod.intraday) {
                codeExchange = GetIntradayExchangeByChartType("BNP", chartType);
            } else {
                codeExchange = "BNP";
            }

            instrumentID = _derivative.GetISIN();
        }
        else {
            GregorianCalendar now = new GregorianCalendar();

            // Legacy routing applies only when the underlying is not on the new feed and the
            // current time is not after _switchDate; otherwise the new-feed branch below is used.
            if (!_underlying.IsNewFeed() && !now.after(_switchDate)) { // legacy
                if (chartPeriod == ChartPeriod.intraday) {
                    // Intraday precedence: the identifier checked first, then a realtime
                    // identifier with the calculated prefix, then a non-empty valor, and finally
                    // the RIC.
                    if (!StringHelper.StringIsNullOrEmpty(_underlying.GetOlsenIdentifier())) {
                        codeExchange = GetIntradayExchangeByChartType("Olsen", chartType);
                        instrumentID = GetUnderlyingIdentifer(_underlying.GetOlsenIdentifier(), _underlying.GetRic());
                    }
                    else if (IsCalculatedExchange(_underlying.GetRealtimeIdentifier())) {
                        codeExchange = GetIntradayExchangeByChartType("Calculated", chartType);
                        instrumentID = GetUnderlyingIdentifer(_underlying.GetValor(), _underlying.GetValor());
                    }
                    else if (!StringHelper.StringIsNullOrEmpty(_underlying.GetValor())) {
                        codeExchange = GetIntradayExchangeByChartType("Stuttgart", chartType);
                        instrumentID = GetUnderlyingIdentifer(_underlying.GetValor(), _underlying.GetRic());
                    }
                    else {
                        codeExchange = GetIntradayExchangeByChartType("BNPUnderlying", chartType);
                        instrumentID = GetUnderlyingIdentifer(_underlying.GetRic(), _underlying.GetRic());
                    }
                }
                else {
                    codeExchange = "BNPUnderlying";
                    instrumentID = GetUnderlyingIdentifer(_underlying.GetRic(), _underlying.GetRic());
                }
            }
            else { // new feed
                // On the new feed the exchange code is left empty and the instrument is identified
                // by its numeric id alone.
                codeExchange = "";
                instrumentID = Long.toString(_underlying.GetID());
            }
        }

        String theme = "android-" + ThemeManager.GetInstance().GetCurrentThemeUrlName();

        // The width and height passed here are the converted sizes, not the raw ones.
        String url = String.format(_chartUrl, codeExchange, instrumentID, GetChartWidth(), GetChartHeight(), GetChartPeriodCode(chartPeriod), chartType, theme);

        url += GetDecimalPlace();

        return url;
    }

    private boolean IsCalculatedExchange(String realtimeIdentifier) {
        if (StringHelper.StringIsNullOrEmpty(realtimeIdentifier)) {
            return false;
        }

        // A prefix match only; a null or empty identifier has already returned false.
        return realtimeIdentifier.startsWith("X0000050800");
    }

    /**
     * Appends ";ric" when a RIC is present: for example, id "123" with RIC "ABC" gives "123;ABC",
     * and with an empty RIC just "123".
     */
    private String GetUnderlyingIdentifer(String id, String ric) {
        String identifier = id;

        if (!StringHelper.StringIsNullOrEmpty(ric)) {
            identifier += ";" + ric;
        }

        return identifier;
    }

    private String GetIntradayExchangeByChartType(String codeExchange, ChartType chartType) {
        // Mountain charts keep the base code; every other chart type gets the "OHLC" suffix.
        return (chartType == ChartType.mountain) ? codeExchange : codeExchange + "OHLC";
    }

    /**
     * Maps the period to the server's code. Any period not listed, including ones added later to
     * the enum, maps to "Max".
     */
    private String GetChartPeriodCode(ChartPeriod chartPeriod) {
        String chartPeriodCode;

        switch (chartPeriod) {
            case intraday:
                chartPeriodCode = "1D";
                break;
            case oneweek:
                chartPeriodCode = "1W";
                break;
            case onemonth:
                chartPeriodCode = "1M";
                break;
            case sixmonths:
                chartPeriodCode = "6M";
                break;
            case oneyear:
                chartPeriodCode = "1Y";
                break;
            default:
                chartPeriodCode = "Max";
                break;
        }

        return chartPeriodCode;
    }

    /**
     * Derivative-only charts have no underlying and default to 2 decimal places.
     */
    private String GetDecimalPlace() {
        if (_underlying == null) {
            return "&dp=2";
        }

        return "&dp=" + _underlying.GetDecimalPlace();
    }

    public ExtendedChartView(Context context) {
        this(context, true);
    }

    /**
     * Children are added as progress bar, error view, then web view, so the web view is drawn on
     * top. The web view receives the other two so it can manage them.
     */
    public ExtendedChartView(Context context, boolean enableTouch) {
        super(context);

        _progressBar = new ProgressBar(context);

        RelativeLayoutHelper.SetLayout(_progressBar, false, false);
        RelativeLayoutHelper.AddLayoutRule(_progressBar, RelativeLayout.CENTER_IN_PARENT);

        addView(_progressBar);

        _errorView = ViewHelper.CreateTextViewError(context, "");

        RelativeLayoutHelper.SetLayout(_errorView, false, false);
        RelativeLayoutHelper.AddLayoutRule(_errorView, RelativeLayout.CENTER_IN_PARENT);

        addView(_errorView);

        _webView = new CustomWebView(context, _progressBar, _errorView, enableTouch);
        // The context must be an Activity because of this cast.
        _webView.setBackgroundColor((ThemeManager.GetConfiguredTheme((Activity)context) == ThemeEnum.Dark) ? Color.BLACK : Color.WHITE);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDomStorageEnabled(true);

        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(false);

        _useHighResolutionChart = DictionaryStorageHelper.IsHighResolutionChart(context);

        // A scale of 100 shows the page at 100%. onChartResolutionChanged sets 0, the WebView
        // default, when leaving high resolution.
        if (_useHighResolutionChart) {
            _webView.setInitialScale(100);
        }

        RelativeLayoutHelper.SetLayout(_webView, true, true);

        addView(_webView);

        // From here on the manager holds a reference to this view until
        // RemoveHighResolutionChartListener is called.
        ChartResolutionManager.AddListener(this);
    }

    @Override
    public void onChartResolutionChanged(boolean isHighResolution) {
        // Acts only on a real change. It reconverts from the raw sizes and reloads only if a chart
        // was loaded before, which _chartPeriod being set indicates.
        if (isHighResolution != _useHighResolutionChart) {
            _useHighResolutionChart = isHighResolution;

            if (_webView != null) {
                _chartWidth = ChartResolutionManager.GetConvertedSize(_useHighResolutionChart, _originalChartWidth);
                _chartHeight = ChartResolutionManager.GetConvertedSize(_useHighResolutionChart, _originalChartHeight);

                _webView.setInitialScale((_useHighResolutionChart) ? 100 : 0);

                if (_chartPeriod != null) {
                    LoadChart(_chartPeriod, _chartType);
                }
            }
        }
    }

    public void RemoveHighResolutionChartListener() {
        ChartResolutionManager.RemoveListener(this);
    }
}
