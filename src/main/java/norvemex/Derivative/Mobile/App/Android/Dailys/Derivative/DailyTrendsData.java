/*
 * Holds one trends entry: headline, publication time, portrait, teaser, audio file reference,
 * duration and partner. Plain setters fill the fields and getters read them back without any
 * conversion.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import java.util.GregorianCalendar;

public class DailyTrendsData {

    private String _headline;
    private GregorianCalendar _published;
    private String _portrait;
    private String _teaser;
    private String _mp3;
    private String _duration;
    private DailyTrendsPartner _partner;

    public void SetPublished(GregorianCalendar published) {
        _published = published;
    }

    public void SetHeadline(String headline) {
        _headline = headline;
    }

    /**
     * Sets the teaser even though its name lacks the Set prefix used by the other setters.
     * GetTeaser returns what it stores.
     */
    public void Teaser(String teaser) {
        _teaser = teaser;
    }

    public void SetPartner(DailyTrendsPartner partner) {
        _partner = partner;
    }

    /**
     * The duration is stored as the raw string it is given, with no parsing.
     */
    public void SetDuration(String duration) {
        _duration = duration;
    }
    public void SetPortrait(String portrait) {
        _portrait = portrait;
    }

    public void SetMp3(String mp3) {
        _mp3 = mp3;
    }

    public String GetHeadline() {
        return _headline;
    }

    public GregorianCalendar GetPublished() { return _published; }

    public String GetPortrait() {
        return _portrait;
    }

    public DailyTrendsPartner GetPartner() { return _partner; }

    public String GetTeaser() {
        return _teaser;
    }

    public String GetMp3() {
        return _mp3;
    }
}
