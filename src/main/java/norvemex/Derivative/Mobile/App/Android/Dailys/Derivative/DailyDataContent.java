/*
 * Holds one content block of a daily: text sections, a chart path, instrument identifiers, chart
 * flags and a tendency. The text setters trim their input and keep null as null. SetTendency turns
 * the tendency word into drawable, string and color resource ids, which the three GetTendency
 * getters return.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class DailyDataContent {
    private String _assi;
    private String _cp;
    private String _res;
    private String _ten;
    private String _iid;
    private String _wkn;
    private String _isin;
    private String _pre;
    private String _rev;
    private boolean _idc;
    private boolean _imc;
    private int _tendencyText;
    private int _tendencyImage;
    private int _tendencyColor;

    public String GetAssistance() {
        return _assi;
    }

    public void SetAssistance(String assi) {
        // Trimming strips leading and trailing whitespace. A null input is stored as null rather
        // than throwing.
        _assi = (assi != null) ? assi.trim() : null;
    }

    public String GetChartPath() {
        return _cp;
    }

    public void SetChartPath(String chp) {
        _cp = chp;
    }

    public String GetPreview() {
        return _pre;
    }

    public void SetPreview(String pre) {
        _pre = (pre != null) ? pre.trim() : null;
    }

    public String GetResistance() {
        return _res;
    }

    public void SetResistance(String res) {
        _res = (res != null) ? res.trim() : null;
    }

    public String GetReview() {
        return _rev;
    }

    public void SetReview(String rev) {
        _rev = (rev != null) ? rev.trim() : null;
    }

    public String GetInstrumentId() {
        return _iid;
    }

    public void SetInstrumentId(String iid) {
        _iid = iid;
    }

    public String GetUnderlyingWkn() {
        return _wkn;
    }

    public void SetUnderlyingWkn(String wkn) {
        _wkn = wkn;
    }

    public String GetUnderlyingIsin() {
        return _isin;
    }

    public void SetUnderlyingIsin(String isin) {
        _isin = isin;
    }

    /**
     * DailyData.GetOverviewContent checks this flag and IsMinutesChart to pick the overview entry
     * for FX and precious metal dailies.
     */
    public boolean IsDayChart() {
        return _idc;
    }

    public void SetIsDayChart(boolean idc) {
        _idc = idc;
    }

    public boolean IsMinutesChart() {
        return _imc;
    }

    public void SetIsMinutesChart(boolean imc) {
        _imc = imc;
    }

    public String GetTendency() {
        return _ten;
    }

    /**
     * Matching ignores case, and a null value throws at the first comparison. An unrecognised word
     * changes none of the three resource ids. "side" sets only the text, so the image and color
     * keep earlier values: SetTendency("up") followed by SetTendency("side") keeps the up image
     * and positive color with the side text.
     */
    public void SetTendency(String ten) {
        _ten = ten;

        if (_ten.equalsIgnoreCase("up")) {
            _tendencyImage = R.drawable.ic_indicator_up;
            _tendencyText = R.string.up;
            _tendencyColor = R.color.PushPositiveColor;
        } else if (_ten.equalsIgnoreCase("down")) {
            _tendencyImage = R.drawable.ic_indicator_down;
            _tendencyText = R.string.down;
            _tendencyColor = R.color.PushNegativeColor;
        } else if (_ten.equalsIgnoreCase("upside")) {
            // "upside" shares the positive color with "up" but uses its own image.
            _tendencyImage = R.drawable.ic_indicator_up_side;
            _tendencyText = R.string.upside;
            _tendencyColor = R.color.PushPositiveColor;
        } else if (_ten.equalsIgnoreCase("downside")) {
            _tendencyImage = R.drawable.ic_indicator_down_side;
            _tendencyText = R.string.downside;
            _tendencyColor = R.color.PushNegativeColor;
        } else if (_ten.equalsIgnoreCase("side")) {
            _tendencyText = R.string.side;
        }
    }

    /**
     * 0 until a recognised tendency has been set.
     */
    public int GetTendencyText() {
        return _tendencyText;
    }

    public int GetTendencyImage() {
        return _tendencyImage;
    }

    public int GetTendencyColor() {
        return _tendencyColor;
    }
}
