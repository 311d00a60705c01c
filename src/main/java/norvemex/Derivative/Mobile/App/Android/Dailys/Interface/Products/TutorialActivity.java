/*
 * Runs a tutorial screen: a logo bar on top, a pager of five full-size images, and, at the bottom,
 * a copy of the tab bar under a coloured overlay with a page indicator laid on top of it. Swiping
 * updates the indicator. The indicator either moves the pager or, when its index does not change,
 * closes the activity. The back key is swallowed, and onPause stops tracking unless the close came
 * from the indicator.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PageIndicatorBase;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProportionalImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class TutorialActivity extends Activity {

    /**
     * Array order is page order, and its length sets both the pager's page count and the
     * indicator's item count.
     */
    private static int[] _images = {
            R.drawable.tutorial_01,
            R.drawable.tutorial_02,
            R.drawable.tutorial_03,
            R.drawable.tutorial_04,
            R.drawable.tutorial_05};
    /**
     * Set just before finish() in the indicator listener, so onPause can tell that exit apart from
     * any other reason for pausing.
     */
    private boolean _isClosingNormally;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.GetInstance().ApplyThemeToActivity(this);

        UIHelper.getInstance().setWindowManager(this);

        //Setup root layout
        final LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundResource(R.color.LogoBlue);

        //logo bar
        final View logoBar = ViewHelper.CreateSimpleLogoBar(this);
        parentLayout.addView(logoBar);

        final RelativeLayout mainLayout = new RelativeLayout(this);
        LinearLayoutHelper.SetLayout(mainLayout, true, true, 0);
        parentLayout.addView(mainLayout);

        final View tabView = CreateTabView();
        // The id is needed so the pager can be placed ABOVE this view.
        tabView.setId(R.id.tutorialTabView);
        RelativeLayoutHelper.SetLayout(tabView, true, false);
        RelativeLayoutHelper.AddLayoutRule(tabView, RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(tabView);

        final ViewPager viewPager = new ViewPager(this);
        RelativeLayoutHelper.SetLayout(viewPager, true, true);
        // The pager fills the space above the tab view, while the indicator is also aligned to the
        // bottom and so lies over the tab view.
        RelativeLayoutHelper.AddLayoutRule(viewPager, RelativeLayout.ABOVE, R.id.tutorialTabView);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return _images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Keys are boxed positions. The tag and the returned key are boxed separately, but
                // for positions 0 to 4 Integer.valueOf returns the same cached object, so ==
                // matches them.
                return view.getTag() == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ProportionalImageView imageView = new ProportionalImageView(container.getContext());
                // -1 is MATCH_PARENT for both width and height.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                imageView.setImageResource(_images[position]);
                imageView.setTag(position);

                container.addView(imageView);
                // The position itself is the page key, not the view; destroyItem uses it to find
                // the view by its tag.
                return position;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The child is looked up by its tag, released and removed from the container.
                final ProportionalImageView imageView = (ProportionalImageView) container.findViewWithTag(object);
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                    container.removeView(imageView);
                }
            }
        });
        mainLayout.addView(viewPager);

        final ViewPagerIndicatorView viewPagerIndicatorView = new ViewPagerIndicatorView(this, _images.length);
        RelativeLayoutHelper.SetLayout(viewPagerIndicatorView, true, false);
        RelativeLayoutHelper.AddLayoutRule(viewPagerIndicatorView, RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(viewPagerIndicatorView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the indicator in step with pages changed by swiping.
                viewPagerIndicatorView.SetSelectedIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPagerIndicatorView.SetPagerIndicatorListener(new PageIndicatorBase.IPagerIndicatorListener() {
            @Override
            public void OnIndexSet(int itemIndex, boolean isButtonLeft, boolean hasIndexChanged) {
                // A changed index moves the pager with animation; an unchanged index is treated as
                // the request to close.
                if (hasIndexChanged) {
                    viewPager.setCurrentItem(itemIndex, true);
                } else {
                    _isClosingNormally = true;
                    finish();
                }
            }
        });

        setContentView(parentLayout);
    }

    /**
     * Builds five tabs with the products tab in the active style; the last one has no text
     * (resource 0) and clearTab set. A view with the overlay colour is aligned to the top and
     * bottom of the tab row, so it covers the row's full height.
     */
    private View CreateTabView() {
        final LinearLayout linearLayout = new LinearLayout(this);
        // The overlay's ALIGN_TOP and ALIGN_BOTTOM rules refer to this id.
        linearLayout.setId(R.id.tutorialLayoutTabId);
        linearLayout.addView(CreateTab(R.string.dailys, R.drawable.ic_dailies_light_inactive, R.style.TabWidgetTextViewStyle_Light, false));
        linearLayout.addView(CreateTab(R.string.products, R.drawable.ic_search_active, R.style.TabWidgetTextViewStyle_Active, false));
        linearLayout.addView(CreateTab(R.string.news, R.drawable.ic_news_light_inactive, R.style.TabWidgetTextViewStyle_Light, false));
        linearLayout.addView(CreateTab(R.string.realtime, R.drawable.ic_realtime_light_inactive, R.style.TabWidgetTextViewStyle_Light, false));
        linearLayout.addView(CreateTab(0, R.drawable.ic_dashboard_light_inactive, R.style.TabWidgetTextViewStyle_Light, true));

        final RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayoutHelper.SetLayout(linearLayout, true, false);
        relativeLayout.addView(linearLayout);

        final View overlay = new View(this);
        overlay.setBackgroundResource(R.color.Overlay);
        RelativeLayoutHelper.SetLayout(overlay, true, false);
        RelativeLayoutHelper.AddLayoutRule(overlay, RelativeLayout.ALIGN_TOP, R.id.tutorialLayoutTabId);
        RelativeLayoutHelper.AddLayoutRule(overlay, RelativeLayout.ALIGN_BOTTOM, R.id.tutorialLayoutTabId);
        relativeLayout.addView(overlay);

        return relativeLayout;
    }

    private View CreateTab(int textResourceId, int imageResourceId, int textAppearance, boolean clearTab) {
        return ViewHelper.CreateTabView(this, R.drawable.tab_background_light, textResourceId, imageResourceId, textAppearance, clearTab);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming back means the tutorial can only be left through the indicator, or by leaving
        // the app.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Tracking is stopped on every pause except the one caused by the indicator closing the
        // tutorial.
        if (!_isClosingNormally) {
            TrackingManager.Stop();
        }
    }
}
