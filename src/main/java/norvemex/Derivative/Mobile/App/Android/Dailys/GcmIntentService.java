/*
 * Turns incoming GCM messages into system notifications. onMessageReceived takes the text from the
 * "gcm" entry and options from the JSON in "d": "i" is the notification ID (default 1), a
 * non-empty "s" turns sound on, and "l" is an optional link. sendNotification builds a
 * notification that either opens that link or starts SplashScreenActivity with the ID as an extra.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends GcmListenerService
{
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.Log("GcmIntentService", "Receive data");
        // If "d" is not valid JSON object text, the constructor throws and no notification is
        // shown for this message.
        String message = data.getString("gcm");
        try {
            JSONObject dataObject = new JSONObject(data.getString("d", ""));
            sendNotification(message, dataObject != null ? dataObject.optInt("i", 1) : 1,
                    !StringHelper.StringIsNullOrEmpty(dataObject.optString("s")), dataObject.optString("l"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String message, int messageId, boolean playSound, String externalLink)
    {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = null;

        if (!StringHelper.StringIsNullOrEmpty(externalLink)) {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink));
            // The ID is the request code, so notifications with different IDs keep separate
            // pending intents.
            contentIntent = PendingIntent.getActivity(this, messageId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("DailyEnumValue", messageId);
            // FLAG_CANCEL_CURRENT replaces an existing pending intent with the same ID, so the
            // splash screen receives this message's ID extra.
            contentIntent = PendingIntent.getActivity(this, messageId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Trader's Box")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);

        // Lights are always on; sound is added only when "s" was non-empty.
        if (playSound)
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        else
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        // Auto cancel when user click on notification
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        // Tag and ID both come from messageId, so a message with an ID already shown replaces that
        // notification rather than adding another.
        notificationManager.notify("" + messageId,messageId, mBuilder.build());
        Logger.Log("GcmIntentService", "sendNotification " + message + " " + messageId);
    }
}
