package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import android.os.AsyncTask;

import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import com.android.volley.toolbox.JsonRequest;

/**
 * Base for request factories. T is the request parameter, R the raw response type and S the parsed
 * result handed to the listener.
 */
public abstract class BaseRequestManager<T, S, R>
{
	/**
	 * Erzeugt einen JsonRequest
	 * @param requestListener Der Callback wenn der Request erfolgreich war.
	 * @return Der fertig konfigurierte Request.
	 */
	public JsonRequest<R> Create(IRequestListener<T, S> requestListener)
	{
		// Shortcut for requests without parameters; subclasses receive null as params.
		return Create(null, requestListener);
	}
	
	/**
	 * Erzeugt einen JsonRequest
	 * @param params Die Parameter für den Request.
	 * @param requestListener Der Callback wenn der Request erfolgreich war.
	 * @return Der fertig konfigurierte Request.
	 */
	public abstract JsonRequest<R> Create(T params, IRequestListener<T,S> requestListener);
	
	/**
	 * Liefert eine Url für die Konfiguration des Requests.
	 * @param params Die Parameter für den Request.
	 * @return Die Url für die Konfiguration des Requests.
	 */
	protected abstract String GetUrl(T params);
	
	/**
	 * Liefert die Funktion die im Hintergrundthread ausgeführt werden soll
	 * @return Liefert eine Funktion mit der das Ergebnis behandelt werden kann.
	 */
	protected abstract IBackgroundFunction<T, S, R> GetBackgroundFuction();
	
	/**
	 * Interface für eine Funktion die im Hintergrundthread ausgeführt werden sollen (Ohne die UI-Elemente zu blockieren).
	 */
	protected interface IBackgroundFunction<T, S, R>
	{
		/**
		 * Funktion die auf dem Hintergrundthread ausgeführt wird.
		 */
		S HandleResult(Tuple<T, R> requestAnswer);
	}
	
	/**
	 * Behandelt das Ergebnis in einen Hintergrundthread ohne die UI zu blockieren.
	 */
	protected static class HandleResultTask<T, S, R> extends AsyncTask<Tuple<T, R>, Long, Tuple<T, S>>
	{
		IBackgroundFunction<T, S, R> _backgroundFunction;
		IRequestListener<T, S> _requestListener;
		
		/**
		 * Initalisiert eine neue Instanz der HandleResultTask-Klasse.
		 * @param backgroundFunction Die Funktion die auf dem Hintergrundthread ausgeführt wird.
		 * @param requestListener Der Listener auf den das Ergebnis gesetzt wird.
		 */
		HandleResultTask( IBackgroundFunction<T, S, R> backgroundFunction, IRequestListener<T, S> requestListener)
		{
			_backgroundFunction = backgroundFunction;
			_requestListener = requestListener;
		}
		
		@Override
		protected Tuple<T, S> doInBackground(Tuple<T, R>... params)
		{
			// Without a background function the listener receives null instead of a tuple.
			if (_backgroundFunction == null)
			{
				return null;
			}
			// Only the first tuple is processed; any further arguments are ignored.
			Tuple<T, R> requestTuple = params[0];
			// The request parameter travels along, so the listener can tell which request a result
			// belongs to.
			return new Tuple<T, S>(requestTuple.getT(), _backgroundFunction.HandleResult(requestTuple));
		}
		
		@Override
		protected void onPostExecute(Tuple<T, S> result)
		{
			// onPostExecute runs on the UI thread, so the listener may touch views.
			if (_requestListener != null)
			{
				_requestListener.OnSuccess(result);
			}
		}
	}
}
