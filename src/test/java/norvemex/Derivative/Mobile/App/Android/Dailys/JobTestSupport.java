package norvemex.Derivative.Mobile.App.Android.Dailys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;
import stubs.push.PushServer;

/**
 * Helpers the job tests share: waiting on the main looper (its clock and real time for the
 * background threads), finding views and their texts, the starts through the splash screen, and
 * the stand-ins of one test.
 */
public final class JobTestSupport
{
	/**
	 * Static helpers only; never instantiated.
	 */
	private JobTestSupport()
	{
	}

	/**
	 * A test's own backend and push stand-ins (as a @Rule: started before the test's @Before
	 * methods and stopped after its @After methods), so no test sees answers or quotes of another.
	 */
	public static class StandIns extends ExternalResource
	{
		public final BackendServer Backend;
		public final PushServer Push = new PushServer();

		/**
		 * With no folder, the backend answers only what the test puts in.
		 */
		public StandIns(Path dataDir)
		{
			// A null folder leaves the backend with only what the test puts in.
			Backend = new BackendServer(dataDir);
		}

		@Override
		protected void before() throws Throwable
		{
			Backend.Start();
			Push.Start();
		}

		@Override
		protected void after()
		{
			// Stopped in the reverse order of starting.
			Push.Stop();
			Backend.Stop();
		}
	}

	/**
	 * Runs the main looper 10 ms a step, with as much real time, until the condition holds or 20
	 * seconds have passed.
	 */
	public static void WaitFor(BooleanSupplier condition)
	{
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Sleep(10);
		}
		// Checked once more, so a condition reached on the last step still passes.
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/**
	 * Runs the main looper for the given time, 10 ms a step, with as much real time.
	 */
	public static void Idle(long millis)
	{
		// Rounds up to whole steps: Idle(15) runs two steps (20 ms), Idle(0) runs none.
		for (long i = 0; i < millis; i += 10)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Sleep(10);
		}
	}

	public static void Sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			// An interrupt fails the test rather than being swallowed.
			throw new AssertionError(e);
		}
	}

	/**
	 * The first view, in tree order, that matches.
	 */
	public static View Find(View view, Predicate<View> match)
	{
		// The root is tested first (pre-order). Gives null when nothing matches.
		if (match.test(view))
		{
			return view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = Find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * All views of the type in tree order, those inside a found one included.
	 */
	public static <T> List<T> FindAll(View view, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		// The root itself counts, and a match's own descendants are searched too.
		if (type.isInstance(view))
		{
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				found.addAll(FindAll(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * The texts of the shown text views, empty ones left out.
	 */
	public static List<String> Texts(View view)
	{
		List<String> texts = new ArrayList<>();
		for (TextView textView : FindAll(view, TextView.class))
		{
			if (textView.isShown() && textView.getText().length() > 0)
			{
				texts.add(textView.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * The texts of all text views, shown or not, empty ones left out.
	 */
	public static List<String> AllTexts(View view)
	{
		List<String> texts = new ArrayList<>();
		for (TextView textView : FindAll(view, TextView.class))
		{
			if (textView.getText().length() > 0)
			{
				texts.add(textView.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Sets static fields of the app's classes back to null.
	 */
	public static void ClearStatics(Class<?> type, String... fields) throws Exception
	{
		for (String name : fields)
		{
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// Only static fields work, since there is no instance. A primitive field cannot take
			// null and makes this throw.
			field.set(null, null);
		}
	}

	public static ViewSwitcher Switcher(Activity activity)
	{
		// The content view's first child must be a ViewSwitcher, otherwise this cast throws.
		return (ViewSwitcher) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Waits for the activity to start another one and takes its intent.
	 */
	public static Intent StartedActivity(Activity activity)
	{
		// Peek leaves the intent queued. Get then takes it, so the next call sees the following
		// one.
		WaitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Starts the splash as the launcher does and follows it to the main screen; activities that
	 * earlier screens started and no test took are dropped first.
	 */
	public static ActivityController<MainActivity> StartFromSplash(Intent intent)
	{
		return StartFromSplash(intent, 200);
	}

	public static ActivityController<MainActivity> StartFromSplash(Intent intent, long idleMillis)
	{
		// The body is empty on purpose: each call takes one queued intent off, until none is left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
		}
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
		Intent next = StartedActivity(splash.get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The splash is destroyed before MainActivity is built, as after a real hand-over.
		splash.pause().stop().destroy();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Gives MainActivity's posted start-up work time to run (200 ms by default).
		Idle(idleMillis);
		return main;
	}

	/**
	 * The app's start flags as a new process has them (they are statics kept between tests).
	 */
	public static void ResetStartFlags()
	{
		TradersBoxEnumAndConstant.IsNewStart = true;
		TradersBoxEnumAndConstant.WantToCloseApp = false;
		UnderlyingDataManager.IsUnderlyingRequestInProgress = false;
		UnderlyingDataManager.IsInUnderlyingChangingDayUpdate = false;
	}

	/**
	 * What a user who accepted both disclaimers and chose a theme has stored.
	 */
	public static void AcceptDisclaimersAndTheme()
	{
		// commit writes synchronously, so the flags are stored before any splash reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("TradersBox", Context.MODE_PRIVATE).edit()
			.putBoolean("DisclaimerAccepted", true).putBoolean("NewDisclaimerAccepted", true)
			.putBoolean("INTRO_THEME_SELECTED_KEY", true).commit();
	}

	/**
	 * A first start up to the disclaimer, which is accepted with a theme chosen; returns the
	 * closed splash.
	 */
	public static Activity AcceptDisclaimerAtFirstStart()
	{
		ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		WaitFor(() -> Switcher(first.get()).getDisplayedChild() == 1);
		DictionaryStorageHelper.SaveDisclaimerAccepted(first.get());
		DictionaryStorageHelper.SetNewDisclaimerAccepted(first.get(), true);
		DictionaryStorageHelper.SetIntroThemeSelected(first.get());
		first.pause().stop().destroy();
		// The returned activity is already destroyed. It can still serve as a context.
		return first.get();
	}
}
