/*
 * Builds and updates one row of a realtime watchlist, showing an underlying, a derivative or a
 * group, with live prices that are refreshed by quote-stream pushes. The constructor builds the
 * whole view tree once, and UpdateRealtimeItem later re-binds the row to another RealtimeItem so
 * list rows can be reused. Push listeners on the price views write incoming values back into the
 * bound Underlying or Derivative, flash the background and recompute the change percent.
 * UpdateListStyle, UpdateMode and UpdateImage rearrange padding, the push-time label, the flag
 * image and the edit controls for the current style and mode, and each is safe to call again.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextView;
import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextViewChangeListener;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeGroup;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.RealtimeWatchlistAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PerformanceTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PushedLinearLayout;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

/**
 * A horizontal row whose children are the edit switcher, the flag image, a weighted main block
 * (name column plus price block) and a delete toggle icon at the end.
 */
public class WatchlistRealtimeItemView extends PushedLinearLayout implements IRealtimeItemView {
    public static final int IMAGE_DRAG_DROP_ID = 1000;

    /**
     * The name and indication layouts are kept in no field, so UpdateListStyle finds them again
     * through these tags.
     */
    private static final String _LAYOUT_INDICATION_TAG = "LAYOUT_INDICATION_TAG";
    private static final String _LAYOUT_NAME_TAG = "LAYOUT_NAME_TAG";

    private RealtimeItem _item;
    private RealtimeWatchlistAdapter.OnButtonDeleteClickListener _onButtonDeleteClickListener;
    private TradersBoxEnumAndConstant.ListMode _mode;
    private ListStyle _listStyle;
    /**
     * Starts true so the row behaves as tradable until DerivativeDataManager says otherwise; only
     * derivative rows change it.
     */
    private boolean _productTradable = true;
    /**
     * When true a price push flashes the whole row; when false only the price block
     * (_pushedLinearLayout) flashes.
     */
    private boolean _isPushedWholeLine;

    /**
     * Child 0 is the drag handle and child 1 is the trash button; it is hidden outside edit mode.
     */
    private ViewSwitcher _viewSwitcherEdit;
    private ImageView _imageViewFlag;
    private TextView _textViewName, _textViewType;
    private final PushedLinearLayout _pushedLinearLayout;
    private PushTextView _textViewUnderlyingPrice, _pushTextViewBid, _pushTextViewAsk;
    private final LinearLayout _layoutBidAsk;
    private PerformanceTextView _textViewChangePercent;
    private TextView _pushTime;
    private ImageView _imageViewDelete;

