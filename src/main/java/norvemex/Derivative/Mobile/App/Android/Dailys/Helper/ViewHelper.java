/*
 * Builds Android views styled from the current theme, and opens the product and underlying search
 * screens. InitThemeValues reads nine theme attributes into static fields that every getter and
 * factory shares for the whole process. Each getter reloads all of them lazily when its own field
 * is still 0, so callers do not have to call InitThemeValues first. The push text factories
 * combine the cached colors with text appearances. The layout factories build logo bars, tab views
 * and spacer views through the layout helper classes.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextView;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomPushTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductSearchFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings.UnderlyingSearchActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class ViewHelper 
{
	public static final String SIMPLE_LOGO_RIGHT_VIEW_TAG = "SIMPLE_LOGO_RIGHT_VIEW_TAG";
	
	/**
	 * Cached theme values; 0 also means "not loaded yet", so an attribute that really resolves to
	 * 0 makes its getter re-read the theme on every call.
	 */
	private static int _instrumentNameTextAppearance = 0;
	private static int _priceTextAppearance = 0;
	private static int _performanceTextAppearance = 0;
	private static int _listBackgroundResource = 0;
	private static int _backgroundResource = 0;
	private static int _pushPositiveColor = 0;
    private static int _pushNegativeColor = 0;
	private static int _defaultTextColor = 0;
	private static int _pushTimeTextAppearance = 0;

	/**
	 * Reads every attribute in one obtainStyledAttributes call, and each index below must match
	 * the attribute's position in the array, so reordering the array means reordering the reads. A
	 * missing attribute falls back to 0. Values come from the given context's theme, and any later
	 * call overwrites the shared fields for all callers.
	 */
	public static void InitThemeValues(Context context)
	{
		// Read the attribute values of the current theme
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				new int[] {
						android.R.attr.textColor,
						R.attr.pushPositiveColor,
						R.attr.pushNegativeColor,
						R.attr.instrumentNameTextAppearance,
						R.attr.priceTextAppearance,
						R.attr.performanceTextAppearance,
						R.attr.listBackgroundResource,
						R.attr.background_resource,
						R.attr.pushTimeTextAppearance
                    });
		
		_defaultTextColor = typedArray.getColor(0, 0);
        _pushPositiveColor = typedArray.getColor(1, 0);
        _pushNegativeColor = typedArray.getColor(2, 0);
        _instrumentNameTextAppearance = typedArray.getResourceId(3, 0);
        _priceTextAppearance = typedArray.getResourceId(4, 0);
        _performanceTextAppearance = typedArray.getResourceId(5, 0);
        _listBackgroundResource = typedArray.getResourceId(6, 0);
        _backgroundResource = typedArray.getResourceId(7, 0);
        _pushTimeTextAppearance = typedArray.getResourceId(8, 0);
		// The TypedArray must be recycled only after the last read.
		typedArray.recycle();
	}
	
	/**
	 * Uses the cached push colors as they stand. They are loaded only when GetDefaultTextColor
	 * finds the default color still 0 and reloads the whole theme.
	 */
	public static CustomPushTextView CreateCustomPushTextView(Context context) {
        CustomPushTextView pushText = new CustomPushTextView(context, GetDefaultTextColor(context));
        pushText.SetTextColorIncrease(_pushPositiveColor);
        pushText.SetTextColorDecrease(_pushNegativeColor);
        return pushText;
    }
	
	/**
	 * The normal, increase and decrease colors are all the default text color, so price changes do
	 * not recolor this view.
	 */
	public static PushTextView CreatePushTextView(Context context) 
	{
	    PushTextView pushText = new PushTextView(context);
	    int color = GetDefaultTextColor(context);
	    pushText.setTextColor(color);
	    
	    pushText.SetTextColorIncrease(color);
	    pushText.SetTextColorDecrease(color);
	    
	    return pushText;
    }
	
	/**
	 * Reloads the theme if either push color is still 0, then applies the appearance.
	 * ResetDefaultTextColor is called only after the appearance has been set; keep that order when
	 * changing this method.
	 */
	public static CustomPushTextView CreateCustomPushTextView(Context context, int textAppearance) {
        if(_pushPositiveColor == 0 || _pushNegativeColor == 0)
            InitThemeValues(context);
        
        CustomPushTextView pushText = CreateCustomPushTextView(context);
        TextAppearanceHelper.SetTextAppearance(pushText, textAppearance);
        pushText.ResetDefaultTextColor();
        return pushText;
    }
	
	
	/**
	 * Sets the error text from a string resource id on the shared hidden error view.
	 */
	public static TextView CreateTextViewError(Context context, int errorMessageId) 
	{
		TextView textViewError = CreateTextViewError(context);
		textViewError.setText(errorMessageId);
		return textViewError;
	}
	
	/**
	 * Same as the resource-id overload, but with literal text.
	 */
	public static TextView CreateTextViewError(Context context, String errorMessage) 
	{
		TextView textViewError = CreateTextViewError(context);
		textViewError.setText(errorMessage);
		return textViewError;
	}
	
	/**
	 * Shared base for both overloads: a transparent background and centered text using the White
	 * color resource at size 20. The view starts GONE, so the caller must make it visible when an
	 * error is shown.
	 */
	private static TextView CreateTextViewError(Context context) 
	{
		TextView textViewError = new TextView(context);
		
		textViewError.setBackgroundColor(Color.TRANSPARENT);
		
		TextAppearanceHelper.SetTextAppearance(textViewError, true, R.color.White, 20.0F);
		textViewError.setGravity(Gravity.CENTER);
		textViewError.setVisibility(View.GONE);
		
		return textViewError;
	}
	
	/**
	 * Any getter that finds its field still 0 triggers a full InitThemeValues, which refreshes all
	 * nine cached values at once.
	 */
	public static int GetDefaultTextColor(Context context) {
        if(_defaultTextColor == 0) InitThemeValues(context);
        return _defaultTextColor;
    }
	
	public static int GetInstrumentNameTextAppearance(Context context) {
        if(_instrumentNameTextAppearance == 0) InitThemeValues(context);
        return _instrumentNameTextAppearance;
    }
	
	public static int GetPriceTextAppearance(Context context) {
        if(_priceTextAppearance == 0) InitThemeValues(context);
        return _priceTextAppearance;
    }
	
	public static int GetPerformanceTextAppearance(Context context) {
        if(_performanceTextAppearance == 0) InitThemeValues(context);
        return _performanceTextAppearance;
    }
	
	public static int GetListBackgroundResource(Context context) {
        if(_listBackgroundResource == 0) InitThemeValues(context);
        return _listBackgroundResource;
    }
	
	/**
	 * The smaller display dimension, whatever the current orientation: a 1080x1920 display gives
	 * 1080 in both portrait and landscape.
	 */
	public static int GetScreenWidth() {
		return Math.min(UIHelper.getInstance().getDisplayHeight(), UIHelper.getInstance().getDisplayWidth());
	}
	
	public static int GetBackgroundResource(Context context) {
        if(_backgroundResource == 0) InitThemeValues(context);
        return _backgroundResource;
    }

	/**
	 * The larger display dimension: the same 1080x1920 display gives 1920 in either orientation.
	 */
	public static int GetScreenHeight() {
		return Math.max(UIHelper.getInstance().getDisplayHeight(), UIHelper.getInstance().getDisplayWidth());
	}
	
	public static int GetPushTimeTextAppearance(Context context) {
        if(_pushTimeTextAppearance == 0) InitThemeValues(context);
        return _pushTimeTextAppearance;
    }
	
	/**
	 * Builds a vertical bar with a 4dip strip using logo_color_bg on top. Below it sits a 56dip
	 * row holding the logo on the left and the app name on the right, each 15dip from its edge and
	 * vertically centered.
	 */
	public static View CreateSimpleLogoBar(Context context)
	{
		int padding15dip = UIHelper.getInstance().getDipInPixel(15);
		
		LinearLayout layoutColor = new LinearLayout(context);
		layoutColor.setBackgroundResource(R.drawable.logo_color_bg);
		RelativeLayoutHelper.SetLayout(layoutColor, RelativeLayout.LayoutParams.MATCH_PARENT, UIHelper.getInstance().getDipInPixel(4));
		RelativeLayoutHelper.AddLayoutRule(layoutColor, RelativeLayout.ALIGN_PARENT_TOP);
		
		ImageView imageLogoBNP = new ImageView(context);
		imageLogoBNP.setImageResource(R.drawable.bnp_logo_dark);
		imageLogoBNP.setScaleType(ScaleType.FIT_START);
		RelativeLayoutHelper.SetLayout(imageLogoBNP, RelativeLayout.LayoutParams.WRAP_CONTENT, UIHelper.getInstance().getDipInPixel(26));
		RelativeLayoutHelper.SetMargin(imageLogoBNP, padding15dip, 0, 0, 0);
		RelativeLayoutHelper.AddLayoutRule(imageLogoBNP, RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayoutHelper.AddLayoutRule(imageLogoBNP, RelativeLayout.CENTER_VERTICAL);
		
		TextView textViewAppName = new TextView(context);
        // The tag lets callers look up the right-hand view of the bar with findViewWithTag.
        textViewAppName.setTag(SIMPLE_LOGO_RIGHT_VIEW_TAG);
		textViewAppName.setText(R.string.app_name);
		textViewAppName.setTextAppearance(context, R.style.AppNameTextAppearance);
		TextAppearanceHelper.SetBnpTypeFace(textViewAppName);
		RelativeLayoutHelper.SetLayout(textViewAppName, false, false);
		RelativeLayoutHelper.SetMargin(textViewAppName, 0, 0, padding15dip, 0);
		RelativeLayoutHelper.AddLayoutRule(textViewAppName, RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayoutHelper.AddLayoutRule(textViewAppName, RelativeLayout.CENTER_VERTICAL);
		
		RelativeLayout layoutLogo = new RelativeLayout(context);
	    LinearLayoutHelper.SetLayout(layoutLogo, true, UIHelper.getInstance().getDipInPixel(56), 0.0F);
	    layoutLogo.addView(imageLogoBNP);
	    layoutLogo.addView(textViewAppName);
		    
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayoutHelper.SetLayout(layout, true, false, 0.0F);
		// The order of addView calls sets the vertical order: the color strip sits above the logo
		// row.
		layout.addView(layoutColor);
		layout.addView(layoutLogo);
		return layout;
	}
	
	/**
	 * Builds a tab with an icon and, unless iconOnly is set, a label below it. An icon-only tab
	 * gets weight 0 and 5dip margins on every side of its icon. A labelled tab gets weight 1, so
	 * these tabs share the row width, with only a top margin on the icon and a bottom margin on
	 * the label. iconOnly is a Boolean, so a null value throws on unboxing.
	 */
	public static View CreateTabView(Context context, int backgroundRessource, int textRessource, int iconRessource, int appearanceRessource, Boolean iconOnly)
	{
		int margin = UIHelper.getInstance().getDipInPixel(5);
		
		LinearLayout layoutTab = new LinearLayout(context);
		layoutTab.setOrientation(LinearLayout.VERTICAL);
		layoutTab.setGravity(Gravity.CENTER);
		LinearLayoutHelper.SetLayout(layoutTab, false, true, iconOnly ? 0.0F : 1.0F);
		
		ImageView imageViewIcon = new ImageView(context);
		imageViewIcon.setImageResource(iconRessource);
		LinearLayoutHelper.SetLayout(imageViewIcon, false, false, 0.0F);
		LinearLayoutHelper.SetMargin(imageViewIcon, iconOnly ? margin : 0, margin, iconOnly ? margin : 0, iconOnly ? margin : 0);
		layoutTab.addView(imageViewIcon);
		
		if(!iconOnly)
        {
			TextView textViewTab = new TextView(context);
			textViewTab.setText(textRessource);
			textViewTab.setTextAppearance(context, appearanceRessource);
			TextAppearanceHelper.SetTypeFace(textViewTab);
			LinearLayoutHelper.SetLayout(textViewTab, false, false, 0.0F);
			LinearLayoutHelper.SetMargin(textViewTab, 0, 0, 0, margin);
	        
	        layoutTab.addView(textViewTab);
        }
		layoutTab.setBackgroundResource(backgroundRessource);
		
		return layoutTab;
	}
	
	/**
	 * The underlying is stored for the product search before the main activity switches to tab
	 * index 1.
	 */
	public static void ShowProductSearch(Underlying underlying)
	{
		ProductSearchFragment.SetRealtimeSearchUnderlying(underlying);
		MainActivity.setCurrentTab(1);
	}
	
	/**
	 * Launches the underlying search screen for a result. CallerId is sent as the enum's ordinal,
	 * so reordering UnderlyingSearchCaller changes the number the search screen receives.
	 */
	public static void StartUnderlyingSearchActivity(Activity caller, int resultCode, UnderlyingSearchCaller callerId, boolean hideKeyboard, String currentTag)
	{
		// Clears the IsNewStart flag before navigating away.
		TradersBoxEnumAndConstant.IsNewStart = false;
		
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.putExtra("CallerId", callerId.ordinal());
		intent.putExtra("HideKeyboard", hideKeyboard);
		intent.setClassName(caller, UnderlyingSearchActivity.class.getName());
		// Let the fragment with the given tag receive the result when it exists
		if(caller instanceof FragmentActivity)
		{
			FragmentManager fragmentManager = ((FragmentActivity)caller).getSupportFragmentManager();
			Fragment currentFragment = fragmentManager.findFragmentByTag(currentTag);
			// When a fragment with this tag exists, it starts the activity itself, so the result
			// comes back through that fragment.
			if(currentFragment != null)
			{
				currentFragment.startActivityForResult(intent, resultCode);
				return;
			}
		}
		// Fallback for a caller that is not a FragmentActivity or has no fragment with this tag:
		// the activity receives the result.
		caller.startActivityForResult(intent, resultCode);
	}
	
	/**
	 * Empty spacer view with the default weight of 1.
	 */
	public static View CreateStretchView(Context context) {
        return CreateStretchView(context, 1);
    }
    
    /**
     * The weight decides how much leftover space this spacer takes inside a LinearLayout compared
     * with its siblings.
     */
    public static View CreateStretchView(Context context, float weight) {
        View view = new View(context);
        LinearLayoutHelper.SetLayout(view, false, 0, weight);
        return view;
    }
}
