package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

/**
 * Holds resource ids for the styles of a newsletter page; every value is 0 until its setter is
 * called.
 */
public class DailyContentStyle {

    /**
     * TextAppearance resource id used for all text displays.
     */
    private int _contentTextAppearance;
    /**
     * Background resource id for the overview rows on the underlying pages.
     */
    private int _underlyignOverviewBackground;
    private int _blockBackground;
    private int _headlineTextAppearance;
    /**
     * Image resource id marking a rising or falling value.
     */
    private int _sideIndicatorImage;
    private int _tableHeaderTextAppearance;
    private int _rowBackground;

    /**
     * Standard contructor.
     */
    public DailyContentStyle() {

    }

    /**
     * TextAppearance für alle Textanzeigen
     */
    public int GetContentTextAppearance() {
        return _contentTextAppearance;
    }

    /**
     * TextAppearance für alle Textanzeigen
     */
    public void SetContentTextAppearance(int contentTextAppearance) {
        _contentTextAppearance = contentTextAppearance;
    }

    /**
     * Hintergrund für die Übersichtszeilen in den Underlying Seiten.
     */
    public int GetUnderlyingOverviewBackground() {
        return _underlyignOverviewBackground;
    }

    /**
     * Hintergrund für die Übersichtszeilen in den Underlying Seiten.
     */
    public void SetUnderlyingOverviewBackground(int underlyingOverviewBackground) {
        _underlyignOverviewBackground = underlyingOverviewBackground;
    }

    /**
     * Hintergrund für die Blöcke mit Textinhalt
     */
    public int GetBlockBackground() {
        return _blockBackground;
    }

    /**
     * Hintergrund für die Blöcke mit Textinhalt
     */
    public void SetBlockBackground(int blockBackground) {
        _blockBackground = blockBackground;
    }

    /**
     * Darstellung der Überschriften in den Seiten.
     */
    public int GetHeadlineTextAppearance() {
        return _headlineTextAppearance;
    }

    /**
     * Bild das verwendet wird um darzustellen, dass es sich um eine fallende oder steigende Währung handelt.
     */
    public int GetSideIndicatorImage() {
        return _sideIndicatorImage;
    }

    /**
     * Darstellung der Überschriften in den Seiten.
     */
    public void SetHeadlineTextAppearance(int headlineTextAppearance) {
        _headlineTextAppearance = headlineTextAppearance;
    }

    /**
     * Bild das verwendet wird um darzustellen, dass es sich um eine fallende oder steigende Währung handelt.
     */
    public void SetSideIndicatorImage(int sideIndicatorImage) {
        _sideIndicatorImage = sideIndicatorImage;
    }

    /**
     * TextAppearance resource id for table header cells.
     */
    public int GetTableHeaderTextAppearance() {
        return _tableHeaderTextAppearance;
    }

    public void SetTableHeaderTextAppearance(int tableHeaderTextAppearance) {
        _tableHeaderTextAppearance = tableHeaderTextAppearance;
    }

    /**
     * Background resource id for table rows.
     */
    public int GetRowBackground() {
        return _rowBackground;
    }

    public void SetRowBackground(int rowBackground) {
        _rowBackground = rowBackground;
    }
}
