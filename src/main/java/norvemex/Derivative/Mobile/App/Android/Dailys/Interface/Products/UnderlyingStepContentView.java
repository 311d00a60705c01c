package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextView;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.StepContentViewBase;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * Content Implementation class for the Underlying UI Verification Step
 */
public class UnderlyingStepContentView extends StepContentViewBase<ProductSearchMaskModel>
{
    /**
     * The constant field for identifying the underlying name
     */
    private static final String _UNDERLYING_NAME_TAG = "UnderlyingName";
    
    /**
     * Initializes a new instance of the UnderlyingStepContentView class with the specified Context
     */
    public UnderlyingStepContentView(Context configuration)
    {
        super(configuration);
        
        // Retrieve the style resource from the default style
        TypedArray styledAttributes = getContext().obtainStyledAttributes(null, R.styleable.UnderlyingSearchStyleable, R.attr.underlyingSearchStyle, R.style.AppTheme_LightTheme);
        // Indices 5, 6 and 4 are positions in R.styleable.UnderlyingSearchStyleable, so reordering
        // that styleable changes what is read here. A missing attribute yields 0, which means no
        // resource.
        int searchIcon = styledAttributes.getResourceId(5, 0);
        int searchTextAppearance = styledAttributes.getResourceId(6, 0);
        int boxBackground = styledAttributes.getResourceId(4, 0);
        // All values must be read before recycle(); the TypedArray must not be touched after this
        // call.
        styledAttributes.recycle();
        
        int smallMargin = UIHelper.getInstance().getDipInPixel(10);
        // The large margin is twice the small one, e.g. 10dp at density 2.0 gives 20px, so 40px.
        int biggerMargin = smallMargin * 2;
        int padding = UIHelper.getInstance().getDipInPixel(15);
        
        // Create the search icon
        ImageView searchImage = new ImageView(getContext());
        searchImage.setImageResource(searchIcon);
        // Set the layout of the search icon
        LinearLayoutHelper.SetLayout(searchImage, false, false, 0);
        // The large left margin pushes the icon away from the box edge. The right margin keeps the
        // icon apart from the text, which has no left padding of its own.
        LinearLayoutHelper.SetMargin(searchImage, biggerMargin, 0, padding, 0);
        
        // Create a text view for the underlying name
        TextView textViewUnderlyingName = new TextView(getContext());
        textViewUnderlyingName.setBackgroundColor(Color.TRANSPARENT);
        TextAppearanceHelper.SetTextAppearance(textViewUnderlyingName, searchTextAppearance);
        // Set the layout of the text view
        LinearLayoutHelper.SetLayout(textViewUnderlyingName, true, false, 0);
        // Magic Case: Set a single line, used with the TruncateAt for setting it as ellipsize
        textViewUnderlyingName.setSingleLine();
        // Set the text view to display the overflow text as marquee ellipsis
        textViewUnderlyingName.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        // Set the selected status of the text view to true, in order to have the ellipsis affect
        textViewUnderlyingName.setSelected(true);
        // No left padding is needed because the icon's right margin already provides the gap.
        textViewUnderlyingName.setPadding(0, padding, padding, padding);
        // Set the tag for the underlying name, to be used to find the child at a later point
        textViewUnderlyingName.setTag(_UNDERLYING_NAME_TAG);
        
        // Set the layout values of the Main View
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayoutHelper.SetLayout(this, true, false, 0);
        LinearLayoutHelper.SetMargin(this, smallMargin, smallMargin, smallMargin, 0);
        setBackgroundResource(boxBackground);
        
        // Add all child views to the main layout, according to the order set for them (Search image, Text View)
        addView(searchImage);
        // The order of addView gives the horizontal order: icon on the left, text on the right.
        // UpdateContent finds the text view again through its tag.
        addView(textViewUnderlyingName);
        
        // Register the click event handler
        setOnClickListener(new View.OnClickListener()
                           {
                               @Override
                               public void onClick(View view)
                               {
                                   // The context is cast to Activity, so this view must be created
                                   // with an Activity context or the click throws
                                   // ClassCastException.
                                   ViewHelper.StartUnderlyingSearchActivity(
                                                                            (Activity)
                                                                            getContext(),
                                                                            1,
                                                                            UnderlyingSearchCaller.ProductSearch,
                                                                            true,
                                                                            "Product");
                               }
                           });
    }
    
    @Override
    public View GetContentView()
    {
        return this;
    }
    
    @Override
    public void UpdateContent()
    {
        // The name is valid only when both the content object and its underlying exist. Otherwise
        // the text is cleared and the step is marked as having no default value.
        boolean isValid = GetStepper().GetContentObject() != null && GetStepper().GetContentObject().getUnderlying() != null;
        ((TextView) findViewWithTag(_UNDERLYING_NAME_TAG)).setText(isValid ? GetStepper().GetContentObject().getUnderlying()
                .GetFullName() : "");
        GetStep().SetHasDefaultValue(isValid);
    }
    
    @Override
    public View GetSetView()
    {
        // Create the main layout which will hold the info for the underlying
        LinearLayout layoutMain = new LinearLayout(getContext());
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setGravity(Gravity.LEFT);
        
        // Retrieve the Underlying object
        Underlying underlyingObject = GetStepper().GetContentObject().getUnderlying();
        
        // Create the Underlying Name Text View
        TextView textViewBasevalueName = new TextView(getContext());
        textViewBasevalueName.setText(underlyingObject.GetFullName());
        TextAppearanceHelper.SetTextAppearance(textViewBasevalueName, GetSelectedTextAppearance());
        layoutMain.addView(textViewBasevalueName);
        
        // Create the text color that we need
        int defaultTextColor = ViewHelper.GetDefaultTextColor(getContext());
        
        // Create a PushTextView for the value of the underlying
        PushTextView pushTextUnderlyingValue = new PushTextView(getContext());
        pushTextUnderlyingValue.setGravity(Gravity.LEFT);
        TextAppearanceHelper.SetTextAppearance(pushTextUnderlyingValue, false, 14);
        // Using the same color for rises and falls keeps price ticks from being color-coded here.
        pushTextUnderlyingValue.SetTextColorIncrease(defaultTextColor);
        pushTextUnderlyingValue.SetTextColorDecrease(defaultTextColor);
        // A null or empty format falls back to the two-decimal thousand-separator format.
        if (!StringHelper.StringIsNullOrEmpty(underlyingObject.GetFormat()))
        {
            pushTextUnderlyingValue.SetDecimalFormat(underlyingObject.GetFormat());
        }
        else
        {
            pushTextUnderlyingValue.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
        }
        pushTextUnderlyingValue.SetSuffix(underlyingObject.GetCurrencyText());
        // A null price leaves the value unset rather than passing null.
        if (underlyingObject.GetPrice() != null)
        {
            pushTextUnderlyingValue.SetValue(underlyingObject.GetPrice());
        }
        // If the underlying has a realtime identifier, then we should set its instrument to the Pushable TextView
        if (!StringHelper.StringIsNullOrEmpty(underlyingObject.GetRealtimeIdentifier()))
        {
            // Data index 0 and an instrument are set only when a realtime identifier exists.
            // Without one, the view shows the static price only.
            pushTextUnderlyingValue.SetDataIndex(0);
            pushTextUnderlyingValue.SetInstrument(underlyingObject.CreateQuoteStreamInstrument());
        }
        // Add the realtime data view, to the main layout
        layoutMain.addView(pushTextUnderlyingValue);
        
        // Return the main layout
        return layoutMain;
    }
}
