/*
 * Base LinearLayout for step content views. It keeps the owning stepper in a field and stores the
 * step as the view's tag, so GetStep returns whatever SetStep last put there.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public abstract class StepContentViewBase<T> extends LinearLayout implements IStepContentView<T> {

	private IStepperView<T> _stepper;

	public StepContentViewBase(Context context) {
		super(context);
	}

	@Override
	public void SetStepper(IStepperView<T> stepper) {
		this._stepper = stepper;
	}

	@Override
	public IStepperView<T> GetStepper() {
		return this._stepper;
	}

	@Override
	public IStep GetStep() {
		// Throws ClassCastException if something other than an IStep was placed in the tag.
		return (IStep) this.getTag();
	}

	@Override
	public void SetStep(IStep step) {
		this.setTag(step);
	}

	protected int GetSelectedTextAppearance() {

		TypedArray typedArray;
		// The style comes from the theme's stepItemStyle attribute, or from StepperViewStyle_Light
		// when the theme leaves it unset; the result is 0 if index 3 has no resource.
		typedArray = getContext().obtainStyledAttributes(null, R.styleable.StepItemStyleable,
				R.attr.stepItemStyle, R.style.StepperViewStyle_Light);

		// index of the selected text appearance within StepItemStyleable
		int textAppearance = typedArray.getResourceId(3, 0);
		// The TypedArray is recycled after the value is read out and before returning.
		typedArray.recycle();
		return textAppearance;
	}
}
