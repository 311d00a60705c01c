/*
 * Builds request managers for derivative searches and decides whether a product can be traded now,
 * using a holiday list and a daily trading window read from stored dictionary data. The holidays
 * and window bounds are loaded lazily into static fields and kept for the life of the process, so
 * later changes in storage are not seen by IsTradingTime. IsTradingTime feeds ProductTradeable.
 * GetNextTradingTimeChangedInterval instead rereads start and end on every call to compute the
 * delay until the next window boundary.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import android.content.Context;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DerivativeRequestManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class DerivativeDataManager {

    /**
     * Search type codes switched on in CreateDerivativeRequestManager and passed unchanged to
     * DerivativeRequestManager.
     */
    public static final int PRODUCT_SEARCH = 1;
    public static final int SINGLE_PRODUCT = 2;
    public static final int WATCHLIST = 3;
    public static final int PRODUCT_SEARCH_MATURITY = 4;

    /**
     * Shared across callers; every PRODUCT_SEARCH request overwrites it, so a value set through
     * the setter lasts only until the next such search.
     */
    private static boolean _isSearchForUnderlyingPrice = true;
    /**
     * Window bounds parsed once from storage and compared to the current time through
     * DateHelper.CompareTimeOnly; null means not yet loaded.
     */
    private static GregorianCalendar _pdiStartTime;
    private static GregorianCalendar _pdiEndTime;
    /**
     * Holiday dates in the string form produced by DateHelper.GetDateAsGermanString; null means
     * not loaded yet or not available.
     */
    private static ArrayList<String> _holidays;

    public static boolean GetIsSearchForUnderlyingPrice() {
        return _isSearchForUnderlyingPrice;
    }

    public static void SetIsSearchForUnderlyingPrice(boolean isSearchForUnderlyingPrice) {
        _isSearchForUnderlyingPrice = isSearchForUnderlyingPrice;
    }

    /**
     * Only WATCHLIST sets numOfIds; every other type passes 0. For PRODUCT_SEARCH, the presence of
     * a "leo" key turns the underlying-price flag off, and its absence turns it on.
     */
    public static DerivativeRequestManager CreateDerivativeRequestManager(int searchType, LinkedHashMap<String, String> searchParameter) {

        int numOfIds = 0;
        switch (searchType) {
            case PRODUCT_SEARCH:
                if (searchParameter.containsKey("leo")) {
                    _isSearchForUnderlyingPrice = false;
                } else {
                    _isSearchForUnderlyingPrice = true;
                }

                break;
            case SINGLE_PRODUCT:
                break;
            case WATCHLIST:
                // Key priority is isins, then wkns, then ids. If none is present, ids stays empty
                // and the split below still yields one element, so numOfIds becomes 1.
                String ids = "";
                if (searchParameter.containsKey("isins")){
                    ids = searchParameter.get("isins");
                }else if(searchParameter.containsKey("wkns")){
                    ids = searchParameter.get("wkns");
                }else if (searchParameter.containsKey("ids")){
                    ids = searchParameter.get("ids");
                }

                // For example, "A,B,C" counts as 3. Trailing empty parts are dropped by split, so
                // "A,B," counts as 2.
                numOfIds = ids.split(",").length;
                break;
            case PRODUCT_SEARCH_MATURITY:
                break;
        }

        // Entries are appended in the map's insertion order, each prefixed with "&". For example,
        // {isins=A,B; lang=de} becomes "&isins=A,B&lang=de".
        StringBuilder parameter = new StringBuilder();
        for (Map.Entry<String, String> entry : searchParameter.entrySet()){
            parameter.append("&" + entry.getKey()  + "=" + entry.getValue());
        }

        return new DerivativeRequestManager(searchType, parameter.toString(), numOfIds);
    }

    /**
     * Evaluates the trading window once, then applies the per-product rule in the overload below.
     */
    public static boolean ProductTradeable(Context context, Derivative product) {
        boolean tradingTime = IsTradingTime(context);
        return ProductTradeable(product, tradingTime);
    }

    /**
     * A null product gives false. A non-PDI product gives true whatever the time. A PDI product
     * returns the tradingTime argument unchanged.
     */
    public static boolean ProductTradeable(Derivative product, boolean tradingTime) {

        // Non-PDI products are always tradeable, PDI products only during trading time
        if (product == null) {
            tradingTime = false;
        } else if (!product.IsPdiProduct()) {
            tradingTime = true;
        }

        return tradingTime;
    }

    /**
     * Current time is taken in UTC. A holiday match wins over the window check, so a holiday is
     * closed even inside the window.
     */
    public static boolean IsTradingTime(Context context){
        boolean isTradingTime = false;
        GregorianCalendar currentTime = DateHelper.GetCurrentTime("UTC");

        String dateNow = DateHelper.GetDateAsGermanString(currentTime);
        // Loaded only once. If the helper returns null, the field stays null and loading is tried
        // again on the next call.
        if (_holidays == null){
            _holidays = DictionaryStorageHelper.GetHolidays(context);
        }
        // CompareTimeOnly giving -1 (before start) or 1 (after end) means closed, so a time
        // exactly equal to either bound still counts as open.
        if (_holidays != null && _holidays.contains(dateNow)) {
            isTradingTime = false;
        } else if ((DateHelper.CompareTimeOnly(currentTime, GetPdiStartTime(context)) == -1) ||
                (DateHelper.CompareTimeOnly(currentTime, GetPdiEndTime(context)) == 1)) {
            isTradingTime = false;
        }else{
            isTradingTime = true;
        }

        return isTradingTime;
    }

    /**
     * Parsed on first use and cached, unlike GetNextTradingTimeChangedInterval, which parses the
     * stored value on every call.
     */
    private static GregorianCalendar GetPdiStartTime(Context context){

        if (_pdiStartTime == null){
            _pdiStartTime = DateHelper.ParseGermanTime(DictionaryStorageHelper.GetPdiStartTime(context));
        }

        return _pdiStartTime;
    }

    /**
     * Same lazy caching as the start time; a failed or null parse leaves the field null and is
     * retried next time.
     */
    private static GregorianCalendar GetPdiEndTime(Context context){

        if (_pdiEndTime == null){
            _pdiEndTime = DateHelper.ParseGermanTime(DictionaryStorageHelper.GetPdiEndTime(context));
        }

        return  _pdiEndTime;
    }

    /**
     * Returns milliseconds until the next boundary plus 5 seconds. The target is the start if now
     * is before it, otherwise the end if now is before it, otherwise the start on the following
     * day. For example, with start 09:00 on today's date and now 08:00, the result is 3,605,000.
     */
    public static long GetNextTradingTimeChangedInterval(Context context){
        long nextInterval = 0;
        GregorianCalendar currentTime = DateHelper.GetCurrentTime("UTC");

        GregorianCalendar pdiStartTime = DateHelper.ParseGermanTime(DictionaryStorageHelper.GetPdiStartTime(context));
        // The 5-second offset puts the returned moment strictly past the boundary. At exactly the
        // end time, CompareTimeOnly returns 0 and IsTradingTime would still report open.
        pdiStartTime.add(Calendar.SECOND, 5);
        // Moves the start onto today's date when the current time is later, so the before check
        // compares against today's opening.
        SetDateFromAnotherCalendar(pdiStartTime, currentTime);

        if (currentTime.before(pdiStartTime)){
            nextInterval = pdiStartTime.getTime().getTime() - currentTime.getTime().getTime();
        }else {
            GregorianCalendar pdiEndTime = DateHelper.ParseGermanTime(DictionaryStorageHelper.GetPdiEndTime(context));
            pdiEndTime.add(Calendar.SECOND, 5);

            if(currentTime.before(pdiEndTime)){
                nextInterval = pdiEndTime.getTime().getTime() - currentTime.getTime().getTime();
            }else{
                // Rolls the start forward one day, so after closing the delay reaches the next
                // day's opening plus 5 seconds.
                pdiStartTime.add(Calendar.DAY_OF_MONTH, 1);
                nextInterval = pdiStartTime.getTime().getTime()- currentTime.getTime().getTime();
            }
        }

        return nextInterval;
    }

    /**
     * Copies only year, month and day, and only when dateCalendar is later; the time-of-day fields
     * of updateCalendar are kept.
     */
    private static void SetDateFromAnotherCalendar(GregorianCalendar updateCalendar, GregorianCalendar dateCalendar){

        //Set date from dateCalendar to updateCalendar
        if (dateCalendar.after(updateCalendar)) {
            updateCalendar.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
            updateCalendar.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
            updateCalendar.set(Calendar.DAY_OF_MONTH, dateCalendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
