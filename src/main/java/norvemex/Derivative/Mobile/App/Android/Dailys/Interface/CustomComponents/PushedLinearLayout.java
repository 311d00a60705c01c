/*
 * Flashes an animation as the background of a LinearLayout, one for an increase and one for a
 * decrease. The default, increased and decreased backgrounds are read from the
 * PushedLinearLayoutStyleable attributes at construction. ChangeBackgroundColor allows at most one
 * flash per 500 ms by comparing against _lastAnimationStart, and it stops an animation that is
 * still running before starting the next. The increased and decreased resources must be
 * AnimationDrawables.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class PushedLinearLayout extends LinearLayout {
    private int _defaultBackground;
    private int _increasedBackground;
    private int _decreasedBackground;
    /**
     * Wall-clock time of the last flash that started; the initial 0 lets the first call through.
     */
    private long _lastAnimationStart = 0;

    public PushedLinearLayout(Context context) {
        this(context, R.attr.pushedLinearLayoutStyle, R.style.PushedLinearLayoutStyle_Light);
    }

    public PushedLinearLayout(Context context, int defStyleAttr, int defStyleRes) {
        super(context);

        // With no AttributeSet, values come from the theme attribute given as defStyleAttr, or
        // from the defStyleRes style when the theme does not set it.
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.PushedLinearLayoutStyleable, defStyleAttr, defStyleRes);

        // Style indices: 0 = default, 1 = increased, 2 = decreased background
        _defaultBackground = typedArray.getResourceId(0, 0);
        _increasedBackground = typedArray.getResourceId(1, 0);
        _decreasedBackground = typedArray.getResourceId(2, 0);

        typedArray.recycle();

        setBackgroundResource(_defaultBackground);
    }

    public void ChangeBackgroundColor(boolean increased) {
        // Don't change the background color within the animation interval of 500ms
        if (System.currentTimeMillis() >= _lastAnimationStart + 500) {
            // Calls within 500 ms of the last start are dropped, not queued; after a start at t =
            // 1000, calls are ignored until t = 1500.
            if (getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) getBackground();
                if (animation.isRunning()) {
                    animation.stop();
                    setBackgroundResource(_defaultBackground);
                }
            }

            if (increased) {
                setBackgroundResource(_increasedBackground);
            }
            else {
                setBackgroundResource(_decreasedBackground);
            }
            // The cast throws ClassCastException if the chosen background resource is not an
            // animation list.
            AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();
            frameAnimation.start();
            _lastAnimationStart = System.currentTimeMillis();
        }
    }
}
