/*
 * Builds a horizontal row of tappable tabs, each either a single-line text label or an image, and
 * tracks which one is selected. The constructor reads background and text-colour resources from
 * the theme style, creates one child view per label or image with its index stored as its tag, and
 * gives each the "off" background for its position (first, middle or last). A click reads the tag
 * and, if it differs from the current selection, goes through SetSelectedIndex, which restyles the
 * old and new tab and then notifies the listener. No tab is selected until a selection method is
 * called.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;
import java.util.List;

public class ChartViewTabs extends LinearLayout {
    private int _textOnColor;
    private int _textOffColor;

    /**
     * Indexed by tab position. When images are used, the selected index also indexes
     * _tabActiveImages, so that array needs an entry for every tab.
     */
    private int[] _tabImages;
    private int[] _tabActiveImages;
    /**
     * True when tab images were passed. It decides whether each child is a TextView or a
     * LinearLayout wrapping one ImageView, and the selection code casts on that basis.
     */
    private boolean  _imageLabel;
    /**
     * Drawable resource ids, set by InitLayoutResource before any tab is built.
     */
    private int _firstOnBackground, _firstOffBackground;
    private int _middleOnBackground, _middleOffBackground;
    private int _lastOnBackground, _lastOffBackground;

    public interface OnSelectedIndexChangedListener {
        void onSelectedIndexChanged(int selectedIndex);
    }

    OnSelectedIndexChangedListener onSelectedIndexChangedListener = null;

    public void setOnSelectedIndexChangedListener(OnSelectedIndexChangedListener listener) {
        onSelectedIndexChangedListener = listener;
    }

    /**
     * Shared by every tab. The tag is the Integer index set in the constructor, and parsing its
     * string form recovers it. Clicking the already selected tab does nothing, so no event fires.
     */
    private OnClickListener TabOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());

            if (index != _selectedIndex) {
                SetSelectedIndex(index);
            }
        }
    };

    ArrayList<View> _tabs;
    /**
     * -1 means nothing is selected, so SetSelectedIndexWithNoEvent has no previous tab to restore.
     */
    int _selectedIndex = -1;

    /**
     * Text-only tabs with width 0, which sizes them from the display, and with fixed (not
     * stretched) widths. Afterwards the row itself gets a 60dp height through LinearLayoutHelper
     * and centres its children.
     */
    public ChartViewTabs(final Context context, List<String> labels) {
        this(context, labels, null, null, 0, false);

        int tabheight = UIHelper.getInstance().getDipInPixel(60);

        LinearLayoutHelper.SetLayout(this, true, tabheight, 0);

        setGravity(Gravity.CENTER);
    }

    /**
     * When tabImages is given, the tab count comes from its length and labels are not read.
     */
    public ChartViewTabs(final Context context, List<String> labels, int[] tabImages, int[] tabActiveImages, int width, boolean streched) {
        super(context);

        InitLayoutResource(context);

        // A width of 0 means the display width minus a 30dp margin.
        if (width == 0) {
            width = UIHelper.getInstance().getDisplayWidth() - UIHelper.getInstance().getDipInPixel(30);
        }

        setOrientation(LinearLayout.HORIZONTAL);

        _imageLabel = tabImages != null;
        _tabImages = tabImages;
        _tabActiveImages = tabActiveImages;

        int count;

        if (!_imageLabel) {
            count = labels.size();
        } else {
            count = tabImages.length;
        }

        // Integer division drops the remainder: for example, 900px across 4 tabs gives 225px per
        // tab.
        int itemWidth = width / count;

        _tabs = new ArrayList<View>();

        View tabView = null;

        int resID;
        int itemHeight = UIHelper.getInstance().getDipInPixel(40);

        // Smallest shrink ratio found over all labels, so every label ends up with the same font
        // size.
        float rescale = 1f;

        for (int i = 0; i < count; i++) {
            if (!_imageLabel) {
                TextView textView = new TextView(context);

                // A label can name a string resource. getIdentifier returns 0 when no resource has
                // that name, and the label text is then shown as given.
                resID = getResources().getIdentifier(labels.get(i), "string", context.getPackageName());

                if (resID != 0) {
                    textView.setText(resID);
                } else {
                    textView.setText(labels.get(i));
                }

                TextAppearanceHelper.SetTextAppearance(textView, false, _textOffColor, 12f);

                textView.setSingleLine();

                // Measuring with unspecified specs (0, 0) yields the label's natural single-line
                // width, and 4dp of padding is added to it.
                textView.measure(0, 0);
                int textWidth = textView.getMeasuredWidth() + UIHelper.getInstance().getDipInPixel(4);

                // Example: itemWidth 225 and textWidth 300 give 0.75, so the 12sp text later
                // becomes 9sp.
                if (textWidth > itemWidth) {

                    float otherScale = (float) itemWidth / textWidth;

                    rescale = Math.min(rescale, otherScale);
                }

                textView.setGravity(Gravity.CENTER);

                tabView = textView;
            } else {
                LinearLayout linearLayout = new LinearLayout(context);

                linearLayout.setGravity(Gravity.CENTER);

                ImageView image = new ImageView(context);
                image.setImageResource(tabImages[i]);

                linearLayout.addView(image);

                tabView = linearLayout;
            }

            tabView.setTag(i);
            tabView.setOnClickListener(TabOnClickListener);

            // When stretched, width 0 with weight 1 makes the tabs share the row equally;
            // otherwise each tab gets the fixed itemWidth and weight 0.
            LinearLayoutHelper.SetLayout(tabView, (streched) ? 0 : itemWidth, itemHeight, (streched) ? 1 : 0);

            // The i == 0 check comes first, so a single tab gets the first-tab background rather
            // than the last-tab one.
            if (i == 0) {
                tabView.setBackgroundResource(_firstOffBackground);
            }
            else if (i == count - 1) {
                tabView.setBackgroundResource(_lastOffBackground);
            }
            else {
                tabView.setBackgroundResource(_middleOffBackground);
            }

            addView(tabView);

            _tabs.add(tabView);
        }

        // Applied only after the loop, because the common scale is known only once every label has
        // been measured.
        if (rescale < 1f && !_imageLabel) {
            for (View tab : _tabs) {
                ((TextView)tab).setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 12 * rescale);
            }
        }
    }

    public int GetSelectedIndex() {
        return _selectedIndex;
    }

    /**
     * Always fires the event, even when called directly with the current index.
     */
    public void SetSelectedIndex(int index) {
        SetSelectedIndexWithNoEvent(index);

        RaiseSelectedIndexChangedEvent();
    }

    /**
     * Resets the previous tab to its off look, then applies the on look to the new one. The index
     * must lie within 0 to tab count minus 1.
     */
    public void SetSelectedIndexWithNoEvent(int index) {
        if (_selectedIndex != -1) {
            if (_selectedIndex == 0) {
                _tabs.get(_selectedIndex).setBackgroundResource(_firstOffBackground);
            }
            else if (_selectedIndex == _tabs.size() - 1) {
                _tabs.get(_selectedIndex).setBackgroundResource(_lastOffBackground);
            }
            else {
                _tabs.get(_selectedIndex).setBackgroundResource(_middleOffBackground);
            }

            if (!_imageLabel) {
                TextAppearanceHelper.SetColor(_tabs.get(_selectedIndex), _textOffColor);
            } else {
                ((ImageView) ((LinearLayout) _tabs.get(_selectedIndex)).getChildAt(0)).setImageResource(_tabImages[_selectedIndex]);
            }
        }

        _selectedIndex = index;

        if (_selectedIndex == 0) {
            // A lone tab uses a dedicated single-tab drawable when on, but the first-tab drawable
            // when off.
            if (_tabs.size() == 1) {
                _tabs.get(_selectedIndex).setBackgroundResource(R.drawable.togglebutton_single_on);
            } else {
                _tabs.get(_selectedIndex).setBackgroundResource(_firstOnBackground);
            }
        }
        else if (_selectedIndex == _tabs.size() - 1) {
            _tabs.get(_selectedIndex).setBackgroundResource(_lastOnBackground);
        }
        else {
            _tabs.get(_selectedIndex).setBackgroundResource(_middleOnBackground);
        }

        if (!_imageLabel) {
            TextAppearanceHelper.SetColor(_tabs.get(_selectedIndex), _textOnColor);
        } else {
            ((ImageView) ((LinearLayout) _tabs.get(_selectedIndex)).getChildAt(0)).setImageResource(_tabActiveImages[_selectedIndex]);
        }
    }

    private void RaiseSelectedIndexChangedEvent() {

        if (onSelectedIndexChangedListener != null) {
            onSelectedIndexChangedListener.onSelectedIndexChanged(_selectedIndex);
        }
    }

    /**
     * Reads eight attributes through the chartTabStyle theme attribute, falling back to
     * ChartTabStyleLight. Indexes 0 to 7 follow the attribute order of ChartTabStyleable, and a
     * missing attribute yields 0. The two text colours are read as resource ids and handed to
     * TextAppearanceHelper in that form.
     */
    private void InitLayoutResource(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(null,
                R.styleable.ChartTabStyleable, R.attr.chartTabStyle, R.style.ChartTabStyleLight);

        _firstOnBackground = typedArray.getResourceId(0, 0);
        _firstOffBackground = typedArray.getResourceId(1, 0);
        _middleOnBackground = typedArray.getResourceId(2, 0);
        _middleOffBackground = typedArray.getResourceId(3, 0);
        _lastOnBackground = typedArray.getResourceId(4, 0);
        _lastOffBackground = typedArray.getResourceId(5, 0);

        _textOnColor = typedArray.getResourceId(6, 0);
        _textOffColor = typedArray.getResourceId(7, 0);

        // Recycled once all values are copied into fields, since the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
    }
}
