package norvemex.Derivative.Mobile.App.Android.Dailys;

import static norvemex.Derivative.Mobile.App.Android.Dailys.FirstStartJobsTest.HOST;
import static norvemex.Derivative.Mobile.App.Android.Dailys.FirstStartJobsTest.UNDERLYINGS;
import static norvemex.Derivative.Mobile.App.Android.Dailys.FirstStartJobsTest.UNDERLYINGS_JSON;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.ClearStatics;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.FindAll;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StartedActivity;
import static norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.Switcher;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.List;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.RealtimeGroupDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer.DisclaimerCustomWebView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer.IntroPageIndicatorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer.IntroSetThemeView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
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
import org.robolectric.shadows.ShadowAlertDialog;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import stubs.backend.BackendServer;

/**
 * The intro that SplashScreenActivity shows on a first start
 * (accept or decline the disclaimer, choose the theme, build the first watchlist).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IntroJobsTest
{
	private static final String PRODUCTS = "mobile.products.example";

	/**
	 * No data directory is passed here, so the backend answers in these tests are the ones
	 * registered through Put in Reset and in the tests.
	 */
	@Rule
	public final StandIns _standIns = new StandIns(null);
	/**
	 * Read in a field initializer, so _standIns must stay declared above this field to be built
	 * first.
	 */
	private final BackendServer _backend = _standIns.Backend;

	/**
	 * Replaced by every StartFirstStart call; the tests always work with the most recently built
	 * splash.
	 */
	private ActivityController<SplashScreenActivity> _splash;
	/**
	 * Looked up again on each start, because a rebuilt splash has its own indicator view.
	 */
	private IntroPageIndicatorView _indicator;

	@After
	public void DisconnectStream()
	{
		// The stream manager is static, so a connection made by a MainActivity started in one test
		// would otherwise still be open in the next.
		QuoteStreamManager.Disconnect();
	}

	@Before
	public void Reset() throws Exception
	{
		// Registered before any splash is built, because a first start downloads the underlyings
		// as soon as the splash comes up.
		_backend.Put(HOST, UNDERLYINGS, UNDERLYINGS_JSON);
		// Clears the static cache of watchlist ids so ids saved by an earlier test do not show up
		// in this one.
		ClearStatics(RealtimeGroupDataManager.class, "_realtimeUnderlyingOverview");
		RealtimeGroupDataManager.IsWatchlistBeingLoaded = false;
		// The ThemeManager singleton keeps its current theme in a private field; nulling it by
		// reflection stops a theme applied by an earlier test from deciding what GetCurrentTheme
		// returns here.
		java.lang.reflect.Field theme = ThemeManager.class.getDeclaredField("_currentTheme");
		theme.setAccessible(true);
		theme.set(ThemeManager.GetInstance(), null);
	}

	/** A first start: the splash has downloaded the underlyings and shows the disclaimer page. */
	private void StartFirstStart() throws Exception
	{
		// setup() runs create, start and resume, so the splash begins its start work right away.
		_splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// The intro is only reachable once the switcher has moved from its first child to child 1,
		// after the underlyings have arrived.
		WaitFor(() -> Switcher(_splash.get()).getDisplayedChild() == 1);
		_indicator = (IntroPageIndicatorView) _splash.get().findViewById(R.id.introPageIndicatorView);
	}

	/**
	 * Finishes the disclaimer page load by hand: Robolectric's WebView records the URL but never
	 * loads it. Calling the client's onPageFinished is what enables the next ("accept") button, as
	 * the first test checks before and after.
	 */
	private void LoadDisclaimerPage()
	{
		WebView webView = Find(DisclaimerCustomWebView.class).get(0);
		assertEquals("file:///android_asset/disclaimer.html", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
	}

	/** A first start through the accepted disclaimer to the intro's underlying search, opened. */
	private void OpenIntroSearch() throws Exception
	{
		StartFirstStart();
		LoadDisclaimerPage();
		_indicator.GetButtonNext().performClick();
		_indicator.GetButtonNext().performClick();
		View searchBox = (View) _splash.get().findViewById(R.id.introUnderlyingInput).getParent();
		WaitFor(searchBox::isShown);
		searchBox.performClick();
	}

	private <T extends View> List<T> Find(Class<T> type)
	{
		// Searches the whole window's view tree, so views on every intro page are found, shown or
		// not; callers filter with isShown where that matters.
		return FindAll(_splash.get().getWindow().getDecorView(), type);
	}

	private View CurrentPage()
	{
		// Relies on the indicator's parent holding the pages' ViewAnimator as its second child.
		ViewAnimator animator = (ViewAnimator) ((ViewGroup) _indicator.getParent()).getChildAt(1);
		return animator.getCurrentView();
	}

	private Button FindButton(int textId)
	{
		// Matched by text rather than id; contentEquals compares with the CharSequence that
		// getText returns. Only shown buttons count, so a hidden button with the same text on
		// another page is skipped.
		String text = _splash.get().getString(textId);
		for (Button button : Find(Button.class))
		{
			if (button.isShown() && text.contentEquals(button.getText()))
			{
				return button;
			}
		}
		// Failing here rather than returning null makes a missing button fail the test with its
		// text.
		throw new AssertionError("no button " + text);
	}

	private TextView ShownText(String text)
	{
		// Returns null when no shown text matches, which is what the WaitFor conditions poll on.
		return Find(TextView.class).stream().filter(t -> t.isShown() && text.contentEquals(t.getText())).findFirst().orElse(null);
	}

	/**
	 * The clickable theme view is tagged with the enum's ordinal, an Integer. findViewWithTag
	 * compares with equals, so this finds a different view than ThemeBox does.
	 */
	private static void ChooseTheme(View page, ThemeEnum theme)
	{
		page.findViewWithTag(theme.ordinal()).performClick();
	}

	/**
	 * The checkbox is tagged with the enum constant itself, not with its ordinal.
	 */
	private static CheckBox ThemeBox(View page, ThemeEnum theme)
	{
		return (CheckBox) page.findViewWithTag(theme);
	}

	@Test
	public void AcceptingTheDisclaimerStoresBothFlagsAndTheIntroLeadsToTheMainScreen() throws Exception
	{
		StartFirstStart();
		// Next stays disabled until the disclaimer page has finished loading.
		assertFalse(_indicator.GetButtonNext().isEnabled());
		LoadDisclaimerPage();
		assertTrue(_indicator.GetButtonNext().isEnabled());

		// One click stores both disclaimer flags and moves to the theme page.
		_indicator.GetButtonNext().performClick();
		assertTrue(DictionaryStorageHelper.GetDisclaimerAccepted(_splash.get()));
		assertTrue(DictionaryStorageHelper.GetNewDisclaimerAccepted(_splash.get()));
		assertTrue(CurrentPage() instanceof IntroSetThemeView);

		ChooseTheme(CurrentPage(), ThemeEnum.Light);
		// The chosen theme is stored as soon as it is tapped, before the intro is left.
		assertEquals(ThemeEnum.Light, ThemeManager.GetConfiguredTheme(_splash.get()));
		_indicator.GetButtonNext().performClick();
		_indicator.GetButtonNext().performClick();
		// After two more clicks the indicator stands on index 3, the fourth page, counted from 0.
		assertEquals(3, _indicator.GetSelectedIndex());
		assertTrue(DictionaryStorageHelper.IsFirstUseAfterIntro(_splash.get()));

		FindButton(R.string.let_go).performClick();
		Intent main = StartedActivity(_splash.get());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(DictionaryStorageHelper.GetIntroThemeSelected(_splash.get()));
		// The captured intent is started for real to check that MainActivity applies the stored
		// Light theme.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertEquals(ThemeEnum.Light, ThemeManager.GetInstance().GetCurrentTheme());
	}

	@Test
	public void DisclaimerPageRules() throws Exception
	{
		StartFirstStart();
		// a page that fails to load keeps "accept" disabled and shows the error
		DisclaimerCustomWebView webView = Find(DisclaimerCustomWebView.class).get(0);
		// An error reported before the page finishes keeps next disabled even though
		// onPageFinished follows, and leaves the web view invisible.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "file:///android_asset/disclaimer.html");
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/disclaimer.html");
		assertFalse(_indicator.GetButtonNext().isEnabled());
		assertEquals(View.INVISIBLE, webView.getVisibility());

		// coming back to the disclaimer page withdraws the acceptance and the watchlist ids
		LoadDisclaimerPage();
		_indicator.GetButtonNext().performClick();
		// Ids are stored after the acceptance so the back press below can be seen clearing them.
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(_splash.get(), "200");
		// Calls onKeyDown directly; on the second page this goes back one page instead of leaving
		// the splash.
		_splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, _indicator.GetSelectedIndex());
		assertFalse(DictionaryStorageHelper.GetDisclaimerAccepted(_splash.get()));
		assertEquals("", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(_splash.get()));
	}

	@Test
	public void OnlyTheNewDisclaimerPendingShowsOnePageAndAcceptingOpensTheMainScreen() throws Exception
	{
		StartFirstStart();
		// Only the old disclaimer and the theme choice are stored, so the next start has just the
		// new disclaimer pending.
		DictionaryStorageHelper.SaveDisclaimerAccepted(_splash.get());
		DictionaryStorageHelper.SetIntroThemeSelected(_splash.get());
		// A second splash is built on top of the stored flags; from here on _splash and _indicator
		// refer to it.
		StartFirstStart();
		// With only one item pending the indicator has a single page, and accepting it leads
		// straight to MainActivity.
		assertEquals(1, _indicator.GetNumberOfPage());
		LoadDisclaimerPage();
		_indicator.GetButtonNext().performClick();
		assertTrue(DictionaryStorageHelper.GetNewDisclaimerAccepted(_splash.get()));
		assertEquals(MainActivity.class.getName(), StartedActivity(_splash.get()).getComponent().getClassName());
	}

	@Test
	public void DecliningOpensTheDialogWhereCancelStaysAndCloseAppFinishes() throws Exception
	{
		StartFirstStart();
		LoadDisclaimerPage();
		// On the disclaimer page the previous button declines and opens the confirmation dialog.
		_indicator.GetButtonPrevious().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(_splash.get().getString(R.string.disclaimer_decline_text), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the posted dismissal run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(_splash.get().isFinishing());

		_indicator.GetButtonPrevious().performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button closes the app: the splash finishes, nothing is accepted and no
		// activity is started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(_splash.get().isFinishing());
		assertFalse(DictionaryStorageHelper.GetDisclaimerAccepted(_splash.get()));
		assertNull(shadowOf(_splash.get()).getNextStartedActivity());
	}

	@Test
	public void BackOnTheFirstDisclaimerPageLeavesTheSplashAndDropsTheSavedWatchlist() throws Exception
	{
		StartFirstStart();
		LoadDisclaimerPage();
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(_splash.get(), "200");
		// Both down and up are dispatched, as a real key press would be; on the first page no
		// dialog appears and the splash finishes.
		_splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		_splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(_splash.get().isFinishing());
		// The stored ids are checked only after the lifecycle has reached destroy.
		_splash.pause().stop().destroy();
		assertEquals("", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(_splash.get()));
	}

	@Test
	public void ThemeChosenAtFirstStartIsStoredAndAppliedThenTheMainScreenOpens() throws Exception
	{
		StartFirstStart();
		// Both disclaimers accepted but no theme chosen, so the rebuilt splash's intro opens on
		// the theme page.
		DictionaryStorageHelper.SaveDisclaimerAccepted(_splash.get());
		DictionaryStorageHelper.SetNewDisclaimerAccepted(_splash.get(), true);
		_splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		WaitFor(() -> Switcher(_splash.get()).getDisplayedChild() == 1);
		IntroSetThemeView themeView = Find(IntroSetThemeView.class).get(0);
		assertTrue(themeView.isShown());

		ChooseTheme(themeView, ThemeEnum.Dark);
		// Choosing Dark leaves the Light box unchecked.
		assertFalse(ThemeBox(themeView, ThemeEnum.Light).isChecked());
		assertEquals(ThemeEnum.Dark, ThemeManager.GetConfiguredTheme(_splash.get()));

		FindButton(R.string.let_go).performClick();
		Intent main = StartedActivity(_splash.get());
		assertTrue(DictionaryStorageHelper.GetIntroThemeSelected(_splash.get()));
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertEquals(ThemeEnum.Dark, ThemeManager.GetInstance().GetCurrentTheme());
	}

	@Test
	public void FirstWatchlistFromTheIntroIsOnTheRealtimeTab() throws Exception
	{
		// The answer is registered for the exact six-character query typed later; the product it
		// describes has ISIN DE000NX0AA11 and WKN NX0AA1.
		_backend.Put(PRODUCTS, "/DE/Handler/MobileProductSearch.ashx?searchType=4&query=NX0AA1", "{\"p1\":{\"wkn\":\"NX0AA1\",\"isin\":\"DE000NX0AA11\","
				+ "\"bid\":\"7,50\",\"ask\":\"7,51\",\"da\":\"QUOTES\",\"pr\":\"DE000NX0AA11\",\"dti\":\"3\",\"dtn\":\"Turbo Long\",\"omd\":[],\"fui\":100}}");
		OpenIntroSearch();

		EditText edit = Find(EditText.class).get(0);
		// Two letters start an underlying search; the list must show exactly one result before it
		// is clicked.
		edit.setText("Si");
		ListView list = Find(ListView.class).stream().filter(View::isShown).findFirst().get();
		WaitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Picking a result adds the underlying and empties the input for the next search.
		assertEquals("", edit.getText().toString());

		// Six characters are looked up as a product. The test waits for the request in the log,
		// then for the result text built from the underlying name, the WKN and the type name.
		edit.setText("NX0AA1");
		WaitFor(() -> _backend.GetRequests().contains(PRODUCTS + "/DE/Handler/MobileProductSearch.ashx?searchType=4&query=NX0AA1"));
		WaitFor(() -> ShownText("Product found: DAX NX0AA1 Turbo Long") != null);
		ShownText("Product found: DAX NX0AA1 Turbo Long").performClick();
		assertEquals("NX0AA1", WatchlistDataManager.GetDerivativeByISIN(_splash.get(), "DE000NX0AA11").GetWKN());

		// The logo view on the right side saves the watchlist.
		_splash.get().getWindow().getDecorView().findViewWithTag(ViewHelper.SIMPLE_LOGO_RIGHT_VIEW_TAG).performClick();
		// Saved as a comma-separated list: the underlying id first, then the product's ISIN, in
		// the order they were added.
		assertEquals("200,DE000NX0AA11", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(_splash.get()));
		FindButton(R.string.let_go).performClick();
		Intent mainIntent = StartedActivity(_splash.get());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		// MainActivity loads the saved list asynchronously, so the test waits until both entries
		// are there before checking their order.
		WaitFor(() -> RealtimeGroupDataManager.GetRealtimeWatchlist() != null && RealtimeGroupDataManager.GetRealtimeWatchlist().size() == 2);
		assertEquals(200, RealtimeGroupDataManager.GetRealtimeWatchlist().get(0).GetUnderlying().GetID());
		assertEquals("DE000NX0AA11", RealtimeGroupDataManager.GetRealtimeWatchlist().get(1).GetDerivative().GetISIN());
		assertEquals("Realtime", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		WaitFor(() ->
		{
			List<String> shown = Texts(main.getWindow().getDecorView());
			// Both the underlying's name and a row containing the WKN must appear on the main
			// screen.
			return shown.contains("Siemens") && shown.stream().anyMatch(t -> t.contains("NX0AA1"));
		});
	}

	@Test
	public void SearchRules() throws Exception
	{
		// An empty answer stands for a product search that finds nothing.
		_backend.Put(PRODUCTS, "/DE/Handler/MobileProductSearch.ashx?searchType=4&query=ZZZZZZ", "{}");
		OpenIntroSearch();
		EditText edit = Find(EditText.class).get(0);
		ListView results = Find(ListView.class).get(0);

		// one letter does not search, two do
		edit.setText("s");
		// One letter leaves the result list hidden.
		assertFalse(results.isShown());
		edit.setText("ZZZZZZ");
		assertTrue(results.isShown());
		// six characters without an underlying are looked up as a product; none is found, nothing is added
		WaitFor(() -> ShownText(_splash.get().getString(R.string.product_directsearch_no_product_found)) != null);
		assertNull(WatchlistDataManager.GetDerivativeByISIN(_splash.get(), "ZZZZZZ"));
		// Saving with nothing added stores an empty list of ids.
		_splash.get().getWindow().getDecorView().findViewWithTag(ViewHelper.SIMPLE_LOGO_RIGHT_VIEW_TAG).performClick();
		assertEquals("", DictionaryStorageHelper.GetRealtimeUnderlyingOverview(_splash.get()));
	}
}
