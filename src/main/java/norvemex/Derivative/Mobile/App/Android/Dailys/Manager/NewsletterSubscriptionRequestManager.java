/*
 * Sends the subscription on or off request in the background and returns the server's "enabled"
 * flag. The constructor fixes the notification id, device token and both flags. GetUrl appends
 * them as query parameters to a fixed base address. The background function passes the tuple's
 * JSON object to ImportFromJson.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import org.json.JSONObject;

/**
 * Request Manager class to activate/deactivate a newsletter subscription
 * 
 */
public class NewsletterSubscriptionRequestManager extends JsonBaseRequestManager<String, Boolean> {

	private String _id;
	private String _deviceToken;	
	private boolean _isSubscription;
	private boolean _isUpdate;
	private static final String _url = "https://www.mobile-data.example/DE/Handler/NotificationSubscription.ashx?deviceType=Android";
	
    public NewsletterSubscriptionRequestManager(String id, String deviceToken, boolean isSubscription, boolean isUpdate) {
        this._id = id;
        this._deviceToken = deviceToken;
        this._isSubscription = isSubscription;
        this._isUpdate = isUpdate;
    }
    
    @Override
    public String GetUrl(String parameter)
    {
    	// The logged string is built the same way as the returned URL, so the log shows exactly
    	// what is requested.
    	Logger.Log(this, NewsletterSubscriptionRequestManager._url +
    			"&notification=" + this._id +
    			"&deviceToken=" + this._deviceToken +
    			"&isSubscription=" + this._isSubscription +
    			"&isUpdate=" + this._isUpdate);
        return NewsletterSubscriptionRequestManager._url +
        		"&notification=" + this._id +
    			"&deviceToken=" + this._deviceToken +
    			"&isSubscription=" + this._isSubscription +
    			"&isUpdate=" + this._isUpdate;
    }
	
	@Override
	protected IBackgroundFunction<String, Boolean, JSONObject> GetBackgroundFuction() {

		return new IBackgroundFunction<String, Boolean, JSONObject>() {
			
			@Override
			public Boolean HandleResult(Tuple<String, JSONObject> requestResult) {
				// A null tuple yields null, the same as a null JSON object in ImportFromJson.
				if (requestResult == null){
					return null;
				}
				
				return ImportFromJson(requestResult.getS());
			}
		};
	}
	
	public Boolean ImportFromJson(JSONObject obj) {
        // Missing "enabled" reads as false, while a null object reads as null.
        Boolean result = (obj != null) ? obj.optBoolean("enabled") : null;
        
		return result;
	}
}
