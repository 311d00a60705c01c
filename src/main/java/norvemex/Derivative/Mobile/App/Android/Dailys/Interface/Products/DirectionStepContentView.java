/*
 * Builds the direction step of a product search as a two-option row whose first option stands for
 * Long and second for Short. A click writes that direction into the stepper's shared
 * ProductSearchMaskModel, refreshes this step's default-value flag through UpdateContent, then
 * reports the step's index to the stepper. UpdateContent and GetSetView read the direction back
 * from that same model, so the model is the only state here. GetSetView expects a model with a
 * direction, since it calls toString on it directly.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant.SearchProductType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.StepContentViewBase;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * Content of the direction step: a choice between Long and Short, in the same two-option row as
 * the price or leverage choice of the next step.
 */
public class DirectionStepContentView extends StepContentViewBase<ProductSearchMaskModel>
{
	public DirectionStepContentView(Context context)
	{
		super(context);

		TwoOptionsView twoOptionsView = new TwoOptionsView(getContext(), R.attr.searchValueOptionsStyle, R.string.direction_long, R.string.direction_short);
		twoOptionsView.setOptionClickListener(new TwoOptionsView.OptionClickListener()
		{
			@Override
			public void onOptionClicked(boolean isFirstOption)
			{
				ProductSearchMaskModel model = GetStepper().GetContentObject();

				// With no model in the stepper the click does nothing: no direction is stored and
				// the stepper is not told.
				if (model != null)
				{
					model.setDirection(isFirstOption ? SearchProductType.Long : SearchProductType.Short);
					// Runs before OnContentUpdated so the step's default-value flag is already
					// true when the stepper is told of the change.
					UpdateContent();
					// Marks this step as set and moves on to the next one.
					GetStepper().OnContentUpdated(GetStep().GetIndex());
				}
			}
		});

		LinearLayoutHelper.SetLayout(twoOptionsView, true, false, 0);
		addView(twoOptionsView);
		LinearLayoutHelper.SetLayout(this, true, false, 0);
	}

	@Override
	public View GetContentView()
	{
		// The view is its own content, so the stepper shows this whole linear layout.
		return this;
	}

	/**
	 * A model with a direction lets the next step open and counts this step as set when it is left.
	 */
	@Override
	public void UpdateContent()
	{
		ProductSearchMaskModel model = GetStepper().GetContentObject();

		GetStep().SetHasDefaultValue(model != null && model.getDirection() != null);
	}

	@Override
	public View GetSetView()
	{
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Precondition: the model and its direction are set, which the click handler ensures
		// before reporting the step.
		textView.setText(GetStepper().GetContentObject().getDirection().toString());
		TextAppearanceHelper.SetTextAppearance(textView, GetSelectedTextAppearance());

		return textView;
	}
}
