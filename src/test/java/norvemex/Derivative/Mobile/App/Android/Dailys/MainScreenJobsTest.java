package norvemex.Derivative.Mobile.App.Android.Dailys;

import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.AcceptDisclaimersAndTheme;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Find;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Idle;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.ResetStartFlags;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StartFromSplash;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Texts;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.DownloadManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.net.URLConnection;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.List;

import Smarthouse.Mobile.AndroidCore.Communication.ImportScheduler;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.RealtimeGroupDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.LandscapeChartView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DocumentDownloadManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * The main screen and what runs behind it: each job from the splash start, with an accepted
 * disclaimer and a chosen theme, against the backend (sample data of stubs/data) and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest
{
	/**
	 * Built with the stubs/data directory, so the backend answers from sample data unless a test
	 * registers its own answer with Put.
	 */
	@Rule
	public final StandIns _standIns = new StandIns(Paths.get("stubs", "data"));
	private final BackendServer _backend = _standIns.Backend;
	private final PushServer _push = _standIns.Push;

	@Before
	public void SetUp()
	{
		// Start flags are reset before AcceptDisclaimersAndTheme stores the accepted state, which
		// must come last.
		ResetStartFlags();
		// Nulled so the news fetch after the start can be observed as the list going from null to
		// filled.
		DataManager.SetNewsListAtAppStart(null);
		// Without the reset, getLatestAlertDialog could return a dialog left from an earlier test.
		ShadowAlertDialog.reset();
		// Import times are held statically by ImportScheduler and would otherwise carry over
		// between tests.
		ReflectionHelpers.setStaticField(ImportScheduler.class, "_importTimesDictionary", null);
		// A fresh process: no watchlist, tabs or imports held from an earlier test.
		ReflectionHelpers.setStaticField(RealtimeGroupDataManager.class, "_realtimeUnderlyingOverview", null);
		ReflectionHelpers.setStaticField(RealtimeGroupDataManager.class, "_realtimeTabs", null);
		AcceptDisclaimersAndTheme();
	}

	@Test
	public void TabsOpenOnRealtimeBackWalksTheHistoryAndTheLastTabAsksToClose() throws Exception
	{
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		FragmentTabHost tabs = main.get().findViewById(android.R.id.tabhost);
		assertEquals("Realtime", tabs.getCurrentTabTag());

		// Index 2 is the News tab and index 0 is Daily. The second visit to News leaves a single
		// News entry in the history, since back then goes to Daily and then to Realtime instead of
		// to the first News visit.
		Tap(tabs, 2);
		Tap(tabs, 0);
		Tap(tabs, 2);
		assertEquals("News", tabs.getCurrentTabTag());
		Back(main.get());
		assertEquals("Daily", tabs.getCurrentTabTag());
		Back(main.get());
		assertEquals("Realtime", tabs.getCurrentTabTag());

		// Back on the last tab in the history asks before closing: the negative button keeps the
		// activity, the positive one finishes it.
		Back(main.get());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		Click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(main.get().isFinishing());
		Back(main.get());
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void OpensOnDailyWithDailyEnumValueAndOnDashboardAfterThemeRestart() throws Exception
	{
		// The extra's value 1 opens the Daily tab instead of Realtime.
		ActivityController<MainActivity> main = StartFromSplash(new Intent().putExtra("DailyEnumValue", 1));
		assertEquals("Daily", ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
		// The first activity is destroyed before the second start so each start is checked on a
		// fresh activity.
		main.pause().stop().destroy();

		// An activity restarted for a theme change opens on the Dashboard tab.
		main = StartFromSplash(new Intent().putExtra("ThemeRestart", true));
		assertEquals("Dashboard", ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void TabChangeWhenDueRefreshesWatchlistPricesAndUnderlyings() throws Exception
	{
		ActivityController<MainActivity> main = StartWithProductAnswering("{\"p1\": {\"wkn\": \"NX0AA1\", \"isin\": \"DE000NX0AA11\", "
			+ "\"bid\": \"8,25\", \"ask\": \"8,26\", \"pdbid\": \"6,18\", \"da\": \"QUOTES\", \"pr\": \"DE000NX0AA11\", \"fsa\": \"17.500,00\", \"dtn\": \"Turbo Long\", \"fui\": 73369}}");
		FragmentTabHost tabs = main.get().findViewById(android.R.id.tabhost);
		Tap(tabs, 2);
		// This tab change comes without a due update, so after 300 ms of idling no underlying or
		// price request has been made.
		Idle(300);
		assertEquals(List.of(), Requests("UnderlyingProvider", "searchType=3"));

		// Index 3 here, index 2 in the next test: either tab change triggers the refresh once the
		// update is due.
		RefreshWhenDueOnTabChange(tabs, 3);
		// The answer's decimal comma is read as 8,25 → 8.25, replacing the stored 7.50.
		assertEquals(new BigDecimal("8.25"), WatchlistDataManager.GetDerivativeByISIN(main.get(), "DE000NX0AA11").GetBid());
		WaitFor(() -> Texts(main.get().getWindow().getDecorView()).containsAll(List.of("NX0AA1 Turbo Long", "8,25", "8,26")));
	}

	@Test
	public void WatchlistAnswerWithoutProductsStillRefreshesTheUnderlyings() throws Exception
	{
		// An empty answer for the price search still lets the underlying request follow.
		RefreshWhenDueOnTabChange(StartWithProductAnswering("{}").get().findViewById(android.R.id.tabhost), 2);
	}

	/**
	 * A stored watchlist of the DAX and one product, and the product search's answer to the refresh.
	 */
	private ActivityController<MainActivity> StartWithProductAnswering(String answer)
	{
		Context context = RuntimeEnvironment.getApplication();
		// Stores the underlying id 73369, the same id Product gives the stored product's
		// underlying.
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(context, "73369");
		// The stored product starts with the prices 7.50 and 7.51, so a changed bid proves that
		// the refresh ran.
		WatchlistDataManager.AddToWatchlist(context, Product("DE000NX0AA11", "7.50", "7.51"), false);
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		// Registered after the start, so the answer applies to the refresh the test triggers
		// later.
		_backend.Put("mobile.products.example", "/DE/Handler/MobileProductSearch.ashx", answer);
		return main;
	}

	/**
	 * The underlyings last updated 11 minutes ago; the tab change refreshes the product prices, then the underlyings.
	 */
	private void RefreshWhenDueOnTabChange(FragmentTabHost tabs, int index)
	{
		// The time is taken in UTC and set back 11 minutes, so the refresh on the tab change is
		// due.
		GregorianCalendar elevenMinutesAgo = DateHelper.GetCurrentTime("UTC");
		elevenMinutesAgo.add(Calendar.MINUTE, -11);
		DictionaryStorageHelper.SetLastDataUpdateTime(tabs.getContext(), elevenMinutesAgo, 0);
		Tap(tabs, index);
		// The underlying request flag clears when that request ends, which is also after the price
		// request before it.
		WaitFor(() -> !UnderlyingDataManager.IsUnderlyingRequestInProgress);
		// Exactly two requests, in this order: the price search for the stored ISINs (each
		// followed by a comma), then the underlying request.
		assertEquals(List.of("mobile.products.example/DE/Handler/MobileProductSearch.ashx?searchType=3&isins=DE000NX0AA11,&searchVersion=2",
			"www.product-data.example/DE/Handler/UnderlyingProvider.ashx?getMinMaxValues=true"), Requests("UnderlyingProvider", "searchType=3"));
	}

	@Test
	public void ResumeRefreshesOnlyAfterFiveMinutesAwayAndANewDayGoesToRealtimeFirst() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		GregorianCalendar lastUpdate = DateHelper.GetCurrentTime("UTC");
		lastUpdate.add(Calendar.MINUTE, -11);
		DictionaryStorageHelper.SetLastDataUpdateTime(context, lastUpdate, 0);
		// Although the stored update is 11 minutes old, a resume right after the start makes no
		// request, because the activity's own last check is still recent.
		main.pause().resume();
		Idle(300);
		assertEquals(List.of(), Requests("UnderlyingProvider"));

		main.pause();
		// Moving the activity's last check 6 minutes back, in milliseconds (6 × 60 × 1000 =
		// 360000), makes the next resume refresh the underlyings once.
		ReflectionHelpers.setField(main.get(), "_lastCheckTime", DateHelper.GetCurrentTime("UTC").getTimeInMillis() - 6 * 60 * 1000);
		main.resume();
		WaitFor(() -> Requests("UnderlyingProvider").size() == 1 && !UnderlyingDataManager.IsUnderlyingRequestInProgress);

		FragmentTabHost tabs = main.get().findViewById(android.R.id.tabhost);
		Tap(tabs, 2);
		// lastUpdate is changed in place and is now one day and 11 minutes old. The tab change
		// therefore sees a new day, ends on the Realtime tab instead of the tapped one and makes a
		// second underlying request.
		lastUpdate.add(Calendar.DAY_OF_MONTH, -1);
		DictionaryStorageHelper.SetLastDataUpdateTime(context, lastUpdate, 0);
		Tap(tabs, 0);
		assertEquals("Realtime", tabs.getCurrentTabTag());
		WaitFor(() -> Requests("UnderlyingProvider").size() == 2 && !UnderlyingDataManager.IsInUnderlyingChangingDayUpdate);
	}

	@Test
	public void NewsListIsFetched500msAfterResumeAndKeptForTheNewsTab() throws Exception
	{
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		// Right after the start nothing has been requested yet; the fetch comes later, so the test
		// waits for the list.
		assertEquals(List.of(), Requests("NewsProvider"));
		WaitFor(() -> DataManager.GetNewsListAtAppStart() != null);
		// The sample data holds four news items.
		assertEquals(4, DataManager.GetNewsListAtAppStart().size());
		assertEquals(List.of("mobile.dailys.example/DE/Handler/NewsProvider.ashx?page=0&version=1.0"), Requests("NewsProvider"));

		main.pause().resume();
		Tap(main.get().findViewById(android.R.id.tabhost), 2);
		Idle(1000);
		assertTrue(Texts(main.get().getWindow().getDecorView()).contains("DAX startet freundlich in die Woche"));
		// The News tab shows the kept list; the pause and resume do not lead to a second news
		// request.
		assertEquals(1, Requests("NewsProvider").size());
	}

	@Test
	public void QuoteStreamDisconnectsOnLeavingAndSubscribesAgainOnComingBack() throws Exception
	{
		// The stored ids give the Realtime tab the underlyings that the pushed DAX and DJI quotes
		// update.
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(RuntimeEnvironment.getApplication(), "73369,102");
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		_push.Publish("DAX", Map.of("last", "18300.5", "quotetime", Now()));
		// A pushed last price of 18300.5 is shown in the app's format as "18.300,50 €".
		WaitFor(() -> Texts(main.get().getWindow().getDecorView()).contains("18.300,50 €"));

		main.pause();
		// Pausing disconnects the stream; resuming connects again and subscribes anew, so the next
		// pushed price reaches the screen.
		assertFalse(QuoteStreamManager.Connected);
		main.resume();
		_push.Publish("DAX", Map.of("last", "18411.25", "quotetime", Now()));
		WaitFor(() -> Texts(main.get().getWindow().getDecorView()).contains("18.411,25 €"));
		assertTrue(QuoteStreamManager.Connected);
	}

	@Test
	public void RatingOnTheTenthStartYesOpensTheStorePage() throws Exception
	{
		// A stored count of 9 makes this start the tenth.
		SetAppStartCount(9);
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		// No dialog after 29 seconds; after 2 more, 31 in all, the rating dialog is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(TradersBoxEnumAndConstant.RatingState.Accepted, DictionaryStorageHelper.GetRatingState(main.get()));
		// Accepting opens the store page for the app's package through a market: URI.
		assertEquals("market://details?id=norvemex.Derivative.Mobile.App.Android.Dailys", shadowOf(main.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void RatingLaterAsksAgainTenStartsOnAndNoIsNeverAskedAgain() throws Exception
	{
		// A stored count of 19 makes this a tenth start as well.
		SetAppStartCount(19);
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// The neutral button means "later".
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(TradersBoxEnumAndConstant.RatingState.Later, DictionaryStorageHelper.GetRatingState(main.get()));
		main.pause().stop().destroy();
		ShadowAlertDialog.reset();

		// The next start, one start on from the "later", does not ask.
		main = StartFromSplash(new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		main.pause().stop().destroy();

		// Ten starts on from the "later", the dialog comes again; the negative button refuses.
		SetAppStartCount(29);
		main = StartFromSplash(new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(TradersBoxEnumAndConstant.RatingState.Refused, DictionaryStorageHelper.GetRatingState(main.get()));
		main.pause().stop().destroy();
		ShadowAlertDialog.reset();

		// After a refusal no dialog appears even on a later tenth start.
		SetAppStartCount(39);
		main = StartFromSplash(new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void LandscapeOnASnapshotShowsTheFullScreenChartWithThePushedPrice() throws Exception
	{
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(RuntimeEnvironment.getApplication(), "73369,102");
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		WaitFor(() -> Texts(main.get().getWindow().getDecorView()).contains("Dow Jones"));
		// Finds the shown list holding "Dow Jones" and clicks its row, passing the adapter
		// position from getFirstVisiblePosition plus the child index, to open that underlying's
		// snapshot.
		ListView list = FindListShowing(main.get().getWindow().getDecorView(), "Dow Jones");
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (Texts(list.getChildAt(i)).contains("Dow Jones"))
			{
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
			}
		}
		// The snapshot is open once both the name and the "SEARCH PRODUCTS" text are shown.
		WaitFor(() -> Texts(main.get().getWindow().getDecorView()).containsAll(List.of("Dow Jones", "SEARCH PRODUCTS")));

		ViewSwitcher switcher = main.get().findViewById(R.id.viewSwitcher);
		// Changing the qualifiers and calling configurationChange stands for turning the device to
		// landscape; the activity handles it without being rebuilt.
		RuntimeEnvironment.setQualifiers("+land");
		main.configurationChange(new Configuration(main.get().getResources().getConfiguration()));
		_push.Publish("DJI", Map.of("last", "39200.75", "quotetime", Now()));
		assertTrue(switcher.getCurrentView() instanceof LandscapeChartView);
		// The chart shows the pushed 39200.75 as "39.200,75 $" together with the change and the
		// chart range labels.
		WaitFor(() -> Texts(switcher.getCurrentView()).containsAll(List.of("Dow Jones", "39.200,75 $", "-49,35", "Intraday", "1 week", "Max")));

		RuntimeEnvironment.setQualifiers("+port");
		main.configurationChange(new Configuration(main.get().getResources().getConfiguration()));
		// Back in portrait the switcher returns to its first child.
		assertEquals(0, switcher.getDisplayedChild());
	}

	/**
	 * The device's download provider for a finished file: Robolectric's has no media type column,
	 * the device's answers the type of the downloaded file (here told from its name).
	 */
	@Implements(DownloadManager.class)
	public static class DeviceDownloadManager extends ShadowDownloadManager
	{
		@Implementation
		protected String getMimeTypeForDownloadedFile(long id)
		{
			// The media type is guessed from the file name in the request's URI path; a name
			// ending in ".pdf" gives "application/pdf".
			return URLConnection.guessContentTypeFromName(shadowOf(getRequest(id)).getUri().getPath());
		}
	}

	@Test
	@Config(shadows = DeviceDownloadManager.class)
	public void FinishedDownloadOpensTheDocumentOrTellsItFailed() throws Exception
	{
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		// A failed download shows the failure toast and starts no activity.
		Download(main.get(), DownloadManager.STATUS_FAILED);
		assertEquals(main.get().getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main.get()).getNextStartedActivity());

		Download(main.get(), DownloadManager.STATUS_SUCCESSFUL);
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		// The second download's id is 1, so the document is opened through the downloads content
		// URI ending in 1.
		assertEquals("content://downloads/all_downloads/1", open.getDataString());
	}

	/**
	 * A document download as the snapshot's document button starts it, ended by the system with the
	 * given status and its ACTION_DOWNLOAD_COMPLETE broadcast.
	 */
	private static long Download(MainActivity activity, int status)
	{
		// A document download as the snapshot's document button starts it, ended by the system
		// with the given status and its completion broadcast.
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DocumentDownloadManager.DownloadPdf(activity, "https://www.product-portal.example/docs/Termsheet NX0AA1.pdf", "Termsheet");
		// The newest request's id is taken as the request count minus one. This holds only while
		// ids run 0, 1, 2 in the order the requests were made, as they do here.
		long id = shadowOf(downloads).getRequestCount() - 1;
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
		// The completion broadcast carries the id, so the receiver can look up the request and the
		// status just set on it.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling lets the receiver's work, the toast or the started activity, happen before the
		// caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	private static ListView FindListShowing(View view, String text)
	{
		// Returns the shown ListView whose texts include the given text.
		return (ListView) Find(view, v -> v instanceof ListView && v.isShown() && Texts(v).contains(text));
	}

	private static void SetAppStartCount(float count)
	{
		// The count is stored as a float under the key the app reads. commit writes synchronously,
		// so the value is in place before the next splash start reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("TradersBox", Context.MODE_PRIVATE).edit().putFloat("AppStartCount", count).commit();
	}

	private static String Now()
	{
		// The push quote time is the current time, written in UTC as "yyyy-MM-dd HH:mm:ss"; a
		// fixed Locale.US keeps the digits the same on every machine.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return utc.format(new Date());
	}

	/**
	 * The backend requests so far (since the splash's) whose address holds one of the parts.
	 */
	private List<String> Requests(String... parts)
	{
		// Matching requests keep the order in which the backend recorded them.
		List<String> requests = new ArrayList<>();
		// Copies the log so requests recorded while this runs do not change the list being walked.
		List<String> all = new ArrayList<>(_backend.GetRequests());
		// Entry 0 is the splash's request and is skipped.
		for (String request : all.subList(1, all.size()))
		{
			for (String part : parts)
			{
				if (request.contains(part))
				{
					requests.add(request);
					// Stops at the first matching part, so a request matching several parts is
					// listed only once.
					break;
				}
			}
		}
		return requests;
	}

	private static Derivative Product(String isin, String bid, String ask)
	{
		// A watchlist product built in memory, with its type name, prices and realtime fields set.
		Derivative product = new Derivative();
		product.SetISIN(isin);
		// The WKN is characters 5 to 10 of the ISIN: "DE000NX0AA11" gives "NX0AA1".
		product.SetWKN(isin.substring(5, 11));
		product.SetDerivativeTypeName("Turbo Long");
		product.SetBid(new BigDecimal(bid));
		product.SetAsk(new BigDecimal(ask));
		product.SetRealtimeIdentifier(isin);
		product.SetRealtimeAdatper("QUOTES");
		Underlying underlying = new Underlying();
		// Uses the underlying id that StartWithProductAnswering stores as the watchlist's
		// underlying.
		underlying.SetID(73369);
		product.SetUnderlying(underlying);
		return product;
	}

	/**
	 * What a tap on a tab does (Robolectric's TabHost keeps the tab views out of the TabWidget).
	 */
	private static void Tap(FragmentTabHost tabs, int index)
	{
		tabs.setCurrentTab(index);
		// Idles so the tab change's posted work has run before the caller checks the tab or its
		// requests.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Package-private and static, so other tests in the package can press dialog buttons the same
	 * way.
	 */
	static void Click(AlertDialog dialog, int button)
	{
		// Presses the dialog button, then idles so the handlers posted by the click have run
		// before the caller checks.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void Back(MainActivity activity)
	{
		// Only ACTION_DOWN is sent; the main screen reacts to that alone, then the idle runs what
		// it posted.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
