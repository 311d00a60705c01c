/*
 * Runs on an IntentService worker thread: fetches the current push token, stores it with the app
 * version, and compares it with the stored token. When the token is new or changed, each
 * newsletter marked as subscribed is subscribed again under the new token, and a local
 * REGISTRATION_COMPLETE broadcast is sent. An in-progress flag is set for the duration so
 * MainActivity does not start a second request.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.SubscriptionDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService
{	
    public RegistrationIntentService() 
    {
        super("RegIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	// MainActivity checks this flag before starting another registration; it is cleared at the
    	// end even when fetching the token throws an IOException, since the catch does not
    	// rethrow.
    	SubscriptionDataManager.SetIsIdRequestingInProgress(true); 

        InstanceID instanceID = InstanceID.getInstance(this);
        boolean isGCMTokenDifferent = false;
        
        try 
        {
            // getToken blocks on the network, which is why this runs in an IntentService.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // The old token is read before the new one is saved, so the comparison below still
            // sees the earlier value.
            String oldToken = DictionaryStorageHelper.GetGcmRegistrationId(this);
            
            DictionaryStorageHelper.SaveGcmRegistrationId(this, token);
            DictionaryStorageHelper.SaveGcmAppVersion(this, DataManager.GetAppVersion(this));
            
            // On a first registration the stored token is null, so this counts as a change.
            if (oldToken == null || !oldToken.equals(token))
            {
            	isGCMTokenDifferent = true;
            	
            	sendRegistrationToServer(oldToken, token);
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        

        // The broadcast is sent only when the token changed.
        if (isGCMTokenDifferent)
        {
            // Notify listeners that registration has completed
            Intent registrationComplete = new Intent(SubscriptionDataManager.REGISTRATION_COMPLETE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
        
        SubscriptionDataManager.SetIsIdRequestingInProgress(false);
    }
    
    /**
     * sending the registration to server
     */
    private void sendRegistrationToServer(String oldToken, String newToken)
    {
    	// Each newsletter type listed is handled in turn; registerDaily skips those not marked as
    	// subscribed.
    	registerDaily(DailyEnum.DaxDaily, oldToken, newToken);
		registerDaily(DailyEnum.AktienDaily, oldToken, newToken);
		registerDaily(DailyEnum.EdelmetallDaily, oldToken, newToken);
		registerDaily(DailyEnum.FXDaily, oldToken, newToken);
		registerDaily(DailyEnum.OelDaily, oldToken, newToken);
		registerDaily(DailyEnum.USDaily, oldToken, newToken);
		
		registerDaily(DailyEnum.Test, oldToken, newToken);
    }
    
    private void registerDaily(final DailyEnum notificationType, String oldToken, String newToken)
    {
    	if (DictionaryStorageHelper.GetNewsletterIsSubscribed(this, notificationType))
    	{
    		final RegistrationIntentService service = this;
    		// The first call is made for the old token with no listener; the second, for the new
    		// token, reports back.
    		SubscriptionDataManager.SubscribeNewsletter(this.getApplicationContext(), notificationType.toString(), oldToken, false, true, null);
			
    		SubscriptionDataManager.SubscribeNewsletter(this.getApplicationContext(), notificationType.toString(), newToken, true, false, new IRequestListener<String, Boolean>()
	    	{
				@Override
				public void OnSuccess(Tuple<String, Boolean> output) 
				{
					// Unless the reply holds a TRUE result, the newsletter is stored as not
					// subscribed; e.g. a null output or false clears it, while OnFailed leaves the
					// stored state unchanged.
					if (!(output != null && output.getS() != null && output.getS()))
						DictionaryStorageHelper.SaveNewsletterIsSubscribed(service, notificationType, false);
				}
				
				@Override
				public void OnFailed(String input, RequestErrorModel error) 
				{
					
				}
	    	});
    	}
    }
}
