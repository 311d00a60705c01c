/*
 * Stores and reads the app's settings and small pieces of state as key/value entries in one
 * private SharedPreferences file named "TradersBox". Typed getters and setters at the bottom of
 * the class do the storage work, and the feature methods build keys on top of them. Overloads that
 * take an Activity go through DictionaryStorage; overloads that take a Context use
 * SharedPreferences directly. Because Java picks the most specific overload, a caller whose
 * argument is typed as Activity reaches the DictionaryStorage path. Lists are packed into single
 * strings with ',' or '#' separators and split again when read.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import Smarthouse.Mobile.AndroidCore.Persistence.DictionaryStorage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;

public class DictionaryStorageHelper
{
    /**
     * Every key in this class lives in this one file, so a key name must not be reused for two
     * settings of different types.
     */
    private static final String _SHARED_PREFERENCES_NAME = "TradersBox";

    private static final String _LIST_STYLE_KEY = "LIST_STYLE_KEY";
    private static final String _DISCLAIMER_ACCEPTED_KEY = "DisclaimerAccepted";
    private static final String _NEW_DISCLAIMER_ACCEPTED_KEY = "NewDisclaimerAccepted";
    private static final String _INTRO_THEME_SELECTED_KEY = "INTRO_THEME_SELECTED_KEY";
    private static final String _USE_OWN_WATCHLIST_KEY = "USE_OWN_WATCHLIST_KEY";
    private static final String _DEFAULT_BROKER_KEY = "DefaultBroker";
    private static final String _DO_NOT_ASK_AGAIN_KEY = "DoNotAskAgain";
    /**
     * Combined with a DailyEnum's string form, giving one last-read entry per daily type.
     */
    private static final String _DAILY_LAST_READ_TIME_KEY_PREFIX = "DailyLastReadTime";
    private static final String _IS_STANDBY_DEACTIVATED_KEY = "IS_STANDBY_DEACTIVATED";
    private static final String _IS_FIRST_USE_AFTER_INTRO_KEY = "IS_FIRST_USE_AFTER_INTRO_KEY";
    private static final String _IS_PRODUCT_SEARCH_TUTORIAL_SHOWN_KEY = "IS_PRODUCT_SEARCH_TUTORIAL_SHOWN";
    private static final String _PUSH_WHOLE_LINE_SETTING_KEY = "PUSH_WHOLE_LINE_SETTING_KEY";
    private static final String _NO_OHLC_INSTRUMENTS_KEY = "NoOhlcInstruments";

    /**
     * Day and month only; GetHolidays appends the current year when it builds the default list.
     */
    private static final String[] _defaultHolidayDays = new String[]
    {
        "24.12.",
		"25.12.",
		"26.12.",
		"31.12."
    };

    private static final String _defaultPdiStartTime = "09:00";
    private static final String _defaultPdiEndTime = "20:00";

    /**
     * Shared empty result returned by GetRealtimeUnderlyingOverviewIDs when nothing is stored, so
     * callers get an empty array rather than null.
     */
    private static final String[] _DEFAULT_UNDERLYING_OVERVIEW_IDS = new String[0];

    /**
     * Lazily filled cache of the default holidays with the year appended; it stays null until
     * GetHolidays first falls back to the defaults.
     */
    private static ArrayList<String> _defaultHolidays = null;

    public static void AddLastSearchParameters(Context context, String jsonString)
    {
        SetStringValue(context, "LastSearchParameters", jsonString);
    }

    public static String GetLastSearchParameters(Context context)
    {
        return GetStringValue(context, "LastSearchParameters");
    }

    public static void AddLastSearchUnderlyingID(Context context, long newId)
    {
        // Besides storing the single latest id, this also pushes the id onto the most-recent list
        // kept under "LastSearchedUnderlyingIDs".
        SetLongValue(context, "LastSearchUnderlyingID", newId);
        AddLastSearchedUnderlyingIDs(context, newId);
    }

    /**
     * Returns the stored id, or -1 when the key is missing or the context is null.
     */
    public static long GetLastSearchUnderlyingID(Context activity)
    {
        long returnlong = -1;
        try
        {
            // SharedPreferences.getLong throws ClassCastException when the key holds a value of
            // another type, such as a string, which sends control to the fallback below.
            returnlong = GetLongValue(activity, "LastSearchUnderlyingID", -1);
        }
        catch (Exception exc)
        {
            // The fallback reads the value as a string, parses it and rewrites it as a long, so
            // later calls succeed through getLong. This call still returns -1, and a failed parse
            // is swallowed.
            try
            {
                String idString;
                Long newLong;
                idString = GetStringValue(activity, "LastSearchUnderlyingID");
                if (!StringHelper.StringIsNullOrEmpty(idString))
                {
                    newLong = Long.parseLong(idString);
                    if (newLong != null) SetLongValue(activity,"LastSearchUnderlyingID", newLong);
                }
            }
            catch (Exception exc2)
            {
                // Safe to ignore. It's just a fall back routine
            }
        }
        return returnlong;
    }

    /**
     * Returns the comma-separated most-recent list, newest first, or null when it has never been
     * written.
     */
    public static String GetLastSearchedUnderlyingIDs(Context activity)
    {
        return GetStringValue(activity, "LastSearchedUnderlyingIDs");
    }

    public static void AddLastSearchedUnderlyingIDs(Context activity, long newValue)
    {
        // A null activity, or an id equal to 73369, leaves the list untouched.
        if(activity == null || newValue == 73369)
        {
            return;
        }

        SharedPreferences ds = activity.getSharedPreferences(_SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);

        // The list holds at most five ids, newest first, without duplicates.
        if (ds.contains("LastSearchedUnderlyingIDs"))
        {
            String underlyings = ds.getString("LastSearchedUnderlyingIDs", "");
            ArrayList<String> splitArray = new ArrayList<String>(Arrays.asList(underlyings.split(",")));
            // A repeated id is taken out and re-added at the front. For example, adding 9 to
            // "3,7,9,1,5" gives "9,3,7,1,5".
            if(splitArray.contains(newValue + ""))
            {
                splitArray.remove(newValue + "");
            }
            else if(splitArray.size() == 5)
            {
                // The list is full and the id is new, so the oldest entry at the end is dropped.
                // For example, adding 4 to "3,7,9,1,5" gives "4,3,7,9,1".
                splitArray.remove(splitArray.size() - 1);
            }

            splitArray.add(0, newValue + "");
            // The string is rebuilt by joining with ',' in list order, so the first element
            // carries no leading separator.
            StringBuilder newString = new StringBuilder(splitArray.get(0));
            for(int i = 1; i < splitArray.size(); i++)
            {

                    newString.append(",");
                    newString.append(splitArray.get(i));

            }
            ds.edit().putString("LastSearchedUnderlyingIDs", newString.toString()).apply();
        }
        else
        {
            // On the first call the list is just the single id.
            ds.edit().putString("LastSearchedUnderlyingIDs", newValue + "").apply();
        }
    }

    public static GregorianCalendar GetLastDataUpdateTime(Context activity, int dataTypeID)
    {
        GregorianCalendar returndate = null;
        // dataTypeID indexes the key table directly; a value outside its bounds throws
        // ArrayIndexOutOfBoundsException.
        String keyName = TradersBoxEnumAndConstant.DATA_TYPE_KEYS[dataTypeID];
        String dateTimeString = "";

        dateTimeString = GetStringValue(activity, keyName);

        if (!StringHelper.StringIsNullOrEmpty(dateTimeString))
        {
            // The stored text is in the format DateHelper.ToGermanDateTimeString writes in
            // SetLastDataUpdateTime; a missing or empty value yields null.
            returndate = DateHelper.FromGermanDateTimeString(dateTimeString);
        }

        return returndate;
    }

    public static void SetLastDataUpdateTime(Context activity, GregorianCalendar date, int dataTypeID)
    {
        String dateString = "";
        String keyName = TradersBoxEnumAndConstant.DATA_TYPE_KEYS[dataTypeID];

        dateString = DateHelper.ToGermanDateTimeString(date);

        SetStringValue(activity, keyName, dateString);
    }

    public static String GetUnderlyingsVersion(Context activity)
    {
        return GetStringValue(activity, "UnderlyingVersion");
    }

    public static void SetUnderlyingsVersion(Context activity, String version)
    {
        SetStringValue(activity, "UnderlyingVersion", version);
    }

    /**
     * Splits the comma-separated "tab_overview" value and drops repeated ids, keeping the first
     * occurrence in its position. For example, "5,3,5,8" becomes ["5","3","8"].
     */
    public static String[] GetRealtimeUnderlyingOverviewIDs(Context activity)
    {
        String[] retVal;
        String underlyingOverviewList = GetRealtimeUnderlyingOverview(activity);
        if (!StringHelper.StringIsNullOrEmpty(underlyingOverviewList))
        {
            String[] splitArray = underlyingOverviewList.split(",");
            ArrayList<String> arrayList = new ArrayList<String>();
            for (int i = 0; i < splitArray.length; i++)
            {
                // Check for double ids
                if (!arrayList.contains(splitArray[i])) arrayList.add(splitArray[i]);
            }
            retVal = arrayList.toArray(new String[0]);
        }
        else
            retVal = _DEFAULT_UNDERLYING_OVERVIEW_IDS;

        return retVal;
    }

    public static String GetRealtimeUnderlyingOverview(Context activity)
    {
        return GetStringValue(activity, "tab_overview");
    }

    public static void SaveRealtimeUnderlyingOverviews(Context activity, String underlyingOverview)
    {
        SetStringValue(activity, "tab_overview", underlyingOverview);
    }

    /**
     * chainId is used as the raw key. A null array is ignored, so the previously stored array
     * stays in place.
     */
    public static void SaveRealtimeTabJSONArray(Context activity, JSONArray tabIdArray, String chainId)
    {
        if (tabIdArray != null)
        {
            SetStringValue(activity, chainId, tabIdArray.toString());
        }
    }

    public static JSONArray GetRealtimeTabJSONArray(Context activity, String chainId)
    {
        JSONArray retVal = null;
        String jsonString = GetStringValue(activity, chainId);
        if (!StringHelper.StringIsNullOrEmpty(jsonString))
        {
            try
            {
                // Returns null when nothing is stored under chainId or when the stored text is not
                // a valid JSON array.
                retVal = new JSONArray(jsonString);
            }
            catch (JSONException e) { /* Parsing String has failed, return null instead */ }
        }
        return retVal;
    }

    public static void SaveDisclaimerAccepted(Context context)
    {
        SetDisclaimerAccepted(context, true);
    }

    public static void SetDisclaimerAccepted(Context context, boolean disclaimerAccepted)
    {
        SetBooleanValue(context, _DISCLAIMER_ACCEPTED_KEY, disclaimerAccepted);
    }

    public static boolean GetDisclaimerAccepted(Context context)
    {
        return GetBooleanValue(context, _DISCLAIMER_ACCEPTED_KEY);
    }

    public static void SaveRatingState(Activity activity, TradersBoxEnumAndConstant.RatingState ratingState)
    {
        // Stores the enum constant's name, which GetRatingState turns back with valueOf.
        SetStringValue(activity, "RatingState", ratingState.toString());
    }

    public static TradersBoxEnumAndConstant.RatingState GetRatingState(Activity activity)
    {
        TradersBoxEnumAndConstant.RatingState retRatingState;
        String ratingStateString = GetStringValue(activity, "RatingState");
        if (!StringHelper.StringIsNullOrEmpty(ratingStateString))
        {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // constant; a missing value defaults to Later.
            retRatingState = TradersBoxEnumAndConstant.RatingState.valueOf(ratingStateString);
        }
        else
        {
            retRatingState = TradersBoxEnumAndConstant.RatingState.Later;
        }
        return retRatingState;
    }

    /**
     * Counts app starts as a float; the first call stores and returns 1. A null activity returns 0
     * and writes nothing.
     */
    public static float IncreaseAppStartCount(Activity activity)
    {
        if (activity == null) return 0;
        float newCount = 0;
        DictionaryStorage ds = new DictionaryStorage(activity, _SHARED_PREFERENCES_NAME);
        if (ds.ContainsKey("AppStartCount")) newCount = ds.GetFloat("AppStartCount");
        newCount += 1;
        // Autosave is switched on before the write so that SetFloat persists the value.
        ds.SetAutosave(true);
        ds.SetFloat("AppStartCount", newCount);

        return newCount;
    }

    public static String GetPdiStartTime(Context activity)
    {
        // Falls back to "09:00" when the key is missing or the context is null.
        return GetStringValue(activity, "PdiStartTime", _defaultPdiStartTime);
    }

    public static void SetPdiStartTime(Context activity, String pdiStartTime)
    {
        // Null or empty input is ignored, so these setters can never clear a stored time.
        if (!StringHelper.StringIsNullOrEmpty(pdiStartTime)) SetStringValue(activity, "PdiStartTime", pdiStartTime);
    }

    public static String GetPdiEndTime(Context activity)
    {
        return GetStringValue(activity, "PdiEndTime", _defaultPdiEndTime);
    }

    public static void SetPdiEndTime(Context activity, String pdiEndTime)
    {
        if (!StringHelper.StringIsNullOrEmpty(pdiEndTime)) SetStringValue(activity, "PdiEndTime", pdiEndTime);
    }

    /**
     * Stored holidays are '#'-separated. For example, "24.12.2024#25.12.2024" yields two entries,
     * and each call builds a new list.
     */
    public static ArrayList<String> GetHolidays(Context activity)
    {
        String holidaysString = GetStringValue(activity, "Holidays");
        ArrayList<String> retVal = null;
        if (!StringHelper.StringIsNullOrEmpty(holidaysString))
        {
            retVal = new ArrayList<String>();
            for (String day : holidaysString.split("#")) retVal.add(day);
        }
        else
        {
            // The defaults are built once per process and cached in a static field. The year comes
            // from UTC time at the first call and is appended to each day, so "24.12." becomes
            // "24.12.2025" in 2025. Callers receive the cached list itself.
            if (_defaultHolidays == null)
            {
                _defaultHolidays = new ArrayList<String>();
                GregorianCalendar cal = DateHelper.GetCurrentTime("UTC");
                for (String day : _defaultHolidayDays) _defaultHolidays.add(day + cal.get(Calendar.YEAR));
            }
            retVal = _defaultHolidays;
        }
        return retVal;
    }

    public static void SetHolidays(Context activity, String holidays)
    {
        // As with the time setters, an empty or null value does not overwrite the stored holidays.
        if (!StringHelper.StringIsNullOrEmpty(holidays)) SetStringValue(activity, "Holidays", holidays);
    }

    /**
     * Unlike GetHolidays there is no default: an unset or empty value returns null.
     */
    public static ArrayList<String> GetWatchlistPdiProducts(Context activity)
    {
        String watchlistPdiProductsString = GetStringValue(activity, "WatchlistPdiProducts");
        ArrayList<String> retVal = null;
        if (!StringHelper.StringIsNullOrEmpty(watchlistPdiProductsString))
        {
            retVal = new ArrayList<String>();
            for (String day : watchlistPdiProductsString.split("#")) retVal.add(day);
        }
        return retVal;
    }

    public static void AddWatchlistPdiProduct(Context activity, String isin)
    {
        // Entries are stored in lower case so that adding and removing match regardless of the
        // caller's casing; a null isin throws NullPointerException here.
        isin = isin.toLowerCase();
        String watchlistPdiProductsString = GetStringValue(activity, "WatchlistPdiProducts");
        // The presence test is a substring check on the whole '#'-joined string. A new entry is
        // the whole value when the list is empty and is otherwise appended after a '#'.
        if (watchlistPdiProductsString == null || !watchlistPdiProductsString.contains(isin))
        {
            watchlistPdiProductsString = StringHelper.StringIsNullOrEmpty(watchlistPdiProductsString) ? isin : watchlistPdiProductsString + "#" + isin;
            SetStringValue(activity, "WatchlistPdiProducts", watchlistPdiProductsString);
        }
    }

    public static void RemoveWatchlistPdiProduct(Context activity, String isin)
    {
        isin = isin.toLowerCase();
        String watchlistPdiProductsString = GetStringValue(activity, "WatchlistPdiProducts");
        if (watchlistPdiProductsString != null && watchlistPdiProductsString.contains(isin))
        {
            // The separator is removed together with the entry. For "a#b#c", removing b matches
            // "#b" and gives "a#c"; removing a matches only "a#" and gives "b#c"; a single "a"
            // becomes "".
            if (watchlistPdiProductsString.contains("#" + isin))
            {
                watchlistPdiProductsString = watchlistPdiProductsString.replace("#" + isin, "");
            }
            else if (watchlistPdiProductsString.contains(isin + "#"))
            {
                watchlistPdiProductsString = watchlistPdiProductsString.replace(isin + "#", "");
            }
            else
            {
                watchlistPdiProductsString = watchlistPdiProductsString.replace(isin, "");
            }
            // An emptied list is stored as "" rather than removed, and GetWatchlistPdiProducts
            // reports it as null.
            SetStringValue(activity, "WatchlistPdiProducts", watchlistPdiProductsString);
        }
    }

    /**
     * In the Activity-typed accessors, a missing key or a null activity yields "" here, while the
     * Context overload returns null.
     */
    public static String GetStringValue(Activity activity, String key) {
        String retVal;
        if(activity == null) retVal = "";
        else {
            DictionaryStorage ds = new DictionaryStorage(activity, _SHARED_PREFERENCES_NAME);
            retVal = ds.ContainsKey(key) ? ds.GetString(key) : "";
        }
        return retVal;
    }

    public static void SetStringValue(Activity activity, String key, String value) {
        if(activity != null) {
            DictionaryStorage ds = new DictionaryStorage(activity, _SHARED_PREFERENCES_NAME);
            // Autosave is enabled before each write so that the value is persisted without a
            // separate save call; the same pattern repeats in the other Activity setters.
            ds.SetAutosave(true);
            ds.SetString(key, value);
        }
    }

    /**
     * Reached only when the argument's static type is Activity; a missing key reads as false.
     */
    public static boolean GetBooleanValue(Activity activity, String key) {
        return GetBooleanValue(activity, key, false);
    }

    /**
     * When the key is missing or the activity is null, the result is defaultValue, which may be null.
     */
    public static Boolean GetBooleanValue(Activity activity, String key, Boolean defaultValue) {
        Boolean retVal;
        if(activity == null) retVal = defaultValue;
        else {
            DictionaryStorage ds = new DictionaryStorage(activity, _SHARED_PREFERENCES_NAME);
            retVal = ds.ContainsKey(key) ? Boolean.valueOf(ds.GetBoolean(key)) : defaultValue;
        }
        return retVal;
    }

    public static void SetBooleanValue(Activity activity, String key, boolean value) {
        if(activity != null) {
            DictionaryStorage ds = new DictionaryStorage(activity, _SHARED_PREFERENCES_NAME);
            ds.SetAutosave(true);
            ds.SetBoolean(key, value);
        }
    }

    /**
     * Returns 0 for a missing key or a null activity. It is private, so only callers in this
     * class, such as GetGcmAppVersion, use it.
     */
    private static int GetIntValue(Activity activity, String key) {
        int retVal = 0;
        if(activity != null) {
            DictionaryStorage ds = new DictionaryStorage(activity, _SHARED_PREFERENCES_NAME);
            if (ds.ContainsKey(key)) retVal = ds.GetInt(key);
        }
        return retVal;
    }

    private static void SetIntValue(Activity activity, String key, int value) {
        if(activity != null) {
            DictionaryStorage ds = new DictionaryStorage(activity, _SHARED_PREFERENCES_NAME);
            ds.SetAutosave(true);
            ds.SetInt(key, value);
        }
    }

    private static final String _DATA_BASE_VERSION_KEY = "DatabaseVersion";

    public static int GetDatabaseVersion(Context context)
    {
        // A missing version reads as 0.
        return GetIntValue(context, _DATA_BASE_VERSION_KEY, 0);
    }

    public static void SetDatabaseVersion(Context context, int newDatabaseVersion)
    {
        SetIntValue(context, _DATA_BASE_VERSION_KEY, newDatabaseVersion);
    }

    public static String GetDefaultBroker(Context context)
    {
        return GetStringValue(context, _DEFAULT_BROKER_KEY);
    }

    public static void SetDefaultBroker(Context context, String newValue)
    {
        SetStringValue(context, _DEFAULT_BROKER_KEY, newValue);
    }

    public static boolean GetBrokerDoNotAsk(Context context)
    {
        return GetBooleanValue(context, _DO_NOT_ASK_AGAIN_KEY);
    }

    public static void SetBrokerDoNotAsk(Context context, boolean newValue)
    {
        SetBooleanValue(context, _DO_NOT_ASK_AGAIN_KEY, newValue);
    }

    public static boolean IsTutorialShown(Context context)
    {
        return GetBooleanValue(context, _IS_PRODUCT_SEARCH_TUTORIAL_SHOWN_KEY);
    }

    public static void SetIsTutorialShown(Context context, boolean newValue)
    {
        SetBooleanValue(context, _IS_PRODUCT_SEARCH_TUTORIAL_SHOWN_KEY, newValue);
    }

    public static GregorianCalendar GetLastDailyReadTime(Context context, DailyEnum dailyType)
    {
        GregorianCalendar retVal = null;
        // The key is the prefix followed by the DailyEnum's toString(), so each daily type keeps
        // its own timestamp; null is returned when none is stored.
        String isoDateTimeString = GetStringValue(context, _DAILY_LAST_READ_TIME_KEY_PREFIX +
                dailyType);
        if (!StringHelper.StringIsNullOrEmpty(isoDateTimeString))
        {
            retVal = DateHelper.FromGermanDateTimeString(isoDateTimeString);
        }
        return retVal;
    }

    public static void SetLastDailyReadTime(Context context, DailyEnum dailyType, GregorianCalendar newDate)
    {
        // The time is saved in the same text format that GetLastDailyReadTime parses back.
        String isoDateTimeString = DateHelper.ToGermanDateTimeString(newDate);
        SetStringValue(context, _DAILY_LAST_READ_TIME_KEY_PREFIX +
                dailyType, isoDateTimeString);
    }

    public static boolean IsStandbyDeactivated(Context context)
    {
        return GetBooleanValue(context, _IS_STANDBY_DEACTIVATED_KEY);
    }

    public static void SetStandbyDeactivated(Context context, boolean value)
    {
        SetBooleanValue(context, _IS_STANDBY_DEACTIVATED_KEY, value);
    }

    public static Boolean GetUseOwnWatchlist(Activity activity)
    {
        // The default is null, so callers can tell a setting that was never written apart from an
        // explicit false.
        return GetBooleanValue(activity, _USE_OWN_WATCHLIST_KEY, null);
    }

    // GCM data

    private static final String _GCM_REGISTRATION_ID_KEY = "GcmRegistrationId";
    private static final String _GCM_APP_VERSION_KEY = "GcmAppVersion";
    private static final String _NEWSLETTER_SUBSCRIPTION_KEY_PREFIX = "NewsletterSubscription_";

    public static int GetGcmAppVersion(Activity activity)
    {
        return GetIntValue(activity, _GCM_APP_VERSION_KEY);
    }

    public static void SaveGcmAppVersion(Context context, int appVersion)
    {
        SetIntValue(context, _GCM_APP_VERSION_KEY, appVersion);
    }

    public static String GetGcmRegistrationId(Context context)
    {
        return GetStringValue(context, _GCM_REGISTRATION_ID_KEY);
    }

    public static void SaveGcmRegistrationId(Context context, String registrationId)
    {
        SetStringValue(context, _GCM_REGISTRATION_ID_KEY, registrationId);
    }

    public static boolean GetNewsletterIsSubscribed(Context context, DailyEnum notificationType)
    {
        // The enum overloads delegate with toString(), so the DailyEnum and String forms read and
        // write the same keys.
        return GetNewsletterIsSubscribed(context, notificationType.toString());
    }
    public static boolean GetNewsletterIsSubscribed(Context context, String notificationType)
    {
        return GetBooleanValue(context, _NEWSLETTER_SUBSCRIPTION_KEY_PREFIX + notificationType);
    }

    public static void SaveNewsletterIsSubscribed(
            Context context, DailyEnum notificationType, boolean isSubscribed)
    {
        SaveNewsletterIsSubscribed(context, notificationType.toString(), isSubscribed);
    }
    public static void SaveNewsletterIsSubscribed(
            Context context, String notificationType, boolean isSubscribed)
    {
        String keyName = _NEWSLETTER_SUBSCRIPTION_KEY_PREFIX + notificationType;
        SetBooleanValue(context, keyName, isSubscribed);
    }



    public static String GetStringValue(Context context, String key) {
        // With no default, a missing key or a null context returns null.
        return GetStringValue(context, key, null);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(_SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
    }

    public static String GetStringValue(Context context, String key, String def) {
        if(context != null) {
            SharedPreferences ds = getSharedPreferences(context);
            // getString throws ClassCastException if the key holds a non-string value.
            return ds.getString(key, def);
        } else {
            return def;
        }
    }

    public static void SetStringValue(Context context, String key, String value) {
        if(context != null) {
            SharedPreferences ds = getSharedPreferences(context);
            // Passing null deletes the key, so later reads return the caller's default.
            if(value == null) {
                ds.edit().remove(key).apply();
            } else {
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so a read straight after this call already sees the value.
                ds.edit().putString(key, value).apply();
            }
        }
    }

    public static boolean GetBooleanValue(Context context, String key) {
        if(context != null) {
            SharedPreferences ds = getSharedPreferences(context);
            // A missing key or a null context reads as false.
            return ds.getBoolean(key, false);
        } else {
            return false;
        }
    }

    public static void SetBooleanValue(Context context, String key, boolean value) {
        if(context != null) {
            SharedPreferences ds = getSharedPreferences(context);
            ds.edit().putBoolean(key, value).apply();
        }
    }

    public static long GetLongValue(Context context, String key) {
        // A missing key reads as 0.
        return GetLongValue(context, key, 0);
    }

    public static long GetLongValue(Context context, String key, long def) {
        if(context != null) {
            SharedPreferences ds = getSharedPreferences(context);
            return ds.getLong(key, def);
        } else {
            return def;
        }
    }

    public static void SetLongValue(Context context, String key, long value) {
        if(context != null) {
            SharedPreferences ds = getSharedPreferences(context);
            ds.edit().putLong(key, value).apply();
        }
    }

    public static void SetIntValue(Context context, String key, int value) {
        if(context != null) {
            SharedPreferences ds = getSharedPreferences(context);
            // This public overload is chosen for any argument typed as Context, such as in
            // SetDatabaseVersion and SaveGcmAppVersion.
            ds.edit().putInt(key, value).apply();
        }
    }

    public static int GetIntValue(Context context, String key, int def) {
        if(context != null) {
            SharedPreferences ds = getSharedPreferences(context);
            return ds.getInt(key, def);
        } else {
            return def;
        }
    }

    public static boolean IsFirstUseAfterIntro(Context context)
    {
        return GetBooleanValue(context, _IS_FIRST_USE_AFTER_INTRO_KEY);
    }

    public static void SetIsFirstUseAfterIntro(Context context,boolean isFirstUse)
    {
        SetBooleanValue(context, _IS_FIRST_USE_AFTER_INTRO_KEY, isFirstUse);
    }

    public static boolean GetIntroThemeSelected(Activity activity)
    {
        return GetBooleanValue(activity, _INTRO_THEME_SELECTED_KEY);
    }

    public static void SetIntroThemeSelected(Activity activity)
    {
        SetBooleanValue(activity, _INTRO_THEME_SELECTED_KEY, true);
    }

    public static ListStyle GetListStyle(Context context)
    {
        ListStyle retVal = null;
        String enumString = GetStringValue(context, _LIST_STYLE_KEY);
        // A missing or empty value defaults to ListStyle.Small.
        if (StringHelper.StringIsNullOrEmpty(enumString))
        {
            retVal = ListStyle.Small;
        }
        else
        {
            // valueOf throws IllegalArgumentException if the stored text is not a constant name;
            // SetListStyle writes toString(), which must match those names.
            retVal = ListStyle.valueOf(enumString);
        }
        return retVal;
    }

    public static void SetListStyle(Context context, ListStyle listStyle)
    {
        SetStringValue(context, _LIST_STYLE_KEY, listStyle.toString());
    }

    public static boolean GetPushWholeLineSetting(Context context)
    {
        return GetBooleanValue(context,_PUSH_WHOLE_LINE_SETTING_KEY);
    }

    public static void SetPushWholeLineSetting(Context context,boolean value)
    {
        SetBooleanValue(context,_PUSH_WHOLE_LINE_SETTING_KEY,value);
    }

    public static void SetNoOhlcInstruments(Context context,String newValue)
    {
        SetStringValue(context,_NO_OHLC_INSTRUMENTS_KEY,newValue);
    }

    public static String GetNoOhlcInstruments(Context context)
    {
        return GetStringValue(context,_NO_OHLC_INSTRUMENTS_KEY);
    }

    public static void SetNewDisclaimerAccepted(Context context, boolean profiProductDisclaimerAccepted)
    {
        SetBooleanValue(context, _NEW_DISCLAIMER_ACCEPTED_KEY, profiProductDisclaimerAccepted);
    }

    public static boolean GetNewDisclaimerAccepted(Context context)
    {
        return GetBooleanValue(context, _NEW_DISCLAIMER_ACCEPTED_KEY);
    }

    private final static String _HIGH_RESOLUTION_CHART_KEY = "HighResolutionChart";

    public static boolean IsHighResolutionChart(Context context)
    {
        return GetBooleanValue(context, _HIGH_RESOLUTION_CHART_KEY);
    }

    public static void SetIsHighResolutionChart(Context context, boolean highResolutionEnabled)
    {
        SetBooleanValue(context, _HIGH_RESOLUTION_CHART_KEY, highResolutionEnabled);
    }

    public static void SaveAccountName(Context context, String accountName) {
        SetStringValue(context, "AccountName", accountName);
    }

    public static String GetAccountName(Context context, String accountName) {
        // Returns the stored account name, or null when none has been saved.
        return GetStringValue(context, "AccountName");
    }

    public static String GetLastDaxVideoId(Context context) {
        // Returns null when no video id has been saved.
        return GetStringValue(context, "LastDaxVideoId");
    }

    public static void SaveLastDaxVideoId(Context context, String videoId) {
        SetStringValue(context, "LastDaxVideoId", videoId);
    }
}
