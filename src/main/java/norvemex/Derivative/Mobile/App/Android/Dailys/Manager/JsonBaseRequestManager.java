/*
 * Base for managers whose endpoint returns a single JSON object. Create builds a Volley GET for
 * GetUrl(input), and a response is handed off with its input to a HandleResultTask that runs the
 * function from GetBackgroundFuction and has the listener. Failures skip that task and go straight
 * to OnFailed. Queueing the returned request is left to the caller.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

abstract public class JsonBaseRequestManager<T,S> extends BaseRequestManager<T, S, JSONObject>
{
    @Override
    public JsonRequest<JSONObject> Create(final T input, final IRequestListener<T,S> requestListener)
    {
        // No body is passed, so only the URL carries the request parameters.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, GetUrl(input), null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject jsonResponse)
                    {
                        if (jsonResponse == null && requestListener != null)
                            requestListener.OnSuccess(null);

                        // The task gets the background function and the listener, so parsing and
                        // the final callback happen in it rather than in this Volley callback.
                        HandleResultTask<T, S, JSONObject> task = new HandleResultTask<>(GetBackgroundFuction(), requestListener);
                        task.execute(new Tuple<>(input, jsonResponse));
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (requestListener != null)
                        {
                            RequestErrorModel errorModel = null;
                            // Status code, body bytes and headers are copied only when there was
                            // an HTTP response, for example a 404, and not on a connection
                            // failure.
                            if (error != null && error.networkResponse != null)
                                errorModel = new RequestErrorModel(error.networkResponse.statusCode, error.networkResponse.data,
                                        error.networkResponse.headers);
                            requestListener.OnFailed(input, errorModel);
                        }
                    }
                });

        return jsonObjectRequest;

    }
}
