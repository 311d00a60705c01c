/*
 * Handles push-notification setup and newsletter subscriptions. It checks Google Play services
 * availability, queues newsletter subscription requests on the shared Volley request queue, and
 * compares the stored registration app version with the current one. It also starts
 * RegistrationIntentService to obtain a registration id. A static flag, set and read by callers,
 * records whether an id request is in progress.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.NewsletterSubscriptionRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;
import norvemex.Derivative.Mobile.App.Android.Dailys.RegistrationIntentService;

import com.android.volley.toolbox.JsonRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONObject;

public class SubscriptionDataManager {

    /**
     * Request code given to the Play services error dialog; the dialog's result comes back to the
     * activity with this code.
     */
    private static final int _PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    private static boolean _idRequestingInProgress = false;

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and showing is requested, display a dialog that allows users
     * to resolve the error, or a toast if the error is not resolvable.
     */
    public static boolean CheckPlayServices(Activity activity, boolean isShowToastActive) {
        boolean isDeviceSupported = false;

        // Returns true only on ConnectionResult.SUCCESS. When isShowToastActive is false, a
        // failure is only logged, with no dialog or toast.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (isShowToastActive) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode,
                            _PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    DialogHelper.ShowToast(activity, R.string.no_play_services, false);
                }
            }

            isDeviceSupported = false;
            Logger.Log("PushNotification", "CheckPlayServices: false");
        } else {
            Logger.Log("PushNotification", "CheckPlayServices: true");
            isDeviceSupported = true;
        }

        return isDeviceSupported;
    }

    /**
     * Only this pair reads and writes the flag; this class never sets it itself.
     */
    public static boolean IsIdRequestingInProgress() {
        return _idRequestingInProgress;
    }

    public static void SetIsIdRequestingInProgress(boolean isInProgress) {
        _idRequestingInProgress = isInProgress;
    }

    /**
     * The request manager builds the JSON request with the listener, and the result is reported
     * through that listener. The queue is obtained with the application context rather than the
     * passed context.
     */
    public static void SubscribeNewsletter(Context context, String newsletterId, String deviceToken,
                                           boolean isSubscribed, boolean isSubUpdate,
                                           IRequestListener<String, Boolean> requestListener) {
        NewsletterSubscriptionRequestManager requestManager = new NewsletterSubscriptionRequestManager(
                newsletterId, deviceToken, isSubscribed, isSubUpdate);

        JsonRequest<JSONObject> jsonObjectRequest = requestManager.Create(requestListener);
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Any difference between the stored and current version counts as updated, whether the current
     * version is higher or lower.
     */
    public static boolean VersionUpdated(Activity activity) {
        boolean isUpdated = true;

        int oldVersion = DictionaryStorageHelper.GetGcmAppVersion(activity);
        int newVersion = DataManager.GetAppVersion(activity);

        if (oldVersion == newVersion) {
            isUpdated = false;
        }

        return isUpdated;
    }

    /**
     * Any exception from starting the service is swallowed, so the caller gets no signal that the
     * start failed.
     */
    public static void RequestRegistrationId(Context context) {
        try {
            Intent intent = new Intent(context, RegistrationIntentService.class);
            context.startService(intent);
        } catch (Exception ex) {
        }
    }
}
