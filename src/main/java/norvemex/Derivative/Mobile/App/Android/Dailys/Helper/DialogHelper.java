/*
 * Builds and shows themed dialogs, toasts and share or picker screens, and sends the user to a
 * trading partner's app, store page or website for a derivative. Most dialogs begin at
 * CreateDialogBuilder, which picks a dark or light dialog style from the current theme and can add
 * a padded message view; the ShowDialog overloads then show the dialog and size its window from
 * the screen size. The trading path runs from OpenTrading through a background lookup of the
 * stored default broker to OpenTradingLink, which tries a JSON-described app intent, then an app
 * store link, then a web link. Along the way it may show the partner picker activity or a
 * not-installed dialog. State outside the dialogs is written to static flags on
 * TradersBoxEnumAndConstant and to stored values through DictionaryStorageHelper.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradingPartnerDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IShareContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.ItemPickerAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter.DailyNewsletterWebviewActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList.NewsReaderActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.TradingPartner.TradingPartnerActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.MainActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers with no fields of their own; each method works only from the Context, ids and
 * listeners passed in.
 */
public class DialogHelper
{
    /**
     * Confirmation before leaving. Confirming always finishes the given activity, and cancel only
     * closes the dialog.
     */
    public static void WantToCloseApp(final Activity activity)
    {
        AlertDialog.Builder builder = CreateDialogBuilder(activity, R.string.close_app, R.string.quit_message);
        builder.setPositiveButton(R.string.leave, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // MainActivity is finished without touching the static flag; any other activity
                // raises TradersBoxEnumAndConstant.WantToCloseApp before finishing, and the flag
                // is left for other code to read.
                if (!activity.getClass().equals(MainActivity.class))
                {
                    // Exact class comparison rather than instanceof, so subclasses of these two
                    // reader activities are not marked as closing normally.
                    if (activity.getClass().equals(DailyNewsletterWebviewActivity.class))
                        ((DailyNewsletterWebviewActivity) activity).SetCloseActivityNormally();

                    if (activity.getClass().equals(NewsReaderActivity.class))
                        ((NewsReaderActivity) activity).SetCloseActivityNormally();

                    TradersBoxEnumAndConstant.WantToCloseApp = true;
                }
                activity.finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Not cancelable, so the user must press one of the three buttons, and each stores its
     * RatingState before dismissing.
     */
    public static void ShowRatingDialog(final Activity activity)
    {
        AlertDialog.Builder builder = CreateDialogBuilder(activity, R.string.dear_trader, R.string.rating_message);
        builder
                .setCancelable(false)
                .setPositiveButton(R.string.yes_please, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        DictionaryStorageHelper.SaveRatingState(activity, TradersBoxEnumAndConstant.RatingState.Accepted);
                        try
                        {
                            // The market: scheme targets an installed store app; if starting it
                            // throws, the same package id is opened as a web store page instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName())));
                        }
                        catch (Exception anfe)
                        {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName())));
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        DictionaryStorageHelper.SaveRatingState(activity, TradersBoxEnumAndConstant.RatingState.Refused);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.later, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        DictionaryStorageHelper.SaveRatingState(activity, TradersBoxEnumAndConstant.RatingState.Later);
                        dialog.dismiss();
                    }
                })
        ;

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The yes button passes the missing product's name to MailHelper and then dismisses; the
     * dialog cannot be cancelled by back or outside touch.
     */
    public static void ShowSendProductRequestDialog(final Activity activity, final String notFoundProduct)
    {
        AlertDialog.Builder builder = CreateDialogBuilder(activity, R.string.dear_trader, R.string.product_request_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_please, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        MailHelper.ShowProductNotFoundEmail(activity, notFoundProduct);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // Showing a dialog for a finishing activity can fail with a window token error, so it is
        // skipped then. Any exception from show() is also swallowed, which leaves the dialog
        // unshown without notice.
        if (activity != null && !activity.isFinishing())
        {
            try
            {
                alert.show();
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /**
     * Number picking is the generic picker with a title-only builder; numberList holds the labels
     * already formatted as strings.
     */
    public static void ShowNumberPickerDialog(Context context, Object tag, final int title, final List<String> numberList, final int selectedValueIndex, final ItemPickerAdapter.OnItemPickedListener onNumberPickedListener)
    {
        AlertDialog.Builder builder = CreateDialogBuilder(context, title);
        ShowPickerDialog(context, builder, tag, numberList, selectedValueIndex, onNumberPickedListener);
    }

    /**
     * The ListView carries the caller's tag, so the listener gets it back and one listener can
     * serve several pickers.
     */
    public static void ShowPickerDialog(Context context, AlertDialog.Builder builder, Object tag, final List<String> values, final int selectedValueIndex, final ItemPickerAdapter.OnItemPickedListener onNumberPickedListener)
    {
        final ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(new ItemPickerAdapter(values, selectedValueIndex));
        LinearLayoutHelper.SetLayout(listView, true, true, 1.0f);
        listView.setTag(tag);

        // Scrolls so the selected row sits about three rows below the top instead of at the top
        // edge. For example, index 10 scrolls to row 7, while indices 0 to 2 leave the list at its
        // start.
        if (selectedValueIndex >= 3)
            listView.setSelection(selectedValueIndex - 3);

        builder.setView(listView);
        // The dialog is created before the click listener is attached because the listener
        // captures it in order to dismiss it.
        final AlertDialog alert = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
            {
                // With no listener, a click does nothing and the dialog stays open. Otherwise the
                // dialog is dismissed first, and then the tag, the adapter's value at the clicked
                // position and the position itself are reported.
                if (onNumberPickedListener != null)
                {
                    alert.dismiss();
                    if (onNumberPickedListener != null)
                    {
                        onNumberPickedListener.OnItemPicked(arg0.getTag(), ((ItemPickerAdapter) arg0.getAdapter()).getValue(position), position);
                    }
                }
            }
        });

        ShowDialog(alert);
    }

    /**
     * Default height is two thirds of the screen height in integer pixels, e.g. 1920 gives 1280.
     */
    public static void ShowDialog(AlertDialog alert)
    {
        int height = (ViewHelper.GetScreenHeight() * 2) / 3;
        ShowDialog(alert, height);
    }

    /**
     * Width is the screen width less UIHelper's pixel value for 30 dip. If that value were 90 on a
     * 1080-pixel-wide screen, the width would be 990.
     */
    public static void ShowDialog(AlertDialog alert, int height)
    {
        int width = ViewHelper.GetScreenWidth() - UIHelper.getInstance().getDipInPixel(30);
        ShowDialog(alert, width, height);
    }

    /**
     * The size is applied after show(), once the window exists. A zero or negative width or height
     * keeps the window's default size.
     */
    public static void ShowDialog(AlertDialog alert, int width, int height)
    {
        try
        {
            alert.show();

            if (width > 0 && height > 0)
                alert.getWindow().setLayout(width, height);

            // The platform's title divider is looked up by name. When the name is unknown,
            // getIdentifier gives 0 and findViewById gives null, so the recolouring only happens
            // where the view exists. Any exception here, including from show(), is swallowed.
            int dividerId = alert.getContext().getResources().getIdentifier("titleDivider", "id", "android");
            View divider = alert.findViewById(dividerId);
            if (divider != null)
                divider.setBackgroundResource(R.color.LogoBlue);
        }
        catch (Exception ignore)
        {
        }
    }

    public static void ShowToast(Context context, int message, boolean longDuration)
    {
        // The message is a string resource id, not text; the flag picks between long and short
        // duration.
        Toast toast = Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public static AlertDialog.Builder CreateDialogBuilder(Context context, int title)
    {
        // A message of 0 means no message view is added.
        return CreateDialogBuilder(context, title, 0);
    }

    /**
     * Ids of zero or less skip the title or the message. The message is set as a custom view
     * rather than through setMessage, so a later setView on the same builder replaces it.
     */
    public static AlertDialog.Builder CreateDialogBuilder(Context context, int title, int message)
    {
        int themeId = (ThemeManager.GetInstance().GetCurrentTheme() == ThemeEnum.Dark ? R.style.DialogTheme_Dark : R.style.DialogTheme_Light);
        AlertDialog.Builder builder;
        // API 11 and later accept the theme id directly; older versions get the style through a
        // ContextThemeWrapper around the context.
        if (Build.VERSION.SDK_INT >= 11)
            builder = new AlertDialog.Builder(context, themeId);
        else
        {
            ContextThemeWrapper ctw = new ContextThemeWrapper(context, themeId);
            builder = new AlertDialog.Builder(ctw);
        }
        if (title > 0)
            builder.setTitle(title);

        if (message > 0)
        {
            int padding = UIHelper.getInstance().getDipInPixel(10);
            TextView messageText = new TextView(context);
            TextAppearanceHelper.SetTextAppearance(messageText, false, 16);
            messageText.setText(message);
            messageText.setPadding(padding, padding, padding, padding);
            builder.setView(messageText);
        }
        return builder;
    }

    /**
     * A closed market only shows a long toast. A tradeable product whose trade button is hidden
     * does nothing at all. With no stored default broker, the partner picker opens; otherwise the
     * broker is resolved in the background.
     */
    public static void OpenTrading(final Context context, final Derivative derivative, final TradersBoxEnumAndConstant.TradingPartnerType type)
    {
        boolean isTradeable = DerivativeDataManager.ProductTradeable(context, derivative);
        if (!isTradeable)
            ShowToast(context, R.string.market_close, true);

        else if (derivative.GetShowTradeButton())
        {
            String defaultTradingPartner = DictionaryStorageHelper.GetDefaultBroker(context);
            if (StringHelper.StringIsNullOrEmpty(defaultTradingPartner))
                DialogHelper.ShowTradingPartnerActivity(context, derivative, type);
            else
            {
                // The partner lookup runs in doInBackground, off the UI thread. onPostExecute runs
                // on the UI thread, which is where activities are started.
                AsyncTask<String, Long, TradingPartner> asyncTask = new AsyncTask<String, Long, TradingPartner>()
                {
                    @Override
                    protected TradingPartner doInBackground(String... params)
                    {
                        return TradingPartnerDataManager.GetDefaultTradingPartner(context, params[0]);
                    }

                    @Override
                    protected void onPostExecute(TradingPartner tradingPartner)
                    {
                        // A null result means the stored default no longer resolves, so it is
                        // reset to an empty string. Later calls then go straight to the picker.
                        if (tradingPartner == null)
                        {
                            DictionaryStorageHelper.SetDefaultBroker(context, "");
                            DialogHelper.ShowTradingPartnerActivity(context, derivative, type);
                        }
                        else
                            DialogHelper.OpenTradingLink(context, tradingPartner, derivative, type, false);
                    }
                };
                // The stored broker value arrives in doInBackground as params[0].
                asyncTask.execute(defaultTradingPartner);
            }
        }
    }

    public static void ShowTradingPartnerActivity(Context context, Derivative derivative, TradersBoxEnumAndConstant.TradingPartnerType type)
    {
        // IsNewStart is cleared before the picker starts. The type's name and the derivative's WKN
        // and ISIN are passed as string extras for TradingPartnerActivity to read.
        TradersBoxEnumAndConstant.IsNewStart = false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(context, TradingPartnerActivity.class.getName());
        intent.putExtra("TradingPartnerType", type.toString());
        intent.putExtra("WKN", derivative.GetWKN());
        intent.putExtra("ISIN", derivative.GetISIN());
        context.startActivity(intent);
    }

    /**
     * A null derivative does nothing, not even tracking. Only Buyer uses the buy links
     * unconditionally; any other type prefers the sell links and falls back to the buy link when a
     * sell link is null or empty.
     */
    public static void OpenTradingLink(Context context, TradingPartner tradingPartner, Derivative derivative, TradersBoxEnumAndConstant.TradingPartnerType tradingPartnerType, boolean closeActivity)
    {
        if (derivative != null)
        {
            TrackingManager.Track(context, "TradingPartner", tradingPartner.GetName());

            String appURL;
            String webURL;
            if (tradingPartnerType == TradersBoxEnumAndConstant.TradingPartnerType.Buyer)
            {
                appURL = tradingPartner.GetAppLinkBuy();
                webURL = tradingPartner.GetExternalLinkBuy();
            }
            else
            {
                appURL = (!StringHelper.StringIsNullOrEmpty(tradingPartner.GetAppLinkSell()) ? tradingPartner.GetAppLinkSell() : tradingPartner.GetAppLinkBuy());
                webURL = (!StringHelper.StringIsNullOrEmpty(tradingPartner.GetExternalLinkSell()) ? tradingPartner.GetExternalLinkSell() : tradingPartner.GetExternalLinkBuy());
            }

            // Placeholders are filled in both templates; e.g. with ISIN "ABC", "x?isin=##ISIN##"
            // becomes "x?isin=ABC".
            if (appURL != null)
                appURL = appURL.replace("##ISIN##", derivative.GetISIN()).replace("##WKN##", derivative.GetWKN());
            if (webURL != null)
                webURL = webURL.replace("##ISIN##", derivative.GetISIN()).replace("##WKN##", derivative.GetWKN());

            Intent intent;

            // The app link is a JSON description of the intent. Text that does not parse leaves
            // jsonObject null, GetTradingAppIntent then returns null, and control falls through to
            // the store and web steps.
            if (!StringHelper.StringIsNullOrEmpty(appURL))
            {
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(appURL);
                }
                catch(JSONException e)
                {
                }

                intent = GetTradingAppIntent(context, jsonObject);
                if (intent != null)
                {
                    // An intent that matches at least one installed activity is opened, and the
                    // method stops there. Otherwise a store URI is built from the intent's
                    // component package, or taken from the partner's store link when the intent
                    // has no component.
                    PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> intentActivities = packageManager.queryIntentActivities(intent, 0);
                    boolean isIntentSafe = !intentActivities.isEmpty();

                    if (isIntentSafe)
                    {
                        OpenActivity(context, intent, closeActivity);
                        return;
                    }
                    else
                    {
                        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
                        String appStoreUri = packageName != null ? "market://details?id=" + packageName : tradingPartner.GetAppStoreLink();
                        // An empty store URI leaves this branch without returning, so the
                        // store-link and web-link steps below still run.
                        if (!StringHelper.StringIsNullOrEmpty(appStoreUri))
                        {
                            ShowAppIsNotInstallDialog(context,
                                    tradingPartner.GetName(),
                                    appStoreUri,
                                    webURL,
                                    closeActivity);
                            return;
                        }
                    }
                }
            }
            // Second step: the text after '=' in the store link is used as a package name. An
            // installed package is launched; if it is not installed, the not-installed dialog
            // offers the store link and the web URL. Only without any store link is the web URL
            // opened directly, and with neither link nothing happens.
            if (!StringHelper.StringIsNullOrEmpty(tradingPartner.GetAppStoreLink()))
            {
                intent = GetTradingAppIntent(context, tradingPartner.GetAppStoreLink());
                if (intent != null)
                    OpenActivity(context, intent, closeActivity);
                else
                    ShowAppIsNotInstallDialog(context,
                            tradingPartner.GetName(),
                            tradingPartner.GetAppStoreLink(),
                            webURL,
                            closeActivity);
            }
            else if (webURL != null && !StringHelper.StringIsNullOrEmpty(webURL))
                OpenUri(context, webURL, closeActivity);
        }
    }

    public static void OpenShare(final Context context, IShareContent shareContent)
    {
        // Shared text is the content, a space, then the suffix resource. Title and subject are
        // added only when the title is non-empty, and the user picks the target from a chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent.GetContent(context) + " " + context.getResources().getString(R.string.share_content_suffix));
        if (!StringHelper.StringIsNullOrEmpty(shareContent.GetTitle(context)))
        {
            String title = shareContent.GetTitle(context);
            sendIntent.putExtra(Intent.EXTRA_TITLE, title);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share_content)));
    }

    /**
     * Clicking a row in a single-choice list does not dismiss the dialog by itself, so
     * onClickListener has to dismiss it; back or an outside touch can also cancel it.
     */
    public static void OpenSingleChoiceDialog(Context context, int title, String [] values, int selectedItem, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = CreateDialogBuilder(context, title);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, R.layout.single_choice_item, values);
        builder.setCancelable(true).setSingleChoiceItems(adapter, selectedItem, onClickListener);
        AlertDialog dialog = builder.create();
        ShowDialog(dialog);
    }

    /**
     * Reads package_name (required), class_name, action, data, type and the "ap" extras object.
     * Without class_name, the package's own launch intent is used and action is ignored; with it,
     * an explicit intent is built with action, which defaults to ACTION_VIEW.
     */
    private static Intent GetTradingAppIntent(Context context, JSONObject parameters)
    {
        Intent intent = null;
        if (parameters != null)
        {
            String packageName = parameters.optString("package_name");
            String className = parameters.optString("class_name");
            if (!StringHelper.StringIsNullOrEmpty(packageName))
            {
                // optString returns an empty string for missing keys, so an absent action falls
                // back to ACTION_VIEW.
                String action = StringHelper.StringIsNullOrEmpty(parameters.optString("action")) ? Intent.ACTION_VIEW : parameters.optString("action");
                if (StringHelper.StringIsNullOrEmpty(className))
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                else
                {
                    intent = new Intent(action);
                    intent.setComponent(new ComponentName(packageName, className));
                }
                // The package may not be installed, so there is no launch intent
                if (intent == null)
                    return null;
                String data = parameters.optString("data");
                // A data URI and the type plus extras are alternatives: when data is present, type
                // and "ap" are not read at all.
                if (!StringHelper.StringIsNullOrEmpty(data))
                    intent.setData(Uri.parse(data));
                else
                {
                    String type = parameters.optString("type");
                    if (!StringHelper.StringIsNullOrEmpty(type))
                        intent.setType(type);

                    JSONObject extras = parameters.optJSONObject("ap");
                    if (extras != null)
                    {
                        Iterator<String> keys = extras.keys();
                        while (keys.hasNext())
                        {
                            String key = keys.next();
                            Object obj = extras.opt(key);
                            // Checks run in order, so a JSON 7 parsed as Integer stays an int
                            // extra, while other numbers, such as 2.5 or a value parsed as Long,
                            // become double extras. Nested objects and arrays are passed as their
                            // JSON text. A JSON null is not Java null, so it reaches the last
                            // branch as the string "null".
                            if (obj instanceof Integer)
                                intent.putExtra(key, (Integer)obj);
                            else if (obj instanceof String)
                                intent.putExtra(key, (String)obj);
                            else if (obj instanceof Boolean)
                                intent.putExtra(key, (Boolean)obj);
                            else if (obj instanceof JSONObject)
                                intent.putExtra(key, ((JSONObject)obj).toString());
                            else if (obj instanceof JSONArray)
                                intent.putExtra(key, ((JSONArray)obj).toString());
                            else if (obj instanceof Number)
                                intent.putExtra(key, ((Number)obj).doubleValue());
                            else if (obj != null)
                                intent.putExtra(key, obj.toString());
                        }
                    }
                }
            }
        }
        return intent;
    }

    private static Intent GetTradingAppIntent(Context context, String appStoreLink)
    {
        Intent intent = null;
        if (!StringHelper.StringIsNullOrEmpty(appStoreLink))
        {
            String[] parts = appStoreLink.split("=");
            if (parts.length >= 2 && !StringHelper.StringIsNullOrEmpty(parts[1]))
                intent = context.getPackageManager().getLaunchIntentForPackage(parts[1]);
        }
        return intent;
    }

    /**
     * The partner name is formatted into the app_not_installed_message resource. Install opens
     * appUri. The website button opens externalUri only when it is non-empty but always dismisses.
     * closeActivity is passed on, so leaving through either link also finishes the caller.
     */
    private static void ShowAppIsNotInstallDialog(final Context context, String tradingAppName, final String appUri, final String externalUri, final boolean closeActivity)
    {
        AlertDialog.Builder builder = CreateDialogBuilder(context, R.string.dear_trader);
        final int padding = UIHelper.getInstance().getDipInPixel(15);
        TextView messageText = new TextView(context);
        messageText.setText(String.format(context.getResources().getString(R.string.app_not_installed_message), tradingAppName));
        TextAppearanceHelper.SetTextAppearance(messageText, false, 15);
        messageText.setTextColor(ViewHelper.GetDefaultTextColor(context));
        messageText.setPadding(padding, 0, padding, 0);
        builder.setView(messageText);

        builder
                .setPositiveButton(R.string.install_app, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        OpenUri(context, appUri, closeActivity);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.show_webiste, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        if (!StringHelper.StringIsNullOrEmpty(externalUri))
                            OpenUri(context, externalUri, closeActivity);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                })

        ;

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * When no activity handles the URI, the exception is swallowed and nothing opens. Because
     * startActivity throws before finish is reached, the calling activity also stays open.
     */
    private static void OpenUri(Context context, String uri, boolean closeActivity)
    {
        try
        {
            OpenActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), closeActivity);
        }
        catch (ActivityNotFoundException ignore)
        {
        }
    }

    /**
     * The new activity is started before finish. When closeCurrentActivity is true, the context
     * must be an Activity, or the cast throws ClassCastException.
     */
    private static void OpenActivity(Context context, Intent intent, boolean closeCurrentActivity)
    {
        context.startActivity(intent);
        if (closeCurrentActivity)
            ((Activity) context).finish();
    }

    public static AlertDialog CreateProgressDialog(Context context)
    {
        // No title and not cancelable, so the caller must dismiss it.
        return CreateProgressDialog(context, false, 0);
    }

    /**
     * Returns the dialog unshown; the caller shows it and dismisses it when the work ends. A title
     * of 0 means no title.
     */
    public static AlertDialog CreateProgressDialog(Context context, boolean cancelable, int title)
    {
        AlertDialog.Builder builder = CreateDialogBuilder(context, title, 0);
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        builder.setView(progressBar).setCancelable(cancelable);
        return builder.create();
    }

    public static void CopyToClipboard(Context context, String text, String label, int message)
    {
        // The text is stored as plain-text clip data under the given label, then a short toast
        // shows the message resource.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        ShowToast(context, message, false);
    }
}
