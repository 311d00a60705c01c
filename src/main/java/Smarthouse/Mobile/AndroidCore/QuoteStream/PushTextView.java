/*
 * A text view that shows one number from a live quote stream for its instrument, formatted with a
 * prefix, a suffix and a decimal pattern. The constructor registers a listener with
 * QuoteStreamManager. On each update whose feed ID matches, the listener reads the value at the
 * data index and posts it, with the quote time, to a Handler, so SetValue runs on the thread that
 * built the view. SetValue compares the new value with the last one shown to colour the text for a
 * rise or fall, and it notifies change listeners.
 */
package Smarthouse.Mobile.AndroidCore.QuoteStream;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class PushTextView extends TextView
{
	private QuoteStreamInstrument _instrument;
	private int _dataIndex;
	private List<PushTextViewChangeListener> _listeners;
	private int _textColorIncrease = Color.GREEN;
	private int _textColorDecrease = Color.RED;
	private String _prefix = "";
	private String _suffix = "";
	private String _decimalFormat = "#,##0.00";
	/**
	 * Static, so separators set by SetDecimalFormatSymbols apply to every instance; while it is
	 * null, DecimalFormat uses the default locale's symbols.
	 */
	private static DecimalFormatSymbols _symbols = null;
	private BigDecimal _currentValue = null;
	private QuoteStreamUpdateListener _updateListener;
	private boolean _updateListenerRemoved = false;

	public PushTextView(Context context)
	{
		super(context);

		this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		this.setBackgroundColor(Color.TRANSPARENT);

		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				// quoteTime is read only when the bundle carries it; otherwise null is passed as
				// the Long.
				SetValue(msg.getData().getString("feedID"), (BigDecimal) msg.obj, (msg.getData().containsKey("quoteTime") ? msg.getData().getLong("quoteTime") : null));
			}
		};

		// Every instance registers a listener with the shared manager and filters updates by feed
		// ID; the listener is removed while the view is detached from its window.
		_updateListener = new QuoteStreamUpdateListener()
		{
			@Override
			public void OnUpdate(QuoteStreamSubscription subscription, QuoteStreamInstrument instrument)
			{
				// Updates are dropped until SetInstrument has been called.
				if (instrument != null && GetInstrument()!=null)
				{
					if (instrument.GetFeedID().equals(PushTextView.this.GetInstrument().GetFeedID()))
					{
						BigDecimal value = instrument.GetDecimal(GetDataIndex());
						Long quoteTime = instrument.GetQuoteTime();
						if (value != null)
						{
							// The stream's thread never touches the view itself: the value travels
							// in msg.obj and the feed ID in the bundle.
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("feedID", instrument.GetFeedID());

							if(quoteTime != null)
							{
								bundle.putLong("quoteTime", quoteTime);
							}

							message.setData(bundle);
							message.obj = value;

							handler.sendMessage(message);
						}
					}
				}
			}
		};
		QuoteStreamManager.AddQuoteStreamUpdateListener(_updateListener);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Re-registers only after a detach, so the registration made by the constructor is not
		// doubled on the first attach.
		if (_updateListenerRemoved)
		{
			QuoteStreamManager.AddQuoteStreamUpdateListener(_updateListener);
			_updateListenerRemoved = false;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// A discarded view, or one of a recreated screen, is no longer kept by the shared manager.
		QuoteStreamManager.RemoveQuoteStreamUpdateListener(_updateListener);
		_updateListenerRemoved = true;

		super.onDetachedFromWindow();
	}

	public void SetInstrument(QuoteStreamInstrument instrument)
	{
		_instrument = instrument;
	}

	public QuoteStreamInstrument GetInstrument()
	{
		return _instrument;
	}

	public void SetDataIndex(int index)
	{
		_dataIndex = index;
	}

	public int GetDataIndex()
	{
		return _dataIndex;
	}

	public void AddChangeListener(PushTextViewChangeListener listener)
	{
		if (_listeners == null)
		{
			_listeners = new ArrayList<PushTextViewChangeListener>();
		}
		_listeners.add(listener);
	}

	public void SetTextColorIncrease(int color)
	{
		_textColorIncrease = color;
	}

	public int GetTextColorIncrease()
	{
		return _textColorIncrease;
	}

	public void SetTextColorDecrease(int color)
	{
		_textColorDecrease = color;
	}

	public int GetTextColorDecrease()
	{
		return _textColorDecrease;
	}

	public void SetPrefix(String prefix)
	{
		_prefix = prefix;
	}

	public String GetPrefix()
	{
		return _prefix;
	}

	public void SetSuffix(String suffix)
	{
		_suffix = suffix;
	}

	public String GetSuffix()
	{
		return _suffix;
	}

	public void SetDecimalFormat(String decimalFormat)
	{
		_decimalFormat = decimalFormat;
	}

	public String GetDecimalFormat()
	{
		return _decimalFormat;
	}

	public static void SetDecimalFormatSymbols(char decimalSeparator, char thousandSeparator)
	{
		_symbols = new DecimalFormatSymbols();
		_symbols.setDecimalSeparator(decimalSeparator);
		_symbols.setGroupingSeparator(thousandSeparator);
	}

	public void Reset()
	{
		_currentValue = null;
		setText("");
	}

	/**
	 * Formats and shows a value with no feed check and no change listeners. Once a previous value
	 * exists, an equal or higher value gets the increase colour and a lower one gets the decrease
	 * colour. The first value keeps the current colour.
	 */
	public void SetValue(final BigDecimal value)
	{
		if (value != null)
		{
			DecimalFormat df = new DecimalFormat(_decimalFormat);

			if (_symbols != null)
			{
				df.setDecimalFormatSymbols(_symbols);
			}

			String newText = df.format(value);
			setText(_prefix + newText + _suffix);

			if (_currentValue != null)
			{
				// E.g. previous 10.00 and new 9.50: compareTo gives 1, so the decrease colour is
				// used; new 10.00 gives 0 and the increase colour.
				if (_currentValue.compareTo(value) != 1)
				{
					setTextColor(_textColorIncrease);
				}

				else
				{
					setTextColor(_textColorDecrease);
				}
			}
			_currentValue = value;
		}
	}

	/**
	 * Stream path. Text, colour and the stored value change only when feedID equals the
	 * instrument's feed ID. Change listeners get the old and new values only once a previous value
	 * exists, so the first matching update only sets the text and the stored value.
	 */
	public void SetValue(String feedID, final BigDecimal value, Long quoteTime)
	{
		if (value != null)
		{
			if (_instrument != null && _instrument.GetFeedID() != null && feedID.equals(_instrument.GetFeedID()))
			{
				DecimalFormat df = new DecimalFormat(_decimalFormat);

				if (_symbols != null)
				{
					df.setDecimalFormatSymbols(_symbols);
				}

				String newText = df.format(value);
				setText(_prefix + newText + _suffix);
			}


			if (_currentValue != null)
			{
				// The listener field is read once into a local before the loop.
				List<PushTextViewChangeListener> tmpListeners = _listeners;

				if (_instrument != null && _instrument.GetFeedID() != null && feedID.equals(_instrument.GetFeedID()))
				{
					if (tmpListeners != null)
					{
						for (PushTextViewChangeListener listener : tmpListeners)
						{
							listener.OnChange(feedID, _currentValue, value, quoteTime);
						}
					}

					if (_currentValue.compareTo(value) != 1)
					{
						setTextColor(_textColorIncrease);
					}
					else
					{
						setTextColor(_textColorDecrease);
					}
				}
			}

			if (_instrument != null && _instrument.GetFeedID() != null && feedID.equals(_instrument.GetFeedID()))
			{
				_currentValue = value;
			}
		}
	}
}
