/*
 * Starts SplashScreenActivity under Robolectric against a BackendServer that answers the
 * underlyings download, and checks where each kind of start leads. Without an accepted disclaimer,
 * the splash's ViewSwitcher moves to its disclaimer page. With stored data and accepted
 * disclaimers, MainActivity opens on the Realtime tab. A news link opens NewsReaderActivity.
 * Static state of RealtimeGroupDataManager is reset before each test and the quote stream is
 * disconnected after it, so nothing one test loads or subscribes is counted in the next.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys;

import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.AcceptDisclaimerAtFirstStart;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.ClearStatics;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.FindAll;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StartedActivity;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Switcher;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.RealtimeGroupDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer.DisclaimerView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList.NewsReaderActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import stubs.backend.BackendServer;

/**
 * The splash screen's start, from SplashScreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirstStartJobsTest
{
	/**
	 * Host and path the splash's underlyings download is answered on; BackendServer.Put registers
	 * answers per host and path.
	 */
	static final String HOST = "www.product-data.example";
	static final String UNDERLYINGS = "/DE/Handler/UnderlyingProvider.ashx";
	/**
	 * Version "t1", two realtime tabs and three underlyings; the first test reads back the
	 * version, the first tab_indices id (100) and expects tab_overview not to be stored.
	 */
	static final String UNDERLYINGS_JSON = "{\"v\":\"t1\",\"r\":{\"tab_overview\":[{\"i\":0,\"n\":\"O\",\"list\":[\"100\"]}],"
			+ "\"tab_indices\":[{\"i\":100,\"n\":\"DAX\",\"list\":[\"200\"]},{\"i\":200,\"n\":\"SIE\",\"list\":[\"100\"]}]},\"u\":["
			+ "{\"i\":100,\"n\":\"DAX\",\"da\":\"QUOTES\",\"pr\":\"DAX\",\"f\":\"last\",\"upp\":\"18.234,56\",\"updc\":\"18.102,30\",\"dt\":1,\"srt\":1,\"kw\":\"dax deutschland\"},"
			+ "{\"i\":200,\"n\":\"Siemens\",\"da\":\"QUOTES\",\"pr\":\"SIE\",\"f\":\"last\",\"upp\":\"176,42\",\"updc\":\"175,10\",\"dt\":1,\"srt\":10},"
			+ "{\"i\":300,\"n\":\"\",\"pr\":\"X\"}],\"pdie\":\"00:00\",\"pdis\":\"23:59\",\"hol\":[],\"noi\":[]}";

	@Rule
	public final StandIns _standIns = new StandIns(null);
	/**
	 * Field initializers run in order, so _standIns must be declared above this line for its
	 * Backend to exist here.
	 */
	private final BackendServer _backend = _standIns.Backend;

	@After
	public void DisconnectStream()
	{
		// QuoteStreamManager is static; without the disconnect a test's subscriptions would still
		// be there in the next test.
		QuoteStreamManager.Disconnect();
	}

	@Before
	public void Reset() throws Exception
	{
		// ClearStatics empties the named static field, so the watchlist count asserted in the
		// third test only holds what that test stored.
		ClearStatics(RealtimeGroupDataManager.class, "_realtimeUnderlyingOverview");
		// Every test starts with the full answer; tests that need another answer Put over it
		// afterwards.
		_backend.Put(HOST, UNDERLYINGS, UNDERLYINGS_JSON);
		// Static flag reset so no test starts with a watchlist load marked as running.
		RealtimeGroupDataManager.IsWatchlistBeingLoaded = false;
	}

	@Test
	public void FirstStartLoadsUnderlyingsAndTabsThenShowsTheDisclaimer() throws Exception
	{
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		ViewSwitcher switcher = Switcher(splash.get());
		// Page 0 with the visible progress bar is what shows while the download is still running.
		assertEquals(0, switcher.getDisplayedChild());
		assertEquals(View.VISIBLE, splash.get().findViewById(R.id.progressBarSplashScreen).getVisibility());

		// The switch to page 1 comes only once the download has been handled, so the storage
		// checks below wait for it.
		WaitFor(() -> switcher.getDisplayedChild() == 1);
		assertTrue(UnderlyingDataManager.HasUnderlyingData(splash.get()));
		assertEquals("t1", DictionaryStorageHelper.GetUnderlyingsVersion(splash.get()));
		assertEquals(100, DictionaryStorageHelper.GetRealtimeTabJSONArray(splash.get(), "tab_indices").getJSONObject(0).getInt("i"));
		assertNull(DictionaryStorageHelper.GetRealtimeTabJSONArray(splash.get(), "tab_overview"));
		assertTrue(switcher.getChildAt(1).findViewById(R.id.introPageIndicatorView).getParent() instanceof DisclaimerView);
		// Nothing is started yet: the user has to get past the disclaimer page first.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void AnswerWithAnEmptyTabObjectStillLoadsTheUnderlyings() throws Exception
	{
		// Keeps the text up to "r": and from "u": on, replacing the tabs with an empty object
		// while the underlyings stay intact.
		_backend.Put(HOST, UNDERLYINGS, UNDERLYINGS_JSON.substring(0, UNDERLYINGS_JSON.indexOf("\"r\":")) + "\"r\":{},"
			+ UNDERLYINGS_JSON.substring(UNDERLYINGS_JSON.indexOf("\"u\":")));
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		WaitFor(() -> Switcher(splash.get()).getDisplayedChild() == 1);
		assertTrue(UnderlyingDataManager.HasUnderlyingData(splash.get()));
	}

	@Test
	public void StoredDataAndAcceptedDisclaimerOpenTheRealtimeTabWithTheWatchlistSubscribed() throws Exception
	{
		// Two stored overview ids ("100,200") are why the watchlist and the RealtimeList
		// subscription each hold exactly two entries.
		Activity app = AcceptDisclaimerAtFirstStart();
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(app, "100,200");

		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// With data stored and the disclaimer accepted, setup alone must start MainActivity and
		// finish the splash, with no download to wait for.
		Intent main = StartedActivity(splash.get());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		assertEquals(2, RealtimeGroupDataManager.GetRealtimeWatchlist().size());
		assertEquals(2, QuoteStreamManager._subscriptionDictionary.get("RealtimeList").get(0).getInstruments().size());

		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The intent the splash started opens the main screen on the Realtime tab.
		assertEquals("Realtime", ((android.widget.TabHost) mainActivity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void FailedDownloadStillLeadsOn() throws Exception
	{
		// A 500 answer makes the download fail.
		_backend.Put(HOST, UNDERLYINGS, 500, "error");
		ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		ViewSwitcher switcher = Switcher(first.get());
		// Also waiting for a recorded request makes sure the page switch follows the failed
		// download rather than coming before it.
		WaitFor(() -> _backend.GetRequests().size() > 0 && switcher.getDisplayedChild() == 1);
		assertFalse(UnderlyingDataManager.HasUnderlyingData(first.get()));

		// with only the first disclaimer accepted and a theme chosen, the failed download shows the new disclaimer
		DictionaryStorageHelper.SaveDisclaimerAccepted(first.get());
		DictionaryStorageHelper.SetIntroThemeSelected(first.get());
		ActivityController<SplashScreenActivity> second = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		WaitFor(() -> Switcher(second.get()).getDisplayedChild() == 1);

		// with both accepted, it opens the main screen
		DictionaryStorageHelper.SetNewDisclaimerAccepted(first.get(), true);
		ActivityController<SplashScreenActivity> third = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Asserted straight after setup: with both disclaimers accepted, the failed download does
		// not hold the start back.
		assertEquals(MainActivity.class.getName(), StartedActivity(third.get()).getComponent().getClassName());
	}

	@Test
	public void NewsLinkOpensTheArticleAndBackLeadsToTheMainScreen() throws Exception
	{
		AcceptDisclaimerAtFirstStart();
		// pageID=216 with a newsid is the form that leads to the reader.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-server.example/index.aspx?pageID=216&newsid=4711"));
		Intent news = StartedActivity(Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get());
		assertEquals(NewsReaderActivity.class.getName(), news.getComponent().getClassName());

		NewsReaderActivity reader = Robolectric.buildActivity(NewsReaderActivity.class, news).setup().get();
		WebView page = FindAll(reader.getWindow().getDecorView(), WebView.class).get(0);
		// The reader loads the link with "&v=white" appended to its query.
		assertEquals("https://www.app-server.example/index.aspx?pageID=216&newsid=4711&v=white", shadowOf(page).getLastLoadedUrl());
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());
		// Back from the reader finishes it and starts the main screen, so the user does not leave
		// the app.
		assertEquals(MainActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

		// a link to another page, or without a news id, opens the main screen
		for (String query : new String[] { "pageID=215&newsid=4711", "pageID=216" })
		{
			link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-server.example/index.aspx?" + query));
			Intent main = StartedActivity(Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get());
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			// No extras: nothing from the link is handed on to the main screen.
			assertNull(main.getExtras());
		}
	}
}
