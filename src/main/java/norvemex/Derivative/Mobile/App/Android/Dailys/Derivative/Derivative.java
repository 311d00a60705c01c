/*
 * Holds one derivative product's identifiers, quotes, underlying and display flags, all filled and
 * read through setters and getters. The product category is derived from the type name and cached,
 * and SetDerivativeTypeName recomputes it so the two stay in step. Realtime quoting goes through
 * CreateQuoteStreamInstrument, which turns the stored adapter and identifier into a bid/ask
 * subscription. As an IShareContent, it builds share text from the underlying's name, the WKN and
 * the type name, so an underlying must be set before sharing.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;

import android.content.Context;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Derivative implements IShareContent
{
    private String _isin;
    private String _wkn;
    private String _firstStrike;
    private int _derivativeTypeID;
    private String _derivativeTypeName;
    private String _maturityDate;
    private BigDecimal _bid;
    private BigDecimal _ask;
    private BigDecimal _previousDayBid;
    public Underlying _underlying;
    private String _knockOutAbsolute;
    private String _leverage;
    private boolean _isDeleting;
    private Snapshot Snapshot;
    private ArrayList<String> _maturityDates;
    private String _realtimeAdapter;
    private String _realtimeIdentifier;
    private boolean _isPdiProduct;
    /**
     * Starts as an empty string rather than null, so GetPushTime returns "" until a push time is
     * set.
     */
    private String _pushTime = "";
    public long fui;

    private String _productMessage;
    private boolean _showTradeButton;

    /**
     * Cached category derived from _derivativeTypeName; null until first computed.
     */
    private DerivativeType.Type _type;

    public void SetISIN(String ISIN)
    {
        _isin = ISIN;
    }

    public String GetISIN()
    {
        return _isin;
    }


    public void SetWKN(String WKN)
    {
        _wkn = WKN;
    }

    public String GetWKN()
    {
        return _wkn;
    }

    public void SetFirstStrike(String firstStrike)
    {
        _firstStrike = firstStrike;
    }

    public String GetFirstStrike()
    {
        return _firstStrike;
    }

    public void SetDerivativeTypeID(int derivativeType)
    {
        _derivativeTypeID = derivativeType;
    }

    public int GetDerivativeTypeID()
    {
        return _derivativeTypeID;
    }

    /**
     * Computes the category from the type name only when no cached value exists, then keeps
     * returning that cached value.
     */
    public DerivativeType.Type GetDerivativeType()
    {
        if (_type == null)
        {
            _type = DerivativeType.GetDerivativeType(GetDerivativeTypeName());
        }
        return _type;
    }

    public void SetDerivativeTypeName(String derivativeType)
    {
        _derivativeTypeName = derivativeType;
        // Recomputed here so the cached category never lags behind the name; for example, changing
        // "Call" to "Faktor Long" moves it from Option to Factor.
        _type = DerivativeType.GetDerivativeType(_derivativeTypeName);
    }

    public String GetDerivativeTypeName()
    {
        return _derivativeTypeName;
    }

    /// <summary>
    /// appends " Optionsschein" to the type name of options (Call/Put)
    /// </summary>
    public String GetDerivativeTypeNameOverview()
    {
        // For example, the type name "Put" maps to Option and yields "Put Optionsschein"; names of
        // any other category come back unchanged.
        if (GetDerivativeType() == DerivativeType.Type.Option)
        {
            return GetDerivativeTypeName() + " Optionsschein";
        }
        else
        {
            return GetDerivativeTypeName();
        }
    }

    public void SetMaturityDate(String maturityDate)
    {
        _maturityDate = maturityDate;
    }

    public String GetMaturityDate()
    {
        return _maturityDate;
    }

    public boolean IsOpenEnd()
    {
        // A null or empty maturity date counts as open end.
        return StringHelper.StringIsNullOrEmpty(_maturityDate);
    }

    public void SetBid(BigDecimal bid)
    {
        _bid = bid;
    }

    public BigDecimal GetBid()
    {
        return _bid;
    }

    public void SetAsk(BigDecimal ask)
    {
        _ask = ask;
    }

    public BigDecimal GetAsk()
    {
        return _ask;
    }

    public BigDecimal GetChangePercent()
    {
        // The previous-day bid is the reference value and the current bid the new one; both are
        // passed exactly as stored, nulls included.
        return UnderlyingDataManager.CalculateChangePercent(GetPreviousDayBid(), _bid);
    }

    public Underlying GetUnderlying()
    {
        return _underlying;
    }

    public void SetUnderlying(Underlying underlying)
    {
        _underlying = underlying;
    }

    public void SetKnockOutAbsolute(String absolute)
    {
        _knockOutAbsolute = absolute;
    }

    public String GetKnockOutAbsolute()
    {
        return _knockOutAbsolute;
    }

    public void SetLeverage(String leverage)
    {
        _leverage = leverage;
    }

    public String GetLeverage()
    {
        return _leverage;
    }

    public void SetPreviousDayBid(BigDecimal previousDayBid)
    {
        _previousDayBid = previousDayBid;
    }

    public BigDecimal GetPreviousDayBid()
    {
        return _previousDayBid;
    }

    public boolean GetIsDeleting()
    {
        return _isDeleting;
    }

    public void SetIsDeleting(boolean isDeleting)
    {
        this._isDeleting = isDeleting;
    }

    public void SetProductMessage(String s) {
        _productMessage = s;
    }

    public String GetProductMessage() {
        return _productMessage;
    }

    public boolean HasMessage() {
        // A null or empty product message counts as no message.
        return !Smarthouse.Mobile.AndroidCore.Common.StringHelper.IsNullOrEmpty(GetProductMessage());
    }


    public void SetSnapshot(Snapshot snapshot) {
        this.Snapshot = snapshot;
    }

    public Snapshot GetSnapshot() {
        return Snapshot;
    }

    public ArrayList<String> GetMaturityDates()
    {
        // May return null until SetMaturityDates or AddMaturityDates has been called.
        return _maturityDates;
    }

    public void SetMaturityDates(ArrayList<String> dates)
    {
        _maturityDates = dates;
    }

    public void AddMaturityDates(String date)
    {
        // Creates the list on the first add; the same date added twice is stored twice.
        if (_maturityDates == null)
            _maturityDates = new ArrayList<String>();

        _maturityDates.add(date);
    }

    public void SetRealtimeAdatper(String adapter)
    {
        _realtimeAdapter = adapter;
    }

    public String GetRealtimeAdatper()
    {
        return _realtimeAdapter;
    }

    public void SetRealtimeIdentifier(String identifier)
    {
        _realtimeIdentifier = identifier;
    }

    public String GetRealtimeIdentifier()
    {
        return _realtimeIdentifier;
    }

    public QuoteStreamInstrument CreateQuoteStreamInstrument()
    {
        QuoteStreamInstrument instrument = null;

        // Without a realtime identifier no instrument is built and null is returned, so callers
        // must check for null.
        if (!StringHelper.StringIsNullOrEmpty(GetRealtimeIdentifier()))
        {
            instrument = new QuoteStreamInstrument(GetRealtimeIdentifier());
            instrument.SetDataAdapter(GetRealtimeAdatper());
            // Subscribes the instrument to the bid and ask fields only.
            instrument.SetSchema("bid ask");
        }

        return instrument;
    }

    /// <summary>
    /// true if this is the placeholder item for adding to the watchlist
    /// </summary>
    public boolean IsAddWatchlistItem()
    {
        // Exact, case-sensitive match of the WKN against the marker value; a null or empty WKN is
        // never the placeholder.
        return !StringHelper.StringIsNullOrEmpty(_wkn) ? _wkn.equals("AddToWatchlist") : false;
    }

    public boolean IsValid()
    {
        // The ternary binds loosest, so the underlying's own IsValid is consulted only when ISIN
        // and type name are non-empty and an underlying is set; otherwise the result is false.
        return (!StringHelper.StringIsNullOrEmpty(GetISIN())
                && !StringHelper.StringIsNullOrEmpty(GetDerivativeTypeName())
                && GetUnderlying() != null ? GetUnderlying().IsValid() : false);
    }

    public void SetIsPdiProduct(boolean isPdiProduct)
    {
        _isPdiProduct = isPdiProduct;
    }

    public boolean IsPdiProduct()
    {
        return _isPdiProduct;
    }

    public String GetFullName()
    {
        // Requires a set underlying, since its name is read first; the three parts are joined by
        // single spaces.
        return GetUnderlying().GetFullNameOriginal() + " " + GetWKN() + " " + GetDerivativeTypeName();
    }

    public String GetPushTime()
    {
        return _pushTime;
    }

    public void SetPushTime(String pushTime)
    {
        _pushTime = pushTime;
    }

    public String GetContent(Context context)
    {
        // Title and full name on the first line, then the localized app line and the store page
        // address on their own lines; it goes through GetFullName, so the underlying must be set.
        return GetTitle(context) + " " + GetFullName() + "\n" + context.getResources().getString(R.string.seen_from_app) + "\nhttps://play.google.com/store/apps/details?id=NorveMex.Derivative.Mobile.App.Android.Dailys";
    }

    public String GetTitle(Context context)
    {
        return context.getResources().getString(R.string.interesting_product);
    }

    public void SetShowTradeButton(boolean showButton) {
        _showTradeButton = showButton;
    }

    public boolean GetShowTradeButton() {
        return _showTradeButton;
    }
}
