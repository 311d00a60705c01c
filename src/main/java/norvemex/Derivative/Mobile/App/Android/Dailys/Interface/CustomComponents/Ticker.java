/*
 * Single-line text ticker that scrolls its text endlessly from the right edge of the display to
 * past the left edge. The constructor builds the one TextView child. setText then widens that
 * child to the measured text width and starts a new linear, endlessly repeating translation whose
 * duration grows with that width.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class Ticker extends LinearLayout {

    public Ticker(Context context) {
        super(context);

        _ticker = new TextView(context);
        _ticker.setSingleLine(true);
        _ticker.setGravity(Gravity.LEFT);
        TextAppearanceHelper.SetTextAppearance(_ticker, true, R.color.TextColorDark, 14f);

        this.addView(_ticker);
        this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * Duration in milliseconds for text no wider than the display; wider text scales it up in
     * proportion.
     */
    private static final int _DEFAULT_DURATION = 10000;

    TextView _ticker;
    Animation _tickerAnimation;

    public void setText(CharSequence text) {
        // Identical text is ignored so the running animation is not restarted; text must not be
        // null, since equals is called on it.
        if(!text.equals(_ticker.getText())) {
            _ticker.setText(text);

            Rect textRect = TextAppearanceHelper.GetTextBounds(_ticker, text.toString());
            int textLength = textRect.width();

            if (textLength < UIHelper.getInstance().getDisplayWidth()) {
                textLength = UIHelper.getInstance().getDisplayWidth();
            }
            // Example: with a 1080 px display, 2160 px of text gives 2160 / 1080 * 10000 = 20000
            // ms, while 500 px of text is first raised to 1080 and gives 10000 ms.
            double duration = 1.0 * textLength / UIHelper.getInstance().getDisplayWidth() * _DEFAULT_DURATION;

            LayoutParams params = (LayoutParams) _ticker.getLayoutParams();
            params.width = textLength;
            _ticker.setLayoutParams(params);

            // Moves from x = display width, just off the right edge, to x = -textLength, fully off
            // the left edge, with y unchanged.
            _tickerAnimation = new TranslateAnimation(Animation.ABSOLUTE, UIHelper.getInstance().getDisplayWidth(),
                    Animation.ABSOLUTE, -1 * textLength,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0);
            _tickerAnimation.setRepeatCount(Animation.INFINITE);
            _tickerAnimation.setInterpolator(new LinearInterpolator());
            _tickerAnimation.setDuration((long) duration);
            _ticker.startAnimation(_tickerAnimation);
        }
    }

}
