/*
 * Stepper callbacks: first item edited, and finished with content and an active flag.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

public interface IStepperViewListener<T> {

	void onFirstItemEdit();

	void onFinished(T content, boolean active);
}
