package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

public class StringHelper extends Smarthouse.Mobile.AndroidCore.Common.StringHelper
{
	/**
	 * The app's name for IsNullOrEmpty: whitespace-only strings count as non-empty.
	 */
	public static boolean StringIsNullOrEmpty(String value)
	{
		// A plain alias, so both names always give the same result.
		return IsNullOrEmpty(value);
	}
}
