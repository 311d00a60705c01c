package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The app's date members on top of the AndroidCore ones. Stored date-times are written and read
 * in UTC, so a value read back is the instant that was written (to the second).
 */
public class DateHelper extends Smarthouse.Mobile.AndroidCore.Common.DateHelper
{
	/**
	 * One UTC zone shared by the parsers below, so stored values read back as the instants that
	 * were written.
	 */
	private static final TimeZone _UTC = TimeZone.getTimeZone("UTC");

	/**
	 * Only the given calendar's instant is used and its zone is ignored, so the text always shows
	 * UTC wall-clock time.
	 */
	public static String ToGermanDateTimeString(GregorianCalendar calendar)
	{
		GregorianCalendar utc = GetCurrentTime("UTC");
		utc.setTimeInMillis(calendar.getTimeInMillis());
		return ConvertToGermanStringWithDateAndTime(utc);
	}

	/**
	 * Reads "dd.MM.yyyy HH:mm:ss" as UTC wall-clock time; null when missing or unparsable.
	 */
	public static GregorianCalendar FromGermanDateTimeString(String value)
	{
		return ParseGermanDateAndTime(value, "UTC");
	}

	public static String GetDateAsGermanString(GregorianCalendar calendar)
	{
		return Format(calendar, "dd.MM.yyyy");
	}

	/**
	 * Today's UTC date at the given "HH:mm" time (midnight when the text does not parse).
	 */
	public static GregorianCalendar ParseGermanTime(String value)
	{
		GregorianCalendar result = GetToday("UTC");
		GregorianCalendar time = Parse(value, "HH:mm", _UTC);
		// A time-only pattern parsed in UTC falls on the epoch day, so its millis are the offset
		// from midnight; "09:30" adds 34,200,000 ms.
		if (time != null) result.setTimeInMillis(result.getTimeInMillis() + time.getTimeInMillis());
		return result;
	}

	/**
	 * Compares the times of day only and returns -1, 0 or 1.
	 */
	public static int CompareTimeOnly(GregorianCalendar first, GregorianCalendar second)
	{
		// Each calendar is read in its own zone, so this compares wall-clock times, not instants.
		// The difference stays within ±86,399,999 ms and cannot overflow.
		return Long.signum(GetMillisOfDay(first) - GetMillisOfDay(second));
	}

	public static GregorianCalendar GetToday(String timeZoneId)
	{
		GregorianCalendar today = GetCurrentTime(timeZoneId);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	/**
	 * True when the calendar's date, in its own zone, is today's date there.
	 */
	public static boolean IsToday(GregorianCalendar calendar)
	{
		GregorianCalendar now = GetCurrentTime(calendar.getTimeZone().getID());
		// Year and day of year must both match, so the same day number in another year is not
		// today.
		return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * True when nothing was recorded yet or more than the interval (ms) has passed since.
	 */
	public static boolean IsUpdateNeeded(GregorianCalendar lastUpdate, long intervalInMillis)
	{
		// Strictly greater, so a gap of exactly the interval is not yet due. A lastUpdate in the
		// future gives a negative gap and never triggers.
		return lastUpdate == null
				|| GetCurrentTime("UTC").getTimeInMillis() - lastUpdate.getTimeInMillis() > intervalInMillis;
	}

	/**
	 * The pushed quote time (UTC epoch ms from ParseDateAndTime) as a UTC calendar; null stays null.
	 */
	public static GregorianCalendar GetQuoteTimeDate(String feedId, Long quoteTime)
	{
		if (quoteTime == null) return null;

		// This calendar only supplies the UTC zone; its time is replaced by the quote time.
		GregorianCalendar result = GetCurrentTime("UTC");
		result.setTimeInMillis(quoteTime);
		return result;
	}

	/**
	 * ParseDateAndTime already reads the streamed time as UTC, so the value is passed on as it is.
	 */
	public static Long GetQuoteTimeUtc(String feedId, Long quoteTime)
	{
		return quoteTime;
	}

	public static String ConvertDateToStringWithFormat(GregorianCalendar calendar, String pattern)
	{
		return Format(calendar, pattern);
	}

	public static GregorianCalendar ToDateFromStringWithFormat(String value, String pattern)
	{
		// Parsed in UTC, like the other stored values here.
		return Parse(value, pattern, _UTC);
	}

	/**
	 * Milliseconds since local midnight, from 0 to 86,399,999; 13:45:10.500 gives 46,800,000 +
	 * 2,700,000 + 10,000 + 500 = 49,510,500.
	 */
	private static long GetMillisOfDay(GregorianCalendar calendar)
	{
		return calendar.get(Calendar.HOUR_OF_DAY) * 3600000L + calendar.get(Calendar.MINUTE) * 60000L
				+ calendar.get(Calendar.SECOND) * 1000L + calendar.get(Calendar.MILLISECOND);
	}
}
