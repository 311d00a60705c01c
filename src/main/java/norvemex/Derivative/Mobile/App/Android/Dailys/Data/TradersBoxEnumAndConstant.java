package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;

/**
 * The app's shared enums, constants and process-wide state flags. The enum constant names are
 * stored, sent to the server and used as switch labels, so they must not be renamed.
 */
public class TradersBoxEnumAndConstant
{
    public enum RatingState
    {
        Accepted, Refused, Later
    }

    public enum TradingPartnerType
    {
        Buyer, Seller
    }

    public enum ListMode
    {
        View, Edit
    }

    public enum ProductListType
    {
        SearchResult, Watchlist
    }

    /**
     * Sent lower-cased as the search parameter "subtype" (long, short).
     */
    public enum SearchProductType
    {
        Long, Short
    }

    public enum SearchParameterType
    {
        FirstStrike, Leverage
    }

    public enum BrokersLinkType
    {
        App, External
    }

    /**
     * The realtime tabs. Each key is the preference key of its tab's ids and the name of its
     * title string; the first one holds the watchlist.
     */
    public static final String[] TABS = new String[]{
            "tab_overview",
            "tab_indices",
            "tab_share",
            "tab_commodities",
            "tab_currencies"};

    /**
     * Preference keys of the last update time: 0 for the underlyings, 1 for the watchlist products.
     */
    public static final String[] DATA_TYPE_KEYS = new String[]{
            "LastUnderlyingUpdateTime",
            "LastWatchlistUpdateTime"};

    public static final String DecimalFormatThousandSeperatorTwoDecimalPlaces = "#,##0.00";
    /**
     * Zero takes the positive part: 0 gives "+0.00" and -1234.5 gives "-1,234.50" with English
     * separators. The locale decides the separators.
     */
    public static final String DecimalFormatChangePercentTwoDecimalPlaces = "+#,##0.00;-#,##0.00";

    /**
     * Put back in front of the DAX name, from which Underlying.SetFullName strips it.
     */
    public static final String INDICATION_PREFIX = "Indikation auf den ";

    public static boolean IsNewStart = true;
    public static boolean IsStartedFromSplashScreen = false;
    public static boolean IsProductActivityNewStart = false;
    public static boolean IsRealtimeActivityNewStart = false;
    public static boolean WantToCloseApp = false;
    public static boolean IsListStyleChanged = false;
    public static boolean IsPushAnimationChanged = false;

    /**
     * True while the network listener brings the quote stream back after a network loss.
     */
    public static volatile boolean ReconnectingQuotestream = false;

    /**
     * null: not fetched yet, "": no notice, any other text is shown.
     */
    public static String EmergencyDisclaimer = null;
    /**
     * UTC milliseconds of the last fetch of the emergency notice, null before the first one.
     */
    public static Long EmergencyDisclaimerLastUpdate = null;

    private static BroadcastReceiver _networkConnectivityReceiver = null;
    private static boolean _networkLost = false;
    /**
     * Both fields are touched only in onReceive, which Android runs on the main thread for this
     * registration.
     */
    private static boolean _quotestreamConnectedAtLoss = false;

    public static String GetVersionName(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public static Spanned GetRealtimeUnderlyingName(Underlying underlying)
    {
        if (underlying.IsDax())
            return TextAppearanceHelper.toSuperscript(INDICATION_PREFIX + underlying.GetFullNameOriginal());

        return underlying.GetFullName();
    }

    /**
     * Registers one listener for network changes on the application context. When the network
     * comes back after a loss and the quote stream was or is in use, the stream is connected and
     * subscribed again. Later calls do nothing.
     */
    public static synchronized void StartNetworkConnectivityListener(Context context)
    {
        // The receiver is never unregistered, so it lives as long as the process.
        if (_networkConnectivityReceiver != null)
            return;

        _networkConnectivityReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context receiverContext, Intent intent)
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) receiverContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

                if (networkInfo == null || !networkInfo.isConnected())
                {
                    // Only the first loss broadcast records the state. By a later one the stream
                    // may already have reported its session end, and Connected, now false, would
                    // overwrite the true taken at the loss.
                    if (!_networkLost)
                    {
                        _networkLost = true;
                        _quotestreamConnectedAtLoss = QuoteStreamManager.Connected;
                    }
                }
                else if (_networkLost)
                {
                    _networkLost = false;

                    // Either the stream was up when the network went, or it has come up again
                    // since.
                    if (_quotestreamConnectedAtLoss || QuoteStreamManager.Connected)
                        ReconnectQuotestream();
                }
            }
        };

        // The sticky broadcast delivered on registering does nothing when connected, because
        // _networkLost starts false.
        context.getApplicationContext().registerReceiver(_networkConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void ReconnectQuotestream()
    {
        // One reconnect at a time: a network return while one runs is dropped.
        if (ReconnectingQuotestream)
            return;

        ReconnectingQuotestream = true;

        // This runs off the receiver's thread, since onReceive must return quickly.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Logger.Log("TradersBoxEnumAndConstant", "Network is back => reconnect QuoteStream");
                    QuoteStreamManager.Disconnect();
                    QuoteStreamManager.UnsubscribeAll();
                    QuoteStreamManager.SubscribeAll();
                }
                finally
                {
                    // Cleared even when a step throws, so a later network return can reconnect
                    // again.
                    ReconnectingQuotestream = false;
                }
            }
        }).start();
    }
}