    /**
     * Builds every child view, picks the branch for underlying, derivative or group, and ends with
     * UpdateListStyle and UpdateMode, which need all views to exist. The push-time label is
     * attached to no layout here; UpdateListStyle places it.
     */
    public WatchlistRealtimeItemView(Context pContext, RealtimeItem pItem, TradersBoxEnumAndConstant.ListMode pMode, ListStyle pListStyle, boolean pIsPushedWholeLine) {
        super(pContext, R.attr.realtimeWholeLinePushedLinearLayoutStyle, R.style.RealtimeWholeLinePushedLinearLayoutStyle_Light);

        _item = pItem;
        _mode = pMode;
        _listStyle = pListStyle;
        _isPushedWholeLine = pIsPushedWholeLine;

        // The spacings are converted from dip to pixels once and reused for the margins and
        // paddings below.
        int width10dip = UIHelper.getInstance().getDipInPixel(10);
        int width5dip = UIHelper.getInstance().getDipInPixel(5);
        int width3dip = UIHelper.getInstance().getDipInPixel(3);

        ImageView imageViewDragDrop = new ImageView(pContext);
        imageViewDragDrop.setImageResource(R.drawable.list_edit_icon_left);
        LinearLayoutHelper.SetLayout(imageViewDragDrop, false, false, 0f);

        ImageView trashButton = new ImageView(pContext);
        trashButton.setImageResource(R.drawable.button_delete);
        // The field listener is already set here because field initializers run before the
        // constructor body.
        trashButton.setOnClickListener(onButtonDeleteClickListener);

        _viewSwitcherEdit = new ViewSwitcher(pContext);
        _viewSwitcherEdit.setVisibility(View.GONE);
        LinearLayoutHelper.SetLayout(_viewSwitcherEdit, false, false, 0f);
        LinearLayoutHelper.SetMargin(_viewSwitcherEdit, 0, 0, width10dip, 0);
        _viewSwitcherEdit.addView(imageViewDragDrop);
        _viewSwitcherEdit.addView(trashButton);
        addView(_viewSwitcherEdit);

        _imageViewFlag = new ImageView(pContext);
        addView(_imageViewFlag);

        LinearLayout layoutMain = new LinearLayout(getContext());
        LinearLayoutHelper.SetLayout(layoutMain, false, false, 1f);
        layoutMain.setPadding(width10dip, 0, 0, 0);
        addView(layoutMain);

        LinearLayout layoutName = new LinearLayout(getContext());
        layoutName.setOrientation(VERTICAL);
        layoutName.setTag(_LAYOUT_NAME_TAG);
        LinearLayoutHelper.SetLayout(layoutName, false, false, 1f);
        layoutName.setPadding(0, width3dip, width10dip, width3dip);
        layoutMain.addView(layoutName);

        _textViewName = new TextView(pContext);
        _textViewName.setMaxLines(2);
        TextAppearanceHelper.SetTextAppearance(_textViewName, ViewHelper.GetInstrumentNameTextAppearance(getContext()));
        layoutName.addView(_textViewName);

        // An item with neither underlying nor group keeps an empty name here; a derivative sets
        // its name later through UpdateDerivativeLabels.
        if (GetUnderlying() != null) {
            _textViewName.setText(GetUnderlying().GetFullName());
        } else if (GetRealtimeGroup() != null) {
            _textViewName.setText(GetRealtimeGroup().GetName());
        }

        _textViewType = new TextView(pContext);
        TextAppearanceHelper.SetTextAppearance(_textViewType, ViewHelper.GetInstrumentNameTextAppearance(getContext()));
        layoutName.addView(_textViewType);
        _textViewType.setVisibility(View.GONE);
        // The type line (WKN and derivative type) is filled and made visible only for derivatives;
        // for other items it stays GONE.
        if (GetDerivative() != null) {
            UpdateDerivativeLabels();
        }

        // Holds the underlying price, the bid/ask pair and the indication column, and it is the
        // part that flashes when _isPushedWholeLine is false.
        _pushedLinearLayout = new PushedLinearLayout(getContext(), R.attr.realtimePushedLinearLayoutStyle, R.style.RealtimePushedLinearLayoutStyle);
        _pushedLinearLayout.setOrientation(HORIZONTAL);
        _pushedLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        layoutMain.addView(_pushedLinearLayout);

        _textViewUnderlyingPrice = ViewHelper.CreatePushTextView(pContext);
        _textViewUnderlyingPrice.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
        TextAppearanceHelper.SetTextAppearance(_textViewUnderlyingPrice, ViewHelper.GetPriceTextAppearance(getContext()));
        // This is a default format; it is replaced below when the underlying supplies its own
        // format.
        _textViewUnderlyingPrice.SetDataIndex(0);
        _textViewUnderlyingPrice.AddChangeListener(new PushTextViewChangeListener() {
            @Override
            public void OnChange(String key, BigDecimal oldValue, BigDecimal newValue, Long quoteTime) {
                // The key must match both the current instrument's feed ID and the underlying's
                // realtime identifier, so pushes for a row that has been re-bound to another item
                // are dropped.
                if (_textViewUnderlyingPrice.GetInstrument() != null && !StringHelper.StringIsNullOrEmpty(_textViewUnderlyingPrice.GetInstrument().GetFeedID()) && key.equals(_textViewUnderlyingPrice.GetInstrument().GetFeedID()))
                    if (GetUnderlying() != null && !StringHelper.StringIsNullOrEmpty(GetUnderlying().GetRealtimeIdentifier()) && key.equals(GetUnderlying().GetRealtimeIdentifier())) {
                        UpdateQuoteTime(DateHelper.GetQuoteTimeDate(key, quoteTime), true);

                        GetUnderlying().SetPrice(newValue);
                        ToggleUnderlyingPrice(true);

                        // compareTo returns 1 only when the old value is greater, so the flag is
                        // true for a rise or an unchanged price; for example an old value of 10.5
                        // and a new value of 10.7 gives true, and 10.7 to 10.5 gives false.
                        if (oldValue.compareTo(newValue) != 1) {
                            if (_isPushedWholeLine) {
                                ChangeBackgroundColor(true);
                            } else {
                                _pushedLinearLayout.ChangeBackgroundColor(true);
                            }
                        } else {
                            if (_isPushedWholeLine) {
                                ChangeBackgroundColor(false);
                            } else {
                                _pushedLinearLayout.ChangeBackgroundColor(false);
                            }
                        }

                        // The change percent is derived from the day-close price and the pushed
                        // price, and it is stored back on the underlying so a re-bound row shows
                        // the same value. A null result leaves the old value in place.
                        if (UnderlyingDataManager.IsSafeToDisplayPerformance()) {
                            BigDecimal changePercent = UnderlyingDataManager.CalculateChangePercent(GetUnderlying().GetPriceDayClosed(), newValue);
                            if (changePercent != null) {
                                _textViewChangePercent.SetValue(changePercent, false);
                                GetUnderlying().SetChangePercent(changePercent);
                            }
                        }
                    }
            }
        });
        _pushedLinearLayout.addView(_textViewUnderlyingPrice);

        if (GetUnderlying() != null) {
            _textViewUnderlyingPrice.SetSuffix(GetUnderlying().GetCurrencyText());
        }

        // Bid and ask read indices 0 and 1 of the same instrument's data, which is why
        // UpdateDerivativePushLabel gives both views one shared instrument.
        _pushTextViewBid = ViewHelper.CreatePushTextView(pContext);
        _pushTextViewBid.SetDataIndex(0);
        TextAppearanceHelper.SetTextAppearance(_pushTextViewBid, ViewHelper.GetPriceTextAppearance(getContext()));

        _pushTextViewAsk = ViewHelper.CreatePushTextView(pContext);
        _pushTextViewAsk.SetDataIndex(1);
        TextAppearanceHelper.SetTextAppearance(_pushTextViewAsk, ViewHelper.GetPriceTextAppearance(getContext()));
        // An ask push only stores the value and restores visibility; the quote time, the flash and
        // the change percent are driven by bid pushes.
        _pushTextViewAsk.AddChangeListener(new PushTextViewChangeListener() {
            @Override
            public void OnChange(String key, BigDecimal oldValue, BigDecimal newValue, Long LongQuoteTime) {
                // As with the underlying, the key must match both the view's instrument feed ID
                // and the derivative's realtime identifier.
                if (_item.GetDerivative() != null && _pushTextViewAsk.GetInstrument() != null && !StringHelper.StringIsNullOrEmpty(GetDerivative().GetRealtimeIdentifier()) && key.equals(_pushTextViewAsk.GetInstrument().GetFeedID()) && key.equals(GetDerivative().GetRealtimeIdentifier())) {
                    GetDerivative().SetAsk(newValue);
                    ToggleProductPrice(_productTradable);
                }
            }
        });

        _pushTextViewBid.AddChangeListener(new PushTextViewChangeListener() {
            @Override
            public void OnChange(String key, BigDecimal oldValue, BigDecimal newValue, Long LongQuoteTime) {
                if (_item.GetDerivative() != null && _pushTextViewBid.GetInstrument() != null && !StringHelper.StringIsNullOrEmpty(GetDerivative().GetRealtimeIdentifier()) && key.equals(_pushTextViewBid.GetInstrument().GetFeedID()) && key.equals(GetDerivative().GetRealtimeIdentifier())) {
                    GetDerivative().SetBid(newValue);
                    UpdateQuoteTime(DateHelper.GetQuoteTimeDate(key, LongQuoteTime), true);
                    ToggleProductPrice(_productTradable);

                    // Same rule as for the underlying: true when the bid rose or stayed the same,
                    // false when it fell.
                    if (oldValue.compareTo(newValue) != 1) {
                        if (_isPushedWholeLine) {
                            ChangeBackgroundColor(true);
                        } else {
                            _pushedLinearLayout.ChangeBackgroundColor(true);
                        }
                    } else {
                        if (_isPushedWholeLine) {
                            ChangeBackgroundColor(false);
                        } else {
                            _pushedLinearLayout.ChangeBackgroundColor(false);
                        }
                    }

                    // The change percent is taken from the derivative as stored, not recomputed
                    // from the pushed bid.
                    if (UnderlyingDataManager.IsSafeToDisplayPerformance()) {
                        BigDecimal changePercent = _item.GetDerivative().GetChangePercent();
                        _textViewChangePercent.SetValue(changePercent, false);
                    }
                }
            }
        });

        LinearLayoutHelper.SetLayout(_pushTextViewBid, false, false, 0f);
        LinearLayoutHelper.SetLayout(_pushTextViewAsk, false, false, 0f);
        TextView verticalLign = new TextView(getContext());
        verticalLign.setText(R.string.vertical_separator);
        TextAppearanceHelper.SetTextAppearance(verticalLign, ViewHelper.GetPriceTextAppearance(getContext()));
        LinearLayoutHelper.SetLayout(verticalLign, false, false, 0f);
        LinearLayoutHelper.SetMargin(verticalLign, width5dip, 0, width5dip, 0);

        // Bid, a separator text and ask sit side by side; the whole pair is hidden for underlying
        // rows.
        _layoutBidAsk = new LinearLayout(pContext);
        _layoutBidAsk.setOrientation(HORIZONTAL);
        LinearLayoutHelper.SetLayout(_layoutBidAsk, false, false, 0f);
        _layoutBidAsk.addView(_pushTextViewBid);
        _layoutBidAsk.addView(verticalLign);
        _layoutBidAsk.addView(_pushTextViewAsk);
        _pushedLinearLayout.addView(_layoutBidAsk);

        // A right-aligned column holding the change percent and, in the non-Big styles, the
        // push-time label as its second child.
        LinearLayout layoutUnderlyingIndication = new LinearLayout(getContext());
        layoutUnderlyingIndication.setTag(_LAYOUT_INDICATION_TAG);
        layoutUnderlyingIndication.setOrientation(VERTICAL);
        layoutUnderlyingIndication.setGravity(Gravity.RIGHT);
        layoutUnderlyingIndication.setId(R.id.indication_id);
        LinearLayoutHelper.SetLayout(layoutUnderlyingIndication, false, false, 0f);
        _textViewChangePercent = new PerformanceTextView(getContext());
        _textViewChangePercent.setSingleLine(true);
        LinearLayoutHelper.SetLayout(_textViewChangePercent, false, false, 0f);
        _pushTime = new TextView(pContext);
        TextAppearanceHelper.SetTextAppearance(_pushTime, ViewHelper.GetPushTimeTextAppearance(pContext));
        LinearLayoutHelper.SetLayout(_pushTime, false, false, 0f);

        // Only the change percent is added here, so the column has one child until UpdateListStyle
        // appends _pushTime.
        layoutUnderlyingIndication.addView(_textViewChangePercent);
        _pushedLinearLayout.addView(layoutUnderlyingIndication);

        // Until performance data is safe to show, the price and time are hidden (INVISIBLE) and
        // the change percent shows a loading text.
        if (GetUnderlying() != null) {
            _textViewUnderlyingPrice.SetInstrument(GetUnderlying().CreateQuoteStreamInstrument());
            if (GetUnderlying().GetFormat() != null) {
                _textViewUnderlyingPrice.SetDecimalFormat(GetUnderlying().GetFormat());
            }
            _textViewUnderlyingPrice.SetValue(GetUnderlying().GetPrice());
            if (UnderlyingDataManager.IsSafeToDisplayPerformance()) {
                ToggleUnderlyingPrice(true);
                _textViewChangePercent.SetValue(GetUnderlying().GetChangePercent(), true);
            } else {
                ToggleUnderlyingPrice(false);
                _textViewChangePercent.SetLoadingText();
            }
            UpdateQuoteTime(GetUnderlying().GetPriceTime(), false);
        } else if (GetDerivative() != null) {
            // Tradability is decided before the push label is set up, because
            // UpdateDerivativePushLabel subscribes only when the product is tradable.
            _productTradable = DerivativeDataManager.ProductTradeable(getContext(), GetDerivative());
            SetProductTradable();
            UpdateDerivativePushLabel();
            // A stored push time is shown as is; without one, UpdateQuoteTime falls back to the
            // last data update time.
            if (GetDerivative().GetPushTime() != null) {
                _pushTime.setText(GetDerivative().GetPushTime());
            } else {
                UpdateQuoteTime(null, true);
            }
        }

        // Group items match neither branch, so both price areas keep their default visibility.
        SetIndicationLayoutVisibility();

        _imageViewDelete = new ImageView(pContext);
        _imageViewDelete.setImageResource(R.drawable.list_delete_item);
        LinearLayoutHelper.SetLayout(_imageViewDelete, false, false, 0f);
        LinearLayoutHelper.SetMargin(_imageViewDelete, width5dip, 0, width5dip, 0);
        _imageViewDelete.setVisibility(GONE);
        // This icon toggles the delete state of the item; the actual delete is the trash button
        // inside the switcher.
        _imageViewDelete.setOnClickListener(onImageDeleteClickListener);
        addView(_imageViewDelete);

        // The row background comes from the theme's RealtimeStyleable attributes.
        TypedArray lListItemAttributes = pContext.obtainStyledAttributes(R.styleable.RealtimeStyleable);

        // The resource ID is read at index 3 of the styleable with 0 as the fallback; the
        // TypedArray is recycled right after, before the value is used.
        int defaultStyleItemId = lListItemAttributes.getResourceId(3, 0);
        lListItemAttributes.recycle();
        setBackgroundResource(defaultStyleItemId);

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        // UpdateListStyle must run before UpdateMode here, since it places _pushTime and sets the
        // flag image for the style.
        UpdateListStyle();
        UpdateMode();
    }

