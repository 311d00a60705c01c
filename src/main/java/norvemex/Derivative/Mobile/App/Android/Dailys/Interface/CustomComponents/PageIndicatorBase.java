/*
 * Tracks a selected page from 0 to _numberOfPage - 1 and draws it as a row of dot images, built by
 * CreateLayoutIndicator and tagged with their Integer index. SetSelectedIndex is the path that
 * changes the selection. It moves the active drawable between the tagged dots, calls the subclass
 * hook SelectedIndexChanged, and then notifies the listener. The previous and next buttons that
 * subclasses hand in go through SetSelectedIndex. At the first or last page those buttons only
 * report the boundary to the listener, with isClick false.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * Base class which holds the page indicator and its previous and next buttons with their click
 * listeners. Derived classes build the indicator and are notified when the selected index changes.
 */
public abstract class PageIndicatorBase extends FrameLayout {
    /**
     * SetNumberOfPage changes this value but does not rebuild dots that CreateLayoutIndicator made
     * earlier.
     */
    private int _numberOfPage;
    private Button _buttonNext;
    private Button _buttonPrevious;

    private IPagerIndicatorListener _pagerIndicatorListener;
    /**
     * Starts at 0; within this class only SetSelectedIndex changes it.
     */
    private int _selectedIndex;

    public interface IPagerIndicatorListener {

        /**
         * isForward is true when the position moved to a higher index. isClick is true after a
         * real selection change, and false when a button pressed at the edge moved nothing.
         */
        void OnIndexSet(int position, boolean isForward, boolean isClick);
    }

    public void SetPagerIndicatorListener(IPagerIndicatorListener pagerIndicatorListener) {
        _pagerIndicatorListener = pagerIndicatorListener;
    }

    public PageIndicatorBase(Context context, int numberOfPage) {
        super(context);

        _numberOfPage = numberOfPage;
        _selectedIndex = 0;
    }

    public int GetNumberOfPage() {
        return _numberOfPage;
    }

    public void SetNumberOfPage(int numberOfPage) {
        _numberOfPage = numberOfPage;
    }

    public Button GetButtonNext() {
        return _buttonNext;
    }

    /**
     * Replaces any click listener already on the button. On the last page a press only notifies
     * the listener; with 4 pages at index 3 it receives (3, true, false).
     */
    public void SetButtonNext(Button buttonNext) {
        _buttonNext = buttonNext;

        _buttonNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_selectedIndex == _numberOfPage - 1) {
                    if (_pagerIndicatorListener != null) {
                        _pagerIndicatorListener.OnIndexSet(_selectedIndex, true, false);
                    }
                }
                else {
                    SetSelectedIndex(_selectedIndex + 1);
                }

            }
        });
    }

    public Button GetButtonPrevious() {
        return _buttonPrevious;
    }

    /**
     * At index 0 a press notifies the listener with (0, false, false); on any other page it
     * selects the previous page.
     */
    public void SetButtonPrevious(Button buttonPrevious) {
        _buttonPrevious = buttonPrevious;

        _buttonPrevious.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_selectedIndex == 0) {
                    if (_pagerIndicatorListener != null) {
                        _pagerIndicatorListener.OnIndexSet(_selectedIndex, false, false);
                    }
                }
                else {
                    SetSelectedIndex(_selectedIndex - 1);
                }
            }
        });
    }

    public int GetSelectedIndex() {
        return _selectedIndex;
    }

    /**
     * Called after the dots are redrawn and _selectedIndex holds the new value, but before the
     * listener is notified.
     */
    protected abstract void SelectedIndexChanged();

    /**
     * When newIndex equals the current index, neither the hook nor the listener fires. The index
     * is not range-checked: a value with no matching tagged dot leaves no dot active but is still
     * stored and reported.
     */
    public void SetSelectedIndex(int newIndex) {
        if (_selectedIndex != newIndex) {
            boolean isForward = false;

            if (_selectedIndex < newIndex) {
                isForward = true;
            }

            //Deselect old Item
            ImageView imageViewItem = (ImageView) findViewWithTag(_selectedIndex);

            // findViewWithTag matches tags with equals, so the boxed Integer finds the dot tagged
            // in CreateLayoutIndicator; the result is null until that layout is attached inside
            // this view.
            if (imageViewItem != null) {
                imageViewItem.setImageResource(R.drawable.ic_indicator_circle_inactive);
            }

            //Select new Item
            _selectedIndex = newIndex;

            // The lookup is repeated after _selectedIndex changes so that the active image goes on
            // the new dot.
            imageViewItem = (ImageView) findViewWithTag(_selectedIndex);

            if (imageViewItem != null) {
                imageViewItem.setImageResource(R.drawable.ic_indicator_circle_active);
            }

            SelectedIndexChanged();

            if (_pagerIndicatorListener != null) {
                _pagerIndicatorListener.OnIndexSet(_selectedIndex, isForward, true);
            }
        }
    }

    /**
     * Creates the layout indicator. This should be called by derived classes in order to build the
     * indicator list.
     * 
     * @param enableClick
     *            true if clicking an indicator image selects its page
     * @return The layout with images
     */
    public LinearLayout CreateLayoutIndicator(boolean enableClick) {
        // Reads the current page count and selection, so call it after both are set; the layout it
        // returns is not updated by later changes to either.
        LinearLayout linearLayout = new LinearLayout(getContext());

        for (int n = 0; n < GetNumberOfPage(); n++) {
            ImageView indicatorImageView = new ImageView(getContext());
            if (n == GetSelectedIndex()) {
                indicatorImageView.setImageResource(R.drawable.ic_indicator_circle_active);
            }
            else {
                indicatorImageView.setImageResource(R.drawable.ic_indicator_circle_inactive);
            }

            // SetSelectedIndex uses this Integer tag to find each dot, and the click handler uses
            // it to learn which page the dot stands for.
            indicatorImageView.setTag(n);
            if (enableClick) {
                indicatorImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap jumps straight to that page; isForward is then true only if the
                        // tapped dot lies after the current one.
                        SetSelectedIndex((Integer) v.getTag());
                    }

                });
            }
            linearLayout.addView(indicatorImageView);
        }
        return linearLayout;
    }
}
