/*
 * Refreshes product prices for the stored watchlist and then all underlying data, as one chain of
 * asynchronous steps. UpdateWatchlistFromWeb requests the watchlist products by ISIN. A successful
 * response is written to the database on a background task. Every branch of that chain, except a
 * successful response with a null output, ends in UpdateAllUnderlyings, which resets the flags in
 * UnderlyingDataManager, notifies its listener and marks the watchlist for reload. All methods
 * share the static context, so SetCurrentContext must run before the first update.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Context;
import android.os.AsyncTask;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DerivativeRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.UnderlyingRequestManager;

import com.android.volley.toolbox.JsonRequest;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class UnderlyingUpdateManager
{
    /**
     * Shared by every static method and used without a null check when a request is queued.
     */
    private static Context _context;

    public static void SetCurrentContext(Context context)
    {
        _context = context;
    }

    public static void UpdateWatchlistFromWeb()
    {
        String[] watchlistIDs = DictionaryStorageHelper.GetRealtimeUnderlyingOverviewIDs(_context);

        // Worked example: stored IDs {"12", "AB1", "CD2"} give "AB1,CD2," with a trailing comma,
        // and that string is sent unchanged as the isins parameter; "12" is skipped because it
        // parses as an int.
        String ISINS = "";

        // Only non-numeric IDs are collected as product ISINs
        for (String watchlistID : watchlistIDs) {
            try {
                // Any text that parses as an int counts as numeric, including a signed value such
                // as "-7". Digits beyond int range, such as "3000000000", fail the parse and are
                // collected as ISINs.
                Integer.parseInt(watchlistID);
            } catch (Exception ex) {
                ISINS += watchlistID + ",";
            }
        }

        // With no ISINs there is nothing to request, so the chain goes straight to the underlying
        // refresh.
        if (StringHelper.StringIsNullOrEmpty(ISINS)) {
            UpdateAllUnderlyings();
        } else {
            LinkedHashMap<String, String> searchParameter = new LinkedHashMap<String, String>();
            searchParameter.put("isins", ISINS);

            DerivativeRequestManager derivativeRequestManager = DerivativeDataManager.CreateDerivativeRequestManager(DerivativeDataManager.WATCHLIST, searchParameter);
            JsonRequest<JSONObject> objectRequest = derivativeRequestManager.Create(new IRequestListener<Void, List<Derivative>>() {
                @Override
                public void OnSuccess(Tuple<Void, List<Derivative>> output) {
                    // A null output stops the chain here: neither the save nor the underlying
                    // refresh runs.
                    if (output != null) {
                        SaveWatchlistUpdate(output.getS());
                    }
                }

                @Override
                public void OnFailed(Void input, RequestErrorModel error) {
                    // A failed product request still refreshes the underlyings, so the stored
                    // watchlist prices simply stay as they were.
                    UpdateAllUnderlyings();
                }
            });

            RequestQueueManager.getInstance(_context.getApplicationContext()).addToRequestQueue(objectRequest);
        }
    }

    /**
     * An empty or null list saves nothing and goes straight on to the underlying refresh.
     */
    private static void SaveWatchlistUpdate(final List<Derivative> watchlistProducts)
    {
        if (watchlistProducts == null || watchlistProducts.size() == 0)
        {
            UpdateAllUnderlyings();
            return;
        }

        // The database write runs off the main thread. onPostExecute then continues the chain once
        // the write is done, whether or not it threw.
        AsyncTask<List<Derivative>, String, String> task = new AsyncTask<List<Derivative>, String, String>() {
            @Override
            protected String doInBackground(List<Derivative>... params) {
                try {
                    WatchlistDataManager.UpdateWatchlist(_context, params[0]);
                    // The timestamp is written only if UpdateWatchlist returned without throwing.
                    // It uses slot 1, the same one ShouldUpdateWatchlist reads to decide when the
                    // next hourly update is due. UpdateWatchlist catches its own exceptions, so a
                    // batch it did not commit still records the time.
                    DictionaryStorageHelper.SetLastDataUpdateTime(_context, DateHelper.GetCurrentTime("UTC"), 1);
                } catch (Exception ex) {
                    Logger.Log("UnderlyingUpdateManager", ex);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                UpdateAllUnderlyings();
            }
        };

        task.execute(watchlistProducts);
    }

    /**
     * Builds the underlying request and queues it. Both callbacks end by firing the
     * unhandled-update listener and setting the watchlist reload flag, so the watchlist is marked
     * for reload whether or not the request succeeded.
     */
    private static void UpdateAllUnderlyings()
    {
        UnderlyingRequestManager request = new UnderlyingRequestManager(_context, null, true);

        JsonRequest<JSONObject> objectRequest = request.Create(new IRequestListener<Void, Void>() {
            @Override
            public void OnSuccess(Tuple<Void, Void> output) {
                // The flags are cleared before the listener is called, so the listener already
                // sees them reset.
                UnderlyingDataManager.IsUnderlyingRequestInProgress = false;
                if (UnderlyingDataManager.IsInUnderlyingChangingDayUpdate)
                {
                    UnderlyingDataManager.IsInUnderlyingChangingDayUpdate = false;
                }

                UnderlyingDataManager.CallUnderlyingUpdateUnhandledListener();
                WatchlistDataManager.SetShouldReloadWatchlist(true);
            }

            @Override
            public void OnFailed(Void input, RequestErrorModel error) {

                UnderlyingDataManager.IsUnderlyingRequestInProgress = false;

                if (UnderlyingDataManager.IsInUnderlyingChangingDayUpdate) {
                    UnderlyingDataManager.IsInUnderlyingChangingDayUpdate = false;
                }

                // Only the failure path also clears this flag before the listener runs.
                if (UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled) {
                    UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled = false;
                }

                UnderlyingDataManager.CallUnderlyingUpdateUnhandledListener();
                WatchlistDataManager.SetShouldReloadWatchlist(true);
            }
        });

        RequestQueueManager.getInstance(_context.getApplicationContext()).addToRequestQueue(objectRequest);
    }}
