/*
 * Runs the jobs of the Daily tab end to end under Robolectric. SetUp registers BackendServer
 * answers for the underlyings, the newsletter update times, the daily data and the latest DAX
 * video, and publishes a DAX price on the PushServer. Each test starts the app through StartApp,
 * opens the tab and clicks through buttons, the detail view, the share button or the video button.
 * Results are read from the view tree (FindAll, Texts, NewBadges) and from Count, which counts
 * only the backend requests made after SetUp. The main looper is advanced by hand, so every action
 * is followed by Idle, WaitFor or WaitForText before anything is asserted.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.FindAll;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Sleep;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StartedActivity;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.math.BigDecimal;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.SplashScreenActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DailyNewsletter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.UrlImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * The jobs of the Daily tab, each run as a user runs it: the app starts from the splash screen
 * against the backend and push stand-ins, the user opens the Daily tab and taps what the job needs.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DailyJobsTest
{
	/**
	 * Host and path pairs answered in SetUp. The daily data path carries the query "v=2", which
	 * tests cut off at '?' when counting its requests.
	 */
	private static final String _DATA_HOST = "www.mobile-data.example";
	private static final String _NEWSLETTER = "/DE/Handler/MobileTradersBoxData.ashx";
	private static final String _DAILY_HOST = "dailydata.example";
	private static final String _DAILY_DATA = "/DE/Handler/MobileDailyData.ashx?v=2";
	private static final String _VIDEO_HOST = "video-export.example";
	private static final String _VIDEO = "/daily/getlatestdaxvideo";

	/**
	 * Every id here is the "iid" of one Content entry in Dailies. Id 100 is the DAX whose price
	 * and close the DAX detail shows.
	 */
	private static final String _UNDERLYINGS = "{\"v\":\"t1\",\"r\":{\"tab_overview\":[{\"i\":0,\"n\":\"O\",\"list\":[\"100\"]}],"
			+ "\"tab_indices\":[{\"i\":100,\"n\":\"DAX\",\"list\":[\"202\"]}]},\"u\":["
			+ Underlying(100, "DAX", "DAX", "18.234,56", "18.102,30") + "," + Underlying(202, "SAP", "SAP", "172,80", "171,94") + ","
			+ Underlying(301, "Brent", "BRENT", "82,14", "83,02") + "," + Underlying(300, "Gold", "GOLD", "2.331,20", "2.318,75") + ","
			+ Underlying(400, "EUR/USD", "EURUSD", "1,0842", "1,0815") + "," + Underlying(401, "EUR/CHF", "EURCHF", "0,9612", "0,9634") + ","
			+ Underlying(102, "Dow Jones", "DJI", "39.112,40", "39.250,10") + "," + Underlying(203, "Apple", "AAPL", "189,95", "188,32")
			+ "],\"pdie\":\"08:00\",\"pdis\":\"22:00\",\"hol\":[],\"noi\":[]}";

	@Rule
	public final StandIns _standIns = new StandIns(null);
	private final BackendServer _backend = _standIns.Backend;
	private final PushServer _push = _standIns.Push;

	/**
	 * The application context the storage helpers read and write, shared with the activities the
	 * tests start.
	 */
	private final Application _app = RuntimeEnvironment.getApplication();
	/**
	 * Set by StartApp; Back and the pause/resume test act on this controller.
	 */
	private ActivityController<MainActivity> _main;
	/**
	 * Request count when SetUp ends; Count skips that many, so only requests from the test body
	 * are counted.
	 */
	private int _requestsBefore;

	@Before
	public void SetUp() throws Exception
	{
		_backend.Put("www.product-data.example", "/DE/Handler/UnderlyingProvider.ashx", _UNDERLYINGS);
		// Update times in minutes ago for DAX, shares, oil, metals, US and FX: DAX 60, shares 50,
		// oil 40, metals 30, US 600, FX 20.
		_backend.Put(_DATA_HOST, _NEWSLETTER, Newsletter(60, 50, 40, 30, 600, 20));
		// All dailies changed now, so any cache from an earlier update is older than them.
		_backend.Put(_DAILY_HOST, _DAILY_DATA, Dailies(GermanTime(0)));
		// A video published 90 minutes ago, fetched when the tab starts.
		_backend.Put(_VIDEO_HOST, _VIDEO, "{\"videoId\":\"Video1\",\"publishedAt\":\"" + GermanTime(-90) + "\"}");

		// The dailies are app statics: a new JVM would start them without read times and dates.
		for (DailyNewsletter daily : DataManager.GetDailyNewsletterList())
		{
			daily.SetLastReadTime(null);
			daily.SetDate(null);
		}
		// -1 means no daily was asked for by a notification; the notification tests expect it back
		// at -1 once handled.
		DataManager.DailyEnumValue = -1;
		// The DAX's pushed price is the stored one.
		_push.Publish("DAX", Map.of("last", "18234.56"));
		// Taken after the publish and all Puts, so Count only sees what the test itself causes.
		_requestsBefore = _backend.GetRequests().size();
	}

	@After
	public void TearDown()
	{
		QuoteStreamManager.Disconnect();
	}

	// ********************************************************************************************
	// The overview
	// ********************************************************************************************

	@Test
	public void OverviewMarksTheDailiesUpdatedSinceTheyWereRead()
	{
		// Shares read after their update, DAX read before its update, the others never read.
		DictionaryStorageHelper.SetLastDailyReadTime(_app, DailyEnum.AktienDaily, DateHelper.GetCurrentTime("UTC"));
		DictionaryStorageHelper.SetLastDailyReadTime(_app, DailyEnum.DaxDaily, UtcMinutesFromNow(-24 * 60));
		// -1 leaves out the US update time, which is why the US button (index 4) shows no badge
		// below.
		_backend.Put(_DATA_HOST, _NEWSLETTER, Newsletter(60, 50, 40, 30, -1, 20));

		DailyNewsletterFragment fragment = OpenDailyTab(StartApp(-1));

		List<DailyNewsletterButton> buttons = Buttons(fragment);
		// Six dailies plus the DAX video button.
		assertEquals(7, buttons.size());
		// DAX, shares, oil, metals, US (no update time sent), FX, DAX video (never played)
		assertEquals("[true, false, true, true, false, true, true]", NewBadges(buttons).toString());
		assertEquals(0, DataManager.GetDaxBias());
		assertEquals(new BigDecimal("18234.56"), DataManager.GetDaxQuote());
		// Starting the app and opening the tab loads the newsletter exactly once.
		assertEquals(1, Count(_NEWSLETTER));
	}

	@Test
	public void ReadDailyIsNewAgainWhenTheBackendReportsALaterUpdateOnTheNextResume()
	{
		DailyNewsletterFragment fragment = OpenDailyTab(StartApp(-1));
		Buttons(fragment).get(0).performClick();
		OpenedDetail(fragment);
		Back();
		// Opening the DAX daily and going back records a read time, which clears its badge.
		assertFalse(NewBadges(Buttons(fragment)).get(0));

		// Newsletter has only one '{', so replace adds exactly one "tdax" key, 10 minutes ahead,
		// which is later than the read time just stored.
		_backend.Put(_DATA_HOST, _NEWSLETTER, Newsletter(-1, 50, 40, 30, 600, 20).replace("{", "{\"tdax\":\"" + GermanTime(10) + "\","));
		// The resume loads the newsletter again, hence the count of 2 below.
		_main.pause().resume();
		Idle();

		assertTrue(NewBadges(Buttons(fragment)).get(0));
		assertEquals(2, Count(_NEWSLETTER));
	}

	// ********************************************************************************************
	// Read a daily
	// ********************************************************************************************

	@Test
	public void ReadingADailyShowsItsTabsWithLivePerformanceAndClearsItsNewMark()
	{
		DailyNewsletterFragment fragment = OpenDailyTab(StartApp(-1));
		DailyNewsletterButton dax = Buttons(fragment).get(0);
		assertTrue(NewBadges(Buttons(fragment)).get(0));

		dax.performClick();
		DailyDetailView detail = OpenedDetail(fragment);
		assertEquals("[Tendency, Chart, Economic data]", TabNames(detail).toString());
		// Texts ends each TextView's text with '|', so "DAX|18.234,56 €|" means the name and the
		// price are in adjacent TextViews.
		WaitForText(detail, "DAX|18.234,56 €|");
		String texts = Texts(detail);
		// The performance follows from price and close: (18234.56 − 18102.30) / 18102.30 ≈ 0.73 %,
		// shown as "+0,73%". "14,82" is the daily's "vd" value, and the close "18.102,30" shows as
		// "18.102,3".
		for (String shown : new String[] { "review dax|", "preview dax|", "res dax|", "assi dax|", "VDAX-NEW|14,82|", "DAX close|18.102,3|", "Up|", "+0,73%|" })
		{
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}

		// A new pushed last price of 18300.5 must reach the open detail as "18.300,50 €".
		_push.Publish("DAX", Map.of("last", "18300.5", "quotetime", "2026-12-14 10:00:00"));
		WaitForText(detail, "DAX|18.300,50 €|");

		assertFalse(NewBadges(Buttons(fragment)).get(0));
		assertNotNull(DictionaryStorageHelper.GetLastDailyReadTime(_app, DailyEnum.DaxDaily));
		// Cut at '?', the path matches the daily data request whatever its query; it was loaded
		// once.
		assertEquals(1, Count(_DAILY_DATA.substring(0, _DAILY_DATA.indexOf('?'))));
	}

	@Test
	public void EachDailyOpensWithItsOwnTabsFromOneLoadOfTheDailyData()
	{
		DailyNewsletterFragment fragment = OpenDailyTab(StartApp(-1));
		// Buttons follow the overview order, DAX, shares, oil, metals, US, FX, while Dailies lists
		// FX before US.
		String[] tabs = { "[Tendency, Chart, Economic data]", "[Tendency, Chart]", "[Tendency, Chart]", "[Tendency, Chart, Mini dailys]",
				"[Overview, US market]", "[Tendency, Chart, Mini dailys]" };
		String[] content = { "review dax|", "review sap|", "review brent|", "review gold|", "review apple|", "review eurchf|" };
		for (int i = 0; i < tabs.length; i++)
		{
			Buttons(fragment).get(i).performClick();
			DailyDetailView detail = OpenedDetail(fragment);
			assertEquals(tabs[i], TabNames(detail).toString());
			WaitForText(detail, content[i]);
			Back();
		}
		// All six dailies are served from the single load.
		assertEquals(1, Count("/DE/Handler/MobileDailyData.ashx"));
	}

	@Test
	public void AnOverviewWhoseFirstLineIsEmptyTakesItsOnlyOtherLineAsHeadline()
	{
		// In the Java source \\r\\n is a JSON escape, so the parsed overview has an empty first
		// paragraph, a line break, then "Wall Street"; button 4 is the US daily.
		_backend.Put(_DAILY_HOST, _DAILY_DATA, Dailies(GermanTime(0)).replace("<p>overview</p>", "<p></p>\\r\\nWall Street"));
		DailyNewsletterFragment fragment = OpenDailyTab(StartApp(-1));
		Buttons(fragment).get(4).performClick();
		WaitForText(OpenedDetail(fragment), "Wall Street|");
	}

	@Test
	public void FailedLoadShowsReloadAndNothingToShareAndANewerWebUpdateLoadsAgain()
	{
		MainActivity main = StartApp(-1);
		DailyNewsletterFragment fragment = OpenDailyTab(main);
		// Put after the start, so only the daily data load triggered by the click fails.
		_backend.Put(_DAILY_HOST, _DAILY_DATA, 500, "error");
		Buttons(fragment).get(0).performClick();
		WaitForText(fragment.getView(), "The daily could not be loaded.|Reload|");
		ShareButton(fragment).performClick();
		// With no daily loaded there is nothing to share, so no activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Changed before the DAX update time: the cache is stale at once.
		_backend.Put(_DAILY_HOST, _DAILY_DATA, Dailies(GermanTime(-240)));
		List<TextView> views = FindAll(fragment.getView(), TextView.class);
		// Clicks the first TextView reading "Reload"; get() throws if the reload view isn't there.
		views.stream().filter(v -> "Reload".equals(v.getText().toString())).findFirst().get().performClick();
		WaitForText(OpenedDetail(fragment), "review dax|");
		Back();
		Buttons(fragment).get(0).performClick();
		// Three loads: the failed one, the reload, and one more on reopening because the cached
		// change time (240 minutes ago) is older than the DAX update (60 minutes ago).
		WaitFor(() -> Count("/DE/Handler/MobileDailyData.ashx") == 3);
		WaitForText(OpenedDetail(fragment), "review dax|");
	}

	// ********************************************************************************************
	// A chart image
	// ********************************************************************************************

	@Test
	public void TappingAChartImageOpensTheChartActivityOnItsUrl()
	{
		MainActivity main = StartApp(-1);
		DailyNewsletterFragment fragment = OpenDailyTab(main);
		Buttons(fragment).get(0).performClick();
		DailyDetailView detail = OpenedDetail(fragment);

		List<UrlImageView> images = FindAll(detail, UrlImageView.class);
		// The first chart image is the DAX chart, whose "cp" path is /charts/dax.png.
		images.get(0).performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DailyChartActivity.class.getName(), intent.getComponent().getClassName());
		DailyChartActivity chart = Robolectric.buildActivity(DailyChartActivity.class, intent).setup().get();
		List<WebView> webViews = FindAll(chart.getWindow().getDecorView(), WebView.class);
		// The chart activity loads that path under the charts host.
		assertEquals("https://www.charts-portal.example/charts/dax.png", shadowOf(webViews.get(0)).getLastLoadedUrl());
	}

	// ********************************************************************************************
	// The DAX video
	// ********************************************************************************************

	@Test
	public void VideoButtonPlaysTheLatestDaxVideo()
	{
		MainActivity main = StartApp(-1);
		DailyNewsletterFragment fragment = OpenDailyTab(main);
		// The video id was already fetched and stored when the tab started.
		assertEquals("Video1", DictionaryStorageHelper.GetLastDaxVideoId(_app));

		// Button 6 is the DAX video button, after the six dailies.
		Buttons(fragment).get(6).performClick();
		Idle();

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Without the package installed, a plain view intent on the vnd.youtube scheme carries the
		// id.
		assertEquals("vnd.youtube:Video1", intent.getDataString());
		// The id fetched on the tab's start is played, not fetched again.
		assertEquals(1, Count(_VIDEO));
	}

	@Test
	public void VideoPlaysInTheYouTubePlayerWhereTheYouTubeAppIsInstalled()
	{
		PackageInfo youTube = new PackageInfo();
		youTube.packageName = "com.google.android.youtube";
		// Installing the package switches the app to an intent aimed at that package with the id
		// in the "video_id" extra.
		shadowOf(_app.getPackageManager()).installPackage(youTube);
		MainActivity main = StartApp(-1);

		Buttons(OpenDailyTab(main)).get(6).performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.google.android.youtube", intent.getPackage());
		assertEquals("Video1", intent.getStringExtra("video_id"));
	}

	@Test
	public void VideoFallsBackToTheWebPageWhenNoAppTakesTheYouTubeLink()
	{
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=Video1"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web link resolves. checkActivities(true) makes Robolectric's startActivity
		// throw when no activity takes an intent, so the vnd.youtube intent fails and the web page
		// intent is started instead.
		shadowOf(_app.getPackageManager()).addResolveInfoForIntent(web, browser);
		MainActivity main = StartApp(-1);
		DailyNewsletterFragment fragment = OpenDailyTab(main);
		shadowOf(_app).checkActivities(true);

		Buttons(fragment).get(6).performClick();

		assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void VideoNotYetFetchedIsFetchedOnTapAndAFailureIsToldToTheUser()
	{
		// 404 at the start, so no id is stored when the tab opens.
		_backend.Put(_VIDEO_HOST, _VIDEO, 404, "none");
		MainActivity main = StartApp(-1);
		DailyNewsletterFragment fragment = OpenDailyTab(main);
		assertNull(DictionaryStorageHelper.GetLastDaxVideoId(_app));

		Buttons(fragment).get(6).performClick();
		Idle();
		// A failed fetch on tap shows a toast and starts nothing.
		assertEquals("The video could not be loaded.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The next tap fetches again and gets the new answer, then plays and stores Video2.
		_backend.Put(_VIDEO_HOST, _VIDEO, "{\"videoId\":\"Video2\",\"publishedAt\":\"" + GermanTime(-5) + "\"}");
		Buttons(fragment).get(6).performClick();
		Idle();
		assertEquals("vnd.youtube:Video2", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals("Video2", DictionaryStorageHelper.GetLastDaxVideoId(_app));
	}

	// ********************************************************************************************
	// Share a daily
	// ********************************************************************************************

	@Test
	public void ShareButtonSendsTheDailysTitleUnderlyingTendencyAndLink()
	{
		MainActivity main = StartApp(-1);
		DailyNewsletterFragment fragment = OpenDailyTab(main);
		Buttons(fragment).get(0).performClick();
		DailyDetailView detail = OpenedDetail(fragment);
		WaitForText(detail, "DAX|18.234,56 €|");

		ShareButton(fragment).performClick();

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Built from the daily's title, its underlying, its tendency and its web link.
		assertEquals("Have you read? DAX daily DAX Up https://www.daily-service.example/service/daily/daily-dax (shared from the app)",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("DAX daily", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// ********************************************************************************************
	// A daily from a notification
	// ********************************************************************************************

	@Test
	public void NotificationOpensItsDailyInTheDailyTab()
	{
		// The extra asks for a daily at start; this test expects value 3 to open the oil daily
		// directly in the Daily tab.
		MainActivity main = StartApp(3);
		assertEquals("Daily", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		DailyDetailView detail = OpenedDetail(DailyFragment(main));
		assertEquals("[Tendency, Chart]", TabNames(detail).toString());
		assertTrue(Texts(detail).contains("review brent"));
		// The request is cleared after use and the daily counts as read.
		assertEquals(-1, DataManager.DailyEnumValue);
		assertNotNull(DictionaryStorageHelper.GetLastDailyReadTime(_app, DailyEnum.OelDaily));
	}

	@Test
	public void NotificationForAnUnknownDailyLeavesTheOverviewAndIsHandledOnce()
	{
		// 9 matches no daily, so the overview stays and the detail view remains hidden.
		MainActivity main = StartApp(9);
		DailyNewsletterFragment fragment = DailyFragment(main);
		assertEquals(-1, DataManager.DailyEnumValue);
		List<DailyDetailView> details = FindAll(fragment.getView(), DailyDetailView.class);
		assertFalse(details.get(0).isShown());
	}

	// ********************************************************************************************
	// Helpers
	// ********************************************************************************************

	/**
	 * Starts the app as a user whose disclaimer and theme are set: the splash loads the
	 * underlyings and starts the main screen.
	 */
	private MainActivity StartApp(int dailyEnumValue)
	{
		// Both disclaimers accepted, so the splash goes straight on to the main screen.
		DictionaryStorageHelper.SetDisclaimerAccepted(_app, true);
		DictionaryStorageHelper.SetNewDisclaimerAccepted(_app, true);
		Intent intent = new Intent(_app, SplashScreenActivity.class);
		if (dailyEnumValue != -1)
		{
			intent.putExtra("DailyEnumValue", dailyEnumValue);
		}
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent);
		// splash.get() gives the activity before its lifecycle runs, so the theme is stored before
		// setup's onCreate reads it.
		DictionaryStorageHelper.SetIntroThemeSelected(splash.get());
		splash.setup();
		Intent next = StartedActivity(splash.get());
		// Built from the intent the splash started, so extras the splash put on it reach
		// MainActivity.
		_main = Robolectric.buildActivity(MainActivity.class, next).setup();
		Idle();
		return _main.get();
	}

	private void Back()
	{
		_main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Idle();
	}

	private DailyNewsletterFragment OpenDailyTab(MainActivity main)
	{
		TabHost tabHost = main.findViewById(android.R.id.tabhost);
		// Tab 0 is the Daily tab; Idle lets its fragment attach before it is looked up.
		tabHost.setCurrentTab(0);
		Idle();
		return DailyFragment(main);
	}

	private DailyNewsletterFragment DailyFragment(MainActivity main)
	{
		// The Daily fragment is found by the tag "Daily"; the assert stops the test if the tab has
		// not created it.
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("Daily");
		assertNotNull(fragment);
		return (DailyNewsletterFragment) fragment;
	}

	/**
	 * The detail view once the fragment shows it with its daily loaded.
	 */
	private static DailyDetailView OpenedDetail(DailyNewsletterFragment fragment)
	{
		List<ViewAnimator> animators = FindAll(fragment.getView(), ViewAnimator.class);
		// The detail switcher is told apart by its three children with a DailyDetailView at index
		// 1; get() throws if no such switcher exists.
		ViewAnimator switcher = animators.stream().filter(a -> a.getChildCount() == 3 && a.getChildAt(1) instanceof DailyDetailView).findFirst().get();
		// The pager's adapter is set only once the daily's data has arrived, so both conditions
		// together mean the daily is loaded.
		WaitFor(() -> switcher.getDisplayedChild() == 1 && Pager((DailyDetailView) switcher.getChildAt(1)).getAdapter() != null);
		return (DailyDetailView) switcher.getChildAt(1);
	}

	private static ViewPager Pager(DailyDetailView detail)
	{
		List<ViewPager> pagers = FindAll(detail, ViewPager.class);
		return pagers.get(0);
	}

	private static List<String> TabNames(DailyDetailView detail)
	{
		List<String> names = new ArrayList<>();
		ViewPager pager = Pager(detail);
		// One title per pager page, in page order.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
		{
			names.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return names;
	}

	/**
	 * The logo bar's share button: the one child of the right-hand switcher's share page.
	 */
	private static View ShareButton(DailyNewsletterFragment fragment)
	{
		List<ViewAnimator> animators = FindAll(fragment.getView(), ViewAnimator.class);
		for (ViewAnimator animator : animators)
		{
			// The share page is child 3 of a four-child switcher and counts only while shown;
			// otherwise the test fails with an AssertionError.
			if (animator.getChildCount() == 4 && animator.getDisplayedChild() == 3)
			{
				return ((ViewGroup) animator.getChildAt(3)).getChildAt(0);
			}
		}
		throw new AssertionError("no share button shown");
	}

	/**
	 * Runs the main looper for a second, so pending requests and tasks finish.
	 */
	private static void Idle()
	{
		// Each of the 50 rounds advances the looper by 10 ms and sleeps 20 ms of real time, about
		// 0.5 s of looper time and 1 s of wall time, so work on background threads can finish and
		// post its results.
		for (int i = 0; i < 50; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Sleep(20);
		}
	}

	private static void WaitForText(View view, String text)
	{
		// Up to 1000 rounds of 10 ms looper time and 10 ms sleep (about 10 s of real time); the
		// assert then names the text that was actually shown.
		for (int i = 0; i < 1000 && !Texts(view).contains(text); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Sleep(10);
		}
		assertTrue(text + " not in " + Texts(view), Texts(view).contains(text));
	}

	private long Count(String path)
	{
		// A request counts when it contains the path anywhere, so the path without a query matches
		// every query.
		return _backend.GetRequests().stream().skip(_requestsBefore).filter(r -> r.contains(path)).count();
	}

	private static List<DailyNewsletterButton> Buttons(DailyNewsletterFragment fragment)
	{
		List<DailyNewsletterButton> buttons = FindAll(fragment.getView(), DailyNewsletterButton.class);
		return buttons;
	}

	private static List<Boolean> NewBadges(List<DailyNewsletterButton> buttons)
	{
		List<Boolean> badges = new ArrayList<>();
		for (DailyNewsletterButton button : buttons)
		{
			// findViewWithTag(1) looks for the Integer tag 1, the badge view; a button without one
			// would throw a NullPointerException here.
			badges.add(button.findViewWithTag(1).getVisibility() == View.VISIBLE);
		}
		return badges;
	}

	private static String Texts(View view)
	{
		List<TextView> views = FindAll(view, TextView.class);
		StringBuilder texts = new StringBuilder();
		for (TextView textView : views)
		{
			texts.append(textView.getText()).append('|');
		}
		return texts.toString();
	}

	private static GregorianCalendar UtcMinutesFromNow(long minutes)
	{
		GregorianCalendar calendar = DateHelper.GetCurrentTime("UTC");
		// 60000 ms per minute, so −1440 gives the time one day ago.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + minutes * 60000);
		return calendar;
	}

	/**
	 * A time as the backend writes it: German wall-clock time, minutes from now.
	 */
	private static String GermanTime(long minutesFromNow)
	{
		// German format and CET, as the backend writes it; GermanTime(-90) is 90 minutes ago.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
		format.setTimeZone(TimeZone.getTimeZone("CET"));
		return format.format(new Date(System.currentTimeMillis() + minutesFromNow * 60000));
	}

	/**
	 * The newsletter data answer with the update times of DAX, shares, oil, metals, US and FX in
	 * minutes ago (-1 leaves the time out).
	 */
	private static String Newsletter(long... minutesAgo)
	{
		String[] keys = { "tdax", "tshare", "toil", "tmetal", "tus", "tfx" };
		StringBuilder json = new StringBuilder("{\"t\":\"Ticker\",\"v\":\"https://video-export.example/dax.mp4\",\"daxv\":\"01.01.2026\",");
		for (int i = 0; i < keys.length; i++)
		{
			// Keys and arguments are matched by index, so at least six arguments are needed; a
			// negative value omits that key.
			if (minutesAgo[i] >= 0)
			{
				// Negated, since GermanTime takes minutes from now and these are minutes ago.
				json.append('"').append(keys[i]).append("\":\"").append(GermanTime(-minutesAgo[i])).append("\",");
			}
		}
		// Ends with the fields after the times, so every key before it can end with a comma.
		return json.append("\"b\":\"U\",\"k\":\"18.234,56\",\"rk\":\"18.102,30\"}").toString();
	}

	private static String Underlying(int id, String name, String feed, String price, String close)
	{
		return "{\"i\":" + id + ",\"n\":\"" + name + "\",\"da\":\"QUOTES\",\"pr\":\"" + feed + "\",\"f\":\"last\",\"upp\":\"" + price
				+ "\",\"updc\":\"" + close + "\",\"dt\":1,\"img\":\"deu\",\"srt\":1,\"c\":\"EUR\",\"dp\":2}";
	}

	/**
	 * The daily data answer: the six dailies, all changed at the given time.
	 */
	private static String Dailies(String changeDate)
	{
		// Six dailies with the same change time; FX and US each carry two Content entries.
		return "[" + Daily("DaxDaily", changeDate, Content("100", "up", "dax", "/charts/dax.png", true)) + ","
				+ Daily("AktienDaily", changeDate, Content("202", "upside", "sap", "/charts/sap.png", true)) + ","
				+ Daily("\u00d6lDaily", changeDate, Content("301", "down", "brent", "/charts/brent.png", true)) + ","
				+ Daily("EdelmetallDaily", changeDate, Content("300", "side", "gold", "/charts/gold.png", true)) + ","
				+ Daily("FXDaily", changeDate, Content("400", "up", "eurusd", "/charts/eurusd.png", true) + ","
						+ Content("401", "down", "eurchf", "/charts/eurchf.png", false)) + ","
				+ Daily("USDaily", changeDate, Content("203", "up", "apple", "", false) + ","
						+ Content("102", "downside", "dow", "/charts/dow.png", true)) + "]";
	}

	private static String Daily(String id, String changeDate, String contents)
	{
		return "{\"t\":\"" + id + "\",\"vd\":\"14,82\",\"cd\":\"" + changeDate + "\",\"o\":\"<p>overview</p>\",\"qf\":\"\","
				+ "\"ed\":{\"h\":\"Economic data\",\"html\":\"<p>ifo</p>\"},\"content\":[" + contents + "],\"instruments\":[]}";
	}

	private static String Content(String id, String tendency, String text, String chartPath, boolean dayChart)
	{
		// "idc" takes dayChart unquoted, as a JSON boolean.
		return "{\"assi\":\"assi " + text + "\",\"res\":\"res " + text + "\",\"pre\":\"preview " + text + "\",\"rev\":\"review " + text
				+ "\",\"cp\":\"" + chartPath + "\",\"iid\":\"" + id + "\",\"wkn\":\"W" + id + "\",\"isin\":\"\",\"idc\":" + dayChart
				+ ",\"imc\":false,\"ten\":\"" + tendency + "\"}";
	}
}
