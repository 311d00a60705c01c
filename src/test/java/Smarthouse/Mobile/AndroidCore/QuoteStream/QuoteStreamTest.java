/*
 * These tests follow a price from a local push server to the screen. The server publishes field
 * maps for one feed id, the app's subscription machinery delivers them, and a PushTextView bound
 * to that feed shows the formatted price. SetUp starts the server, binds the view to the feed with
 * a listener that records quote times, and registers an underlying under a shared key. TearDown
 * removes that key, disconnects the manager and stops the server, so each test starts from a fresh
 * connection. Delivery is asynchronous, so every check runs the main looper through AssertShown or
 * IdleFor.
 */
package Smarthouse.Mobile.AndroidCore.QuoteStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.push.PushServer;

/**
 * Prices published to the push server stand-in (on http://push.quotes.example, as the app is
 * configured) reach a PushTextView through the app's own subscription path.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteStreamTest
{
	private static final String _KEY = "Underlying";
	private static final String _FEED = "DE0008469008";

	private PushServer _server;
	private PushTextView _view;
	/**
	 * Holds the quoteTime of each listener call; JUnit creates a new test instance per test, so
	 * the list starts empty each time.
	 */
	private final List<Long> _quoteTimes = new ArrayList<Long>();

	@Before
	public void SetUp() throws Exception
	{
		_server = new PushServer();
		_server.Start();

		_view = new PushTextView(RuntimeEnvironment.getApplication());
		_view.SetInstrument(new QuoteStreamInstrument(_FEED));
		_view.SetDataIndex(0);
		_view.AddChangeListener((feedID, oldValue, newValue, quoteTime) -> _quoteTimes.add(quoteTime));

		Underlying underlying = new Underlying();
		underlying.SetRealtimeIdentifier(_FEED);
		underlying.SetRealtimeAdatper("QUOTE_ADAPTER");
		underlying.SetRealtimeSchema("last");
		// Registering under _KEY creates the subscriptions that TearDown and the tests later
		// remove by the same key.
		QuoteStreamHelper.RegisterSingleUnderlying(_KEY, underlying);
	}

	@After
	public void TearDown()
	{
		QuoteStreamManager.RemoveSubscriptions(_KEY);
		QuoteStreamManager.Disconnect();
		_server.Stop();
	}

	@Test
	public void PublishedPriceReachesTheViewUntilUnsubscribed() throws Exception
	{
		_server.Publish(_FEED, Map.of("last", "1234.5", "quotetime", "2025-03-15 14:03:27"));
		AssertShown("1234.5");
		_server.Publish(_FEED, Map.of("last", "1240.25", "quotetime", "2025-03-15 14:03:28"));
		AssertShown("1240.25");
		// Only the second update is expected in the list, and its quotetime string is read as UTC
		// epoch milliseconds.
		assertEquals(List.of(LocalDateTime.of(2025, 3, 15, 14, 3, 28).toInstant(ZoneOffset.UTC).toEpochMilli()), _quoteTimes);

		// Once the key is removed, the later 999 must not appear; IdleFor gives it 1.5 s to
		// arrive, and the text must still be the formatted 1240.25.
		QuoteStreamManager.RemoveSubscriptions(_KEY);
		_server.Publish(_FEED, Map.of("last", "999"));
		IdleFor(1500);
		assertEquals(Format("1240.25"), _view.getText().toString());
	}

	@Test
	public void PricesComeAgainAfterTheServerWentDown() throws Exception
	{
		_server.Publish(_FEED, Map.of("last", "1234.5"));
		AssertShown("1234.5");

		// A new server instance replaces the stopped one, so prices only come back if the manager
		// reconnects on its own, which Connected then confirms.
		_server.Stop();
		_server = new PushServer();
		_server.Start();
		_server.Publish(_FEED, Map.of("last", "1250"));

		AssertShown("1250");
		assertTrue(QuoteStreamManager.Connected);
	}

	@Test
	public void AnInstrumentWithoutFeedIdLeavesTheNextOneItsPrices() throws Exception
	{
		// This drops the SetUp subscription, so only the list built below can deliver prices.
		QuoteStreamManager.RemoveSubscriptions(_KEY);
		List<QuoteStreamInstrument> instruments = new ArrayList<QuoteStreamInstrument>();
		// The empty feed id comes first, so the test shows that it does not keep the real feed
		// behind it from being subscribed.
		for (String feed : new String[] { "", _FEED })
		{
			QuoteStreamInstrument instrument = new QuoteStreamInstrument(feed);
			instrument.SetDataAdapter("QUOTE_ADAPTER");
			instrument.SetSchema("last");
			instruments.add(instrument);
		}
		for (QuoteStreamSubscription subscription : QuoteStreamManager.CreateSubscriptionList(instruments))
		{
			QuoteStreamManager.AddSubscription(_KEY, subscription);
		}

		_server.Publish(_FEED, Map.of("last", "1234.5"));
		AssertShown("1234.5");
	}

	@Test
	public void ADetachedViewTakesNoPricesUntilAttachedAgain() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		frame.addView(_view);
		_server.Publish(_FEED, Map.of("last", "1234.5"));
		AssertShown("1234.5");

		// Taking the view out of its window detaches it, and the price published meanwhile must
		// not be shown; adding it back must resume updates.
		frame.removeView(_view);
		_server.Publish(_FEED, Map.of("last", "1240.25"));
		IdleFor(1500);
		assertEquals(Format("1234.5"), _view.getText().toString());

		frame.addView(_view);
		_server.Publish(_FEED, Map.of("last", "1250"));
		AssertShown("1250");
	}

	/**
	 * Polls in 20 ms steps for up to 15 s, then asserts once more, so a timeout fails with the
	 * expected and actual text.
	 */
	private void AssertShown(String price) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (!Format(price).equals(_view.getText().toString()) && System.currentTimeMillis() < end)
		{
			IdleFor(20);
		}
		assertEquals(Format(price), _view.getText().toString());
	}

	private static void IdleFor(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		// The do-while drains the looper at least once even for zero millis; the sleep gives
		// background delivery threads time to post.
		do
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		while (System.currentTimeMillis() < end);
	}

	private static String Format(String price)
	{
		// BigDecimal keeps the decimal string exact, and the pattern pads to two places with the
		// default locale's separators, e.g. "1234.5" becomes 1,234.50 in an English locale.
		return new DecimalFormat("#,##0.00").format(new BigDecimal(price));
	}
}
