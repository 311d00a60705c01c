/*
 * Holds the video id and publication time that DailyVideoImporter fills in.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

import java.util.GregorianCalendar;

public class DailyVideoItem {

    public String VideoId;
    public GregorianCalendar PublishedAt;
}
