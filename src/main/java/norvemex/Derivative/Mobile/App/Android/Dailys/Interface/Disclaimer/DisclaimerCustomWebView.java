/*
 * Wraps a WebView that loads one remembered URL, stays hidden behind an optional
 * progress-and-error view while loading, and reports success or failure to an optional listener.
 * LoadWebpage stores the URL and ReloadLastWebpage starts each load. The client records errors in
 * _error, and onPageFinished decides the outcome from it. A successful finish only raises
 * _showWebView; the picture listener then makes the view visible on the next drawn picture.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;

public class DisclaimerCustomWebView extends WebView
{
	public interface OnDisclaimerLoadingStatusChanged
	{
		void disclaimerLoadingStatusChanged( boolean isLoadingSuccessful );	
	}
	
	private OnDisclaimerLoadingStatusChanged _onDisclaimerLoadingStatusChanged;
	public void SetOnDisclaimerLoadingStatusChanged( OnDisclaimerLoadingStatusChanged onDisclaimerLoadingStatusChanged )
	{
		_onDisclaimerLoadingStatusChanged = onDisclaimerLoadingStatusChanged;
	}
	
	private ProgressAndErrorView _progressAndErrorView = null;
		
	private String _error = null;
	/**
	 * Set by onPageFinished on success and cleared by the picture listener once it has shown the
	 * view, so only the first picture after a successful load changes visibility.
	 */
	private boolean _showWebView = false;
	private String _lastUrl = "";
	
	public DisclaimerCustomWebView( Context context, ProgressAndErrorView progressAndErrorView )
	{
		super( context );
		
		_progressAndErrorView = progressAndErrorView;

		setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
		setPictureListener( new PictureListener()
		{
			@Override
			public void onNewPicture( WebView view, Picture picture )
			{
				if ( _showWebView )
				{
					view.setVisibility( View.VISIBLE );
					_showWebView = false;
				}
			}
		} );

		setWebViewClient( new WebViewClient()
		{
			// Every link the page opens is handed to another app through an ACTION_VIEW intent,
			// and returning true stops the WebView from navigating itself; when no app can handle
			// the URL, the click is only logged.
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
				try
				{
					context.startActivity( intent );
				}
				catch ( ActivityNotFoundException e )
				{
					Logger.Log(this, "No app found for URL = " + url);
				}
				return true;
			}

			@Override
			public void onLoadResource( WebView view, String url )
			{
				super.onLoadResource( view, url );
			}

			@Override
			public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
			{
				// Only the description is kept; onPageFinished still runs after an error and reads
				// it to choose the failure branch.
				_error = description;
			}

			@Override
			public void onPageFinished( WebView view, String url )
			{
				if ( _error == null )
				{
					_showWebView = true;
					
					if ( _progressAndErrorView != null )
						_progressAndErrorView.setVisibility( View.GONE );
					
					if ( _onDisclaimerLoadingStatusChanged != null )
						_onDisclaimerLoadingStatusChanged.disclaimerLoadingStatusChanged(true);
				}
				else
				{
					// On error with caching disabled, switch to default caching and retry the last page
					if ( getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE )
					{
						// The mode is never set back here, so if the retried load also fails it
						// falls through to the error branch instead of retrying forever.
						getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
						ReloadLastWebpage();
					}
					else
					{
						Logger.Log(this, "Error:" + _error);

						if ( _progressAndErrorView != null )
							_progressAndErrorView.ShowError( "Das Disclaimer konnte nicht geladen werden", true, "Neu laden" );
						else
							Toast.makeText( getContext(), "Die Informationen konnten nicht geladen werden.", Toast.LENGTH_LONG ).show();
							
						if ( _onDisclaimerLoadingStatusChanged != null )
							_onDisclaimerLoadingStatusChanged.disclaimerLoadingStatusChanged( false );
					} 
				}
			}
		} );

		setWebChromeClient( new WebChromeClient()
		{
			@Override
			public void onProgressChanged( WebView view, int progress )
			{
			}
		} );
	}

	public void LoadWebpage( String url )
	{
		_lastUrl = url;
		ReloadLastWebpage();
	}

	public void ReloadLastWebpage()
	{
		// The view stays hidden until the picture listener shows it after a successful finish.
		setVisibility( View.INVISIBLE );
		if ( _progressAndErrorView != null )
		{
			_progressAndErrorView.setVisibility( View.VISIBLE );
			_progressAndErrorView.ShowProgressBar();
		}

		Logger.Log(this, "Reloading URL = " + _lastUrl);
		// Cleared before each load so that a failure from an earlier attempt doesn't mark this one
		// as failed.
		_error = null;
		super.loadUrl( _lastUrl );
	}
}
