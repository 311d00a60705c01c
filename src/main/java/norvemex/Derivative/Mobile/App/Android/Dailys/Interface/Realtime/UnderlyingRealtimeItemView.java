/*
 * Renders one row of a realtime list: a flag image on the left, a name with its quote time in the
 * middle, and a streamed price with its change percent on the right. The constructor builds the
 * row once. UpdateRealtimeItem can later bind the row to another RealtimeItem, dropping the old
 * price subscription before the new item is assigned. Items with an underlying show price data,
 * and items with only a group show the group name and image. Price pushes reach the row through a
 * change listener on the price view. The listener checks the feed ID, updates the quote time and
 * stored price, and, when UnderlyingDataManager allows it, recomputes and stores the change
 * percent.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextViewChangeListener;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeGroup;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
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
import java.util.GregorianCalendar;

public class UnderlyingRealtimeItemView extends LinearLayout implements IRealtimeItemView
{
	private ImageView			_imageViewFlag;
	private RealtimeItem		_item;
	/**
	 * Background resource read once from the theme in the constructor and reused by
	 * UpdateRealtimeItem when a rebound row moves into or out of last position; it stays 0 if the
	 * theme does not set the attribute.
	 */
	private final int			_itemBackground;
	
	private TextView			_textViewUnderlyingName;
	private CustomPushTextView	_textViewUnderlyingPrice;
	private PerformanceTextView	_textViewUnderlyingChangePercent;
	
	private TextView			_pushTime;
	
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
	
	@Override
	public void UpdateProductTradable(boolean tradable)
	{
		// do nothing for derivative item
		return;
	}
	
	public UnderlyingRealtimeItemView(Context context, RealtimeItem item, boolean lastInList)
	{
		super(context);
		_item = item;
		int _padding = UIHelper.getInstance().getDipInPixel(15);
		// Details before
		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);
		imageLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayoutHelper.SetLayout(imageLayout, false, false, 0);
		LinearLayoutHelper.SetMargin(imageLayout, _padding, 0, _padding, 0);
		
		_imageViewFlag = new ImageView(context);
		LinearLayoutHelper.SetLayout(_imageViewFlag, false, false, 0);
		imageLayout.addView(_imageViewFlag);
		
		// This runs after _item and _imageViewFlag are assigned because UpdateImage reads both.
		UpdateImage();
		
		// get the list element background from the context's theme
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.RealtimeStyleable);
		_itemBackground = typedArray.getResourceId(3, 0);
		// The TypedArray is recycled only after the resource ID has been copied out, since it
		// cannot be read once recycled.
		typedArray.recycle();
		
		// Main
		RelativeLayout labelLayout = new RelativeLayout(context);
		LinearLayoutHelper.SetLayout(labelLayout, false, false, 1);
		
		LinearLayout nameLayout = new LinearLayout(context);
		nameLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayoutHelper.SetLayout(nameLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayoutHelper.AddLayoutRule(nameLayout, RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayoutHelper.AddLayoutRule(nameLayout, RelativeLayout.ALIGN_PARENT_TOP);
		// Keeping the name column left of the price column, found through indication_id assigned
		// below, makes long names wrap (up to three lines) instead of running under the price.
		RelativeLayoutHelper.AddLayoutRule(nameLayout, RelativeLayout.LEFT_OF, R.id.indication_id);

		
		labelLayout.addView(nameLayout);

		_textViewUnderlyingName = new TextView(context);
		
		_textViewUnderlyingName.setMaxLines(3);
		// When the item has neither an underlying nor a group, the name stays empty.
		if (GetUnderlying() != null)
		{
			_textViewUnderlyingName.setText(GetUnderlying().GetFullName());
		}
		else if(GetRealtimeGroup() != null)
		{
			_textViewUnderlyingName.setText(GetRealtimeGroup().GetName());
		}
		TextAppearanceHelper.SetTextAppearance(_textViewUnderlyingName, ViewHelper.GetInstrumentNameTextAppearance(getContext()));
		
		LinearLayoutHelper.SetLayout(_textViewUnderlyingName, true, false, 0);
		nameLayout.addView(_textViewUnderlyingName);

		
		_pushTime = new TextView(context);
		// _pushTime must be assigned before this call, since UpdateQuoteTime does nothing while it
		// is null; passing null makes it fall back to the last stored data update time.
		UpdateQuoteTime(null);
		_pushTime.setMaxLines(2);
		TextAppearanceHelper.SetTextAppearance(_pushTime, ViewHelper.GetPushTimeTextAppearance(context));
		nameLayout.addView(_pushTime);
		
		
		LinearLayout underlyingIndication = new LinearLayout(getContext());
		underlyingIndication.setOrientation(LinearLayout.VERTICAL);
		underlyingIndication.setGravity(Gravity.TOP | Gravity.RIGHT);
		underlyingIndication.setId(R.id.indication_id);
		RelativeLayoutHelper.SetLayout(underlyingIndication, false, false);
		underlyingIndication.setPadding(_padding / 3, 0, 0, 0);
		RelativeLayoutHelper.AddLayoutRule(underlyingIndication, RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayoutHelper.AddLayoutRule(underlyingIndication, RelativeLayout.ALIGN_PARENT_TOP);

		_textViewUnderlyingPrice = ViewHelper.CreateCustomPushTextView(context);
		// A default two-decimal format, replaced further down when the underlying supplies its own
		// format.
		_textViewUnderlyingPrice.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
		TextAppearanceHelper.SetTextAppearance(_textViewUnderlyingPrice, ViewHelper.GetPriceTextAppearance(getContext()));
		_textViewUnderlyingPrice.SetDataIndex(0);
		_textViewUnderlyingPrice.AddChangeListener(new PushTextViewChangeListener()
		{
			
			@Override
			public void OnChange(String feedID, BigDecimal oldValue, BigDecimal newValue, Long quoteTime)
			{
				// The push's feed ID must match both the instrument this view is subscribed to and
				// the identifier of the item currently bound. After UpdateRealtimeItem rebinds the
				// row, a push for the previous item's feed is therefore ignored.
				if (_textViewUnderlyingPrice.GetInstrument() != null && !StringHelper.StringIsNullOrEmpty(_textViewUnderlyingPrice.GetInstrument().GetFeedID()) && feedID.equals(_textViewUnderlyingPrice.GetInstrument().GetFeedID()))
				{
					// make sure the feedID is correct
					if (GetUnderlying() != null && !StringHelper.StringIsNullOrEmpty(GetUnderlying().GetRealtimeIdentifier()) && feedID.equals(GetUnderlying().GetRealtimeIdentifier()))
					{
						// assign the correct updated time tag to each push text view
						GregorianCalendar quoteTimeDate = DateHelper.GetQuoteTimeDate(feedID, quoteTime);
						UpdateQuoteTime(quoteTimeDate);
						GetUnderlying().SetPrice(newValue);
						// A push makes the price and quote time visible again, even if they were
						// hidden while performance data was loading.
						TogglePrice(true);		
						
						
						if (UnderlyingDataManager.IsSafeToDisplayPerformance())
						{
							// get the performance
							
							BigDecimal performance = UnderlyingDataManager.CalculateChangePercent(GetUnderlying().GetPriceDayClosed(), newValue);
							// When the change percent cannot be computed, the previously shown
							// percent and the stored value are left unchanged.
							if (performance!= null)
							{
								_textViewUnderlyingChangePercent.SetValue(performance, false);
								GetUnderlying().SetChangePercent(performance);
							}
		
						}
					}
		
				}
					
			}
			
		});
		
		
		LinearLayoutHelper.SetLayout(_textViewUnderlyingPrice, false, true, 0);
		
		_textViewUnderlyingChangePercent = new PerformanceTextView(getContext());
		LinearLayoutHelper.SetLayout(_textViewUnderlyingChangePercent, false, true, 0);
		
		
		
		underlyingIndication.addView(_textViewUnderlyingPrice);
		underlyingIndication.addView(_textViewUnderlyingChangePercent);
		
		if (GetUnderlying() != null)
		{
			_textViewUnderlyingPrice.SetSuffix(GetUnderlying().GetCurrencyText());
		}
		
		if (GetUnderlying() != null)
		{
			// Setting the instrument starts the stream subscription, so pushes for this underlying
			// can reach the listener above.
			_textViewUnderlyingPrice.SetInstrument(GetUnderlying().CreateQuoteStreamInstrument());
			
			// Only a null format is rejected here, while UpdateRealtimeItem also treats an empty
			// format as missing and falls back to the default.
			if (GetUnderlying().GetFormat() != null)
			{
				_textViewUnderlyingPrice.SetDecimalFormat(GetUnderlying().GetFormat());
			}
			
			_textViewUnderlyingPrice.SetValue(GetUnderlying().GetPrice());
			
			// When performance is not yet safe to show, the change percent shows loading text, and
			// the price and time stay hidden until a push arrives or the row is rebound.
			if (UnderlyingDataManager.IsSafeToDisplayPerformance())
			{
				_textViewUnderlyingChangePercent.SetValue(GetUnderlying().GetChangePercent(), true);
				TogglePrice(true);

			}
			else
			{
				// loading
				_textViewUnderlyingChangePercent.SetLoadingText();
				TogglePrice(false);
			}
			
		}

		labelLayout.addView(underlyingIndication);


		
		// Bottom Line
		if (lastInList)
		{
			setBackgroundResource(_itemBackground);
		}
		else
		{
			setBackgroundResource(ViewHelper.GetListBackgroundResource(context));
			labelLayout.setBackgroundResource(_itemBackground);
		}
		// Padding is set after the background, because setting a background drawable can replace
		// the view's padding with the drawable's own padding.
		labelLayout.setPadding(0, _padding, _padding, _padding);
		
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		addView(imageLayout);
		addView(labelLayout);

		// override descendant focusability			
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}
	
	/**
	 * Rebinds a reused row to another item. It relies on the child order from the constructor,
	 * where child 1 is the label layout added after the image layout.
	 */
	public void UpdateRealtimeItem(RealtimeItem item, boolean lastItem)
	{
		// remove the push text view subscription 
		if (_textViewUnderlyingPrice != null)
		{
			// Clearing the instrument before _item changes drops the old subscription, so pushes
			// for the previous item's feed stop arriving.
			_textViewUnderlyingPrice.SetInstrument(null);
		}

		_item = item;
		if (lastItem)
		{
			setBackgroundResource(_itemBackground);
			// A recycled row may have had the item background on its label area when it was not
			// last, so it is cleared here.
			getChildAt(1).setBackgroundDrawable(null);
		}
		else
		{
			setBackgroundResource(ViewHelper.GetListBackgroundResource(getContext()));
			getChildAt(1).setBackgroundResource(_itemBackground);
		}

		int _padding = UIHelper.getInstance().getDipInPixel(15);
		// Padding is reapplied after the backgrounds change, for the same reason as in the
		// constructor.
		getChildAt(1).setPadding(0, _padding, _padding, _padding);
		// Group rows (no underlying) show the group name and image with no price.
		if (GetUnderlying() == null && GetRealtimeGroup() != null)
		{
			UpdateImage();
			_textViewUnderlyingName.setText(GetRealtimeGroup().GetName());
			// For a group row the price is reset and blanked; the instrument stays null from the
			// step above, so no pushes reach this row.
			_textViewUnderlyingPrice.Reset();
			_textViewUnderlyingPrice.setText("");
		}
		if (GetUnderlying() != null)
		{
			UpdateImage();
			_textViewUnderlyingName.setText(GetUnderlying().GetFullName());

			// decimal format 
			if (!StringHelper.StringIsNullOrEmpty(GetUnderlying().GetFormat()))
			{
				_textViewUnderlyingPrice.SetDecimalFormat(GetUnderlying().GetFormat());
			}
			else
			{
				_textViewUnderlyingPrice.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
			}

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
				// loading
				_textViewUnderlyingChangePercent.SetLoadingText();
				TogglePrice(false);
			}
			
			// add the new subscription if needed
			if (!StringHelper.StringIsNullOrEmpty(GetUnderlying().GetRealtimeIdentifier()))
			{
				// create instrument and assign it to the push text view.
				QuoteStreamInstrument instrument = new QuoteStreamInstrument(GetUnderlying().GetRealtimeIdentifier());
				_textViewUnderlyingPrice.SetInstrument(instrument);
			}
			
			// This uses the underlying's stored price time; if that is null, UpdateQuoteTime falls
			// back to the last data update time.
			UpdateQuoteTime(GetUnderlying().GetPriceTime());
		}
	}
	
	/**
	 * Price and quote time are always shown or hidden together; INVISIBLE keeps their space, so
	 * the row's layout does not shift when they reappear.
	 */
	private void TogglePrice(final boolean isShown)
	{
		
		_textViewUnderlyingPrice.setVisibility(isShown ? VISIBLE : INVISIBLE);
		_pushTime.setVisibility(!isShown ? INVISIBLE : VISIBLE);
	}
	public void UpdateImage()
	{
		Underlying underlying = null;
		
		if (GetUnderlying() != null)
		{
			underlying = GetUnderlying();
		}
		else if (GetRealtimeGroup() != null)
		{
			// use the group's underlying image
			underlying = GetRealtimeGroup().GetUnderlying();
		}
		
		// A resource ID of 0 or less counts as no image and falls back to the default flag, as
		// does an item with neither an underlying nor a group underlying.
		if (underlying != null && underlying.GetImageResourceID() > 0)
		{
			_imageViewFlag.setImageResource(underlying.GetImageResourceID());
		}
		else
		{
			_imageViewFlag.setImageResource(R.drawable.realtime_item_default_flag);
		}
	}
	
	private void UpdateQuoteTime(GregorianCalendar quoteTime)
	{
		if (_pushTime != null)
		{
			// isToday starts as true, so a supplied time always shows only HH:mm:ss; only the
			// stored fallback time is checked against today and may get the date added.
			boolean isToday = true;
			if (quoteTime == null)
			{
				GregorianCalendar lastDataUpdateTime = DictionaryStorageHelper.GetLastDataUpdateTime(getContext(), 0);
				if (lastDataUpdateTime != null)
				{
					quoteTime = lastDataUpdateTime;
					isToday = DateHelper.IsToday(quoteTime);
				}
				else
				{
					// data not available
					_pushTime.setText("");
					return;
				}
			}
			
			String format = "HH:mm:ss";
			if (!isToday)
			{
				// not today, add date into it.
				format = "dd.MM.yyyy HH:mm:ss";
			}
			_pushTime.setText(DateHelper.ConvertDateToStringWithFormat(quoteTime, format));
		}
	}

	public void SetLayoutParametersForAbsListView()
	{
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. An AbsListView needs its child
		// rows to carry AbsListView.LayoutParams rather than LinearLayout ones.
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(-1, -2);
		setLayoutParams(p);
	}
}
