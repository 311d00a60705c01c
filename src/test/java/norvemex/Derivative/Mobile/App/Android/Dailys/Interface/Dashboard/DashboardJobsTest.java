package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Dashboard;

import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.AcceptDisclaimersAndTheme;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.AllTexts;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Find;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Idle;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.ResetStartFlags;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StartFromSplash;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradingPartnerDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartPeriod;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.WatchlistRealtimeItemView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.ExtendedChartView;
import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ChartResolutionManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;
import norvemex.Derivative.Mobile.App.Android.Dailys.RegistrationIntentService;
import norvemex.Derivative.Mobile.App.Android.Dailys.SplashScreenActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * The dashboard and its pages: each job from the splash start (disclaimer accepted, theme
 * chosen) to the Dashboard tab, against the backend (sample data of stubs/data) and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DashboardJobsTest
{
	/**
	 * The two fields below are initialized from this rule, and field initializers run in
	 * declaration order, so the rule has to stay declared above them.
	 */
	@Rule
	public final StandIns _standIns = new StandIns(Paths.get("stubs", "data"));
	private final BackendServer _backend = _standIns.Backend;
	private final PushServer _push = _standIns.Push;

	/**
	 * Host of the settings-text and subscription handlers. Recorded requests are host plus path
	 * and query with no scheme, so the tests build their expected request strings from this value.
	 */
	private static final String MOBILE_DATA = "www.mobile-data.example";

	/**
	 * OpenDashboard sets this, and StartFromSplash sets it again after a theme restart. Every view
	 * helper reads from it.
	 */
	private ActivityController<MainActivity> _main;

	@Before
	public void SetUp() throws Exception
	{
		ResetStartFlags();
		// These static flags outlive a test in the same process.
		// ListStyleAndWholeLinePushApplyOnTheNextVisitOfTheRealtimeLists expects them to end false
		// once the realtime list has used them, so every test has to start with them cleared.
		TradersBoxEnumAndConstant.IsListStyleChanged = false;
		TradersBoxEnumAndConstant.IsPushAnimationChanged = false;
		DataManager.ThemeRestart = false;
		// Drops listeners that views of an earlier test registered, so that only charts created in
		// this test react to the high-resolution switch.
		ChartResolutionManager.ClearListeners();
		AcceptDisclaimersAndTheme();
		// Every test starts in the light theme unless it overwrites this key before opening the
		// app, as ImprintDisclaimerAndCdsFollowTheTheme does with "Dark".
		SetPreference("CurrentTheme", "Light");
	}

	@After
	public void TearDown()
	{
		// Closes any quote stream a test opened, so its connection does not last into the next
		// test.
		QuoteStreamManager.Disconnect();
	}

	@Test
	public void ListOpensEachPageInPlaceAndTheTabIconGoesBack() throws Exception
	{
		OpenDashboard();
		// This order fixes the positions TapItem uses in every test: 0 Settings, 1 Imprint, 2
		// Disclaimer, 3 Hotline, 4 E-mail, 5 CDS.
		assertEquals(List.of("Settings", "Imprint", "Disclaimer", "Hotline", "E-mail", "CDS"), AllTexts(List()));

		TapItem(2);
		assertEquals(1, Animator().getDisplayedChild());
		assertEquals("file:///android_asset/disclaimer_light.html", PageUrl());
		// Tapping the icon of the tab that is already selected closes the open page and shows the
		// list. A second tap while the list shows leaves child 0 in place.
		ReTapTabIcon();
		assertEquals(0, Animator().getDisplayedChild());
		ReTapTabIcon();
		assertEquals(0, Animator().getDisplayedChild());
		TapItem(0);
		assertTrue(Page() instanceof SettingsView);
		// The back key closes an open page and shows the list again, and the activity does not
		// finish.
		_main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, Animator().getDisplayedChild());
		assertFalse(_main.get().isFinishing());
	}

	@Test
	public void ImprintDisclaimerAndCdsFollowTheTheme() throws Exception
	{
		// In the dark theme the web pages are requested with v=black, and the disclaimer loads the
		// asset without the _light suffix that the light theme uses.
		SetPreference("CurrentTheme", "Dark");
		OpenDashboard();
		TapItem(1);
		assertEquals("https://www.newsletter-portal.example/DE/index.aspx?pageID=220&v=black", PageUrl());
		TapItem(2);
		assertEquals("file:///android_asset/disclaimer.html", PageUrl());
		// Opening a second page replaces the first one: the page container keeps exactly one
		// child. Page relies on this when it reads child 0.
		assertEquals(1, ((ViewGroup) Animator().getChildAt(1)).getChildCount());
		TapItem(5);
		assertEquals("https://www.newsletter-portal.example/DE/index.aspx?pageID=244&v=black", PageUrl());
	}

	@Test
	public void HotlineNumberOpensTheDialer() throws Exception
	{
		OpenDashboard();
		// On the hotline page, children 0 and 4 are the two clickable numbers. Each click starts
		// an ACTION_VIEW intent with a tel: URI rather than calling directly.
		TapItem(3);
		((ViewGroup) Page()).getChildAt(0).performClick();
		Intent dial = shadowOf(_main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:+49690000001", dial.getDataString());
		((ViewGroup) Page()).getChildAt(4).performClick();
		assertEquals("tel:08000000000", shadowOf(_main.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void MailOpensWithSubjectAndBody() throws Exception
	{
		OpenDashboard();
		// E-mail opens no page in place. It starts a chooser that wraps an ACTION_SENDTO mailto
		// intent, so the animator stays on child 0. The body ends with a no-break space before the
		// newline.
		TapItem(4);
		Intent chooser = shadowOf(_main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + _main.get().getString(R.string.mail_address), mail.getDataString());
		assertEquals("Frage zur Trader's Box Android App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Sehr geehrte Damen und Herren,\u00a0\n", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, Animator().getDisplayedChild());
	}

	@Test
	public void SettingsShowTheServerTextsElseTheirOwn() throws Exception
	{
		OpenSettings();
		// The first opening shows the texts returned by the settings-text handler, so the test
		// waits until one of those server texts appears.
		WaitFor(() -> AllTexts(Page()).contains("Standard-Broker"));
		assertTrue(AllTexts(Page()).containsAll(List.of("Dailys", "Verhalten", "Darstellung", "Kursliste", "Push-Kurse", "Kurse in Echtzeit aktualisieren.")));

		// With the handler failing, TapItem(0) opens the settings again and fetches the texts
		// again. TapItem still works on the list while a page covers it.
		_backend.Put(MOBILE_DATA, "/DE/Handler/SettingsText.ashx", 500, "error");
		TapItem(0);
		// There is no server text to wait for here, so the test waits a fixed time. The check that
		// "Standard-Broker" is gone then confirms that the app fell back to its own string
		// resources.
		Idle(500);
		assertTrue(AllTexts(Page()).containsAll(List.of(_main.get().getString(R.string.default_broker_label), _main.get().getString(R.string.push_animation_description))));
		assertFalse(AllTexts(Page()).contains("Standard-Broker"));
	}

	@Test
	public void HighResolutionChartsReloadOpenChartsAtTheNewSize() throws Exception
	{
		OpenSettings();
		Underlying dax = new Underlying();
		dax.SetID(100);
		// A chart asked for 600 by 400 loads at half size by default (width=300&height=200). With
		// the switch on it loads at the full 600 by 400. Each toggle reloads the chart that is
		// already loaded.
		ExtendedChartView chart = new ExtendedChartView(_main.get());
		chart.SetUnderlying(dax);
		chart.LoadChart(ChartPeriod.intraday, ChartType.mountain, 600, 400);
		// The loaded URL is the assertion message, so a failure shows the URL that was actually
		// requested.
		assertTrue(ChartUrl(chart), ChartUrl(chart).contains("&width=300&height=200&"));

		ToggleAfter(R.string.highresolutionchart_label).performClick();
		assertTrue(DictionaryStorageHelper.IsHighResolutionChart(_main.get()));
		assertTrue(ChartUrl(chart), ChartUrl(chart).contains("&width=600&height=400&"));
		ToggleAfter(R.string.highresolutionchart_label).performClick();
		assertTrue(ChartUrl(chart), ChartUrl(chart).contains("&width=300&height=200&"));
	}

	@Test
	public void DefaultBrokerIsChosenFromTheFetchedListAndNoneClearsIt() throws Exception
	{
		OpenSettings();
		TextView broker = BrokerText();
		assertEquals(_main.get().getString(R.string.default_broker_not_set), broker.getText().toString());
		broker.performClick();
		// The dialog lists the "no default broker" choice first and then the names fetched from
		// the trading-partner handler. Clicking position 2 stores that name and shows it in the
		// settings row.
		WaitFor(() -> AllTexts(BrokerDialog()).contains("Muster Broker"));
		assertEquals(List.of(_main.get().getString(R.string.no_default_broker), "Beispiel Direktbank", "Muster Broker"), AllTexts(BrokerDialog()));
		((ViewGroup) BrokerDialog()).getChildAt(2).performClick();
		assertEquals("Muster Broker", DictionaryStorageHelper.GetDefaultBroker(_main.get()));
		assertEquals("Muster Broker", broker.getText().toString());
		// The fetched list is kept, here with two names, so later openings can use it without a
		// new request.
		assertEquals(2, TradingPartnerDataManager.GetTradingPartnerNames(_main.get()).size());

		// With the do-not-ask flag set, the dialog opens from the kept list, and the request count
		// stays the same. The stored broker is preselected: the checked radio id 2 matches
		// position 2, which was chosen above.
		DictionaryStorageHelper.SetBrokerDoNotAsk(_main.get(), true);
		int requests = _backend.GetRequests().size();
		broker.performClick();
		assertEquals(2, ((android.widget.RadioGroup) BrokerDialog()).getCheckedRadioButtonId());
		((ViewGroup) BrokerDialog()).getChildAt(0).performClick();
		assertEquals("", DictionaryStorageHelper.GetDefaultBroker(_main.get()));
		assertFalse(DictionaryStorageHelper.GetBrokerDoNotAsk(_main.get()));
		assertEquals(_main.get().getString(R.string.default_broker_not_set), broker.getText().toString());
		assertEquals(requests, _backend.GetRequests().size());
	}

	@Test
	public void DefaultBrokerDialogOffersOnlyNoneWhenTheListCannotBeFetched() throws Exception
	{
		// This answer replaces the sample data, so the fetch fails. The dialog still opens but
		// holds only the "no default broker" choice.
		_backend.Put("www.quotes-backend.example", "/DE/Handler/TradingPartner.ashx", 500, "error");
		OpenSettings();
		BrokerText().performClick();
		// Waits until the request has been sent, then idles 300 ms so its failure is handled
		// before the dialog is read.
		WaitFor(() -> _backend.GetRequests().toString().contains("TradingPartner.ashx"));
		Idle(300);
		assertEquals(List.of(_main.get().getString(R.string.no_default_broker)), AllTexts(BrokerDialog()));
		assertTrue(BrokerDialog().isShown());
	}

	@Test
	public void DailySubscriptionAsksForATokenFirstAndFollowsTheServer() throws Exception
	{
		OpenSettings();
		// Clears the services started during app start, so that getNextStartedService returns the
		// one started by the click.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ToggleButton dax = Page().findViewWithTag(DailyEnum.DaxDaily);
		dax.performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		// The registration service is only recorded as started, so the test builds and runs it
		// itself. It stores the token that the subscription request then carries.
		Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
		String token = DictionaryStorageHelper.GetGcmRegistrationId(_main.get());
		WaitFor(() -> DictionaryStorageHelper.GetNewsletterIsSubscribed(_main.get(), DailyEnum.DaxDaily));
		assertTrue(dax.isChecked());
		// The recorded requests are the assertion message. The expected request subscribes
		// (isSubscription=true) without isUpdate.
		assertTrue(_backend.GetRequests().toString(), _backend.GetRequests().contains(MOBILE_DATA
				+ "/DE/Handler/NotificationSubscription.ashx?deviceType=Android&notification=DaxDaily&deviceToken=" + token + "&isSubscription=true&isUpdate=false"));
	}

	@Test
	public void SubscriptionTheServerDoesNotConfirmIsSwitchedOffAndUnsubscribingIsSent() throws Exception
	{
		// A token and an FX subscription are stored before the start, so the FX toggle opens
		// checked and unsubscribing needs no registration.
		DictionaryStorageHelper.SaveGcmRegistrationId(RuntimeEnvironment.getApplication(), "token-1");
		DictionaryStorageHelper.SaveNewsletterIsSubscribed(RuntimeEnvironment.getApplication(), DailyEnum.FXDaily, true);
		// An answer of enabled false makes the app switch the toggle back off and store the
		// newsletter as not subscribed.
		_backend.Put(MOBILE_DATA, "/DE/Handler/NotificationSubscription.ashx", "{\"enabled\": false}");
		OpenSettings();
		ToggleButton oil = Page().findViewWithTag(DailyEnum.OelDaily);
		oil.performClick();
		WaitFor(() -> _backend.GetRequests().toString().contains("notification=OelDaily"));
		// Gives the answer time to be handled before the toggle and the stored flag are checked.
		Idle(300);
		assertFalse(oil.isChecked());
		assertFalse(DictionaryStorageHelper.GetNewsletterIsSubscribed(_main.get(), DailyEnum.OelDaily));

		ToggleButton fx = Page().findViewWithTag(DailyEnum.FXDaily);
		assertTrue(fx.isChecked());
		fx.performClick();
		WaitFor(() -> !DictionaryStorageHelper.GetNewsletterIsSubscribed(_main.get(), DailyEnum.FXDaily));
		// Unsubscribing sends the stored token with isSubscription=false.
		assertTrue(_backend.GetRequests().toString().contains("notification=FXDaily&deviceToken=token-1&isSubscription=false"));

		// With the handler failing, a new subscription also ends with the toggle off and nothing
		// stored.
		_backend.Put(MOBILE_DATA, "/DE/Handler/NotificationSubscription.ashx", 500, "error");
		ToggleButton us = Page().findViewWithTag(DailyEnum.USDaily);
		us.performClick();
		WaitFor(() -> !us.isChecked());
		assertFalse(DictionaryStorageHelper.GetNewsletterIsSubscribed(_main.get(), DailyEnum.USDaily));
	}

	@Test
	public void KeepScreenOnSetsTheWindowFlagAndIsKept() throws Exception
	{
		OpenSettings();
		// The switch stores the setting and sets FLAG_KEEP_SCREEN_ON on the current window at
		// once. A second click clears the flag.
		ToggleAfter(R.string.deactive_standby).performClick();
		assertTrue(DictionaryStorageHelper.IsStandbyDeactivated(_main.get()));
		assertTrue(KeepsScreenOn(_main.get()));
		ToggleAfter(R.string.deactive_standby).performClick();
		assertFalse(KeepsScreenOn(_main.get()));

		ToggleAfter(R.string.deactive_standby).performClick();
		// The switch is left on and the activity is destroyed, so the new MainActivity has to
		// apply the stored setting when it starts.
		_main.pause().stop().destroy();
		OpenDashboard();
		assertTrue(KeepsScreenOn(_main.get()));
	}

	@Test
	public void ThemeChangeRestartsThroughTheSplashOntoTheSettings() throws Exception
	{
		OpenSettings();
		((RadioButton) Page().findViewById(R.id.darkThemeRadioButton)).performClick();
		assertTrue(_main.get().isFinishing());
		assertEquals(ThemeEnum.Dark, ThemeManager.GetConfiguredTheme(_main.get()));
		Intent restart = shadowOf(_main.get()).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
		// The old controller is torn down before StartFromSplash replaces _main with the restarted
		// activity.
		_main.pause().stop().destroy();

		// Started from the restart intent, the app returns to the Dashboard tab with the settings
		// page open as child 1 and dark as the current theme.
		_main = StartFromSplash(restart);
		assertEquals("Dashboard", Tabs().getCurrentTabTag());
		assertEquals(1, Animator().getDisplayedChild());
		assertTrue(Page() instanceof SettingsView);
		assertTrue(((RadioButton) Page().findViewById(R.id.darkThemeRadioButton)).isChecked());
		assertEquals(ThemeEnum.Dark, ThemeManager.GetInstance().GetCurrentTheme());
	}

	@Test
	public void ListStyleAndWholeLinePushApplyOnTheNextVisitOfTheRealtimeLists() throws Exception
	{
		// Two stored overview ids give the realtime list the items it shows.
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(RuntimeEnvironment.getApplication(), "73369,200");
		OpenSettings();
		((RadioButton) Page().findViewById(R.id.listStyleBigRadioButton)).performClick();
		ToggleAfter(R.string.whole_line).performClick();
		assertEquals(ListStyle.Big, DictionaryStorageHelper.GetListStyle(_main.get()));
		assertTrue(DictionaryStorageHelper.GetPushWholeLineSetting(_main.get()));

		// Tab index 3 hosts the "Realtime" fragment. The changed settings apply when that list is
		// next shown.
		Tabs().setCurrentTab(3);
		Idle(300);
		View realtime = _main.get().getSupportFragmentManager().findFragmentByTag("Realtime").getView();
		WaitFor(() -> Find(realtime, v -> v instanceof WatchlistRealtimeItemView && v.isShown()) != null);
		View item = Find(realtime, v -> v instanceof WatchlistRealtimeItemView && v.isShown());
		// The big list style gives each item a top padding of 10 dip.
		assertEquals(UIHelper.getInstance().getDipInPixel(10), item.getPaddingTop());
		// A quote pushed for a shown item starts the whole-line animation, which replaces the item
		// background with an AnimationDrawable.
		_push.Publish("DAX", Map.of("last", "18300.5", "quotetime", "2026-12-14 10:00:00"));
		WaitFor(() -> item.getBackground() instanceof AnimationDrawable);
		// The realtime list uses up both change flags, so they end false.
		assertFalse(TradersBoxEnumAndConstant.IsListStyleChanged || TradersBoxEnumAndConstant.IsPushAnimationChanged);
	}

	/**
	 * The splash start as the launcher does it, then a tap on the Dashboard tab.
	 */
	void OpenDashboard() throws Exception
	{
		// A start as from the launcher: an empty intent through the splash screen.
		_main = StartFromSplash(new Intent());
		// Tab index 4 is the Dashboard. The check on the tag below fails if that index ever points
		// to another tab.
		Tabs().setCurrentTab(4);
		Idle(200);
		assertEquals("Dashboard", Tabs().getCurrentTabTag());
	}

	void OpenSettings() throws Exception
	{
		OpenDashboard();
		TapItem(0);
	}

	static void SetPreference(String key, String value)
	{
		// Writes into the preference file the app reads. commit writes synchronously, so the value
		// is in place before the app starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("TradersBox", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	static boolean KeepsScreenOn(MainActivity activity)
	{
		// FLAG_KEEP_SCREEN_ON is one bit in the window's layout flags, and the mask tests that bit
		// alone.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	static String ChartUrl(ExtendedChartView chart)
	{
		// The chart draws in a WebView. Its shadow returns the last URL passed to it, which the
		// test searches for the width and height.
		return shadowOf((WebView) chart.GetWebView()).getLastLoadedUrl();
	}

	/**
	 * The switch in the settings row labelled with the given text.
	 */
	ToggleButton ToggleAfter(int label)
	{
		String text = _main.get().getString(label);
		// Takes the first TableRow whose texts include the label, then the first ToggleButton
		// inside that row.
		View row = Find(Page(), v -> v instanceof TableRow && AllTexts(v).contains(text));
		return (ToggleButton) Find(row, v -> v instanceof ToggleButton);
	}

	TextView BrokerText()
	{
		// The description view carries its string id as its tag. The broker text is the sibling
		// directly after it in the same parent, so this depends on that order in the layout.
		View description = Page().findViewWithTag(R.string.default_broker_description);
		ViewGroup section = (ViewGroup) description.getParent();
		return (TextView) section.getChildAt(section.indexOfChild(description) + 1);
	}

	/**
	 * The radio group of the default-broker dialog.
	 */
	View BrokerDialog()
	{
		// Looks in the latest alert dialog, which is the one the last broker click opened.
		return Find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), v -> v instanceof android.widget.RadioGroup);
	}

	FragmentTabHost Tabs()
	{
		return _main.get().findViewById(android.R.id.tabhost);
	}

	View Fragment()
	{
		// The fragment is looked up by the tag of its tab.
		return _main.get().getSupportFragmentManager().findFragmentByTag("Dashboard").getView();
	}

	ListView List()
	{
		return (ListView) Find(Fragment(), v -> v instanceof ListView);
	}

	ViewAnimator Animator()
	{
		// The list sits two levels below the animator. If that nesting changes, Animator, Page and
		// every test that uses them break.
		return (ViewAnimator) List().getParent().getParent();
	}

	/**
	 * The page shown in place of the list (child 1 of the animator).
	 */
	ViewGroup Page()
	{
		// Child 1 of the animator is a container whose single child is the current page.
		return (ViewGroup) ((ViewGroup) Animator().getChildAt(1)).getChildAt(0);
	}

	String PageUrl()
	{
		// Takes the first WebView of the page. Pages without one, such as Settings, cannot be used
		// here.
		return shadowOf((WebView) Find(Page(), v -> v instanceof WebView)).getLastLoadedUrl();
	}

	void TapItem(int position) throws Exception
	{
		// Clicks with no item view and uses the position as the id, then idles 100 ms so the page
		// can swap in.
		List().performItemClick(null, position, position);
		Idle(100);
	}

	void ReTapTabIcon() throws Exception
	{
		// Taps the indicator view of the Dashboard tab spec. A down and an up touch at (1,1) make
		// it go through the indicator's own touch handling, as a finger tap would.
		View icon = shadowOf(shadowOf(Tabs()).getSpecByTag("Dashboard")).getIndicatorAsView();
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Idle(100);
	}
}
