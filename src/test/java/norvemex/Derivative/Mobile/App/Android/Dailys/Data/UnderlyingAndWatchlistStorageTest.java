/*
 * Checks the local storage of underlyings and watchlist products under Robolectric, in one test
 * that runs a whole sequence. Two underlyings are written inside a transaction, then read back by
 * id and by keyword search, and a watchlist product on one of them is added, overwritten, looked
 * up and removed. Each step relies on the rows the earlier steps left behind.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingDisplayType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.UnderlyingFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnderlyingAndWatchlistStorageTest
{
	private final Context _context = RuntimeEnvironment.getApplication();

	/**
	 * Builds an underlying with every field the checks below need. The keywords are the lowercased
	 * name with a leading space, so "Gold" gets " gold". The format and currency are the same for
	 * every underlying and are not asserted.
	 */
	private static Underlying CreateUnderlying(long id, String name, UnderlyingDisplayType displayType, BigDecimal price)
	{
		Underlying u = new Underlying();
		u.SetID(id);
		u.SetFullName(name);
		u.SetKeyWords(" " + name.toLowerCase());
		u.SetDisplayType(displayType);
		u.SetPrice(price);
		u.SetFormat("#,##0.00");
		u.SetCurrency("EUR");
		return u;
	}

	/**
	 * Stores underlyings the way the underlying import does, then reads them back by id and by
	 * search, and keeps a watchlist product joined to its underlying.
	 */
	@Test
	public void UnderlyingsAndWatchlistProductAreStoredAndReadBack()
	{
		Underlying dax = CreateUnderlying(73369, "DAX", UnderlyingDisplayType.All, new BigDecimal("15000.5"));
		dax.SetPriceDayClosed(new BigDecimal("14900"));
		// Only the maximum leverage is set on the filter, so the assertNull on the maximum strike
		// below checks that a filter field left unset comes back as null.
		UnderlyingFilter filter = new UnderlyingFilter();
		filter.setMaxLeverage(20.0);
		dax.setFilter(filter);
		// The price is left null here so that the read-back below can check that a missing price
		// stays null after storage, rather than turning into a number.
		Underlying gold = CreateUnderlying(1000, "Gold", UnderlyingDisplayType.ForRealtimeSearchOnly, null);

		// The calls run in this order: begin the transaction, delete, prepare the insert helper,
		// insert, mark the transaction successful, close the helper, end the transaction. The
		// column map from PrepareInsertHelper is passed to each insert.
		UnderlyingDataManager.BeginTransaction(_context);
		UnderlyingDataManager.DeletetAllUnderlyings();
		HashMap<String, Integer> columns = UnderlyingDataManager.PrepareInsertHelper();
		UnderlyingDataManager.InsertUnderlying(dax, columns);
		UnderlyingDataManager.InsertUnderlying(gold, columns);
		UnderlyingDataManager.SetTransactionSuccessful();
		UnderlyingDataManager.CloseInsertHelper();
		UnderlyingDataManager.EndTransaction();

		Underlying read = UnderlyingDataManager.GetUnderlyingByID(_context, 73369);
		assertEquals("DAX", read.GetFullNameOriginal());
		// BigDecimal values are compared with compareTo, because equals also compares scale. For
		// example, 14900 read back as 14900.0 would fail equals but compares as 0.
		assertEquals(0, new BigDecimal("15000.5").compareTo(read.GetPrice()));
		assertEquals(0, new BigDecimal("14900").compareTo(read.GetPriceDayClosed()));
		assertEquals(UnderlyingDisplayType.All, read.GetDisplayType());
		assertEquals(Double.valueOf(20.0), read.getFilter().getMaxLeverage());
		assertNull(read.getFilter().getMaxStrike());
		assertNull(UnderlyingDataManager.GetUnderlyingByID(_context, 1000).GetPrice());

		// Gold is stored for the realtime search only, so the product search does not find it.
		assertNull(UnderlyingDataManager.GetSearchingUnderlyings(_context, "gold", false));
		// With the flag true the same search finds Gold once. With false it gives null rather than
		// an empty list.
		assertEquals(1, UnderlyingDataManager.GetSearchingUnderlyings(_context, "gold", true).size());

		Derivative product = new Derivative();
		product.SetISIN("DE000TEST001");
		product.SetWKN("TEST00");
		product.SetUnderlying(dax);
		product.SetBid(new BigDecimal("1.5"));
		assertTrue(WatchlistDataManager.AddToWatchlist(_context, product, false, false));
		// The same ISIN again overwrites the row.
		product.SetBid(new BigDecimal("2.25"));
		assertTrue(WatchlistDataManager.AddToWatchlist(_context, product, false, false));

		// Two ISINs are asked for and one is unknown. A size of 1 shows the unknown ISIN is
		// skipped and that adding the same ISIN twice left a single row.
		assertEquals(1, WatchlistDataManager.GetDerivativeByISINs(_context, Arrays.asList("DE000TEST001", "DE000OTHER01")).size());
		Derivative stored = WatchlistDataManager.GetDerivativeByISIN(_context, "DE000TEST001");
		assertEquals("TEST00", stored.GetWKN());
		assertEquals(0, new BigDecimal("2.25").compareTo(stored.GetBid()));
		// The ask was never set on the product, so it is read back as null.
		assertNull(stored.GetAsk());
		assertEquals("DAX", stored.GetUnderlying().GetFullNameOriginal());

		// The list to keep names only the other ISIN, so DE000TEST001 is deleted, and the next
		// lookup gives null.
		WatchlistDataManager.DeleteProductsFromWatchListThatAreNotInThisList(_context, Arrays.asList("DE000OTHER01"));
		assertNull(WatchlistDataManager.GetDerivativeByISIN(_context, "DE000TEST001"));
	}
}
