/*
 * Builds a transparent stack of a CustomWebView, an indeterminate progress bar and a hidden error
 * text, and hands the latter two to the web view so it can toggle them while loading. A non-null
 * url starts loading at once; otherwise the caller loads through GetWebView().
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class CustomWebViewLayout extends RelativeLayout
{
	private CustomWebView _webView;

	public CustomWebView GetWebView()
	{
		return _webView;
	}

	public CustomWebViewLayout(final Context context)
	{
		this(context, null);
	}

	public CustomWebViewLayout(final Context context, final String url)
	{
		super(context);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);

		TextView errorText = new TextView(context);
		TextAppearanceHelper.SetTextAppearance(errorText, true, 20);
		errorText.setText(R.string.page_cannot_load);
		errorText.setGravity(Gravity.CENTER);
		errorText.setVisibility(View.GONE);

		// Starts invisible so nothing shows until CustomWebView reveals a loaded page.
		_webView = new CustomWebView(context, progressBar, errorText);
		_webView.setVisibility(View.INVISIBLE);
		_webView.setBackgroundColor(0x00000000);

		RelativeLayoutHelper.SetLayout(_webView, true, true);
		addView(_webView);

		RelativeLayoutHelper.SetLayout(progressBar, false, false);
		RelativeLayoutHelper.AddLayoutRule(progressBar, RelativeLayout.CENTER_IN_PARENT);
		// Added after the web view so the progress bar and error text draw above it in the
		// RelativeLayout.
		addView(progressBar);
		
		RelativeLayoutHelper.SetLayout(errorText, true, true);
		RelativeLayoutHelper.AddLayoutRule(errorText, RelativeLayout.CENTER_IN_PARENT);
		addView(errorText);
		// Both backgrounds are 0x00000000, which is fully transparent ARGB.
		setBackgroundColor(0x00000000);
		
		if (url != null)
			_webView.LoadWebpage(url);
	}

}