    //region Getter

    private Underlying GetUnderlying() {
        return _item.GetUnderlying();
    }

    private Derivative GetDerivative() {
        return _item.GetDerivative();
    }

    private RealtimeGroup GetRealtimeGroup() {
        return _item.GetRealtimeGroup();
    }

    /**
     * Lets callers such as the adapter find out which item the row currently shows.
     */
    @Override
    public RealtimeItem GetRealtimeItem() {
        return _item;
    }

    //endregion

    public void setOnButtonDeleteClickListener(RealtimeWatchlistAdapter.OnButtonDeleteClickListener listener) {
        this._onButtonDeleteClickListener = listener;
    }

    /**
     * Rows hosted directly in an AbsListView need AbsListView.LayoutParams; the row fills the list
     * width and wraps its height.
     */
    public void SetLayoutParametersForAbsListView() {
        AbsListView.LayoutParams li = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(li);
    }

    /**
     * Underlying rows show the single price and hide bid/ask, derivative rows do the reverse, and
     * group rows keep whatever was set before.
     */
    private void SetIndicationLayoutVisibility() {
        if (GetUnderlying() != null) {
            _textViewUnderlyingPrice.setVisibility(VISIBLE);
            _layoutBidAsk.setVisibility(GONE);
        } else if (GetDerivative() != null) {
            _textViewUnderlyingPrice.setVisibility(GONE);
            _layoutBidAsk.setVisibility(VISIBLE);
        }
    }

