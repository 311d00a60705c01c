/*
 * Resolves the column positions of a watchlist derivative query result once, so that rows can
 * later be read by index instead of by column name. The constructor fills every field from
 * Cursor.getColumnIndex, and the values are only valid for cursors with the same column set as the
 * one passed in.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import android.database.Cursor;

class WatchlistDerivativeDatabaseIndices {
    public int derivative_isinIndex;
    public int derivative_wknIndex;
    public int nameIndex;
    public int messageIndex;
    public int basepriceIndex;
    public int maturitydateIndex;
    public int askIndex;
    public int bidIndex;
    public int previousdaybid;
    public int derivative_feedid;
    public int derivative_dataadapter;
    public int underlyingidIndex;
    public int underlyingFullnameIndex;
    public int underlying_dataadapter;
    public int underlying_feedid;
    public int schemaIndex;
    public int priceIndex;
    public int previousdaypriceIndex;
    public int currencyIndex;

    /**
     * Android's getColumnIndex returns -1 for a column name that is not in the result, so any
     * field left at -1 means that column was not selected. Reading a row with that index would
     * then fail.
     */
    public WatchlistDerivativeDatabaseIndices(Cursor cursor)
    {
        derivative_isinIndex = cursor.getColumnIndex("derivative_isin");
        derivative_wknIndex = cursor.getColumnIndex("derivative_wkn");
        nameIndex = cursor.getColumnIndex("name");
        messageIndex = cursor.getColumnIndex("message");
        basepriceIndex = cursor.getColumnIndex("baseprice");
        maturitydateIndex = cursor.getColumnIndex("maturitydate");
        askIndex = cursor.getColumnIndex("ask");
        bidIndex = cursor.getColumnIndex("bid");
        // Unlike most fields here, this one and the two feed and adapter fields below lack the
        // Index suffix, but they hold column positions all the same.
        previousdaybid = cursor.getColumnIndex("previousdaybid");
        derivative_feedid = cursor.getColumnIndex("derivative_feedid");
        derivative_dataadapter = cursor.getColumnIndex("derivative_dataadapter");
        underlyingidIndex = cursor.getColumnIndex("underlyingid");
        // This field reads the column named "fullname", not an underlying-prefixed name, so the
        // query must expose the underlying's full name under exactly that alias.
        underlyingFullnameIndex = cursor.getColumnIndex("fullname");
        underlying_dataadapter = cursor.getColumnIndex("underlying_dataadapter");
        underlying_feedid = cursor.getColumnIndex("underlying_feedid");
        schemaIndex = cursor.getColumnIndex("schema");
        priceIndex = cursor.getColumnIndex("price");
        previousdaypriceIndex = cursor.getColumnIndex("previousdayprice");
        currencyIndex = cursor.getColumnIndex("currency");
    }

}
