/*
 * Keeps the trading partner list in the tradingpartner table through short-lived
 * DatabaseOpenHelper instances, each opened and closed within one call. Reads go through
 * LoadTradingPartners, which returns null when the query fails and an empty list when nothing
 * matches. Writes go through WriteInTransaction, so a save either completes or leaves the earlier
 * rows. SaveUpdateToDatabase refills the table from the server, UpdateTradingPartnerList and
 * ResetTradingPartnerList change only the active flags and sorting orders, and
 * ShouldUpdateTradingPartner reads the stored updatetime to decide when SaveUpdateToDatabase is
 * due again.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DatabaseOpenHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;

import java.util.ArrayList;

/**
 * Stores the trading partners from the server in the database and gives them back in the user's
 * order. Each row keeps the time of the save it came from, which decides when the list is
 * requested again.
 */
public class TradingPartnerDataManager
{
    private static final String _TABLE_NAME = "tradingpartner";
    /**
     * 24 h * 60 min * 60 s * 1000 ms: the stored list is refreshed once a day.
     */
    private static final long _UPDATE_INTERVAL = 24L * 60 * 60 * 1000;

    public static ArrayList<TradingPartner> LoadTradingPartnerList(Context context)
    {
        // Only active rows, lowest sortingorder first; null when the query fails, so callers must
        // check for it.
        return LoadTradingPartners(context, "isactive=1", null, null);
    }

