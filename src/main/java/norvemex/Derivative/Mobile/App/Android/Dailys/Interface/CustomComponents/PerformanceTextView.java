/*
 * Shows a signed BigDecimal either as a plain number with thousands separators or as a percentage,
 * and colors it by sign. Positive values get the positive push color, negative values the negative
 * one, and zero the default text color. The isAbsolute flag, fixed at construction, chooses the
 * format. SetLoadingText puts a loading string in the default color while a value is pending.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DecimalHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;

public class PerformanceTextView extends TextView {
    private boolean _isAbsolute = false;

    /**
     * true formats with thousands separators and two decimals; false uses the change-percent
     * format and appends a percent sign.
     */
    public PerformanceTextView(Context context, boolean isAbsolute) {
        super(context);
        _isAbsolute = isAbsolute;
        TextAppearanceHelper.SetTextAppearance(this, ViewHelper.GetPerformanceTextAppearance(context));
    }

    public PerformanceTextView(Context context) {
        this(context, false);
    }

    /**
     * Sets the PerformanceTextView to the given value
     * 
     * @param value
     * @param resetWhenNull
     *            Set to true if the indicator should be reset if the value is null
     */
    public void SetValue(BigDecimal value, boolean resetWhenNull) {
        // When resetWhenNull is false, a null value leaves the previous text and color unchanged.
        if (value == null) {
            if (resetWhenNull) {
                setText("");
            }
        }
        else {
            if (_isAbsolute) {
                setText(DecimalHelper.getBigDecimalAsStringWithFormat(value, TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces));
            }
            else {
                setText(DecimalHelper.getBigDecimalAsStringWithFormat(value, TradersBoxEnumAndConstant.DecimalFormatChangePercentTwoDecimalPlaces) + "%");
            }

            // The sign is tested on the double value, so 0.00 becomes 0.0 and takes the default
            // color.
            if (value.doubleValue() > 0) {
                setTextColor(getContext().getResources().getColor(R.color.PushPositiveColor));
            }
            else if (value.doubleValue() < 0) {
                setTextColor(getContext().getResources().getColor(R.color.PushNegativeColor));
            }
            else {
                setTextColor(ViewHelper.GetDefaultTextColor(getContext()));
            }
        }
    }

    /**
     * Sets the text to "loading" and the color to default
     */
    public void SetLoadingText() {
        // The color is reset first so that no red or green from an earlier value stays on the
        // loading text.
        setTextColor(ViewHelper.GetDefaultTextColor(getContext()));
        setText(R.string.loading);
    }
}
