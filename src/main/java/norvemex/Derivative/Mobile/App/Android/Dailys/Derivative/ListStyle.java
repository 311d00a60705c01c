/*
 * Three list display sizes: big, medium and small.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public enum ListStyle
{
    Big,
    Medium,
    Small,
}
