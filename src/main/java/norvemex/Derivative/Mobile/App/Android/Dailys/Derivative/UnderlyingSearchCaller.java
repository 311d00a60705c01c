/*
 * Enumerates the three callers an underlying search can come from.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public enum UnderlyingSearchCaller
{
    ProductSearch, Realtime, Introduction
}
