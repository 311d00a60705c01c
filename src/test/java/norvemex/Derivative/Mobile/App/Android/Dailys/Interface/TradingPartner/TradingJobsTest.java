/*
 * Robolectric tests that tap the buy or sell button of one product search result row and check
 * where it leads: the trading partner screen, a partner's web link, its app, or an install offer.
 * ShowResultRow must run first, because it starts MainActivity from the splash and builds the row
 * that Tap clicks. Tap returns the partner screen only when that screen was started; otherwise it
 * leaves the started intent queued for the test to read. SavePartners writes two partners straight
 * into the database, so the stored list is fresh and no partner download is needed. The default
 * broker and the do-not-ask flag are kept in DictionaryStorageHelper and are read back through it.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.TradingPartner;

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

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradingPartnerDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DatabaseOpenHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BrokerImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductDetailOverview;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;
import norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/**
 * Trading a product from a product search result row (buy or sell), with and
 * without a default broker, against the backend stand-in (partners and logos of stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public class TradingJobsTest
{
	/**
	 * Partner names as the grid lists them and as the default broker is stored; SavePartners gives
	 * DIREKTBANK sort order 1 and MUSTER sort order 2, and the first test expects the same order
	 * from the backend data.
	 */
	private static final String MUSTER = "Muster Broker";
	private static final String DIREKTBANK = "Beispiel Direktbank";

	/**
	 * The backend answers come from stubs/data for each test, and _backend records every request,
	 * so tests can check whether the partner handler was called.
	 */
	@Rule
	public final StandIns _standIns = new StandIns(Paths.get("stubs", "data"));
	private final BackendServer _backend = _standIns.Backend;

	private MainActivity _main;
	private ProductDetailOverview _row;

	@Before
	public void SetUp() throws Exception
	{
		// A logo request of an earlier test whose answer was never delivered would hold its URL in
		// the shared image loader, as no process outlives its looper on a device.
		ReflectionHelpers.setStaticField(RequestQueueManager.class, "_instance", null);
		// Every test starts from the splash, so the start flags are cleared and the disclaimer and
		// theme are settled before any activity is built.
		ResetStartFlags();
		AcceptDisclaimersAndTheme();
	}

	@Test
	public void WithoutDefaultBrokerThePartnerIsPickedSetAsDefaultAndItsAppOpens() throws Exception
	{
		// Registering MUSTER's order screen makes its app link resolve, so picking MUSTER opens
		// the app; without it, the second test gets an install dialog instead.
		InstallBrokerApp();
		ShowResultRow();
		TradingPartnerActivity partners = Tap(TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
		GridView grid = Grid(partners);
		// Waits until both cells are laid out and MUSTER's BrokerImageView, at grid position 1,
		// has switched to its child index 1.
		WaitFor(() -> grid.getChildCount() == 2 && ((BrokerImageView) Find(grid.getChildAt(1), v -> v instanceof BrokerImageView)).getDisplayedChild() == 1);
		BrokerImageView direktbank = (BrokerImageView) Find(grid.getChildAt(0), v -> v instanceof BrokerImageView);
		WaitFor(() -> AllTexts(direktbank).contains(DIREKTBANK));
		// The names come back with DIREKTBANK first, which is why grid positions 0 and 1 stand for
		// DIREKTBANK and MUSTER below.
		assertEquals(TradingPartnerDataManager.GetTradingPartnerNames(partners), List.of(DIREKTBANK, MUSTER));

		// With no default broker, picking a partner shows a prompt; its set-as-default control is
		// found as the clickable view whose texts include set_as_default_broker.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		View setAsDefault = Find(partners.getWindow().getDecorView(), v -> AllTexts(v).contains(partners.getString(R.string.set_as_default_broker)) && v.isClickable());
		setAsDefault.performClick();
		assertEquals(MUSTER, DictionaryStorageHelper.GetDefaultBroker(partners));
		// The app intent targets the registered order activity, and its data carries the row's
		// ISIN DE000NX0ZZ99; the partner screen then finishes.
		Intent app = shadowOf(partners).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.broker", "com.example.broker.OrderActivity"), app.getComponent());
		assertEquals("broker://order/DE000NX0ZZ99", app.getDataString());
		assertTrue(partners.isFinishing());
	}

	@Test
	public void WithDefaultBrokerTheLinkOrInstallOfferOpensAtOnce() throws Exception
	{
		ShowResultRow();
		SavePartners();
		// DIREKTBANK is the default, so sell skips the partner screen and opens its sell link,
		// with ##ISIN## replaced, giving ...sell?isin=DE000NX0ZZ99; the WaitFor covers the start
		// not happening within Tap's idle.
		DictionaryStorageHelper.SetDefaultBroker(_main, DIREKTBANK);
		Tap(TradersBoxEnumAndConstant.TradingPartnerType.Seller);
		WaitFor(() -> shadowOf(_main).peekNextStartedActivity() != null);
		assertEquals("https://www.product-portal.example/trade/sell?isin=DE000NX0ZZ99", shadowOf(_main).getNextStartedActivity().getDataString());

		DictionaryStorageHelper.SetDefaultBroker(_main, MUSTER);
		Tap(TradersBoxEnumAndConstant.TradingPartnerType.Seller);
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle(100);
		assertEquals("market://details?id=com.example.broker", shadowOf(_main).getNextStartedActivity().getDataString());

		// A default name that matches no saved partner opens the partner screen, and the stored
		// default is cleared to "" (unlike the null of a default never set); the intent also
		// carries the WKN.
		DictionaryStorageHelper.SetDefaultBroker(_main, "Gone Broker");
		TradingPartnerActivity partners = Tap(TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
		assertEquals("", DictionaryStorageHelper.GetDefaultBroker(_main));
		assertEquals("NX0ZZ9", partners.getIntent().getStringExtra("WKN"));
	}

	@Test
	public void NotNowWithDoNotAskAgainOpensTheWebLinkAndLaterPicksOpenDirectly() throws Exception
	{
		ShowResultRow();
		SavePartners();
		TradingPartnerActivity partners = Tap(TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
		GridView grid = Grid(partners);
		WaitFor(() -> grid.getChildCount() == 2);
		// The partners saved just before are not due, so opening the screen sends no request to
		// the partner handler.
		assertFalse(_backend.GetRequests().toString().contains("TradingPartner.ashx"));

		// Ticking the prompt's checkbox and pressing not_now opens DIREKTBANK's buy link, sets
		// do-not-ask and keeps the default unset; the partner screen stays open for a second pick.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		((CheckBox) Find(partners.getWindow().getDecorView(), v -> v instanceof CheckBox)).setChecked(true);
		Find(partners.getWindow().getDecorView(), v -> v instanceof TextView && partners.getString(R.string.not_now).equals(((TextView) v).getText().toString())).performClick();
		assertEquals("https://www.product-portal.example/trade/buy?isin=DE000NX0ZZ99", shadowOf(partners).getNextStartedActivity().getDataString());
		assertEquals(null, DictionaryStorageHelper.GetDefaultBroker(partners));
		assertTrue(DictionaryStorageHelper.GetBrokerDoNotAsk(partners));
		assertFalse(partners.isFinishing());

		// With do-not-ask set, no default prompt appears for MUSTER; its app is not registered,
		// and the neutral button of the dialog shown opens its buy link with ##WKN## replaced,
		// giving wkn=NX0ZZ9.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Idle(100);
		assertEquals("https://www.product-portal.example/broker/order?wkn=NX0ZZ9", shadowOf(partners).getNextStartedActivity().getDataString());
	}

	@Test
	public void StoredPartnersThatAreDueAreFetchedAgain() throws Exception
	{
		ShowResultRow();
		SavePartners();
		DatabaseOpenHelper database = new DatabaseOpenHelper(_main);
		ContentValues old = new ContentValues();
		// Setting updatetime to 0 on every stored row makes the partners due, so opening the
		// partner screen fetches them again; the WaitFor ends once the new data is saved and no
		// update is due.
		old.put("updatetime", 0L);
		database.Update("tradingpartner", old, null, null);
		// The helper is closed before Tap so the app's own database work runs without this
		// connection open.
		database.close();
		Tap(TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
		WaitFor(() -> !TradingPartnerDataManager.ShouldUpdateTradingPartner(_main));
		assertTrue(_backend.GetRequests().contains("www.quotes-backend.example/DE/Handler/TradingPartner.ashx"));
	}

	/**
	 * The app started from the splash, and a result row of the product search for a tradeable
	 * (non-PDI) product, as the search shows it.
	 */
	void ShowResultRow() throws Exception
	{
		// The row is built straight on MainActivity rather than through the search; the product
		// has ISIN DE000NX0ZZ99 and WKN NX0ZZ9, which the link checks expect after placeholder
		// replacement.
		_main = StartFromSplash(new Intent(), 0).get();
		Derivative product = new Derivative();
		product.SetISIN("DE000NX0ZZ99");
		product.SetWKN("NX0ZZ9");
		product.SetDerivativeTypeName("Turbo Long");
		product.SetBid(new BigDecimal("7.50"));
		product.SetAsk(new BigDecimal("7.51"));
		// The row is built with the trade buttons shown; Tap finds each by its TradingPartnerType
		// tag.
		product.SetShowTradeButton(true);
		_row = new ProductDetailOverview(_main, product);
		// Activities started during startup are dropped, so that Tap's peek sees only what the
		// click started.
		shadowOf(_main).clearNextStartedActivities();
	}

	/**
	 * Taps buy or sell in the row; returns the partner screen if one was started.
	 */
	TradingPartnerActivity Tap(TradersBoxEnumAndConstant.TradingPartnerType type) throws Exception
	{
		_row.findViewWithTag(type).performClick();
		// Gives the click's work time to run before the started intent is read.
		Idle(200);
		Intent next = shadowOf(_main).peekNextStartedActivity();
		// Returns null without taking the intent off the queue, so a test can still read the link,
		// app or store intent that was started instead.
		if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(TradingPartnerActivity.class.getName()))
		{
			return null;
		}
		shadowOf(_main).getNextStartedActivity();
		assertEquals(type.toString(), next.getStringExtra("TradingPartnerType"));
		assertEquals("DE000NX0ZZ99", next.getStringExtra("ISIN"));
		// The partner screen is built from the same intent and run up to visible, so it reads the
		// TradingPartnerType, ISIN and WKN extras as the app passes them.
		return Robolectric.buildActivity(TradingPartnerActivity.class, next).setup().get();
	}

	static void SavePartners() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner> list = new ArrayList<>();
		// Per partner: name, buy link, sell link, app link JSON, store link. DIREKTBANK has "{}"
		// as app link and no store link, while MUSTER has no sell link.
		for (String[] p : new String[][] {
			{ DIREKTBANK, "https://www.product-portal.example/trade/buy?isin=##ISIN##", "https://www.product-portal.example/trade/sell?isin=##ISIN##", "{}", "" },
			{ MUSTER, "https://www.product-portal.example/broker/order?wkn=##WKN##", "",
				"{\"package_name\":\"com.example.broker\",\"class_name\":\"com.example.broker.OrderActivity\",\"data\":\"broker://order/##ISIN##\"}",
				"https://play.google.com/store/apps/details?id=com.example.broker" } })
		{
			norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner partner = new norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner();
			partner.SetName(p[0]);
			partner.SetExternalLinkBuy(p[1]);
			partner.SetExternalLinkSell(p[2]);
			partner.SetAppLinkBuy(p[3]);
			partner.SetAppStoreLink(p[4]);
			partner.SetActive(true);
			// List order becomes sort order 1 and 2, both current and original.
			partner.SetSortingOrder(list.size() + 1);
			partner.SetOriginalSortingOrder(list.size() + 1);
			list.add(partner);
		}
		TradingPartnerDataManager.SaveUpdateToDatabase(context, list);
	}

	/**
	 * The partner's app on the device: its order screen answers the VIEW intent.
	 */
	static void InstallBrokerApp()
	{
		ComponentName order = new ComponentName("com.example.broker", "com.example.broker.OrderActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(order);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("broker");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(order, filter);
	}

	static GridView Grid(TradingPartnerActivity activity)
	{
		// The partner screen has one GridView, found as the first one in its decor view.
		return (GridView) Find(activity.getWindow().getDecorView(), v -> v instanceof GridView);
	}
}
