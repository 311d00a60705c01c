package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.HorizontalStepperView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings.UnderlyingSearchActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.SplashScreenActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * Issue 13, the product search of the Product tab: each job from the splash start (accepted
 * disclaimer, chosen theme) against the backend (sample data of stubs/data) and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProductSearchJobsTest
{
	private static BackendServer _backend;
	private static PushServer _push;

	private ActivityController<MainActivity> _main;

	@BeforeClass
	public static void StartStandIns() throws Exception
	{
		_backend = new BackendServer(Paths.get("stubs", "data"));
		_backend.Start();
		_push = new PushServer();
		_push.Start();
	}

	@AfterClass
	public static void StopStandIns()
	{
		_push.Stop();
		_backend.Stop();
	}

	@Before
	public void SetUp()
	{
		TradersBoxEnumAndConstant.IsNewStart = true;
		TradersBoxEnumAndConstant.WantToCloseApp = false;
		UnderlyingDataManager.IsUnderlyingRequestInProgress = false;
		UnderlyingDataManager.IsInUnderlyingChangingDayUpdate = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("TradersBox", Context.MODE_PRIVATE).edit()
			.putBoolean("DisclaimerAccepted", true).putBoolean("NewDisclaimerAccepted", true)
			.putBoolean("INTRO_THEME_SELECTED_KEY", true).commit();
	}

	@Test
	public void PickUnderlyingDefaultsToDaxAndTakesTheSearchedOneWithItsPrice() throws Exception
	{
		OpenProductTab();
		assertTrue(Texts(Stepper()).toString(), Texts(Stepper()).contains("DAX"));

		Find(Stepper(), UnderlyingStepContentView.class).get(0).performClick();
		Intent search = shadowOf(_main.get()).getNextStartedActivityForResult().intent;
		assertEquals(UnderlyingSearchActivity.class.getName(), search.getComponent().getClassName());
		ActivityController<UnderlyingSearchActivity> searchScreen = Robolectric.buildActivity(UnderlyingSearchActivity.class, search).setup();
		Find(searchScreen.get().getWindow().getDecorView(), EditText.class).get(0).setText("Siem");
		ListView list = ShownList(searchScreen.get());
		WaitFor(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ReturnResult(searchScreen.get());

		List<String> texts = Texts(Stepper());
		assertTrue(texts.toString(), texts.contains("Siemens") && texts.contains("176,42 EUR"));
	}

	private void OpenProductTab() throws Exception
	{
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent()).setup();
		WaitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		splash.pause().stop().destroy();
		_main = Robolectric.buildActivity(MainActivity.class, next).setup();
		Idle(200);
		FragmentTabHost tabs = _main.get().findViewById(android.R.id.tabhost);
		// The tab host as a tab tap drives it (the tab widget's views are issue 11's).
		tabs.setCurrentTab(1);
		WaitFor(() -> Stepper() != null && !Find(Stepper(), UnderlyingStepContentView.class).isEmpty()
			&& !((TextView) Find(Stepper(), UnderlyingStepContentView.class).get(0).findViewWithTag("UnderlyingName")).getText().toString().isEmpty());
	}

	private ProductSearchView View()
	{
		List<ProductSearchView> views = Find(_main.get().getWindow().getDecorView(), ProductSearchView.class);
		return views.isEmpty() ? null : views.get(0);
	}

	@SuppressWarnings("rawtypes")
	private HorizontalStepperView Stepper()
	{
		return View() == null ? null : Find(View(), HorizontalStepperView.class).get(0);
	}

	private static ListView ShownList(Activity activity)
	{
		for (ListView list : Find(activity.getWindow().getDecorView(), ListView.class))
		{
			if (list.isShown())
			{
				return list;
			}
		}
		return null;
	}

	/**
	 * Hands the result of a finished activity back to the main screen, as the system does.
	 */
	private void ReturnResult(Activity finished) throws Exception
	{
		assertTrue(finished.isFinishing());
		shadowOf(_main.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Idle(300);
	}

	static <T extends View> List<T> Find(View view, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		if (type.isInstance(view))
		{
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				found.addAll(Find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static List<String> Texts(View view)
	{
		List<String> texts = new ArrayList<>();
		for (TextView textView : Find(view, TextView.class))
		{
			if (textView.isShown() && textView.getText().length() > 0)
			{
				texts.add(textView.getText().toString());
			}
		}
		return texts;
	}

	static void WaitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void Idle(long millis) throws InterruptedException
	{
		for (long i = 0; i < millis; i += 50)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
