/*
 * Shows one news article in a web view below a logo bar with back and share buttons. onCreate
 * builds the page address from the NewsID extra and the current theme name, and the share text
 * joins a fixed phrase, the headline extra and that address. Closing through the logo back button
 * or the back key sets _isClosingNormally and, if the StartFromSplashScreen extra was true, starts
 * MainActivity before finishing. onResume clears that flag and onPause stops tracking unless the
 * flag is set, so tracking stops when the reader is left any other way. The options menu offers
 * closing the app and reloading the page.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IShareContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomWebViewLayout;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class NewsReaderActivity
        extends
        Activity
{
    // Attribute
    boolean _isClosingNormally;
    /**
     * The article address, also used as the last part of the share text.
     */
    private String _url;
    boolean _startFromSplashScreen;
    private CustomWebViewLayout _customWebViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Apply the actual Theme to the Activity
        ThemeManager.GetInstance().ApplyThemeToActivity(this);

        // get intent data
        Bundle extras = getIntent().getExtras();
        String newsID = extras.getString("NewsID");
        // Defaults to false when the extra is missing, as it is when NewsListView opens the
        // reader, so closing then starts no MainActivity.
        _startFromSplashScreen = extras.getBoolean("StartFromSplashScreen", false);
        final String newsHeadline = extras.getString("NewsHeadline");

        // Create the url
        _url = "https://www.app-server.example/";
        _url += "index.aspx?pageID=216&newsid=";
        _url += newsID;
        // The v parameter carries the current theme's url name.
        _url += "&v=" + ThemeManager.GetInstance().GetCurrentThemeUrlName();

        // Create Logo
        final Logo logo = new Logo(this);
        logo.ShowButtonBack();
        logo.ShowShareButton();
        logo.setOnLogoButtonBackClickListener(new Logo.OnLogoButtonBackClickListener()
        {
            @Override
            public void onLogoButtonBackClick()
            {
                // Set close the activity normally
                SetCloseActivityNormally();
                // The flag is set before finish so that the onPause caused by finishing does not
                // stop tracking.
                StartMainActivityIfRequired();

                finish();
            }
        });
        logo.setOnLogoButtonShareClickListener(new Logo.OnLogoButtonShareClickListener()
        {
            @Override
            public void onLogoButtonShareClick()
            {
                DialogHelper.OpenShare(_customWebViewLayout.getContext(), new IShareContent()
                {
                    @Override
                    public String GetContent(Context context)
                    {
                        StringBuilder stringBuilder = new StringBuilder();

                        // The share text is the fixed phrase, then the headline when it is neither
                        // null nor empty, then the address, each part separated by a single space.
                        stringBuilder.append(getResources().getString(R.string.already_heard));
                        if (!StringHelper.StringIsNullOrEmpty(newsHeadline))
                        {
                            stringBuilder.append(" ");
                            stringBuilder.append(newsHeadline);
                        }
                        stringBuilder.append(" ");
                        stringBuilder.append(_url);

                        return stringBuilder.toString();
                    }

                    @Override
                    public String GetTitle(Context context)
                    {
                        // No title is supplied for the share.
                        return null;
                    }
                });
            }
        });

        // Create the ProgressBar
        final ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);

        // Create the TextView
        TextView errorText = new TextView(this);
        errorText.setBackgroundColor(Color.TRANSPARENT);
        errorText.setText(R.string.news_cannot_load);
        TextAppearanceHelper.SetTextAppearance(errorText, true, 20);
        errorText.setGravity(Gravity.CENTER);
        errorText.setVisibility(View.GONE);

        // Create the CustomWebViewLayout
        _customWebViewLayout = new CustomWebViewLayout(this);
        LinearLayoutHelper.SetLayout(_customWebViewLayout, true, true, 0);
        _customWebViewLayout.GetWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The page loads with the default cache mode set just above.
        _customWebViewLayout.GetWebView().LoadWebpage(_url);

        // Create the main layout
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundResource(ViewHelper.GetListBackgroundResource(this));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // Add to Main layout
        mainLayout.addView(logo);
        mainLayout.addView(_customWebViewLayout);

        // Set the mainLayout
        setContentView(mainLayout);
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
        switch (item.getItemId())
        {
            // Closing the app goes through a confirmation dialog.
            case R.id.CloseAppMenuItem:
                DialogHelper.WantToCloseApp(this);
                break;

            case R.id.ReloadMenuItem:
                // With no web view layout, no break is reached and control falls into default,
                // which returns false.
                if (_customWebViewLayout != null)
                {
                    _customWebViewLayout.GetWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    // Resets the default cache mode, then reloads the last page the web view
                    // loaded.
                    _customWebViewLayout.GetWebView().ReloadLastWebpage();
                    break;
                }

            default:
                return false;
        }

        return true;
    }

    // Methods
    public void SetCloseActivityNormally()
    {
        _isClosingNormally = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Cleared on every resume, so a later pause stops tracking unless a close path sets the
        // flag again first.
        _isClosingNormally = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pauses not started by the back button or the back key stop tracking.
        if (!_isClosingNormally)
            TrackingManager.Stop();
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Same close path as the logo back button: set the flag, start MainActivity if
                // needed, then finish.
                _isClosingNormally = true;
                StartMainActivityIfRequired();
                finish();
                break;

            // Search is swallowed; every other key, back included, is also passed on to the base
            // class.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void StartMainActivityIfRequired()
    {
        // MainActivity is started on close only when the StartFromSplashScreen extra was true.
        if (_startFromSplashScreen)
        {
            Intent mainActivity = new Intent(Intent.ACTION_VIEW);
            mainActivity.setClassName(this, MainActivity.class.getName());
            startActivity(mainActivity);
        }
    }
}
