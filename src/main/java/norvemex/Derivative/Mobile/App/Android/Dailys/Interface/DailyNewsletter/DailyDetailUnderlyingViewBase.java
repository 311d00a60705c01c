/*
 * Scrollable base for underlying detail pages. When the daily has contents, it builds a vertical
 * container whose first child is an overview view without mini content, tagged for lookup, then
 * calls CreateFurtherViews so a subclass can append its own views. As the underlying-update
 * listener it sends each update to that overview, as loading text or as a new price table.
 * CreateTextBlock gives subclasses a styled headline-and-text block.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;

public abstract class DailyDetailUnderlyingViewBase extends ScrollView implements DailyDetailView.IUnderlyingUpdateListener {
	private static final String _UNDERLYING_OVERVIEW = "UnderlyingOverview";

	protected int _dip15 = UIHelper.getInstance().getDipInPixel(15);

	public DailyDetailUnderlyingViewBase(Context context, DailyData dailyData, DailyContentStyle style) {
		super(context);

		// setup control itself
		LinearLayoutHelper.SetLayout(this, true, false, 0);
		setVerticalScrollBarEnabled(false);

		// if we dont have data we cant create views
		if (dailyData == null || dailyData.GetContents() == null || dailyData.GetContents().isEmpty()) {
			return;
		}

		// container for all content
		LinearLayout linearLayout = new LinearLayout(getContext());
		FrameLayoutHelper.SetLayout(linearLayout, true, false);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(linearLayout);

		// the overview is the first child control
		DailyDetailUnderlyingOverviewView underlyingOverviewView = new DailyDetailUnderlyingOverviewView(getContext(), dailyData, style, null);
		// The tag is how onUnderlyingUpdated finds the overview, which avoids keeping a field for
		// it.
		underlyingOverviewView.setTag(_UNDERLYING_OVERVIEW);
		linearLayout.addView(underlyingOverviewView);

		CreateFurtherViews(linearLayout, dailyData, style);
	}

	@Override
	public void onUnderlyingUpdated(Underlying underlying, boolean isUpdatingPerformance) {
		DailyDetailUnderlyingOverviewView underlyingOverviewView = (DailyDetailUnderlyingOverviewView)findViewWithTag(_UNDERLYING_OVERVIEW);

		if (underlyingOverviewView != null) {
			if (isUpdatingPerformance && (!UnderlyingDataManager.IsDailySafeToDisplayPerformance() || underlying == null)) {
				underlyingOverviewView.ShowLoadingPerformance();
			}
			else if (underlying != null) {
				underlyingOverviewView.UpdateUnderlying(underlying, true);
			}
		}
	}

	/**
	 * Returns, without adding it anywhere, a padded block with the style's background and a 15 dip
	 * bottom margin, holding a resource headline above its content text.
	 */
	protected View CreateTextBlock(int headline, String content, DailyContentStyle style) {
		// container
		LinearLayout layout = new LinearLayout(getContext());

		{
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayoutHelper.SetLayout(layout, true, false, 0);
			LinearLayoutHelper.SetMargin(layout, 0, 0, 0, _dip15);
			layout.setBackgroundResource(style.GetBlockBackground());
			layout.setPadding(_dip15, _dip15, _dip15, _dip15);

			// headline
			{
				TextView headlineTextView = new TextView(getContext());
				headlineTextView.setText(headline);
				TextAppearanceHelper.SetTextAppearance(headlineTextView, style.GetHeadlineTextAppearance());
				layout.addView(headlineTextView);
				headlineTextView.setPadding(0, 0, 0, _dip15);
			}

			// content
			{
				TextView contentTextView = new TextView(getContext());
				TextAppearanceHelper.SetTextAppearance(contentTextView, style.GetContentTextAppearance());
				contentTextView.setText(content);
				layout.addView(contentTextView);
			}
		}

		return layout;
	}

	/**
	 * Called from this constructor after the overview is added, so it runs before the subclass's
	 * own field initializers and constructor body.
	 */
	protected abstract void CreateFurtherViews(LinearLayout layout, DailyData dailyData, DailyContentStyle style);
}
