/*
 * Converts between numeric strings and numbers through java.text NumberFormat, with locale-taking
 * methods and German-locale shortcuts that delegate to them; each method builds a new formatter
 * per call and keeps no state.
 */
package Smarthouse.Mobile.AndroidCore.Common;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class DecimalHelper {
	
	public static BigDecimal ParseDecimalAsBigDecimal(String stringRepresentingNumber, Locale locale) throws ParseException{
		// DecimalFormat is not threadsafe, therfore we have to create a new one for ever call!
		NumberFormat df = DecimalFormat.getNumberInstance(locale);
		// parse reads from the start of the string and may stop early, so "12abc" yields 12; a
		// ParseException comes only when no leading number can be read.
		Number num = df.parse(stringRepresentingNumber);
		// parse returns a Long or a Double, and the BigDecimal is built from that number's decimal
		// text: German "1.234,5" gives Double 1234.5 and then BigDecimal 1234.5.
		BigDecimal bd = new BigDecimal(num.toString());
		
		return bd;
	}
	
	
	public static String GetBigDecimalAsString(BigDecimal number, Locale locale){
		NumberFormat df = DecimalFormat.getNumberInstance(locale);
		return df.format(number);
	}

	public static double ParseNumberAsDouble(String stringRepresentingNumber) throws ParseException{
		// Uses the device default locale, unlike the other parsing methods here.
		NumberFormat df = DecimalFormat.getNumberInstance();
		Number num = df.parse(stringRepresentingNumber);
		double retval = num.doubleValue();		
		return retval;
	}
	
	/* German specific methods */
	
	public static String GetGermanStringWithoutGrouping(double number){
		NumberFormat df = DecimalFormat.getNumberInstance(Locale.GERMANY);
		// Without grouping, 1234.5 prints as "1234,5" rather than "1.234,5".
		df.setGroupingUsed(false);
		return df.format(number);		
	}
	
	public static double ParseGermanNumberAsDouble(String stringRepresentingNumber) throws ParseException{
		NumberFormat df = NumberFormat.getNumberInstance(Locale.GERMANY);
		Number num = df.parse(stringRepresentingNumber);
		double retval = num.doubleValue();		
		return retval;
	}
	
	public static BigDecimal ParseGermanNumberAsBigDecimal(String stringRepresentingNumber) throws ParseException{
		return ParseDecimalAsBigDecimal(stringRepresentingNumber, Locale.GERMANY);
	}
	
	public static String GetBigDecimalAsGermanString(BigDecimal number){
		return GetBigDecimalAsString(number, Locale.GERMANY);
	}

}
