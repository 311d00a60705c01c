/*
 * A Handler that moves request results onto its own looper's thread: SendSuccess and SendFailure
 * post the request with arg1 set to 0 or 1, and handleMessage dispatches that to OnSuccess or
 * OnFailure.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

import android.os.Handler;
import android.os.Message;

public abstract class RequestListener<T, S> extends Handler {

	public void SendSuccess(Request<T, S> request){
		
		Message msg = obtainMessage();
		msg.arg1 = 0;
		msg.obj = request;
		
		sendMessage(msg);
	}
	
	public void SendFailure(Request<T, S> request){

		Message msg = obtainMessage();
		msg.arg1 = 1;
		msg.obj = request;
		
		sendMessage(msg);
	}	
	
	@Override
    public void handleMessage(Message msg) {
		@SuppressWarnings("unchecked")
		Request<T, S> request = (Request<T, S>) msg.obj;
		if (msg.arg1 == 0){
			OnSuccess(request);
		} else {
			OnFailure(request);
		}
    }
	
	
	/**
	 * Called on the worker thread before the posted callbacks arrive; empty unless overridden.
	 */
	protected void OnSuccessBackgroundThread(Request<T, S> request){
		
	}

	
	protected void OnFailureBackgroundThread(Request<T, S> request){
		
	}	
	
	protected abstract void OnFailure(Request<T, S> request);
	
	protected abstract void OnSuccess(Request<T, S> request);
}
