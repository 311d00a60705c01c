/*
 * Holds one parsed daily report and derives display values from its identifier. SetId maps the id
 * string to a DailyEnum and a string resource id. getTabs, GetShareUrl and GetOverviewContent all
 * switch on that enum, so SetId must run before any of them. getTabs and GetShareUrl compute their
 * result on the first call and cache it, so a later SetId does not change what they return.
 * SetChangeDate stores the raw change date and a parsed calendar side by side.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DailyData {

    private String _id;
    private String _vDaxNew;
    private String _announcement;
    private String _abip;
    private String _bbip;
    private List<DailyDataContent> _contents;
    private DailyTableData _ed;
    private DailyTableData _cod;
    private DailyTableData _vola;
    private DailyTableData _app;
    private String _overview;
    private String _qf;
    private String _cd;
    private List<String> _instruments;
    private DailyTableData _hs;
    private GregorianCalendar _cdCalendar;
    /**
     * Cache for getTabs. Null means it has not been computed yet.
     */
    private DailyTab[] _tabs;
    private DailyEnum _dailyEnum;
    /**
     * String resource id chosen by SetId. It stays 0 while no known id has been set.
     */
    private int _dailyText;
	/**
	 * Cache for GetShareUrl. Null means it has not been built yet.
	 */
	private String _shareUrl;

    public String GetId() {
        return _id;
    }

    /**
     * A null id throws NullPointerException at the first comparison. An id that matches no branch
     * leaves _dailyEnum and _dailyText unchanged, which on a fresh object means null and 0.
     */
    public void SetId(String id) {
        _id = id;

        if(_id.equalsIgnoreCase("DaxDaily")) {
            _dailyEnum = DailyEnum.DaxDaily;
			_dailyText = R.string.dax_daily;
        } else if(_id.equalsIgnoreCase("AktienDaily")) {
            _dailyEnum = DailyEnum.AktienDaily;
			_dailyText = R.string.stocks_daily;
        } else if(_id.equalsIgnoreCase("\u00d6lDaily")) {
            _dailyEnum = DailyEnum.OelDaily;
			_dailyText = R.string.oil_daily;
        } else if(_id.equalsIgnoreCase("EdelmetallDaily")) {
            _dailyEnum = DailyEnum.EdelmetallDaily;
			_dailyText = R.string.precious_metal_daily;
        } else if(_id.equals("FXDaily")) {
            _dailyEnum = DailyEnum.FXDaily;
			_dailyText = R.string.fx_daily;
        } else if(_id.equals("USDaily")) {
            _dailyEnum = DailyEnum.USDaily;
			_dailyText = R.string.us_daily;
        }
    }

    public String GetVDaxNew() {
        return _vDaxNew;
    }

    public void SetVDaxNew(String vDaxNew) {
        _vDaxNew = vDaxNew;
    }

    public String GetAnnouncement() {
        return _announcement;
    }

    public void SetAnnouncement(String announcement) {
        _announcement = announcement;
    }

    public String GetAdditionalBannerImagePath() {
        return _abip;
    }

    public void SetAdditionalBannerImagePath(String additionalBannerImagePath) {
        _abip = additionalBannerImagePath;
    }

    public String GetBrokerjetBannerImagePath() { return _bbip; }

    public void SetBrokerjetBannerImagePath(String bbip) { _bbip = bbip; }

    public List<DailyDataContent> GetContents() {
        return _contents;
    }

    /**
     * Accepts only an ArrayList, while the getter hands the same list back typed as List.
     */
    public void SetContents(ArrayList<DailyDataContent> contents) {
        _contents = contents;
    }

    public DailyTableData GetEconomicData() {
        return _ed;
    }

    public void SetEconomicData(DailyTableData ed) {
        _ed = ed;
    }

    public DailyTableData GetCompanyData() {
        return _cod;
    }

    public void SetCompanyData(DailyTableData cod) {
        _cod = cod;
    }

    public DailyTableData GetVola() {
        return _vola;
    }

    public void SetVola(DailyTableData vola) {
        _vola = vola;
    }

    public String GetOverview() {
        return _overview;
    }

    public void SetOverview(String overview) {
        _overview = overview;
    }

    public DailyTableData GetAppointments() {
        return _app;
    }

    public void SetAppointments(DailyTableData app) {
        _app = app;
    }

    public String GetQuarterlyFigures() {
        return _qf;
    }

    public void SetQuarterlyFigures(String qf) {
        _qf = qf;
    }

    public String GetChangeDate() {
        return _cd;
    }

    public void SetChangeDate(String cd) {
        _cd = cd;
        // The parse format is the one DateHelper.FromGermanDateTimeString expects, and
        // GetChangeDateCalendar returns its result.
        _cdCalendar = DateHelper.FromGermanDateTimeString(cd);
    }

    public void SetInstruments(List<String> instruments) { _instruments = instruments; }

    public List<String> GetInstruments() { return _instruments; }

    public DailyTableData GetHotstocks() {
        return _hs;
    }

    public void SetHotstocks(DailyTableData hs) {
        _hs = hs;
    }

    /**
     * A daily has a known kind only once SetId has matched its id. Switching on a null enum here
     * throws NullPointerException.
     */
    public DailyTab[] getTabs() {
        if(_tabs != null) return _tabs;

        switch (this.GetDailyEnum()) {
            case USDaily:
                _tabs = new DailyTab[] {
                        DailyTab.Overview,
                        DailyTab.UsMarket,
                };
                break;
            case DaxDaily:
                _tabs = new DailyTab[] {
                        DailyTab.Tendency,
                        DailyTab.Chart,
                        DailyTab.EconomicData
                };
                break;
            case OelDaily:
            case AktienDaily:
                _tabs = new DailyTab[] {
                        DailyTab.Tendency,
                        DailyTab.Chart,
                };
                break;
            case EdelmetallDaily:
            case FXDaily:
                _tabs = new DailyTab[] {
                        DailyTab.Tendency,
                        DailyTab.Chart,
                        DailyTab.MiniDaily
                };
                break;
            // DaxVideo and Test reach this branch, so they get an empty array and callers see zero
            // tabs.
            default:
				_tabs = new DailyTab[0];
				break;
		}

		return _tabs;
	}
	
	public DailyEnum GetDailyEnum() { return _dailyEnum; }

	/**
	 * Appends a per-daily slug to a fixed base address. DaxVideo and Test have no case, so their
	 * URL stays the bare base. An id change after the first call does not rebuild the URL, because
	 * the cached value is returned.
	 */
	public String GetShareUrl() {
		if(_shareUrl != null) return _shareUrl;

		_shareUrl = "https://www.daily-service.example/service/daily/";
		switch (this.GetDailyEnum()) {
			case DaxDaily:
				_shareUrl += "daily-dax";
				break;
			case AktienDaily:
				_shareUrl += "daily-aktien";
				break;
			case OelDaily:
				_shareUrl += "daily-oel";
				break;
			case FXDaily:
				_shareUrl += "daily-fx";
				break;
			case EdelmetallDaily:
				_shareUrl += "daily-edelmetall";
				break;
			case USDaily:
				_shareUrl += "daily-us";
				break;
		}

		return _shareUrl;
	}

	/**
	 * Returns false both when no content list has been set and when the list is empty.
	 */
	public boolean HasContent() {
		return _contents != null && !_contents.isEmpty();
	}

	/**
	 * Returns null when there is no content at all. FX and precious metal dailies return the first
	 * entry flagged as a day or minute chart. USDaily returns the last entry, and all other kinds
	 * return the first. For example, with three unflagged entries, FXDaily yields index 0 and
	 * USDaily yields index 2.
	 */
	public DailyDataContent GetOverviewContent() {
		if(GetContents() == null || GetContents().isEmpty()) return null;

		switch (GetDailyEnum()) {
			case FXDaily:
			case EdelmetallDaily:
				// erster Inhalt mit Tages- oder Minutenchart
				for(DailyDataContent content : GetContents()) {
					if(content.IsDayChart() || content.IsMinutesChart()) {
						return content;
					}
				}
				// If no entry is a day or minute chart, execution falls through to the first entry
				// below instead of returning null.
				break;
			case USDaily:
				DailyDataContent content_us = GetContents().get(GetContents().size() - 1);
				return content_us;
		}

		return GetContents().get(0);
	}

    /**
     * Null until SetChangeDate has been called.
     */
    public GregorianCalendar GetChangeDateCalendar() {
        return _cdCalendar;

    }

    public int GetDailyText() {
        return _dailyText;
    }
}
