package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextViewChangeListener;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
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
import java.util.GregorianCalendar;

/**
 * Interface element, for displaying a specific realtime item for a derivative
 */
public class DerivativeRealtimeItemView extends LinearLayout implements IRealtimeItemView
{
    /**
     * Field, holding the Realtime item reference, which should be displayed in this view
     */
    private RealtimeItem _item;
    /**
     * Field, that declares, if the product is tradeable
     */
    private boolean      _productTradable = true;
    
    /**
     * Holds the TextView Item for holding the Underlying Name
     */
    private TextView             _textViewProductView;
    /**
     * Holds the TextView Item for holding the Derivative Information
     */
    private TextView             _textViewDerivativeInformation;
    /**
     * Field, holding the date for the push time
     */
    private TextView             _pushTime;
    /**
     * Field, holding the pushable derivative ask (sell price) control
     */
    private CustomPushTextView   _pushTextViewAsk;
    /**
     * Field, holding the pushable derivative bid (buy price) control
     */
    private CustomPushTextView   _pushTextViewBid;
    /**
     * Field, holding the pushable change percent of the derivative
     */
    private PerformanceTextView  _pushTextViewChange;
    /**
     * Field, holding the layout for the derivative indication information
     */
    private LinearLayout         _layoutDerivativeIndication;
    