    public static boolean HasBrokerInDatabase(Context context)
    {
        boolean result = false;
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        try
        {
            // Counts rows whether active or not; the limit of 1 keeps the result to at most one
            // row, since only presence matters.
            Cursor cursor = databaseHelper.Query(_TABLE_NAME, new String[]{"id"}, null, null, null, null, null, "1");
            result = cursor.getCount() > 0;
            cursor.close();
        }
        catch (Exception x)
        {
            // A failed query is logged and reported as no partner stored.
            Logger.Log("TradingPartnerDataManager", x);
        }
        finally
        {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * Names of the active partners in display order; empty when none is stored.
     */
    public static ArrayList<String> GetTradingPartnerNames(Context context)
    {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<TradingPartner> partners = LoadTradingPartnerList(context);

        // A null from a failed load becomes an empty list here, so callers cannot tell a failure
        // from an empty table.
        if (partners != null)
        {
            for (TradingPartner partner : partners)
                names.add(partner.GetName());
        }

        return names;
    }

    /**
     * The stored partner with this name, or null.
     */
    public static TradingPartner GetDefaultTradingPartner(Context context, String name)
    {
        // Matches active and inactive rows alike; when names repeat, the row with the lowest
        // sortingorder is returned.
        ArrayList<TradingPartner> partners = LoadTradingPartners(context, "name=?", new String[]{name}, "1");

        return partners != null && !partners.isEmpty() ? partners.get(0) : null;
    }

    /**
     * True when nothing is stored or the last save is older than the update interval.
     */
    public static boolean ShouldUpdateTradingPartner(Context context)
    {
        boolean result = true;
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        try
        {
            // max over an empty table still yields one row holding NULL, so the isNull check keeps
            // result true and an empty table counts as due.
            Cursor cursor = databaseHelper.RawQuery("select max(updatetime) from " + _TABLE_NAME, null);
            if (cursor.moveToFirst() && !cursor.isNull(0))
            {
                long now = DateHelper.GetCurrentTime("UTC").getTimeInMillis();
                // Example: saved at 0 and now 86,400,001 ms, the difference exceeds the 86,400,000
                // ms interval and an update is due; at exactly 86,400,000 it is not yet due.
                result = now - cursor.getLong(0) > _UPDATE_INTERVAL;
            }
            cursor.close();
        }
        catch (Exception x)
        {
            // A failed read also leaves result true, so an error asks for a refresh.
            Logger.Log("TradingPartnerDataManager", x);
        }
        finally
        {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * Replaces the stored partners with the list from the server and records the time of the save.
     */
    public static void SaveUpdateToDatabase(Context context, ArrayList<TradingPartner> tradingPartners)
    {
        if (tradingPartners == null)
            return;

        // Taken once, so every row of this save gets the same updatetime, which
        // ShouldUpdateTradingPartner reads back as the maximum.
        long now = DateHelper.GetCurrentTime("UTC").getTimeInMillis();
        WriteInTransaction(context, new DatabaseWrite()
        {
            @Override
            public void Run(DatabaseOpenHelper databaseHelper)
            {
                // The delete is part of the transaction, so a failure during the inserts restores
                // the previous list; an empty server list leaves the table empty, and the next
                // check reports an update as due.
                databaseHelper.DeleteWithoutTransaction(_TABLE_NAME, null, null);

                for (TradingPartner partner : tradingPartners)
                {
                    ContentValues values = new ContentValues();
                    values.put("name", partner.GetName());
                    values.put("applinkbuy", partner.GetAppLinkBuy());
                    values.put("applinksell", partner.GetAppLinkSell());
                    values.put("appstorelink", partner.GetAppStoreLink());
                    values.put("externallinkbuy", partner.GetExternalLinkBuy());
                    values.put("externallinksell", partner.GetExternalLinkSell());
                    values.put("imagelink", partner.GetImageLink());
                    values.put("isactive", partner.IsActive() ? 1 : 0);
                    values.put("sortingorder", partner.GetSortingOrder());
                    values.put("originalsortingorder", partner.GetOriginalSortingOrder());
                    values.put("updatetime", now);

                    // No id is put, so each row gets a new AUTOINCREMENT id and Replace acts as a
                    // plain insert.
                    databaseHelper.Replace(_TABLE_NAME, null, values);
                }
            }
        });
    }

    /**
     * Stores the user's edit: the partners in the list are active in the list's order, every other
     * stored partner is inactive.
     */
    public static void UpdateTradingPartnerList(Context context, ArrayList<TradingPartner> tradingPartners)
    {
        if (tradingPartners == null)
            return;

        WriteInTransaction(context, new DatabaseWrite()
        {
            @Override
            public void Run(DatabaseOpenHelper databaseHelper)
            {
                ContentValues inactive = new ContentValues();
                inactive.put("isactive", 0);
                // Every row is cleared first, so a stored partner missing from the list ends
                // inactive while keeping its old sortingorder.
                databaseHelper.UpdateWithoutTransaction(_TABLE_NAME, inactive, null, null);

                for (int i = 0; i < tradingPartners.size(); i++)
                {
                    TradingPartner partner = tradingPartners.get(i);
                    // The passed objects are changed too, so the caller's list matches what is
                    // stored; example: [B, A] gives B order 1 and A order 2.
                    partner.SetSortingOrder(i + 1);
                    partner.SetActive(true);

                    ContentValues values = new ContentValues();
                    values.put("isactive", 1);
                    values.put("sortingorder", i + 1);
                    // Rows are matched by name: a name not in the table changes nothing, and every
                    // row sharing the name is updated.
                    databaseHelper.UpdateWithoutTransaction(_TABLE_NAME, values, "name=?", new String[]{partner.GetName()});
                }
            }
        });
    }

    /**
     * Puts every stored partner back to its original place and makes it active again.
     */
    public static void ResetTradingPartnerList(Context context)
    {
        // Loads inactive partners too, on a separate helper before the write transaction begins; a
        // null from a failed load skips the reset.
        ArrayList<TradingPartner> partners = LoadTradingPartners(context, null, null, null);

        if (partners == null)
            return;

        WriteInTransaction(context, new DatabaseWrite()
        {
            @Override
            public void Run(DatabaseOpenHelper databaseHelper)
            {
                for (TradingPartner partner : partners)
                {
                    ContentValues values = new ContentValues();
                    values.put("isactive", 1);
                    values.put("sortingorder", partner.GetOriginalSortingOrder());
                    // Matched by id, so rows with the same name each get back their own original
                    // order.
                    databaseHelper.UpdateWithoutTransaction(_TABLE_NAME, values, "id=?", new String[]{"" + partner.GetID()});
                }
            }
        });
    }

    /**
     * The matching partners ordered by sorting order, or null when the query fails.
     */
    private static ArrayList<TradingPartner> LoadTradingPartners(Context context, String selection, String[] selectionArgs, String limit)
    {
        ArrayList<TradingPartner> result = null;
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        try
        {
            // A null column list selects every column; the result list is only created once the
            // query has run.
            Cursor cursor = databaseHelper.Query(_TABLE_NAME, null, selection, selectionArgs, null, null, "sortingorder asc", limit);
            result = new ArrayList<>();

            while (cursor.moveToNext())
            {
                TradingPartner partner = new TradingPartner();
                partner.SetID(cursor.getLong(cursor.getColumnIndex("id")));
                partner.SetName(cursor.getString(cursor.getColumnIndex("name")));
                partner.SetAppLinkBuy(cursor.getString(cursor.getColumnIndex("applinkbuy")));
                partner.SetAppLinkSell(cursor.getString(cursor.getColumnIndex("applinksell")));
                partner.SetAppStoreLink(cursor.getString(cursor.getColumnIndex("appstorelink")));
                partner.SetExternalLinkBuy(cursor.getString(cursor.getColumnIndex("externallinkbuy")));
                partner.SetExternalLinkSell(cursor.getString(cursor.getColumnIndex("externallinksell")));
                partner.SetImageLink(cursor.getString(cursor.getColumnIndex("imagelink")));
                partner.SetActive(cursor.getInt(cursor.getColumnIndex("isactive")) == 1);
                partner.SetSortingOrder(cursor.getInt(cursor.getColumnIndex("sortingorder")));
                partner.SetOriginalSortingOrder(cursor.getInt(cursor.getColumnIndex("originalsortingorder")));
                result.add(partner);
            }
            cursor.close();
        }
        catch (Exception x)
        {
            Logger.Log("TradingPartnerDataManager", x);
            // Drops rows read before the failure, so a partial list is never returned.
            result = null;
        }
        finally
        {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * The writes of one save, run by WriteInTransaction on an open helper.
     */
    private interface DatabaseWrite
    {
        void Run(DatabaseOpenHelper databaseHelper);
    }

    /**
     * Runs the writes in one transaction, which is rolled back when they throw; a failure is
     * logged and the helper is closed either way.
     */
    private static void WriteInTransaction(Context context, DatabaseWrite write)
    {
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        try
        {
            databaseHelper.BeginTransaction();
            try
            {
                // Run either completes and the transaction is marked successful, or throws and
                // EndTransaction rolls back every write of this save.
                write.Run(databaseHelper);
                databaseHelper.SetTransactionSuccessful();
            }
            finally
            {
                // Runs even when Run throws, so the transaction is ended before the helper is
                // closed.
                databaseHelper.EndTransaction();
            }
        }
        catch (Exception x)
        {
            // Failures are only logged; callers get no result and cannot tell a rolled-back save
            // from a committed one.
            Logger.Log("TradingPartnerDataManager", x);
        }
        finally
        {
            databaseHelper.close();
        }
    }
}
