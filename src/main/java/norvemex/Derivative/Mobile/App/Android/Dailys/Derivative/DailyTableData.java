/*
 * Holds a headline, an HTML string and tables as a three-level nested list of strings. Each setter
 * stores the reference it is given as is, and each getter returns that same reference.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import java.util.List;

public class DailyTableData {

    private String _headline;
    private String _html;
    private List<List<List<String>>> _tables;

    public void setHeadline(String headline) {
        _headline = headline;
    }

    public void setHtml(String html) {
        _html = html;
    }
    public void setTables(List<List<List<String>>> tables) {
        _tables = tables;
    }

    public List<List<List<String>>> getTables() {
        return _tables;
    }

    public String getHtml() {
        return _html;
    }

    public String getHeadline() {
        return _headline;
    }
}
