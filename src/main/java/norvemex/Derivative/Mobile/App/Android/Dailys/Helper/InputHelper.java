package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

public class InputHelper
{
	/**
	 * Returns a one-element array ready for setFilters, which replaces any filters the field
	 * already had.
	 */
	public static InputFilter[] CreateInputFiltersForRegex(final String regex)
	{
		// Build filter that rejects input containing characters matched by the regex.
		InputFilter filter = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// A pure deletion has end == start and is always accepted.
				if (end > start)
				{
					if (end > 0 && start >= 0)
					{
						String source1 = source.subSequence(start, end).toString();
						String result = source1.replaceAll(regex, "");
						// If any character of the inserted text matches the regex, the whole
						// insertion is rejected, not just the matching characters.
						if (!result.equals(source1))
						{
							return ""; // Selected chars are being replaced by ''
										// (i.e. removed)
						}
					}
				}
				// Return null to accept original input
				return null;
			}
		};

		InputFilter[] filters = new InputFilter[] { filter };

		return filters;
	}

	public static InputFilter[] CreateInputFiltersForAlphabeticAndNumericInput()
	{
		// Matches every character that is neither a Unicode letter nor a digit, so only letters
		// and digits get through.
		return CreateInputFiltersForRegex("[^\\p{L}\\p{N}]");
	}

	public static boolean DidPressEnter(int actionId, KeyEvent keyEvent)
	{
		// A null event comes from an IME action button; for hardware keys only the down event
		// counts, so one press is not reported twice.
		if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Return true, if action is search, done, go, next, send
			// or unspecified
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
			{
				return true;
			}
			// Check for enter or d-pad center
			else if (keyEvent != null
					&& (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))
			{
				return true;
			}
		}

		return false;
	}
}
