/*
 * Robolectric tests drive the app's push handling end to end against the backend from the StandIns
 * rule. For registration, a splash start or a direct `RequestRegistrationId` call queues
 * `RegistrationIntentService`. The test then runs that service itself and compares the
 * subscription URLs that reached the backend. For incoming messages, starting `GcmIntentService`
 * with message extras raises a notification, which is read back from the `NotificationManager`
 * shadow. Static app state is reset in `SetUp`, because it lives across tests in one JVM. The
 * backend's request count is also recorded there, so each test sees only its own requests.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys;

import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Find;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Idle;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StartFromSplash;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.SubscriptionDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter.DailyDetailView;
import norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import stubs.backend.BackendServer;

/**
 * Push messages: the registration that MainActivity starts and a message that arrives,
 * each run against the backend (sample data of stubs/data) and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushJobsTest
{
	/**
	 * Requests are recognised by the prefix host plus `_SUBSCRIPTION`. `Subscription` builds full
	 * strings from both, and `SubscriptionRequests` filters on the same prefix.
	 */
	private static final String _SUBSCRIPTION_HOST = "www.mobile-data.example";
	private static final String _SUBSCRIPTION = "/DE/Handler/NotificationSubscription.ashx";

	/**
	 * JUnit applies the rule around each test. It must be declared before `_backend`, because
	 * field initialisers run in textual order and `_backend` reads `_standIns.Backend`.
	 */
	@Rule
	public final StandIns _standIns = new StandIns(Paths.get("stubs", "data"));
	private final BackendServer _backend = _standIns.Backend;

	private final Application _app = RuntimeEnvironment.getApplication();
	/**
	 * Counts `REGISTRATION_COMPLETE` broadcasts; the `WaitFor` conditions poll it.
	 */
	private final AtomicInteger _completed = new AtomicInteger();
	private final BroadcastReceiver _registrationComplete = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			_completed.incrementAndGet();
		}
	};
	/**
	 * Index into the backend's request log taken in `SetUp`. `SubscriptionRequests` slices from
	 * here, so earlier requests are ignored.
	 */
	private int _requestsBefore;

	@Before
	public void SetUp() throws Exception
	{
		// Static fields keep their values from earlier tests, so each one is set to a known start
		// here.
		TradersBoxEnumAndConstant.IsNewStart = true;
		SubscriptionDataManager.SetIsIdRequestingInProgress(false);
		DataManager.DailyEnumValue = -1;
		QuoteStreamManager.Disconnect();
		// The disclaimer and intro-theme flags are preset as done before any splash start.
		DictionaryStorageHelper.SetDisclaimerAccepted(_app, true);
		DictionaryStorageHelper.SetNewDisclaimerAccepted(_app, true);
		_app.getSharedPreferences("TradersBox", Context.MODE_PRIVATE).edit().putBoolean("INTRO_THEME_SELECTED_KEY", true).commit();
		// Registered before any service runs, so that no completion broadcast is missed.
		LocalBroadcastManager.getInstance(_app).registerReceiver(_registrationComplete, new IntentFilter(SubscriptionDataManager.REGISTRATION_COMPLETE));
		_requestsBefore = _backend.GetRequests().size();
	}

	@After
	public void TearDown()
	{
		// Unregistering stops this test's receiver from counting later broadcasts. The in-progress
		// flag is reset because a test may leave it true.
		LocalBroadcastManager.getInstance(_app).unregisterReceiver(_registrationComplete);
		SubscriptionDataManager.SetIsIdRequestingInProgress(false);
		QuoteStreamManager.Disconnect();
	}

	// ********************************************************************************************
	// Registration
	// ********************************************************************************************

	@Test
	public void RegistrationMovesTheSubscribedDailiesToTheNewTokenAndTellsItIsComplete()
	{
		// Old token plus two subscribed dailies means two requests per daily: an update under the
		// old token and a subscription under the new one, four in all.
		DictionaryStorageHelper.SaveGcmRegistrationId(_app, "old-token");
		DictionaryStorageHelper.SaveNewsletterIsSubscribed(_app, DailyEnum.DaxDaily, true);
		DictionaryStorageHelper.SaveNewsletterIsSubscribed(_app, DailyEnum.FXDaily, true);

		// The splash start leads `MainActivity` to queue the registration service. Robolectric
		// only records the start, so the test captures the intent and runs the service itself.
		StartFromSplash(new Intent(), 500);
		Intent service = shadowOf(_app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
		// The broadcast and the requests are awaited together, since either may finish first.
		WaitFor(() -> _completed.get() == 1 && SubscriptionRequests().size() == 4);

		String token = Token();
		assertNotEquals("old-token", token);
		assertEquals(token, DictionaryStorageHelper.GetGcmRegistrationId(_app));
		// Both sides are sorted because the order of requests across dailies is not fixed.
		assertEquals(Stream.of(
				Subscription("DaxDaily", "old-token", false, true), Subscription("DaxDaily", token, true, false),
				Subscription("FXDaily", "old-token", false, true), Subscription("FXDaily", token, true, false)).sorted().collect(Collectors.toList()),
				SubscriptionRequests().stream().sorted().collect(Collectors.toList()));
		assertTrue(DictionaryStorageHelper.GetNewsletterIsSubscribed(_app, DailyEnum.DaxDaily));
		assertFalse(SubscriptionDataManager.IsIdRequestingInProgress());

		// With the registration finished, a fresh splash start queues no service at all.
		StartFromSplash(new Intent(), 500);
		assertNull(shadowOf(_app).getNextStartedService());
	}

	@Test
	public void TheNewTokensAnswerDecidesTheStoredSubscriptionAndAFailedRequestKeepsIt()
	{
		// Fetched first because the canned answers below are keyed by URLs that contain the new
		// token.
		String token = Token();
		DictionaryStorageHelper.SaveGcmRegistrationId(_app, "old-token");
		for (DailyEnum daily : new DailyEnum[] { DailyEnum.DaxDaily, DailyEnum.OelDaily, DailyEnum.USDaily })
		{
			DictionaryStorageHelper.SaveNewsletterIsSubscribed(_app, daily, true);
		}
		_backend.Put(_SUBSCRIPTION_HOST, Subscription("OelDaily", token, true, false).substring(_SUBSCRIPTION_HOST.length()), "{\"enabled\":false}");
		_backend.Put(_SUBSCRIPTION_HOST, Subscription("USDaily", token, true, false).substring(_SUBSCRIPTION_HOST.length()), 500, "error");

		RunRegistration();
		// Three dailies times two requests makes six. The OelDaily flag is awaited as well,
		// because the answer is handled after the request is logged.
		WaitFor(() -> SubscriptionRequests().size() == 6 && !DictionaryStorageHelper.GetNewsletterIsSubscribed(_app, DailyEnum.OelDaily));
		// Extra idle time lets any late write for the failed USDaily request show up before the
		// checks.
		Idle(500);

		// DaxDaily, with the default answer, stays subscribed; OelDaily follows its answer;
		// USDaily keeps its stored value despite the 500.
		assertTrue(DictionaryStorageHelper.GetNewsletterIsSubscribed(_app, DailyEnum.DaxDaily));
		assertFalse(DictionaryStorageHelper.GetNewsletterIsSubscribed(_app, DailyEnum.OelDaily));
		assertTrue(DictionaryStorageHelper.GetNewsletterIsSubscribed(_app, DailyEnum.USDaily));
	}

	@Test
	public void TheSameTokenAgainSendsNothingAndTellsNoOne()
	{
		// Relies on `Token()` returning the same token the service will obtain, so the stored id
		// matches.
		DictionaryStorageHelper.SaveGcmRegistrationId(_app, Token());
		DictionaryStorageHelper.SaveNewsletterIsSubscribed(_app, DailyEnum.DaxDaily, true);

		Service service = RunRegistration();
		// The service stopping itself marks the end of its work when nothing is sent or broadcast.
		WaitFor(() -> shadowOf(service).isStoppedBySelf());
		Idle(500);

		assertEquals(0, _completed.get());
		assertEquals(List.of(), SubscriptionRequests());
	}

	@Test
	public void MainScreenAsksForATokenOnlyAfterAVersionChangeAndWhenNoneIsRequested()
	{
		// The stored app version equals the current one. The activity is torn down so that its
		// state cannot affect the second start.
		_app.getSharedPreferences("TradersBox", Context.MODE_PRIVATE).edit().putInt("GcmAppVersion", DataManager.GetAppVersion(_app)).commit();
		StartFromSplash(new Intent(), 500).pause().stop().destroy();
		assertNull(shadowOf(_app).getNextStartedService());

		// Version 0 now differs from the current one, but the in-progress flag alone still blocks
		// a new request.
		_app.getSharedPreferences("TradersBox", Context.MODE_PRIVATE).edit().putInt("GcmAppVersion", 0).commit();
		SubscriptionDataManager.SetIsIdRequestingInProgress(true);
		StartFromSplash(new Intent(), 500);
		assertNull(shadowOf(_app).getNextStartedService());
	}

	// ********************************************************************************************
	// A message arrives
	// ********************************************************************************************

	@Test
	public void MessageShowsANotificationWithSoundAndTappingItOpensItsDaily()
	{
		// The notification is looked up under tag "1" and id 1, the same value as "i" in the data.
		Notification notification = Receive("DAX: freundlicher Start erwartet", "{\"i\":1,\"s\":\"1\"}", "1", 1);
		assertEquals("Trader's Box", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("DAX: freundlicher Start erwartet", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);

		// The tap intent goes to the splash screen; replaying it through `StartFromSplash` must
		// end on the Daily tab.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
		MainActivity main = StartFromSplash(tap, 500).get();

		assertEquals("Daily", ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		ViewAnimator switcher = DetailSwitcher(main.getSupportFragmentManager().findFragmentByTag("Daily").getView());
		// Child 1 of the switcher is the detail view, so this waits until the daily opens.
		WaitFor(() -> switcher.getDisplayedChild() == 1);
		assertNotNull(DictionaryStorageHelper.GetLastDailyReadTime(_app, DailyEnum.DaxDaily));
		// `DailyEnumValue` ends at -1, as it was set in `SetUp`.
		assertEquals(-1, DataManager.DailyEnumValue);
	}

	@Test
	public void LinkMessageOpensTheLinkWithoutSoundAndAMessageWithoutJsonIsDropped()
	{
		// A message whose data carries "l" plays no sound, and its tap opens that link with
		// `ACTION_VIEW`.
		Notification notification = Receive("Neu: Marktbericht", "{\"i\":4,\"l\":\"https://www.daily-service.example/service/daily/daily-fx\"}", "4", 4);
		assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("https://www.daily-service.example/service/daily/daily-fx", tap.getDataString());

		// Two malformed messages follow: one with non-JSON data and one with no "d" at all. The
		// count staying at 1 (the link notification) shows neither one adds a notification.
		Intent message = new Intent(_app, GcmIntentService.class).putExtra("from", "000000000000").putExtra("gcm", "kaputt").putExtra("d", "i=2");
		Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
		message.removeExtra("d");
		Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
		assertEquals(1, shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	// ********************************************************************************************
	// Helpers
	// ********************************************************************************************

	/**
	 * Delivers a message as Play services does (the service's start) and returns the notification
	 * shown under the given tag and id.
	 */
	private Notification Receive(String text, String data, String tag, int id)
	{
		// The extras mirror a delivered message: "gcm" holds the text and "d" holds the JSON data.
		Intent message = new Intent(_app, GcmIntentService.class).putExtra("from", "000000000000").putExtra("gcm", text).putExtra("d", data);
		Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
		Notification notification = shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id);
		// Fails here, not in the caller, when no notification was posted under that tag and id.
		assertNotNull(notification);
		return notification;
	}

	private Service RunRegistration()
	{
		// Queues the service directly instead of through a splash start. The returned service lets
		// callers check `isStoppedBySelf`.
		SubscriptionDataManager.RequestRegistrationId(_app);
		return Robolectric.buildService(RegistrationIntentService.class, shadowOf(_app).getNextStartedService()).create().startCommand(0, 1).get();
	}

	private String Token()
	{
		try
		{
			// Asks `InstanceID` for a token for the app's sender id and scope.
			return InstanceID.getInstance(_app).getToken(_app.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		}
		catch (Exception e)
		{
			// The checked exception becomes an `AssertionError`, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * For example, `("DaxDaily", "old-token", false, true)` gives host + path +
	 * `?deviceType=Android&notification=DaxDaily&deviceToken=old-token&isSubscription=false&isUpdate=true`.
	 */
	private static String Subscription(String daily, String token, boolean isSubscription, boolean isUpdate)
	{
		return _SUBSCRIPTION_HOST + _SUBSCRIPTION + "?deviceType=Android&notification=" + daily + "&deviceToken=" + token
				+ "&isSubscription=" + isSubscription + "&isUpdate=" + isUpdate;
	}

	private List<String> SubscriptionRequests()
	{
		// If 10 requests were logged at setup and 14 now, the sublist holds the last four; only
		// subscription URLs among them are kept.
		List<String> requests = _backend.GetRequests();
		return requests.subList(_requestsBefore, requests.size()).stream()
				.filter(r -> r.startsWith(_SUBSCRIPTION_HOST + _SUBSCRIPTION)).collect(Collectors.toList());
	}

	/**
	 * The daily tab's switcher between the overview (child 0) and the detail (child 1).
	 */
	private static ViewAnimator DetailSwitcher(View view)
	{
		// A `ViewAnimator` is a `ViewGroup`, so the casts hold once the `instanceof` check passes.
		// The match needs at least two children, with a `DailyDetailView` at index 1.
		return (ViewAnimator) Find(view, v -> v instanceof ViewAnimator && ((ViewGroup) v).getChildCount() > 1 && ((ViewGroup) v).getChildAt(1) instanceof DailyDetailView);
	}
}
