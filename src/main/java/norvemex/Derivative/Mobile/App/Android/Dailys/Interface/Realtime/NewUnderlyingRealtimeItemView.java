/*
 * Builds one realtime list row for an underlying or a group: a flag image, a name column, and a
 * pushed block that holds the streamed price above or beside a column with the change percent and
 * the quote time. The constructor builds the view tree and wires a listener on the price view.
 * When a streamed price arrives for the current underlying, the listener writes the price, time
 * and change percent back into that Underlying and flashes a background. UpdateRealtimeItem
 * rebinds a recycled row to another item. UpdateListStyle, which the constructor calls last, sets
 * padding and flag size and moves the time view between columns for the current ListStyle.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextView;
import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextViewChangeListener;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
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
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PerformanceTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PushedLinearLayout;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

public class NewUnderlyingRealtimeItemView extends PushedLinearLayout implements IRealtimeItemView
{	
	/**
	 * Tags let UpdateListStyle find the indication and name columns with findViewWithTag rather
	 * than keeping fields for them.
	 */
	private static final String _LAYOUT_INDICATION_TAG = "LAYOUT_INDICATION_TAG";
	private static final String _LAYOUT_NAME_TAG = "LAYOUT_NAME_TAG";
	
	private RealtimeItem _item;
	private ListStyle _listStyle;
	
	/**
	 * Chooses what flashes on a price push: the whole row when true, otherwise only
	 * _pushedLinearLayout.
	 */
	private boolean _isPushedWholeLine = false;
	
	private ImageView _imageViewFlag;
	private TextView _textViewUnderlyingName;
	/**
	 * Holds the price view and the indication column; its orientation is switched by
	 * UpdateListStyle.
	 */
	private final PushedLinearLayout _pushedLinearLayout;
	private PushTextView _textViewUnderlyingPrice;
	private PerformanceTextView _textViewUnderlyingChangePercent;
	
	/**
	 * Not added to any layout in the constructor; UpdateListStyle inserts it into the name column
	 * for Big and into the indication column for the other styles.
	 */
	private TextView _pushTime;
	
	private Underlying GetUnderlying()
	{
		return _item.GetUnderlying();
	}
	
	private RealtimeGroup GetRealtimeGroup()
	{
		return _item.GetRealtimeGroup();
	}
	
	public RealtimeItem GetRealtimeItem()
	{
		return _item;
	}
	
	public void UpdateProductTradable(boolean haveTradingTime)
	{
	}
	
	/**
	 * The constructor only creates children; _pushTime gets its parent in the closing
	 * UpdateListStyle call, so that call must stay after every child is built.
	 */
	public NewUnderlyingRealtimeItemView(Context context, RealtimeItem item, ListStyle listStyle, boolean isPushedWholeLine)
	{
		super(context, R.attr.realtimeWholeLinePushedLinearLayoutStyle, R.style.RealtimeWholeLinePushedLinearLayoutStyle_Light);	
				
		_item = item;
		_listStyle = listStyle;
		_isPushedWholeLine = isPushedWholeLine;
		
		int dpi10 = UIHelper.getInstance().getDipInPixel(10);
		int dpi3 = UIHelper.getInstance().getDipInPixel(3);
		
		// Underlying Flag
		_imageViewFlag = new ImageView(context);
		addView(_imageViewFlag);
		
		// Underlying Name
		LinearLayout layoutMain = new LinearLayout(getContext());
		LinearLayoutHelper.SetLayout(layoutMain, true, false, 0f);
		layoutMain.setPadding(dpi10, 0, 0, 0);
		addView(layoutMain);
		
		LinearLayout layoutName = new LinearLayout(getContext());
		layoutName.setOrientation(LinearLayout.VERTICAL);
		layoutName.setTag(_LAYOUT_NAME_TAG);
		LinearLayoutHelper.SetLayout(layoutName, false, false, 1f);
		layoutName.setPadding(0, dpi3, dpi10, dpi3);
		layoutMain.addView(layoutName);

		_textViewUnderlyingName = new TextView(context);	
		_textViewUnderlyingName.setMaxLines(2);
		
		if (GetUnderlying() != null)
			_textViewUnderlyingName.setText(GetUnderlying().GetFullName());
		else if (GetRealtimeGroup() != null)
			_textViewUnderlyingName.setText(GetRealtimeGroup().GetName());
		TextAppearanceHelper.SetTextAppearance(_textViewUnderlyingName, ViewHelper.GetInstrumentNameTextAppearance(getContext()));
		
		layoutName.addView(_textViewUnderlyingName);
		
		_pushedLinearLayout = new PushedLinearLayout(getContext(), R.attr.realtimePushedLinearLayoutStyle, R.style.RealtimePushedLinearLayoutStyle);
		_pushedLinearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layoutMain.addView(_pushedLinearLayout);
		
		_textViewUnderlyingPrice = ViewHelper.CreatePushTextView(context);
		_textViewUnderlyingPrice.setSingleLine(true);
		_textViewUnderlyingPrice.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
		TextAppearanceHelper.SetTextAppearance(_textViewUnderlyingPrice, ViewHelper.GetPriceTextAppearance(getContext()));
		// Pushes whose feed ID differs from the price view's current instrument are dropped, so a
		// push for an instrument attached before the row was rebound is not applied.
		_textViewUnderlyingPrice.SetDataIndex(0);
		_textViewUnderlyingPrice.AddChangeListener(new PushTextViewChangeListener()
		{
			@Override
			public void OnChange(String feedID, BigDecimal previous, BigDecimal price, Long data)
			{
				// Ensure it's the correct instrument
				if (_textViewUnderlyingPrice.GetInstrument() != null && !StringHelper.StringIsNullOrEmpty(_textViewUnderlyingPrice.GetInstrument().GetFeedID()) && 
						feedID.equals(_textViewUnderlyingPrice.GetInstrument().GetFeedID()))
				{
					// The push must also match the bound underlying's realtime identifier before
					// any state is changed.
					if (GetUnderlying() != null && !StringHelper.StringIsNullOrEmpty(GetUnderlying().GetRealtimeIdentifier()) && 
							feedID.equals(GetUnderlying().GetRealtimeIdentifier()))					
					{
						// Passing true stores the push time in the Underlying as well as showing
						// it.
						UpdateQuoteTime(DateHelper.GetQuoteTimeDate(feedID, data), true);
						GetUnderlying().SetPrice(price);
						
						// Makes the price and time visible again if they were hidden while
						// performance could not be shown.
						TogglePrice(true);
						
						// BigDecimal.compareTo returns -1, 0 or 1, so an unchanged price counts as
						// rising: previous 10.50 and price 10.50 give 0, which takes the rising
						// branch.
						if (previous.compareTo(price) != 1)
						{
							// Price Rising
							if (_isPushedWholeLine)
								ChangeBackgroundColor(true);
							else
								_pushedLinearLayout.ChangeBackgroundColor(true);
						}
						else
						{
							// Price Falling
							if (_isPushedWholeLine)
								ChangeBackgroundColor(false);
							else
								_pushedLinearLayout.ChangeBackgroundColor(false);
						}						
						
						if (UnderlyingDataManager.IsSafeToDisplayPerformance())
						{
							// The percent is derived from the day's closing price; when the result
							// is null, the earlier percent stays both on screen and in the
							// Underlying.
							BigDecimal changePercent = UnderlyingDataManager.CalculateChangePercent(GetUnderlying().GetPriceDayClosed(), price);
							if (changePercent != null)
							{
								_textViewUnderlyingChangePercent.SetValue(changePercent, false);
								GetUnderlying().SetChangePercent(changePercent);
							}
						}
					}						
				}
			}
		});
		LinearLayoutHelper.SetLayout(_textViewUnderlyingPrice, false, false, 0f);
		_pushedLinearLayout.addView(_textViewUnderlyingPrice);
		
		LinearLayout  layoutUnderlyingIndication = new LinearLayout(getContext());					
		layoutUnderlyingIndication.setTag(_LAYOUT_INDICATION_TAG);
		layoutUnderlyingIndication.setOrientation(LinearLayout.VERTICAL);
		layoutUnderlyingIndication.setGravity(Gravity.RIGHT);
		// Besides the tag, the column gets a resource id so code outside this view can look it up.
		layoutUnderlyingIndication.setId(R.id.indication_id);
		LinearLayoutHelper.SetLayout(layoutUnderlyingIndication, false, false, 0f);
		_pushedLinearLayout.addView(layoutUnderlyingIndication);
		
		// Change Percent TextView
		_textViewUnderlyingChangePercent = new PerformanceTextView(getContext());
		_textViewUnderlyingChangePercent.setSingleLine(true);		
		LinearLayoutHelper.SetLayout(_textViewUnderlyingChangePercent, false, false, 0f);
		
		_pushTime = new TextView(context);
		// Passing false shows the stored time without writing it back to the Underlying.
		if (GetUnderlying() != null)
			UpdateQuoteTime(GetUnderlying().GetPriceTime(), false);
		TextAppearanceHelper.SetTextAppearance(_pushTime, ViewHelper.GetPushTimeTextAppearance(context));
		LinearLayoutHelper.SetLayout(_pushTime, false, false, 0f);
		
		layoutUnderlyingIndication.addView(_textViewUnderlyingChangePercent);
		
		// Set Data On Views
		if (GetUnderlying() != null)
            _textViewUnderlyingPrice.SetSuffix(GetUnderlying().GetCurrencyText());
		
		if (GetUnderlying() != null)
		{
			_textViewUnderlyingPrice.SetInstrument(GetUnderlying().CreateQuoteStreamInstrument());
			// A format set on the Underlying replaces the default two-decimal thousand-separator
			// format set above.
			if (GetUnderlying().GetFormat() != null)
				_textViewUnderlyingPrice.SetDecimalFormat(GetUnderlying().GetFormat());
			
			_textViewUnderlyingPrice.SetValue(GetUnderlying().GetPrice());
			
			// When performance cannot be shown yet, the percent shows loading text and the price
			// and time are hidden.
			if (UnderlyingDataManager.IsSafeToDisplayPerformance())
			{
				_textViewUnderlyingChangePercent.SetValue(GetUnderlying().GetChangePercent(), true);
				TogglePrice(true);
			}
			else
			{
				_textViewUnderlyingChangePercent.SetLoadingText();
				TogglePrice(false);
			}
			
		}
        
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        
        UpdateListStyle();
		
	}
	
	/**
	 * Reuses this row for another item. The old instrument is detached before _item changes, and
	 * every view is rewritten so no value from the previous item is left behind.
	 */
	public void UpdateRealtimeItem(RealtimeItem item, ListStyle listStyle, boolean isPushedWholeLine)
	{
		_isPushedWholeLine = isPushedWholeLine;
		
		if (_textViewUnderlyingPrice != null)
			_textViewUnderlyingPrice.SetInstrument(null);
		
		_item = item;
		
		if (GetUnderlying() != null)
		{
			_textViewUnderlyingName.setText(GetUnderlying().GetFullName());
            
            // Update Price Format
            if (!StringHelper.StringIsNullOrEmpty(GetUnderlying().GetFormat()))
            	_textViewUnderlyingPrice.SetDecimalFormat(GetUnderlying().GetFormat());
            else
            	_textViewUnderlyingPrice.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
            
            _textViewUnderlyingPrice.SetSuffix(GetUnderlying().GetCurrencyText());
            _textViewUnderlyingPrice.Reset();
            _textViewUnderlyingPrice.SetValue(GetUnderlying().GetPrice());
            
            if (UnderlyingDataManager.IsSafeToDisplayPerformance())
            {
				_textViewUnderlyingChangePercent.SetValue(GetUnderlying().GetChangePercent(), true);
				TogglePrice(true);
            }
            else
            {
				_textViewUnderlyingChangePercent.SetLoadingText();
				TogglePrice(false);
            }
                       
            // Without a realtime identifier the instrument stays null after the detach above, so
            // the listener ignores all pushes and the row shows a static price.
            if (!StringHelper.StringIsNullOrEmpty(GetUnderlying().GetRealtimeIdentifier()))
            {
                QuoteStreamInstrument instrument = new QuoteStreamInstrument(GetUnderlying().GetRealtimeIdentifier());
                _textViewUnderlyingPrice.SetInstrument(instrument);
            }
             
			
			UpdateQuoteTime(GetUnderlying().GetPriceTime(), false);
		}
		else
		{
			// A row without an underlying shows only the group name, or nothing, and blanks the
			// price, percent and time.
			_textViewUnderlyingName.setText(GetRealtimeGroup() != null ? GetRealtimeGroup().GetName() : "");
			_textViewUnderlyingPrice.Reset();
			_textViewUnderlyingPrice.setText("");
			_textViewUnderlyingChangePercent.setText("");
			_pushTime.setText("");
		}
		
		// UpdateListStyle ends by calling UpdateImage, so either branch refreshes the flag for the
		// new item.
		if (listStyle != _listStyle)
		{
			_listStyle = listStyle;
			UpdateListStyle();
		}
		else
			UpdateImage();
		
	}
	
	/**
	 * Vertical padding is 10, 5 or 3 dp for Big, Medium or Small; for example, Big gives 10dp top
	 * and bottom, 10dp left and 5dp right.
	 */
	private void UpdateListStyle()
	{
		int heightPadding = 3;
		
		final int dpi5 = UIHelper.getInstance().getDipInPixel(5);
		final int dpi3 = UIHelper.getInstance().getDipInPixel(3);
		
		switch (_listStyle)
		{
			case Big:
				heightPadding = 10;
				break;
			case Medium:
				heightPadding = 5;
				break;
			case Small:
				heightPadding = 3;
				break;
		}
		
		int heightPaddingDpi = UIHelper.getInstance().getDipInPixel(heightPadding);
		setPadding(dpi5 * 2, heightPaddingDpi, dpi5, heightPaddingDpi);
		
		// Only Medium fixes the flag to a 35dp square; the other styles let it wrap its image.
		if (_listStyle == ListStyle.Medium)
		{
			int dipi = UIHelper.getInstance().getDipInPixel(35);
			LinearLayoutHelper.SetLayout(_imageViewFlag, dipi, dipi, 0f);
		}
		else
			LinearLayoutHelper.SetLayout(_imageViewFlag, false, false, 0f);
		
		LinearLayout layoutUnderlyingIndication = (LinearLayout)findViewWithTag(_LAYOUT_INDICATION_TAG);
		LinearLayout layoutName = (LinearLayout)findViewWithTag(_LAYOUT_NAME_TAG);
		
		if (layoutUnderlyingIndication != null && layoutName != null)
		{
			// The name column's parent is the layoutMain built in the constructor.
			LinearLayout layoutMain = (LinearLayout)layoutName.getParent();
			
			if (_listStyle == ListStyle.Big)
			{
				layoutMain.setGravity(Gravity.TOP);
				layoutUnderlyingIndication.setPadding(0, 0, dpi5 * 2, dpi3);
				_textViewUnderlyingPrice.setPadding(dpi5, dpi3, dpi5 * 2, 0);
				
				// Android's addView throws if the child already has a parent, so _pushTime is
				// removed from the indication column before it is added to the name column. The
				// child-count checks keep repeated calls from moving or adding it twice.
				if (layoutUnderlyingIndication.getChildCount() == 2)
					layoutUnderlyingIndication.removeViewAt(1);
				
				if (layoutName.getChildCount() == 1)
					layoutName.addView(_pushTime);
				
				// Vertical orientation stacks the price above the indication column in Big style.
				_pushedLinearLayout.setOrientation(LinearLayout.VERTICAL);
			}
			else
			{
				layoutMain.setGravity(Gravity.CENTER_VERTICAL);
				layoutUnderlyingIndication.setPadding(0, dpi3, dpi5, dpi3);
				_textViewUnderlyingPrice.setPadding(dpi5, dpi3, dpi5 * 2, dpi3);
				
				// The reverse move: _pushTime at index 1 of the name column is removed before it
				// goes into the indication column.
				if (layoutName.getChildCount() == 2)
					layoutName.removeViewAt(1);
				
				if (layoutUnderlyingIndication.getChildCount() == 1)
					layoutUnderlyingIndication.addView(_pushTime);
				
				_pushedLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
		}
		
		UpdateImage();
	}
	
	/**
	 * The flag comes from the bound underlying, or else from the group's underlying. Small style
	 * uses the small resource; when no underlying has a positive image id, the default flag is
	 * used.
	 */
	public void UpdateImage()
	{
		Underlying underlying = null;

		if (GetUnderlying() != null)
			underlying = GetUnderlying();
		else if (GetRealtimeGroup() != null)
			underlying = GetRealtimeGroup().GetUnderlying();
		
		// Only the large image id is checked, even when the small id is the one displayed.
		if (underlying != null && underlying.GetImageResourceID() > 0)
		{
			_imageViewFlag.setImageResource(_listStyle == ListStyle.Small ? underlying.GetImageSmallResourceID() : underlying.GetImageResourceID());
		}
		else
		{
			_imageViewFlag.setImageResource(_listStyle == ListStyle.Small ? R.drawable.realtime_item_default_flag_small : R.drawable.realtime_item_default_flag);
		}
	}
	
	/**
	 * A null date falls back to the stored last data update time, and the text is cleared if there
	 * is none. A date passed in is always formatted as time only. Only the fallback is tested with
	 * IsToday, so one from an earlier day shows as two lines, date then time.
	 */
	private void UpdateQuoteTime(GregorianCalendar date, boolean updateInstrument)
	{
		if (_pushTime != null)
		{
			boolean isToday = true;
			
			if (date == null)
			{
				GregorianCalendar lastUpdatedTime = DictionaryStorageHelper.GetLastDataUpdateTime(getContext(), 0);
				if (lastUpdatedTime == null)
				{
					_pushTime.setText("");
					return;
				}
				else
				{
					date = lastUpdatedTime;
					
					isToday = DateHelper.IsToday(date);
				}
			}
			
			// The fallback date is also written to the Underlying when updateInstrument is true.
			if (updateInstrument && GetUnderlying() != null)
				GetUnderlying().SetPriceTime(date);
			
			_pushTime.setText(DateHelper.ConvertDateToStringWithFormat(date, isToday ? "HH:mm:ss" : "dd.MM.yy\nHH:mm:ss"));
		}
	}
	
	/**
	 * Gives the row full-width, content-height parameters of the kind a ListView or GridView row
	 * needs.
	 */
	public void SetLayoutParametersForAbsListView()
	{
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
	}
	
	private void TogglePrice(boolean show)
	{
        // INVISIBLE keeps the views' space, so the row layout does not shift when the price is
        // hidden; the change percent is not toggled here.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        
        _textViewUnderlyingPrice.setVisibility(visibility);
        _pushTime.setVisibility(visibility);
	}
    
    
}
