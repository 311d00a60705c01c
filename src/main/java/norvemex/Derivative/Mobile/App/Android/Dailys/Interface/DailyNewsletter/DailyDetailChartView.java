/*
 * Chart tab of a newsletter page. For each content item that has a chart path, it adds an optional
 * headline and a UrlImageView that caches the chart in a folder per daily and chart type, and
 * tapping the image opens DailyChartActivity. FX, precious-metal and US dailys use only the
 * overview content, all other types every content item. US dailys also get review and preview text
 * blocks appended after the charts.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyDataContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.UrlImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * Seite im Newsletter welche den Tab mit den Charts darstellt.
 */
public class DailyDetailChartView extends DailyDetailUnderlyingViewBase {
    /**
     * Used both as the suffix of the cache folder name and as the tag of the chart headline.
     */
    private static final String _DAY_CHART = "DayChart";
    private static final String _MINUTE_CHART = "MinuteChart";

    public DailyDetailChartView(Context context, DailyData dailyData, DailyContentStyle style) {
        super(context, dailyData, style);
    }

    @Override
    protected void CreateFurtherViews(LinearLayout container, DailyData dailyData, DailyContentStyle style) {
        switch(dailyData.GetDailyEnum())
        {
            case FXDaily:
            case EdelmetallDaily:
            case USDaily:
                CreateChartBlock(container, dailyData.GetOverviewContent(), style, dailyData.GetDailyEnum());
                break;
            default:
                for(int i = 0; i < dailyData.GetContents().size(); i++)
                {
                    CreateChartBlock(container, dailyData.GetContents().get(i), style, dailyData.GetDailyEnum());
                }
                break;
        }

        if(dailyData.GetDailyEnum() == DailyEnum.USDaily)
        {
            container.addView(CreateTextBlock(R.string.review, dailyData.GetOverviewContent().GetReview(), style));
            container.addView(CreateTextBlock(R.string.chart_technic_preview, dailyData.GetOverviewContent().GetPreview(), style));
        }
    }

    private void CreateChartBlock(LinearLayout container, DailyDataContent content, DailyContentStyle style, DailyEnum dailyEnum) {
        // Items without a chart path produce neither a headline nor an image.
        if(StringHelper.StringIsNullOrEmpty(content.GetChartPath()))
            return;

        // The cache folder is the daily's string form plus the chart type, e.g. DaxDailyDayChart
        // if toString yields the constant name, so day and minute charts of one daily are stored
        // apart; items that are neither keep just the daily name.
        String folderName = dailyEnum.toString();
        // Only DaxDaily uses its own headline strings and an extra 10 dip of top padding on the
        // headline.
        boolean useBiggerSpace = dailyEnum == DailyEnum.DaxDaily;
        int titleId = 0;

        if(content.IsDayChart()) {
            if(useBiggerSpace) {
                titleId = R.string.dax_day_chart;
            } else {
                titleId = R.string.day_chart;
            }

            folderName += _DAY_CHART;
        } else if(content.IsMinutesChart()) {
            if(useBiggerSpace) {
                titleId = R.string.dax_sixty_minutes_chart;
            } else {
                titleId = R.string.sixty_minutes_chart;
            }

            folderName += _MINUTE_CHART;
        }

        TextView title;
        // titleId stays 0 when the item is neither a day nor a minute chart, so no headline is
        // added; the tag below therefore only ever sees those two cases.
        if(titleId > 0) {
            title = new TextView(getContext());
            TextAppearanceHelper.SetTextAppearance(title, style.GetHeadlineTextAppearance());
            container.addView(title);
            title.setTag(content.IsDayChart() ? _DAY_CHART : _MINUTE_CHART);
            title.setText(TextAppearanceHelper.toSuperscript(getContext().getResources().getString(titleId)));
            title.setPadding(_dip15, useBiggerSpace ? UIHelper.getInstance().getDipInPixel(10) : 0, _dip15, _dip15);
        }

        if(!StringHelper.StringIsNullOrEmpty(content.GetChartPath())) {
            String url = "https://www.charts-portal.example" + content.GetChartPath();

            UrlImageView image = new UrlImageView(getContext());
            LinearLayoutHelper.SetLayout(image, true, false, 0f);
            LinearLayoutHelper.SetMargin(image, _dip15, 0, _dip15, _dip15);
            container.addView(image);
            // UrlImageView shows the cached file named after the last URL segment if it exists in
            // that folder; otherwise it shows a loading text and downloads the file.
            image.UpdateImage(url, folderName);
            // The click handler reads the URL back from this tag rather than capturing it.
            image.setTag(url);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = v.getTag().toString();

                    if(!StringHelper.StringIsNullOrEmpty(url)) {
                        Intent intent = new Intent(getContext(), DailyChartActivity.class);
                        intent.putExtra("ChartUrl", url);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}
