/*
 * Builds a card that shows one derivative: a type heading above a framed row with WKN, underlying
 * price or leverage, and maturity on the left, and sell and buy quote boxes, change percent, push
 * time and a watchlist star on the right. The constructor computes pixel sizes, builds every child
 * view, then fills them through UpdateProductOverview and binds the bid and ask views to the quote
 * stream. Pushed quotes arrive through change listeners on the bid and ask views; they are
 * accepted only for the derivative's current realtime identifier and are written back into
 * _derivative. Picking another maturity date sends a search request; the first result is copied
 * field by field into the same _derivative object, the listener is told to swap quote streams, and
 * the card is refreshed.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextViewChangeListener;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DerivativeType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IWatchlistChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomPushTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IProgressBarListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PerformanceIndicator;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PerformanceTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PushedLinearLayout;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DerivativeRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Class to create a container to inform the user about the chosen derivative
 * Layout in Android context
 */
public class ProductDetailOverview extends LinearLayout implements IWatchlistChangeListener
{
    /**
     * Interface to reference a ProductDetailOverview instance
     */
    public interface IProductDetailOverviewListener
    {
        /**
         * Called after a maturity search succeeds, before the fields are copied; the first
         * argument is the same object that is overwritten right afterwards, so it still carries
         * the old ISIN and realtime identifier only while this call runs.
         */
        void ReplaceQuotestream(Derivative currentDerivative, Derivative newDerivative);
        /**
         * Fired when the whole card is clicked; receives this view and the current derivative.
         */
        void onDetailClick(View decorView, Derivative derivative);
    }

    /**
     * Pixel sizes derived from dip values in the constructor; they must be set before
     * CreateProductOverview runs because every layout step reads them.
     */
    private int _width5dip;
    private int _dip10;
    private int _width15dip;

    /**
     * Its visibility also acts as the switch for the maturity dialog: the click handler on the
     * maturity row does nothing while this image is not visible.
     */
    private ImageView _buttonMaturityDate;

    /**
     * Backgrounds of these two boxes flash on each pushed bid or ask.
     */
    private PushedLinearLayout _pushedLayoutSell;
    private PushedLinearLayout _pushedLayoutBuy;

    /**
     * Replaced by UpdateProductOverview, but changed in place by pushes and by
     * UpdateDerivativeInSearchResult, so any other holder of the same object sees those changes.
     */
    private Derivative _derivative;
    /**
     * Created lazily by GetStyleHolder and reused afterwards.
     */
    private StyleHolder _styleHolder;
    private PerformanceTextView _textViewChangePercent;
    private CustomPushTextView _textViewBid;
    private CustomPushTextView _textViewAsk;

    private CustomPushTextView _sellLabel;
    private CustomPushTextView _buyLabel;

    private TextView _textViewUnderlyingPriceLabel;
    private TextView _textViewUnderlyingPriceOrLeverage;
    private TextView _textViewTime;

    private TextView _textViewMaturityDate;
    private TextView _textViewMaturityDateLabel;

    private TextView _textViewDerivativeTypeName;
    private TextView _textViewWKN;

    /**
     * Label text color captured after the label appearance is applied, so UpdateMaturityInfo can
     * restore it after showing a product message in red.
     */
    private int _labelNormalColor;
    private PerformanceIndicator _indicator;
    private ImageView _addToWatchlistImage;
    private IProgressBarListener _progressBarListener;
    private int _textTimeMaxWidth;
    private IProductDetailOverviewListener _productDetailOverviewListener;
    /**
     * Supplies the current search parameters; ChangeMaturityDate copies either "leo" or "fsa" from
     * it into the maturity request.
     */
    private ISearchParameterManager _searchParameterManager;

