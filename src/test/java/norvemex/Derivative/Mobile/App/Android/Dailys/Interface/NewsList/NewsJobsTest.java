/*
 * Tests the News tab list and the reader it opens, from a splash start onward. SetUp gives news
 * pages 0 and 1 fixed JSON, starts the app and waits until the main screen has loaded page 0 in
 * the background, so every test starts from the same loaded list. Tests then open the tab and
 * follow paging, reloading and pull-to-refresh by counting the recorded requests after
 * _firstRequest. ImportScheduler keeps its import times in a private static map that decides
 * whether a refresh may load page 0 again. SetUp clears that map by reflection, and one test moves
 * a stored time back.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList;

import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.AcceptDisclaimersAndTheme;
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

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import Smarthouse.Mobile.AndroidCore.Communication.ImportInfo;
import Smarthouse.Mobile.AndroidCore.Communication.ImportScheduler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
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

import stubs.backend.BackendServer;

/**
 * The News tab and the news reader: from the splash start (accepted disclaimer, chosen
 * theme); pages past 1 are the empty page of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewsJobsTest
{
	/**
	 * The backend answers are keyed by host plus path and query, so each page number needs its own
	 * Put.
	 */
	private static final String HOST = "mobile.dailys.example";
	private static final String NEWS = "/DE/Handler/NewsProvider.ashx?page=";
	/**
	 * Only the first two entries appear in the list, and the entry with i 0 is left out. The ni
	 * flag decides whether an item shows "Read more" and opens the reader when tapped. Items with
	 * ni 1 show it; the ni 0 item shows no "Read more" and opens nothing.
	 */
	private static final String PAGE_0 = "{\"n\":[{\"i\":5001,\"d\":\"14.12.2026 08:15\",\"h\":\"DAX startet freundlich\",\"hi\":1,\"ni\":1},"
			+ "{\"i\":5003,\"d\":\"13.12.2026 18:05\",\"h\":\"Euro festigt sich\",\"hi\":0,\"ni\":0},{\"i\":0,\"d\":\"x\",\"h\":\"skipped\"}]}";
	private static final String PAGE_1 = "{\"n\":[{\"i\":6001,\"d\":\"11.12.2026 09:00\",\"h\":\"Silber zieht an\",\"hi\":0,\"ni\":1}]}";

	@Rule
	public final StandIns _standIns = new StandIns(Paths.get("stubs", "data"));
	private final BackendServer _backend = _standIns.Backend;

	/**
	 * Reset in every SetUp to the number of requests already recorded, so Requests counts only the
	 * requests of this test.
	 */
	private static int _firstRequest;

	private ActivityController<MainActivity> _main;

	@Before
	public void SetUp() throws Exception
	{
		ResetStartFlags();
		// Clearing the app-start list and the import times makes every test load page 0 afresh
		// instead of reusing state from an earlier test.
		DataManager.SetNewsListAtAppStart(null);
		Imports().clear();
		_backend.Put(HOST, NEWS + "0&version=1.0", PAGE_0);
		_backend.Put(HOST, NEWS + "1&version=1.0", PAGE_1);
		_firstRequest = _backend.GetRequests().size();
		AcceptDisclaimersAndTheme();
		_main = StartFromSplash(new Intent(), 0);
		// the main screen loads the first news page in the background shortly after its start
		WaitFor(DataManager::IsNewsListAtAppStartLoaded);
	}

	@Test
	public void NewsTabShowsTheListAndPagesOnUntilAnEmptyPage() throws Exception
	{
		NewsListView list = OpenNewsTab();
		WaitFor(() -> Requests("page=2") == 1);
		// Pages 0, 1 and 2 are requested. The empty page 2 ends paging, so page 3 is never
		// requested and the loading row goes away. This leaves three items: two from page 0 and
		// one from page 1.
		WaitFor(() -> !Texts(list).contains(_main.get().getString(R.string.loading_new_news_auto)));
		List<String> texts = Texts(list);
		assertEquals(List.of("14.12.2026 08:15", "DAX startet freundlich", "Read more", "13.12.2026 18:05", "Euro festigt sich",
				"11.12.2026 09:00", "Silber zieht an", "Read more"), texts);
		assertEquals(3, list.getCount());
		assertEquals(0, Requests("page=3"));
	}

	@Test
	public void FailedPageKeepsTheReloadRowWhichLoadsItAgain() throws Exception
	{
		// With page 1 failing, the list holds the two page-0 items and a reload row at position 2,
		// so the count is still 3. Clicking that row requests page 1 a second time and shows its
		// item.
		_backend.Put(HOST, NEWS + "1&version=1.0", 500, "error");
		NewsListView list = OpenNewsTab();
		WaitFor(() -> Requests("page=1") == 1);
		Idle(300);
		assertEquals(3, list.getCount());

		_backend.Put(HOST, NEWS + "1&version=1.0", PAGE_1);
		list.performItemClick(list.getChildAt(2), 2, 0);
		WaitFor(() -> Texts(list).contains("Silber zieht an"));
		assertEquals(2, Requests("page=1"));
	}

	@Test
	public void PullToRefreshReloadsPageZeroOnlyAfterThreeMinutes() throws Exception
	{
		NewsListView list = OpenNewsTab();
		WaitFor(() -> Requests("page=2") == 1);
		int pageZero = Requests("page=0");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		// The refresh listener is read from SwipeRefreshLayout's private mListener field, so a
		// refresh can be triggered without a swipe gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);

		// Within three minutes of the last "NewsTab" import, a refresh sends no request for page 0
		// and keeps the three rows.
		refresh.onRefresh();
		Idle(300);
		assertEquals(pageZero, Requests("page=0"));
		assertEquals(3, list.getCount());

		// three minutes later: page 0 again, replacing the list, then paging starts over
		_backend.Put(HOST, NEWS + "0&version=1.0", "{\"n\":[{\"i\":7001,\"d\":\"15.12.2026 08:00\",\"h\":\"Neu\",\"hi\":1,\"ni\":0}]}");
		// Moving the stored import time back by 181 s, just over three minutes, lets the next
		// refresh through.
		Imports().get("NewsTab").Date = new Date(System.currentTimeMillis() - 181000);
		refresh.onRefresh();
		assertFalse(swipe.isRefreshing());
		// The new page 0 replaces the list and paging starts again from page 1, so page 2 is
		// requested a second time. The result is two rows, the new item and the page-1 item, and
		// the app-start list now starts with the new headline.
		WaitFor(() -> Requests("page=2") == 2);
		WaitFor(() -> list.getCount() == 2);
		assertEquals(List.of("15.12.2026 08:00", "Neu", "11.12.2026 09:00", "Silber zieht an", "Read more"), Texts(list));
		assertEquals("Neu", DataManager.GetNewsListAtAppStart().get(0).GetHeadline());
	}

	@Test
	public void ReaderShowsTheArticleWithReloadCloseAndShare() throws Exception
	{
		NewsListView list = OpenNewsTab();
		WaitFor(() -> list.getCount() == 3);
		// Position 1 is the ni 0 item, so the click starts no activity. Position 0 starts
		// NewsReaderActivity.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertNull(shadowOf(_main.get()).getNextStartedActivity());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent start = shadowOf(_main.get()).getNextStartedActivity();
		assertEquals(NewsReaderActivity.class.getName(), start.getComponent().getClassName());

		ActivityController<NewsReaderActivity> reader = Robolectric.buildActivity(NewsReaderActivity.class, start).setup();
		// The reader builds this URL from the news id 5001, with v=white.
		String url = "https://www.app-server.example/index.aspx?pageID=216&newsid=5001&v=white";
		WebView web = FindAll(reader.get().getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// Made visible first, so the check below shows that the reload hid it again while the same
		// URL was loaded.
		web.setVisibility(View.VISIBLE);
		assertTrue(shadowOf(reader.get()).clickMenuItem(R.id.ReloadMenuItem));
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		Logo logo = FindAll(reader.get().getWindow().getDecorView(), Logo.class).get(0);
		// The share listener is a private field of Logo and is called directly by reflection. The
		// text it shares wraps the headline and the article URL.
		Field share = Logo.class.getDeclaredField("onButtonShareClickListener");
		share.setAccessible(true);
		((View.OnClickListener) share.get(logo)).onClick(logo);
		Intent shared = shadowOf(reader.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Have you heard? DAX startet freundlich " + url + " (shared from the app)", shared.getStringExtra(Intent.EXTRA_TEXT));

		// Closing asks for confirmation. Its positive button finishes the reader and sets the
		// static WantToCloseApp flag.
		assertTrue(shadowOf(reader.get()).clickMenuItem(R.id.CloseAppMenuItem));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the button click before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.get().isFinishing());
		assertTrue(TradersBoxEnumAndConstant.WantToCloseApp);
	}

	private NewsListView OpenNewsTab() throws Exception
	{
		((FragmentTabHost) _main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Idle(100);
		return FindAll(_main.get().getSupportFragmentManager().findFragmentByTag("News").getView(), NewsListView.class).get(0);
	}

	private int Requests(String query)
	{
		// Only the requests made since _firstRequest are counted.
		return (int) _backend.GetRequests().subList(_firstRequest, _backend.GetRequests().size()).stream().filter(r -> r.contains("NewsProvider.ashx?" + query)).count();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, ImportInfo> Imports() throws Exception
	{
		// The field is static, so get takes null. ShouldStartImport is called once before the
		// field is read.
		Field imports = ImportScheduler.class.getDeclaredField("_importTimesDictionary");
		imports.setAccessible(true);
		ImportScheduler.ShouldStartImport("", 0);
		return (Map<String, ImportInfo>) imports.get(null);
	}
}
