/*
 * Carries the parameters of a news request: page, underlying ID, version and import ID, each set
 * separately through its setter.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public class NewsRequest
{
    private int _page;
    /**
     * Starts at -1 until SetUnderlyingID is called, while the page starts at 0 and the strings at
     * null.
     */
    private long _underlyingID = -1;
    private String _version;
    private String _importId;

    public void SetPage(int page)
    {
        _page = page;
    }

    public int GetPage()
    {
        return _page;
    }

    public void SetUnderlyingID(long underlyingID)
    {
        _underlyingID = underlyingID;
    }

    public long GetUnderlyingID()
    {
        return _underlyingID;
    }

    public void SetVersion(String version)
    {
        _version = version;
    }

    public String GetVersion()
    {
        return _version;
    }

    public void SetImportId(String importID)
    {
        _importId = importID;
    }

    public String GetImportId()
    {
        return _importId;
    }
}
