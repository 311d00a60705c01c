/*
 * Four separate Robolectric checks of helper and importer code. The last data update time must
 * read back as the same instant it was written. The default holidays must contain this year's 24
 * December in DateHelper's German format. DerivativeImporter must read German-formatted numbers
 * and leave an unreadable one null. The splash colour importer must return a colour only when all
 * three components are present.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import java.io.ByteArrayInputStream;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DerivativeImporter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.SplashScreenBackgroundColorImporter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperClassesTest
{
	private final Context _context = RuntimeEnvironment.getApplication();

	@Test
	public void StoredUpdateTimeReadsBackAsTheSameInstant()
	{
		// 01:30:15 in Berlin is 23:30:15 UTC on the day before, so a zone slip changes hour and day.
		GregorianCalendar written = new GregorianCalendar(TimeZone.getTimeZone("Europe/Berlin"));
		// clear() zeroes every field, milliseconds included, so the written instant does not
		// depend on the clock.
		written.clear();
		written.set(2025, Calendar.JULY, 16, 1, 30, 15);

		DictionaryStorageHelper.SetLastDataUpdateTime(_context, written, 0);
		GregorianCalendar read = DictionaryStorageHelper.GetLastDataUpdateTime(_context, 0);

		// Only the instants are compared, so the zone of the calendar that is read back may
		// differ.
		assertEquals(written.getTimeInMillis(), read.getTimeInMillis());
	}

	@Test
	public void DefaultHolidaysHoldTheTwentyFourthOfDecember()
	{
		// The same match DerivativeDataManager.IsTradingTime makes with the current UTC date.
		GregorianCalendar christmasEve = DateHelper.GetCurrentTime("UTC");
		// The year stays the current one, so the lookup uses this year's date string.
		christmasEve.set(Calendar.MONTH, Calendar.DECEMBER);
		christmasEve.set(Calendar.DAY_OF_MONTH, 24);

		String dateNow = DateHelper.GetDateAsGermanString(christmasEve);

		// Passing dateNow as the message shows the exact string that was looked up when the check
		// fails.
		assertTrue(dateNow, DictionaryStorageHelper.GetHolidays(_context).contains(dateNow));
	}

	@Test
	public void ImporterReadsGermanNumbers() throws Exception
	{
		// The dot groups thousands and the comma marks decimals, so "1.234,56" must become 1234.56
		// and "0,5" must become 0.5; "x" cannot be read and must leave the previous day bid null.
		JSONObject json = new JSONObject("{\"ask\":\"1.234,56\",\"bid\":\"0,5\",\"pdbid\":\"x\"}");
		Derivative derivative = new Derivative();

		DerivativeImporter.ReadDerivate(json, derivative);

		// compareTo ignores scale, whereas BigDecimal.equals would treat 1234.56 and 1234.560 as
		// different.
		assertEquals(0, new BigDecimal("1234.56").compareTo(derivative.GetAsk()));
		assertEquals(0, new BigDecimal("0.5").compareTo(derivative.GetBid()));
		assertEquals(null, derivative.GetPreviousDayBid());
	}

	@Test
	public void SplashColourImporterTellsWhiteFromAMissingComponent()
	{
		SplashScreenBackgroundColorImporter importer = new SplashScreenBackgroundColorImporter();

		// Color.WHITE is the int -1; the second input lacks b and must give null rather than any
		// colour.
		assertEquals(Integer.valueOf(Color.WHITE), importer.Import(new ByteArrayInputStream("{\"r\":255,\"g\":255,\"b\":255}".getBytes()), null));
		assertNull(importer.Import(new ByteArrayInputStream("{\"r\":255,\"g\":255}".getBytes()), null));
	}
}
