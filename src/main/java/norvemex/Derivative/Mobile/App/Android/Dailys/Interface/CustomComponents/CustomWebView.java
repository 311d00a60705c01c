/*
 * A WebView that stays invisible behind a progress bar while a page loads. LoadWebpage forces a
 * network load, and onReceivedError records any failure. On success, onPageFinished arms
 * _showWebView, which invalidate() or, below API 11, the picture listener turns into a visible
 * page. On failure it retries once from cache, then shows the error view or a toast.
 * Non-javascript links go to other apps, and touches can be swallowed.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class CustomWebView extends WebView
{
	private ProgressBar _progressBar = null;
	private String _error = null;
	private View _errorView = null;
	private boolean _showWebView = false;
	private String _lastUrl = "";

	public CustomWebView(final Context context, ProgressBar progressBar, View errorView)
	{
		this(context, progressBar, errorView, true);
	}

	private boolean _enableTouch;
	
	public CustomWebView(final Context context, ProgressBar progressBar, View errorView, boolean enableTouch)
	{
		super(context);
		_progressBar = progressBar;
		_errorView = errorView;
		_enableTouch = enableTouch;
		setFocusable(enableTouch);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT < 11)
		{
			// only used below API level 11
			setPictureListener(new PictureListener()
			{
				@Override
				public void onNewPicture(WebView view, Picture picture)
				{
					if (_showWebView)
					{
						view.setVisibility(View.VISIBLE);
						_showWebView = false;
					}
				}
			});
		}

		this.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// javascript URLs run inside this view. Any other URL goes to an ACTION_VIEW
				// intent, and returning true keeps this view from navigating; a missing handler is
				// only logged.
				if (url.startsWith("javascript"))
				{
					view.loadUrl(url);
					return false;
				}
				else
				{
					// Otherwise allow the OS to handle it
					Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
					try
					{
						context.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						Logger.Log(this, "No app found for URL = " + url);
					}
					return true;
				}
			}

			@Override
			public void onLoadResource(WebView view, String url)
			{
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				_error = description;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (_error == null)
				{
					_showWebView = true;

					if (_errorView != null)
						_errorView.setVisibility(View.GONE);
				}
				else
				{
					// The cache mode tells a first failure from the retry: only a LOAD_NO_CACHE
					// load is retried. The mode then stays LOAD_CACHE_ELSE_NETWORK until the next
					// LoadWebpage.
					if (getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE)
					{
						// if loading from the network failed, retry with a cached version of the page if one is available
						getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						ReloadLastWebpage();
					}
					else
					{
						Logger.Log(this, "Error:" + _error);

						if (_errorView != null)
							_errorView.setVisibility(View.VISIBLE);
						else
							Toast.makeText(getContext(), "Die Informationen konnten nicht geladen werden.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Below API 11 the chrome client drives the progress bar; otherwise only invalidate()
		// hides it.
		if (Build.VERSION.SDK_INT < 11)
			this.setWebChromeClient(new WebChromeClient()
			{
				public void onProgressChanged(WebView webView, int progress)
				{
					_progressBar.setProgress(progress);

					if (progress == 100)
						_progressBar.setVisibility(View.GONE);
				}
			});
		
		// swallow touch events when touch is disabled
		setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Returning true consumes the event, so with touch disabled the page gets no
				// touches.
				return !_enableTouch;
			}
		});
	}

	public void LoadWebpage(String url)
	{
		_lastUrl = url;
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		ReloadLastWebpage();
	}
	
	public void ReloadLastWebpage()
	{
		// The view stays hidden until onPageFinished and invalidate() reveal it. The old error is
		// cleared so a stale one cannot mark this load as failed.
		setVisibility(View.INVISIBLE);
		_progressBar.setVisibility(View.VISIBLE);
		Logger.Log(this, "Reloading URL = " + _lastUrl);

		if (_errorView != null)
			_errorView.setVisibility(View.GONE);
		_error = null;

		super.loadUrl(_lastUrl);
	}

	public boolean WebViewLoaded()
	{
		// Only a load without error ever makes the view visible, so this means a page has been
		// revealed.
		return getVisibility() == View.VISIBLE;
	}

	// use invalidate to determine if a new page arrived.
	@Override
	public void invalidate()
	{
		super.invalidate();

		// A content height above zero means the new page has content; reveal it once and reset the
		// flag.
		if (getContentHeight() > 0)
			if (_showWebView)
			{
				setVisibility(View.VISIBLE);
				_progressBar.setVisibility(View.GONE);
				_showWebView = false;
			}
	}
}
