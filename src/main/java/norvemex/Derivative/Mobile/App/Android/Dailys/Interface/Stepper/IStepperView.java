/*
 * Stepper contract: hands out content object T and hears which step changed it.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

public interface IStepperView<T> {

	T GetContentObject();

	void OnContentUpdated(int stepIndex);
}
