/*
 * Contract for one stepper step: its index plus active, set and default-value flags.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper;

public interface IStep {

	void SetIsActive(boolean isActive);

	boolean GetIsSet();

	boolean HasDefaultValue();

	boolean GetHasDefaultValue();

	void SetHasDefaultValue(boolean value);

	void SetIsSet(boolean value);

	int GetIndex();
}
