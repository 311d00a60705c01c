/*
 * Provides the product-search stepper step where the user picks either an underlying price or a
 * leverage and sees the choice as a summary. The constructor adds a two-option view. A click opens
 * a number-picker dialog straight away, unless the underlying's filter is still null. In that case
 * the click is parked in _lastSelected while a progress bar shows, and onUpdated opens the dialog
 * once the filter arrives. A picked value is written into the stepper's shared
 * ProductSearchMaskModel by OnItemPicked, which then notifies the stepper. GetSetView reads the
 * model back to build the summary.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant.SearchParameterType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DecimalHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.ItemPickerAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IProgressBarListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.StepContentViewBase;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.InstrumentManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

public class LeverageOrPriceStepContentView extends StepContentViewBase<ProductSearchMaskModel> implements ItemPickerAdapter.OnItemPickedListener, IUnderlyingFilterListener {

    private IProgressBarListener _progressBarListener;
    /**
     * Holds a click made while the filter was loading: true means the price option, false the
     * leverage option, and null means nothing is pending.
     */
    private Boolean _lastSelected = null;

    public LeverageOrPriceStepContentView(Context context) {
        super(context);

        TwoOptionsView twoOptionsView = new TwoOptionsView(getContext(), R.attr.searchValueOptionsStyle, R.string.underlying_price, R.string.leverage);
        twoOptionsView.setOptionClickListener(new TwoOptionsView.OptionClickListener() {
            @Override
            public void onOptionClicked(boolean leftOrTop) {
                // Without the filter the picker ranges can't use its strike or leverage limits, so
                // the dialog waits for onUpdated.
                if (GetStepper().GetContentObject().getUnderlying().getFilter() == null) {
                    // Only a listener passed to setProgressBarListener exists here, so without one
                    // the click is parked with no progress bar shown.
                    if (_progressBarListener != null) // Achtung kann null sein
                    {
                        _progressBarListener.ToggleProgressBar(true);
                    }

                    // Der Dialog wird in onUpdated geöffnet, sobald der Filter geladen ist
                    _lastSelected = leftOrTop;
                } else {
                    OpenDialog(leftOrTop);
                }

            }

        });

        LinearLayoutHelper.SetLayout(twoOptionsView, true, false, 0);
        addView(twoOptionsView);
        LinearLayoutHelper.SetLayout(this, true, false, 0);
    }

    private void OpenDialog(boolean leftOrTop) {

        // The left or top option is the one labelled with the underlying price, so true opens the
        // price picker and false opens the leverage picker.
        if (leftOrTop) {
            OpenPricePickerDialog();
        } else {
            OpenLeveragePickerDialog();
        }
    }

    @Override
    public View GetContentView() {
        return this;
    }

    @Override
    public void UpdateContent() {
        // Dropping a parked click here keeps a later onUpdated from opening a dialog for it.
        _lastSelected = null;
    }

    /**
     * Liefert die Summary
     */
    @Override
    public View GetSetView() {
        // Only FirstStrike yields the price summary; any other value type, including null, shows
        // the leverage label and value.
        boolean isPrice = GetStepper().GetContentObject().getValueType() == SearchParameterType.FirstStrike;

        // Relies on the constructor having added the TwoOptionsView as the first child, whose text
        // appearance is reused for the value.
        TwoOptionsView twoOptionsView = (TwoOptionsView) getChildAt(0);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.RIGHT);

        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.RIGHT);
        textView.setText(isPrice ? R.string.underlying_price_label : R.string.leverage_label);
        TextAppearanceHelper.SetTextAppearance(textView, GetSelectedTextAppearance());
        linearLayout.addView(textView);

        TextView textViewValue = new TextView(getContext());
        textViewValue.setGravity(Gravity.RIGHT);
        textViewValue.setText(isPrice ? GetStepper().GetContentObject().getUnderlyingPrice() : GetStepper().GetContentObject().getLeverage());
        TextAppearanceHelper.SetTextAppearance(textViewValue, twoOptionsView.getTextAppearance());
        linearLayout.addView(textViewValue);

        return linearLayout;
    }

    private void OpenPricePickerDialog()
    {
        // Each of the three bounds is null when the underlying or its filter does not provide it.
        Double baseprice = GetStepper().GetContentObject().getUnderlying().GetPrice() != null ? GetStepper().GetContentObject().getUnderlying().GetPrice().doubleValue() : null;
        Double minStrike = null;
        Double maxStrike = null;

        if (GetStepper().GetContentObject().getUnderlying().getFilter() != null) {
            minStrike = GetStepper().GetContentObject().getUnderlying().getFilter().getMinStrike() != null ? GetStepper().GetContentObject().getUnderlying().getFilter().getMinStrike().doubleValue() : null;
            maxStrike = GetStepper().GetContentObject().getUnderlying().getFilter().getMaxStrike() != null ? GetStepper().GetContentObject().getUnderlying().getFilter().getMaxStrike().doubleValue() : null;
        }

        // With no price and no strike limits there is nothing to build a range from, so only a
        // toast is shown.
        if (baseprice == null && minStrike == null && maxStrike == null) {
            DialogHelper.ShowToast(getContext(), R.string.no_price_value, false);
        } else {
            double stepsize = 0;

            // Reaching here with no base price means at least one strike is known, so a missing
            // bound is made one step away from the other.
            if (baseprice == null) {
                if (minStrike == null) {
                    stepsize = InstrumentManager.GetStepsizeForBaseprice(maxStrike, true);
                    minStrike = maxStrike - stepsize;
                }

                if (maxStrike == null) {
                    stepsize = InstrumentManager.GetStepsizeForBaseprice(minStrike, true);
                    maxStrike = minStrike + stepsize;
                }

            } else {
                // The step size comes from the unrounded price, before rounding changes the base.
                stepsize = InstrumentManager.GetStepsizeForBaseprice(baseprice, true);

                baseprice = DecimalHelper.RoundDecimalToFirstTwoSignificantDigits(baseprice);

                if (minStrike == null) {
                    minStrike = baseprice - stepsize;
                } else if (minStrike > baseprice) {
                    baseprice = DecimalHelper.RoundDecimalToFirstTwoSignificantDigits(minStrike);
                }

                if (maxStrike == null) {
                    maxStrike = baseprice + stepsize;
                } else if (maxStrike < baseprice) {
                    baseprice = DecimalHelper.RoundDecimalToFirstTwoSignificantDigits(maxStrike);
                }
            }

            // Example, assuming a step size of 5 throughout, a rounded base of 100 and no filter:
            // the bounds become 95 and 105, the upward pass gives 100, 105, the reversal gives
            // 105, 100, and the downward pass adds 95, so the list is 105, 100, 95.
            ArrayList<BigDecimal> values = new ArrayList<>();
            BigDecimal value;

            if (baseprice != null) {
                value = new BigDecimal(baseprice);
                values.add(value);

                // Stops at the first value at or above maxStrike, so the top entry can overshoot
                // it by less than one step.
                while (value.doubleValue() < maxStrike) {
                    stepsize = InstrumentManager.GetStepsizeForBaseprice(value.doubleValue(), true);
                    value = value.add(new BigDecimal(stepsize));

                    values.add(value);
                }

                // Reversing puts the highest price first. Value is then reset to the base so the
                // downward pass appends only values below it and the base appears once.
                Collections.reverse(values); // Nachher muss sie noch umgedreht werden, 5 6 7 wird zu 7 6 5
                value = new BigDecimal(baseprice);
            } else {
                // With no base price the list starts at the rounded maxStrike and is filled only
                // downward.
                value = new BigDecimal(DecimalHelper.RoundDecimalToFirstTwoSignificantDigits(maxStrike));
                values.add(value);
            }

            // Stops at the first value at or below minStrike, so the lowest entry can fall below
            // it by less than one step.
            while (value.doubleValue() > minStrike) {
                stepsize = InstrumentManager.GetStepsizeForBaseprice(value.doubleValue(), false);
                value = value.subtract(new BigDecimal(stepsize));

                values.add(value);
            }

            ArrayList<String> stringValues = new ArrayList<>();
            int selectedIndex = -1;

            for (int i = 0; i < values.size(); i++) {
                // Entries are compared as formatted strings because the model stores the picked
                // text. A matching earlier pick is preselected, and selectedIndex stays -1 when
                // nothing matches.
                String stringValue = DecimalHelper.GetGermanStringWithFormat(values.get(i).doubleValue(), "#,##0.####");

                if (selectedIndex == -1 && stringValue.equals(GetStepper().GetContentObject().getUnderlyingPrice())) {
                    selectedIndex = i;
                }

                stringValues.add(stringValue);
            }

            // The parameter type is passed as the tag that OnItemPicked casts back to tell the two
            // dialogs apart.
            DialogHelper.ShowNumberPickerDialog(getContext(), SearchParameterType.FirstStrike, R.string.choose_underlying_price, stringValues, selectedIndex, this);
        }
    }

    private void OpenLeveragePickerDialog() {
        String leverage = GetStepper().GetContentObject().getLeverage();
        Underlying underlying = GetStepper().GetContentObject().getUnderlying();
        int selectedIndex = -1;

        // With no stored leverage, 5 is preselected; it matches because whole leverages are listed
        // as plain integer strings.
        if (StringHelper.StringIsNullOrEmpty(leverage)) {
            leverage = "5";
        }

        Double maxLeverage = null;

        if (underlying.getFilter() != null) {
            maxLeverage = underlying.getFilter().getMaxLeverage();
        }

        // The filter's maximum is truncated to an int, and 400 is used when the filter or its
        // maximum is missing.
        ArrayList<String> leverages = GetLeverages(maxLeverage != null ? maxLeverage.intValue() : 400);

        for (int i = 0; i < leverages.size(); i++) {
            if (leverage.equals(leverages.get(i))) {
                selectedIndex = i;
                break;
            }
        }

        DialogHelper.ShowNumberPickerDialog(getContext(), SearchParameterType.Leverage, R.string.choose_leverage, leverages, selectedIndex, this);
    }

    /**
     * Builds a descending list: steps of 2 above 20, whole numbers from 20 down to 5, then tenths
     * below 5. For example, 25 gives 25, 23, 21, 20 to 5, then 4,9 down toward 0,1. A maximum
     * below 5 starts one tenth below it, and a maximum of 0 or less yields an empty list.
     */
    private static ArrayList<String> GetLeverages(int maxLeverage) {
        ArrayList<String> leverages = new ArrayList<>();

        if (maxLeverage > 20) {
            // Über 20 sind die Hebel um 2 gestuft
            for (int leverage = maxLeverage; leverage > 20; leverage -= 2) {
                leverages.add("" + leverage);
            }
        }

        // Bis zu 5 sind die Hebel ganzzahlig gestuft.
        if (maxLeverage >= 5) {
            for (int leverage = maxLeverage > 20 ? 20 : maxLeverage; leverage >= 5; leverage--) {
                leverages.add("" + leverage);
            }
        }

        // Letztwerte sind zwischen 0 und 5 mit einer Nachkommastelle
        double val = maxLeverage >= 5 ? 4.9 : maxLeverage - 0.1;

        while (val > 0) {
            leverages.add(DecimalHelper.GetGermanStringWithFormat(val, "0.0"));

            val -= 0.1;
        }

        return leverages;
    }

    @Override
    public void OnItemPicked(Object tag, String value, int index) {
        // The tag is the SearchParameterType given to ShowNumberPickerDialog. Storing it as the
        // value type is what makes GetSetView choose the matching summary.
        SearchParameterType type = (SearchParameterType) tag;
        GetStepper().GetContentObject().setValueType(type);

        // Any other type is still stored as the value type but sets neither price nor leverage.
        switch (type) {
            case FirstStrike:
                GetStepper().GetContentObject().setUnderlyingPrice(value);
                break;
            case Leverage:
                GetStepper().GetContentObject().setLeverage(value);
                break;
        }

        // The stepper is told which step changed by this step's own index.
        GetStepper().OnContentUpdated(GetStep().GetIndex());
    }

    /**
     * Called when the underlying filter has loaded: the progress bar is hidden and any click
     * parked by the option listener now opens its dialog.
     */
    @Override
    public void onUpdated() {
        if (_progressBarListener != null) {
            _progressBarListener.ToggleProgressBar(false);
        }

        if (_lastSelected != null) {
            OpenDialog(_lastSelected);
        }
    }

    public void setProgressBarListener(IProgressBarListener progressBarListener) {
        this._progressBarListener = progressBarListener;
    }
}
