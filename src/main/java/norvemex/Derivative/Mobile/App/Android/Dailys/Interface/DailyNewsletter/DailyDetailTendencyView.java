/*
 * A daily detail view for tendency content that extends DailyDetailUnderlyingViewBase and
 * overrides CreateFurtherViews to append two text blocks built from the entry's overview content.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import android.content.Context;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class DailyDetailTendencyView extends DailyDetailUnderlyingViewBase {
    public DailyDetailTendencyView(Context context, DailyData dailyData, DailyContentStyle contentStyle) {
        super(context, dailyData, contentStyle);
    }

    @Override
    protected void CreateFurtherViews(LinearLayout _layoutForData, DailyData dailyData, DailyContentStyle contentStyle) {
        // The review block is added before the preview block, so it appears above it in the
        // layout.
        _layoutForData.addView(CreateTextBlock(R.string.review, dailyData.GetOverviewContent().GetReview(), contentStyle));
        _layoutForData.addView(CreateTextBlock(R.string.preview, dailyData.GetOverviewContent().GetPreview(), contentStyle));
    }


}