    /**
     * Attached to the whole maturity row, not only to the image, so the visibility check below
     * decides whether a tap opens the dialog.
     */
    private View.OnClickListener ButtonDatePickerOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // UpdateMaturityInfo hides the image when a product message exists, the product is
            // open end, or fewer than two dates are known.
            if(_buttonMaturityDate.getVisibility() == View.VISIBLE)
            {
                if(_derivative.GetMaturityDates() != null && !_derivative.GetMaturityDates().isEmpty())
                {
                    ArrayList<String> items = new ArrayList<>();
                    // Stays -1 when the current maturity date matches none of the listed dates.
                    int selectedIndex = -1;
                    int maturityDateIndex = 0;
                    for (String date : _derivative.GetMaturityDates())
                    {
                        // Entries are parsed as German dates in UTC and shown as "dd. MMMM yyyy";
                        // list positions match GetMaturityDates, so tapping the third entry gives
                        // which = 2 and maps back to GetMaturityDates().get(2).
                        items.add(DateHelper.ConvertDateToStringWithFormat(DateHelper.ParseGermanDate(date, "UTC"), "dd. MMMM yyyy"));
                        if (date.equals(_derivative.GetMaturityDate()))
                        {
                            selectedIndex = maturityDateIndex;
                        }
                        maturityDateIndex++;
                    }

                    DialogHelper.OpenSingleChoiceDialog(getContext(), R.string.maturity, items.toArray(new String[0]), selectedIndex, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The dialog may close after the card lost its derivative, so the
                            // choice is dropped then.
                            if (_derivative == null)
                            {
                                return;
                            }

                            // Choosing the date that is already active sends no request.
                            if (!_derivative.GetMaturityDates().get(which).equals(_derivative.GetMaturityDate()))
                            {
                                ChangeMaturityDate(_derivative.GetMaturityDates().get(which));
                            }
                        }
                    });
                }
                else
                {
                    // Shown when the date list is null or empty.
                    DialogHelper.ShowToast(getContext(), R.string.no_maturity_date, false);
                }
            }
        }
    };

    /**
     * Attached to the whole card in CreateProductOverview.
     */
    private View.OnClickListener DetailOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (_productDetailOverviewListener != null)
            {
                _productDetailOverviewListener.onDetailClick(GetCurrentView(), _derivative);
            }
        }
    };

    private View.OnClickListener OnTradingClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is set in CreateQuoteItem to Seller for the sell box and Buyer for the buy
            // box; this cast relies on that.
            TradersBoxEnumAndConstant.TradingPartnerType tradingPartnerType = (TradersBoxEnumAndConstant.TradingPartnerType) v.getTag();
            DialogHelper.OpenTrading(getContext(), _derivative, tradingPartnerType);
        }
    };

    /**
     * Reads theme attributes once, using the productDetailOverviewStyle theme attribute and
     * falling back to the light style; each missing attribute yields resource ID 0.
     */
    private StyleHolder GetStyleHolder()
    {
        if (_styleHolder != null)
        {
            return _styleHolder;
        }

        _styleHolder = new StyleHolder();
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.ProductDetailOverviewStyleable, R.attr.productDetailOverviewStyle, R.style.ProductDetailOverviewStyle_Light);
        // The literal indices 0 to 10 address positions in the ProductDetailOverviewStyleable
        // array, so they must stay in step with that array's order.
        _styleHolder.Background = typedArray.getResourceId(1, 0);
        _styleHolder.ProductTypeTextAppearance = typedArray.getResourceId(2, 0);
        _styleHolder.MoreTextAppearance = typedArray.getResourceId(4, 0);
        _styleHolder.IdTextAppearance = typedArray.getResourceId(3, 0);
        _styleHolder.LabelTextAppearance = typedArray.getResourceId(0, 0);
        _styleHolder.ValueTextAppearance = typedArray.getResourceId(5, 0);
        _styleHolder.BidAskTextAppearance = typedArray.getResourceId(6, 0);
        _styleHolder.TradingTextAppearance = typedArray.getResourceId(7, 0);
        _styleHolder.AddToWatchlistImage = typedArray.getResourceId(8, 0);
        _styleHolder.AddToWatchlistCheckedImage = typedArray.getResourceId(9, 0);
        _styleHolder.MaturityImage = typedArray.getResourceId(10, 0);
        // The TypedArray must be recycled after reading; the holder keeps only the extracted IDs.
        typedArray.recycle();
        return _styleHolder;
    }

    public void setProductDetailOverviewListener(IProductDetailOverviewListener productDetailOverviewListener)
    {
        _productDetailOverviewListener = productDetailOverviewListener;
    }

    public void SetProgressBarListener(IProgressBarListener progressBarListener)
    {
        _progressBarListener = progressBarListener;
    }

    /**
     * Without a manager, ChangeMaturityDate sends only subtype, maturity and underlying ID.
     */
    public void SetSearchParameterManager(ISearchParameterManager searchParameterManager)
    {
        _searchParameterManager = searchParameterManager;
    }

    /**
     * Constructor of ProductDetailOverview
     */
    public ProductDetailOverview(Context context, Derivative derivative)
    {
        super(context);

        _derivative = derivative;
        // The tag holds the ISIN of the shown derivative and is refreshed each time
        // UpdateProductOverview replaces it.
        setTag(_derivative.GetISIN());

        _width5dip = UIHelper.getInstance().getDipInPixel(5);
        _dip10 = UIHelper.getInstance().getDipInPixel(10);
        _width15dip = UIHelper.getInstance().getDipInPixel(15);
        // Builds all child views and already runs UpdateProductOverview once.
        CreateProductOverview();
        // Runs last, binding the bid and ask views to the realtime identifier when one exists, or
        // clearing them, regardless of the tradeability check made just before.
        SetRealtimeIdentifier();
    }

    /**
     * Requires the views from CreateProductOverview; refreshes maturity info, the middle value,
     * the watchlist star, type name and WKN, and writes prices only when the product is tradeable.
     */
    public void UpdateProductOverview(Derivative derivative)
    {
        _derivative = derivative;
        setTag(_derivative.GetISIN());

        UpdateMaturityInfo();

        // A global flag decides the middle value: when set, a MiniFuture shows its knock-out level
        // under a stop-loss label and other types show the first strike under an underlying-price
        // label; otherwise the leverage is shown with a label chosen per derivative type.
        if (DerivativeDataManager.GetIsSearchForUnderlyingPrice())
        {
            if(_derivative.GetDerivativeType() == DerivativeType.Type.MiniFuture)
            {
                _textViewUnderlyingPriceLabel.setText(R.string.stoploss);
                _textViewUnderlyingPriceOrLeverage.setText(_derivative.GetKnockOutAbsolute());
            }
            else
            {
                _textViewUnderlyingPriceLabel.setText(R.string.underlying_price_lower);
                _textViewUnderlyingPriceOrLeverage.setText(_derivative.GetFirstStrike());
            }
        }
        else
        {
            _textViewUnderlyingPriceLabel.setText(DerivativeType.GetLeverageLabelResource(_derivative.GetDerivativeType()));
            _textViewUnderlyingPriceOrLeverage.setText(_derivative.GetLeverage());
        }

        UpdateWatchlistStatus();

        boolean isProductTradeable = DerivativeDataManager.ProductTradeable(getContext(), _derivative);
        String productTypeNamePattern = getContext().getString(R.string.product_type_text_prefix);
        // The upper-cased overview type name is inserted into the product_type_text_prefix format
        // string.
        _textViewDerivativeTypeName.setText(String.format(productTypeNamePattern, _derivative.GetDerivativeTypeNameOverview().toUpperCase()));
        _textViewWKN.setText(_derivative.GetWKN());

        // When not tradeable, the previous prices stay in the views but SetProductTradeable hides
        // them.
        if (isProductTradeable)
        {
            _textViewAsk.SetValue(_derivative.GetAsk());
            _textViewBid.SetValue(_derivative.GetBid());

            _textViewChangePercent.SetValue(_derivative.GetChangePercent(), true);

            _indicator.SetValue(_derivative.GetChangePercent(), true);

            // Without a push time the previous time text is kept.
            if (null != _derivative.GetPushTime())
            {
                _textViewTime.setText(_derivative.GetPushTime());
            }

            // Rebinds the quote stream in case the identifier changed with a new derivative.
            SetRealtimeIdentifier();
        }

        SetProductTradeable(isProductTradeable);
    }

    /**
     * Picks the filled or empty star drawable from the style holder.
     */
    private void UpdateAddToWatchlistImage(boolean isInWatchlist)
    {
        if (isInWatchlist)
        {
            _addToWatchlistImage.setImageResource(GetStyleHolder().AddToWatchlistCheckedImage);
        }
        else
        {
            _addToWatchlistImage.setImageResource(GetStyleHolder().AddToWatchlistImage);
        }
    }

    /**
     * Changes the underlying whose ID ChangeMaturityDate sends as "fui".
     */
    public void SetUnderlying(Underlying underlying)
    {
        _derivative.SetUnderlying(underlying);
    }

    public void UpdateIntradayChart()
    {
    }

    /**
     * Looks the product up in the watchlist by ISIN and updates the star.
     */
    public void UpdateWatchlistStatus()
    {
        UpdateAddToWatchlistImage(WatchlistDataManager.IsProductInWatchlist(getContext(), _derivative.GetISIN()));
    }

    public void UpdateTradingTimeChanged(boolean isTradeable)
    {
        // The incoming flag is replaced by DerivativeDataManager.ProductTradeable's result for
        // this derivative before it is applied.
        isTradeable = DerivativeDataManager.ProductTradeable(_derivative, isTradeable);

        if (isTradeable)
        {
            SetRealtimeIdentifier();
        }

        SetProductTradeable(isTradeable);
    }

    /**
     * INVISIBLE keeps the views' space in the layout, so the card does not change size when
     * tradeability changes.
     */
    private void SetProductTradeable(boolean isTradeable)
    {
        _textViewAsk.setVisibility(isTradeable ? View.VISIBLE : View.INVISIBLE);
        _textViewBid.setVisibility(isTradeable ? View.VISIBLE : View.INVISIBLE);
        _textViewChangePercent.setVisibility(isTradeable ? View.VISIBLE : View.INVISIBLE);

        if (!isTradeable)
        {
            // Detaching the instrument stops pushed quotes from updating the hidden views.
            _textViewAsk.SetInstrument(null);
            _textViewBid.SetInstrument(null);
        }

        // The sell and buy labels follow GetShowTradeButton only, independent of tradeability.
        _sellLabel.setVisibility(_derivative.GetShowTradeButton() ? View.VISIBLE : View.INVISIBLE);
        _buyLabel.setVisibility(_derivative.GetShowTradeButton() ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * Turns the progress bar on, sends a maturity search for the chosen date, and every callback
     * path turns the progress bar off again.
     */
    public void ChangeMaturityDate(String maturityDate)
    {
        if (_progressBarListener != null)
        {
            _progressBarListener.ToggleProgressBar(true);
        }

        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        parameters.put("subtype", "" + _derivative.GetDerivativeTypeID());
        parameters.put("md", maturityDate);
        // GetUnderlying() must be non-null here, since its ID is read directly.
        parameters.put("fui", "" + _derivative.GetUnderlying().GetID());

        if (_searchParameterManager != null && _searchParameterManager.GetSearchParameters() != null)
        {
            // Only one of the two parameters is carried over; when both exist, "leo" wins and
            // "fsa" is dropped.
            if (_searchParameterManager.GetSearchParameters().containsKey("leo"))
            {
                parameters.put("leo", _searchParameterManager.GetSearchParameters().get("leo"));
            }
            else if (_searchParameterManager.GetSearchParameters().containsKey("fsa"))
            {
                parameters.put("fsa", _searchParameterManager.GetSearchParameters().get("fsa"));
            }
        }

        // PRODUCT_SEARCH_MATURITY together with these parameters selects the derivative that has the
        // chosen maturity.
        DerivativeRequestManager derivativeRequestManager = DerivativeDataManager.CreateDerivativeRequestManager(DerivativeDataManager.PRODUCT_SEARCH_MATURITY, parameters);
        JsonRequest<JSONObject> jsonRequest = derivativeRequestManager.Create(new IRequestListener<Void, List<Derivative>>()
        {
            @Override
            public void OnSuccess(Tuple<Void, List<Derivative>> tupleValue)
            {
                // A null result only hides the progress bar; the card stays unchanged.
                if (tupleValue == null)
                {
                    if (_progressBarListener != null)
                    {
                        _progressBarListener.ToggleProgressBar(false);
                    }
                    return;
                }

                // Only the first derivative of the result list is used.
                List<Derivative> derivatives = tupleValue.getS();
                if (derivatives != null && derivatives.size() != 0)
                {
                    if (_productDetailOverviewListener != null)
                    {
                        // Called before the copy below, so the listener still sees the old
                        // realtime identifier on _derivative.
                        _productDetailOverviewListener.ReplaceQuotestream(_derivative, derivatives.get(0));
                    }

                    // Copies into the existing object instead of replacing the reference, then
                    // redraws the card, which also sets the new ISIN as tag and rebinds the quote
                    // stream when tradeable.
                    UpdateDerivativeInSearchResult(derivatives.get(0));
                    UpdateProductOverview(_derivative);

                    if (_progressBarListener != null)
                    {
                        _progressBarListener.ToggleProgressBar(false);
                    }
                }
                else
                {
                    // An empty result list leaves the card as it was.
                    if (_progressBarListener != null)
                    {
                        _progressBarListener.ToggleProgressBar(false);
                    }
                }
            }

            @Override
            public void OnFailed(Void tupleValue, RequestErrorModel requestErrorModel)
            {
                if (_progressBarListener != null)
                {
                    _progressBarListener.ToggleProgressBar(false);
                }
                // Every failure is reported with the no_internet message, whatever the error model
                // holds.
                DialogHelper.ShowToast(getContext(), R.string.no_internet, false);
            }
        });
        // The queue is obtained with the application context, not this view's context.
        RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Builds a vertical card of a heading and a framed horizontal row holding the left and right
     * columns; UpdateProductOverview must run last because it reads every view created by
     * CreateDataLeft and CreateDataRight.
     */
    private void CreateProductOverview()
    {
        _textViewDerivativeTypeName = new TextView(getContext());
        _textViewDerivativeTypeName.setPadding(_width15dip, 0, _width15dip, 0);

        LinearLayout layoutFix = new LinearLayout(getContext());
        layoutFix.setOrientation(HORIZONTAL);
        layoutFix.setGravity(Gravity.CENTER_VERTICAL);
        layoutFix.setBackgroundResource(GetStyleHolder().Background);
        layoutFix.setPadding(_width15dip, _width15dip, _width15dip, _width15dip);
        LinearLayoutHelper.SetLayout(layoutFix, true, false, 0);

        LinearLayoutHelper.SetMargin(layoutFix, _dip10, _dip10, _dip10, _dip10);

        layoutFix.addView(CreateDataLeft());
        layoutFix.addView(CreateDataRight());

        LinearLayoutHelper.SetLayout(this, true, false, 0);
        setOrientation(VERTICAL);
        // The whole card opens the detail view through the listener.
        setOnClickListener(DetailOnClickListener);
        setGravity(Gravity.TOP);

        addView(_textViewDerivativeTypeName);
        addView(layoutFix);

        UpdateProductOverview(_derivative);
    }

    /**
     * Builds the left column: a tappable WKN row with a copy icon, the label and value of the
     * middle value, and the maturity label above the maturity row.
     */
    private View CreateDataLeft()
    {
        int dip3 = UIHelper.getInstance().getDipInPixel(3);

        LinearLayout layoutWkn = new LinearLayout(getContext());
        layoutWkn.setBackgroundResource(R.drawable.clickable_layout_background);
        layoutWkn.setOrientation(HORIZONTAL);
        layoutWkn.setGravity(Gravity.CENTER_VERTICAL);

        _textViewWKN = new TextView(getContext());
        TextAppearanceHelper.SetTextAppearance(_textViewWKN, GetStyleHolder().IdTextAppearance);
        layoutWkn.addView(_textViewWKN);

        ImageView copyIcon = new ImageView(getContext());
        LinearLayoutHelper.SetLayout(copyIcon, _width15dip, _width15dip, 0);
        LinearLayoutHelper.SetMargin(copyIcon, _width5dip, 0, 0, 0);
        copyIcon.setImageResource(R.drawable.copy_to_clipboard_icon);

        layoutWkn.addView(copyIcon);

        layoutWkn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only a non-empty WKN is copied to the clipboard.
                if (_derivative != null && !StringHelper.StringIsNullOrEmpty(_derivative.GetWKN()))
                {
                    DialogHelper.CopyToClipboard(getContext(), _derivative.GetWKN(), "WKN", R.string.wkn_copy_to_clipboard);
                }
            }
        });

        _textViewUnderlyingPriceLabel = new TextView(getContext());
        _textViewUnderlyingPriceLabel.setPadding(0, dip3, 0, 0);
        TextAppearanceHelper.SetTextAppearance(_textViewUnderlyingPriceLabel, GetStyleHolder().LabelTextAppearance);

        // Must be read before UpdateMaturityInfo can turn the label red.
        _labelNormalColor = _textViewUnderlyingPriceLabel.getCurrentTextColor();

        _textViewUnderlyingPriceOrLeverage = new TextView(getContext());
        TextAppearanceHelper.SetTextAppearance(_textViewUnderlyingPriceOrLeverage, GetStyleHolder().ValueTextAppearance);

        _textViewMaturityDateLabel = new TextView(getContext());
        _textViewMaturityDateLabel.setPadding(0, dip3, 0, 0);
        TextAppearanceHelper.SetTextAppearance(_textViewMaturityDateLabel, GetStyleHolder().LabelTextAppearance);

        LinearLayout layoutMaturityDate = new LinearLayout(getContext());
        layoutMaturityDate.setOrientation(HORIZONTAL);
        layoutMaturityDate.setGravity(Gravity.CENTER_VERTICAL);
        // The whole row reacts to taps; ButtonDatePickerOnClickListener ignores them while the
        // image is hidden.
        layoutMaturityDate.setOnClickListener(ButtonDatePickerOnClickListener);

        _textViewMaturityDate = new TextView(getContext());
        TextAppearanceHelper.SetTextAppearance(_textViewMaturityDate, GetStyleHolder().ValueTextAppearance);
        layoutMaturityDate.addView(_textViewMaturityDate);

        _buttonMaturityDate = new ImageView(getContext());
        LinearLayoutHelper.SetLayout(_buttonMaturityDate, _width15dip, _width15dip, 0);
        LinearLayoutHelper.SetMargin(_buttonMaturityDate, _dip10, 0, 0, 0);
        _buttonMaturityDate.setImageResource(GetStyleHolder().MaturityImage);
        // The tag carries the WKN; UpdateMaturityInfo sets it again whenever the image is shown.
        _buttonMaturityDate.setTag(_derivative.GetWKN());
        layoutMaturityDate.addView(_buttonMaturityDate);

        LinearLayout layoutLeft = new LinearLayout(getContext());
        layoutLeft.setOrientation(VERTICAL);
        LinearLayoutHelper.SetLayout(layoutLeft, 0, false, 1f);

        layoutLeft.addView(layoutWkn);
        layoutLeft.addView(_textViewUnderlyingPriceLabel);
        layoutLeft.addView(_textViewUnderlyingPriceOrLeverage);
        layoutLeft.addView(_textViewMaturityDateLabel);
        layoutLeft.addView(layoutMaturityDate);

        return layoutLeft;
    }

    /**
     * A product message takes priority: it is shown in red in place of the maturity label, the
     * date text is cleared and the picker is hidden.
     */
    private void UpdateMaturityInfo()
    {
        String productMessage = _derivative.GetProductMessage();
        boolean isProductMessageAvailable = !StringHelper.StringIsNullOrEmpty(productMessage);
        if (isProductMessageAvailable)
        {
            _textViewMaturityDateLabel.setTextColor(Color.RED);

            _textViewMaturityDateLabel.setText(productMessage);
            _textViewMaturityDate.setText("");

            _buttonMaturityDate.setVisibility(View.INVISIBLE);
        }
        else
        {
            // With exactly one date there is nothing to choose, so the picker is hidden as for
            // open-end products or a missing list.
            boolean hideMaturityDateSelect = _derivative.IsOpenEnd() || _derivative.GetMaturityDates() == null || _derivative.GetMaturityDates().size() < 2;
            if (hideMaturityDateSelect)
            {
                _buttonMaturityDate.setVisibility(View.INVISIBLE);
            }
            else
            {
                _buttonMaturityDate.setVisibility(View.VISIBLE);
                _buttonMaturityDate.setTag(_derivative.GetWKN());
            }
            // Label text and color are reset because a previous derivative may have left a red
            // product message here.
            _textViewMaturityDateLabel.setText(R.string.maturity);
            _textViewMaturityDateLabel.setTextColor(_labelNormalColor);

            if (_derivative.IsOpenEnd())
            {
                _textViewMaturityDate.setText(R.string.open_end);
            }
            else
            {
                // The raw maturity string is shown here, unlike the reformatted entries in the
                // dialog.
                _textViewMaturityDate.setText(_derivative.GetMaturityDate());
            }
        }
    }

    /**
     * Builds the right column: the sell box above the change percent and indicator, and the buy
     * box above the push time and watchlist star.
     */
    private View CreateDataRight()
    {
        // Example on a 1080 px wide screen at density 3: width = 1080 - 150 = 930, then (930 * 3 /
        // 5 - 30) / 2 = 264 px, which beats the 80 dip floor of 240 px; integer division drops
        // fractions.
        int width = ViewHelper.GetScreenWidth() - UIHelper.getInstance().getDipInPixel(50);
        int quoteItemWidth = (width * 3 / 5 - _dip10) / 2;
        quoteItemWidth = Math.max(quoteItemWidth, UIHelper.getInstance().getDipInPixel(80));

        LinearLayout layoutTradingSell = new LinearLayout(getContext());
        layoutTradingSell.setOrientation(VERTICAL);
        LinearLayoutHelper.SetLayout(layoutTradingSell, quoteItemWidth, true, 0);
        LinearLayoutHelper.SetMargin(layoutTradingSell, 0, 0, _width5dip, 0);

        layoutTradingSell.addView(CreateQuoteItem(true));
        View stretchView1 = new View(getContext());
        // This weighted spacer pushes the performance row to the bottom of the sell column.
        LinearLayoutHelper.SetLayout(stretchView1, false, false, 1.0f);
        layoutTradingSell.addView(stretchView1);

        LinearLayout layoutPerformance = new LinearLayout(getContext());
        layoutPerformance.setGravity(Gravity.BOTTOM);
        LinearLayoutHelper.SetLayout(layoutPerformance, false, false, 0);

        _textViewChangePercent = new PerformanceTextView(getContext());
        LinearLayoutHelper.SetLayout(_textViewChangePercent, 0, false, 0.5f);
        layoutPerformance.addView(_textViewChangePercent);

        int dip20 = UIHelper.getInstance().getDipInPixel(20);

        _indicator = new PerformanceIndicator(getContext());
        LinearLayoutHelper.SetLayout(_indicator, dip20, dip20, 0);
        LinearLayoutHelper.SetMargin(_indicator, _width5dip, 0, 0, 0);
        layoutPerformance.addView(_indicator);

        layoutTradingSell.addView(layoutPerformance);

        LinearLayout layoutTradingBuy = new LinearLayout(getContext());
        layoutTradingBuy.setOrientation(VERTICAL);
        LinearLayoutHelper.SetLayout(layoutTradingBuy, quoteItemWidth, true, 0);
        LinearLayoutHelper.SetMargin(layoutTradingBuy, _width5dip, 0, 0, 0);

        layoutTradingBuy.addView(CreateQuoteItem(false));
        View stretchView2 = new View(getContext());
        // Same spacer for the buy column, pushing the time and star row to the bottom.
        LinearLayoutHelper.SetLayout(stretchView2, false, false, 1.0f);
        layoutTradingBuy.addView(stretchView2);

        LinearLayout layoutTime = new LinearLayout(getContext());
        layoutTime.setGravity(Gravity.BOTTOM);
        LinearLayoutHelper.SetLayout(layoutTime, true, false, 0);

        _textViewTime = new TextView(getContext());
        LinearLayoutHelper.SetLayout(_textViewTime, false, false, 1);
        _textViewTime.setSingleLine();
        TextAppearanceHelper.SetTextAppearance(_textViewTime, ViewHelper.GetPushTimeTextAppearance(getContext()));
        layoutTime.addView(_textViewTime);

        int dip25 = UIHelper.getInstance().getDipInPixel(25);
        _addToWatchlistImage = new ImageView(getContext());
        // Placeholder image; UpdateWatchlistStatus replaces it once UpdateProductOverview runs.
        _addToWatchlistImage.setImageResource(R.drawable.ic_star_light);
        LinearLayoutHelper.SetLayout(_addToWatchlistImage, dip25, dip25, 0);
        layoutTime.addView(_addToWatchlistImage);
        _addToWatchlistImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_derivative != null)
                {
                    // Toggles membership: removes when listed, otherwise adds; the toast appears
                    // only when adding succeeds, and a failed add leaves the star unchanged.
                    if (WatchlistDataManager.IsProductInWatchlist(getContext(), _derivative.GetISIN()))
                    {
                        WatchlistDataManager.RemoveFromWatchlistByISIN(getContext(), _derivative.GetISIN());
                        UpdateAddToWatchlistImage(false);
                    }
                    else if (WatchlistDataManager.AddToWatchlist(getContext(), _derivative, true))
                    {
                        UpdateAddToWatchlistImage(true);
                        DialogHelper.ShowToast(getContext(), R.string.product_added_to_watchlist, false);
                    }
                }
            }
        });

        layoutTradingBuy.addView(layoutTime);

        LinearLayout layoutRight = new LinearLayout(getContext());
        layoutRight.setOrientation(HORIZONTAL);
        LinearLayoutHelper.SetLayout(layoutRight, false, false, 0);
        LinearLayoutHelper.SetMargin(layoutRight, _width15dip, 0, 0, 0);

        layoutRight.addView(layoutTradingSell);
        layoutRight.addView(layoutTradingBuy);

        return layoutRight;
    }

    /**
     * Builds one quote box with the price above the sell or buy label; the branch wires either the
     * bid or the ask view and its push listener.
     */
    private LinearLayout CreateQuoteItem(boolean isSell)
    {
        int priceColor = getContext().getResources().getColor(R.color.White);
        CustomPushTextView textViewLabel = ViewHelper.CreateCustomPushTextView(getContext(), GetStyleHolder().TradingTextAppearance);
        LinearLayoutHelper.SetLayout(textViewLabel, false, false, 0);
        LinearLayoutHelper.SetMargin(textViewLabel, 0, 0, 0, _dip10 * 2);
        // Increase and decrease colors are both white, so the text stays white while the box
        // background shows the direction.
        textViewLabel.SetTextColorDecrease(priceColor);
        textViewLabel.SetTextColorIncrease(priceColor);

        CustomPushTextView pushedTextView = ViewHelper.CreateCustomPushTextView(getContext(), GetStyleHolder().BidAskTextAppearance);
        LinearLayoutHelper.SetLayout(pushedTextView, false, false, 0);
        LinearLayoutHelper.SetMargin(pushedTextView, 0, _dip10 * 2, 0, 0);
        pushedTextView.SetDecimalFormat("0.00");
        pushedTextView.SetTextColorDecrease(priceColor);
        pushedTextView.SetTextColorIncrease(priceColor);

        PushedLinearLayout pushedLayout = new PushedLinearLayout(getContext());
        LinearLayoutHelper.SetLayout(pushedLayout, true, false, 0);
        pushedLayout.setOrientation(VERTICAL);
        pushedLayout.setGravity(Gravity.CENTER);
        pushedLayout.addView(pushedTextView);
        pushedLayout.addView(textViewLabel);

        // Both boxes share one click listener, which reads the trading side from the tag set
        // below.
        pushedLayout.setOnClickListener(OnTradingClickListener);

        if (isSell)
        {
            textViewLabel.setText(R.string.sell);
            _sellLabel = textViewLabel;

            pushedLayout.setTag(TradersBoxEnumAndConstant.TradingPartnerType.Seller);
            _pushedLayoutSell = pushedLayout;

            // data index 0 holds the bid
            pushedTextView.SetDataIndex(0);
            // The pushed text view wired here is stored in _textViewBid.
            _textViewBid = pushedTextView;
            _textViewBid.AddChangeListener(new PushTextViewChangeListener()
            {
                @Override
                public void OnChange(String feedID, BigDecimal oldValue, BigDecimal newValue, Long quoteTime)
                {
                    // Ignores pushes from any feed other than the derivative's current identifier,
                    // such as an old stream after a maturity change.
                    if (_derivative != null && _derivative.GetRealtimeIdentifier() != null && _derivative.GetRealtimeIdentifier().equals(feedID))
                    {
                        // compareTo returns -1, 0 or 1, so equal or rising counts as increase: old
                        // 1.20, new 1.25 gives -1 and true; old 1.25, new 1.20 gives 1 and false.
                        if (oldValue.compareTo(newValue) != 1)
                        {
                            _pushedLayoutSell.ChangeBackgroundColor(true);
                            _sellLabel.SetTextColorChange(true);
                        }
                        else
                        {
                            _pushedLayoutSell.ChangeBackgroundColor(false);
                            _sellLabel.SetTextColorChange(false);
                        }

                        _derivative.SetBid(newValue);

                        // The quote time is resolved together with the feed ID by DateHelper and
                        // shown as HH:mm:ss.
                        String timeString = DateHelper.ConvertDateToStringWithFormat(DateHelper.GetQuoteTimeDate(feedID, quoteTime), "HH:mm:ss");
                        _derivative.SetPushTime(timeString);
                        _textViewTime.setText(_derivative.GetPushTime());

                        // Read back after the new bid is stored; the performance views are skipped
                        // when the value is null.
                        BigDecimal changePercent = _derivative.GetChangePercent();
                        if (changePercent != null)
                        {
                            _textViewChangePercent.SetValue(changePercent, false);
                            _indicator.SetValue(changePercent, false);
                        }
                    }
                }
            });
        }
        else
        {
            textViewLabel.setText(R.string.buy);
            _buyLabel = textViewLabel;

            pushedLayout.setTag(TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
            _pushedLayoutBuy = pushedLayout;

            // data index 1 holds the ask
            pushedTextView.SetDataIndex(1);
            // The pushed text view wired here is stored in _textViewAsk.
            _textViewAsk = pushedTextView;
            _textViewAsk.AddChangeListener(new PushTextViewChangeListener()
            {
                @Override
                public void OnChange(String feedID, BigDecimal oldValue, BigDecimal newValue, Long quoteTime)
                {
                    if (_derivative != null && _derivative.GetRealtimeIdentifier() != null && _derivative.GetRealtimeIdentifier().equals(feedID))
                    {
                        if (oldValue.compareTo(newValue) != 1)
                        {
                            _pushedLayoutBuy.ChangeBackgroundColor(true);
                            _buyLabel.SetTextColorChange(true);
                        }
                        else
                        {
                            _pushedLayoutBuy.ChangeBackgroundColor(false);
                            _buyLabel.SetTextColorChange(false);
                        }

                        // Ask pushes update only the ask and the flash; time and change percent
                        // follow bid pushes only.
                        _derivative.SetAsk(newValue);
                    }
                }
            });
        }

        return pushedLayout;
    }

    /**
     * Lets the anonymous click listener pass this card, where this would mean the listener itself.
     */
    private View GetCurrentView()
    {
        return this;
    }

    /**
     * One instrument is shared by the bid and ask views; their data indices 0 and 1 select which
     * value each shows.
     */
    private void SetRealtimeIdentifier()
    {
        if (!StringHelper.StringIsNullOrEmpty(_derivative.GetRealtimeIdentifier()))
        {
            QuoteStreamInstrument quoteStreamInstrument = new QuoteStreamInstrument(_derivative.GetRealtimeIdentifier());
            _textViewBid.SetInstrument(quoteStreamInstrument);
            _textViewAsk.SetInstrument(quoteStreamInstrument);
        }
        else
        {
            _textViewBid.SetInstrument(null);
            _textViewAsk.SetInstrument(null);
        }
    }

    /**
     * Only the listed fields are copied; type, underlying, maturity date list, product message and
     * trade-button flag keep their old values.
     */
    private void UpdateDerivativeInSearchResult(Derivative derivative)
    {
        _derivative.SetWKN(derivative.GetWKN());
        _derivative.SetISIN(derivative.GetISIN());
        _derivative.SetAsk(derivative.GetAsk());
        _derivative.SetBid(derivative.GetBid());
        _derivative.SetLeverage(derivative.GetLeverage());
        _derivative.SetMaturityDate(derivative.GetMaturityDate());
        _derivative.SetRealtimeAdatper(derivative.GetRealtimeAdatper());
        _derivative.SetRealtimeIdentifier(derivative.GetRealtimeIdentifier());
        _derivative.SetPreviousDayBid(derivative.GetPreviousDayBid());
        _derivative.SetKnockOutAbsolute(derivative.GetKnockOutAbsolute());
        _derivative.SetPushTime(derivative.GetPushTime());
        _derivative.SetFirstStrike(derivative.GetFirstStrike());
    }

    /**
     * iSIN must be non-null because equals is called on it; other products are ignored.
     */
    @Override
    public void OnWatchlistProductChanged(String iSIN, boolean isInWatchlist)
    {
        if (_derivative != null)
        {
            if (iSIN.equals(_derivative.GetISIN()))
            {
                UpdateAddToWatchlistImage(isInWatchlist);
            }
        }
    }

    /**
     * Resource IDs read from the theme by GetStyleHolder; an ID is 0 when its attribute is
     * missing.
     */
    private class StyleHolder
    {
        int Background;
        int ProductTypeTextAppearance;
        int IdTextAppearance;
        int LabelTextAppearance;
        int ValueTextAppearance;
        int TradingTextAppearance;
        int MoreTextAppearance;
        int BidAskTextAppearance;
        int AddToWatchlistImage;
        int AddToWatchlistCheckedImage;
        int MaturityImage;
    }
}
