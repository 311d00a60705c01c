/*
 * Callback for a string request: process its response, or handle an error.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import Smarthouse.Mobile.AndroidCore.Communication.Request;

public interface IRequestHandler
{
	public void ProcessResponse(Request<String, String> request);

	public void HandlerError();
}
