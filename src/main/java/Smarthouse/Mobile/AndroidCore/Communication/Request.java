/*
 * Runs an import on an AsyncTask worker thread and reports the outcome to registered listeners.
 * Execute starts an AsyncRequestTask, which resets the output and error and then loads through the
 * subclass's TryImport and TryImportFromFile in the order the LoadingStrategy sets. It then marks
 * the request Finished or Failed according to whether an output exists. Listeners are told twice:
 * first directly on the worker thread, then from onPostExecute through their Handler messages.
 * Status, error and output are shared fields read by both threads and by the listeners.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.os.AsyncTask;

import java.util.ArrayList;

public abstract class Request<T, S>
{
	// ---- Observer-Pattern ----

	private ArrayList<RequestListener<T, S>> _requestListenerList = new ArrayList<RequestListener<T, S>>();
	
	public void AddRequestListener(RequestListener<T, S> requestListener){
		// Duplicates are detected by equals and skipped.
		if(!_requestListenerList.contains(requestListener)) _requestListenerList.add(requestListener);
	}
	
	
    // ---- Constructor ----

    public Request(IImporter<T, S> importer, S input, int retryCount) {
        // The setters run before the checks, so validation reads back the stored values; a null
        // importer or input, or a negative retry count, throws.
        SetImporter(importer);
        SetInput(input);
        SetRetryCount(retryCount);
        if (GetImporter() == null) throw new IllegalArgumentException("Importer");
        if (GetInput() == null) throw new IllegalArgumentException("Input");
        if (GetRetryCount() < 0) throw new IllegalArgumentException("RetryCount can not be negative, but is " + GetRetryCount() + ".");
    }
    
    // ---- Public Methods ----
    
    public void Execute() {
    	// Status starts null, so the first call runs; while the status is Pending the call does
    	// nothing.
    	if(_requestStatus != RequestStatus.Pending){
    		AsyncRequestTask job = new AsyncRequestTask(this);
    		job.execute();
    	}
    }
    
    protected abstract T TryImportFromFile(String url);    
    public class AsyncRequestTask extends AsyncTask<S, Integer, T> {
    	private Request<T, S> _request;

		public AsyncRequestTask(Request<T, S> request) {
    		this._request = request;
		}
    	
		@Override
    	protected T doInBackground(S... params) {
    		// Refuses a second task that starts before the first one has marked itself Pending.
    		if(_requestStatus == RequestStatus.Pending) throw new Error("Can not execute Request in State " + RequestStatus.Pending.toString());
    		
    		SetOutput(null);
    		_requestStatus = RequestStatus.Pending;
    		_requestError  = RequestError.None;
    		
    		// A null strategy matches no branch, so nothing is loaded and the request fails.
    		if(GetLoadingStrategy() == LoadingStrategy.FromNetworkOnly){
    			LoadFromNetwork();
    		} else if(GetLoadingStrategy() == LoadingStrategy.FromFileStorageOnly){
    			LoadFromFile();
    		} else if(GetLoadingStrategy() == LoadingStrategy.FromNetworkThenFileStorage) {
    			LoadFromNetwork();
    			LoadFromFile();
    		} else if(GetLoadingStrategy() == LoadingStrategy.FromFileStorageThenNetwork) {
    			LoadFromFile();
    			LoadFromNetwork();
    		}
    		
    		
    		// Success depends only on a non-null output; RequestError is not consulted.
    		if(GetOutput() != null){
    			_requestStatus = RequestStatus.Finished;
    			for(RequestListener<T, S> listener : _requestListenerList){
    				listener.OnSuccessBackgroundThread(_request);
    			}
    		} else {
    		    _requestStatus = RequestStatus.Failed;
    			for(RequestListener<T, S> listener : _requestListenerList){
    				listener.OnFailureBackgroundThread(_request);
    			}
    		}
    		
    		// Always returns null; onPostExecute reads the stored output instead.
    		return null;
    	}
    	
	    private void LoadFromFile() {
	    	// Skips when an earlier source already produced an output, which makes the second
	    	// source in a combined strategy a fallback.
	    	if(GetOutput() == null){
		        try
		        {
		            String url = GetImporter().GetUrl(GetInput());
		            SetOutput(TryImportFromFile(url));
		        }
		        catch (Exception ex)
		        {
					Logger.Log(this, ex);
		        }
	        }
		}
	    
		private void LoadFromNetwork() {
			if(GetOutput() == null){
		        int localRetryCount = GetRetryCount();
		        try
		        {
		            String url = GetImporter().GetUrl(GetInput());
		            // The retry count counts extra attempts: 2 allows up to three calls, with the
		            // counter at 2, 1 and 0.
		            while (localRetryCount >= 0)
		            {
		            	SetOutput(TryImport(url));
		                if (GetOutput() != null) break;
		                localRetryCount--;
		            }
		        }
		        catch (Exception ex)
		        {
		            Logger.Log(this, "This should not happen: " + ex);
		        }
	        }			
		}
		
		@Override
		protected void onPostExecute(T output) {
			
			// Runs on the UI thread; each listener's exception is logged so the remaining
			// listeners are still notified.
			if(GetOutput() != null){
				for(RequestListener<T, S> listener : _requestListenerList){
					try {
						listener.SendSuccess(_request);
					} catch (Exception ex) {
						Logger.Log(this, ex);
			        }
				}
			} else {
				for(RequestListener<T, S> listener : _requestListenerList){
					try {
						listener.SendFailure(_request);
					} catch (Exception ex) {
						Logger.Log(this, ex);
			        }
				}
			}
		}
    	
    	
    }
    
    
    /**
     * Null until the first Execute.
     */
    public RequestStatus GetRequestStatus(){
    	return _requestStatus;
    }
    
    public RequestError GetRequestError(){
    	return _requestError;
    }
    
    
    protected RequestStatus _requestStatus;
    protected RequestError  _requestError;
    

    // ---- Property: Input ----

    private S                  _input;
    private T                  _output;
    private LoadingStrategy    _loadingStrategy = LoadingStrategy.FromNetworkOnly;
    
    protected abstract T TryImport(String url);
    
    public LoadingStrategy GetLoadingStrategy()
    {
        return _loadingStrategy;
    }
    public void SetLoadingStrategy(LoadingStrategy loadingStrategy)
    {
        _loadingStrategy = loadingStrategy;
    }

    public void SetInput(S input)
    {
        _input = input;
    }

    public S GetInput()
    {
        return _input;
    }
    
    public void SetOutput(T output)
    {
        _output = output;
    }

    public T GetOutput()
    {
        return _output;
    }
    
    

    // ---- Property: Importer ----

    public void SetImporter(IImporter<T, S> importer)
    {
        _importer = importer;
    }

    private IImporter<T, S> _importer;
    public IImporter<T, S> GetImporter()
    {
        return _importer;
    }
    // ---- Property: RequestRetryCount ----

    public void SetRetryCount(int retryCount)
    {
        _retryCount = retryCount;
    }

    private int _retryCount = 0;
    public int GetRetryCount()
    {
        return _retryCount;
    }
}
