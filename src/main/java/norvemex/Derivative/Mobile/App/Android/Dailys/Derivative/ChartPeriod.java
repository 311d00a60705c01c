package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

/**
 * Die Zeitraeume, welche im Chart durch die Steuerelemente ausgewaehlt werden koennen
 *
 */
public enum ChartPeriod {

    /**
     * Der aktuelle Intraday Kurs
     */
    intraday,

    /**
     * Die aktuelle Woche
     */
    oneweek,

    /**
     * Der aktuelle Monat
     */
    onemonth,

    /**
     * Die letzten sechs Monate
     */
    sixmonths,

    /**
     * Das letzte Jahr
     */
    oneyear,

    /**
     * Die gesamte verfuegbare Zeit
     */
    max
}
