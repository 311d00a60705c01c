/*
 * Displays one string from a list between a left and a right arrow, and the arrows cycle through
 * the list, wrapping at both ends. The shown position lives in _currentIndex, which both arrow
 * handlers and SetCurrentIndex update before redrawing the label through
 * TextAppearanceHelper.toSuperscript. Only arrow clicks report the new position to the
 * OnIndexChangedListener. Clicks do nothing until SetItems supplies a non-empty list. The arrow
 * images, background and text style come from the ItemSwitcherStyle attributes.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;

/**
 * This ItemSwitcher can switch or toggle between a list of items with a left and a right arrow
 * and displays the current item between them.
 * 
 * @see R.styleable.ItemSwitcherStyle for style that it use
 */
public class ItemSwitcher extends LinearLayout {
    /**
     * Held by reference rather than copied, and null until SetItems is called.
     */
    private ArrayList<String> _items;
    /**
     * Starts at 0 and is kept across SetItems calls, so it is not reset when the list changes.
     */
    private int _currentIndex;
    private TextView _itemName;

    private OnIndexChangedListener _onIndexChangedListener;

    public interface OnIndexChangedListener {
        void OnIndexChanged(int position);
    }

    /**
     * Updates the label but does not call the listener; newIndex must be a valid position in a
     * non-null list, or _items.get throws.
     */
    public void SetCurrentIndex(int newIndex) {
        _currentIndex = newIndex;
        _itemName.setText(TextAppearanceHelper.toSuperscript(_items.get(_currentIndex)));
    }

    public int GetCurrentIndex() {
        return _currentIndex;
    }

    /**
     * Returns an empty string rather than throwing when there is no list or the list is empty.
     */
    public String GetCurrentItem() {
        if (_items == null || _items.isEmpty()) {
            return "";
        }
        else {
            return _items.get(_currentIndex);
        }
    }

    /**
     * The index is kept, so a new list must be longer than the current position or get throws;
     * with a null or empty list the label keeps its old text.
     */
    public void SetItems(ArrayList<String> items) {
        _items = items;

        if (HasItems()) {
            _itemName.setText(TextAppearanceHelper.toSuperscript(_items.get(_currentIndex)));
        }
    }

    public boolean HasItems() {
        return _items != null && !_items.isEmpty();
    }

    public void SetOnIndexChangedListener(OnIndexChangedListener onIndexChangedListener) {
        _onIndexChangedListener = onIndexChangedListener;
    }

    public ItemSwitcher(Context context) {
        super(context);

        // With a null AttributeSet, values come from the theme's itemswitcherStyle attribute, or
        // from ItemSwitcherStyleLight when the theme does not set it.
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.ItemSwitcherStyle, R.attr.itemswitcherStyle, R.style.ItemSwitcherStyleLight);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Style indices: 0 = left arrow, 1 = right arrow, 2 = background, 3 = text appearance
        setBackgroundResource(typedArray.getResourceId(2, 0));

        ImageView imageViewLeftArrow = new ImageView(context);
        imageViewLeftArrow.setImageResource(typedArray.getResourceId(0, 0));
        addView(imageViewLeftArrow);

        imageViewLeftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_items != null && !_items.isEmpty()) {

                    // Stepping back from 0 wraps to the last item; with 3 items the index goes 1,
                    // then 0, then 2.
                    if (_currentIndex >= 1) {
                        _currentIndex--;
                    }
                    else {
                        _currentIndex = _items.size() - 1;
                    }

                    _itemName.setText(TextAppearanceHelper.toSuperscript(_items.get(_currentIndex)));

                    if (_onIndexChangedListener != null) {
                        _onIndexChangedListener.OnIndexChanged(_currentIndex);
                    }
                }
            }
        });

        // Assigned before the constructor returns, so the label exists before any arrow handler
        // can run.
        _itemName = new TextView(context);
        LinearLayoutHelper.SetLayout(_itemName, false, false, 1.0f);
        _itemName.setTextAppearance(context, typedArray.getResourceId(3, 0));
        _itemName.setGravity(Gravity.CENTER);
        addView(_itemName);

        ImageView imageViewRightArrow = new ImageView(context);
        imageViewRightArrow.setImageResource(typedArray.getResourceId(1, 0));
        addView(imageViewRightArrow);

        imageViewRightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_items != null && !_items.isEmpty()) {
                    // Stepping forward from the last item wraps to 0; with 3 items the index goes
                    // 1, then 2, then 0.
                    if (_currentIndex < _items.size() - 1) {
                        _currentIndex++;
                    }
                    else {
                        _currentIndex = 0;
                    }

                    _itemName.setText(TextAppearanceHelper.toSuperscript(_items.get(_currentIndex)));

                    if (_onIndexChangedListener != null) {
                        _onIndexChangedListener.OnIndexChanged(_currentIndex);
                    }
                }

            }
        });

        // Called only after all four resource ids are read, because the TypedArray must not be
        // used once it is recycled.
        typedArray.recycle();
    }
}
