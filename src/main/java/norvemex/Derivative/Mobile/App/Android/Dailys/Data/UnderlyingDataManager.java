/*
 * Reads and writes rows of the SQLite table underlying, turns them into Underlying objects, and
 * decides when a fresh underlying download should start. Each read method opens its own
 * DatabaseOpenHelper, builds a query, maps rows through ReadUnderlying with column positions
 * resolved once per cursor by UnderlyingDatabaseIndices, and closes the helper in finally. Most
 * read methods swallow exceptions, and the list readers return null rather than an empty list when
 * nothing matches. Bulk writes instead share one static helper, _databaseHelperInsert, which
 * BeginTransaction must create before DeletetAllUnderlyings, PrepareInsertHelper, InsertUnderlying
 * or UpdateUnderlying run, and which EndTransaction closes and clears. Static flags carry update
 * state between ShouldStartUnderlyingRequest, the performance display checks and the
 * unhandled-update listeners.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingDisplayType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DatabaseOpenHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.UnderlyingFilter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class UnderlyingDataManager {

    private final static String _TABLE_NAME = "underlying";
    /**
     * Minimum gap between two underlying requests in milliseconds: 10 × 60 × 1000 = 600000, ten
     * minutes. ShouldStartUnderlyingRequest compares the time since the last update against it.
     */
    public static final int REQUEST_INTERVAL = 10 * 60 * 1000;

    /**
     * Helper shared by the bulk-write methods; it is null outside a
     * BeginTransaction/EndTransaction pair, and the write methods that do not check for null throw
     * NullPointerException without it.
     */
    static DatabaseOpenHelper _databaseHelperInsert;

    /**
     * Set to true by ShouldStartUnderlyingRequest when a day-change refresh is due, and both
     * performance display checks return its negation; this class only ever sets it to true.
     */
    public static boolean IsInUnderlyingChangingDayUpdate = false;
    public static boolean IsUnderlyingRequestInProgress = false;

    /**
     * Gates the daily listener in CallUnderlyingUpdateUnhandledListener; this class only reads it.
     */
    public static boolean IsNewUnderlyingUpdateUnhandled = false;
    public static IUnderlyingUpdateUnhandledListener UnderlyingUpdateUnhandledListener = null;
    public static IUnderlyingUpdateUnhandledListener DailyUnderlyingUpdateUnhandledListener = null;

    /**
     * Notifies UnderlyingUpdateUnhandledListener whenever it is set, but notifies
     * DailyUnderlyingUpdateUnhandledListener only while IsNewUnderlyingUpdateUnhandled is true, so
     * the daily one can be held back without being removed.
     */
    public static void CallUnderlyingUpdateUnhandledListener()
    {
        if (UnderlyingUpdateUnhandledListener != null)
            UnderlyingUpdateUnhandledListener.OnNewUnderlyingUpdateUnhandled();

        if (IsNewUnderlyingUpdateUnhandled)
        {
            if (DailyUnderlyingUpdateUnhandledListener != null)
                DailyUnderlyingUpdateUnhandledListener.OnNewUnderlyingUpdateUnhandled();
        }
    }

    public static Underlying GetUnderlyingByID(Context activity, long underlyingId) {
        // Retry while the database is locked
        int maxTries = 5;
        // Runs up to six attempts (i from 0 to 5). Only an SQLException leaving
        // GetUnderlyingByIdInternal causes a retry, and that method lets through only SQLite
        // errors whose text contains "database is locked". A missing row or any other error
        // returns null at once. Each failed attempt, the last included, sleeps 6 seconds, so the
        // worst case blocks the calling thread about 36 seconds before returning null.
        for (int i = 0; i <= maxTries; i++) {
            try {
                Underlying u = GetUnderlyingByIdInternal(activity, underlyingId);

                return u;
            } catch (SQLException s) {
                Logger.Log("UnderlyingDataManager", "Database is locked => wait 6 seconds");
                try {
                    // An interrupt is only printed; the loop carries on with the next attempt.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        return null;
    }

    /**
     * Returns null when no row has the id or when a non-lock error occurs. A new helper is opened
     * on each call, so each retry gets a fresh connection.
     */
    private static Underlying GetUnderlyingByIdInternal(Context activity, long underlyingId) {

        Underlying u = null;

        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(activity);
        try {
            try {
                Cursor cursor = databaseHelper.Query(_TABLE_NAME,
                                                     null,
                                                     "id=?",
                                                     new String[]{"" + underlyingId},
                                                     null,
                                                     null,
                                                     null,
                                                     null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        UnderlyingDatabaseIndices indices = new UnderlyingDatabaseIndices(cursor);

                        u = ReadUnderlying(activity, indices, cursor);
                    }
                    cursor.close();
                }
            } catch (SQLiteException db) {

                // Matching on the exception text decides which errors reach the retry loop; other
                // SQLite errors are swallowed here and u stays null.
                if (db.toString().contains("database is locked"))
                    throw db;

            } catch (Exception x) {

            }
        } finally {

            // Runs even while the lock error is being rethrown, so a helper is never carried over
            // into the next attempt.
            databaseHelper.close();

        }

        return u;
    }

    /**
     * Returns null for SQL NULL instead of the cursor's default value; the two helpers below
     * follow the same rule.
     */
    private static String GetString(Cursor cursor, int index) {
        return !cursor.isNull(index) ? cursor.getString(index) : null;
    }

    private static BigDecimal GetBigDecimal(Cursor cursor, int index) {
        // new BigDecimal(double) keeps the exact binary value, so a stored 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625, and that precision carries
        // into the change calculations.
        return !cursor.isNull(index) ? new BigDecimal(cursor.getDouble(index)) : null;
    }

    private static Double GetDouble(Cursor cursor, int index) {
        return !cursor.isNull(index) ? Double.valueOf(cursor.getDouble(index)) : null;
    }

    /**
     * Maps the row the cursor currently points at; indices must come from the same cursor. Order
     * matters inside: CalculateChangePercent runs only after both prices are set, and
     * GenerateImageResourceID only after SetImage.
     */
    private static Underlying ReadUnderlying(Context activity, UnderlyingDatabaseIndices indices, Cursor cursor) {
        Underlying u = new Underlying();
        u.SetID(cursor.getLong(indices.columnIdIndex));
        u.SetFullName(cursor.getString(indices.columnFullNameIndex));
        u.SetRealtimeAdatper(GetString(cursor, indices.dataAdapterIndex));
        u.SetRealtimeIdentifier(GetString(cursor, indices.feedIDIndex));
        u.SetRealtimeSchema(GetString(cursor, indices.schemaIndex));
        u.SetPrice(GetBigDecimal(cursor, indices.priceIndex));
        u.SetPriceDayClosed(GetBigDecimal(cursor, indices.previousdaypriceIndex));
        u.CalculateChangePercent();
        u.SetImage(GetString(cursor, indices.imageIndex));
        u.GenerateImageResourceID(activity);

        // A NULL hasproduct maps to None; any stored int goes through
        // UnderlyingDisplayType.ParseInt.
        if (cursor.isNull(indices.hasProductIndex))
            u.SetDisplayType(UnderlyingDisplayType.None);
        else {
            int hasProducts = cursor.getInt(indices.hasProductIndex);
            u.SetDisplayType(UnderlyingDisplayType.ParseInt(hasProducts));
        }

        u.SetFormat(cursor.getString(indices.formatIndex));
        u.SetRic(cursor.getString(indices.ricIndex));
        u.SetValor(cursor.getString(indices.valorIndex));
        u.SetOlsenIdentifier(cursor.getString(indices.olsenIdentifierIndex));
        u.SetCurrency(cursor.getString(indices.currencyIndex));


        Double maxLeverage = GetDouble(cursor, indices.maxLeverageIndex);
        Double maxStrike = GetDouble(cursor, indices.maxStrikeIndex);
        Double minStrike = GetDouble(cursor, indices.minStrikeIndex);

        // A filter is attached only when at least one limit is present. For example, maxleverage 5
        // with both strikes NULL gives a filter with max leverage 5 and both strikes null; all
        // three NULL leaves the filter unset.
        if (maxLeverage != null || maxStrike != null || minStrike != null) {
            UnderlyingFilter filter = new UnderlyingFilter();
            filter.setMaxLeverage(maxLeverage);
            filter.setMaxStrike(maxStrike);
            filter.setMinStrike(minStrike);
            u.setFilter(filter);
        }

        return u;
    }

    /**
     * Fills only the id and the three realtime columns, skipping prices, image and filter;
     * GetUnderlingByIDsInternal uses it when onlyRealtime is true.
     */
    private static Underlying ReadUnderlyingRealtime(UnderlyingDatabaseIndices indices, Cursor cursor) {
        Underlying u = new Underlying();
        u.SetID(cursor.getLong(indices.columnIdIndex));
        u.SetRealtimeAdatper(GetString(cursor, indices.dataAdapterIndex));
        u.SetRealtimeIdentifier(GetString(cursor, indices.feedIDIndex));
        u.SetRealtimeSchema(GetString(cursor, indices.schemaIndex));
        return u;
    }

    /**
     * The stored ids are one comma-separated string, for example "12,7" → ["12","7"], and the
     * result keeps that stored order through GetUnderlingSortedByIDs. Returns null when nothing is
     * stored.
     */
    public static ArrayList<Underlying> GetRecentlySearchedUnderlyings(Context activity) {
        String ids = DictionaryStorageHelper.GetLastSearchedUnderlyingIDs(activity);

        if (ids != null) {
            String[] lastSearchedUnderlyingID_array = ids.split(",");
            return GetUnderlingSortedByIDs(activity, lastSearchedUnderlyingID_array);

        }

        return null;
    }

    /**
     * The flag is inverted for CreateDisplayTypeStatement, so realtime true admits rows whose
     * hasproduct is All or ForRealtimeSearchOnly, and false admits All or ForProductSearchOnly.
     * Returns null when no row qualifies or on any error.
     */
    public static ArrayList<Underlying> GetHighRankingUnderlyings(Context activity, String[] exclude_underlyingIDs, int count, boolean realtime) {
        ArrayList<Underlying> result = null;

        String params = "";

        // Builds one placeholder per excluded id, for example three ids → "?,?,?", which RawQuery
        // binds from exclude_underlyingIDs in order.
        for (int i = 0; i < exclude_underlyingIDs.length; i++) {
            if (i == 0)
                params += "?";
            else
                params += ",?";
        }

        String sql = "select * from underlying where ( " + "(id not in (" + params + ")) and ";
        sql += CreateDisplayTypeStatement(!realtime);
        sql += ")";
        // count is concatenated straight into LIMIT. With two excluded ids and count 10 the SQL
        // ends "(id not in (?,?)) and (hasproduct = … OR hasproduct = …)) order by ranking
        // desc,lower(fullname) asc limit 10".
        sql += " order by ranking desc," + "lower(fullname) asc limit " + count;

        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(activity);

        try {
            Cursor cursor = databaseHelper.RawQuery(sql, exclude_underlyingIDs);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = new ArrayList<>();

                    UnderlyingDatabaseIndices indices = new UnderlyingDatabaseIndices(cursor);

                    do {
                        Underlying u = ReadUnderlying(activity, indices, cursor);
                        result.add(u);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception x) {

        } finally {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * Produces " (hasproduct = a OR hasproduct = b)" from UnderlyingDisplayType ordinals, with All
     * always included. Stored hasproduct values are compared against enum positions, so reordering
     * the enum constants changes which rows match.
     */
    private static String CreateDisplayTypeStatement(boolean onlyUnderlyingWithProducts) {
        String where = " (";

        where += "hasproduct = ";
        where += UnderlyingDisplayType.All.ordinal();
        where += " OR hasproduct = ";

        if (onlyUnderlyingWithProducts)
            where += UnderlyingDisplayType.ForProductSearchOnly.ordinal();
        else
            where += UnderlyingDisplayType.ForRealtimeSearchOnly.ordinal();

        where += ")";

        return where;
    }

    public static ArrayList<Underlying> GetSearchingUnderlyings(Context activity, String search, boolean realtimeSearching) {
        ArrayList<Underlying> result = null;

        // Splits on single spaces; runs of spaces yield empty pieces, which the loop skips.
        String[] mSearchTerms = search.trim().split(" ");

        StringBuilder where = new StringBuilder();

        ArrayList<String> terms = new ArrayList<>();
        for (String term : mSearchTerms) {
            term = term.trim();
            term = term.toLowerCase();
            if (!StringHelper.StringIsNullOrEmpty(term)) {

                if (where.length() == 0)
                    where.append("(keywords like ?)");
                else
                    where.append(" and (keywords like ?)");

                // The pattern "% term%" needs a space right before the term in keywords, so it
                // matches only at word starts. Searching "DAX index" binds "% dax%" and "%
                // index%", both required; "% dax%" matches " dax index" but not "adax".
                term = "% " + term + "%";
                terms.add(term);
            }
        }

        // If search holds no non-empty term, termsArray is empty and the where clause starts with
        // " and ". The query then throws, the exception is swallowed, and null is returned.
        String[] termsArray = new String[terms.size()];
        terms.toArray(termsArray);

        where.append(" and ");

        where.append(CreateDisplayTypeStatement(!realtimeSearching));

        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(activity);

        try {
            // Capped at 2000 rows, sorted by lowercase fullname.
            Cursor cursor = databaseHelper.Query(_TABLE_NAME,
                                                 null,
                                                 where.toString(),
                                                 termsArray,
                                                 null,
                                                 null,
                                                 "lower(fullname) asc",
                                                 "2000");

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    UnderlyingDatabaseIndices indices = null;

                    if (indices == null) {
                        result = new ArrayList<>();
                    }


                    if (indices == null) {
                        indices = new UnderlyingDatabaseIndices(cursor);
                    }

                    do {

                        Underlying u = ReadUnderlying(activity, indices, cursor);
                        result.add(u);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception x) {

        } finally {
            databaseHelper.close();
        }

        return result;
    }

    public static Underlying GetDaxUnderlying(Context activity) {
        Underlying result = null;

        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(activity);

        try {
            // Reads the single row with the fixed id 73369; returns null if it is absent or on any
            // error.
            Cursor cursor = databaseHelper.Query(_TABLE_NAME,
                                                 null,
                                                 "id=?",
                                                 new String[]{"73369"},
                                                 null,
                                                 null,
                                                 null,
                                                 null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    UnderlyingDatabaseIndices indices = new UnderlyingDatabaseIndices(cursor);
                    result = ReadUnderlying(activity, indices, cursor);
                }

                cursor.close();
            }

        } catch (Exception x) {

        } finally {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * Adds 1 to the stored ranking, for example 4 → 5, which GetHighRankingUnderlyings sorts on.
     * If no row has the id, ranking starts at 0, becomes 1, and the update matches nothing. Errors
     * are swallowed.
     */
    public static void UpdateUnderlyingRanking(Activity activity, long underlyingId) {
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(activity);

        try {
            Cursor cursor = databaseHelper.Query(_TABLE_NAME,
                                                 new String[]{"ranking"},
                                                 "id=?",
                                                 new String[]{"" + underlyingId},
                                                 null,
                                                 null,
                                                 null,
                                                 null);

            if (cursor != null) {

                double ranking = 0;

                if (cursor.moveToFirst()) {
                    ranking = cursor.getDouble(0);
                }
                cursor.close();

                ranking++;

                ContentValues contentValues = new ContentValues();
                contentValues.put("ranking", ranking);

                databaseHelper.Update(_TABLE_NAME,
                                      contentValues,
                                      "id=?",
                                      new String[]{"" + underlyingId});
            }

        } catch (Exception x) {

        } finally {
            databaseHelper.close();
        }
    }

    /**
     * Returns rows in the order of ids, not database order. Each row goes into the slot at the
     * index of its id text. For example, ids ["12","7"] with rows read as 7 then 12 gives [u12,
     * u7]. Ids with no row leave null slots, which are dropped, and a repeated id fills only its
     * first slot.
     */
    public static ArrayList<Underlying> GetUnderlingSortedByIDs(Context context, String[] ids) {

        String params = "";
        ArrayList<String> lastSearchedUnderlyingIDs = new ArrayList<>();

        for (int i = 0; i < ids.length; i++) {
            if (i == 0)
                params += "?";
            else
                params += ",?";


            lastSearchedUnderlyingIDs.add(ids[i]);
        }


        Underlying[] underlyings = null;
        ArrayList<Underlying> result = null;

        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(context);

        try {
            Cursor cursor = databaseHelper.RawQuery("select * from underlying where id in (" + params + ")", ids);

            if (cursor != null) {
                if (cursor.moveToFirst()) {


                    underlyings = new Underlying[lastSearchedUnderlyingIDs.size()];

                    UnderlyingDatabaseIndices indices = new UnderlyingDatabaseIndices(cursor);

                    // Keep the order of the requested IDs
                    do {
                        Underlying u = ReadUnderlying(context, indices, cursor);
                        // indexOf needs the row's id, printed as a long, to appear verbatim in
                        // ids. If ids held "012" for a row printed as 12, indexOf gives -1, the
                        // array store throws, and the catch returns null for the whole call.
                        underlyings[lastSearchedUnderlyingIDs.indexOf("" + u.GetID())] = u;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            if (underlyings != null) {
                result = new ArrayList<>();
                for (Underlying underlying : underlyings) {
                    if (underlying != null)
                        result.add(underlying);
                }
            }

        } catch (Exception x) {

            // Any failure discards rows already collected, so callers get null rather than a
            // partial list.
            result = null;

        } finally {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * Uses the same ordering and slot rules as GetUnderlingSortedByIDs, then wraps each found
     * Underlying in its own RealtimeItem.
     */
    public static ArrayList<RealtimeItem> GetRealtimeItemListSortedByUnderlyingIDs(Activity activity, String[] ids) {

        String params = "";
        ArrayList<String> lastSearchedIDs = new ArrayList<>();

        for (int i = 0; i < ids.length; i++) {
            if (i == 0)
                params += "?";
            else
                params += ",?";


            lastSearchedIDs.add(ids[i]);
        }


        Underlying[] underlyings = null;
        ArrayList<RealtimeItem> result = null;

        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(activity);

        try {
            Cursor cursor = databaseHelper.RawQuery("select * from underlying where id in (" + params + ")", ids);

            if (cursor != null) {
                if (cursor.moveToFirst()) {


                    underlyings = new Underlying[lastSearchedIDs.size()];

                    UnderlyingDatabaseIndices indices = new UnderlyingDatabaseIndices(cursor);

                    do {
                        Underlying u = ReadUnderlying(activity, indices, cursor);
                        underlyings[lastSearchedIDs.indexOf("" + u.GetID())] = u;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            if (underlyings != null) {
                result = new ArrayList<>();
                for (Underlying underlying : underlyings) {
                    if (underlying != null) {

                        RealtimeItem ri = new RealtimeItem();
                        ri.SetUnderlying(underlying);

                        result.add(ri);
                    }
                }
            }

        } catch (Exception x) {

            result = null;

        } finally {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * A null input gives null; otherwise every element, null ones included, is wrapped in input
     * order.
     */
    public static ArrayList<RealtimeItem> ConvertUnderlyingListToRealtimeList(List<Underlying> underlyingList) {
        ArrayList<RealtimeItem> result = null;

        if (underlyingList != null) {
            result = new ArrayList<>();
            for (Underlying underlying : underlyingList) {
                RealtimeItem ri = new RealtimeItem();
                ri.SetUnderlying(underlying);
                result.add(ri);
            }
        }
        return result;
    }

    /**
     * A null or empty columns falls back to "*". Any other value is concatenated into the SELECT,
     * so it must be valid SQL column text. useLock is passed through to RawQuery.
     */
    public static List<Underlying> GetUnderlingByIDs(Context activity, String columns, List<String> ids, boolean useLock) {
        String select_columns = "*";

        if (!StringHelper.StringIsNullOrEmpty(columns))
            select_columns = columns;

        return GetUnderlingByIDsInternal(activity, select_columns, ids, false, useLock);
    }

    /**
     * Results are sorted by lowercase fullname, not by the order of ids. onlyRealtime chooses the
     * reduced reader over ReadUnderlying.
     */
    private static List<Underlying> GetUnderlingByIDsInternal(Context activity, String columns, List<String> ids, boolean onlyRealtime, boolean useLock) {
        String params = "";

        for (int i = 0; i < ids.size(); i++) {
            if (i == 0)
                params += "?";
            else
                params += ",?";
        }

        ArrayList<Underlying> result = null;
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(activity);

        try {

            Cursor cursor = databaseHelper.RawQuery("select " + columns + " from underlying where id in (" + params + ") order by lower(fullname) asc", ids.toArray(new String[0]), useLock);
                                                    
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    result = new ArrayList<>();

                    UnderlyingDatabaseIndices indices = new UnderlyingDatabaseIndices(cursor);


                    do {
                        Underlying u;                        
                        
                        if(onlyRealtime){
                            u = ReadUnderlyingRealtime(indices,cursor);
                        }else{
                            u = ReadUnderlying(activity, indices, cursor);
                        }
                        
                        result.add(u);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception x) {

        } finally {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * Returns ids in the order the query yields them, or null when the table is empty or the query
     * fails.
     */
    public static ArrayList<Long> GetAllUnderlyingsIDs(Activity activity) {
        ArrayList<Long> result = null;

        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(activity);

        try {

            Cursor cursor = databaseHelper.Query(_TABLE_NAME,
                                                 new String[]{"id"},
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    result = new ArrayList<>();

                    cursor.moveToFirst();

                    int Id_index = cursor.getColumnIndex("id");

                    do {
                        result.add(cursor.getLong(Id_index));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception x) {

        } finally {
            databaseHelper.close();
        }


        return result;
    }

    /**
     * Checks stored metadata only, never the table. Returns true only when a non-empty underlyings
     * version is stored and DatabaseOpenHelper.HasUpdate reports no update for the stored database
     * version.
     */
    public static boolean IsUnderlyingDataLoaded(Context activity) {
        boolean result = false;

        String underlyingVersion = DictionaryStorageHelper.GetUnderlyingsVersion(activity);

        if (!StringHelper.StringIsNullOrEmpty(underlyingVersion)) {
            int localDatabaseVersion = DictionaryStorageHelper.GetDatabaseVersion(activity);

            result = !DatabaseOpenHelper.HasUpdate(localDatabaseVersion);
        }

        return result;
    }

    /**
     * Asks for at least one row with limit "1", so a count of 1 means the table is non-empty. If
     * the helper cannot be built, the method returns false at once. Query and close each sit in
     * their own try, so a failed query still closes the helper.
     */
    public static boolean HasUnderlyingData(Context activity) {
        boolean result = false;

        DatabaseOpenHelper databaseHelper = null;

        try {
            databaseHelper = new DatabaseOpenHelper(activity);
        } catch (Exception x) {
            Logger.Log("IsUnderlyingDataLoaded DatabaseOpenHelper", x);
            return result;
        }

        try {
            Cursor cursor = databaseHelper.Query("underlying", new String[]{"id"}, null, null, null, null, null, "1");
            if (cursor != null) {
                result = (cursor.getCount() == 1);
                cursor.close();
            }

        } catch (Exception x) {
            Logger.Log("IsUnderlyingDataLoaded", x);
        }

        try {
            databaseHelper.close();
        } catch (Exception x) {
            Logger.Log("IsUnderlyingDataLoaded databaseHelper.close", x);
        }

        return result;
    }

    /**
     * Must run before DeletetAllUnderlyings, PrepareInsertHelper, InsertUnderlying and
     * UpdateUnderlying. A second call replaces the field without closing the earlier helper.
     */
    public static void BeginTransaction(Context activity) {
        _databaseHelperInsert = new DatabaseOpenHelper(activity);

        _databaseHelperInsert.BeginTransaction();
    }

    public static void SetTransactionSuccessful() {
        if (_databaseHelperInsert != null) {
            _databaseHelperInsert.SetTransactionSuccessful();
        }
    }

    public static void CloseInsertHelper() {
        if (_databaseHelperInsert != null) {
            _databaseHelperInsert.CloseInsertHelper();
        }
    }

    /**
     * Ends the transaction, closes the helper and clears the field, so a later BeginTransaction
     * starts with a new helper and the guarded methods become no-ops meanwhile.
     */
    public static void EndTransaction() {
        if (_databaseHelperInsert != null) {
            _databaseHelperInsert.EndTransaction();
            _databaseHelperInsert.close();
            _databaseHelperInsert = null;
        }
    }

    /**
     * Deletes every row through the shared helper and needs BeginTransaction first; with the field
     * null it throws NullPointerException.
     */
    public static void DeletetAllUnderlyings() {
        _databaseHelperInsert.DeleteWithoutTransaction(_TABLE_NAME,
                                                       null,
                                                       null);
    }


    /**
     * Lists 19 column names in a fixed order for the shared helper. The map it returns is what
     * InsertUnderlying expects as statementRef_key_index, so it must be called after
     * BeginTransaction and before any insert.
     */
    public static HashMap<String, Integer> PrepareInsertHelper() {

        String[] table_field_names = new String[]{
                "id",
                "fullname",
                "dataadapter",
                "feedid",
                "schema",
                "keywords",
                "price",
                "previousdayprice",
                "img",
                "ranking",
                "hasproduct",
                "format",
                "ric",
                "valor",
                "olsenidentifier",
                "currency",
                "maxleverage",
                "maxstrike",
                "minstrike"};

        return _databaseHelperInsert.PrepareInsertHelper(_TABLE_NAME,
                                                         table_field_names);
    }


    /**
     * Inserts through the shared helper and the map from PrepareInsertHelper; it needs
     * BeginTransaction first.
     */
    public static void InsertUnderlying(Underlying u, HashMap<String, Integer> statementRef_key_index) {

        _databaseHelperInsert.InsertUnderlyingWithoutTransaction(u, statementRef_key_index);
    }

    /**
     * Writes only prices that are non-null, as doubles. For example, price 12.5 with a null
     * closing price updates only the price column, and both null issues no statement. It needs the
     * shared helper set by BeginTransaction.
     */
    public static void UpdateUnderlying(Underlying u) {

        ContentValues contentValues = new ContentValues();


        if (u.GetPrice() != null)
            contentValues.put("price", u.GetPrice().doubleValue());

        if (u.GetPriceDayClosed() != null)
            contentValues.put("previousdayprice", u.GetPriceDayClosed().doubleValue());

        if (contentValues.size() > 0) {
            _databaseHelperInsert.UpdateWithoutTransaction(_TABLE_NAME,
                                                           contentValues,
                                                           "id=?",
                                                           new String[]{"" + u.GetID()});
        }
    }

    /**
     * Returns true unless a last update time exists, the data is not old per DataIsOld, and less
     * than REQUEST_INTERVAL has passed. For example, 09:55 → 10:03 on the same day is 480000 ms <
     * 600000, so false. With no last update time it returns true, and it raises
     * IsInUnderlyingChangingDayUpdate only if an underlyings version is stored.
     */
    public static boolean ShouldStartUnderlyingRequest(Activity activity) {
        boolean result = true;

        GregorianCalendar lastUpdateTime = DictionaryStorageHelper.GetLastDataUpdateTime(activity, 0);

        GregorianCalendar currentTime = new GregorianCalendar();

        if (lastUpdateTime == null) {
            String localDictionaryVersion = DictionaryStorageHelper.GetUnderlyingsVersion(activity);

            if (!StringHelper.StringIsNullOrEmpty(localDictionaryVersion)) {
                IsInUnderlyingChangingDayUpdate = true;
            }
        } else {
            boolean isOldData = DataIsOld(lastUpdateTime, currentTime);

            if (isOldData) {
                IsInUnderlyingChangingDayUpdate = true;
            } else {
                // Difference in milliseconds between the two calendars' instants.
                long diff = currentTime.getTime().getTime() - lastUpdateTime.getTime().getTime();

                if (diff < REQUEST_INTERVAL) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * True when now is after the last update and either the calendar day differs or the 02:00
     * boundary was crossed that day. For example, 01:30 → 02:05 is old, while 02:10 → 23:00 on the
     * same day is not. If now is not after the last update, the result is false.
     */
    private static boolean DataIsOld(GregorianCalendar lastUpdateTime, GregorianCalendar currentTime) {
        return (currentTime.after(lastUpdateTime) &&
                (currentTime.get(GregorianCalendar.DAY_OF_MONTH) != lastUpdateTime.get(GregorianCalendar.DAY_OF_MONTH) ||
                 currentTime.get(GregorianCalendar.MONTH) != lastUpdateTime.get(GregorianCalendar.MONTH) ||
                 currentTime.get(GregorianCalendar.YEAR) != lastUpdateTime.get(GregorianCalendar.YEAR) ||
                 (lastUpdateTime.get(GregorianCalendar.HOUR_OF_DAY) < 2 && currentTime.get(GregorianCalendar.HOUR_OF_DAY) >= 2)));
    }

    /**
     * Divides the absolute change by the closing price, rounding to 6 significant digits, then
     * scales by 100. For example, closing 200 and price 210 give 10 / 200 = 0.05 and then 5.00.
     * Returns null when CalculateChangeAbsolute does; errors are logged and also give null.
     */
    public static BigDecimal CalculateChangePercent(BigDecimal priceDayClosed, BigDecimal price) {

        BigDecimal result = null;

        BigDecimal absolute = CalculateChangeAbsolute(priceDayClosed, price);

        if (absolute != null) {

            try {
                MathContext mathContext = new MathContext(6);
                BigDecimal percent = absolute.divide(priceDayClosed, mathContext);
                result = percent.multiply(new BigDecimal(100));
            } catch (Exception x) {
                Logger.Log("UnderlyingDataManager", x);
            }
        }

        return result;
    }

    /**
     * Returns null when either price is null or the closing price equals BigDecimal.ZERO;
     * otherwise price minus closing, for example 210 − 200 = 10. equals also compares scale, so a
     * closing 0.00 passes this check, and the division in CalculateChangePercent then throws, is
     * logged, and gives null.
     */
    public static BigDecimal CalculateChangeAbsolute(BigDecimal priceDayClosed, BigDecimal price) {

        BigDecimal result = null;

        if (price != null && priceDayClosed != null) {
            try {
                if (!priceDayClosed.equals(BigDecimal.ZERO))
                    result = price.subtract(priceDayClosed);
            } catch (Exception x) {
                Logger.Log("UnderlyingDataManager", x);
            }
        }

        return result;
    }

    public static boolean IsSafeToDisplayPerformance() {
        return !IsInUnderlyingChangingDayUpdate;

    }

    /**
     * Returns the same value as IsSafeToDisplayPerformance; both read the one shared flag.
     */
    public static boolean IsDailySafeToDisplayPerformance(){
        return !IsInUnderlyingChangingDayUpdate;
    }

}
