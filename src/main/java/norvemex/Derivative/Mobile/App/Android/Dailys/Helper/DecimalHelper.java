package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalHelper extends Smarthouse.Mobile.AndroidCore.Common.DecimalHelper
{
	/**
	 * Formats with the pattern and German symbols: ',' as decimal and '.' as grouping separator.
	 */
	public static String getBigDecimalAsStringWithFormat(BigDecimal value, String pattern)
	{
		return GetGermanFormat(pattern).format(value);
	}

	/**
	 * For example "#,##0.####" turns 12000 into "12.000", and "0.0" turns 4.9 into "4,9".
	 */
	public static String GetGermanStringWithFormat(double value, String pattern)
	{
		return GetGermanFormat(pattern).format(value);
	}

	/**
	 * For example 123.45 gives 120 and 12345.67 gives 12000 (half up).
	 */
	public static Double RoundDecimalToFirstTwoSignificantDigits(double value)
	{
		// HALF_UP rounds ties away from zero, so -125 gives -130. valueOf goes through the
		// double's decimal string, so 0.135 rounds to 0.14.
		return BigDecimal.valueOf(value).round(new MathContext(2)).doubleValue();
	}

	private static DecimalFormat GetGermanFormat(String pattern)
	{
		// German symbols whatever the device locale. A new instance per call means no
		// DecimalFormat, which is not thread-safe, is shared.
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.GERMANY));
	}
}
