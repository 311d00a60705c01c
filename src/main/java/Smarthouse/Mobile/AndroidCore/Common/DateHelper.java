package Smarthouse.Mobile.AndroidCore.Common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper
{
	private static final String _GERMAN_DATE_PATTERN = "dd.MM.yyyy";
	private static final String _GERMAN_DATE_AND_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";
	// Form of the streamed quote time, for example "2025-03-15 14:03:27".
	private static final String _DATE_AND_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * An id Java does not recognise yields GMT rather than an error; the same holds for the parse
	 * methods below.
	 */
	public static GregorianCalendar GetCurrentTime(String timeZoneId)
	{
		return new GregorianCalendar(TimeZone.getTimeZone(timeZoneId));
	}

	/**
	 * Formats in the calendar's own zone, so ParseGermanDateAndTime with that zone gives back the
	 * same instant (to the second).
	 */
	public static String ConvertToGermanStringWithDateAndTime(GregorianCalendar calendar)
	{
		return Format(calendar, _GERMAN_DATE_AND_TIME_PATTERN);
	}

	public static GregorianCalendar ParseGermanDateAndTime(String value, String timeZoneId)
	{
		return Parse(value, _GERMAN_DATE_AND_TIME_PATTERN, TimeZone.getTimeZone(timeZoneId));
	}

	/**
	 * Returns midnight of the date in the given zone, or null when the text is no dd.MM.yyyy date.
	 */
	public static GregorianCalendar ParseGermanDate(String value, String timeZoneId)
	{
		return Parse(value, _GERMAN_DATE_PATTERN, TimeZone.getTimeZone(timeZoneId));
	}

	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" text as wall-clock time in the given zone and returns its epoch
	 * milliseconds, or null when it does not parse.
	 */
	public static Long ParseDateAndTime(String value, String timeZoneId)
	{
		GregorianCalendar calendar = Parse(value, _DATE_AND_TIME_PATTERN, TimeZone.getTimeZone(timeZoneId));
		return calendar != null ? calendar.getTimeInMillis() : null;
	}

	/**
	 * Formats in the calendar's own zone with German month names; a null calendar gives null.
	 */
	protected static String Format(GregorianCalendar calendar, String pattern)
	{
		if (calendar == null) return null;

		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.GERMAN);
		// The formatter must use the calendar's zone, because its default is the device zone,
		// which would shift the hours.
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * Parses in the given zone, rejecting impossible dates; null, empty or other text gives null.
	 */
	protected static GregorianCalendar Parse(String value, String pattern, TimeZone timeZone)
	{
		if (StringHelper.IsNullOrEmpty(value)) return null;

		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.GERMAN);
		format.setTimeZone(timeZone);
		// Strict parsing: "31.02.2025" gives null instead of rolling over to 3 March.
		format.setLenient(false);
		// This ParsePosition form returns null on failure instead of throwing ParseException.
		// Blanks around the text are trimmed first.
		Date date = format.parse(value.trim(), new ParsePosition(0));
		if (date == null) return null;

		// The calendar carries the parse zone, so its fields read back as the same wall-clock
		// time.
		GregorianCalendar calendar = new GregorianCalendar(timeZone);
		calendar.setTime(date);
		return calendar;
	}
}
