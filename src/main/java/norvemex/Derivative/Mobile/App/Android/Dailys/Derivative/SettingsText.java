/*
 * Immutable triple of an ID, a header and a description for one settings text, all fixed at
 * construction.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public class SettingsText
{
    private final String _id;
    private final String _h;
    private final String _d;

    public SettingsText(String id, String header, String description)
    {
        _id = id;
        _h = header;
        _d = description;
    }

    public String GetId()
    {
        return _id;
    }

    public String GetHeader()
    {
        return _h;
    }

    public String GetDescription()
    {
        return _d;
    }
}
