package norvemex.Derivative.Mobile.App.Android.Dailys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.JobTestSupport.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start, not a test: runs the app under Robolectric against the stand-ins (backend on
 * 127.0.0.1:443 with the sample data of stubs/data, push server), as a first start on a fresh
 * device. It launches SplashScreenActivity, the manifest's launcher, lets the main looper run
 * until the screen settles, follows each activity the screen starts, and for every screen prints
 * the texts of the visible views and writes a screenshot to target/app-start-N-Activity.png.
 * It plays the device's part only: the network answers after the first frame is drawn (Volley's
 * queue is held until then), and a web view's local asset page reports its load as finished
 * (Robolectric has no web engine; such a page is printed as its text, it is not drawn).
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart
{
	/**
	 * Texts unchanged for this long count as settled.
	 */
	private static final long _SETTLE_MILLIS = 1000;
	/**
	 * Settle gives up after this long, and the screen is then shown as not settled.
	 */
	private static final long _TIMEOUT_MILLIS = 20000;

	private static final String _ASSET_PREFIX = "file:///android_asset/";

	@Rule
	public final StandIns _standIns = new StandIns(Paths.get("stubs", "data"));
	/**
	 * Weak keys, so web views of destroyed activities are not held; the value is the last URL
	 * reported finished for that view.
	 */
	private final Map<WebView, String> _finishedPages = new WeakHashMap<>();
	/**
	 * Queued minus finished Volley requests; Settle waits for zero.
	 */
	private final AtomicInteger _requestsInFlight = new AtomicInteger();
	private int _screenNumber;

	/**
	 * The sample quotes of the feeds that stubs/data names ("pr"), as the push server sends them:
	 * Locale.US numbers, quotetime "yyyy-MM-dd HH:mm:ss" in UTC.
	 */
	@Before
	public void PublishSampleQuotes()
	{
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// One timestamp for all quotes, the current time in UTC.
		String now = utc.format(new Date());
		String[][] quotes = {
			{ "DAX", "last", "18234.56" }, { "DJI", "last", "39112.40" }, { "SIE", "last", "176.42" },
			{ "ALV", "last", "262.15" }, { "SAP", "last", "172.80" }, { "AAPL", "last", "189.95" },
			{ "GOLD", "bid", "2331.00", "ask", "2331.40" }, { "BRENT", "bid", "82.12", "ask", "82.16" },
			{ "EURUSD", "bid", "1.0841", "ask", "1.0843" }, { "EURCHF", "bid", "0.9611", "ask", "0.9613" },
			{ "DE000NX0AA11", "bid", "7.50", "ask", "7.51" }, { "DE000NX0AB28", "bid", "9.66", "ask", "9.68" },
			{ "DE000NX0AC35", "bid", "5.40", "ask", "5.42" } };
		for (String[] quote : quotes)
		{
			Map<String, String> fields = new HashMap<>();
			// After the feed name come field and value pairs; rows hold three or five entries.
			for (int i = 1; i < quote.length; i += 2)
			{
				fields.put(quote[i], quote[i + 1]);
			}
			fields.put("quotetime", now);
			_standIns.Push.Publish(quote[0], fields);
		}
	}

	@Test
	public void Start() throws Exception
	{
		RequestQueue queue = RequestQueueManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
		// Held until the first frame is drawn. The listener is added before any request is queued,
		// so the counter stays balanced.
		queue.stop();
		queue.addRequestEventListener((request, event) ->
		{
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
			{
				_requestsInFlight.incrementAndGet();
			}
			else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
			{
				_requestsInFlight.decrementAndGet();
			}
		});

		ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Show(controller.get(), "first frame");
		// Requests run only after the first screenshot.
		queue.start();

		while (true)
		{
			boolean settled = Settle(controller.get());
			Show(controller.get(), settled ? "settled" : "not settled after " + _TIMEOUT_MILLIS / 1000 + " s");

			// Consumes the started intent; Settle only peeks, so it is still there.
			Intent next = shadowOf(controller.get()).getNextStartedActivity();
			// Ends when nothing was started or the intent names no component.
			if (next == null || next.getComponent() == null)
			{
				break;
			}
			// Only a finishing activity is torn down; others are left as they are.
			if (controller.get().isFinishing())
			{
				controller.pause().stop().destroy();
			}
			// The intent is passed on, so its extras reach the new activity.
			controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			Show(controller.get(), "first frame");
		}

		System.out.println("Backend requests: " + String.join("\n  ", _standIns.Backend.GetRequests()));
	}

	/**
	 * Runs the main looper (its clock 100 ms a step) until no Volley request and no AsyncTask is
	 * pending and the visible texts have not changed for a second, or an activity was started.
	 */
	private boolean Settle(Activity activity) throws InterruptedException
	{
		long start = System.currentTimeMillis();
		long stableSince = start;
		String last = null;
		while (System.currentTimeMillis() - start < _TIMEOUT_MILLIS)
		{
			// Advances the looper clock 100 ms per step while real time moves about 50 ms, so the
			// 1 s and 20 s limits are real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			FinishAssetPageLoads(activity.getWindow().getDecorView());
			// A started activity ends settling at once; the caller shows it next.
			if (shadowOf(activity).peekNextStartedActivity() != null)
			{
				return true;
			}
			String now = String.join("\n", VisibleTexts(activity));
			// A text change, a pending request or a busy AsyncTask restarts the one-second window.
			if (!now.equals(last) || _requestsInFlight.get() > 0 || !AsyncTasksIdle())
			{
				last = now;
				stableSince = System.currentTimeMillis();
			}
			else if (System.currentTimeMillis() - stableSince >= _SETTLE_MILLIS)
			{
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * What the web engine does for a local page: reports its load as finished, once per URL.
	 */
	private void FinishAssetPageLoads(View view)
	{
		if (view instanceof WebView)
		{
			WebView webView = (WebView) view;
			String url = shadowOf(webView).getLastLoadedUrl();
			// Once per URL and view; a new URL in the same view is reported again.
			if (url != null && url.startsWith(_ASSET_PREFIX) && !url.equals(_finishedPages.get(webView)))
			{
				_finishedPages.put(webView, url);
				WebViewClient client = shadowOf(webView).getWebViewClient();
				WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();
				if (client != null)
				{
					// Same order as a real load: started, progress 100, finished.
					client.onPageStarted(webView, url, null);
				}
				if (chromeClient != null)
				{
					chromeClient.onProgressChanged(webView, 100);
				}
				if (client != null)
				{
					client.onPageFinished(webView, url);
				}
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				FinishAssetPageLoads(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static boolean AsyncTasksIdle()
	{
		// An executor that is not a ThreadPoolExecutor cannot be inspected and counts as idle.
		if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor)
		{
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
		}
		return true;
	}

	private void Show(Activity activity, String state) throws Exception
	{
		_screenNumber++;
		String name = activity.getClass().getSimpleName();
		System.out.println();
		System.out.println("=== Screen " + _screenNumber + ": " + name + " (" + state + ") ===");
		for (String text : VisibleTexts(activity))
		{
			System.out.println("  " + text);
		}

		View decor = activity.getWindow().getDecorView();
		// The qualifiers give a 720 x 1280 px screen (360 x 640 dp at xhdpi's factor of 2).
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The buildDir system property overrides the default target directory.
		File file = new File(System.getProperty("buildDir", "target"), "app-start-" + _screenNumber + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file.getPath());
	}

	private static List<String> VisibleTexts(Activity activity)
	{
		List<String> texts = new ArrayList<>();
		CollectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * A web view's page (whose parent is shown): its URL and, for a local asset page, its text
	 * without the markup.
	 */
	private static String PageText(View view, String url)
	{
		String text = "";
		if (url != null && url.startsWith(_ASSET_PREFIX))
		{
			try (InputStream in = view.getContext().getAssets().open(url.substring(_ASSET_PREFIX.length())))
			{
				String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// Drops head, script and style elements with their contents, then all tags, then
				// collapses whitespace; "<p>Hi<b>there</b></p>" gives "Hi there".
				text = ": " + html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			}
			catch (IOException e)
			{
				text = ": (no such asset)";
			}
		}
		// Pages that are not local assets get no text; a null URL is printed as "null".
		return "[web page " + url + ", not drawn under Robolectric]" + text;
	}

	private static void CollectTexts(View view, List<String> texts)
	{
		// Checked against the parent being shown, before the view's own visibility test below,
		// which would otherwise skip it.
		if (view instanceof WebView && view.getParent() instanceof View && ((View) view.getParent()).isShown())
		{
			texts.add(PageText(view, shadowOf((WebView) view).getLastLoadedUrl()));
		}
		// Hidden or off-screen views are skipped together with their children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
		{
			return;
		}
		// An empty TextView adds nothing; it is not a ViewGroup, so it is not descended into
		// either.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			// Line breaks become " / ", so each view stays on one output line.
			texts.add(((TextView) view).getText().toString().replace("\n", " / "));
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				CollectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
