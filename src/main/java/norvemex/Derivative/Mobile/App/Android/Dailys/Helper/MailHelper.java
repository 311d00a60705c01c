package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class MailHelper
{
	/**
	 * Opens a mail to the app's contact address with the given subject and body.
	 */
	public static void ShowSendMail(Activity activity, String subject, String body)
	{
		// SENDTO with a mailto URI offers only apps that handle mail; the recipient comes from the
		// string resource.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.mail_address)));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// The chooser also opens when no mail app is installed, so this never fails to resolve.
		activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.mail)));
	}

	/**
	 * Opens a mail asking for the product that the search key did not find.
	 */
	public static void ShowProductNotFoundEmail(Activity activity, String searchKey)
	{
		// The search key fills the body resource's format placeholder; if the resource has none,
		// the key is dropped.
		ShowSendMail(activity, activity.getString(R.string.product_request_mail_subject),
				String.format(activity.getString(R.string.product_request_mail_body), searchKey));
	}
}
