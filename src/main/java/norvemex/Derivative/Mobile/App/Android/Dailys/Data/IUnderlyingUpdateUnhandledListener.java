/*
 * Callback signalling that a new underlying update was not handled.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

public interface IUnderlyingUpdateUnhandledListener {
    public void OnNewUnderlyingUpdateUnhandled();
}
