/*
 * Hosts the app's five tabs (Daily, Product, News, Realtime, Dashboard) in a FragmentTabHost, with
 * a ViewSwitcher that shows the tab content in portrait and a full-screen chart in landscape. A
 * history stack of tab indices, kept by the tab-change listener, drives the back key. The
 * lifecycle methods coordinate with other classes through shared static flags: onPause and
 * onResume time-stamp the screen so underlyings are refreshed after more than five minutes away,
 * and the quote stream is dropped on a real pause and resubscribed on return. A delayed news
 * import runs on resume, and a download-complete receiver opens finished documents while the
 * activity is in front.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys;

import Smarthouse.Mobile.AndroidCore.Communication.ImportScheduler;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.Persistence.FileStorage;
import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextView;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DashboardManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.SubscriptionDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingUpdateManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.News;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.NewsRequest;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.AsynchronousTask;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BaseFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter.DailyNewsletterFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Dashboard.DashboardFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.IScreenOrientationChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList.NewsListFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductSearchFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.RealtimeFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.LandscapeChartView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ChartResolutionManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DocumentDownloadManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.NewsRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.StandbyManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity
{	
	/**
	 * Five minutes in milliseconds (5 * 60 * 1000 = 300000), the gap between pause and resume
	 * after which onResume refreshes the underlyings.
	 */
	private static final long _CHECK_UNDERLYING_INTERVAL = 5 * 60 * 1000;
	private boolean _showSplashScreen = false;
	/**
	 * True from onPause until onResume, so the download receiver ignores broadcasts while the
	 * activity is in the background.
	 */
	private boolean _onPaused = false;
	/**
	 * UTC milliseconds stamped on pause and on resume; it starts at 0, so the first onResume
	 * always passes the interval check.
	 */
	private long _lastCheckTime;
	
	private ViewSwitcher _viewSwitcher;
	private LandscapeChartView _landscapeChartView;
	
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so it lives exactly as long
	 * as this activity instance.
	 */
	private BroadcastReceiver onDownloadComplete = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (_onPaused || MainActivity.this.isFinishing())
            	return;
        	
            //Fetching the download id received with the broadcast. The file is opened from this
            //activity, so the viewer starts from an activity context whatever context the
            //broadcast brings.
            Long downloadedId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            DocumentDownloadManager.OpenLastDownloadFile(MainActivity.this, downloadedId);
        }
    };
    
    /**
     * Static so the static setCurrentTab can switch tabs for other classes; it is assigned in
     * onCreate and must be set before setCurrentTab is called.
     */
    private static FragmentTabHost _tabHost;
    /**
     * Holds each visited tab index at most once, most recent on top; e.g. visiting 3, 1, 3 leaves
     * [1, 3].
     */
    private Stack<Integer> _tabHistoryStack = new Stack<Integer>();
    
    /**
     * Each message triggers a news-list load; messages are posted with delays so the load can wait
     * for a running underlying request.
     */
    final Handler handlerNewsImport = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		StartLoadNewsList();
    	}
    };
    
    private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId) 
		{
			int tabIndex = GetTabIndex(tabId);
			// Removing before pushing moves a revisited tab to the top instead of duplicating it,
			// so back never returns to the same tab twice in a row.
			_tabHistoryStack.removeElement(tabIndex);
			_tabHistoryStack.push(tabIndex);
			
			// StartUpdateUnderlyings switches to tab 3 during a changing-day update, which calls
			// back into this listener; this check keeps that switch from starting a second update.
			if (!UnderlyingDataManager.IsInUnderlyingChangingDayUpdate)
				StartUpdateUnderlyings();
		}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UIHelper.getInstance().setWindowManager(this);
		
		// Short-circuiting means the start count only grows on splash-screen starts where rating
		// was put off; the dialog then opens 30 seconds after the 10th, 20th, 30th such start.
		if(TradersBoxEnumAndConstant.IsStartedFromSplashScreen  
				&& DictionaryStorageHelper.GetRatingState(this) == TradersBoxEnumAndConstant.RatingState.Later 
				&& (DictionaryStorageHelper.IncreaseAppStartCount(this) % 10) == 0)
		{
			
		    Handler handler = new Handler();
		    handler.postDelayed(new Runnable()
		    {
		        public void run() 
		        {
		        	OpenRatingDialog();
		        }
		    }, 30 * 1000);
		}
		
		UnderlyingUpdateManager.SetCurrentContext(getApplicationContext());
		// Reads the launch intent into DataManager before the tabs exist; the index is applied
		// only after all tabs are added.
		int tabIndex = GetTabIndexByIntent();
        
		ThemeManager.GetInstance().SetMainActivity(this);
		StandbyManager.GetInstance().SetMainActivity(this);
		
		// The layout must be inflated before the switcher and tab host below can be found.
		setContentView(R.layout.main);
		
		if (DictionaryStorageHelper.IsStandbyDeactivated(this))
		{
			StandbyManager.GetInstance().ToggleStandby(false);
		}
		
		PushTextView.SetDecimalFormatSymbols(',', '.');
		
		_viewSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);
		
		// Appended to the switcher; onConfigurationChanged shows child 0 in portrait and child 1
		// in landscape.
		_landscapeChartView = new LandscapeChartView(this);
		_viewSwitcher.addView(_landscapeChartView);
		
		FileStorage.SetContext(this);

		_tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab and before HackStripAway, which reads the tab host's
		// TabWidget.
		_tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent); 
		HackStripAway();
		
		// Index 0 is the text appearance, 1 the tab background, and 2 to 6 the icons of the tabs
		// in the order they are added; the array is recycled once all tabs are built.
		TypedArray a = obtainStyledAttributes(R.styleable.TabWidgetStyleable);
        int textAppearance = a.getResourceId(0, 0);
        int backgroundResource = a.getResourceId(1, 0);
      
        //Create tab spec
        View tabview = CreateTabView(backgroundResource, R.string.dailys, a.getResourceId(2, 0), textAppearance);
        TabHost.TabSpec tab1 = _tabHost.newTabSpec("Daily").setIndicator(tabview);
        _tabHost.addTab(tab1, DailyNewsletterFragment.class, null);
        
        ProductSearchFragment.SetRealtimeSearchUnderlying(null);
        tabview = CreateTabView(backgroundResource, R.string.products, a.getResourceId(3, 0), textAppearance);
        TabHost.TabSpec tab2 = _tabHost.newTabSpec("Product").setIndicator(tabview);
        _tabHost.addTab(tab2, ProductSearchFragment.class, null);
        
        tabview = CreateTabView(backgroundResource, R.string.news, a.getResourceId(4, 0), textAppearance);
        TabHost.TabSpec tab3 = _tabHost.newTabSpec("News").setIndicator(tabview);
        _tabHost.addTab(tab3, NewsListFragment.class, null);
        
        tabview = CreateTabView(backgroundResource, R.string.realtime, a.getResourceId(5, 0), textAppearance);
        TabHost.TabSpec tab4 = _tabHost.newTabSpec("Realtime").setIndicator(tabview);
        _tabHost.addTab(tab4, RealtimeFragment.class, null);
        
        tabview = ViewHelper.CreateTabView(this, backgroundResource, R.string.dashboard, a.getResourceId(6, 0), textAppearance, true);
        tabview.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View view, MotionEvent event) 
            {
            	// A finger lifted on the Dashboard tab while it is already current (index 4) is
            	// reported as a re-click; returning false leaves normal tab selection untouched.
            	if (event.getAction() == MotionEvent.ACTION_UP && _tabHost.getCurrentTab() == 4)
            	{
            		if (DashboardManager.GetInstance().GetDashboardListener() != null)
            			DashboardManager.GetInstance().GetDashboardListener().OnDashboardIconReclicked();
            	}
            	
                return false;
            }
        });
        
        TabHost.TabSpec tab6 = _tabHost.newTabSpec("Dashboard").setIndicator(tabview);
        _tabHost.addTab(tab6, DashboardFragment.class, null);
        
        // Attached after all tabs are added and before the start tab is chosen, so a switch away
        // from tab 0 is recorded in the history stack.
        _tabHost.setOnTabChangedListener(onTabChangeListener);
        _tabHost.setCurrentTab(tabIndex);
        a.recycle();
        
        try
        {
        	// Push registration is requested only when Play Services are present, the app version
        	// changed and no request is running; any exception is swallowed so startup continues.
        	if (SubscriptionDataManager.CheckPlayServices(this, false) && SubscriptionDataManager.VersionUpdated(this) && !SubscriptionDataManager.IsIdRequestingInProgress())
        		SubscriptionDataManager.RequestRegistrationId(this);
        }
        catch (Exception e) { }
        
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	private void OpenRatingDialog()
	{
		// Runs 30 seconds after onCreate, so the activity may already be finishing by then.
		if(this != null && !isFinishing())
			DialogHelper.ShowRatingDialog(this);
	}
	
    private int GetTabIndexByIntent()
    {
    	// Gives 0 (Daily) when a DailyEnumValue extra is present, else 4 (Dashboard) after a theme
    	// restart, else 3 (Realtime); e.g. DailyEnumValue = 2 gives 0.
    	DataManager.ThemeRestart = getIntent().getBooleanExtra("ThemeRestart", false);
    	DataManager.DailyEnumValue = getIntent().getIntExtra("DailyEnumValue", -1);
    	
        if(DataManager.DailyEnumValue != -1)
   		 return 0; 
   	    else 
   	     return DataManager.ThemeRestart ? 4 : 3;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		//intercepts the back button only
	    if(keyCode == KeyEvent.KEYCODE_BACK)  
	    {
	    	// FragmentTabHost adds each tab's fragment under the tab's tag, so the tag finds the
	    	// visible fragment.
	    	Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(_tabHost.getCurrentTabTag());
	    	
		    	if(currentFragment != null && currentFragment instanceof BaseFragment)
		    	{
	    			BaseFragment fragment = (BaseFragment) currentFragment;
					// The visible fragment handles back first, e.g. to leave its own sub-screen.
					if(fragment.onKeyDown(keyCode, event))return true;
		    	}
	    	
	    	if (_tabHistoryStack.size() > 1)
	    	{
		    	// The first pop drops the current tab and the second takes the previous one;
		    	// selecting it pushes it again through onTabChanged. E.g. [0, 3, 1] becomes [0]
		    	// and then [0, 3] with tab 3 shown.
		    	_tabHistoryStack.pop();
		    	int tabIndex = _tabHistoryStack.pop();
		    	setCurrentTab(tabIndex);
		    	return true;			    		
	    	}
	    	else
	    	{	    	
				// With one or no entries there is no earlier tab, so back asks whether to close
				// the app.
				DialogHelper.WantToCloseApp(this);
				return true;
	    	}
    }  
    // Keys other than back are not consumed.
    return false;  
  } 
    
	@Override
	public void onPause()
	{
		_onPaused = true;
		super.onPause();
		
		_lastCheckTime = DateHelper.GetCurrentTime("UTC").getTimeInMillis();
		
		// When the flag is false the pause leaves the quote stream and tracking running, and
		// onResume then sets it back to true.
		if (TradersBoxEnumAndConstant.IsNewStart)
		{
			DataManager.ResetDailyRequest();
			
			Logger.Log(this, "QuoteStreamManager Disconnect");
			QuoteStreamManager.Disconnect();
			TrackingManager.Stop();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The filter accepts every request, so all pending requests in the shared queue are
		// cancelled, not only this activity's.
		RequestQueueManager.getInstance(this.getApplicationContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() 
		{
			@Override
			public boolean apply(Request<?> request) 
			{
				return true;
			}
		});
		
		// Cleared because the requests they guard were just cancelled; otherwise a new activity
		// instance would never start an underlying update.
		UnderlyingDataManager.IsInUnderlyingChangingDayUpdate = false;
		UnderlyingDataManager.IsUnderlyingRequestInProgress = false;
		
		ChartResolutionManager.ClearListeners();
		unregisterReceiver(onDownloadComplete);
	}
	
	@Override
	public void onResume()
	{
		_onPaused = false;
		UIHelper.getInstance().setWindowManager(this);
		
		if (TradersBoxEnumAndConstant.IsNewStart)
		{
			TradersBoxEnumAndConstant.IsProductActivityNewStart = true;
			TradersBoxEnumAndConstant.IsRealtimeActivityNewStart = true;
		}
		
		long currentResumeTime = DateHelper.GetCurrentTime("UTC").getTimeInMillis();
		
		// E.g. resuming 400000 ms after the last stamp exceeds 300000 and refreshes; after 200000
		// ms nothing is refreshed.
		if (currentResumeTime - _lastCheckTime > _CHECK_UNDERLYING_INTERVAL)
		{
			Logger.Log(this, "onResume StartUpdateUnderlyings");
			StartUpdateUnderlyings();
		}
		
		// Stamped whether or not a refresh ran, so the next check measures from this resume.
		_lastCheckTime = currentResumeTime;
		super.onResume();
		
		if (TradersBoxEnumAndConstant.IsNewStart)
			_showSplashScreen = true;
		
		if (TradersBoxEnumAndConstant.IsNewStart)
		{
			if(!TradersBoxEnumAndConstant.ReconnectingQuotestream)
			{
				// On the first resume after a splash-screen start this only clears that flag,
				// which onCreate has already read; on later resumes it resubscribes all quotes if
				// the stream is disconnected, off the UI thread.
				AsynchronousTask task = new AsynchronousTask();
		        task.SetDoInBackgroundFunction(new AsynchronousTask.DoInBackgroundFunction() 
		        {
		            @Override
		            public void doInBackground(int taskID)
		            {
		        		if(!TradersBoxEnumAndConstant.IsStartedFromSplashScreen)	
		            	{
		        			if(!QuoteStreamManager.Connected)
		    				{
			        			QuoteStreamManager.UnsubscribeAll();
			    				QuoteStreamManager.SubscribeAll();
						}
		            	}
		        		else TradersBoxEnumAndConstant.IsStartedFromSplashScreen = false; 	
		            }
		        });
		        task.execute(0);
			}

			// News loading starts 500 ms later through the handler rather than inside onResume.
			handlerNewsImport.sendEmptyMessageDelayed(0, 500);
		}
		else TradersBoxEnumAndConstant.IsNewStart = true;
		
		if (TradersBoxEnumAndConstant.WantToCloseApp)
		{
			// The close request is consumed once: cleared before finishing so it does not close
			// the next instance.
			TradersBoxEnumAndConstant.WantToCloseApp = false;
			finish();
		}
	}
	
	/**
     * Get rid of the tab underneath the tab names
     */
	@SuppressWarnings("deprecation")
    private void HackStripAway() 
    {
      final TabWidget tabWidget = _tabHost.getTabWidget();
      try {
        // These private TabWidget fields hold the strip drawables; replacing them with an empty
        // drawable hides the strip.
        final Field leftStripField = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
        final Field rightStripField = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
        if(!leftStripField.isAccessible()) leftStripField.setAccessible(true);
        if(!rightStripField.isAccessible()) rightStripField.setAccessible(true);

        leftStripField.set(tabWidget, getResources().getDrawable(R.drawable.nothing));
        rightStripField.set(tabWidget, getResources().getDrawable(R.drawable.nothing));

      } catch (final NoSuchFieldException e) {
        try{  
            // Where those fields do not exist, the setStripEnabled method is called with false
            // through reflection instead; any other failure leaves the strip as it is.
            Method method = tabWidget.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
            method.invoke(tabWidget, false);          
        } catch (Exception ex){  
            ex.printStackTrace();  
        }
      }catch (final Exception e) {
      }
    }
    
    private View CreateTabView(int layoutId, int textId, int imgId, int themeColorId)
    {
    	return ViewHelper.CreateTabView(this, layoutId, textId, imgId, themeColorId, false);
    }
    
    /**
     * Must follow the order of the addTab calls in onCreate; any tag not listed, including
     * "Dashboard", maps to 4.
     */
    private int GetTabIndex(String tabId)
    {
    	if ("Daily".equals(tabId))
    		return 0;
    	
    	if ("Product".equals(tabId))
    		return 1;
    	
    	if ("News".equals(tabId))
    		return 2;
    	
    	if ("Realtime".equals(tabId))
    		return 3;
    	
    	return 4;
    }
    
    private void StartUpdateUnderlyings()
    {	
    	// Also guards re-entry: the in-progress flag is set before the tab switch, so the call
    	// made from onTabChanged returns here.
    	if (UnderlyingDataManager.IsUnderlyingRequestInProgress || !UnderlyingDataManager.ShouldStartUnderlyingRequest(this))
    		return;
    	
    	UnderlyingDataManager.IsUnderlyingRequestInProgress = true;
    	
    	if (UnderlyingDataManager.IsInUnderlyingChangingDayUpdate == true)
    		setCurrentTab(3);
		
    	UnderlyingUpdateManager.UpdateWatchlistFromWeb();
    }
    
    private void StartLoadNewsList() 
    {
    	if (!UnderlyingDataManager.IsUnderlyingRequestInProgress) 
    	{
    		// Imports when the scheduler says the news import is due or no news list has been
    		// stored yet.
    		if (ImportScheduler.ShouldStartImport("NewsTab", 60 * 3) || DataManager.GetNewsListAtAppStart() == null)
    			LoadNewsListFromWeb("NewsTab");
    	}
        else
        	handlerNewsImport.sendEmptyMessageDelayed(0, 2000);
    }
    
    private void LoadNewsListFromWeb(final String importID)
	{
    	NewsRequest newsRequest = new NewsRequest();
    	newsRequest.SetVersion(TradersBoxEnumAndConstant.GetVersionName(this));
    	// Only the first page is requested.
    	newsRequest.SetPage(0);
    	newsRequest.SetImportId(importID);
    	
		NewsRequestManager newsRequestManager = new NewsRequestManager();
		JsonRequest<JSONObject> newsListRequest = newsRequestManager.Create(newsRequest, new IRequestListener<NewsRequest, List<News>>()
		{
			@Override
			public void OnSuccess(Tuple<NewsRequest, List<News>> output) 
			{
				// A null result neither stores a list nor reports the import to the scheduler.
				if (output != null) 
				{
					ImportScheduler.ImportDone(output.getT().GetImportId(), true);
					DataManager.SetNewsListAtAppStart(output.getS());
				}
			}
			
			@Override
			public void OnFailed(NewsRequest input, RequestErrorModel error) 
			{
				ImportScheduler.ImportDone(input.GetImportId(), false);
			}
		});
		
		RequestQueueManager.getInstance(this.getApplicationContext()).addToRequestQueue(newsListRequest);	
	}
    
    public static void setCurrentTab(int index)
    {
    	_tabHost.setCurrentTab(index);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	
    	// The visible fragment is told about the new orientation before the switcher flips, so it
    	// can prepare the landscape chart.
    	Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(_tabHost.getCurrentTabTag());
    	if(currentFragment != null && currentFragment instanceof IScreenOrientationChangeListener)
    		 ((IScreenOrientationChangeListener) currentFragment).SetScreenOrientation(_landscapeChartView, newConfig);

	    switch (newConfig.orientation) 
	    {
	    	case Configuration.ORIENTATION_PORTRAIT:
	    	{
	    		_viewSwitcher.setDisplayedChild(0);
	    		break;
	    	}
	    
			case Configuration.ORIENTATION_LANDSCAPE:
			{	
				_viewSwitcher.setDisplayedChild(1);
				break;
			}
		}
    }
}
