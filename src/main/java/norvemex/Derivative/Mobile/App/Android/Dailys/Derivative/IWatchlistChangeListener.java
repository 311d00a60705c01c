/*
 * Callback for a changed watchlist product, receiving the product string and a network-request
 * flag.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public interface IWatchlistChangeListener
{
    void OnWatchlistProductChanged(String derivativeToRemove, boolean isNetworkRequest);
}
