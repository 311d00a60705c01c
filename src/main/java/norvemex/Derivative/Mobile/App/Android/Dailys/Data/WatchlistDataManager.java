/*
 * Keeps the watchlist in two places that callers must keep in step: the SQLite product table,
 * reached through DatabaseOpenHelper, and a comma-separated ID string in DictionaryStorageHelper
 * that may also hold numeric IDs. Adding writes the row and then appends the ISIN to the string.
 * Removing strips the ID from the string and, for products, deletes the row. UpdateWatchlist only
 * rewrites price and message columns of rows that already exist. Reads join each product to its
 * underlying row and turn cursor rows into Derivative objects, while static state holds a reload
 * flag, an in-memory check time for the hourly rule and keyed change listeners.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IWatchlistChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DatabaseOpenHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class WatchlistDataManager
{
    /**
     * The same table name is also written out inside the query strings below, so changing it here
     * alone would not move those queries.
     */
    private static final String _TABLE_NAME = "product";
    /**
     * 1000 ms × 60 × 60 = 3,600,000 ms, the gap passed to DateHelper.IsUpdateNeeded by both update
     * checks.
     */
    private static final int _WATCHLIST_UPDATE_INTERVAL = 1000 * 60 * 60; // 1
    // hour

    private static boolean _shouldReloadWatchlist = false;

    /**
     * Consulted only when no Activity is given or its stored time cannot be read. It lives in
     * memory, so it starts null in each process and is set only when a check says an update is
     * due.
     */
    private static GregorianCalendar _lastCheckWatchlistWithoutActivity = null;

    /**
     * Each key owns one listener list, and registering under an existing key replaces the old list
     * rather than merging into it.
     */
    private static HashMap<String, ArrayList<IWatchlistChangeListener>> _watchlistChangeListeners = new HashMap<String, ArrayList<IWatchlistChangeListener>>();

    public static boolean ShouldReloadWatchlist()
    {
        return _shouldReloadWatchlist;
    }

    public static void SetShouldReloadWatchlist(boolean value)
    {
        _shouldReloadWatchlist = value;
    }

    public static void RemoveFromWatchlistByISIN(Context context, String isin)
    {
        // Treats the ISIN as a product, so its database row is deleted as well as its stored ID.
        RemoveFromWatchlistByInstrumentId(context, isin, true);
    }

    public static void RemoveFromWatchlistByInstrumentId(Context context, String instrumentId,
                                                         boolean isProduct)
    {
        // The ID string is updated even when isProduct is false, and the reload flag is always set
        // because true is passed here regardless of the caller.
        RemoveInstrumentIdFromWatchlist(context, instrumentId, true);

        if (isProduct)
        {
            DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

            try
            {
                // A failed delete is ignored, so the ID can be gone from the string while its row
                // stays in the table; close still runs afterwards.
                databaseHelper.Delete(_TABLE_NAME, "isin=?", new String[]{instrumentId});
            }
            catch (Exception ex)
            {
            }

            databaseHelper.close();
        }
    }

    /**
     * Each ISIN also loses its PDI marker, which the single-ISIN removal does not touch.
     */
    public static void RemoveFromWatchlistByISINs(Context context, ArrayList<String> isins)
    {
        for (String isin : isins)
        {
            RemoveFromWatchlistByISIN(context, isin);
            DictionaryStorageHelper.RemoveWatchlistPdiProduct(context, isin);
        }
    }

    public static void DeleteProductsFromWatchListThatAreNotInThisList(Context context, List<String> isinList)
    {
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        try
        {
            // One placeholder is built per ISIN, with the list bound as arguments. For example,
            // three ISINs give "DELETE FROM product WHERE isin NOT in (?,?,?)".
            String query = "DELETE FROM " + _TABLE_NAME + " WHERE isin NOT in (";
            for (int isinIndex = 0; isinIndex < isinList.size(); isinIndex++)
            {
                if (isinIndex > 0) {
                    query += ",";
                }
                query += "?";
            }
            query += ")";
            String[] parameter = isinList.toArray(new String[isinList.size()]);
            Logger.Log("WatchlistDataManager", "Executing Query " + query);
            // The statement goes through RawQuery, and the returned cursor's row count is only
            // logged.
            Cursor cursor = databaseHelper.RawQuery(query, parameter);
            if (cursor != null) {
                int count = cursor.getCount();
                Logger.Log("WatchlistDataManager", "CURSOR returned count = " + count);
            } else {
                Logger.Log("WatchlistDataManager", "CURSOR is NULL count");
            }
        }
        catch (Exception ex)
        {
            // Errors are logged and the helper is still closed; the caller gets no sign that the
            // delete failed.
            Logger.Log("WatchlistDataManger", ex);
        }
        databaseHelper.close();
    }

    /**
     * Returns full Derivative objects, each with its underlying filled from the joined row, in the
     * order the database yields them rather than the order of isinList. On an error it returns
     * whatever was read before the failure.
     */
    public static ArrayList<Derivative> GetDerivativeByISINs(Context context, List<String> isinList) {
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        ArrayList<Derivative> derivatives = new ArrayList<Derivative>();
        ArrayList<String> isins = new ArrayList<String>();

        try {
            // Uses the same placeholder scheme as the delete above, appended to the joined product
            // query.
            String query = GetProductQuery() + " where p.isin in (";
            for (int isinIndex = 0; isinIndex < isinList.size(); isinIndex++) {
                if (isinIndex > 0) {
                    query += ",";
                }
                query += "?";
            }
            query += ")";
            String[] parameter = isinList.toArray(new String[isinList.size()]);
            Cursor cursor = databaseHelper.RawQuery(query, parameter);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    WatchlistDerivativeDatabaseIndices indices = new WatchlistDerivativeDatabaseIndices(cursor);

                    do {
                        Derivative derivative = ReadWatchListDerivative(cursor, indices);
                        if (derivative != null) {
                            // The left join can yield more than one row per product when several
                            // underlying rows share an id. Only the first row for each ISIN is
                            // kept.
                            if (!isins.contains(derivative.GetISIN())) {
                                derivatives.add(derivative);
                                isins.add(derivative.GetISIN());
                            }
                        }

                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception ex) {
            Logger.Log("WatchlistDataManger", ex);
        }

        databaseHelper.close();
        return derivatives;

    }

    /**
     * Wraps each product found in a new RealtimeItem. An ISIN with no row yields no item, so the
     * result can be shorter than isins.
     */
    public static ArrayList<RealtimeItem> GetRealtimeItemByISINs(Context context, String[] isins)
    {
        ArrayList<Derivative> derivatives = GetDerivativeRealtimeByISINs(context, isins);
        ArrayList<RealtimeItem> realtimes = new ArrayList<RealtimeItem>();

        if (derivatives != null)
        {
            for (Derivative derivative : derivatives)
            {
                RealtimeItem realtime = new RealtimeItem();
                realtime.SetDerivative(derivative);

                realtimes.add(realtime);
            }
        }

        return realtimes;
    }

    private static ArrayList<Derivative> GetDerivativeRealtimeByISINs(Context context,
                                                                      String[] isins)
    {
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        ArrayList<Derivative> derivatives = new ArrayList<Derivative>();
        ArrayList<String> derivativeIDs = new ArrayList<String>();

        try
        {
            // Only ISIN, feed id and data adapter are selected. They use the same aliases as
            // GetProductQuery, so WatchlistDerivativeDatabaseIndices finds them by the same names
            // here.
            String query = "select isin derivative_isin,feedid derivative_feedid,dataadapter derivative_dataadapter from product where isin in (";
            for (int isinIndex = 0; isinIndex < isins.length; isinIndex++)
            {
                if (isinIndex > 0) {
                    query += ",";
                }
                query += "?";
            }
            query += ")";

            // The caller's array is bound directly, one value per placeholder.
            Cursor cursor = databaseHelper.RawQuery(query, isins);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    WatchlistDerivativeDatabaseIndices indices = new WatchlistDerivativeDatabaseIndices(cursor);

                    do
                    {
                        Derivative derivative = ReadWatchListDerivativeRealtime(cursor, indices);

                        if (derivative != null)
                        {
                            // Applies the same first-row-wins dedupe as GetDerivativeByISINs.
                            if (!derivativeIDs.contains(derivative.GetISIN()))
                            {
                                derivatives.add(derivative);
                                derivativeIDs.add(derivative.GetISIN());
                            }
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        }
        catch (Exception ex)
        {
            Logger.Log("WatchlistDataManger", ex);
        }

        databaseHelper.close();

        return derivatives;
    }

    public static boolean AddToWatchlist(Context context, Derivative derivative, boolean showToast) {
        return AddToWatchlist(context, derivative, showToast, true);
    }

    /**
     * Writes or replaces the product row built from derivative. saveToShareReference decides
     * whether the ISIN is also appended to the stored ID string, and showToast decides whether a
     * failure is shown. derivative and its underlying must be non-null, because their getters run
     * before any try block.
     */
    public static boolean AddToWatchlist(Context context, Derivative derivative, boolean showToast, boolean saveToShareReference)
    {

        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);
        ContentValues values = new ContentValues();

        // These keys are the product columns that GetProductQuery reads back. underlyingid links
        // the row to the underlying table in that join.
        values.put("isin", derivative.GetISIN());
        values.put("wkn", derivative.GetWKN());
        values.put("underlyingid", derivative.GetUnderlying().GetID());
        values.put("name", derivative.GetDerivativeTypeName());
        values.put("message", derivative.GetProductMessage());
        values.put("baseprice", derivative.GetFirstStrike());
        values.put("maturitydate", derivative.GetMaturityDate());

        // Prices go through PutBigDecimal, so a missing price becomes SQL NULL instead of a
        // number.
        PutBigDecimal(values, "ask", derivative.GetAsk());
        PutBigDecimal(values, "bid", derivative.GetBid());
        PutBigDecimal(values, "previousdaybid", derivative.GetPreviousDayBid());

        values.put("feedid", derivative.GetRealtimeIdentifier());
        values.put("dataadapter", derivative.GetRealtimeAdatper());

        // The PDI marker is set before the database write, so it stays even if the replace fails.
        if (derivative.IsPdiProduct())
        {
            DictionaryStorageHelper.AddWatchlistPdiProduct(context, derivative.GetISIN());
        }

        boolean result = false;

        try
        {
            Logger.Log("WatchlistDataManager", "Executing replace from product with isin " + derivative.GetISIN());
            result = databaseHelper.Replace(_TABLE_NAME, null, values);

            if (result && saveToShareReference)
            {
                // The ISIN is appended on every successful replace with no check for an existing
                // entry, so adding the same product twice leaves it in the string twice.
                AddInstrumentIdToWatchlist(context, derivative.GetISIN(), true);
            }
        }
        catch (Exception ex)
        {
            Logger.Log("WatchlistDataManager", ex);
        }

        databaseHelper.close();

        // The toast appears only when showToast is true and the replace returned false or threw.
        if (!result && showToast) {
            DialogHelper.ShowToast(
                    context,
                    R.string.watchlist_cannot_add, false);
        }

        return result;
    }

    /**
     * Stores the value as a double, so a decimal with more digits than a double holds is rounded
     * on the way in.
     */
    private static void PutBigDecimal(ContentValues values, String key, BigDecimal bigDecimal) {
        if (bigDecimal != null)
        {
            values.put(key, bigDecimal.doubleValue());
        }
        else
        {
            values.putNull(key);
        }

    }

    public static boolean IsProductInWatchlist(Context context, String isin) {
        boolean isInWatchlist = false;

        // Matches the ISIN exactly and case-sensitively against each stored ID. A null isin throws
        // here whenever the array is non-empty.
        String[] idArray = DictionaryStorageHelper.GetRealtimeUnderlyingOverviewIDs(context);

        for (String id : idArray) {
            if (isin.equals(id)) {
                isInWatchlist = true;
                break;
            }
        }

        return isInWatchlist;
    }

    /**
     * Removes one ID from the stored comma-separated string by trying four cases in order. For
     * "A,B,C", removing "A" gives "B,C", removing "C" gives "A,B" and removing "B" gives "A,C". An
     * ID that is not present leaves the string unchanged.
     */
    public static void RemoveInstrumentIdFromWatchlist(Context context, String underlyingItemID,
                                                       boolean shouldReload)
    {
        String underlyingItemIDs = DictionaryStorageHelper
                .GetRealtimeUnderlyingOverview(context);

        // Only this whole-string case and the middle case ignore letter case; the prefix and
        // suffix checks are case-sensitive.
        if (underlyingItemIDs.equalsIgnoreCase(underlyingItemID))
        {
            underlyingItemIDs = "";
        }
        else if (underlyingItemIDs.startsWith(underlyingItemID + ","))
        {
            // Drops the ID and its trailing comma. For example, "A,B" minus "A" is cut from index
            // 2, giving "B".
            underlyingItemIDs = underlyingItemIDs.substring(underlyingItemID.length() + 1);
        }
        else if (underlyingItemIDs.endsWith("," + underlyingItemID))
        {
            // Cuts the ID and its leading comma off the end, which also turns ",X" from
            // AddInstrumentIdToWatchlist into an empty string.
            underlyingItemIDs = underlyingItemIDs.substring(0, underlyingItemIDs.length()
                    - underlyingItemID.length() - 1);
        }
        else
        {
            // Replaces every non-overlapping ",ID," with one comma. Matched commas are consumed,
            // so adjacent copies survive one pass: "A,B,B,C" minus "B" becomes "A,B,C".
            underlyingItemIDs = underlyingItemIDs.replaceAll("(?i)," + underlyingItemID + ",", ",");
        }

        // The result is saved even when nothing changed.
        DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(context, underlyingItemIDs);

        if (shouldReload) {
            _shouldReloadWatchlist = true;
        }
    }

    /**
     * Appends the ID after a comma with no duplicate check. An empty stored string therefore
     * becomes ",X", and an ID already listed ends up twice.
     */
    public static void AddInstrumentIdToWatchlist(Context context, String underlyingItemID, boolean shouldReload)
    {
        String underlyingItemIDs = DictionaryStorageHelper
                .GetRealtimeUnderlyingOverview(context);

        underlyingItemIDs += ",";
        underlyingItemIDs += underlyingItemID;

        DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(context, underlyingItemIDs);
        if (shouldReload)
        {
            _shouldReloadWatchlist = true;
        }
    }

    public static ArrayList<Derivative> LoadWatchlistDerivative(Context context)
    {
        // Every call throws an Error.
        throw new Error("Method deprecated");
    }

    /**
     * Reads one joined product row by ISIN, returning null if no row matches or the query fails.
     */
    public static Derivative GetDerivativeByISIN(Context context, String isin)
    {
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        Derivative derivative = null;

        try
        {
            String query = GetProductQuery() + " where p.isin = ?";
            String[] parameters = new String[] {
                    isin
            };
            Cursor cursor = databaseHelper.RawQuery(query, parameters);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    WatchlistDerivativeDatabaseIndices indices = new WatchlistDerivativeDatabaseIndices(cursor);

                    derivative = ReadWatchListDerivative(cursor, indices);
                }

                cursor.close();
            }
        }
        catch (Exception ex)
        {
            Logger.Log("WatchlistDataManager", ex);
        }

        databaseHelper.close();

        // Reading a single product also clears the reload flag, even when no row was found or the
        // query threw.
        _shouldReloadWatchlist = false;

        return derivative;

    }

    private static String GetProductQuery()
    {
        // The left join keeps products whose underlyingid has no underlying row; their underlying
        // columns come back NULL. The derivative_ and underlying_ aliases keep apart the feedid
        // and dataadapter columns that both tables have.
        return "select p.isin derivative_isin,p.wkn derivative_wkn,name,message,baseprice,maturitydate,ask,bid,previousdaybid,p.feedid derivative_feedid,p.dataadapter derivative_dataadapter,underlyingid,fullname,price,previousdayprice,u.feedid underlying_feedid,u.dataadapter underlying_dataadapter,schema, u.currency currency from product p left join underlying u on p.underlyingid = u.id";
    }

    private static BigDecimal GetBigDecimal(Cursor cursor, int index) {
        // new BigDecimal(double) keeps the exact binary value. A stored 0.1 therefore reads back
        // as 0.1000000000000000055511151231257827021181583404541015625, not 0.1.
        return cursor.isNull(index) ? null : new BigDecimal(cursor.getDouble(index));
    }

    /**
     * Checks isNull first, so a NULL column always gives null.
     */
    private static String GetString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Builds a Derivative and its Underlying from one row, using the column positions in indices.
     * It returns a new object or throws, never null, so the null checks in its callers drop no
     * rows.
     */
    private static Derivative ReadWatchListDerivative(Cursor cursor, WatchlistDerivativeDatabaseIndices indices)
    {
        Derivative derivative = new Derivative();

        derivative.SetISIN(cursor.getString(indices.derivative_isinIndex));
        derivative.SetWKN(cursor.getString(indices.derivative_wknIndex));

        derivative.SetDerivativeTypeName(cursor.getString(indices.nameIndex));
        derivative.SetProductMessage(cursor.getString(indices.messageIndex));

        derivative.SetRealtimeIdentifier(GetString(cursor,indices.derivative_feedid));
        derivative.SetRealtimeAdatper(GetString(cursor,indices.derivative_dataadapter));

        Underlying underlying = new Underlying();

        underlying.SetID(cursor.getLong(indices.underlyingidIndex));
        underlying.SetFullName(cursor.getString(indices.underlyingFullnameIndex));

        underlying.SetRealtimeAdatper(GetString(cursor,indices.underlying_dataadapter));
        underlying.SetRealtimeIdentifier(GetString(cursor,indices.underlying_feedid));
        underlying.SetRealtimeSchema(GetString(cursor,indices.schemaIndex));

        underlying.SetPrice(GetBigDecimal(cursor, indices.priceIndex));

        underlying.SetPriceDayClosed(GetBigDecimal(cursor, indices.previousdaypriceIndex));

        // The change percent is computed only after both price and previous-day price have been
        // set on the underlying.
        underlying.CalculateChangePercent();

        underlying.SetCurrency(GetString(cursor,indices.currencyIndex));

        derivative.SetUnderlying(underlying);

        // baseprice is read as text, and NULL stays null.
        derivative.SetFirstStrike(cursor.isNull(indices.basepriceIndex) ? null : cursor.getString(indices.basepriceIndex));

        // "Open End" and null or empty values leave the maturity date unset; only other values
        // reach SetMaturityDate.
        if ((!"Open End".equals(cursor.getString(indices.maturitydateIndex)))
                && (!StringHelper.StringIsNullOrEmpty(cursor
                .getString(indices.maturitydateIndex))))
        {
            derivative.SetMaturityDate(cursor.getString(indices.maturitydateIndex));
        }

        derivative.SetAsk(GetBigDecimal(cursor, indices.askIndex));
        derivative.SetBid(GetBigDecimal(cursor, indices.bidIndex));

        derivative.SetPreviousDayBid(GetBigDecimal(cursor, indices.previousdaybid));

        return derivative;
    }

    /**
     * Fills only ISIN, feed id and data adapter, matching the three columns
     * GetDerivativeRealtimeByISINs selects. Every other field keeps its Derivative default.
     */
    private static Derivative ReadWatchListDerivativeRealtime(Cursor cursor,
            WatchlistDerivativeDatabaseIndices indices)
    {
        Derivative derivative = new Derivative();

        derivative.SetISIN(cursor.getString(indices.derivative_isinIndex));

        derivative.SetRealtimeIdentifier(GetString(cursor,indices.derivative_feedid));
        derivative.SetRealtimeAdatper(GetString(cursor,indices.derivative_dataadapter));

        return derivative;
    }

    /**
     * Writes base price, prices and message for each derivative into its existing product row
     * inside one transaction. An ISIN with no row is not inserted. UnderlyingUpdateManager calls
     * this from a background task.
     */
    public static void UpdateWatchlist(Context contex, List<Derivative> derivatives)
    {
        long start = System.currentTimeMillis();

        Logger.Log("Watchlist Update", "start save watchlist update");

        // Holding DatabaseOpenHelper.LockObject keeps out any other code that locks the same
        // object while the transaction runs.
        synchronized (DatabaseOpenHelper.LockObject)
        {
            DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(contex);

            databaseHelper.BeginTransaction();

            try
            {
                for (Derivative derivative : derivatives)
                {
                    // PDI markers live outside the database, so they change even if the
                    // transaction is later not committed.
                    if (derivative.IsPdiProduct())
                    {
                        DictionaryStorageHelper.AddWatchlistPdiProduct(contex, derivative.GetISIN());
                    }
                    else
                    {
                        DictionaryStorageHelper.RemoveWatchlistPdiProduct(contex,
                                derivative.GetISIN());
                    }

                    ContentValues values = new ContentValues();
                    values.put("baseprice", derivative.GetFirstStrike());
                    // The conditional expression has type Double, so a missing price puts SQL NULL
                    // instead of throwing on unboxing.
                    values.put("ask", derivative.GetAsk() != null ? derivative.GetAsk().doubleValue() : null);
                    values.put("bid", derivative.GetBid() != null ? derivative.GetBid().doubleValue() : null);
                    values.put("previousdaybid", derivative.GetPreviousDayBid() != null ? derivative.GetPreviousDayBid().doubleValue() : null);

                    values.put("message", derivative.GetProductMessage());

                    databaseHelper.UpdateWithoutTransaction(_TABLE_NAME, values, "isin=?",
                            new String[] {
                                    derivative.GetISIN()
                            });
                }

                // This is reached only after every row is updated. Any exception skips it, so
                // EndTransaction ends the batch without the success mark, and the exception is
                // dropped without a log entry.
                databaseHelper.SetTransactionSuccessful();

                Logger.Log("Watchlist Update", "watchlist update successed after " + (System.currentTimeMillis() - start));
            }
            catch (Exception ex)
            {
            }
            finally
            {
                databaseHelper.EndTransaction();
            }

            databaseHelper.close();

        }

        // Both timings count from before the lock was taken; this one also covers ending the
        // transaction and closing the helper.
        Logger.Log("Watchlist Update", "watchlist update ended after " + (System.currentTimeMillis() - start));

    }

    /**
     * Decides whether the hourly update is due. With an Activity it uses the persisted last-update
     * time in slot 1; without one it uses the in-memory check time.
     */
    public static boolean ShouldUpdateWatchlist(Activity activity)
    {
        boolean result = false;

        if (activity == null)
        {
            result = CheckUpdateWatchlistWithoutActivity();
        }
        else
        {
            try
            {
                GregorianCalendar lastUpdateTime = DictionaryStorageHelper.GetLastDataUpdateTime(
                        activity, 1);

                result = DateHelper.IsUpdateNeeded(lastUpdateTime, _WATCHLIST_UPDATE_INTERVAL);
            }
            catch (Exception ex)
            {
                // If the stored time cannot be read, the in-memory rule decides instead.
                result = CheckUpdateWatchlistWithoutActivity();
            }

        }

        return result;
    }

    /**
     * Works as check-and-mark: a true result records the current time, so the next call measures
     * the hour from now. A false result leaves the time as it was.
     */
    private static boolean CheckUpdateWatchlistWithoutActivity() {
        boolean result = false;

        result = DateHelper.IsUpdateNeeded(_lastCheckWatchlistWithoutActivity,
                _WATCHLIST_UPDATE_INTERVAL);

        if (result) {
            _lastCheckWatchlistWithoutActivity = new GregorianCalendar();
        }

        return result;
    }

    public static void AddWatchlistChangeListener(String key, IWatchlistChangeListener listener)
    {
        // Wraps the single listener in a new list, replacing any list already held under key.
        ArrayList<IWatchlistChangeListener> listeners = new ArrayList<IWatchlistChangeListener>();
        listeners.add(listener);

        AddWatchlistChangeListener(key, listeners);

    }

    public static void RemoveWatchlistChangeListener(String key)
    {
        if (_watchlistChangeListeners.containsKey(key)) {
            // The map holds the very list object it was given, so clearing it here also empties a
            // list passed in through the ArrayList overload for its caller.
            _watchlistChangeListeners.get(key).clear();
            _watchlistChangeListeners.remove(key);
        }
    }

    public static void AddWatchlistChangeListener(String key, ArrayList<IWatchlistChangeListener> listeners) {
        // Passing the same list object already stored under key clears it here before it is put
        // back, leaving that key with an empty list.
        RemoveWatchlistChangeListener(key);

        _watchlistChangeListeners.put(key, listeners);
    }

    public static void CallWatchlistChangeListeners(String productISIN, boolean isInWatchlist)
    {
        // Every listener under every key is called, in HashMap key order, which is unspecified.
        // Null entries are skipped.
        for (String key : _watchlistChangeListeners.keySet())
        {
            for (IWatchlistChangeListener listener : _watchlistChangeListeners.get(key))
            {
                if (listener != null)
                {
                    listener.OnWatchlistProductChanged(productISIN, isInWatchlist);
                }
            }
        }
    }

}
