/*
 * Light and dark theme choices.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public enum ThemeEnum
{
    Light,
    Dark,
}
