/*
 * Pairs a document name with its link, rewriting every "http:" in the URL to "https:"; a null URL
 * throws.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public class SnapshotDocument
{
    private String _name;
    private String _url;

    public SnapshotDocument(String name, String URL)
    {
        this._name = name;
        this._url = URL.replace("http:", "https:");
    }

    public String GetName()
    {
        return _name;
    }

    public String GetURL()
    {
        return _url;
    }
}
