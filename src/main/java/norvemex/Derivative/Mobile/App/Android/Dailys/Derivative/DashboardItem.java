package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

/**
 * Aufzählung der Items im Dashboard, welche
 * nicht als normale Daily dargestellt werden
 *
 */
public enum DashboardItem {

    /**
     * Impressum
     */
    Imprint,

    /**
     * Rechtlicher Hinweis
     */
    Disclaimer,

    /**
     * Hotline zum Telefonieren anbieten
     */
    Hotline,

    /**
     * Kontakt
     */
    Mail,

    /**
     * Kick-Schein
     */
    Certificate,

    /**
     * Feedback
     */
    Rating,

    /**
     * Settings (Einstellungen) aufrufen
     */
    Settings,

    /**
     * CDS has no description, unlike the other items.
     */
    CDS
}