    /**
     * Constructor for the DerivativeRealtimeItemView
     * @param configuration Context information
     * @param realtimeItem Realtime item (Derivative), which has to be displayed by this view
     */
    public DerivativeRealtimeItemView(Context configuration, RealtimeItem realtimeItem)
    {
        super(configuration);
        
        // Set the reference to the derivative
        _item = realtimeItem;
        
        int defaultPadding = UIHelper.getInstance().getDipInPixel(15);
        int smallPadding = UIHelper.getInstance().getDipInPixel(5);
        
        // Create a layout for the flag image
        LinearLayout layoutFlag = new LinearLayout(configuration);
        layoutFlag.setOrientation(HORIZONTAL);
        layoutFlag.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayoutHelper.SetLayout(layoutFlag, false, false, 0);
        LinearLayoutHelper.SetMargin(layoutFlag, defaultPadding, 0, defaultPadding, 0);
        // Create the image view in order to display the flag
        ImageView displayFlagImage = new ImageView(configuration);
        LinearLayoutHelper.SetLayout(displayFlagImage, false, false, 0);
        layoutFlag.addView(displayFlagImage);
        
        // Set the default flag image
        displayFlagImage.setImageResource(R.drawable.realtime_item_default_flag);
        
        // Update the Image
        UpdateImage();
        
        // Retrieve the real time item style
        TypedArray realtimeItemStyle = configuration.obtainStyledAttributes(R.styleable.RealtimeStyleable);
        // Set reference to the attribute for the background resource
        int realtimeBackground = realtimeItemStyle.getResourceId(3, 0);
        realtimeItemStyle.recycle();
        
        // Create the main layout for all information (No Image)
        RelativeLayout layoutMainInfo = new RelativeLayout(configuration);
        LinearLayoutHelper.SetLayout(layoutMainInfo, false, false, 1);
        
        // Create a linear layout, which will hold the name information (underlying/derivative)
        LinearLayout layoutNames = new LinearLayout(configuration);
        layoutNames.setOrientation(LinearLayout.VERTICAL);
        RelativeLayoutHelper.SetLayout(layoutNames, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayoutHelper.AddLayoutRule(layoutNames, RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayoutHelper.AddLayoutRule(layoutNames, RelativeLayout.ALIGN_PARENT_TOP);
        // The names are kept left of the price column through R.id.indication_id. That id is only
        // assigned to _layoutDerivativeIndication further down, before it is added.
        RelativeLayoutHelper.AddLayoutRule(layoutNames, RelativeLayout.LEFT_OF, R.id.indication_id);
        
        // Add the layout to the main info layout
        layoutMainInfo.addView(layoutNames);
        
        // Create the Underlying View
        _textViewProductView = new TextView(configuration);
        // Set the Max Lines property to being three
        _textViewProductView.setMaxLines(3);
        // Get the style for the instrument name
        TextAppearanceHelper.SetTextAppearance(_textViewProductView, ViewHelper.GetInstrumentNameTextAppearance(getContext()));
        // The product and derivative text views are added to the layout only when a derivative
        // exists. Without one, only the push time is shown.
        LinearLayoutHelper.SetLayout(_textViewProductView, true, false, 0);
        
        // Only if the derivative is not null, should we create the specific derivative ui elements
        if (GetDerivative() != null)
        {
            // Create the Derivative information view
            _textViewDerivativeInformation = new TextView(configuration);
            // Set the Max Lines property to being three
            _textViewDerivativeInformation.setMaxLines(3);
            // Get the style for the instrument name
            TextAppearanceHelper.SetTextAppearance(_textViewDerivativeInformation, ViewHelper.GetInstrumentNameTextAppearance(configuration));
            
            // Set the texts for the derivative labels
            UpdateDerivativeLabels();
            
            // Add both names views to the layout of the names
            layoutNames.addView(_textViewProductView);
            layoutNames.addView(_textViewDerivativeInformation);
        }
        
        // Create a text view, which will inform the user about the push time
        _pushTime = new TextView(configuration);
        // _pushTime must be created before this call, because UpdateQuoteTime returns early while
        // it is null. A null argument makes it load the stored update time.
        UpdateQuoteTime(null);
        _pushTime.setMaxLines(2);
        TextAppearanceHelper.SetTextAppearance(_pushTime, ViewHelper.GetPushTimeTextAppearance(configuration));
        // Add the realtime data view, to the main layout
        layoutNames.addView(_pushTime);
        
        // Create a vertical linear layout for the realtime information that is needed for the derivative
        _layoutDerivativeIndication = new LinearLayout(getContext());
        _layoutDerivativeIndication.setOrientation(LinearLayout.VERTICAL);
        _layoutDerivativeIndication.setGravity(Gravity.TOP | Gravity.RIGHT);
        
        // Create a PushTextView for the price of the derivative (Bid)
        _pushTextViewBid = ViewHelper.CreateCustomPushTextView(configuration);
        // Bid reads data index 0 and ask reads data index 1 of the same instrument.
        _pushTextViewBid.SetDataIndex(0);
        TextAppearanceHelper.SetTextAppearance(_pushTextViewBid, ViewHelper.GetPriceTextAppearance(getContext()));
        
        // Create a PushTextView for the price of the derivative (Ask)
        _pushTextViewAsk = ViewHelper.CreateCustomPushTextView(configuration);
        _pushTextViewAsk.SetDataIndex(1);
        TextAppearanceHelper.SetTextAppearance(_pushTextViewAsk, ViewHelper.GetPriceTextAppearance(getContext()));
        _pushTextViewAsk.AddChangeListener(new PushTextViewChangeListener()
        {
            @Override
            public void OnChange(String feedID, BigDecimal oldValue, BigDecimal newValue, Long quoteTime)
            {
                // Only accept changes which belong to the feed of the current derivative
                if (_item.GetDerivative() != null && _pushTextViewAsk.GetInstrument() != null
                    && !StringHelper.StringIsNullOrEmpty(GetDerivative().GetRealtimeIdentifier())
                    && feedID.equals(_pushTextViewAsk.GetInstrument().GetFeedID()) && feedID.equals(GetDerivative().GetRealtimeIdentifier()))
                {
                    GetDerivative().SetAsk(newValue);
                }
            }
        });
        _pushTextViewBid.AddChangeListener(new PushTextViewChangeListener()
        {
            @Override
            public void OnChange(String feedID, BigDecimal oldValue, BigDecimal newValue, Long quoteTime)
            {
                // Only accept changes which belong to the feed of the current derivative
                if (_item.GetDerivative() != null && _pushTextViewBid.GetInstrument() != null
                    && !StringHelper.StringIsNullOrEmpty(GetDerivative().GetRealtimeIdentifier())
                    && feedID.equals(_pushTextViewBid.GetInstrument().GetFeedID()) && feedID.equals(GetDerivative().GetRealtimeIdentifier()))
                {
                    // Only the bid listener refreshes the quote time, the price visibility and the
                    // performance. The ask listener only stores the ask.
                    GetDerivative().SetBid(newValue);
                    
                    // Update the push time text
                    UpdateQuoteTime(DateHelper.GetQuoteTimeDate(feedID, quoteTime));
                    
                    // Toggle the Price according to the tradeable system
                    TogglePrice(_productTradable);
                    
                    // If it is safe to display the performance, then we also want to update the performance information
                    if (UnderlyingDataManager.IsSafeToDisplayPerformance())
                    {
                        // Retrieve the new change percent of the derivative
                        BigDecimal performance = _item.GetDerivative().GetChangePercent();
                        
                        // Set the new performance value
                        _pushTextViewChange.SetValue(performance, false);
                    }
                }
            }
        });
        
        // Create a PerformanceTextView for the change percent value
        _pushTextViewChange = new PerformanceTextView(getContext());
        
        // Set the layout values of the PushTextView controls
        LinearLayoutHelper.SetLayout(_pushTextViewBid, false, false, 0);
        LinearLayoutHelper.SetLayout(_pushTextViewAsk, false, false, 0);
        LinearLayoutHelper.SetLayout(_pushTextViewChange, false, false, 0);
        
        // Create a vertical line in order to separate the Bid / Ask
        TextView verticalTextView = new TextView(getContext());
        verticalTextView.setText(R.string.vertical_separator);
        TextAppearanceHelper.SetTextAppearance(verticalTextView, ViewHelper.GetPriceTextAppearance(getContext()));
        // Set the layout for the vertical text view
        LinearLayoutHelper.SetLayout(verticalTextView, false, false, 0);
        LinearLayoutHelper.SetMargin(verticalTextView, smallPadding, 0, smallPadding, 0);
        
        // Create a linear layout for holding the bid / ask parts
        LinearLayout layoutBidAsk = new LinearLayout(configuration);
        layoutBidAsk.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayoutHelper.SetLayout(layoutBidAsk, false, false, 0);
        // Add the Bid item, the vertical separator and the Ask item to the layout
        layoutBidAsk.addView(_pushTextViewBid);
        layoutBidAsk.addView(verticalTextView);
        layoutBidAsk.addView(_pushTextViewAsk);
        
        // Add all of the layouts / views into the main layout
        _layoutDerivativeIndication.addView(layoutBidAsk);
        _layoutDerivativeIndication.addView(_pushTextViewChange);
        
        // If the the derivative is not null, then we should set the pushable instrument to them
        if (GetDerivative() != null)
        {
            // Update the Tradeable status
            _productTradable = DerivativeDataManager.ProductTradeable(getContext(), GetDerivative());
            
            SetProductTradable();
            
            UpdateDerivativePushLabel();
        }
        
        // Set the id for the derivative layout
        _layoutDerivativeIndication.setId(R.id.indication_id);
        // Set the layout parameters for the derivative indication layout
        RelativeLayoutHelper.SetLayout(_layoutDerivativeIndication, false, false);
        // Set the left padding of the derivative indication layout
        _layoutDerivativeIndication.setPadding(smallPadding, 0, 0, 0);
        // Set the layout rule for alignment with the right side of the parent
        RelativeLayoutHelper.AddLayoutRule(_layoutDerivativeIndication, RelativeLayout.ALIGN_PARENT_RIGHT);
        // Set the layout rule for alignment with the top of the parent
        RelativeLayoutHelper.AddLayoutRule(_layoutDerivativeIndication, RelativeLayout.ALIGN_PARENT_TOP);
        
        // Add the derivative indication layout to the main info layout
        layoutMainInfo.addView(_layoutDerivativeIndication);
        
        // Set the padding of the main info layout
        layoutMainInfo.setPadding(0, defaultPadding, defaultPadding, defaultPadding);
        // Set the background resource of the main view to the real time item background
        setBackgroundResource(realtimeBackground);
        // Set the gravity
        setGravity(Gravity.CENTER_VERTICAL);
        // Set the orientation of this LinearLayout
        setOrientation(LinearLayout.HORIZONTAL);
        // Add the flag Image and the Main Info layout to the current View's layout
        addView(layoutFlag);
        addView(layoutMainInfo);
        
        // Blocking descendant focus lets the row take focus and clicks as a whole.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
    
    /**
     * Gets the derivative from the contained realtime item
     */
    private Derivative GetDerivative()
    {
        return _item.GetDerivative();
    }
    
    @Override
    public RealtimeItem GetRealtimeItem()
    {
        return _item;
    }
    
    public void UpdateRealtimeItem(RealtimeItem item)
    {
        // Remove the Instruments from the push text view (prevent a wrong instance from receiving push data)
        if (_pushTextViewAsk != null)
        {
            // Instruments are detached before _item changes, so that the views stop receiving the
            // old item's feed.
            _pushTextViewAsk.SetInstrument(null);
        }
        if (_pushTextViewBid != null)
        {
            _pushTextViewBid.SetInstrument(null);
        }
        
        // Set the realtime item
        _item = item;
        
        // If the derivative for the item is not null, then we can update lots of data
        if (GetDerivative() != null)
        {
            // Update the tradeable status
            _productTradable = DerivativeDataManager.ProductTradeable(getContext(), GetDerivative());
            
            // Create and add the name views, if the view was constructed without a derivative
            if (_textViewDerivativeInformation == null)
            {
                _textViewDerivativeInformation = new TextView(getContext());
                _textViewDerivativeInformation.setMaxLines(3);
                TextAppearanceHelper.SetTextAppearance(_textViewDerivativeInformation, ViewHelper.GetInstrumentNameTextAppearance(getContext()));
                LinearLayout layoutNames = (LinearLayout) _pushTime.getParent();
                layoutNames.addView(_textViewProductView, 0);
                layoutNames.addView(_textViewDerivativeInformation, 1);
            }
            
            // Update the Derivative labels
            UpdateDerivativeLabels();
            
            // Update the push information for the derivative
            UpdateDerivativePushLabel();
        }
        
        // Update the quote time
        UpdateQuoteTime(null);
    }
    
    @Override
    public void UpdateProductTradable(boolean underlyingTradable)
    {
        // Set the field Product Tradable
        if (GetDerivative() != null)
        {
            // This overload combines the derivative with the given underlying tradeable state
            // instead of using the context.
            _productTradable = DerivativeDataManager.ProductTradeable(GetDerivative(), underlyingTradable);
            
            // Update the push information for the derivative
            UpdateDerivativePushLabel();
        }
    }
    
    /**
     * Sets the visibility of the pushtextviews according to the tradeable status
     */
    public void SetProductTradable()
    {
        // INVISIBLE keeps the space reserved, so the layout does not jump. Clearing the
        // instruments stops push updates for untradeable products.
        if (!_productTradable)
        {
            _pushTextViewBid.setVisibility(INVISIBLE);
            _pushTextViewAsk.setVisibility(INVISIBLE);
            _pushTextViewChange.setVisibility(INVISIBLE);
            _pushTextViewBid.SetInstrument(null);
            _pushTextViewAsk.SetInstrument(null);
        }
        else
        {
            _pushTextViewBid.setVisibility(VISIBLE);
            _pushTextViewAsk.setVisibility(VISIBLE);
            _pushTextViewChange.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Method, which updates the Texts of the derivative labels
     */
    private void UpdateDerivativeLabels()
    {
        // Set the label to red, if the derivative has a message
        if (GetDerivative().HasMessage())
        {
            _textViewProductView.setTextColor(Color.RED);
            _textViewDerivativeInformation.setTextColor(Color.RED);
        }
        else
        {
            // Reset the text color to the default value
            _textViewProductView.setTextColor(ViewHelper.GetDefaultTextColor(getContext()));
            _textViewDerivativeInformation.setTextColor(ViewHelper.GetDefaultTextColor(getContext()));
        }
        
        // Set the underlying Text View
        _textViewProductView.setText(GetDerivative().GetUnderlying().GetFullName());
        
        // Create the UI Information string for the Derivative
        String uiinfo = GetDerivative().GetWKN() + " " + GetDerivative().GetDerivativeTypeName().replace("Unlimited", "Unl.");
        _textViewDerivativeInformation.setText(uiinfo);
    }
    
    /**
     * Method, for updating the display push labels
     */
    private void UpdateDerivativePushLabel()
    {
        // Output the information to the log
        Logger.Log("PDI", "RealtimeItem tradeable " + _productTradable);
        
        // Set the correct view Status on the Pushable text view Elements
        SetProductTradable();
        
        // Set the values of the push labels, if the product is tradeable
        if (_productTradable)
        {
            // One instrument is shared by bid and ask; they differ only by data index.
            QuoteStreamInstrument instrument = GetDerivative().CreateQuoteStreamInstrument();
            
            // Set the value of the pushtextviews
            _pushTextViewBid.Reset();
            _pushTextViewBid.SetInstrument(instrument);
            _pushTextViewBid.SetValue(GetDerivative().GetBid());
            
            // The paint is copied so that measuring text never alters the view's own paint.
            Paint paint = new Paint();
            paint.set(_pushTextViewBid.getPaint());
            
            float measureText = paint.measureText(_pushTextViewBid.getText().toString());
            
            // If the bid text is wider than 40dp the font drops from 16 to 14. Both bid and ask
            // get the same size so they stay aligned.
            int threshold = UIHelper.getInstance().getDipInPixel(40);
            
            int fontsize = 16;
            
            if (measureText > threshold)
                fontsize = 14;
            
            Logger.Log(this, "measurred width = " + measureText + " threshold=" + threshold);
            
            // Adjust font size
            TextAppearanceHelper.SetTextAppearance(_pushTextViewAsk, false, fontsize);
            TextAppearanceHelper.SetTextAppearance(_pushTextViewBid, false, fontsize);
            _pushTextViewAsk.Reset();
            _pushTextViewAsk.SetInstrument(instrument);
            _pushTextViewAsk.SetValue(GetDerivative().GetAsk());
            
            // Only show the performance and the prices, if it is safe to display the performance
            if (UnderlyingDataManager.IsSafeToDisplayPerformance())
            {
                _pushTextViewChange.SetValue(GetDerivative().GetChangePercent(), true);
                
                // Show the price items
                TogglePrice(_productTradable);
            }
            else
            {
                // Show the loading text for the performance
                _pushTextViewChange.SetLoadingText();
                
                // Hide the price items
                TogglePrice(false);
            }
        }
    }
    
    /** Updates the Image of the current view; currently does nothing */
    public void UpdateImage()
    {
    }
    
    /**
     * Method, for toggling the views for bid, ask and push time
     */
    private void TogglePrice(boolean visible)
    {
        // Set the visibility for the pushtextviews
        int visibility = visible ? VISIBLE : INVISIBLE;
        // This toggles bid, ask and push time only; the change view's visibility is set in
        // SetProductTradable.
        _pushTextViewBid.setVisibility(visibility);
        _pushTextViewAsk.setVisibility(visibility);
        _pushTime.setVisibility(visibility);
    }
    
    /**
     * Method, that updates the quote date time text
     */
    private void UpdateQuoteTime(GregorianCalendar lastUpdate)
    {
        if (_pushTime != null)
        {
            boolean todayDate = true;
            // A null time means the time is read from storage, with index 1 for derivative items
            // and 0 otherwise. If nothing is stored, the text is cleared. A supplied time is
            // treated as today.
            if (lastUpdate == null)
            {
                // Directly retrieve it from the static dictionary storage
                lastUpdate = DictionaryStorageHelper.GetLastDataUpdateTime(
                                                                           getContext(),
                                                                           GetDerivative() != null
                                                                                   ? 1
                                                                                   : 0);
                if (lastUpdate == null)
                {
                    // Set the text to be empty
                    _pushTime.setText("");
                    // Finished processing
                    return;
                }
                else
                {
                    // If the passed date was null, then we have to determine if it is today
                    todayDate = DateHelper.IsToday(lastUpdate);
                }
            }
            
            // Convert the last update date time into a string date
            String dateString = DateHelper.ConvertDateToStringWithFormat(lastUpdate, todayDate ? "HH:mm:ss" : "dd.MM.yyyy HH:mm:ss");
            _pushTime.setText(dateString);
        }
    }
}
