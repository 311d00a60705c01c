/*
 * Builds a Volley GET request for the emergency disclaimer text and maps its outcome onto an
 * IRequestListener. The raw response string goes to OnSuccess as the second element of a tuple
 * whose first element is null, and failures go to OnFailed with a null input. The request is only
 * created here; nothing is sent until the caller adds it to a request queue.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class EmergencyDisclaimerRequestManager
{
    public StringRequest Create(final IRequestListener<Void, String> requestListener)
    {
        return new StringRequest(Request.Method.GET, "https://mobile.dailys.example/DE/Handler/EmergencyDisclaimer.ashx",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        requestListener.OnSuccess(new Tuple<>(null, response));
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        RequestErrorModel errorModel = null;
                        // Without a network response, as on a timeout or a missing connection,
                        // errorModel stays null, so listeners must accept a null error model.
                        if (error != null && error.networkResponse != null)
                            errorModel = new RequestErrorModel(error.networkResponse.statusCode, error.networkResponse.data,
                                    error.networkResponse.headers);
                        requestListener.OnFailed(null, errorModel);
                    }
                });
    }
}
