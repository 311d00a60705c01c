/*
 * Contract for a step's content view, tying it to its step and to the stepper that owns content T.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

import android.view.View;

public interface IStepContentView<T> {
	void UpdateContent();

	View GetContentView();

	View GetSetView();

	IStep GetStep();

	void SetStep(IStep step);

	IStepperView<T> GetStepper();

	void SetStepper(IStepperView<T> stepper);
}
