/*
 * Callback for request outcomes: success gets the input and result as one tuple, failure the input
 * plus a possibly null error.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

public interface IRequestListener<T,S>
{
    void OnSuccess(Tuple<T,S> input);
    void OnFailed(T input, RequestErrorModel requestError);
}
