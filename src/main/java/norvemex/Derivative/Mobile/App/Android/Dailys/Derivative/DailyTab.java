/*
 * Tabs a daily can show. DailyData.getTabs never returns ShareOfTheDay.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public enum DailyTab {
    Tendency,
    Chart,
    EconomicData,
    MiniDaily,
    UsMarket,
    Overview,
    ShareOfTheDay
}
