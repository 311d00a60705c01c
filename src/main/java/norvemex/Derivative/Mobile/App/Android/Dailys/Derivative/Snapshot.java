/*
 * Collects the detail data for one product snapshot: open/high/low/close strings, an optional
 * message, named tables, documents and two warning lists. Tables and documents are created on the
 * first add, so their getters return null until then. Both warning lists start empty and are never
 * null.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class Snapshot
{
    private long _id;
    private boolean _hasNews = false;

    public String Open;
    public String Close;
    public String High;
    public String Low;
    private String _message;

    private List<SnapshotTable> _tables;

    private List<SnapshotDocument> _documents;
    private List<String> _warnings = new ArrayList<>();
    private List<Warning> _warningsWithHeader = new ArrayList<>();

    public void SetMessage(String message)
    {
        _message = message;
    }

    public String GetMessage()
    {
        return _message;
    }

    public boolean HasMessage()
    {
        // A null or empty message counts as none.
        return !StringHelper.StringIsNullOrEmpty(GetMessage());
    }

    public void AddTable(SnapshotTable table)
    {
        if (_tables == null)
        {
            _tables = new ArrayList<SnapshotTable>();
        }

        _tables.add(table);
    }

    public List<SnapshotTable> GetTables()
    {
        return _tables;
    }

    public List<SnapshotDocument> GetDocuments()
    {
        return _documents;
    }

    public void AddDocument(SnapshotDocument document)
    {
        if (_documents == null)
        {
            _documents = new ArrayList<>();
        }

        this._documents.add(document);
    }

    public void setHasNews(boolean hasNews)
    {
        this._hasNews = hasNews;
    }

    public boolean HasNews()
    {
        return _hasNews;
    }

    public String GetOHLCPriceString(String priceString, String currencySymbol)
    {
        // Shows "-" for a null or empty price, otherwise appends the symbol directly, e.g. "12.50"
        // and " EUR" give "12.50 EUR"; no separator is added.
        return StringHelper.StringIsNullOrEmpty(priceString) ? "-" : priceString + currencySymbol;
    }

    public List<String> GetWarnings()
    {
        return _warnings;
    }

    public void AddWarning(String text)
    {
        _warnings.add(text);
    }

    public List<Warning> GetWarningsWithHeader()
    {
        return _warningsWithHeader;
    }

    public void AddWarningWithHeader(Warning warning)
    {
        _warningsWithHeader.add(warning);
    }

    public long GetID()
    {
        return _id;
    }

    public void SetID(long ID)
    {
        _id = ID;
    }
}
