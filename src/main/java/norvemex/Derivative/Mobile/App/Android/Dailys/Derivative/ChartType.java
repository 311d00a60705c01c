package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

/**
 * Die angezeigten Charttypen, welche durch die Steuerelemente ausgewaehlt werden koennen
 */
public enum ChartType {

    /**
     * Mountainchart (Linienchart)
     */
    mountain,

    /**
     * Ohlc chart
     */
    ohlc,

    /**
     * Candlestickchart
     */
    candlestick
}
