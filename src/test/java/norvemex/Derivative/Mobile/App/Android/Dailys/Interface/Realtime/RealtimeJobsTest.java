package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.SplashScreenActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.RealtimeGroupDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * Issue 14, the Realtime tab: each job from the splash start with an accepted disclaimer, stored
 * underlyings and a watchlist, against the backend and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RealtimeJobsTest
{
	static final String DATA = "www.product-data.example";
	static final String PRODUCTS = "mobile.products.example";
	static final String SEARCH = "/DE/Handler/MobileProductSearch.ashx";
	static final String UNDERLYINGS_JSON = "{\"v\":\"t1\",\"r\":{\"tab_overview\":[{\"i\":0,\"n\":\"O\",\"list\":[\"100\"]}],"
			+ "\"tab_indices\":[{\"i\":100,\"n\":\"DAX\",\"list\":[\"200\",\"201\"]},{\"i\":102,\"n\":\"Dow\",\"list\":[\"203\"]}],"
			+ "\"tab_commodities\":[{\"i\":0,\"n\":\"R\",\"list\":[\"300\"]}],\"tab_currencies\":[{\"i\":0,\"n\":\"D\",\"list\":[\"400\"]}]},\"u\":["
			+ U(100, "DAX", "DAX", "18.234,56", "18.102,30", 1) + "," + U(102, "Dow Jones", "DJI", "39.112,40", "39.250,10", 1) + ","
			+ U(200, "Siemens", "SIE", "176,42", "175,10", 1) + "," + U(201, "Allianz", "ALV", "262,15", "263,00", 1) + ","
			+ U(203, "Apple", "AAPL", "189,95", "188,32", 1) + "," + U(300, "Gold", "GOLD", "2.331,20", "2.318,75", 1) + ","
			+ U(400, "EUR/USD", "EURUSD", "1,0842", "1,0815", 3) + "],\"pdie\":\"00:00\",\"pdis\":\"23:59\",\"hol\":[],\"noi\":[]}";

	static BackendServer _backend;
	static PushServer _push;

	static String U(int id, String name, String feed, String price, String close, int displayType)
	{
		return "{\"i\":" + id + ",\"n\":\"" + name + "\",\"da\":\"QUOTES\",\"pr\":\"" + feed + "\",\"f\":\"last\",\"upp\":\"" + price
				+ "\",\"updc\":\"" + close + "\",\"dt\":" + displayType + ",\"srt\":" + id + ",\"dp\":2,\"kw\":\"\"}";
	}

	@BeforeClass
	public static void StartStandIns() throws Exception
	{
		_backend = new BackendServer();
		_backend.Start();
		_push = new PushServer();
		_push.Start();
	}

	@AfterClass
	public static void StopStandIns()
	{
		QuoteStreamManager.Disconnect();
		_push.Stop();
		_backend.Stop();
	}

	@Before
	public void Reset() throws Exception
	{
		for (String name : new String[] { "_realtimeUnderlyingOverview", "_realtimeTabs", "_indexNames" })
		{
			java.lang.reflect.Field field = RealtimeGroupDataManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		RealtimeGroupDataManager.IsWatchlistBeingLoaded = false;
		TradersBoxEnumAndConstant.IsNewStart = true;
		UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled = false;
		_backend.Put(DATA, "/DE/Handler/UnderlyingProvider.ashx", UNDERLYINGS_JSON);
	}

	@Test
	public void PagesShowTheirItemsWithLivePrices() throws Exception
	{
		MainActivity main = StartApp("100,200");
		ViewPager pager = Pager(main);
		ListView watchlist = List(pager, 0);
		Await(() -> watchlist.getAdapter() != null && watchlist.getChildCount() > 0);
		System.out.println("DBG " + Texts(watchlist));
		_push.Publish("SIE", Map.of("last", "180.5", "quotetime", "2026-12-14 10:00:00"));
		Await(() -> Texts(watchlist).toString().contains("180,50"));
	}

	/** The stored watchlist (ids CSV), then the splash start that leads to the main screen on its Realtime tab. */
	static MainActivity StartApp(String watchlist) throws Exception
	{
		ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Await(() -> UnderlyingDataManager.HasUnderlyingData(first.get()) && shadowOf(Looper.getMainLooper()).isIdle());
		Idle(300);
		DictionaryStorageHelper.SaveDisclaimerAccepted(first.get());
		DictionaryStorageHelper.SetNewDisclaimerAccepted(first.get(), true);
		DictionaryStorageHelper.SetIntroThemeSelected(first.get());
		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(first.get(), watchlist);
		first.pause().stop().destroy();
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		splash.pause().stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Idle(200);
		return main;
	}

	static ViewPager Pager(MainActivity main)
	{
		return Find(main.getWindow().getDecorView(), ViewPager.class);
	}

	static ListView List(ViewPager pager, int page)
	{
		return (ListView) pager.findViewWithTag(TradersBoxEnumAndConstant.TABS[page]);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T Find(View view, Class<T> type)
	{
		if (type.isInstance(view))
		{
			return (T) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = Find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	static List<String> Texts(View view)
	{
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts.addAll(Texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	static void Await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	static void Idle(long millis) throws InterruptedException
	{
		for (long i = 0; i < millis; i += 20)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
