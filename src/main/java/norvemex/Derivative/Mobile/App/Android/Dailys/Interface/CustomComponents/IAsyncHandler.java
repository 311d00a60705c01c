/*
 * ExecuteTask maps input to output; PostExecute then receives that output.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

public interface IAsyncHandler<I, O>
{
	public O ExecuteTask(I input);
	public void PostExecute(O output);
}
