/*
 * Contract for a step's item view that refreshes itself from its step.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

public interface IStepItemView {
	void UpdateView();

	IStep GetStep();
}
