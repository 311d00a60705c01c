package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import android.content.Context;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartPeriod;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ChartType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.ChartViewTabs;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.ExtendedChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * Portrait chart block of the snapshot: a row of period tabs above a mountain chart of one
 * derivative or one underlying. A product that is not tradeable when the block is built gets no
 * intraday tab, as in LandscapeChartView. The context must be an Activity (ExtendedChartView casts
 * it).
 */
public class ChartTabs extends LinearLayout
{
	private final List<ChartPeriod> _chartPeriods = new ArrayList<ChartPeriod>();
	private final ChartViewTabs _chartPeriodsTab;
	private final ExtendedChartView _extendedChartView;
	private final int _chartWidth;
	private final int _chartHeight;

	public ChartTabs(Context context, int width, Derivative derivative, Underlying underlying)
	{
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		_chartWidth = width;
		// Half as high as wide.
		_chartHeight = width / 2;

		// Without a derivative the intraday tab is always offered. Tradeability is read once, when
		// the block is built.
		boolean productTradable = derivative == null || DerivativeDataManager.ProductTradeable(context, derivative);
		List<String> labels = new ArrayList<String>();

		for (ChartPeriod chartPeriod : ChartPeriod.values())
		{
			if (productTradable || chartPeriod != ChartPeriod.intraday)
			{
				_chartPeriods.add(chartPeriod);
				// ChartViewTabs shows the string resource of this name, or the name itself.
				labels.add(chartPeriod.toString());
			}
		}

		// The listener reads _extendedChartView when it fires, so no selection may happen before
		// that field is set below.
		_chartPeriodsTab = new ChartViewTabs(context, labels, null, null, width, true);
		_chartPeriodsTab.setOnSelectedIndexChangedListener(new ChartViewTabs.OnSelectedIndexChangedListener()
		{
			@Override
			public void onSelectedIndexChanged(int selectedIndex)
			{
				// selectedIndex indexes _chartPeriods, not ChartPeriod.values(), so the indexes
				// shift when the intraday tab is left out.
				_extendedChartView.LoadChart(_chartPeriods.get(selectedIndex), ChartType.mountain, _chartWidth, _chartHeight);
			}
		});
		LinearLayoutHelper.SetLayout(_chartPeriodsTab, true, false, 0);
		addView(_chartPeriodsTab);

		_extendedChartView = new ExtendedChartView(context);
		_extendedChartView.SetDerivative(derivative);
		_extendedChartView.SetUnderlying(underlying);
		// The chart keeps the fixed height of half the width, e.g. 360 px for a width of 720.
		LinearLayoutHelper.SetLayout(_extendedChartView, true, _chartHeight, 0);
		addView(_extendedChartView);
	}

	/**
	 * -1 until a period has been selected.
	 */
	public int GetSelectedIndex()
	{
		return _chartPeriodsTab.GetSelectedIndex();
	}

	/**
	 * Selects the period tab and loads its chart, also when the tab is already selected.
	 */
	public void SetSelectedIndex(int index)
	{
		// The index counts the offered periods only, so the same period can have different indexes
		// depending on whether intraday is shown.
		_chartPeriodsTab.SetSelectedIndex(index);
	}

	/**
	 * Must be called before the block is discarded, or the chart stays registered for resolution
	 * changes.
	 */
	public void RemoveHighResolutionChartListener()
	{
		_extendedChartView.RemoveHighResolutionChartListener();
	}
}
