/*
 * Callbacks to veto selecting a step and report the chosen index.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

public interface IStepItemListener {
	boolean IsSelectingAllowed(IStep step);

	void OnStepSelected(int stepIndex);
}
