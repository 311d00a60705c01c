/*
 * Shows a static chart image fetched with Volley's ImageLoader, alongside a text placeholder in
 * the same fixed-size box. Child 0 is the loading or error text and child 1 is the image;
 * ChangeChartPeriod and its callbacks reach them by these positions, so the order in which they
 * are added matters. Each period change builds the image URL from the instrument, a style bucket
 * chosen by width, the period and the size, cancels any pending request, and starts a new one. The
 * static GetChartUrl builds the same URL from explicit arguments.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartPeriod;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ImageChartView extends LinearLayout {
    private Derivative _derivative;
    private Underlying _underlying;

    private final int _chartWidth;
    private final int _chartHeight;

    /**
     * Set to true when a load starts and to false on success or error.
     */
    private boolean _chartIsLoading;

    /**
     * Handle of the latest request, kept so that a later period change can cancel it.
     */
    private ImageLoader.ImageContainer _imageContainer;

    public ImageChartView(Context context, int width, int height) {
        super(context);

        _chartWidth = width;
        _chartHeight = height;

        TextView loadingView = new TextView(context);
        loadingView.setText(R.string.chart_loading);
        TextAppearanceHelper.SetTextAppearance(loadingView, false, 14f);
        loadingView.setGravity(Gravity.CENTER);

        LinearLayoutHelper.SetLayout(loadingView, width, height, 0);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LinearLayoutHelper.SetLayout(imageView, width, height, 0);

        addView(loadingView);
        addView(imageView);
    }

    public void SetDerivative(Derivative derivative) {
        _derivative = derivative;
    }

    public void SetUnderlying(Underlying underlying) {
        _underlying = underlying;
    }

    /**
     * Shows the placeholder and hides the image until the new bitmap arrives.
     */
    public void ChangeChartPeriod(ChartPeriod chartPeriod)
    {
        getChildAt(0).setVisibility(View.VISIBLE);
        getChildAt(1).setVisibility(View.GONE);

        ((TextView)getChildAt(0)).setText(R.string.chart_loading);

        _chartIsLoading = true;

        String _URL = "https://www.product-portal.example/DE/Handler/";

        // A derivative, identified by ISIN, takes precedence over an underlying, identified by id.
        if (_derivative != null) {
            _URL += "MobileChart.ashx?";
            _URL += "isin=";
            _URL += _derivative.GetISIN();
        } else if (_underlying != null) {
            _URL += "MobileUnderlyingChart.ashx?id=";
            _URL += _underlying.GetID();
        }

        _URL += "&style=android_";

        // Style buckets by width: under 270 is xlow, under 345 low, under 450 medium, under 520
        // high, and anything else xhigh. For example, width 400 gives "medium".
        if (_chartWidth < 270) {
            _URL += "xlow";
        }
        else if (_chartWidth < 345){
            _URL += "low";
        }
        else if (_chartWidth < 450){
            _URL += "medium";
        }
        else if (_chartWidth < 520){
            _URL += "high";
        }
        else {
            _URL += "xhigh";
        }

        _URL += "&period=";
        _URL += chartPeriod.toString();
        _URL += "&width=";
        _URL += _chartWidth;
        _URL += "&height=";
        _URL += _chartHeight;

        ImageLoader imageLoader = RequestQueueManager.getInstance(getContext().getApplicationContext()).getImageLoader();

        // Cancelled so that a slower response for an earlier period cannot replace the newer
        // chart.
        if (_imageContainer != null) {
            _imageContainer.cancelRequest();
        }

        _imageContainer = imageLoader.get(_URL, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // an immediate callback without bitmap only signals that the request was queued
                if (response.getBitmap() == null) {
                    return;
                }

                ((ImageView)getChildAt(1)).setImageBitmap(response.getBitmap());

                getChildAt(0).setVisibility(View.GONE);
                getChildAt(1).setVisibility(View.VISIBLE);

                _chartIsLoading = false;
            }

            // On failure only the placeholder text changes; it stays visible and the image stays
            // hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
                ((TextView)getChildAt(0)).setText(R.string.chart_cannot_load);

                _chartIsLoading = false;
            }
        });
    }

    /**
     * Builds the same URL as ChangeChartPeriod from explicit arguments, with the period passed as
     * a ready-made string, so no view instance is needed.
     */
    public static String GetChartUrl(Derivative derivative, Underlying underlying, String selectedPeriodString, int chartWidth, int chartHeight) {
        String chartUrl = "https://www.product-portal.example/DE/Handler/";

        if (derivative != null) {
            chartUrl += "MobileChart.ashx?";
            chartUrl += "isin=";
            chartUrl += derivative.GetISIN();
        } else if (underlying != null) {
            chartUrl += "MobileUnderlyingChart.ashx?id=";
            chartUrl += underlying.GetID();
        }

        chartUrl += "&style=android_";

        if (chartWidth < 270) {
            chartUrl += "xlow";
        }
        else if (chartWidth < 345){
            chartUrl += "low";
        }
        else if (chartWidth < 450){
            chartUrl += "medium";
        }
        else if (chartWidth < 520){
            chartUrl += "high";
        }
        else {
            chartUrl += "xhigh";
        }

        chartUrl += "&period=";
        chartUrl += selectedPeriodString;
        chartUrl += "&width=";
        chartUrl += chartWidth;
        chartUrl += "&height=";
        chartUrl += chartHeight;

        return chartUrl;
    }
}
