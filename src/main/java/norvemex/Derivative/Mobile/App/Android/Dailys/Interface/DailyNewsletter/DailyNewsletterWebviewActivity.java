/*
 * Shows one newsletter in a full-screen web view, with a spinner and an error text layered over
 * it. onCreate finds the newsletter whose ID matches the "DailyNewsletterID" intent extra. If none
 * matches, it finishes at once; otherwise it builds the layout, picks a cache mode and loads the
 * newsletter's URL. _isClosingNormally is cleared on every resume and set by the back key, the
 * close-app menu item, SetCloseActivityNormally or a missing newsletter. onPause stops tracking
 * only when the flag is still false. The menu offers a reload that bypasses the cache-first mode
 * and a close-app prompt.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.Common.DateHelper;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DailyNewsletter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomWebView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class DailyNewsletterWebviewActivity extends Activity
{
	// Members
	private CustomWebView _webView;
	
	/**
	 * While false, the next pause counts as leaving the screen some other way, and tracking is
	 * stopped.
	 */
	boolean _isClosingNormally;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Super
		super.onCreate(savedInstanceState);
		
		// Set theme to activity
		ThemeManager.GetInstance().ApplyThemeToActivity(this);
        
		// Get daily id out of intent
		String dailyID = getIntent().getExtras().getString("DailyNewsletterID");
		
		// Get correct daily out of dailies list
		DailyNewsletter daily = null;
		
		// Linear search through the whole list; the first newsletter with an equal ID wins.
		for(DailyNewsletter tmpdaily : DataManager.GetDailyNewsletterList())
		{
			if(tmpdaily.GetID().equals(dailyID) == true)
			{
				daily = tmpdaily;
				break;
			}
		}
		
		// The flag is set before finish so that a pause on the way out does not stop tracking;
		// _webView stays null in this branch.
		if(daily == null)
		{
			// Close activity normally
			_isClosingNormally = true;
			
			// Close activity
			finish();
		}
		else
		{
			// Progressbar
	    	ProgressBar progressBar = new ProgressBar(this);
	    	progressBar.setIndeterminate(true);
	    	
	    	// Error msg
	    	TextView textViewError = new TextView(this);
	    	textViewError.setBackgroundColor(Color.TRANSPARENT);
	    	textViewError.setText("Der " + daily.GetName() + " konnten nicht geladen werden.");
	    	textViewError.setTextColor(Color.WHITE);
	    	Typeface typeFaceBold = Typeface.createFromAsset(this.getAssets(), "fonts/BNPPSans-Bold.ttf");
	        textViewError.setTypeface(typeFaceBold);
	    	textViewError.setGravity(Gravity.CENTER);
	    	textViewError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    	textViewError.setVisibility(View.GONE);
	    	
	    	// Webview and connection to progress
	    	_webView = new CustomWebView(this, progressBar, textViewError);
	    	// INVISIBLE rather than GONE, so the web view still takes its full size in the layout
	    	// while it loads.
	    	_webView.setVisibility(View.INVISIBLE);
	    	
	    	// Load correct background cache mode
	        if(daily.IsCacheUpToDate())
	        {
	        	Logger.Log(this, "WebView trying CACHE");
	        	_webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
	        }
	        else
	        {
	        	Logger.Log(this, "WebView LOADING");
	        	_webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NORMAL);
	        	
	        	// Set cache date
	        	daily.SetDateCacheUpdate(DateHelper.GetCurrentTime("UTC"));
	        }
	        
	        // Load webpage
	        _webView.LoadWebpage(daily.GetURL());
	        
			// Linear layout
			LinearLayout layoutMain = new LinearLayout(this);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
				// RelativeLayout
			    RelativeLayout layoutWebView = new RelativeLayout(this);
			    layoutWebView.setBackgroundResource(R.drawable.background_dark);
			    layoutWebView.setGravity(Gravity.CENTER);
			    
			    	// Webview layout
				    RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				    paramsWebView.alignWithParent = true;
					paramsWebView.addRule(RelativeLayout.CENTER_IN_PARENT);
					_webView.setLayoutParams(paramsWebView);
				
				// The children are added in this order, so the spinner and then the error text are
				// drawn above the web view.
				layoutWebView.addView(_webView);
				
				    // Progressbar layout
					RelativeLayout.LayoutParams paramsProgress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
					progressBar.setLayoutParams(paramsProgress);
				
				layoutWebView.addView(progressBar);
				
					// Textview layout
					RelativeLayout.LayoutParams paramsErrorTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					paramsErrorTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
					textViewError.setLayoutParams(paramsErrorTextView);
				
				layoutWebView.addView(textViewError);
			
				// Add web view layout
				layoutMain.addView(layoutWebView);
			
			// Set content view
			setContentView(layoutMain);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reload, menu);
        
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The return value tells the framework whether the item was handled.
        boolean bResetActivity = true;
        
        switch(item.getItemId())
        {
        	// Reload
        	case R.id.ReloadMenuItem:
        		if(_webView != null)
        		{
                    // Forcing LOAD_NORMAL overrides a cache-first mode chosen in onCreate, so a
                    // reload goes to the network.
                    _webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NORMAL);
                    _webView.ReloadLastWebpage();
                    break;
        		}
        		// No web view: not handled
        		bResetActivity = false;
                break;
                
        	// Close app
        	case R.id.CloseAppMenuItem:
        		// Set before the dialog appears, so the pause it may cause does not stop tracking.
        		_isClosingNormally = true;
        		DialogHelper.WantToCloseApp(this);
        		break;
        		
        	default:
        		bResetActivity = false;
        		break;
        }
        return bResetActivity;
    }
    
	/**
	 * Lets other code mark the next pause as expected before it starts a transition.
	 */
	public void SetCloseActivityNormally()
	{
		_isClosingNormally = true;
	}
	
	@Override
	public void onResume()
	{
		// Super
		super.onResume();
		
		// Any flag set earlier covers only the pauses before this resume; each later exit must set
		// it again.
		_isClosingNormally = false;
	}

	@Override
	public void onPause()
	{
		// Super
		super.onPause();
		
		// This pause was not marked as expected, so tracking is stopped.
		if(_isClosingNormally == false)
		{
			TrackingManager.Stop();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;

		// The search key is consumed: no default handling, and true is returned.
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			// We are doing nothing
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is an expected exit; the framework then handles the key as usual.
			_isClosingNormally = true;
			
			result = super.onKeyDown(keyCode, event);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
