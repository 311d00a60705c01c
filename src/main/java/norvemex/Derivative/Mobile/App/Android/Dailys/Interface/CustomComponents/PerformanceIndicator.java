package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.widget.ImageView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;

/**
 * Component that shows a small up or down arrow image according to the value
 * 
 */
public class PerformanceIndicator extends ImageView {

    public PerformanceIndicator(Context context) {
        super(context);
    }

    /**
     * Sets the PerformanceIndicator to the given value
     * 
     * @param value
     * @param resetWhenNull
     *            Set to true if the indicator should be reset if the value is null
     */
    public void SetValue(BigDecimal value, boolean resetWhenNull) {
        // With a null value the current image is kept unless resetWhenNull is true. Comparisons
        // use doubleValue, so a zero of any scale shows the sideways image.
        if (value == null) {
            if (resetWhenNull) {
                setImageDrawable(null);
            }
        }
        else if (value.doubleValue() > 0) {
            setImageResource(R.drawable.ic_indicator_up);
        }
        else if (value.doubleValue() < 0) {
            setImageResource(R.drawable.ic_indicator_down);
        }
        else {
            // The sideways image follows the theme active at the moment of the call. It is not
            // updated if the theme changes afterwards.
            setImageResource(ThemeManager.GetInstance().GetCurrentTheme() == ThemeEnum.Dark ? R.drawable.ic_indicator_side_dark : R.drawable.ic_indicator_side_light);
        }
    }
}
