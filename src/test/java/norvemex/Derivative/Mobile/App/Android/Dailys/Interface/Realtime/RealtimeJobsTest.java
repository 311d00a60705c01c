/*
 * Drives the app's Realtime tab end to end under Robolectric. Each test stores a watchlist of
 * underlying ids or ISINs and registers canned JSON answers on the backend server object. It then
 * starts the app through the splash screen, taps, drags and pushes prices, and asserts on the
 * texts the views show and on what is stored. Reset runs before each test, and again inside tests
 * that restart the app, so the next start reloads from storage; DisconnectStream closes the quote
 * stream after each test. The helpers at the end walk view trees, read private fields by
 * reflection and carry the search screen's result back to the main screen.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ViewAnimator;
import java.io.File;
import java.math.BigDecimal;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList.NewsListView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ChartTabs;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.RealtimeItemSnapshotView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings.UnderlyingSearchActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DocumentDownloadManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.AcceptDisclaimerAtFirstStart;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.ClearStatics;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Idle;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StartFromSplash;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.stream.Collectors;
import java.util.function.Predicate;
import java.lang.reflect.Field;

import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.RealtimeGroupDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ItemSwitcher;
import norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;
import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * The Realtime tab: each job from the splash start with an accepted disclaimer, stored
 * underlyings and a watchlist, against the backend and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RealtimeJobsTest
{
	/**
	 * Host names that the backend server object keys its canned answers by, together with the
	 * path: underlying data and snapshots come from DATA, product searches from PRODUCTS and news
	 * from NEWS.
	 */
	static final String DATA = "www.product-data.example";
	static final String PRODUCTS = "mobile.products.example";
	static final String NEWS = "mobile.dailys.example";
	/**
	 * Product search path shared by several tests; the query string each test appends picks which
	 * canned answer comes back.
	 */
	static final String SEARCH = "/DE/Handler/MobileProductSearch.ashx";
	/**
	 * Underlying download answer registered by Reset: four tab sections whose groups list
	 * underlying ids, plus the underlyings built by U. The tests rely on these ids: 100 DAX, 102
	 * Dow Jones, 200 Siemens, 201 Allianz, 203 Apple, 300 Gold, 400 EUR/USD. The DAX group lists
	 * 200 and 201, while the Dow group lists only 203.
	 */
	static final String UNDERLYINGS_JSON = "{\"v\":\"t1\",\"r\":{\"tab_overview\":[{\"i\":0,\"n\":\"O\",\"list\":[\"100\"]}],"
			+ "\"tab_indices\":[{\"i\":100,\"n\":\"DAX\",\"list\":[\"200\",\"201\"]},{\"i\":102,\"n\":\"Dow\",\"list\":[\"203\"]}],"
			+ "\"tab_commodities\":[{\"i\":0,\"n\":\"R\",\"list\":[\"300\"]}],\"tab_currencies\":[{\"i\":0,\"n\":\"D\",\"list\":[\"400\"]}]},\"u\":["
			+ U(100, "DAX", "DAX", "18.234,56", "18.102,30", 1) + "," + U(102, "Dow Jones", "DJI", "39.112,40", "39.250,10", 1) + ","
			+ U(200, "Siemens", "SIE", "176,42", "175,10", 1) + "," + U(201, "Allianz", "ALV", "262,15", "263,00", 1) + ","
			+ U(203, "Apple", "AAPL", "189,95", "188,32", 1) + "," + U(300, "Gold", "GOLD", "2.331,20", "2.318,75", 1) + ","
			+ U(400, "EUR/USD", "EURUSD", "1,0842", "1,0815", 3) + "],\"pdie\":\"00:00\",\"pdis\":\"23:59\",\"hol\":[],\"noi\":[]}";

	/**
	 * Rule that provides the backend and push servers. It must be declared before the two fields
	 * below, because Java runs field initialisers in declaration order and those fields read from
	 * it.
	 */
	@Rule
	public final StandIns _standIns = new StandIns(null);
	private final BackendServer _backend = _standIns.Backend;
	private final PushServer _push = _standIns.Push;

	/**
	 * Builds one underlying object for UNDERLYINGS_JSON, with prices given in display form with
	 * German separators. The sort key srt is set to the id, so a group's default order follows the
	 * ids, e.g. Siemens 200 before Allianz 201. Every underlying gets two decimals, so a pushed
	 * 180.5 is shown as 180,50.
	 */
	static String U(int id, String name, String feed, String price, String close, int displayType)
	{
		return "{\"i\":" + id + ",\"n\":\"" + name + "\",\"da\":\"QUOTES\",\"pr\":\"" + feed + "\",\"f\":\"last\",\"upp\":\"" + price
				+ "\",\"updc\":\"" + close + "\",\"dt\":" + displayType + ",\"srt\":" + id + ",\"dp\":2,\"kw\":\"\"}";
	}

	@After
	public void DisconnectStream()
	{
		// The quote stream is reached through static calls, so its connection would outlive the
		// test's activity unless it is closed here.
		QuoteStreamManager.Disconnect();
	}

	@Before
	public void Reset() throws Exception
	{
		// Empties the cached realtime overview, tabs and index names, so the next start rebuilds
		// them from storage and from the download registered below. Tests call Reset again before
		// a restart to act like a new process.
		ClearStatics(RealtimeGroupDataManager.class, "_realtimeUnderlyingOverview", "_realtimeTabs", "_indexNames");
		RealtimeGroupDataManager.IsWatchlistBeingLoaded = false;
		WatchlistDataManager.SetShouldReloadWatchlist(false);
		TradersBoxEnumAndConstant.IsNewStart = true;
		UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled = false;
		// Every start downloads the underlyings, so this answer has to be in place before any
		// Open.
		_backend.Put(DATA, "/DE/Handler/UnderlyingProvider.ashx", UNDERLYINGS_JSON);
	}

	@Test
	public void PagesShowTheirItemsWithLivePricesInTheChosenStyle() throws Exception
	{
		// Big list style and the whole-line push setting are stored before the start; the padding
		// and AnimationDrawable checks below depend on them.
		DictionaryStorageHelper.SetListStyle(RuntimeEnvironment.getApplication(), ListStyle.Big);
		DictionaryStorageHelper.SetPushWholeLineSetting(RuntimeEnvironment.getApplication(), true);
		MainActivity main = StartApp("100,200");
		ViewPager pager = Pager(main);
		// Page 0 is the watchlist, here DAX and Siemens from the stored ids.
		ListView watchlist = List(pager, 0);
		WaitFor(() -> Texts(watchlist).containsAll(List.of("DAX", "Siemens", "176,42")));
		View siemens = watchlist.getChildAt(1);
		// In Big style a row has a top padding of 10 dip.
		assertEquals(UIHelper.getInstance().getDipInPixel(10), siemens.getPaddingTop());
		// A pushed last price of 180.5 for feed SIE is shown with a decimal comma and two places,
		// and the row background turns into an animation.
		Publish("SIE", "180.5");
		WaitFor(() -> Texts(watchlist).contains("180,50"));
		assertTrue(siemens.getBackground() instanceof AnimationDrawable);

		// Page 1 lists DAX and Dow Jones; the pushed 39300 appears as 39.300,00 with a thousands
		// dot.
		pager.setCurrentItem(1);
		WaitFor(() -> Texts(List(pager, 1)).containsAll(List.of("DAX", "Dow Jones")));
		Publish("DJI", "39300");
		WaitFor(() -> Texts(List(pager, 1)).contains("39.300,00"));

		pager.setCurrentItem(2);
		ListView shares = List(pager, 2);
		WaitFor(() -> Texts(shares).containsAll(List.of("Siemens", "Allianz")));
		// Without a chosen sort the order follows srt, so Siemens (200) comes before Allianz
		// (201).
		assertTrue(Texts(shares).indexOf("Siemens") < Texts(shares).indexOf("Allianz"));
		ViewGroup indexSwitcher = Find(pager.findViewWithTag(2), ItemSwitcher.class);
		// The sort switcher is the second child of the index switcher's parent; tapping its first
		// child puts Allianz before Siemens.
		ViewGroup sortSwitcher = (ViewGroup) ((ViewGroup) indexSwitcher.getParent()).getChildAt(1);
		sortSwitcher.getChildAt(0).performClick();
		WaitFor(() -> Texts(shares).indexOf("Allianz") < Texts(shares).indexOf("Siemens"));
		// After tapping the index switcher's third child, the page shows Apple, the only item of
		// the Dow group, instead of the DAX group's shares; Apple then takes a pushed price.
		indexSwitcher.getChildAt(2).performClick();
		WaitFor(() -> Texts(shares).contains("Apple") && !Texts(shares).contains("Siemens"));
		Publish("AAPL", "191");
		WaitFor(() -> Texts(shares).contains("191,00"));

		// Pages 3 and 4 hold Gold and EUR/USD; EUR/USD also uses two decimals, so 1.09 shows as
		// 1,09.
		pager.setCurrentItem(3);
		WaitFor(() -> Texts(List(pager, 3)).contains("Gold"));
		pager.setCurrentItem(4);
		WaitFor(() -> Texts(List(pager, 4)).contains("EUR/USD"));
		Publish("EURUSD", "1.09");
		WaitFor(() -> Texts(List(pager, 4)).contains("1,09"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void TappedItemsShowTheirSnapshotWithAWatchlistToggle() throws Exception
	{
		// Snapshot answer for the DAX (id 100): open, close, low and high as the snapshot shows
		// them.
		_backend.Put(DATA, "/DE/Handler/MobileUnderlyingSearch.ashx?id=100&searchtype=1",
				"{\"open\":\"18.110,25\",\"close\":\"18.102,30\",\"low\":\"18.065,40\",\"high\":\"18.260,85\",\"hn\":\"True\",\"msg\":\"\"}");
		// Product detail answer for the stored ISIN, with one warning, one document and one data
		// table.
		_backend.Put(PRODUCTS, SEARCH + "?isin=DE000NX0AA11&searchType=2&searchVersion=2", "{\"dti\":\"3\",\"dtn\":\"Turbo Long\",\"pdi\":1,"
				+ "\"isTradeable\":true,\"msg\":\"\",\"warnings\":[\"Totalverlust\"],\"docs\":[[\"Factsheet\",\"https://www.product-portal.example/fs.pdf\"]],"
				+ "\"t\":[{\"n\":\"Stammdaten\",\"r\":[[\"Basispreis\",\"17.500,00\"]]}]}");
		// Install stores only the ids; AddProduct stores the product row that the ISIN refers to.
		Install("100,DE000NX0AA11");
		AddProduct();
		MainActivity main = Open();
		ListView watchlist = List(Pager(main), 0);
		// Product rows show the WKN and the type name, here NX0AA1 Turbo Long.
		WaitFor(() -> Texts(watchlist).contains("NX0AA1 Turbo Long"));

		// Tapping the DAX row opens the snapshot view inside the main window.
		watchlist.performItemClick(watchlist.getChildAt(0), 0, 0);
		RealtimeItemSnapshotView snapshot = Find(main.getWindow().getDecorView(), RealtimeItemSnapshotView.class);
		WaitFor(() -> Texts(snapshot).contains("18.260,85"));
		List<String> texts = Texts(snapshot);
		// +0,73% is the change of the last price against the previous close: (18.234,56 −
		// 18.102,30) / 18.102,30 ≈ 0.0073. The news and product search buttons show their labels
		// in upper case.
		assertTrue(texts.toString(), texts.containsAll(List.of("18.110,25", "18.102,30", "18.065,40", "+0,73%",
				main.getString(R.string.show_news).toUpperCase(), main.getString(R.string.search_product).toUpperCase())));
		assertNotNull(Find(snapshot, ChartTabs.class));
		TextView news = Find(Button(snapshot, main.getString(R.string.show_news).toUpperCase()), TextView.class);
		// The news button's text size equals the textSize of ButtonStyleLight in pixels, within
		// half a pixel. The xhdpi qualifier makes these pixel values differ from the dip values.
		assertEquals(main.obtainStyledAttributes(R.style.ButtonStyleLight, new int[] { android.R.attr.textSize }).getDimensionPixelSize(0, 0), news.getTextSize(), 0.5);
		// The DAX is in the watchlist, so the toggle removes it: the label flips to
		// add_to_watchlist and the stored list keeps only the ISIN.
		Toggle(snapshot);
		assertEquals(main.getString(R.string.add_to_watchlist), Texts(snapshot.findViewWithTag("WatchlistLayout")).get(0));
		assertEquals("DE000NX0AA11", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(main));

		// Back leaves the snapshot so that the product row can be tapped.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		watchlist.performItemClick(watchlist.getChildAt(1), 1, 1);
		// The product snapshot shows the ISIN, the WKN, the data table and the document button in
		// upper case.
		WaitFor(() -> Texts(snapshot).contains("Stammdaten"));
		assertTrue(Texts(snapshot).containsAll(List.of("DE000NX0AA11", "NX0AA1", "Basispreis", "17.500,00", "FACTSHEET")));
		// Removing the product as well leaves the stored list empty and drops the product from the
		// watchlist data.
		Toggle(snapshot);
		assertEquals("", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(main));
		assertFalse(WatchlistDataManager.IsProductInWatchlist(main, "DE000NX0AA11"));
	}

	@Test
	public void SearchedUnderlyingAndProductJoinTheWatchlistLiveAndStay() throws Exception
	{
		// Answer for searching the text DE000NX0AB28 as a query; the result row is found below by
		// its type name.
		_backend.Put(PRODUCTS, SEARCH + "?query=DE000NX0AB28&searchType=4", "{\"p1\":{\"wkn\":\"NX0AB2\",\"isin\":\"DE000NX0AB28\",\"msg\":\"\","
				+ "\"fsa\":\"19.200,00\",\"md\":\"Open End\",\"ask\":\"9,68\",\"bid\":\"9,66\",\"pdbid\":\"10,98\",\"da\":\"QUOTES\",\"pr\":\"DE000NX0AB28\","
				+ "\"pdi\":0,\"isTradeable\":true,\"dti\":\"2\",\"dtn\":\"Mini Short\",\"omd\":[],\"fui\":100}}");
		MainActivity main = StartApp("100");
		ListView watchlist = List(Pager(main), 0);

		// Searching Allianz matches underlying 201 from the downloaded data; picking the first
		// result and returning adds it.
		UnderlyingSearchActivity search = Search(main, "Allianz");
		ListView results = Find(search.getWindow().getDecorView(), ListView.class);
		WaitFor(() -> Texts(results).contains("Allianz"));
		results.performItemClick(results.getChildAt(0), 0, 0);
		ReturnTo(main, search);
		WaitFor(() -> Texts(watchlist).contains("Allianz"));

		// The second search finds the product, whose result is a text view containing Mini Short;
		// it is found and tapped the same way.
		search = Search(main, "DE000NX0AB28");
		View screen = search.getWindow().getDecorView();
		WaitFor(() -> Find(screen, TextView.class, text -> text.contains("Mini Short")) != null);
		Find(screen, TextView.class, text -> text.contains("Mini Short")).performClick();
		ReturnTo(main, search);
		WaitFor(() -> Texts(watchlist).contains("NX0AB2 Mini Short"));
		// Prices are pushed for both: a last price for Allianz, and bid, ask and quote time for
		// the product. The product's bid 9.8 shows as 9,80, and its row shows the time of the
		// quote.
		Publish("ALV", "265");
		_push.Publish("DE000NX0AB28", Map.of("bid", "9.8", "ask", "9.82", "quotetime", "2026-12-14 10:05:00"));
		WaitFor(() -> Texts(watchlist).contains("9,80"));
		assertTrue(Texts(watchlist).toString(), Texts(watchlist).contains("10:05:00"));
		watchlist.setSelection(1);
		WaitFor(() -> Texts(watchlist).contains("265,00"));
		// New items are appended in the order they were added.
		assertEquals("100,201,DE000NX0AB28", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(main));

		// Finishing, resetting the statics and starting again must restore the same three ids, in
		// the same order, from storage.
		main.finish();
		Reset();
		Open();
		assertEquals(List.of("100", "201", "DE000NX0AB28"), RealtimeGroupDataManager.GetRealtimeWatchlist().stream().map(item -> item.GetId()).collect(Collectors.toList()));
	}

	@Test
	public void EditedWatchlistKeepsItsOrderAndDropsRemovedProducts() throws Exception
	{
		// Rows: 0 DAX, 1 Siemens, 2 the product.
		Install("100,200,DE000NX0AA11");
		AddProduct();
		MainActivity main = Open();
		ListView watchlist = List(Pager(main), 0);
		WaitFor(() -> Texts(watchlist).contains("NX0AA1 Turbo Long"));

		// A long click on a row enters edit mode.
		watchlist.getOnItemLongClickListener().onItemLongClick(watchlist, watchlist.getChildAt(0), 0, 0);
		Idle(100);
		// The product row's private delete icon is tapped, then a further tap inside the row
		// follows. After Edit finished, the product is gone from both the stored list and the
		// watchlist data.
		View product = watchlist.getChildAt(2);
		((View) Field(product, WatchlistRealtimeItemView.class, "_imageViewDelete")).performClick();
		((ViewGroup) ((ViewGroup) product).getChildAt(0)).getChildAt(1).performClick();
		LogoButton(main, "_buttonEditFinished").performClick();
		Idle(100);
		// Finishing the edit saves only the remaining ids.
		assertEquals("100,200", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(main));
		assertTrue(WatchlistDataManager.GetDerivativeByISINs(main, List.of("DE000NX0AA11")).isEmpty());

		LogoButton(main, "_buttonEdit").performClick();
		Idle(100);
		// Dragging row 0 onto row 1 swaps DAX and Siemens, which is saved as 200,100 when editing
		// is finished.
		DragFirstOntoSecond(watchlist);
		LogoButton(main, "_buttonEditFinished").performClick();
		Idle(100);
		assertEquals("200,100", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(main));
		assertTrue(Texts(watchlist).indexOf("Siemens") < Texts(watchlist).indexOf("DAX"));

		// Swiping to another tab ends edit mode and saves the order as the button does.
		LogoButton(main, "_buttonEdit").performClick();
		Idle(100);
		// The same drag swaps them back; here the page change alone saves 100,200.
		DragFirstOntoSecond(watchlist);
		Pager(main).setCurrentItem(1);
		Idle(100);
		assertEquals("100,200", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(main));
	}

	private static void DragFirstOntoSecond(ListView watchlist)
	{
		// The drag starts at x 5 in the middle of row 0, moves 20 pixels down, then to the middle
		// of row 1, and is released there. For example, with 100 pixel rows the y values are 50,
		// 70, 150 and 150. Event times advance by 10 ms per step from the same down time.
		int x = 5, y = Middle(watchlist.getChildAt(0));
		long time = SystemClock.uptimeMillis();
		watchlist.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		watchlist.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y + 20, 0));
		watchlist.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, Middle(watchlist.getChildAt(1)), 0));
		watchlist.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, Middle(watchlist.getChildAt(1)), 0));
	}

	@Test
	public void ProductPricesAreRefreshedOnResumeOnlyAfterAnHour() throws Exception
	{
		// Request that a price refresh for the stored product would make; its answer carries bid
		// 8,20 and ask 8,21 instead of the stored 7,50 and 7,51.
		String refresh = SEARCH + "?isins=DE000NX0AA11&searchType=3&searchVersion=2";
		_backend.Put(PRODUCTS, refresh, "{\"p1\":{\"wkn\":\"NX0AA1\",\"isin\":\"DE000NX0AA11\",\"msg\":\"\",\"ask\":\"8,21\",\"bid\":\"8,20\","
				+ "\"pdbid\":\"7,90\",\"da\":\"QUOTES\",\"pr\":\"DE000NX0AA11\",\"pdi\":0,\"dti\":\"3\",\"dtn\":\"Turbo Long\",\"omd\":[],\"fui\":100}}");
		Install("DE000NX0AA11");
		AddProduct();
		// The last update time for argument 1, the same one the final check reads, is set 50
		// minutes back. That is under the hour, so the first start must not refresh.
		GregorianCalendar updated = DateHelper.GetCurrentTime("UTC");
		updated.add(Calendar.MINUTE, -50);
		DictionaryStorageHelper.SetLastDataUpdateTime(RuntimeEnvironment.getApplication(), updated, 1);
		// Reset clears the statics, as after the process ended.
		Reset();

		// the system brings the main screen back after the app's process ended
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView watchlist = List(Pager(main), 0);
		// The stored bid 7,50 is shown, and even after idling no refresh request (searchType=3)
		// has been made.
		WaitFor(() -> Texts(watchlist).contains("7,50"));
		Idle(500);
		assertFalse(_backend.GetRequests().toString().contains("searchType=3"));
		main.finish();

		// updated was changed in place, so another 20 minutes makes it 70 minutes old, past the
		// hour.
		updated.add(Calendar.MINUTE, -20);
		DictionaryStorageHelper.SetLastDataUpdateTime(main, updated, 1);
		Reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView refreshed = List(Pager(main), 0);
		// This start does refresh: the new bid and ask are shown and also written back to the
		// stored product.
		WaitFor(() -> Texts(refreshed).containsAll(List.of("8,20", "8,21")));
		WaitFor(() -> WatchlistDataManager.GetDerivativeByISINs(RuntimeEnvironment.getApplication(), List.of("DE000NX0AA11")).get(0).GetBid().doubleValue() == 8.2);
		// The refresh also renewed the stored update time, so IsUpdateNeeded with 60000 no longer
		// asks for an update.
		assertFalse(DateHelper.IsUpdateNeeded(DictionaryStorageHelper.GetLastDataUpdateTime(main, 1), 60000));
	}

	@Test
	public void UnderlyingNewsArePagedAndRefreshedAtMostEvery180Seconds() throws Exception
	{
		// News request path for underlying 100; the page number and version are appended.
		String news = "/DE/Handler/NewsProvider.ashx?identifier=100&page=";
		_backend.Put(DATA, "/DE/Handler/MobileUnderlyingSearch.ashx?id=100&searchtype=1", "{\"open\":\"1\",\"close\":\"1\",\"low\":\"1\",\"high\":\"1\",\"hn\":\"True\"}");
		// Pages 0 and 1 hold one item each and page 2 is empty, which ends the paging.
		_backend.Put(NEWS, news + "0&version=1.0", "{\"n\":[{\"i\":5001,\"d\":\"14.12.2026 08:15\",\"h\":\"DAX startet freundlich\",\"hi\":1,\"ni\":1}]}");
		_backend.Put(NEWS, news + "1&version=1.0", "{\"n\":[{\"i\":5000,\"d\":\"12.12.2026 17:45\",\"h\":\"DAX mit Wochenplus\",\"hi\":0,\"ni\":1}]}");
		_backend.Put(NEWS, news + "2&version=1.0", "{\"n\":[]}");
		MainActivity main = StartApp("100");
		ListView watchlist = List(Pager(main), 0);
		WaitFor(() -> watchlist.getChildCount() > 1);
		watchlist.performItemClick(watchlist.getChildAt(0), 0, 0);
		View decor = main.getWindow().getDecorView();
		String newsButton = main.getString(R.string.show_news).toUpperCase();
		WaitFor(() -> Button(decor, newsButton) != null);
		Button(decor, newsButton).performClick();

		NewsListView list = Find(decor, NewsListView.class);
		// Both items appear once pages 0, 1 and 2 have been asked for; after idling, no further
		// page follows.
		WaitFor(() -> Texts(list).containsAll(List.of("DAX startet freundlich", "DAX mit Wochenplus")) && NewsPages().size() == 3);
		Idle(300);
		assertEquals(List.of("0", "1", "2"), NewsPages());

		// The pull-to-refresh listener is read from the SwipeRefreshLayout's private mListener and
		// called directly, instead of through a swipe gesture.
		SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) Field(list.getParent(), SwipeRefreshLayout.class, "mListener");
		// The first pull loads pages 0 to 2 again; the second, made right after, adds no request.
		pull.onRefresh();
		WaitFor(() -> NewsPages().size() == 6);
		pull.onRefresh();
		Idle(300);
		assertEquals(List.of("0", "1", "2", "0", "1", "2"), NewsPages());
	}

	@Test
	public void SearchProductsOpensTheProductTabWithTheUnderlying() throws Exception
	{
		// hn False for Siemens: the snapshot below offers product search but no news button.
		_backend.Put(DATA, "/DE/Handler/MobileUnderlyingSearch.ashx?id=200&searchtype=1", "{\"open\":\"1\",\"close\":\"1\",\"low\":\"1\",\"high\":\"1\",\"hn\":\"False\"}");
		MainActivity main = StartApp("200");
		View decor = main.getWindow().getDecorView();
		ListView watchlist = List(Pager(main), 0);
		WaitFor(() -> watchlist.getChildCount() > 1);
		watchlist.performItemClick(watchlist.getChildAt(0), 0, 0);
		String searchButton = main.getString(R.string.search_product).toUpperCase();
		WaitFor(() -> Button(decor, searchButton) != null);
		assertNull(Button(decor, main.getString(R.string.show_news).toUpperCase()));
		// Product search switches the tab host to tab 1, whose fragment lists products for
		// Siemens.
		Button(decor, searchButton).performClick();
		Idle(300);

		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals(1, tabs.getCurrentTab());
		View products = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
		WaitFor(() -> Texts(products).contains("Siemens"));
	}

	@Test
	public void ShareSendsTheShownUnderlyingWithPriceAndChange() throws Exception
	{
		_backend.Put(DATA, "/DE/Handler/MobileUnderlyingSearch.ashx?id=100&searchtype=1", "{\"open\":\"1\",\"close\":\"1\",\"low\":\"1\",\"high\":\"1\",\"hn\":\"False\"}");
		MainActivity main = StartApp("100");
		ListView watchlist = List(Pager(main), 0);
		WaitFor(() -> watchlist.getChildCount() > 1);
		watchlist.performItemClick(watchlist.getChildAt(0), 0, 0);
		Idle(200);
		// The share button is the first child of the view currently shown by the Logo's private
		// right-hand animator.
		ViewAnimator right = (ViewAnimator) Field(Find(main.getWindow().getDecorView(), Logo.class), Logo.class, "_viewContentRight");
		((ViewGroup) right.getCurrentView()).getChildAt(0).performClick();

		// Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent. Its text holds
		// the name, the last price and the change, computed as in the snapshot test.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("DAX 18.234,56") && text.contains("+0,73%"));
	}

	@Test
	public void DocumentIsDownloadedOnceThenOpenedFromTheFile() throws Exception
	{
		// Product answer with a single document.
		_backend.Put(PRODUCTS, SEARCH + "?isin=DE000NX0AA11&searchType=2&searchVersion=2", "{\"dti\":\"3\",\"dtn\":\"Turbo Long\",\"msg\":\"\","
				+ "\"docs\":[[\"Factsheet\",\"https://www.product-portal.example/docs/fs.pdf\"]]}");
		Install("DE000NX0AA11");
		AddProduct();
		MainActivity main = Open();
		View decor = main.getWindow().getDecorView();
		ListView watchlist = List(Pager(main), 0);
		WaitFor(() -> watchlist.getChildCount() > 1);
		watchlist.performItemClick(watchlist.getChildAt(0), 0, 0);
		WaitFor(() -> Find(decor, Button.class, "FACTSHEET"::equals) != null);

		// First tap: no file exists yet, so one download is queued for the document URL and no
		// viewer is started. The request is looked up by the id that DocumentDownloadManager keeps
		// in _lastDownloadFile.
		Find(decor, Button.class, "FACTSHEET"::equals).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(DocumentDownloadManager._lastDownloadFile));
		assertEquals("https://www.product-portal.example/docs/fs.pdf", request.getUri().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		// as on a device, the app's external files lie in the external storage
		File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "fs.pdf");
		// The file is created where the download puts it, in Documents of the app's external files
		// dir. External storage is set two levels above, so the file lies inside it.
		ShadowEnvironment.setExternalStorageDirectory(file.getParentFile().getParentFile().toPath());
		file.getParentFile().mkdirs();
		file.createNewFile();
		// Second tap: the file exists, so a PDF viewer intent through the app's file provider is
		// started and no second download is queued.
		Find(decor, Button.class, "FACTSHEET"::equals).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		String uri = view.getData().toString();
		assertTrue(uri, uri.startsWith("content://norvemex.Derivative.Mobile.App.Android.Dailys.fileprovider/") && uri.endsWith("/Documents/fs.pdf"));
		assertEquals(1, downloads.getRequestCount());
	}

	@Test
	public void AddingFromAnotherPageStoresAndShowsTheWatchlistAndAKnownItemIsNotAddedTwice() throws Exception
	{
		MainActivity main = StartApp("100");
		ViewPager pager = Pager(main);
		// Searching from page 3 still adds to the watchlist and switches back to page 0.
		pager.setCurrentItem(3);
		Idle(100);
		UnderlyingSearchActivity search = Search(main, "Gold");
		ListView results = Find(search.getWindow().getDecorView(), ListView.class);
		WaitFor(() -> Texts(results).contains("Gold"));
		results.performItemClick(results.getChildAt(0), 0, 0);
		ReturnTo(main, search);
		assertEquals(0, pager.getCurrentItem());
		WaitFor(() -> Texts(List(pager, 0)).containsAll(List.of("DAX", "Gold")));
		// Gold (300) is appended to the stored list.
		assertEquals("100,300", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(main));

		// Adding DAX again leaves both the stored list and the rows unchanged.
		search = Search(main, "DAX");
		ListView again = Find(search.getWindow().getDecorView(), ListView.class);
		WaitFor(() -> Texts(again).contains("DAX"));
		again.performItemClick(again.getChildAt(0), 0, 0);
		ReturnTo(main, search);
		assertEquals("100,300", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(main));
		assertEquals(1, Collections.frequency(Texts(List(pager, 0)), "DAX"));
	}

	@Test
	public void RealtimeOnlyUnderlyingOffersNoProductSearch() throws Exception
	{
		// Snapshot answer for EUR/USD (400).
		_backend.Put(DATA, "/DE/Handler/MobileUnderlyingSearch.ashx?id=400&searchtype=1", "{\"open\":\"1,08\",\"close\":\"1,08\",\"low\":\"1,07\",\"high\":\"1,09\",\"hn\":\"True\"}");
		MainActivity main = StartApp("100");
		ViewPager pager = Pager(main);
		pager.setCurrentItem(4);
		ListView currencies = List(pager, 4);
		WaitFor(() -> Texts(currencies).contains("EUR/USD"));
		currencies.performItemClick(currencies.getChildAt(0), 0, 0);
		View decor = main.getWindow().getDecorView();
		WaitFor(() -> Button(decor, main.getString(R.string.show_news).toUpperCase()) != null);
		// For this underlying the news button is shown, but the product search button is not.
		assertNull(Button(decor, main.getString(R.string.search_product).toUpperCase()));
	}

	/** The news pages of the DAX asked for so far. */
	List<String> NewsPages()
	{
		// Collects, in request order, the page number of every news request for identifier 100;
		// e.g. a request ending in page=2&version=1.0 yields 2.
		List<String> pages = new ArrayList<>();
		for (String request : _backend.GetRequests())
		{
			if (request.contains("NewsProvider.ashx") && request.contains("identifier=100"))
			{
				pages.add(request.replaceAll(".*page=(\\d+).*", "$1"));
			}
		}
		return pages;
	}

	static int Middle(View row)
	{
		// Vertical centre of a row in list coordinates; e.g. top 100 and bottom 200 give 150.
		return (row.getTop() + row.getBottom()) / 2;
	}

	static Object Field(Object owner, Class<?> type, String name) throws Exception
	{
		// getDeclaredField looks only at the given class, not its superclasses, so type must be
		// the class that declares the field; setAccessible opens private fields.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** A button of the Realtime tab's logo bar. */
	static View LogoButton(MainActivity main, String name) throws Exception
	{
		// Reads the named private button field of the first Logo found in the main window.
		return (View) Field(Find(main.getWindow().getDecorView(), Logo.class), Logo.class, name);
	}

	/** Taps the logo's search button of the Realtime tab and types the text into the search screen it opens. */
	static UnderlyingSearchActivity Search(MainActivity main, String text) throws Exception
	{
		// peek leaves the started intent queued, so ReturnTo can take it with
		// getNextStartedActivityForResult. Robolectric does not start the search screen itself, so
		// it is built here from that intent.
		LogoButton(main, "_buttonSearch").performClick();
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		UnderlyingSearchActivity search = Robolectric.buildActivity(UnderlyingSearchActivity.class, intent).setup().get();
		// The text goes into the first EditText of the search screen.
		Find(search.getWindow().getDecorView(), EditText.class).setText(text);
		return search;
	}

	/** Hands the search screen's result back to the main screen, as the system does when it finishes. */
	static void ReturnTo(MainActivity main, UnderlyingSearchActivity search) throws Exception
	{
		// The search screen finishes once an item is picked; only then are its result code and
		// intent set.
		WaitFor(search::isFinishing);
		// The result is delivered for the same intent the main screen started, then the looper
		// runs so the watchlist can update.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Idle(100);
	}

	/** The product row of the watchlist as the product search stores it; */
	static void AddProduct()
	{
		// The product belongs to underlying 100 and gets bid 7.50 and ask 7.51, which the refresh
		// test expects before a refresh. It also gets QUOTES with its ISIN as its realtime source.
		Underlying dax = new Underlying();
		dax.SetID(100);
		Derivative product = new Derivative();
		product.SetISIN("DE000NX0AA11");
		product.SetWKN("NX0AA1");
		product.SetDerivativeTypeName("Turbo Long");
		product.SetUnderlying(dax);
		product.SetBid(new BigDecimal("7.50"));
		product.SetAsk(new BigDecimal("7.51"));
		product.SetRealtimeAdatper("QUOTES");
		product.SetRealtimeIdentifier("DE000NX0AA11");
		WatchlistDataManager.AddToWatchlist(RuntimeEnvironment.getApplication(), product, false, false);
	}

	/** Taps the snapshot's add/remove toggle. */
	static void Toggle(View snapshot)
	{
		((ViewGroup) snapshot.findViewWithTag("WatchlistLayout")).getChildAt(1).performClick();
		// Idling the main looper lets the tap's posted work finish before the caller checks the
		// label and the storage.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The icon button (a row of image and text) whose text is the given one. */
	static ViewGroup Button(View view, String text)
	{
		// Searches depth first, testing a group before its children. A match needs exactly two
		// children, the second a TextView whose text equals the given one, as with the snapshot's
		// upper-case button labels. Returns null if nothing matches.
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			if (group.getChildCount() == 2 && group.getChildAt(1) instanceof TextView && text.equals(((TextView) group.getChildAt(1)).getText().toString()))
			{
				return group;
			}
			for (int i = 0; i < group.getChildCount(); i++)
			{
				ViewGroup found = Button(group.getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	void Publish(String feed, String last)
	{
		// Publishes a last price in English decimal form for the given feed, with a fixed quote
		// time; views show it reformatted, e.g. 191 as 191,00.
		_push.Publish(feed, Map.of("last", last, "quotetime", "2026-12-14 10:00:00"));
	}

	/** The stored watchlist (ids CSV), then the splash start that leads to the main screen on its Realtime tab. */
	static MainActivity StartApp(String watchlist) throws Exception
	{
		// Install must come before Open, since the start reads the watchlist from storage.
		Install(watchlist);
		return Open();
	}

	/** A device that holds the downloaded underlyings and the given watchlist, its disclaimer accepted. */
	static void Install(String watchlist) throws Exception
	{
		// The CSV may mix underlying ids and ISINs, e.g. 100,DE000NX0AA11; it is saved with the
		// value that AcceptDisclaimerAtFirstStart returns.
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(AcceptDisclaimerAtFirstStart(), watchlist);
	}

	/** The splash start as the launcher does it, followed to the main screen. */
	static MainActivity Open() throws Exception
	{
		// Starts from the splash with an empty intent and returns the main activity it leads to.
		return StartFromSplash(new Intent()).get();
	}

	static ViewPager Pager(MainActivity main)
	{
		// The first ViewPager in the main window, which holds the Realtime pages.
		return Find(main.getWindow().getDecorView(), ViewPager.class);
	}

	static ListView List(ViewPager pager, int page)
	{
		// Each page's list carries the tab constant of its index as its tag, so page 0 finds the
		// watchlist.
		return (ListView) pager.findViewWithTag(TradersBoxEnumAndConstant.TABS[page]);
	}

	static <T extends View> T Find(View view, Class<T> type)
	{
		return Find(view, type, null);
	}

	/** The first shown view of the type (whose text passes the test, for a text view). */
	@SuppressWarnings("unchecked")
	static <T extends View> T Find(View view, Class<T> type, Predicate<String> text)
	{
		// Depth first, testing the view before its children, so the first match in child order is
		// returned; visibility is not checked. A text predicate casts to TextView, so it only
		// suits TextView types such as Button.
		if (type.isInstance(view) && (text == null || text.test(((TextView) view).getText().toString())))
		{
			return (T) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = Find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	static List<String> Texts(View view)
	{
		List<String> texts = new ArrayList<>();
		// Only visible TextViews with non-empty text add their trimmed text, and a TextView ends
		// the descent, so a Button counts as one text. A hidden group is skipped with its whole
		// subtree.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString().trim());
		}
		else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts.addAll(Texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
