/*
 * Builds the subscription request URL from the notification id, device token and two flags given
 * to the constructor. It then reads the server's "enabled" answer. GetUrl ignores its parameter,
 * logs the full URL and returns that same URL. The boolean flags appear in the query as "true" or
 * "false".
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import org.json.JSONObject;

/**
 * Importer class to activate/deactivate a newsletter subscription
 * 
 */
public class NewsletterSubscriptionImporter extends JsonImporter<Boolean, String> {

	private String _id;
	private String _deviceToken;	
	private boolean _isSubscription;
	private boolean _isUpdate;
	private static final String _url = "https://www.mobile-data.example/DE/Handler/NotificationSubscription.ashx?deviceType=Android";
	
    public NewsletterSubscriptionImporter(String id, String deviceToken, boolean isSubscription, boolean isUpdate) {
        this._id = id;
        this._deviceToken = deviceToken;
        this._isSubscription = isSubscription;
        this._isUpdate = isUpdate;
    }
    
    @Override
    public String GetUrl(String parameter)
    {
    	Logger.Log(this, NewsletterSubscriptionImporter._url +
    			"&notification=" + this._id +
    			"&deviceToken=" + this._deviceToken +
    			"&isSubscription=" + this._isSubscription +
    			"&isUpdate=" + this._isUpdate);
        return NewsletterSubscriptionImporter._url +
        		"&notification=" + this._id +
    			"&deviceToken=" + this._deviceToken +
    			"&isSubscription=" + this._isSubscription +
    			"&isUpdate=" + this._isUpdate;
    }
    
	@Override
	public Boolean ImportFromJson(JSONObject obj, String url) {
        // A null object gives a null result, so a missing response stays distinct from a disabled
        // subscription. optBoolean returns false when "enabled" is absent.
        Boolean result = (obj != null) ? obj.optBoolean("enabled") : null;
        
		return result;
	}
}
