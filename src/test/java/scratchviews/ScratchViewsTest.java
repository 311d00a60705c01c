package scratchviews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.*;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ChartTabs;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchViewsTest
{
	static PagerAdapter Adapter(final int n, final String prefix)
	{
		return new PagerAdapter()
		{
			public int getCount() { return n; }
			public boolean isViewFromObject(View v, Object o) { return v == o; }
			public Object instantiateItem(ViewGroup c, int p) { TextView t = new TextView(c.getContext()); t.setText(prefix + p); c.addView(t); return t; }
			public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
			public CharSequence getPageTitle(int p) { return prefix + p; }
		};
	}

	@Test
	public void Views()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		UIHelper.getInstance().setWindowManager(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		SlidingTabLayout tabs = new SlidingTabLayout(activity);
		tabs.setSelectedIndicatorColors(0xffff0000);
		tabs.setDividerColors(0);
		tabs.setCustomTabView(R.layout.sliding_tab_textview, R.id.slidingTabTextView);
		final int[] selected = {-1};
		ViewPager pager = new ViewPager(activity);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() { public void onPageSelected(int p) { selected[0] = p; } });
		pager.setAdapter(Adapter(5, "A"));
		tabs.setViewPager(pager);
		root.addView(tabs);
		root.addView(pager, new LinearLayout.LayoutParams(-1, 100));
		ProportionalImageView piv = new ProportionalImageView(activity);
		piv.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		root.addView(piv, new LinearLayout.LayoutParams(300, -2));
		ProportionalImageView piv2 = new ProportionalImageView(activity, true);
		piv2.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		root.addView(piv2, new LinearLayout.LayoutParams(-2, 50));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(5, strip.getChildCount());
		assertEquals("A3", ((TextView) strip.getChildAt(3)).getText().toString());
		strip.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(3, selected[0]);
		assertTrue(strip.getChildAt(3).isSelected());
		pager.setAdapter(null);
		pager.setAdapter(Adapter(2, "B"));
		tabs.setViewPager(pager);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, strip.getChildCount());
		assertEquals("B1", ((TextView) strip.getChildAt(1)).getText().toString());
		System.out.println("piv " + piv.getWidth() + "x" + piv.getHeight() + " piv2 " + piv2.getWidth() + "x" + piv2.getHeight() + " tabs " + tabs.getHeight() + " strip " + strip.getWidth() + " tab0 " + strip.getChildAt(0).getWidth());
		assertEquals(150, piv.getHeight());
		assertEquals(100, piv2.getWidth());

		Underlying u = new Underlying();
		u.SetID(1);
		ChartTabs chartTabs = new ChartTabs(activity, 600, null, u);
		assertEquals(-1, chartTabs.GetSelectedIndex());
		chartTabs.SetSelectedIndex(0);
		chartTabs.SetSelectedIndex(0);
		assertEquals(0, chartTabs.GetSelectedIndex());
		chartTabs.RemoveHighResolutionChartListener();

		java.util.ArrayList<norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.Step<norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductSearchMaskModel>> steps = new java.util.ArrayList<>();
		steps.add(new norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.Step<>(0, R.string.product_choose_underlying_intro, new norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.UnderlyingStepContentView(activity)));
		norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.DirectionStepContentView dir = new norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.DirectionStepContentView(activity);
		steps.add(new norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.Step<>(1, R.string.product_producttype_intro, dir));
		steps.add(new norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.Step<>(2, R.string.product_priceorleverage_intro, new norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.LeverageOrPriceStepContentView(activity)));
		norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.HorizontalStepperView<norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductSearchMaskModel> stepper = new norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.HorizontalStepperView<>(activity, steps);
		stepper.SetContentObject(null);
		norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductSearchMaskModel m = new norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductSearchMaskModel();
		u.SetFullName("DAX");
		m.setUnderlying(u);
		m.setDirection("Long");
		m.setValueType("FirstStrike");
		stepper.SetContentObject(m);
		stepper.SetSelectedIndex(1);
		assertTrue(steps.get(0).GetIsSet());
		dir.getChildAt(2).performClick();
		assertEquals("Short", m.getDirection().toString());
		assertTrue(steps.get(1).GetIsSet());
		assertTrue(steps.get(2).GetIsActive());
	}
}
