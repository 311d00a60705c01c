/*
 * Full-screen activity that applies the app theme, then loads the URL from the "ChartUrl" intent
 * extra into a WebView with wide viewport, overview mode and built-in zoom.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import android.os.Bundle;
import android.webkit.WebView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;

/**
 * Activity die zur Anzeige von Charts im WebView benutzt wird.
 */
public class DailyChartActivity extends CustomActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.GetInstance().ApplyThemeToActivity(this);

        // Set by the chart image click handler in DailyDetailChartView; if the extra is missing,
        // this is null.
        String imagePath = getIntent().getStringExtra("ChartUrl");

        WebView view = new WebView(this);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setLoadWithOverviewMode(true);
        LinearLayoutHelper.SetLayout(view, true, true, 0f);
        view.loadUrl(imagePath);

        view.getSettings().setSupportZoom(true);
        view.getSettings().setBuiltInZoomControls(true);

        setContentView(view);
    }
}
