package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.UnderlyingFilter;

import java.util.HashMap;

/**
 * Opens the app's database with the underlying, product (watchlist) and trading partner tables.
 * Each instance holds its own connection; callers create one per operation and close it. Database
 * errors, a locked database included, reach the caller.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper
{
    private static final String _DATABASE_NAME = "TradersBox.db";
    /**
     * Raise this when the schema changes: the underlying table is then rebuilt and reloaded.
     */
    private static final int _DATABASE_VERSION = 1;

    /**
     * Held by writers around a whole transaction, and by readers that must not see a running
     * import.
     */
    public static final Object LockObject = new Object();

    /**
     * Column names here must match the ones PrepareInsertHelper is given and those
     * UnderlyingDatabaseIndices reads.
     */
    private static final String _CREATE_UNDERLYING_TABLE = "CREATE TABLE IF NOT EXISTS underlying ("
            + "id INTEGER PRIMARY KEY, fullname TEXT, dataadapter TEXT, feedid TEXT, schema TEXT, "
            + "keywords TEXT, price REAL, previousdayprice REAL, img TEXT, ranking REAL, "
            + "hasproduct INTEGER, format TEXT, ric TEXT, valor TEXT, olsenidentifier TEXT, "
            + "currency TEXT, maxleverage REAL, maxstrike REAL, minstrike REAL)";

    private static final String _CREATE_PRODUCT_TABLE = "CREATE TABLE IF NOT EXISTS product ("
            + "isin TEXT PRIMARY KEY, wkn TEXT, underlyingid INTEGER, name TEXT, message TEXT, "
            + "baseprice TEXT, maturitydate TEXT, ask REAL, bid REAL, previousdaybid REAL, "
            + "feedid TEXT, dataadapter TEXT)";

    /**
     * AUTOINCREMENT never reuses an id, so ids of deleted partners do not come back.
     */
    private static final String _CREATE_TRADINGPARTNER_TABLE = "CREATE TABLE IF NOT EXISTS tradingpartner ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, applinkbuy TEXT, applinksell TEXT, "
            + "appstorelink TEXT, externallinkbuy TEXT, externallinksell TEXT, imagelink TEXT, "
            + "isactive INTEGER, sortingorder INTEGER, originalsortingorder INTEGER, updatetime INTEGER)";

    /**
     * At most one compiled insert per helper; PrepareInsertHelper closes the previous one.
     */
    private SQLiteStatement _insertStatement;

    public DatabaseOpenHelper(Context context)
    {
        super(context, _DATABASE_NAME, null, _DATABASE_VERSION);
    }

    public static int CurrentVersion()
    {
        return _DATABASE_VERSION;
    }

    /**
     * True when the version stored with the loaded underlyings is not the current schema version.
     */
    public static boolean HasUpdate(int storedVersion)
    {
        // Any difference counts, lower or higher: stored 0 against current 1 gives true.
        return storedVersion != CurrentVersion();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(_CREATE_UNDERLYING_TABLE);
        db.execSQL(_CREATE_PRODUCT_TABLE);
        db.execSQL(_CREATE_TRADINGPARTNER_TABLE);
    }

    /**
     * The underlyings and trading partners are downloaded again, so their tables are rebuilt. The
     * product table is the only store of the watchlist products and is kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // onCreate uses IF NOT EXISTS, so the kept product table is left as it is.
        db.execSQL("DROP TABLE IF EXISTS underlying");
        db.execSQL("DROP TABLE IF EXISTS tradingpartner");
        onCreate(db);
    }

    public Cursor Query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit)
    {
        // The writable database is used for reads too: the first call opens or creates the file
        // and runs onCreate or onUpgrade.
        return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor RawQuery(String sql, String[] selectionArgs)
    {
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * With useLock the query is run under LockObject, so it waits for a running import.
     */
    public Cursor RawQuery(String sql, String[] selectionArgs, boolean useLock)
    {
        if (!useLock)
            return RawQuery(sql, selectionArgs);

        synchronized (LockObject)
        {
            Cursor cursor = RawQuery(sql, selectionArgs);
            // The cursor runs its query on first access, so it is made to run here, under the lock.
            cursor.getCount();
            return cursor;
        }
    }

    public int Delete(String table, String whereClause, String[] whereArgs)
    {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public int DeleteWithoutTransaction(String table, String whereClause, String[] whereArgs)
    {
        // Opens no transaction of its own; it joins the one the caller began on this helper.
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Inserts the row, or overwrites the row with the same primary key. True when it was written.
     */
    public boolean Replace(String table, String nullColumnHack, ContentValues values)
    {
        // SQLiteDatabase.replace reports an error as -1 instead of throwing, so a failed write
        // gives false.
        return getWritableDatabase().replace(table, nullColumnHack, values) != -1;
    }

    public int Update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int UpdateWithoutTransaction(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public void BeginTransaction()
    {
        // Every BeginTransaction needs its own EndTransaction on this helper.
        getWritableDatabase().beginTransaction();
    }

    public void SetTransactionSuccessful()
    {
        getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Commits when SetTransactionSuccessful was called, otherwise rolls back.
     */
    public void EndTransaction()
    {
        getWritableDatabase().endTransaction();
    }

    /**
     * Compiles one insert for the given columns and returns each column's bind index, which
     * follows the order of columns.
     */
    public HashMap<String, Integer> PrepareInsertHelper(String table, String[] columns)
    {
        CloseInsertHelper();

        HashMap<String, Integer> columnIndices = new HashMap<>();
        // Table and column names go into the SQL as given; pass only names from the schema above.
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
        StringBuilder parameters = new StringBuilder();

        for (int i = 0; i < columns.length; i++)
        {
            if (i > 0)
            {
                sql.append(",");
                parameters.append(",");
            }
            sql.append(columns[i]);
            parameters.append("?");
            // SQLite bind indices start at 1: columns {"id","fullname"} give "INSERT INTO
            // underlying (id,fullname) VALUES (?,?)" with id at 1 and fullname at 2.
            columnIndices.put(columns[i], i + 1);
        }
        sql.append(") VALUES (").append(parameters).append(")");

        _insertStatement = getWritableDatabase().compileStatement(sql.toString());

        return columnIndices;
    }

    /**
     * Needs PrepareInsertHelper on the underlying table with every column bound below; a missing
     * one makes columnIndices.get return null, whose unboxing throws NullPointerException. This is
     * a plain INSERT, so an id already stored fails on the primary key.
     */
    public void InsertUnderlyingWithoutTransaction(Underlying u, HashMap<String, Integer> columnIndices)
    {
        // Clears the previous row's values, so columns left unbound here are stored as NULL.
        _insertStatement.clearBindings();

        _insertStatement.bindLong(columnIndices.get("id"), u.GetID());
        BindString(columnIndices.get("fullname"), u.GetFullNameOriginal());
        BindString(columnIndices.get("dataadapter"), u.GetRealtimeAdatper());
        BindString(columnIndices.get("feedid"), u.GetRealtimeIdentifier());
        BindString(columnIndices.get("schema"), u.GetRealtimeSchema());
        BindString(columnIndices.get("keywords"), u.GetKeyWords());
        BindDouble(columnIndices.get("price"), u.GetPrice() != null ? u.GetPrice().doubleValue() : null);
        BindDouble(columnIndices.get("previousdayprice"), u.GetPriceDayClosed() != null ? u.GetPriceDayClosed().doubleValue() : null);
        BindString(columnIndices.get("img"), u.GetImage());
        _insertStatement.bindDouble(columnIndices.get("ranking"), u.GetRanking());

        // The ordinal is what the display type queries and UnderlyingDisplayType.ParseInt expect.
        if (u.GetDisplayType() != null)
            _insertStatement.bindLong(columnIndices.get("hasproduct"), u.GetDisplayType().ordinal());

        BindString(columnIndices.get("format"), u.GetFormat());
        BindString(columnIndices.get("ric"), u.GetRic());
        BindString(columnIndices.get("valor"), u.GetValor());
        BindString(columnIndices.get("olsenidentifier"), u.GetOlsenIdentifier());
        BindString(columnIndices.get("currency"), u.GetCurrency());

        UnderlyingFilter filter = u.getFilter();
        // Without a filter, the three limit columns stay NULL.
        if (filter != null)
        {
            BindDouble(columnIndices.get("maxleverage"), filter.getMaxLeverage());
            BindDouble(columnIndices.get("maxstrike"), filter.getMaxStrike());
            BindDouble(columnIndices.get("minstrike"), filter.getMinStrike());
        }

        _insertStatement.executeInsert();
    }

    /**
     * A value left unbound after clearBindings is stored as NULL.
     */
    private void BindString(int index, String value)
    {
        if (value != null)
            _insertStatement.bindString(index, value);
    }

    private void BindDouble(int index, Double value)
    {
        if (value != null)
            _insertStatement.bindDouble(index, value);
    }

    public void CloseInsertHelper()
    {
        if (_insertStatement != null)
        {
            _insertStatement.close();
            _insertStatement = null;
        }
    }

    @Override
    public synchronized void close()
    {
        // The statement is closed before its connection.
        CloseInsertHelper();
        super.close();
    }
}
