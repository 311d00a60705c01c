/*
 * One row of a realtime list, tagged by Type as a product, an underlying or a group and holding
 * the matching object, plus its snapshot and delete-button state.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

/**
 * entry of a realtime list: a product, an underlying or a group
 */
public class RealtimeItem
{
    public int position;
    public enum RealtimeType
    {
        Product,
        Underlying,
        Group
    }

    /**
     * Defaults to Product when not set.
     */
    public RealtimeType Type = RealtimeType.Product;
    private RealtimeGroup _group;
    private Derivative _derivative;
    private Underlying _underlying;
    private boolean _isShowingDeleteButton;
    private Snapshot _snapshot;

    public String GetId()
    {
        // Underlying ID as text when an underlying is set directly, otherwise the ISIN in upper
        // case, otherwise an empty string; a derivative with a null ISIN throws here.
        return _underlying != null ? "" + _underlying.GetID() : _derivative != null ? _derivative.GetISIN().toUpperCase() : "";
    }

    public void SetDerivative(Derivative derivative)
    {
        this._derivative = derivative;
    }

    public Derivative GetDerivative()
    {
        return _derivative;
    }

    public void SetUnderlying(Underlying underlying)
    {
        this._underlying = underlying;
    }

    /**
     * if Group has underlying, return GroupUnderlying
     */
    public Underlying GetUnderlying()
    {
        // GetId reads the item's own underlying field, not this group fallback, so the two can
        // refer to different underlyings.
        return GetRealtimeGroup() != null && GetRealtimeGroup().GetUnderlying() != null ?
                GetRealtimeGroup().GetUnderlying() :
                _underlying;
    }

    public void SetRealtimeGroup(RealtimeGroup group)
    {
        _group = group;
    }

    public RealtimeGroup GetRealtimeGroup()
    {
        return _group;
    }

    public boolean IsShowingDeleteButton()
    {
        return _isShowingDeleteButton;
    }

    public void SetShowingDeleteButton(boolean showingDeleteButton)
    {
        _isShowingDeleteButton = showingDeleteButton;
    }

    public Snapshot GetSnapshot()
    {
        return _snapshot;
    }

    public void SetSnapshot(Snapshot snapshot)
    {
        this._snapshot = snapshot;
    }
}
