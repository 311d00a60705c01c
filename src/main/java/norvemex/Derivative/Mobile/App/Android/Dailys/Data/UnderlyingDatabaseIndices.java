/*
 * Built once per cursor before its rows are read, so each value is fetched by a stored position
 * instead of a lookup by name per row. The table's keywords and ranking columns have no field
 * here.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import android.database.Cursor;

/**
 * Holds the column positions of one cursor over the underlying table, looked up once by name so
 * rows can be read by index. A column the query did not select gives -1.
 */
class UnderlyingDatabaseIndices {
    /**
     * Each position holds only for a cursor with the same column list as the one given to the
     * constructor.
     */
    public int columnIdIndex;
    public int columnFullNameIndex;
    public int dataAdapterIndex;
    public int feedIDIndex;
    public int schemaIndex;
    public int priceIndex;
    public int previousdaypriceIndex;
    public int imageIndex;
    public int hasProductIndex;
    public int formatIndex;
    public int ricIndex;
    public int valorIndex;
    public int olsenIdentifierIndex;
    public int currencyIndex;
    public int maxLeverageIndex;
    public int maxStrikeIndex;
    public int minStrikeIndex;

    /**
     * The cursor is used only for its column names; imageIndex comes from the img column and
     * hasProductIndex from hasproduct, which holds a display type ordinal.
     */
    public UnderlyingDatabaseIndices(Cursor cursor)
    {
        columnIdIndex = cursor.getColumnIndex("id");
        columnFullNameIndex = cursor.getColumnIndex("fullname");
        dataAdapterIndex = cursor.getColumnIndex("dataadapter");
        feedIDIndex = cursor.getColumnIndex("feedid");
        schemaIndex = cursor.getColumnIndex("schema");
        priceIndex = cursor.getColumnIndex("price");
        previousdaypriceIndex = cursor.getColumnIndex("previousdayprice");
        imageIndex = cursor.getColumnIndex("img");
        hasProductIndex = cursor.getColumnIndex("hasproduct");
        formatIndex = cursor.getColumnIndex("format");
        ricIndex = cursor.getColumnIndex("ric");
        valorIndex = cursor.getColumnIndex("valor");
        olsenIdentifierIndex = cursor.getColumnIndex("olsenidentifier");
        currencyIndex = cursor.getColumnIndex("currency");
        maxLeverageIndex = cursor.getColumnIndex("maxleverage");
        maxStrikeIndex = cursor.getColumnIndex("maxstrike");
        minStrikeIndex = cursor.getColumnIndex("minstrike");
    }

}