    /**
     * Re-binds a reused row to a new item. Instruments are detached first, so pushes for the old
     * item stop reaching these views before _item changes. Group rows clear all price texts, and
     * the style is re-applied only when it differs, otherwise only the flag image is refreshed.
     */
    public void UpdateRealtimeItem(RealtimeItem pItem, TradersBoxEnumAndConstant.ListMode pMode, ListStyle pListStyle, boolean pIsPushedWholeLine) {
        _isPushedWholeLine = pIsPushedWholeLine;

        if (_textViewUnderlyingPrice != null) {
            _textViewUnderlyingPrice.SetInstrument(null);
        }
        if (_pushTextViewAsk != null) {
            _pushTextViewAsk.SetInstrument(null);
        }
        if (_pushTextViewBid != null) {
            _pushTextViewBid.SetInstrument(null);
        }

        // UpdateMode reads _item, so the new item must be assigned before it runs.
        _mode = pMode;
        _item = pItem;
        UpdateMode();

        SetIndicationLayoutVisibility();

        // The type label and the red message colour may be left from a previous derivative
        // binding, so both are reset.
        if (GetUnderlying() != null) {
            _textViewType.setVisibility(View.GONE);

            _textViewName.setTextColor(ViewHelper.GetDefaultTextColor(getContext()));
            _textViewName.setText(GetUnderlying().GetFullName());
            _textViewChangePercent.setVisibility(View.VISIBLE);

            // An empty or null format falls back to the thousand-separator, two-decimal default,
            // so a format left from the previous item is never kept.
            if (!StringHelper.StringIsNullOrEmpty(GetUnderlying().GetFormat())) {
                _textViewUnderlyingPrice.SetDecimalFormat(GetUnderlying().GetFormat());
            } else {
                _textViewUnderlyingPrice.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
            }

            _textViewUnderlyingPrice.SetSuffix(GetUnderlying().GetCurrencyText());

            // Reset clears the previous value before the new price is set, so it is not compared
            // against the old item's price.
            _textViewUnderlyingPrice.Reset();
            _textViewUnderlyingPrice.SetValue(GetUnderlying().GetPrice());
            if (UnderlyingDataManager.IsSafeToDisplayPerformance()) {
                _textViewChangePercent.SetValue(GetUnderlying().GetChangePercent(), true);
                ToggleUnderlyingPrice(true);
            } else {
                _textViewChangePercent.SetLoadingText();
                ToggleUnderlyingPrice(false);
            }

            // No instrument is attached when the underlying has no realtime identifier, and the
            // price then stays static.
            if (!StringHelper.StringIsNullOrEmpty(GetUnderlying().GetRealtimeIdentifier())) {
                QuoteStreamInstrument newInstrument = new QuoteStreamInstrument(GetUnderlying().GetRealtimeIdentifier());
                _textViewUnderlyingPrice.SetInstrument(newInstrument);
            }

            UpdateQuoteTime(GetUnderlying().GetPriceTime(), false);
        } else if (GetDerivative() != null) {
            _productTradable = DerivativeDataManager.ProductTradeable(getContext(), GetDerivative());
            UpdateDerivativeLabels();
            UpdateDerivativePushLabel();
            if (GetDerivative().GetPushTime() != null) {
                _pushTime.setText(GetDerivative().GetPushTime());
            } else {
                UpdateQuoteTime(null, true);
            }

        } else if (GetRealtimeGroup() != null) {
            // Group rows show only the name, so the price, bid, ask, change percent and time texts
            // are blanked.
            _textViewType.setVisibility(View.GONE);
            _textViewName.setTextColor(ViewHelper.GetDefaultTextColor(getContext()));
            _textViewName.setText(GetRealtimeGroup().GetName());
            _textViewUnderlyingPrice.setText("");
            _pushTextViewBid.setText("");
            _pushTextViewAsk.setText("");
            _textViewChangePercent.setText("");
            _pushTime.setText("");
        }

        // Comparing the stored style avoids moving _pushTime and resetting paddings on every
        // rebind.
        if (_listStyle != pListStyle) {
            _listStyle = pListStyle;
            UpdateListStyle();
        } else {
            UpdateImage();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space reserved, so the row does not change width while
     * data is loading.
     */
    private void ToggleUnderlyingPrice(boolean isEnable) {
        final int visibility = isEnable ? View.VISIBLE : View.INVISIBLE;

        _textViewUnderlyingPrice.setVisibility(visibility);
        _pushTime.setVisibility(visibility);
    }

    /**
     * Also hides or shows the shared push-time label together with bid and ask.
     */
    private void ToggleProductPrice(boolean isEnable) {
        final int visibility = isEnable ? View.VISIBLE : View.INVISIBLE;

        _pushTextViewAsk.setVisibility(visibility);
        _pushTextViewBid.setVisibility(visibility);
        _pushTime.setVisibility(visibility);
    }

    /**
     * Called when trading hours start or end; it recomputes tradability from that flag and
     * re-subscribes or unsubscribes the bid/ask views.
     */
    @Override
    public void UpdateProductTradable(boolean isTradingTime) {
        if (GetDerivative() != null) {
            _productTradable = DerivativeDataManager.ProductTradeable(GetDerivative(), isTradingTime);
            UpdateDerivativePushLabel();
        }
    }

    /**
     * When the product is not tradable, bid, ask and change percent are hidden and their
     * instruments detached, so no pushes reach them until tradability returns.
     */
    public void SetProductTradable() {
        if (!_productTradable) {
            _pushTextViewBid.setVisibility(View.INVISIBLE);
            _pushTextViewAsk.setVisibility(View.INVISIBLE);
            _textViewChangePercent.setVisibility(View.INVISIBLE);
            _pushTextViewBid.SetInstrument(null);
            _pushTextViewAsk.SetInstrument(null);
        } else {
            _pushTextViewBid.setVisibility(View.VISIBLE);
            _pushTextViewAsk.setVisibility(View.VISIBLE);
            _textViewChangePercent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A derivative with a message gets a red name; the name shown is that of the derivative's
     * underlying.
     */
    private void UpdateDerivativeLabels() {
        if (GetDerivative().HasMessage()) {
            _textViewName.setTextColor(Color.RED);
        } else {
            _textViewName.setTextColor(ViewHelper.GetDefaultTextColor(getContext()));
        }
        _textViewName.setText(GetDerivative().GetUnderlying().GetFullName());

        // The type name is shortened by replacing "Unlimited" with "Unl.", for example "Turbo
        // Unlimited" becomes "Turbo Unl.".
        _textViewType.setText(GetDerivative().GetWKN() + " " + GetDerivative().GetDerivativeTypeName().replace("Unlimited", "Unl."));

        _textViewType.setVisibility(View.VISIBLE);
    }

    /**
     * First applies the tradable or untradable visibility; only a tradable product then gets
     * instruments attached and its stored bid and ask shown.
     */
    private void UpdateDerivativePushLabel() {
        Logger.Log("PDI", "RealtimeItem tradeable " + _productTradable);
        SetProductTradable();

        if (_productTradable) {
            // One instrument serves both views; bid reads data index 0 and ask reads index 1.
            QuoteStreamInstrument bidAskInstument = GetDerivative().CreateQuoteStreamInstrument();

            _pushTextViewBid.Reset();
            _pushTextViewBid.SetInstrument(bidAskInstument);
            _pushTextViewBid.SetValue(GetDerivative().GetBid());

            _pushTextViewAsk.Reset();
            _pushTextViewAsk.SetInstrument(bidAskInstument);
            _pushTextViewAsk.SetValue(GetDerivative().GetAsk());

            // Before performance data is safe to show, bid and ask stay invisible and the change
            // percent shows the loading text.
            if (UnderlyingDataManager.IsSafeToDisplayPerformance()) {
                ToggleProductPrice(_productTradable);
                _textViewChangePercent.SetValue(GetDerivative().GetChangePercent(), true);
            } else {
                ToggleProductPrice(false);
                _textViewChangePercent.SetLoadingText();
            }
        }
    }

    /**
     * In edit mode the delete state is restored from the item without animation, so a reused row
     * matches its item. In any other mode the item's flag is cleared, so the delete button is not
     * shown again when edit mode is re-entered.
     */
    private void UpdateMode() {
        if (_mode == TradersBoxEnumAndConstant.ListMode.Edit) {
            _imageViewDelete.setVisibility(View.VISIBLE);
            _viewSwitcherEdit.setVisibility(View.VISIBLE);
            if (_item.IsShowingDeleteButton()) {
                ShowDeleteButton();
            } else {
                HideDeleteButton(false);
            }
        } else {
            _item.SetShowingDeleteButton(false);

            _imageViewDelete.clearAnimation();
            _imageViewDelete.setVisibility(View.GONE);
            _viewSwitcherEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Small, Medium and Big give a vertical padding of 3, 5 or 10 dip. Big stacks the price block
     * vertically and moves _pushTime under the name; the other styles keep it in the indication
     * column.
     */
    private void UpdateListStyle() {
        int heightPadding = 3;
        int width5dip = UIHelper.getInstance().getDipInPixel(5);
        int width3dip = UIHelper.getInstance().getDipInPixel(3);

        // A null _listStyle would throw here; any style not listed keeps 3 dip.
        switch (_listStyle) {
            case Small:
                heightPadding = 3;
                break;

            case Medium:
                heightPadding = 5;
                break;

            case Big:
                heightPadding = 10;
                break;
        }

        // For example, Big gives 10 dip at top and bottom, 10 dip on the left and 5 dip on the
        // right.
        int finalHeightPadding = UIHelper.getInstance().getDipInPixel(heightPadding);
        setPadding(width5dip * 2, finalHeightPadding, width5dip, finalHeightPadding);

        // Only Medium fixes the flag at 35 dip square; the other styles let the image use its own
        // size.
        if (_listStyle == ListStyle.Medium) {
            int imageWidthAndHeight = UIHelper.getInstance().getDipInPixel(35);
            LinearLayoutHelper.SetLayout(_imageViewFlag, imageWidthAndHeight, imageWidthAndHeight, 0f);
        } else {
            LinearLayoutHelper.SetLayout(_imageViewFlag, false, false, 0f);
        }

        LinearLayout layoutUnderlyingIndication = findViewWithTag(_LAYOUT_INDICATION_TAG);
        LinearLayout layoutName = findViewWithTag(_LAYOUT_NAME_TAG);

        // The child-count checks below place _pushTime in exactly one layout. Name has 2 children
        // without it and 3 with it; the indication column has 1 without it and 2 with it.
        if (layoutUnderlyingIndication != null && layoutName != null) {
            LinearLayout layoutMain = (LinearLayout) layoutName.getParent();
            if (_listStyle == ListStyle.Big) {
                layoutMain.setGravity(Gravity.TOP);
                layoutUnderlyingIndication.setPadding(0, 0, width5dip * 2, width3dip);
                _layoutBidAsk.setPadding(width3dip, width3dip, width5dip * 2, 0);
                _textViewUnderlyingPrice.setPadding(width5dip, width3dip, width5dip * 2, 0);
                // Child 1 of the indication column is _pushTime, so it is removed before being
                // added to the name column; a view cannot have two parents.
                if (layoutUnderlyingIndication.getChildCount() == 2) {
                    layoutUnderlyingIndication.removeViewAt(1);
                }
                if (layoutName.getChildCount() == 2) {
                    layoutName.addView(_pushTime);
                }
                _pushedLinearLayout.setOrientation(VERTICAL);
            } else {
                layoutMain.setGravity(Gravity.CENTER_VERTICAL);
                layoutUnderlyingIndication.setPadding(0, width3dip, width5dip, width3dip);
                _layoutBidAsk.setPadding(width3dip, width3dip, width5dip * 2, width3dip);
                _textViewUnderlyingPrice.setPadding(width5dip, width3dip, width5dip * 2, width3dip);
                // Child 2 of the name column is _pushTime; on the first call the name column has
                // only two children, and the label is simply added to the indication column.
                if (layoutName.getChildCount() == 3) {
                    layoutName.removeViewAt(2);
                }
                if (layoutUnderlyingIndication.getChildCount() == 1) {
                    layoutUnderlyingIndication.addView(_pushTime);
                }
                _pushedLinearLayout.setOrientation(HORIZONTAL);
            }
        }

        // The flag image depends on the style (small or full size), so it is refreshed after every
        // style change.
        UpdateImage();
    }

    /**
     * Group rows use their group's underlying for the flag; derivative rows have no flag source
     * and get the default flag.
     */
    public void UpdateImage() {
        Underlying flag = null;
        if (GetUnderlying() != null) {
            flag = GetUnderlying();
        } else if (GetRealtimeGroup() != null) {
            flag = GetRealtimeGroup().GetUnderlying();
        }

        // A small resource ID above 0 is taken to mean the underlying has flag images; the Small
        // style uses the small one and other styles the full one.
        if (flag != null && flag.GetImageSmallResourceID() > 0) {
            _imageViewFlag.setImageResource(_listStyle == ListStyle.Small ? flag.GetImageSmallResourceID() : flag.GetImageResourceID());
        } else {
            _imageViewFlag.setImageResource(_listStyle == ListStyle.Small ? R.drawable.realtime_item_default_flag_small : R.drawable.realtime_item_default_flag);
        }
    }

    /**
     * Shows the quote time in the push-time label. A null date falls back to the stored last
     * update time (key 1 for derivatives, 0 otherwise), and if none is stored the label is
     * cleared. When disableSecond is true the time is also written back to the bound underlying or
     * derivative.
     */
    private void UpdateQuoteTime(GregorianCalendar date, boolean disableSecond) {
        if (_pushTime != null) {
            boolean isToday = true;
            // Pushed dates are always treated as today; only the fallback date is checked, so an
            // older update shows a date line too.
            if (date == null) {
                GregorianCalendar lastUpdatedTime = DictionaryStorageHelper.GetLastDataUpdateTime(getContext(), (GetDerivative() != null ? 1 : 0));
                if (lastUpdatedTime == null) {
                    _pushTime.setText("");
                    return;
                }
                date = lastUpdatedTime;
                isToday = DateHelper.IsToday(date);
            }

            // Writing the time back lets a later rebind show it through GetPriceTime without a new
            // push.
            if (disableSecond) {

                if (GetUnderlying() != null) {
                    GetUnderlying().SetPriceTime(date);
                }
            }
            // Today gives a single line such as 14:05:09; an older date gives two lines, such as a
            // dd.MM.yy line over 14:05:09.
            _pushTime.setText(DateHelper.ConvertDateToStringWithFormat(date, isToday ? "HH:mm:ss" : "dd.MM.yy\nHH:mm:ss"));

            // The derivative stores the formatted text itself, which the constructor and
            // UpdateRealtimeItem show through GetPushTime.
            if (disableSecond && GetDerivative() != null) {
                GetDerivative().SetPushTime(_pushTime.getText().toString());
            }
        }
    }

    /**
     * Stops the rotation of the toggle icon and switches back to the drag handle, sliding right
     * only when animated; the instant path is used when state is restored on binding.
     */
    private void HideDeleteButton(boolean animated) {
        _imageViewDelete.clearAnimation();

        if (animated) {
            _viewSwitcherEdit.setInAnimation(_viewSwitcherEdit.getContext(), R.anim.slide_right_full);
            _viewSwitcherEdit.setOutAnimation(_viewSwitcherEdit.getContext(), R.anim.slide_right_null);
        } else {
            _viewSwitcherEdit.setInAnimation(null);
            _viewSwitcherEdit.setOutAnimation(null);
        }

        _viewSwitcherEdit.setDisplayedChild(0);
    }

    /**
     * Toggles the item's delete state; the state lives on the RealtimeItem, so it survives the row
     * being re-bound.
     */
    private View.OnClickListener onImageDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_item.IsShowingDeleteButton()) {
                _item.SetShowingDeleteButton(false);
                HideDeleteButton(true);
            } else {
                _item.SetShowingDeleteButton(true);
                ShowDeleteButton();
            }
        }
    };

    /**
     * Rotates the toggle icon about its centre and slides the trash button in from the left.
     */
    private void ShowDeleteButton() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // A repeat count of -1 is Animation.INFINITE, so the rotation runs until clearAnimation is
        // called.
        rotateAnimation.setRepeatCount(-1);

        _imageViewDelete.startAnimation(rotateAnimation);
        _viewSwitcherEdit.setInAnimation(_viewSwitcherEdit.getContext(), R.anim.slide_left_full);
        _viewSwitcherEdit.setOutAnimation(_viewSwitcherEdit.getContext(), R.anim.slide_left_null);
        _viewSwitcherEdit.setDisplayedChild(1);
    }

    /**
     * Forwards a trash-button tap, with the item currently bound, to the listener set through
     * setOnButtonDeleteClickListener; with no listener set the tap does nothing.
     */
    private View.OnClickListener onButtonDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_onButtonDeleteClickListener != null) {
                _onButtonDeleteClickListener.onButtonDeleteClick(v, _item);
            }
        }
    };
}
