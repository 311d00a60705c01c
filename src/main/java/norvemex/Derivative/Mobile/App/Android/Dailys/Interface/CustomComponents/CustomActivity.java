/*
 * Stops TrackingManager whenever the activity pauses, except after the back key or CloseActivity,
 * which set _isClosingNormally first. onResume clears that flag and also clears
 * TradersBoxEnumAndConstant.IsNewStart.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.app.Activity;
import android.view.KeyEvent;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;

public class CustomActivity extends Activity
{
	protected boolean _isClosingNormally;

	@Override
	public void onResume()
	{
		super.onResume();
		TradersBoxEnumAndConstant.IsNewStart = false;
		_isClosingNormally = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (!_isClosingNormally)
			TrackingManager.Stop();
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			_isClosingNormally = true;
		return super.onKeyDown(keyCode, event);
	}

	public void CloseActivity()
	{
		// Set before finish() so the onPause that follows does not stop tracking.
		_isClosingNormally = true;
		finish();
	}

}
