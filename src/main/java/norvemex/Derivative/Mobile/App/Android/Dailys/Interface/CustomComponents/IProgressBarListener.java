/*
 * Callback to show or hide a progress bar, chosen by the flag.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

public interface IProgressBarListener
{
	public void ToggleProgressBar(boolean show);
}
