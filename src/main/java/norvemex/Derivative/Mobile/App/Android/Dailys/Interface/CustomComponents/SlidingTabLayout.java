package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, titled with the adapter's page title. A tap on a
 * tab selects its page, and the indicator under the tabs follows the pager while it scrolls. Tabs
 * share the width when they fit and scroll sideways when they do not.
 */
public class SlidingTabLayout extends HorizontalScrollView
{
	private final TabStrip _tabStrip;
	private int _tabViewLayoutId;
	private int _tabViewTextViewId;
	private ViewPager _viewPager;
	/**
	 * Tracked so onPageSelected can tell a tap-driven page change from a scroll.
	 */
	private int _scrollState = ViewPager.SCROLL_STATE_IDLE;

	public SlidingTabLayout(Context context)
	{
		super(context);

		setHorizontalScrollBarEnabled(false);
		// Lets the strip fill the whole width when its tabs are narrower.
		setFillViewport(true);

		_tabStrip = new TabStrip(context);
		addView(_tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Tab i gets colour i, repeated when there are fewer colours than tabs.
	 */
	public void setSelectedIndicatorColors(int... colors)
	{
		_tabStrip._indicatorColors = colors;
		_tabStrip.invalidate();
	}

	/**
	 * Colours of the lines between the tabs; 0 draws nothing.
	 */
	public void setDividerColors(int... colors)
	{
		_tabStrip._dividerColors = colors;
		_tabStrip.invalidate();
	}

	/**
	 * Each tab is inflated from layoutResId and its title goes into the TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId)
	{
		_tabViewLayoutId = layoutResId;
		_tabViewTextViewId = textViewId;
	}

	/**
	 * Builds the tabs for the pager's current adapter. Called again after a new adapter has been
	 * set, it rebuilds them. The pager's other page listeners are kept.
	 */
	public void setViewPager(ViewPager viewPager)
	{
		if (_viewPager != null)
		{
			// Detached from the old pager so it no longer drives this strip.
			_viewPager.removeOnPageChangeListener(_pageChangeListener);
		}

		_viewPager = viewPager;
		// The tabs are cleared before the null check, so passing null leaves an empty strip.
		_tabStrip.removeAllViews();

		if (viewPager == null)
		{
			return;
		}

		viewPager.addOnPageChangeListener(_pageChangeListener);

		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;

		for (int i = 0; i < count; i++)
		{
			// setCustomTabView must have been called first. Inflating with the strip as parent but
			// not attached gives LinearLayout.LayoutParams, which the cast below needs.
			View tabView = LayoutInflater.from(getContext()).inflate(_tabViewLayoutId, _tabStrip, false);
			((TextView) tabView.findViewById(_tabViewTextViewId)).setText(adapter.getPageTitle(i));
			((LinearLayout.LayoutParams) tabView.getLayoutParams()).weight = 1;
			tabView.setOnClickListener(_tabClickListener);
			_tabStrip.addView(tabView);
		}

		MarkSelectedTab(viewPager.getCurrentItem());
		SelectTab(viewPager.getCurrentItem(), 0);
	}

	private void MarkSelectedTab(int position)
	{
		for (int i = 0; i < _tabStrip.getChildCount(); i++)
		{
			_tabStrip.getChildAt(i).setSelected(i == position);
		}
	}

	private void SelectTab(int position, float positionOffset)
	{
		// Ignores positions without a tab, including every position when the adapter is empty.
		if (position < 0 || position >= _tabStrip.getChildCount())
		{
			return;
		}

		_tabStrip._selectedPosition = position;
		_tabStrip._selectionOffset = positionOffset;
		_tabStrip.invalidate();

		// Keeps the indicated tab in the middle of the strip; scrollTo stops at the strip's ends.
		View tab = _tabStrip.getChildAt(position);
		// Tab left 300, tab width 200, offset 0.5 and strip width 1000 give 300 + 100 - 400 = 0.
		int target = tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		scrollTo(target, 0);
	}

	private final View.OnClickListener _tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int index = _tabStrip.indexOfChild(view);

			if (_viewPager != null && index >= 0)
			{
				_viewPager.setCurrentItem(index);
			}
		}
	};

	private final ViewPager.OnPageChangeListener _pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			SelectTab(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position)
		{
			// The selected tab is marked at once, even while the indicator is still sliding.
			MarkSelectedTab(position);

			// While the pager scrolls, onPageScrolled already moves the indicator.
			if (_scrollState == ViewPager.SCROLL_STATE_IDLE)
			{
				SelectTab(position, 0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			_scrollState = state;
		}
	};

	/**
	 * The row of tabs. It draws the dividers between the tabs and, under them, the indicator,
	 * which slides from the selected tab towards the next by the scroll offset.
	 */
	private static class TabStrip extends LinearLayout
	{
		private final Paint _paint = new Paint();
		private final int _indicatorHeight = UIHelper.getInstance().getDipInPixel(3);
		private final int _dividerWidth = UIHelper.getInstance().getDipInPixel(1);
		/**
		 * By default the indicator is white and no dividers are drawn.
		 */
		private int[] _indicatorColors = new int[] { 0xFFFFFFFF };
		private int[] _dividerColors = new int[] { 0 };
		private int _selectedPosition;
		private float _selectionOffset;

		TabStrip(Context context)
		{
			super(context);
			// Without this, LinearLayout skips onDraw.
			setWillNotDraw(false);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			int height = getHeight();
			int count = getChildCount();

			// Guards against a selected position left over from before the tabs were rebuilt with
			// fewer tabs.
			if (count > 0 && _selectedPosition < count)
			{
				View selected = getChildAt(_selectedPosition);
				float left = selected.getLeft();
				float right = selected.getRight();
				int color = _indicatorColors[_selectedPosition % _indicatorColors.length];

				if (_selectionOffset > 0f && _selectedPosition < count - 1)
				{
					View next = getChildAt(_selectedPosition + 1);
					// With left 0, the next tab's left at 200 and offset 0.25, the indicator
					// starts at 50.
					left += _selectionOffset * (next.getLeft() - left);
					right += _selectionOffset * (next.getRight() - right);
				}

				_paint.setColor(color);
				canvas.drawRect(left, height - _indicatorHeight, right, height, _paint);
			}

			// One divider at the right edge of every tab except the last.
			for (int i = 0; i < count - 1; i++)
			{
				int dividerColor = _dividerColors[i % _dividerColors.length];

				if (dividerColor != 0)
				{
					int x = getChildAt(i).getRight();
					_paint.setColor(dividerColor);
					// Covers the middle half of the strip's height.
					canvas.drawRect(x, height / 4, x + _dividerWidth, height * 3 / 4, _paint);
				}
			}
		}
	}
}
