/*
 * Keeps the app's daily-newsletter data in static fields: a fixed list of seven DailyNewsletter
 * entries, the DAX quote values, a ticker string, the start-up news list and the activity used for
 * storage. GetDailyNewsletterList builds the entries on first use and at once fills them from the
 * "dailies" dictionary storage through LoadDataFromLocalStorage. SaveDataToLocalStorage writes the
 * same keys back, guarded by a one-permit semaphore. SetActivity must run before the list is first
 * requested, or the stored dates, quotes, ticker and video URL are not loaded then. Index-based
 * getters and GetDailyByWebId pick single entries from that list.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Common.DecimalHelper;
import Smarthouse.Mobile.AndroidCore.Communication.HttpRequest;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.Persistence.DictionaryStorage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.News;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Semaphore;

public class DataManager
{

    // semaphore to avoid cross thread storage because of asynchronous requests and
    // user handling
    private static Semaphore _semaphoreSavingToLocalStorage = new Semaphore(1);

    /**
     * Empty until SetTicker or LoadDataFromLocalStorage supplies a stored value; a missing stored
     * ticker leaves it empty.
     */
    private static String _ticker = "";

    public static void SetTicker(String ticker)
    {
        _ticker = ticker;
    }

    public static String GetTicker()
    {
        return _ticker;
    }

    // Storage of the last request timestamp for dailys
    private static long _lastDailySuccessRequest;

    // dailyenumvalue for the new API
    public static int DailyEnumValue = -1;

    // change in theme.
    public static boolean ThemeRestart = false;


    /**
     * Stays -1 until SetDaxBias is called; SaveDataToLocalStorage writes this value under the key
     * DaxBias.
     */
    private static int _daxBias = -1;

    public static void SetDaxBias(int daxBias)
    {
        _daxBias = daxBias;
    }
    public static int GetDaxBias()
    {
        return _daxBias;
    }

    /**
     * Starts at zero, so a save before any quote arrives still has a value to format.
     */
    private static BigDecimal _daxQuote = BigDecimal.ZERO;

    public static void SetDaxQuote(BigDecimal daxQuote)
    {
        _daxQuote = daxQuote;
    }

    public static BigDecimal GetDaxQuote()
    {
        return _daxQuote;
    }

    private static BigDecimal _daxReferenceQuote;

    /**
     * Null or empty input, and text the German-number parser rejects, leave the previous reference
     * quote unchanged; a parse failure only prints the stack trace.
     */
    public static void SetDaxReferenceQuote(String daxReferenceQuote)
    {
        if (!StringHelper.StringIsNullOrEmpty(daxReferenceQuote))
        {
            try
            {
                _daxReferenceQuote = DecimalHelper.ParseGermanNumberAsBigDecimal(daxReferenceQuote);                
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static BigDecimal GetDaxReferenceQuote()
    {
        return _daxReferenceQuote;
    }

    private static List<DailyNewsletter> _dailyNewsletterList = null;

    public static List<DailyNewsletter> GetDailyNewsletterList()
    {
        // An empty list is treated like a missing one and rebuilt, so clearing the returned list
        // forces a rebuild and, with an activity set, a reload on the next call.
        if (_dailyNewsletterList == null || _dailyNewsletterList.size() == 0)
        {
            _dailyNewsletterList = new ArrayList<DailyNewsletter>();

            // Insertion order fixes the indexes 0 to 6 used by GetDailyDax through
            // GetDailyDaxVideo; reordering these adds changes which entry each getter returns.
            _dailyNewsletterList.add(
                    new DailyNewsletter(
                            DailyEnum.DaxDaily,
                            "DAX daily",
                            R.drawable.dailys_dax,
                            "https://www.newsletter-portal.example/DE/index.aspx?pageID=193&v=2",
                            R.drawable.button_daily_dax_background,
                            0,
                            "DaxDaily"));

            _dailyNewsletterList.add(
                    new DailyNewsletter(
                            DailyEnum.AktienDaily,
                            "Aktien daily",
                            R.drawable.dailys_aktien,
                            "https://www.newsletter-portal.example/DE/index.aspx?pageID=194&v=2",
                            R.drawable.button_daily_aktien_background,
                            0,
                            "AktienDaily"));

            _dailyNewsletterList.add(
                    new DailyNewsletter(
                            DailyEnum.OelDaily,
                            "Oel daily",
                            R.drawable.dailys_oel,
                            "https://www.newsletter-portal.example/DE/index.aspx?pageID=195&v=2",
                            R.drawable.button_daily_oel_background,
                            0,
                            "OelDaily"));

            _dailyNewsletterList.add(
                    new DailyNewsletter(
                            DailyEnum.EdelmetallDaily,
                            "Edelmetall daily",
                            R.drawable.dailys_edelmetall,
                            "https://www.newsletter-portal.example/DE/index.aspx?pageID=196&v=2",
                            R.drawable.button_daily_edelmetall_background,
                            0,
                            "EdelmetallDaily"));

            _dailyNewsletterList.add(
                    new DailyNewsletter(
                            DailyEnum.USDaily,
                            "US daily",
                            R.drawable.dailys_us,
                            "https://www.newsletter-portal.example/DE/index.aspx?pageID=198&v=2",
                            R.drawable.button_daily_us_background,
                            0,
                            "USDaily"));

            _dailyNewsletterList.add(
                    new DailyNewsletter(
                            DailyEnum.FXDaily,
                            "FX daily",
                            R.drawable.dailys_fx,
                            "https://www.newsletter-portal.example/DE/index.aspx?pageID=197&v=2",
                            R.drawable.button_daily_fx_background,
                            0,
                            "FXDaily"));

            // The video entry starts with an empty URL; LoadDataFromLocalStorage replaces it with
            // the stored DaxVideoURL when one exists.
            _dailyNewsletterList.add(
                    new DailyNewsletter(
                            DailyEnum.DaxVideo,
                            "DaxVideo",
                            R.drawable.dailys_dax_video,
                            "",
                            R.drawable.button_daily_dax_background,
                            0,
                            "DaxVideo"));

            // This must come after all entries are added: loading iterates GetDailyNewsletterList
            // again, and an empty list there would restart the build and the load without end.
            LoadDataFromLocalStorage();
        }

        return _dailyNewsletterList;
    }

    // used to access dictionary storage
    private static Activity _activity = null;

    public static void SetActivity(Activity activity)
    {
        _activity = activity;
    }

    public static void LoadDataFromLocalStorage()
    {
        // Without an activity no storage can be opened, so the entries keep their in-memory dates
        // and nothing is read.
        if (_activity == null)
        {
            return;
        }

        DictionaryStorage dict = new DictionaryStorage(_activity, "dailies");
        dict.SetAutosave(false);

        // Each daily uses three keys: its enum name for the date, and DateCacheUpdate or
        // DateWebPageUpdate followed by the ID for the two timestamps, matching the keys
        // SaveDataToLocalStorage writes.
        for (DailyNewsletter daily : GetDailyNewsletterList())
        {
            String date = dict.GetString(daily.GetID().name());

            if (date != null)
            {
                // Each stored string is parsed with the counterpart of the formatter used when
                // saving, so date-only, date-and-time and web-update strings each need their own
                // parser.
                GregorianCalendar cal = DateHelper.ParseGermanDate(date, "UTC");
                daily.SetDate(cal);
            }

            String dateCacheUpdate = dict.GetString("DateCacheUpdate" + daily.GetID());
            if (dateCacheUpdate != null)
            {
                GregorianCalendar cacheUpdate = DateHelper.ParseGermanDateAndTime(dateCacheUpdate, "UTC");
                daily.SetDateCacheUpdate(cacheUpdate);
            }

            String dateWebPageUpdate = dict.GetString("DateWebPageUpdate" + daily.GetID());
            if (dateWebPageUpdate != null)
            {
                // This value goes through SetDateWebPageUpdate, which moves the parsed time back
                // by the current CET offset before storing it.
                GregorianCalendar webUpdate = DateHelper.FromGermanDateTimeString(dateWebPageUpdate);
                daily.SetDateWebPageUpdate(webUpdate);
            }
        }

        // A stored quote that fails to parse is logged, and the current quote, zero by default, is
        // kept.
        String daxQuote = dict.GetString("DaxQuote");
        if (daxQuote != null)
        {
            try
            {
                SetDaxQuote(DecimalHelper.ParseGermanNumberAsBigDecimal(daxQuote));
            } catch (Exception ex)
            {
                Logger.Log("DataManager", ex);
            }
        }

        SetDaxReferenceQuote(dict.GetString("DaxReferenceQuote"));

        // Absent keys leave the ticker and the video entry's URL as they are.
        String ticker = dict.GetString("Ticker");
        if (ticker != null)
        {
            SetTicker(ticker);
        }

        String videoURL = dict.GetString("DaxVideoURL");
        if (videoURL != null)
        {
            GetDailyDaxVideo().SetURL(videoURL);
        }
    }

    public static void SaveDataToLocalStorage()
    {
        // The request timestamp is updated before the checks below, so it advances even when no
        // activity is set or another save is running.
        _lastDailySuccessRequest = DateHelper.GetCurrentTime("UTC").getTimeInMillis();

        if (_activity == null)
        {
            return;
        }

        // tryAcquire does not wait: if another save holds the single permit, this call returns and
        // saves nothing.
        if (!_semaphoreSavingToLocalStorage.tryAcquire())
        {
            return;
        }

        DictionaryStorage dict = new DictionaryStorage(_activity, "dailies");
        dict.SetAutosave(false);

        for (DailyNewsletter daily : GetDailyNewsletterList())
        {
            GregorianCalendar date = daily.GetDate();
            if (date != null)
            {
                dict.SetString(daily.GetID().name(), DateHelper.GetDateAsGermanString(date));
            }

            GregorianCalendar dateCacheUpdate = daily.GetDateCacheUpdate();
            if (dateCacheUpdate != null)
            {
                dict.SetString(
                        "DateCacheUpdate" + daily.GetID(),
                        DateHelper.ConvertToGermanStringWithDateAndTime(dateCacheUpdate));
            }

            GregorianCalendar dateWebPageUpdate = daily.GetDateWebPageUpdate();
            if (dateWebPageUpdate != null)
            {
                dict.SetString(
                        "DateWebPageUpdate" + daily.GetID(),
                        DateHelper.ToGermanDateTimeString(dateWebPageUpdate));
            }
        }

        // Unlike the per-daily values, these quote, bias, ticker and video URL keys are written on
        // every save, whatever their current values.
        dict.SetString("DaxQuote", DecimalHelper.GetBigDecimalAsGermanString(GetDaxQuote()));
        dict.SetString("DaxReferenceQuote", DecimalHelper.GetBigDecimalAsGermanString(GetDaxReferenceQuote()));
        dict.SetInt("DaxBias", GetDaxBias());
        dict.SetString("Ticker", GetTicker());
        dict.SetString("DaxVideoURL", GetDailyDaxVideo().GetURL());

        // Autosave was turned off above, and this is the one Save call after all keys are set; a
        // false result is only logged.
        if (!dict.Save())
        {
            Logger.Log("DataManager", "Data could not be saved");
        }

        // Both early returns above happen without holding the permit, so only this path releases
        // it.
        _semaphoreSavingToLocalStorage.release();
    }

    // stores a static instance of the daily request
    private static HttpRequest<String, String> _requestDaily = null;

    public static void ResetDailyRequest()
    {
        _requestDaily = null;
    }

    /**
     * True when no request object is stored, or when more than the update interval has passed
     * since the last save; while the timestamp is still zero before any save, the interval check
     * is true as well.
     */
    public static boolean ShouldStartDailyNewsletterRequest()
    {
        return _requestDaily == null
                || DateHelper.GetCurrentTime("UTC").getTimeInMillis() - _lastDailySuccessRequest > _DAILY_UPDATE_INTERVAL_IN_MS;
    }

    /**
     * 1,800,000 ms, i.e. 30 minutes: after a save at 10:00:00 the check turns true only once more
     * than 30 minutes have passed, just after 10:30:00.
     */
    private static final long _DAILY_UPDATE_INTERVAL_IN_MS = 0x1b7740;

    /**
     * These getters rely on the insertion order in GetDailyNewsletterList, and each call may
     * trigger the first build of the list.
     */
    public static DailyNewsletter GetDailyDax()
    {
        return GetDailyNewsletterList().get(0);
    }

    public static DailyNewsletter GetDailyShare()
    {
        return GetDailyNewsletterList().get(1);
    }

    public static DailyNewsletter GetDailyOil()
    {
        return GetDailyNewsletterList().get(2);
    }

    public static DailyNewsletter GetDailyMetal()
    {
        return GetDailyNewsletterList().get(3);
    }

    public static DailyNewsletter GetDailyUs()
    {
        return GetDailyNewsletterList().get(4);
    }

    public static DailyNewsletter GetDailyFx()
    {
        return GetDailyNewsletterList().get(5);
    }

    public static DailyNewsletter GetDailyDaxVideo()
    {
        return GetDailyNewsletterList().get(6);
    }

    public static DailyNewsletter GetDailyTrends()
    {
        return GetDailyNewsletterList().get(7);
    }

    /**
     * themeVersion is appended unencoded as the v parameter, the same way GetCdsURL builds its
     * link.
     */
    public static String GetImprintURL(String themeVersion)
    {
        return "https://www.newsletter-portal.example/DE/index.aspx?pageID=220&v=" + themeVersion;
    }

    /**
     * Only the Dark theme gets the dark disclaimer asset; every other theme falls back to the
     * light page, and a null theme makes the switch throw NullPointerException.
     */
    public static String GetDisclaimerURL(ThemeEnum themeEnum)
    {

        String url;
        switch (themeEnum)
        {
            case Dark:
                url = "file:///android_asset/disclaimer.html";
                break;
            default:
                url = "file:///android_asset/disclaimer_light.html";
                break;
        }

        return url;
    }

    public static String GetCdsURL(String themeVersion)
    {
        return "https://www.newsletter-portal.example/DE/index.aspx?pageID=244&v=" + themeVersion;
    }

    // The news list at the start of the App
    private static List<News> _newsListAtAppStart;

    public static List<News> GetNewsListAtAppStart()
    {
        return _newsListAtAppStart;
    }

    public static void SetNewsListAtAppStart(List<News> newsList)
    {
        // The previous list is emptied before it is replaced, so other holders of it see it
        // cleared, and passing the list already stored leaves it empty.
        if (_newsListAtAppStart != null)
        {
            _newsListAtAppStart.clear();
        }
        _newsListAtAppStart = newsList;
    }

    /**
     * Null and empty lists both count as not loaded.
     */
    public static boolean IsNewsListAtAppStartLoaded()
    {
        if (_newsListAtAppStart == null || _newsListAtAppStart.isEmpty())
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * A missing package name turns the checked exception into a RuntimeException instead of
     * returning a default version.
     */
    public static int GetAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Web IDs 1 to 6 map to the newsletter dailies, with 5 and 6 going to FX and US, the reverse
     * of their list order; any other value, such as the default -1 of DailyEnumValue, returns
     * null, so the video entry has no web ID.
     */
    public static DailyNewsletter GetDailyByWebId(int dailyEnumValue)
    {
        DailyNewsletter newsletter = null;
        switch (dailyEnumValue)
        {
            case 1:
                newsletter = GetDailyDax();
                break;
            case 2:
                newsletter = GetDailyShare();
                break;
            case 3:
                newsletter = GetDailyOil();
                break;
            case 4:
                newsletter = GetDailyMetal();
                break;
            case 5:
                newsletter = GetDailyFx();
                break;
            case 6:
                newsletter = GetDailyUs();
                break;
            default:
                break;
        }

        return newsletter;
    }

}
