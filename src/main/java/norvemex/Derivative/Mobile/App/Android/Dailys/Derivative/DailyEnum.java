/*
 * Kinds of daily. DailyData.SetId only produces the first six values.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public enum DailyEnum {
    DaxDaily,
    AktienDaily,
    OelDaily,
    EdelmetallDaily,
    FXDaily,
    USDaily,
    DaxVideo,
    Test
}
