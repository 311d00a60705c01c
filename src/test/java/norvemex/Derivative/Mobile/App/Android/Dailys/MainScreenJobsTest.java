package norvemex.Derivative.Mobile.App.Android.Dailys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * Issue 11, the main screen and what runs behind it: each job from the splash start, with an accepted
 * disclaimer and a chosen theme, against the backend (sample data of stubs/data) and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest
{
	private BackendServer _backend;
	private PushServer _push;

	@Before
	public void StartStandIns() throws Exception
	{
		_backend = new BackendServer(Paths.get("stubs", "data"));
		_backend.Start();
		_push = new PushServer();
		_push.Start();
	}

	@After
	public void StopStandIns()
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
	public void TabsOpenOnRealtimeBackWalksTheHistoryAndTheLastTabAsksToClose() throws Exception
	{
		ActivityController<MainActivity> main = StartFromSplash(new Intent());
		FragmentTabHost tabs = main.get().findViewById(android.R.id.tabhost);
		System.out.println("DBG " + tabs.getTabWidget().getChildCount() + " " + tabs.getCurrentTabTag() + " " + main.get().isFinishing() + " " + (tabs.getTabWidget() == main.get().findViewById(android.R.id.tabs)));
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals("Realtime", tabs.getCurrentTabTag());

		Tap(tabs, 2);
		Tap(tabs, 0);
		Tap(tabs, 2);
		assertEquals("News", tabs.getCurrentTabTag());
		Back(main.get());
		assertEquals("Daily", tabs.getCurrentTabTag());
		Back(main.get());
		assertEquals("Realtime", tabs.getCurrentTabTag());

		Back(main.get());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.get().isFinishing());
		Back(main.get());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void OpensOnDailyWithDailyEnumValueAndOnDashboardAfterThemeRestart() throws Exception
	{
		ActivityController<MainActivity> main = StartFromSplash(new Intent().putExtra("DailyEnumValue", 1));
		assertEquals("Daily", ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
		main.pause().stop().destroy();

		main = StartFromSplash(new Intent().putExtra("ThemeRestart", true));
		assertEquals("Dashboard", ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	/**
	 * Starts the splash as the launcher does and follows it to the main screen.
	 */
	private static ActivityController<MainActivity> StartFromSplash(Intent intent) throws Exception
	{
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
		WaitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		splash.pause().stop().destroy();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).create();
		System.out.println("DBG0 " + ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildCount());
		Dump(main.get().getWindow().getDecorView(), "");
		Object tw = org.robolectric.util.ReflectionHelpers.getField(main.get().findViewById(android.R.id.tabhost), "mTabWidget");
		System.out.println("DBGTW " + tw + " " + main.get().findViewById(android.R.id.tabs) + " parent=" + ((View) tw).getParent());
		main.start().postCreate(null).resume().visible();
		System.out.println("DBG1 " + ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildCount());
		Idle(200);
		return main;
	}

	private static void Tap(FragmentTabHost tabs, int index)
	{
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void Back(MainActivity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper (its clock 50 ms a step) until the condition holds, for at most 15 s.
	 */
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

	static void Dump(View v, String indent)
	{
		System.out.println("DBGV" + indent + v.getClass().getName() + " id=" + v.getId() + (v instanceof ViewGroup ? " n=" + ((ViewGroup) v).getChildCount() : ""));
		if (v instanceof ViewGroup && indent.length() < 14)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				Dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}

	static List<String> Texts(View view)
	{
		List<String> texts = new ArrayList<>();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts.addAll(Texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
