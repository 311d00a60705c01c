/*
 * Places two toggle buttons in one table row as a two-way selector, where state 0 means the first
 * button and 1 the second. Each click goes through SetState, which keeps exactly one button
 * checked and notifies the listener only when the state actually changes. The constructor starts
 * in state 0 and raises no event.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ProductSearchToogleButtonPair extends TableLayout {
    OnStateChangedListener onStateChangedListener = null;
    ToggleButton _button1;
    ToggleButton _button2;
    /**
     * ToggleButton flips its own checked state before this runs. SetState then resets both
     * buttons, so clicking the already-selected button leaves it checked and raises no event.
     */
    private OnClickListener ButtonClickedListener = new ToggleButton.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == ProductSearchToogleButtonPair.this._button1) {
                ProductSearchToogleButtonPair.this.SetState(0);
            } else if (v == _button2) {
                ProductSearchToogleButtonPair.this.SetState(1);
            }
        }
    };
    /**
     * 0 selects the first button and 1 the second.
     */
    private int _state = 0;

    public ProductSearchToogleButtonPair(Context context, String text1, String text2, float fontSize, int columnWidth, int columnHeight) {
        super(context);

        ColorStateList _colorList = null;
        // Both buttons share one text color list read from this XML resource; if parsing throws,
        // the list stays null.
        XmlResourceParser _clrParser = getResources().getXml(R.drawable.togglebutton_text);

        try {
            _colorList = ColorStateList.createFromXml(getResources(), _clrParser);
        }
        catch (XmlPullParserException xppe) {
        }
        catch (IOException ioe) {
        }

        _button1 = new ToggleButton(context);
        _button1.setText(text1);
        _button1.setTextOn(text1);
        _button1.setTextOff(text1);
        TextAppearanceHelper.SetTextAppearance(_button1, true, R.color.TextColor, fontSize);
        _button1.setTextColor(_colorList);
        _button1.setGravity(Gravity.CENTER);

        _button1.setOnClickListener(ButtonClickedListener);
        _button1.setBackgroundResource(R.drawable.togglebutton_left_new);

        _button2 = new ToggleButton(context);
        _button2.setText(text2);
        _button2.setTextOn(text2);
        _button2.setTextOff(text2);

        TextAppearanceHelper.SetTextAppearance(_button2, true, R.color.TextColor, fontSize);
        _button2.setTextColor(_colorList);
        _button2.setGravity(Gravity.CENTER);

        _button2.setOnClickListener(ButtonClickedListener);
        _button2.setBackgroundResource(R.drawable.chart_tab_last_off);

        // Matches the initial state 0, and no listener can be set yet, so no event is raised.
        _button1.setChecked(true);
        _button2.setChecked(false);

        TableRow row = new TableRow(context);
        // Both cells use the same fixed width and height.
        TableRow.LayoutParams params=new TableRow.LayoutParams(columnWidth, columnHeight);

        row.addView(_button1, params);
        row.addView(_button2, params);
        addView(row);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onStateChangedListener = listener;
    }

    public int GetState() {
        return _state;
    }

    /**
     * Any value other than 0 or 1 is coerced to 0. For example, SetState(5) in state 1 switches to
     * 0 and raises an event, while in state 0 it only re-checks the first button.
     */
    public void SetState(int value) {
        if (value == 1 || value == 0) {
            //OK
        } else {
            value = 0;
        }

        Boolean raiseEvent = new Boolean(false);

        if (value != _state) raiseEvent = true;

        this._state = value;

        this._button1.setChecked(this._state == 0);
        this._button2.setChecked(this._state == 1);

        if (raiseEvent) RaiseStateChangedEvent();
    }

    /**
     * Does nothing when no listener is set.
     */
    private void RaiseStateChangedEvent() {
        if (this.onStateChangedListener != null)
            this.onStateChangedListener.onStateChanged(this._state);
    }

    public static interface OnStateChangedListener {
        public void onStateChanged(int state);
    }

}
