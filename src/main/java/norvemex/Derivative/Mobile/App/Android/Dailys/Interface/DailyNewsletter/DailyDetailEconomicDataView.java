/*
 * Scrollable economic-data tab of a newsletter page that fills a vertical container with
 * DailyViewHelper tables chosen by the daily type.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.Arrays;

/**
* Stellt die Wirtschaftsdaten im Newsletter dar.
*/
public class DailyDetailEconomicDataView extends ScrollView {
    public DailyDetailEconomicDataView(Context context, DailyData data, DailyContentStyle style) {
        super(context);
        LinearLayoutHelper.SetLayout(this, true, false, 0);
        setVerticalScrollBarEnabled(false);

        // With null data the scroll view stays empty; daily types other than DaxDaily and USDaily
        // get an empty container.
        if(data != null) {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            FrameLayoutHelper.SetLayout(container, true, false);
            addView(container);

            // DaxDaily shows economic and company tables with headlines, and adds a volatility
            // table only when volatility data exists.
            if (data.GetDailyEnum() == DailyEnum.DaxDaily) {
                DailyViewHelper.CreateTableView(container, data.GetEconomicData(), R.string.economic_data_headline, style, Arrays.asList(1), Arrays.asList(2, 3, 4));
                DailyViewHelper.CreateTableView(container, data.GetCompanyData(), R.string.company_data, style, Arrays.asList(0), Arrays.asList(1));

                if(data.GetVola() != null) {
                    DailyViewHelper.CreateVolatilityTable(container, data.GetVola(), style);
                }
            } else if(data.GetDailyEnum() == DailyEnum.USDaily) {
                // USDaily passes 0 instead of a headline string and ends with the overview text
                // block.
                DailyViewHelper.CreateTableView(container, data.GetEconomicData(), 0, style, Arrays.asList(1), Arrays.asList(2, 3, 4));
                DailyViewHelper.CreateTableView(container, data.GetCompanyData(), 0, style, Arrays.asList(0), Arrays.asList(2));

                android.view.View overviewBlock = DailyViewHelper.CreateBlock(getContext(), data.GetOverview(), style, true);

                container.addView(overviewBlock);
            }
        }
    }
}
