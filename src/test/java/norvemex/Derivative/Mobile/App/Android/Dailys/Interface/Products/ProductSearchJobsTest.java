package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.AcceptDisclaimersAndTheme;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.ClearStatics;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.FindAll;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Idle;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.ResetStartFlags;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StartFromSplash;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Texts;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.ItemPickerAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PushedLinearLayout;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.RealtimeItemSnapshotView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.HorizontalStepperView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings.UnderlyingSearchActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;
import norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * The product search of the Product tab: each job from the splash start (accepted
 * disclaimer, chosen theme) against the backend (sample data of stubs/data) and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProductSearchJobsTest
{
	/**
	 * Id of the underlying the stepper starts with. Searches on it send this as the fui parameter.
	 */
	private static final long _DAX = 73369;
	/**
	 * Host and path of the search handler as they appear in recorded requests, with no scheme.
	 * Tests append the query.
	 */
	private static final String _SEARCH = "mobile.products.example/DE/Handler/MobileProductSearch.ashx";

	private ActivityController<MainActivity> _main;

	@Rule
	public final StandIns _standIns = new StandIns(Paths.get("stubs", "data"));
	private final BackendServer _backend = _standIns.Backend;
	private final PushServer _push = _standIns.Push;

	@Before
	public void SetUp() throws Exception
	{
		// Clears the trading window cached by an earlier test before this test's app starts.
		ReadTradingHoursAnew();
		ResetStartFlags();
		AcceptDisclaimersAndTheme();
	}

	@Test
	public void PickUnderlyingDefaultsToDaxAndTakesTheSearchedOneWithItsPrice() throws Exception
	{
		OpenProductTab();
		// Before anything is chosen, step 0 shows the default underlying.
		assertTrue(Texts(Stepper()).toString(), Texts(Stepper()).contains("DAX"));

		ChooseUnderlying("Siem");

		List<String> texts = Texts(Stepper());
		// After the search, the stepper shows the chosen underlying's name and its price from the
		// sample data in German format.
		assertTrue(texts.toString(), texts.contains("Siemens") && texts.contains("176,42 €"));
		// A pushed last price updates the stepper: "177.10" is shown as "177,10 €".
		Publish("SIE", Map.of("last", "177.10"));
		WaitFor(() -> Texts(Stepper()).contains("177,10 €"));
	}

	@Test
	public void LimitsOfTheChosenUnderlyingBoundTheLeveragePicker() throws Exception
	{
		// Choosing an underlying fetches its limits. With ml 12,00 the leverage picker starts at
		// 12, and with maxs 200,00 the price picker starts at 200.
		_backend.Put("www.quotes-backend.example", "/DE/Handler/UnderlyingProvider.ashx?getMinMaxValues=true&id=200",
			"{\"u\":[{\"i\":200,\"ml\":\"12,00\",\"maxs\":\"200,00\",\"mins\":\"150,00\"}]}");
		OpenProductTab();
		ChooseUnderlying("Siem");
		assertTrue(_backend.GetRequests().contains("www.quotes-backend.example/DE/Handler/UnderlyingProvider.ashx?getMinMaxValues=true&id=200"));

		TapDirection("Long");
		TapOption(false);
		assertEquals("12", PickerValues().get(0));
		TapOption(true);
		assertEquals("200", PickerValues().get(0));
	}

	@Test
	public void FailedLimitsLeaveTheUnboundedPickerAndTheSearchStillRuns() throws Exception
	{
		// With the limits failing, the leverage picker keeps its unbounded list, which starts at
		// 400. Picking 5 still sends the search with leo=5.
		_backend.Put("www.quotes-backend.example", "/DE/Handler/UnderlyingProvider.ashx?getMinMaxValues=true&id=202", 500, "");
		OpenProductTab();
		ChooseUnderlying("SAP");
		TapDirection("Short");
		TapOption(false);
		assertEquals("400", PickerValues().get(0));
		Pick("5");
		WaitFor(() -> _backend.GetRequests().contains(_SEARCH + "?searchType=1&fui=202&subtype=short&leo=5&searchVersion=2"));
	}

	@Test
	public void SearchByStrikeShowsTheResultsAndIsRememberedForTheNextStart() throws Exception
	{
		OpenProductTab();
		SearchDax("Long");
		// The picked price "18.000" is sent as fsa=18000. The sample answer gives three rows.
		assertTrue(_backend.GetRequests().contains(_SEARCH + "?searchType=1&fui=" + _DAX + "&subtype=long&fsa=18000&searchVersion=2"));
		assertEquals(3, FindAll(View(), ProductDetailOverview.class).size());
		List<String> row = Texts(FindAll(View(), ProductDetailOverview.class).get(0));
		assertTrue(row.toString(), row.containsAll(List.of("Type: TURBO LONG", "NX0AA1", "7,50", "7,51", "Strike", "17.500,00", "Open End")));
		assertTrue(Texts(FindAll(View(), ProductDetailOverview.class).get(1)).containsAll(List.of("Stop loss", "19.050,00")));

		ChooseUnderlying("Siem");
		TapDirection("Short");
		TapOption(true);
		Pick("180");
		WaitFor(() -> _backend.GetRequests().contains(_SEARCH + "?searchType=1&fui=200&subtype=short&fsa=180&searchVersion=2"));
		// The activity is destroyed after a second search, so the next OpenProductTab builds a new
		// MainActivity. That activity has to show the last underlying and direction, which means
		// the choices were stored.
		_main.pause().stop().destroy();

		OpenProductTab();
		TapStep(1);
		TapStep(2);
		assertTrue(Texts(Stepper()).toString(), Texts(Stepper()).containsAll(List.of("Siemens", "Short")));
	}

	@Test
	public void LeverageSearchShowsLeveragesAndAnEmptyResultOffersANewSearch() throws Exception
	{
		// An empty JSON object counts as no result. The "new search" text then goes back to the
		// leverage-or-price step.
		_backend.Put("mobile.products.example", "/DE/Handler/MobileProductSearch.ashx?searchType=1&fui=" + _DAX + "&subtype=long&leo=20&searchVersion=2", "{}");
		OpenProductTab();
		TapStep(1);
		TapDirection("Long");
		TapOption(false);
		Pick("20");
		WaitFor(() -> Texts(View()).contains(_main.get().getString(R.string.no_result_try_again)));
		FindAll(View(), TextView.class).stream().filter(t -> t.getText().toString().equals(_main.get().getString(R.string.new_search))).findFirst().get().performClick();
		Idle(100);
		assertTrue(FindAll(View(), LeverageOrPriceStepContentView.class).get(0).isShown());
	}

	@Test
	public void AFailedSearchOffersAReloadThatRepeatsIt() throws Exception
	{
		String query = "/DE/Handler/MobileProductSearch.ashx?searchType=1&fui=" + _DAX + "&subtype=short&leo=10&searchVersion=2";
		// A failing search shows the no-internet view with a reload text.
		_backend.Put("mobile.products.example", query, 500, "");
		OpenProductTab();
		TapStep(1);
		TapDirection("Short");
		TapOption(false);
		Pick("10");
		WaitFor(() -> Texts(View()).contains(_main.get().getString(R.string.no_internet)));

		// Before the reload, the handler is given the body of the search sample file. The reload
		// repeats the same query, and three rows appear.
		_backend.Put("mobile.products.example", query, Files.readString(Paths.get("stubs", "data", "mobile.products.example/DE/Handler/MobileProductSearch.ashx")));
		FindAll(View(), TextView.class).stream().filter(t -> t.getText().toString().equals(_main.get().getString(R.string.load_new))).findFirst().get().performClick();
		WaitFor(() -> FindAll(View(), ProductDetailOverview.class).size() == 3);
		assertTrue(Texts(FindAll(View(), ProductDetailOverview.class).get(0)).containsAll(List.of("Leverage", "24,31")));
	}

	@Test
	public void TutorialFollowsTheFirstResultOnlyOnce() throws Exception
	{
		OpenProductTab();
		SearchDax("Long");
		// The first search with results starts TutorialActivity with five pages.
		Intent tutorial = shadowOf(_main.get()).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		ActivityController<TutorialActivity> tutorialScreen = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup();
		assertEquals(5, FindAll(tutorialScreen.get().getWindow().getDecorView(), ViewPager.class).get(0).getAdapter().getCount());

		TapStep(1);
		TapDirection("Short");
		TapOption(true);
		Pick("18.000");
		WaitFor(() -> _backend.GetRequests().contains(_SEARCH + "?searchType=1&fui=" + _DAX + "&subtype=short&fsa=18000&searchVersion=2"));
		// Gives a late start time to be recorded before checking that the second search started
		// nothing, so the tutorial opens only once.
		Idle(500);
		assertNull(shadowOf(_main.get()).getNextStartedActivity());
	}

	@Test
	public void ChangingTheMaturityReplacesTheRowAndItsPrices() throws Exception
	{
		// Each product has three maturities in omd. Picking the third one requests a search with
		// subtype=5 and that md. Its 500 answer shows a toast and keeps the row. Picking the first
		// one replaces the row with NX0AD4.
		_backend.Put("mobile.products.example", "/DE/Handler/MobileProductSearch.ashx?searchType=1&fui=" + _DAX + "&subtype=short&fsa=18000&searchVersion=2",
			"{\"p1\":" + Product("NX0AC3", "DE000NX0AC35", "18.06.2027") + "}");
		_backend.Put("mobile.products.example", "/DE/Handler/MobileProductSearch.ashx?searchType=1&subtype=5&md=19.03.2027&fui=" + _DAX + "&fsa=18000&searchVersion=2",
			"{\"p1\":" + Product("NX0AD4", "DE000NX0AD42", "19.03.2027") + "}");
		_backend.Put("mobile.products.example", "/DE/Handler/MobileProductSearch.ashx?searchType=1&subtype=5&md=17.12.2027&fui=" + _DAX + "&fsa=18000&searchVersion=2", 500, "");
		OpenProductTab();
		SearchDax("Short");
		ProductDetailOverview row = FindAll(View(), ProductDetailOverview.class).get(0);
		// The clickable maturity box is the parent of the text that shows the row's maturity.
		View maturity = (View) FindAll(row, TextView.class).stream().filter(t -> t.getText().toString().equals("18.06.2027")).findFirst().get().getParent();
		maturity.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		WaitFor(() -> _main.get().getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Texts(row).containsAll(List.of("NX0AC3", "18.06.2027")));

		maturity.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, picker.getListView().getCount());
		picker.getListView().performItemClick(null, 0, 0);
		WaitFor(() -> Texts(row).contains("NX0AD4"));
		assertTrue(Texts(row).contains("19.03.2027"));

		// After the replacement, only the new ISIN's pushes reach the row: "3.21" shows as "3,21",
		// while the old ISIN's 1.11 does not show.
		Publish("DE000NX0AC35", "1.11");
		Publish("DE000NX0AD42", "3.21");
		WaitFor(() -> Texts(row).contains("3,21"));
		assertFalse(Texts(row).contains("1,11"));
	}

	@Test
	public void TappingTheWknCopiesIt() throws Exception
	{
		OpenProductTab();
		SearchDax("Long");
		TextView wkn = FindAll(View(), TextView.class).stream().filter(t -> t.getText().toString().equals("NX0AA1")).findFirst().get();
		((View) wkn.getParent()).performClick();
		ClipboardManager clipboard = (ClipboardManager) _main.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("NX0AA1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(_main.get().getString(R.string.wkn_copy_to_clipboard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void StarAddsTheProductToTheWatchlistAndRemovesIt() throws Exception
	{
		OpenProductTab();
		SearchDax("Long");
		// The star is the only image in the row with a click listener.
		ImageView star = FindAll(FindAll(View(), ProductDetailOverview.class).get(0), ImageView.class).stream().filter(View::hasOnClickListeners).findFirst().get();
		// Adding stores the ISIN in the watchlist and in the realtime overview list, and stores it
		// in lower case among the PDI watchlist products. The second click removes it from the
		// first two; only those two are checked after removal.
		star.performClick();
		assertTrue(WatchlistDataManager.IsProductInWatchlist(_main.get(), "DE000NX0AA11"));
		assertTrue(DictionaryStorageHelper.GetRealtimeUnderlyingOverview(_main.get()).contains("DE000NX0AA11"));
		assertTrue(DictionaryStorageHelper.GetWatchlistPdiProducts(_main.get()).contains("de000nx0aa11"));
		assertEquals(_main.get().getString(R.string.product_added_to_watchlist), ShadowToast.getTextOfLatestToast());

		star.performClick();
		assertFalse(WatchlistDataManager.IsProductInWatchlist(_main.get(), "DE000NX0AA11"));
		assertFalse(DictionaryStorageHelper.GetRealtimeUnderlyingOverview(_main.get()).contains("DE000NX0AA11"));
	}

	@Test
	public void TappingAResultOpensItsSnapshotToShare() throws Exception
	{
		OpenProductTab();
		SearchDax("Long");
		// Tapping a row requests its details by ISIN (searchType=2) and shows the snapshot with
		// chart tabs.
		FindAll(View(), ProductDetailOverview.class).get(0).performClick();
		WaitFor(() -> Texts(View()).contains("Stammdaten"));
		assertTrue(_backend.GetRequests().contains(_SEARCH + "?searchType=2&isin=DE000NX0AA11&searchVersion=2"));
		List<String> texts = Texts(View());
		assertTrue(texts.toString(), texts.containsAll(List.of("Kein Kapitalschutz.", "Hebel", "24,31", "BASISINFORMATIONSBLATT")));
		assertFalse(FindAll(View(), ChartTabs.class).isEmpty());

		// Every shown, clickable image of the logo bar is clicked. Only the share button is
		// checked: it starts a chooser whose text contains the WKN.
		for (ImageView image : FindAll(FindAll(View(), Logo.class).get(0), ImageView.class))
		{
			if (image.isShown() && image.hasOnClickListeners())
			{
				image.performClick();
			}
		}
		Intent share = shadowOf(_main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("NX0AA1"));
	}

	@Test
	public void PdiPricesWaitForTheTradingHoursAndTheTimerSwitchesThemOn() throws Exception
	{
		OpenMain();
		// The window as OpenMain leaves it, opening at the next full minute (the app tells the time
		// by the wall clock).
		GregorianCalendar start = DateHelper.GetCurrentTime("UTC");
		// The test adds one minute, or two when 45 seconds or more have passed, and the HH:mm
		// format drops the seconds. This keeps at least 15 seconds before the window opens, time
		// for the search to run while it is still closed. At 10:30:20 the start becomes 10:31, 40
		// s away; at 10:30:50 it becomes 10:32, 70 s away.
		start.add(Calendar.MINUTE, start.get(Calendar.SECOND) < 45 ? 1 : 2);
		DictionaryStorageHelper.SetPdiStartTime(_main.get(), DateHelper.ConvertDateToStringWithFormat(start, "HH:mm"));
		ReadTradingHoursAnew();
		SelectProductTab();
		SearchDax("Long");
		ProductDetailOverview row = FindAll(View(), ProductDetailOverview.class).get(0);
		Publish("DE000NX0AA11", "7.77");
		Idle(2000);
		// Outside the window, the row shows neither the sample price nor the pushed one, and
		// tapping the second pushed layout of the row shows the market-closed toast.
		assertFalse(Texts(row).toString(), Texts(row).contains("7,50") || Texts(row).contains("7,77"));
		FindAll(row, PushedLinearLayout.class).get(1).performClick();
		assertEquals(_main.get().getString(R.string.market_close), ShadowToast.getTextOfLatestToast());
		row.performClick();
		WaitFor(() -> Texts(View()).contains("Stammdaten"));
		assertEquals(View.INVISIBLE, TradeButton().getVisibility());

		// Polls up to 2000 rounds of Idle(50) until the app's timer reaches the start time and
		// shows the trade button.
		for (int i = 0; i < 2000 && TradeButton().getVisibility() != View.VISIBLE; i++)
		{
			Idle(50);
		}
		assertEquals(View.VISIBLE, TradeButton().getVisibility());
		((View) FindAll(FindAll(View(), Logo.class).get(0), TextView.class).stream().filter(t -> t.getText().toString().equals("Back")).findFirst().get().getParent()).performClick();
		WaitFor(() -> Texts(row).contains("7,77"));
	}

	@Test
	public void OnAHolidayOnlyPdiProductsStayWithoutPrices() throws Exception
	{
		OpenMain();
		// Today's UTC date is stored as a holiday after a past one, with "#" between dates. The
		// default search's PDI product then shows no price.
		DictionaryStorageHelper.SetHolidays(_main.get(), "01.01.2000#" + DateHelper.GetDateAsGermanString(DateHelper.GetCurrentTime("UTC")));
		ReadTradingHoursAnew();
		SelectProductTab();
		SearchDax("Long");
		assertFalse(Texts(FindAll(View(), ProductDetailOverview.class).get(0)).contains("7,50"));

		// A product built by Product comes with da QUOTES and keeps its bid 5,40 on the holiday.
		_backend.Put("mobile.products.example", "/DE/Handler/MobileProductSearch.ashx?searchType=1&fui=" + _DAX + "&subtype=long&leo=5&searchVersion=2",
			"{\"p1\":" + Product("NX0AC3", "DE000NX0AC35", "18.06.2027") + "}");
		// Returns to the leverage-or-price step, keeping the underlying and direction already
		// chosen.
		TapStep(2);
		TapOption(false);
		Pick("5");
		WaitFor(() -> Texts(View()).contains("NX0AC3"));
		assertTrue(Texts(FindAll(View(), ProductDetailOverview.class).get(0)).contains("5,40"));
	}

	@Test
	public void PdiPricesGoOffWhenTheTradingHoursEnd() throws Exception
	{
		OpenMain();
		GregorianCalendar end = DateHelper.GetCurrentTime("UTC");
		// Same rounding as the start-time test, but here the window runs from 00:00 to that
		// minute. Prices show at first and then disappear when the timer passes the end.
		end.add(Calendar.MINUTE, end.get(Calendar.SECOND) < 45 ? 1 : 2);
		DictionaryStorageHelper.SetPdiStartTime(_main.get(), "00:00");
		DictionaryStorageHelper.SetPdiEndTime(_main.get(), DateHelper.ConvertDateToStringWithFormat(end, "HH:mm"));
		ReadTradingHoursAnew();
		SelectProductTab();
		SearchDax("Long");
		ProductDetailOverview row = FindAll(View(), ProductDetailOverview.class).get(0);
		assertTrue(Texts(row).contains("7,50"));

		for (int i = 0; i < 2000 && Texts(row).contains("7,50"); i++)
		{
			Idle(50);
		}
		assertFalse(Texts(row).contains("7,50"));
		FindAll(row, PushedLinearLayout.class).get(1).performClick();
		assertEquals(_main.get().getString(R.string.market_close), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The app reads the stored trading window once per process.
	 */
	private static void ReadTradingHoursAnew() throws Exception
	{
		// Clears the three cached values by name, so the next read loads the stored values again.
		ClearStatics(DerivativeDataManager.class, "_pdiStartTime", "_pdiEndTime", "_holidays");
	}

	private static String Product(String wkn, String isin, String maturity)
	{
		// One product in the search handler's JSON. Its ISIN is also the push item (pr), it has
		// three maturities in omd and a bid of 5,40, and its fui is _DAX.
		return "{\"wkn\":\"" + wkn + "\",\"isin\":\"" + isin + "\",\"fsa\":\"18.000,00\",\"md\":\"" + maturity + "\",\"le\":\"9,12\","
			+ "\"ask\":\"5,42\",\"bid\":\"5,40\",\"da\":\"QUOTES\",\"pr\":\"" + isin + "\",\"isTradeable\":true,\"dti\":\"5\",\"dtn\":\"Call\","
			+ "\"omd\":[\"19.03.2027\",\"18.06.2027\",\"17.12.2027\"],\"fui\":" + _DAX + "}";
	}

	private void Publish(String item, String bid)
	{
		// Sends the same value as bid and ask, so whichever one a view shows, it carries the
		// value.
		Publish(item, Map.of("bid", bid, "ask", bid));
	}

	private void Publish(String item, Map<String, String> fields)
	{
		// Each push carries the current UTC time as quotetime. Locale.US keeps the digits ASCII.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The fields are copied because Map.of maps are immutable and put would throw.
		Map<String, String> quote = new HashMap<>(fields);
		quote.put("quotetime", utc.format(new Date()));
		_push.Publish(item, quote);
	}

	/**
	 * Searches the default DAX in the given direction at its prefilled strike and waits for the rows.
	 */
	private void SearchDax(String direction) throws Exception
	{
		// Opens the direction step, picks the direction, switches to price and picks the prefilled
		// strike "18.000" from the picker.
		TapStep(1);
		TapDirection(direction);
		TapOption(true);
		Pick("18.000");
		WaitFor(() -> !FindAll(View(), ProductDetailOverview.class).isEmpty());
	}

	private ImageView TradeButton()
	{
		// The trade button is the image created from the trading_button drawable.
		return FindAll(FindAll(View(), RealtimeItemSnapshotView.class).get(0), ImageView.class).stream()
			.filter(image -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.trading_button).findFirst().get();
	}

	/**
	 * Taps the underlying box of step 1 and picks the one hit of the search screen for the text.
	 */
	private void ChooseUnderlying(String text) throws Exception
	{
		// Clicking the underlying box starts UnderlyingSearchActivity for a result. The test
		// builds that screen itself, types the text, waits for exactly one hit, clicks it and
		// passes the result back.
		FindAll(Stepper(), UnderlyingStepContentView.class).get(0).performClick();
		Intent search = shadowOf(_main.get()).getNextStartedActivityForResult().intent;
		assertEquals(UnderlyingSearchActivity.class.getName(), search.getComponent().getClassName());
		ActivityController<UnderlyingSearchActivity> searchScreen = Robolectric.buildActivity(UnderlyingSearchActivity.class, search).setup();
		FindAll(searchScreen.get().getWindow().getDecorView(), EditText.class).get(0).setText(text);
		ListView list = ShownList(searchScreen.get());
		WaitFor(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ReturnResult(searchScreen.get());
	}

	private void TapStep(int index) throws Exception
	{
		((ViewGroup) Stepper().getChildAt(0)).getChildAt(index + 1).performClick();
		Idle(100);
	}

	private void TapDirection(String direction) throws Exception
	{
		for (TextView option : FindAll(FindAll(View(), DirectionStepContentView.class).get(0), TextView.class))
		{
			if (option.getText().toString().equals(direction))
			{
				((View) option.getParent()).performClick();
			}
		}
		Idle(100);
	}

	private void TapOption(boolean price) throws Exception
	{
		// Child 0 of TwoOptionsView is the price option and child 2 is the leverage option; child
		// 1 between them is never clicked.
		FindAll(FindAll(View(), LeverageOrPriceStepContentView.class).get(0), TwoOptionsView.class).get(0).getChildAt(price ? 0 : 2).performClick();
		Idle(100);
	}

	private static ListView PickerList()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails early when the previous step opened no picker dialog.
		assertTrue(dialog.isShowing());
		return FindAll(dialog.getWindow().getDecorView(), ListView.class).get(0);
	}

	private static List<String> PickerValues()
	{
		List<String> values = new ArrayList<>();
		for (int i = 0; i < PickerList().getCount(); i++)
		{
			// The values come from the adapter rather than the shown texts, and Pick looks up an
			// exact match, so a price has to be given as it is formatted there, such as "18.000".
			values.add(((ItemPickerAdapter) PickerList().getAdapter()).getValue(i));
		}
		return values;
	}

	private void Pick(String value) throws Exception
	{
		ListView list = PickerList();
		int position = PickerValues().indexOf(value);
		list.performItemClick(null, position, position);
		Idle(300);
	}

	private void OpenProductTab() throws Exception
	{
		OpenMain();
		SelectProductTab();
	}

	private void OpenMain() throws Exception
	{
		_main = StartFromSplash(new Intent());
		// The sample's trading hours (08:00 to 22:00 UTC) and holidays would make the prices depend
		// on when the tests run; the whole day is open unless a test says otherwise.
		DictionaryStorageHelper.SetPdiStartTime(_main.get(), "00:00");
		DictionaryStorageHelper.SetPdiEndTime(_main.get(), "23:59");
		DictionaryStorageHelper.SetHolidays(_main.get(), "01.01.2000");
		ReadTradingHoursAnew();
	}

	private void SelectProductTab() throws Exception
	{
		FragmentTabHost tabs = _main.get().findViewById(android.R.id.tabhost);
		// The tab host as a tab tap drives it.
		tabs.setCurrentTab(1);
		// Waits until the stepper exists and its underlying name is filled in, which means the
		// default underlying has loaded.
		WaitFor(() -> Stepper() != null && !FindAll(Stepper(), UnderlyingStepContentView.class).isEmpty()
			&& !((TextView) FindAll(Stepper(), UnderlyingStepContentView.class).get(0).findViewWithTag("UnderlyingName")).getText().toString().isEmpty());
	}

	private ProductSearchView View()
	{
		// Returns null until the Product tab has created the view. SelectProductTab's wait relies
		// on that.
		List<ProductSearchView> views = FindAll(_main.get().getWindow().getDecorView(), ProductSearchView.class);
		return views.isEmpty() ? null : views.get(0);
	}

	@SuppressWarnings("rawtypes")
	private HorizontalStepperView Stepper()
	{
		return View() == null ? null : FindAll(View(), HorizontalStepperView.class).get(0);
	}

	private static ListView ShownList(Activity activity)
	{
		// The search screen holds more than one list; the shown one holds the hits.
		for (ListView list : FindAll(activity.getWindow().getDecorView(), ListView.class))
		{
			if (list.isShown())
			{
				return list;
			}
		}
		return null;
	}

	/**
	 * Hands the result of a finished activity back to the main screen, as the system does.
	 */
	private void ReturnResult(Activity finished) throws Exception
	{
		assertTrue(finished.isFinishing());
		// Hands the finished screen's intent, result code and result data to MainActivity, as the
		// system would after the screen finishes.
		shadowOf(_main.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Idle(300);
	}
}
