/*
 * PushTextView whose text color goes back to a stored normal color 500 ms after a change. The
 * reset is a delayed message whose handler sets _normalColor.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;

public class CustomPushTextView extends PushTextView
{
	private long _lastAnimationStart = 0;
	private static final int _delayInMs = 500;
	private Handler _handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message message)
		{
			setTextColor(_normalColor);
			return true;
		}
	});
	
	private int _normalColor;
	
	public CustomPushTextView(Context context, int normalColor)
	{
		super(context);
		_normalColor = normalColor;
		setTextColor(_normalColor);
	}

	public void SetValue(BigDecimal value)
	{
		super.SetValue(value);
		setTextColor(_normalColor);
	}

	public void SetValueChangeColor(BigDecimal value)
	{
		super.SetValue(value);
		SetChangeColorSchedule();
	}
	
	public void SetValue(String feedID, BigDecimal value, Long quoteTime)
	{
		super.SetValue(feedID, value, quoteTime);
		SetChangeColorSchedule();
	}

	public void SetTextColorChange(boolean increase)
	{
		setTextColor(increase ? GetTextColorIncrease() : GetTextColorDecrease());
		SetChangeColorSchedule();
	}

	private void SetChangeColorSchedule()
	{
		// Schedules at most one reset per 500 ms. With a change at t=0, a call at t=200 adds
		// nothing and the reset at t=500 covers it, while a call at t=600 schedules one for
		// t=1100.
		if (System.currentTimeMillis() >= _lastAnimationStart + _delayInMs)
		{
			this._handler.sendEmptyMessageDelayed(0, _delayInMs);
			_lastAnimationStart = System.currentTimeMillis();
		}
	}

	public void ResetDefaultTextColor()
	{
		// Takes the color shown now as the new normal color.
		_normalColor = getCurrentTextColor();
	}

}
