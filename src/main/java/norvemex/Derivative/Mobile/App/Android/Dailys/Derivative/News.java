/*
 * Holds one news entry: a numeric ID, a date and headline kept as strings, and two display flags.
 * Every value is set separately through its setter, so unset flags read as false and unset strings
 * as null.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public class News
{
    private long _ID;
    private String _date;
    private String _headline;
    private boolean _isHighlighted;
    private boolean _hasNewsIcon;

    public void SetID(long ID)
    {
        this._ID = ID;
    }

    public long GetID()
    {
        return _ID;
    }

    public void SetDate(String date)
    {
        _date = date;
    }

    public String GetDate()
    {
        return _date;
    }

    public void SetHeadline(String headline)
    {
        _headline = headline;
    }

    public String GetHeadline()
    {
        return _headline;
    }

    public void SetIsHighlighted(boolean isHighlighted)
    {
        _isHighlighted = isHighlighted;
    }

    public boolean GetIsHighlighted()
    {
        return _isHighlighted;
    }

    public void SetHasNewsIcon(boolean hasIcon)
    {
        _hasNewsIcon = hasIcon;
    }

    public boolean GetHasNewsIcon()
    {
        return _hasNewsIcon;
    }
}
