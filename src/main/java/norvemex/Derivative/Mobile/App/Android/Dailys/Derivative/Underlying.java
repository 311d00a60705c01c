/*
 * Models one underlying instrument: its ID, display name, prices, realtime feed keys, currency,
 * flag image and search display type. CalculateChangePercent turns the two prices into a change
 * percent, which then drives the compareTo ordering and part of the share text from GetContent.
 * GetContent also uses GetTitle and GetCurrencyText. Several values are derived lazily and cached
 * in fields (decimal places, flag resource IDs, currency symbol), so later setter calls do not
 * refresh them. SetFullName checks the ID through IsDax, so SetID should come first.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;

import android.content.Context;
import android.text.Spanned;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DecimalHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.UnderlyingFilter;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

public class Underlying implements Comparable<Underlying>, IShareContent
{
	/**
	 * The sole identity of an instance: equals compares only this field, and IsDax tests it.
	 */
	private long _instrumentID;
	/**
	 * Superscript-formatted Spanned for display; _fullNameOriginal below keeps the plain string
	 * used by toString, IsValid and GetContent.
	 */
	private Spanned _fullName;
	private String _fullNameOriginal;
	private BigDecimal _price;
	private BigDecimal _priceDayClosed;
	private BigDecimal _changePercent;
	private double _ranking;
	private String _realtimeAdapter;
	private String _realtimeSchema;
	private String _realtimeIdentifier;
	private UnderlyingDisplayType _displayType;
	private int _imageResourceID;
	private int _imageSmallResourceId;
	private String _currency;
	private String _currencyText;
	private String _image;
	private String _format;
	private String _keywords;
	private String _ric;
	private String _valor;
	private String _olsenIdentifier;
	private UnderlyingFilter _filter;
	private GregorianCalendar _priceTime;

	/**
	 * Guards GenerateImageResourceID so the resource lookup runs at most once per instance.
	 */
	private boolean _imageResourceGenerated;
	/**
	 * 0 means not yet derived; GetDecimalPlace fills it from _format.
	 */
	private int _decimalPlace;
	
	private static final String _FLAG_POSTFIX = "_flag";
	private static final String _FLAG_SMALL_POSTFIX = "_flag_small";
	private static final String _resourceString = "drawable";

	public void SetID(long id)
	{
		_instrumentID = id;
	}

	public long GetID()
	{
		return _instrumentID;
	}

	public void SetPrice(BigDecimal price)
	{
		_price = price;
	}

	public BigDecimal GetPrice()
	{
		return _price;
	}
	
	public void SetFormat(String format)
	{
		_format = format;
	}
	
	public String GetFormat()
	{
		return _format;
	}
	
	/**
	 * Counts the digits after the dot in _format and caches the count once it is positive. For
	 * example, "#,##0.000" has length 9 with the dot at index 5, giving 9 - 1 - 5 = 3. A null or
	 * empty format gives 2. A later SetFormat does not change a cached value.
	 */
	public int GetDecimalPlace()
	{
		if(_decimalPlace <= 0)
		{
			if(StringHelper.StringIsNullOrEmpty(_format))
			{
				_decimalPlace = 2;
			}				
			else
			{	
				_decimalPlace = _format.length() - 1 - _format.indexOf(".");
			}
		}
		
		return _decimalPlace;
	}
	
	public void SetKeyWords(String keywords)
	{
		_keywords = keywords;
	}
	
	public String GetKeyWords()
	{
		return _keywords;
	}
	
	/**
	 * Null becomes an empty string, which IsValid then reports as invalid. For the instrument that
	 * IsDax recognizes, the literal prefix "Indikation auf den " is removed. IsDax reads
	 * _instrumentID, so the ID must be set before this call.
	 */
	public void SetFullName(String fullName) 
	{
	    
		if(fullName == null)
		{
			fullName = "";
		}
		
		if(IsDax())
		{
			fullName = fullName.replace("Indikation auf den ", "");			
		}
	    
	    _fullNameOriginal = fullName;
		_fullName = TextAppearanceHelper.toSuperscript(fullName);
	}

	/**
	 * Stores both forms as given, without converting to superscript; clone uses it to copy an
	 * already-formatted name.
	 */
	public void SetFullName(Spanned fullName, String fullNameOriginal){
		_fullName = fullName;
		_fullNameOriginal = fullNameOriginal;
	}
	
	public Spanned GetFullName()
	{
		return _fullName;
	}

	public BigDecimal GetPriceDayClosed()
	{
		return _priceDayClosed;
	}

	public void SetPriceDayClosed(BigDecimal priceDayClosed)
	{
		_priceDayClosed = priceDayClosed;
	}

	public void SetChangePercent(BigDecimal changePercent)
	{
		_changePercent = changePercent;
	}

	public BigDecimal GetChangePercent()
	{
		return _changePercent;
	}

	/**
	 * Computes (price - close) * 100 / close in doubles, so 105 against a close of 100 gives 5.
	 * When either price is null or the close is zero, _changePercent is left unchanged, which
	 * avoids a division by zero. new BigDecimal(double) keeps the full binary expansion, so the
	 * result is not rounded.
	 */
	public void CalculateChangePercent()
	{
		if (_price != null && _priceDayClosed != null && _priceDayClosed.compareTo(BigDecimal.ZERO) != 0)
		{
			double priceDayClosedDouble = _priceDayClosed.doubleValue();
			double priceDouble = _price.doubleValue();

			double changePercentDouble = ((priceDouble - priceDayClosedDouble) * 100) / priceDayClosedDouble;

			_changePercent = new BigDecimal(changePercentDouble);
		}
	}

	public void SetRealtimeAdatper(String realtimeAdapter){
		_realtimeAdapter = realtimeAdapter;
	}

	public String GetRealtimeAdatper(){
		return _realtimeAdapter;
	}
	
	public void SetRealtimeIdentifier(String realtimeIdentifier){
		_realtimeIdentifier = realtimeIdentifier;
	}

	public String GetRealtimeIdentifier(){
		return _realtimeIdentifier;
	}

	/**
	 * Returns null when no realtime identifier is set, so callers must check before using it.
	 * Otherwise the adapter and schema are copied in as they stand, even if null.
	 */
	public QuoteStreamInstrument CreateQuoteStreamInstrument()
	{
		QuoteStreamInstrument returnValue = null;

		if(!StringHelper.StringIsNullOrEmpty(GetRealtimeIdentifier())){
			returnValue = new QuoteStreamInstrument(GetRealtimeIdentifier());
			returnValue.SetDataAdapter(GetRealtimeAdatper());
			returnValue.SetSchema(GetRealtimeSchema());
		}

		return returnValue;
	}

	public void SetRealtimeSchema(String relatimeSchema)
	{
		_realtimeSchema = relatimeSchema;
	}

	public String GetRealtimeSchema()
	{
		return _realtimeSchema;
	}

	public void SetDisplayType(UnderlyingDisplayType displayType){
		_displayType = displayType;
	}

	public UnderlyingDisplayType GetDisplayType(){
		return _displayType;
	}

	/**
	 * True only for All and ForProductSearchOnly; None, ForRealtimeSearchOnly and an unset (null)
	 * type all give false.
	 */
	public boolean IsForProductSearch(){
		boolean returnValue = _displayType == UnderlyingDisplayType.All
				|| _displayType == UnderlyingDisplayType.ForProductSearchOnly;

		return returnValue;
	}

	public double GetRanking(){
		return _ranking;
	}

	public void SetRanking(double ranking){
		_ranking = ranking;
	}

	public String GetImage(){
		return _image;
	}

	public void SetImage(String image){
		_image = image;
	}

	public int GetImageResourceID(){

		return _imageResourceID;
	}

	public int GetImageSmallResourceID(){

		return _imageSmallResourceId;
	}

	/**
	 * Reduces _image to a two-letter prefix and looks up the "<prefix>_flag" and
	 * "<prefix>_flag_small" drawables, so "DEU" becomes "de" and resolves "de_flag". Codes longer
	 * than two letters are cut to their first two, except for the two fixed remaps. getIdentifier
	 * returns 0 when no drawable exists, and the checks below replace that with the default flags.
	 */
	public void GenerateImageResourceID(Context context){
		if(!_imageResourceGenerated) {
			if (!StringHelper.StringIsNullOrEmpty(_image)) {
				String imageTwoLetter = _image.toLowerCase();
				if (imageTwoLetter.length() > 2) {
					if (imageTwoLetter.equals("hol"))
						imageTwoLetter = "nl";
					else if (imageTwoLetter.equals("oes"))
						imageTwoLetter = "at";
					else
						imageTwoLetter = imageTwoLetter.substring(0, 2);
				}


				_imageResourceID = context.getResources().getIdentifier(imageTwoLetter + _FLAG_POSTFIX, _resourceString, context.getPackageName());
				_imageSmallResourceId = context.getResources().getIdentifier(imageTwoLetter + _FLAG_SMALL_POSTFIX, _resourceString, context.getPackageName());
			}

			if (_imageResourceID <= 0)
				_imageResourceID = R.drawable.realtime_item_default_flag;

			if (_imageSmallResourceId<= 0)
				_imageSmallResourceId = R.drawable.realtime_item_default_flag_small;


			// Set even when _image was empty, so a later SetImage is not picked up by this
			// instance.
			_imageResourceGenerated = true;
		}
	}

	/**
	 * Compares the ID with one fixed constant; SetFullName relies on this check.
	 */
	public boolean IsDax(){
		boolean returnValue = 73369 == _instrumentID;

		return returnValue;
	}

	public Underlying()
	{
		
	}

	@Override
	public String toString()
	{
		return _fullNameOriginal;
	}

	/**
	 * Requires the exact Underlying class, so a subclass instance never compares equal, then
	 * matches on ID alone.
	 */
	@Override
	public boolean equals(Object another)
	{
		boolean returnValue = another != null && another.getClass().equals(Underlying.class)
				&& _instrumentID == ((Underlying)another).GetID();

		return returnValue;
	}

	/**
	 * Orders by change percent, ascending. A null percent sorts before any value, two nulls are
	 * equal, and a null argument yields 1. BigDecimal.compareTo ignores scale, so 5.0 and 5.00
	 * tie.
	 */
	@Override
	public int compareTo(Underlying another) {
		int returnValue = 1;

		if(another != null)
		{
			if(this.GetChangePercent() == null && another.GetChangePercent() != null)
			{
				returnValue = -1;
			}
			else if(this.GetChangePercent() == null && another.GetChangePercent() == null)
			{
				returnValue = 0;
			}
			else if(this.GetChangePercent() != null && another.GetChangePercent() == null)
			{
				returnValue = 1;
			}
			else
			{
				returnValue = this.GetChangePercent().compareTo(another.GetChangePercent());
			}
		}

		return returnValue;
	}

	/**
	 * Copies the ID, both name forms, prices, change percent, realtime keys, format, currency and
	 * image. All other fields start at their defaults in the copy, including the cached flag IDs
	 * and their guard, so GenerateImageResourceID must run again on the copy.
	 */
	@Override
	public Underlying clone()
	{
		Underlying newUnderlying = new Underlying();
		newUnderlying.SetID(_instrumentID);
		newUnderlying.SetFullName(_fullName, _fullNameOriginal);
		newUnderlying.SetPrice(_price);
		newUnderlying.SetPriceDayClosed(_priceDayClosed);
		newUnderlying.SetChangePercent(_changePercent);
		newUnderlying.SetRealtimeAdatper(_realtimeAdapter);
		newUnderlying.SetRealtimeIdentifier(_realtimeIdentifier);
		newUnderlying.SetRealtimeSchema(_realtimeSchema);
		newUnderlying.SetFormat(_format);
		newUnderlying.SetCurrency(_currency);
		newUnderlying.SetImage(_image);

		return newUnderlying;
	}

	/**
	 * A name set through SetFullName(null) is stored as an empty string and so fails this check.
	 */
	public boolean IsValid(){
		boolean returnValue = !StringHelper.StringIsNullOrEmpty(_fullNameOriginal);
		return returnValue;
	}

	public String GetCurrency(){
		return _currency;
	}

	public void SetCurrency(String currency){
		_currency = currency;
	}

	/**
	 * Maps USD, EUR, GBP and JPY to their symbols and any other code to itself, caching the result
	 * in _currencyText, so a later SetCurrency is not reflected. The result carries a leading
	 * space so it can follow a price directly, e.g. "usd" gives " $".
	 */
	public String GetCurrencyText()
	{
		if(_currencyText == null){
			if(StringHelper.StringIsNullOrEmpty(_currency)){
				_currencyText = "";
				return _currencyText;
			}
			else{
				String currencyUpperCase = _currency.toUpperCase();
				if(currencyUpperCase.equals("USD")){
					_currencyText = "$";
				}
				else if(currencyUpperCase.equals("EUR")){
					_currencyText = "€";
				}
				else if(_currency.equals("GBP")){
					_currencyText = "£";
				}
				else if(currencyUpperCase.equals("JPY")){
					_currencyText = "¥";
				}
				else{
					_currencyText = _currency;
				}
			}
		}

		return " " + _currencyText;
	}

	public String GetRic(){
		return _ric;
	}

	public void SetRic(String ric){
		_ric = ric;
	}

	public void SetValor(String _valor) {
		this._valor = _valor;
	}

	public String GetValor() {
		return _valor;
	}

	public void SetOlsenIdentifier(String _olsenIdentifier) {
		this._olsenIdentifier = _olsenIdentifier;
	}

	public String GetOlsenIdentifier() {
		return _olsenIdentifier;
	}

	public String GetFullNameOriginal(){
		return _fullNameOriginal;
	}

	public GregorianCalendar GetPriceTime(){
		return _priceTime;
	}

	public void SetPriceTime(GregorianCalendar priceTime){
		_priceTime = priceTime;
	}


    /**
     * Builds the share text in this order: title, original name, then the price with two decimals
     * and the currency text when a price exists, plus the change percent with a % sign when one is
     * set. A localized line and a fixed store link follow, each on its own line.
     */
    @Override
    public String GetContent(Context context) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(GetTitle(context));

        stringBuilder.append(" ");
        stringBuilder.append(GetFullNameOriginal());

        if(GetPrice() != null){
            stringBuilder.append(" ");
            stringBuilder.append(DecimalHelper.getBigDecimalAsStringWithFormat(GetPrice(), TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces) + GetCurrencyText());
            if(GetChangePercent() != null) {
                stringBuilder.append(" ");
                stringBuilder.append(DecimalHelper.getBigDecimalAsStringWithFormat(GetChangePercent(), TradersBoxEnumAndConstant.DecimalFormatChangePercentTwoDecimalPlaces) + "%");
            }
        }

		stringBuilder.append("\n");
        stringBuilder.append(context.getResources().getString(R.string.seen_from_app));
        stringBuilder.append("\n");
        stringBuilder.append("https://play.google.com/store/apps/details?id=com.example.app");

        return stringBuilder.toString();
    }

    @Override
    public String GetTitle(Context context) {
        return context.getResources().getString(R.string.underlying_share_title);
    }

    public UnderlyingFilter getFilter() {
        return _filter;
    }

    public void setFilter(UnderlyingFilter _filter) {
        this._filter = _filter;
    }

	/**
	 * True only when the realtime identifier starts with one of four fixed prefixes; a null
	 * identifier gives false.
	 */
	public boolean IsNewFeed(){
		boolean returnValue = _realtimeIdentifier != null &&
				(_realtimeIdentifier.startsWith("X0000060800") || _realtimeIdentifier.startsWith("X0000080800")
				|| _realtimeIdentifier.startsWith("X0000090800") || _realtimeIdentifier.startsWith("X0000070880"));
		return returnValue;
	}
}
