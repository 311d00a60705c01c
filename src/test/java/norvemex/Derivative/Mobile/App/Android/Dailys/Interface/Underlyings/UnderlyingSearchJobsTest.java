/*
 * These tests drive UnderlyingSearchActivity from a real app start. In SetUp, static start flags
 * are reset, the disclaimers and theme are accepted, and MainActivity comes up from the splash
 * while the StandIns rule serves backend data from stubs/data. Each test opens the search, either
 * by clicking the Logo's search button or through ViewHelper.StartUnderlyingSearchActivity, and
 * builds the activity from the intent that was captured. It then types into the first EditText and
 * waits for the result list or the product line. Outcomes are read from the result code and
 * intent, the static LastDerivative, the backend's request log and the analytics log.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings;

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

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.List;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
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
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendServer;

/**
 * The underlying and product search screen: from the splash start (accepted disclaimer,
 * chosen theme, underlyings of stubs/data downloaded) to the screen that opens the search.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UnderlyingSearchJobsTest
{
	/**
	 * Host and path prefix of the product lookup; tests join them with a query in _backend.Put to
	 * set the answer for that query.
	 */
	private static final String PRODUCTS = "mobile.products.example";
	private static final String LOOKUP = "/DE/Handler/MobileProductSearch.ashx?query=";

	@Rule
	public final StandIns _standIns = new StandIns(Paths.get("stubs", "data"));
	/**
	 * Taken from the rule, so Put and GetRequests act on the server that the rule runs.
	 */
	private final BackendServer _backend = _standIns.Backend;

	private ActivityController<MainActivity> _main;

	@Before
	public void SetUp() throws Exception
	{
		ResetStartFlags();
		// LastDerivative is static and outlives a test, so it is cleared before a test can assert
		// on it.
		UnderlyingSearchActivity.LastDerivative = null;
		AcceptDisclaimersAndTheme();
		_main = StartFromSplash(new Intent());
	}

	@Test
	public void UnderlyingPickedInTheSearchGoesBackToTheRealtimeTab() throws Exception
	{
		assertEquals("Realtime", ((FragmentTabHost) _main.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
		View realtime = _main.get().getSupportFragmentManager().findFragmentByTag("Realtime").getView();
		Logo logo = FindAll(realtime, Logo.class).get(0);
		// The search button is a private field of Logo and is read by reflection, so renaming that
		// field breaks this test.
		java.lang.reflect.Field search = Logo.class.getDeclaredField("_buttonSearch");
		search.setAccessible(true);
		((View) search.get(logo)).performClick();
		// Robolectric does not launch started activities, so the intent is peeked and the search
		// screen is built from it by hand.
		Intent request = shadowOf(_main.get()).peekNextStartedActivityForResult().intent;
		// The caller travels as the ordinal of the UnderlyingSearchCaller value.
		assertEquals(UnderlyingSearchCaller.Realtime.ordinal(), request.getIntExtra("CallerId", -1));

		ActivityController<UnderlyingSearchActivity> screen = Robolectric.buildActivity(UnderlyingSearchActivity.class, request).setup();
		Type(screen.get(), "Si");
		ListView list = ResultList(screen.get());
		// The count must match the laid-out children, so that getChildAt(0) exists before the
		// click.
		WaitFor(() -> list.isShown() && list.getCount() == 1 && list.getChildCount() == 1);
		assertTrue(Texts(list).toString(), Texts(list).contains("Siemens"));
		list.performItemClick(list.getChildAt(0), 0, 0);

		assertTrue(screen.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		Intent result = shadowOf(screen.get()).getResultIntent();
		// what the Realtime tab reads back (its watchlist handling is RealtimeJobsTest's)
		assertEquals(200, result.getLongExtra("UnderlyingID", 0));
		assertEquals("Siemens", result.getStringExtra("UnderlyingName"));
		assertEquals("SIE", result.getStringExtra("RealtimeIdentifier"));
		// The double is compared within 1e-9 instead of exactly.
		assertEquals(176.42, result.getDoubleExtra("Price", 0), 1e-9);
	}

	@Test
	public void WknWithNoUnderlyingIsLookedUpAsAProductAndTheProductIsHandedBack() throws Exception
	{
		ActivityController<UnderlyingSearchActivity> screen = OpenSearch(UnderlyingSearchCaller.Realtime);
		// No underlying matches this WKN, so the screen falls back to a product lookup, seen in
		// the backend log as a searchType=4 request.
		Type(screen.get(), "NX0AA1");
		TextView product = ProductText(screen.get());
		WaitFor(product::isShown);
		assertTrue(product.getText().toString(), product.getText().toString().contains("NX0AA1"));
		assertTrue(_backend.GetRequests().toString(), _backend.GetRequests().toString().contains("MobileProductSearch.ashx?searchType=4&query=NX0AA1"));

		product.performClick();
		assertTrue(screen.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		// The result intent is null because the product is handed back through the static
		// LastDerivative.
		assertNull(shadowOf(screen.get()).getResultIntent());
		assertEquals("DE000NX0AA11", UnderlyingSearchActivity.LastDerivative.GetISIN());
		assertEquals("DAX", UnderlyingSearchActivity.LastDerivative.GetUnderlying().GetFullName().toString());
	}

	@Test
	public void ProductSearchListsRecentAndTopRankedBeforeTypingAndOnlyItsUnderlyings() throws Exception
	{
		// Marks underlying 201 as recently searched before the screen opens, so it can appear in
		// the recent section.
		DictionaryStorageHelper.AddLastSearchUnderlyingID(_main.get(), 201);
		ActivityController<UnderlyingSearchActivity> screen = OpenSearch(UnderlyingSearchCaller.ProductSearch);
		// The second ListView is the recent and top-ranked section; the first is the result list
		// that ResultList returns.
		ListView recent = (ListView) FindAll(screen.get().getWindow().getDecorView(), ListView.class).get(1);
		WaitFor(() -> recent.isShown() && recent.getCount() == 6);
		List<String> names = Texts(recent);
		// the DAX first, then the recently searched ones, then the top ranked
		assertEquals(List.of("DAX", "Allianz"), names.subList(0, 2));
		assertFalse(names.toString(), names.contains("EUR/CHF"));

		// typing hides the section; the realtime-only EUR/CHF is not offered to the product search
		Type(screen.get(), "euro");
		ListView list = ResultList(screen.get());
		WaitFor(() -> list.isShown() && list.getChildCount() == 1);
		assertFalse(recent.isShown());
		assertEquals(List.of("EUR/USD"), Texts(list));
		// Clearing the query must bring the section back.
		Type(screen.get(), "");
		assertTrue(recent.isShown());
	}

	@Test
	public void SearchNeedsTwoLettersOrACurrencySignMatchesKeywordsAndRefusesSpecialCharacters() throws Exception
	{
		ActivityController<UnderlyingSearchActivity> screen = OpenSearch(UnderlyingSearchCaller.Realtime);
		ListView list = ResultList(screen.get());
		// One letter is below the two-letter minimum; Idle(200) gives any delayed search time to
		// run before the list is checked.
		Type(screen.get(), "S");
		Idle(200);
		assertFalse(list.isShown());

		// keywords: "franken" is only in EUR/CHF's keywords, a realtime-only underlying
		Type(screen.get(), "franken");
		WaitFor(() -> list.isShown() && list.getChildCount() == 1);
		assertEquals(List.of("EUR/CHF"), Texts(list));

		// append inserts piece by piece so the input filter sees each insert: "a%b" is dropped
		// whole, not just its %, while "&" is let through.
		EditText edit = FindAll(screen.get().getWindow().getDecorView(), EditText.class).get(0);
		edit.setText("");
		edit.append("Si");
		edit.append("#");
		edit.append("a%b");
		assertEquals("Si", edit.getText().toString());
		edit.append("&");
		assertEquals("Si&", edit.getText().toString());
	}

	@Test
	public void NoProductFoundFromRealtimeOffersAReportByMail() throws Exception
	{
		// An empty JSON object for this query stands for no product found.
		_backend.Put(PRODUCTS, LOOKUP + "XX9999&searchType=4", "{}");
		ActivityController<UnderlyingSearchActivity> screen = OpenSearch(UnderlyingSearchCaller.Realtime);
		Type(screen.get(), "XX9999");
		// The first Button in the window is the report button, hidden until the lookup ends empty.
		Button report = FindAll(screen.get().getWindow().getDecorView(), Button.class).get(0);
		WaitFor(report::isShown);
		assertEquals(screen.get().getString(R.string.report), report.getText().toString());
		assertTrue(Texts(screen.get().getWindow().getDecorView()).contains(screen.get().getString(R.string.product_directsearch_no_product_found_with_report)));

		report.performClick();
		// The report opens a chooser whose EXTRA_INTENT is the SENDTO mailto intent, with the
		// query in its text.
		Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("XX9999"));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().anyMatch(l -> l.msg.contains("RealtimeProductSearch / NoResult / XX9999")));
		// Reporting must not close the search.
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void FailedLookupShowsNoInternetWithoutReport() throws Exception
	{
		// A 500 answer must lead to the no-internet text with the report button hidden, unlike the
		// empty answer above.
		_backend.Put(PRODUCTS, LOOKUP + "XX9999&searchType=4", 500, "error");
		ActivityController<UnderlyingSearchActivity> screen = OpenSearch(UnderlyingSearchCaller.Realtime);
		Type(screen.get(), "XX9999");
		View decor = screen.get().getWindow().getDecorView();
		WaitFor(() -> Texts(decor).contains(screen.get().getString(R.string.no_internet)));
		assertFalse(FindAll(decor, Button.class).get(0).isShown());
	}

	@Test
	public void BackInTheLogoBarCancelsTheSearch() throws Exception
	{
		ActivityController<UnderlyingSearchActivity> screen = OpenSearch(UnderlyingSearchCaller.Realtime);
		// The back control is found by its label; the click goes to its parent, which is what the
		// test treats as clickable.
		TextView back = FindAll(screen.get().getWindow().getDecorView(), TextView.class).stream()
				.filter(text -> screen.get().getString(R.string.back).equals(text.getText().toString())).findFirst().get();
		assertTrue(back.isShown());

		((View) back.getParent()).performClick();
		assertTrue(screen.get().isFinishing());
		// Leaving through back must give RESULT_CANCELED rather than RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
	}

	private ActivityController<UnderlyingSearchActivity> OpenSearch(UnderlyingSearchCaller caller)
	{
		ViewHelper.StartUnderlyingSearchActivity(_main.get(), 7, caller, false, "none");
		// get, not peek, takes the intent off the queue so it is not seen again.
		Intent request = shadowOf(_main.get()).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(UnderlyingSearchActivity.class, request).setup();
	}

	private static void Type(Activity screen, String text)
	{
		// setText triggers the text watchers just as typing would, which starts the search.
		FindAll(screen.getWindow().getDecorView(), EditText.class).get(0).setText(text);
	}

	private static ListView ResultList(Activity screen)
	{
		return FindAll(screen.getWindow().getDecorView(), ListView.class).get(0);
	}

	private static TextView ProductText(Activity screen)
	{
		ListView list = ResultList(screen);
		ViewGroup parent = (ViewGroup) list.getParent();
		// The product line is taken as the view right after the result list in the same parent, so
		// a layout change there breaks these tests.
		return (TextView) parent.getChildAt(parent.indexOfChild(list) + 1);
	}
}
