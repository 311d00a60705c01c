/*
 * Downloads the underlying master data and writes it into the local database and key-value
 * storage. The constructor builds the query suffix from the stored data version and optional ids,
 * and GetUrl appends it. ImportFromJson takes one of two paths under the shared database lock. The
 * full path deletes every underlying and reinserts them, and it saves the realtime tab arrays and
 * the new version. The update path only rewrites prices by id. Afterwards, market-session times,
 * holidays and the no-OHLC instrument list are stored. The version kept in DictionaryStorageHelper
 * ties successive imports together.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Common.DateHelper;
import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Activity;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingDisplayType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DatabaseOpenHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.JSONImporterHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.UnderlyingFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnderlyingImporter extends JsonImporter<String, String> {

    private static final String _URL = "https://www.quotes-backend.example/DE/Handler/UnderlyingProvider.ashx?getMinMaxValues=true";
    /**
     * Query suffix appended to _URL, built in the constructor; each part begins with "&" because
     * _URL already has a query string.
     */
    private String _parameters;
    /**
     * Version stored at construction time; ImportFromJson compares it with the response's "v" to
     * choose the full or the update path.
     */
    private String _currentVersion = null;
    private Activity _activity;
    private boolean _ignoreVersion = false;
    /**
     * True when the import is limited to given ids; then the last-update time and the unhandled
     * flag are left untouched after a success.
     */
    private boolean _hasIds = false;

    public UnderlyingImporter(Activity activity, String ids, boolean ignoreVersion) {
        super();
        _activity = activity;
        _currentVersion = DictionaryStorageHelper.GetUnderlyingsVersion(_activity);

        String parameters = "";
        // Example: with stored version "17", ids "5,9" and ignoreVersion false, parameters become
        // "&UnderlyingVersion=17&id=5,9"; with ignoreVersion true, only "&id=5,9".
        if (_currentVersion != null && !ignoreVersion)
            parameters = "&UnderlyingVersion=" + _currentVersion;

        if (!StringHelper.StringIsNullOrEmpty(ids)) {
            _hasIds = true;
            parameters += "&id=" + ids;
        }

        _ignoreVersion = ignoreVersion;

        SetParameters(parameters);

        // GetUrl ignores its argument and reads _parameters, which is why SetParameters must run
        // before this log call.
        Logger.Log(this, GetUrl(parameters));
    }

    public void SetParameters(String parameters) {
        this._parameters = parameters;
    }

    @Override
    public String GetUrl(String input) {
        return _parameters != null && _parameters != "" ? _URL + _parameters : _URL;
    }

    @Override
    protected String ImportFromJson(JSONObject json, String input) {
        // Set the data update time only if new data has arrived
        // Return empty string because there is nothing to return
        boolean successed = false;
        if (json != null) {
            long startedtime = System.currentTimeMillis();
            String version = json.optString("v");

            // If the version is the same as before, the underlyings have to be updated (otherwise insert underlyings!)
            if (_ignoreVersion || (!StringHelper.StringIsNullOrEmpty(version) && !version.equals(_currentVersion))) {
                Logger.Log(this, "start insert underlying");
                JSONObject jsonRealTab = json.optJSONObject("r");
                if (jsonRealTab != null) {
                    // Get all the names (keys of the json object) and then save the JSONArray of every tab
                    JSONArray names = jsonRealTab.names();
                    // names() is null for an object without keys, so the null check also ends the
                    // loop in that case.
                    for (int index = 0; names != null && index < names.length(); index++) {
                        String name = names.optString(index);
                        // "tab_overview" is skipped in any letter case; every other tab array is
                        // saved under its lowercase name.
                        if (!StringHelper.StringIsNullOrEmpty(name) && !name.toLowerCase().equals("tab_overview")) {
                            DictionaryStorageHelper.SaveRealtimeTabJSONArray(_activity, jsonRealTab.optJSONArray(name), name.toLowerCase());
                        }
                    }
                }

                ArrayList<JSONObject> jsonUnderlyings = JSONImporterHelper.GetArrayListOfJSONObject(json, "u");
                if (jsonUnderlyings != null) {
                    // The lock on DatabaseOpenHelper.LockObject keeps other users of the shared
                    // database out while the table is emptied and refilled.
                    synchronized (DatabaseOpenHelper.LockObject) {
                        // SetTransactionSuccessful is reached only after the delete and every
                        // insert have succeeded, and EndTransaction in finally closes the
                        // transaction on every path.
                        UnderlyingDataManager.BeginTransaction(_activity);
                        try {
                            // Delete all from table
                            UnderlyingDataManager.DeletetAllUnderlyings();

                            // Prepare inserthelper and execute in an transaction
                            HashMap<String, Integer> insertHelperValueIndex = UnderlyingDataManager.PrepareInsertHelper();
                            // Store underlyings into the database
                            for (JSONObject jsonUnderlying : jsonUnderlyings) {
                                // Skip if there is no underlying name
                                if (!StringHelper.StringIsNullOrEmpty(jsonUnderlying.optString("n"))) {
                                    Underlying underlying = new Underlying();
                                    underlying.SetID(jsonUnderlying.optInt("i"));
                                    underlying.SetFullName(jsonUnderlying.optString("n"));
                                    underlying.SetRealtimeAdatper(jsonUnderlying.optString("da"));
                                    underlying.SetRealtimeIdentifier(jsonUnderlying.optString("pr"));
                                    underlying.SetRealtimeSchema(jsonUnderlying.optString("f"));
                                    underlying.SetPrice(JSONImporterHelper.GetBigDeicmal(jsonUnderlying, "upp"));
                                    underlying.SetPriceDayClosed(JSONImporterHelper.GetBigDeicmal(jsonUnderlying, "updc"));
                                    // A missing "dt" hands -1 to ParseInt.
                                    underlying.SetDisplayType(UnderlyingDisplayType.ParseInt(jsonUnderlying.optInt("dt", -1)));
                                    underlying.SetImage(jsonUnderlying.optString("img"));
                                    // optDouble gives NaN for a missing or non-numeric value, so
                                    // the ranking is set only when a real number arrived.
                                    double ranking = jsonUnderlying.optDouble("srt");
                                    if (!Double.isNaN(ranking))
                                        underlying.SetRanking(ranking);
                                    underlying.SetRic(jsonUnderlying.optString("r"));
                                    underlying.SetValor(jsonUnderlying.optString("v"));
                                    underlying.SetOlsenIdentifier(jsonUnderlying.optString("oi"));
                                    underlying.SetCurrency(jsonUnderlying.optString("c"));

                                    // Get all min and max values
                                    BigDecimal maxsBigDec = JSONImporterHelper.GetBigDeicmal(jsonUnderlying, "ml");
                                    // A filter is attached only if at least one of "ml", "maxs" or
                                    // "mins" is present; any missing value stays null on it.
                                    BigDecimal mlBigDec = JSONImporterHelper.GetBigDeicmal(jsonUnderlying, "maxs");
                                    BigDecimal minsBigDec = JSONImporterHelper.GetBigDeicmal(jsonUnderlying, "mins");

                                    if (maxsBigDec != null || mlBigDec != null || minsBigDec != null) {
                                        UnderlyingFilter underlyingFilter = new UnderlyingFilter();
                                        underlyingFilter.setMaxLeverage(maxsBigDec != null ? maxsBigDec.doubleValue() : null);
                                        underlyingFilter.setMaxStrike(mlBigDec != null ? mlBigDec.doubleValue() : null);
                                        underlyingFilter.setMinStrike(minsBigDec != null ? minsBigDec.doubleValue() : null);
                                        underlying.setFilter(underlyingFilter);
                                    }

                                    // The number of digits
                                    int digits = 2;
                                    // Defaults to two decimals; for example, dp=4 yields
                                    // "#,##0.0000" and dp=0 yields "#,##0." with no digits after
                                    // the point.
                                    if (jsonUnderlying.has("dp")) {
                                        digits = jsonUnderlying.optInt("dp", digits);
                                    }
                                    String format = "#,##0.";
                                    for (int i = 0; i < digits; i++) {
                                        format += "0";
                                    }
                                    underlying.SetFormat(format);

                                    // Generating keywords from the name
                                    StringBuilder builder = new StringBuilder(" ");
                                    // Example: the name "EUR/USD" with kw "Euro" gives " eur/usd
                                    // eur usd euro"; each separator that is present adds one
                                    // variant with that character replaced by spaces.
                                    String name = underlying.GetFullNameOriginal().toLowerCase();
                                    builder.append(name);

                                    if (name.contains("/"))
                                        builder.append(" " + name.replace('/', ' '));

                                    if (name.contains("-"))
                                        builder.append(" " + name.replace('-', ' '));

                                    if (name.contains("+"))
                                        builder.append(" " + name.replace('+', ' '));

                                    if (name.contains("&"))
                                        builder.append(" " + name.replace('&', ' '));

                                    String jsonKeyword = jsonUnderlying.optString("kw");
                                    if (!StringHelper.StringIsNullOrEmpty(jsonKeyword)) {
                                        builder.append(" " + jsonKeyword.toLowerCase());
                                    }

                                    underlying.SetKeyWords(builder.toString());
                                    UnderlyingDataManager.InsertUnderlying(underlying, insertHelperValueIndex);
                                }
                            }

                            // The version is saved only inside the successful path, so after a
                            // failed import the old version stays stored and a later response with
                            // a newer version takes the full path again.
                            UnderlyingDataManager.SetTransactionSuccessful();
                            UnderlyingDataManager.CloseInsertHelper();
                            DictionaryStorageHelper.SetUnderlyingsVersion(_activity, version);
                            Logger.Log(this, "Insert underlying successed after " + (System.currentTimeMillis() - startedtime) + " ms");
                            successed = true;
                        } catch (Exception e) {
                            Logger.Log(this, "Insert underlying failed " + e.getMessage());
                        } finally {
                            UnderlyingDataManager.EndTransaction();

                            // Update data update time
                            if (successed && !_hasIds) {
                                // Set so that other code can notice that fresh underlying data
                                // arrived.
                                UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled = true;
                                DictionaryStorageHelper.SetLastDataUpdateTime(_activity, DateHelper.GetCurrentTime("UTC"), 0);
                            }
                        }
                    }
                }
            } else {
                Logger.Log(this, "start update underlying");

                ArrayList<JSONObject> jsonUnderlyings = JSONImporterHelper.GetArrayListOfJSONObject(json, "u");

                synchronized (DatabaseOpenHelper.LockObject) {
                    UnderlyingDataManager.BeginTransaction(_activity);
                    try {
                        for (JSONObject jsonUnderlying : jsonUnderlyings) {
                            // Only the id and both prices are set, so UpdateUnderlying receives
                            // just the values that change between versions.
                            Underlying underlying = new Underlying();
                            underlying.SetID(jsonUnderlying.optInt("i"));
                            underlying.SetPrice(JSONImporterHelper.GetBigDeicmal(jsonUnderlying, "upp"));
                            underlying.SetPriceDayClosed(JSONImporterHelper.GetBigDeicmal(jsonUnderlying, "updc"));
                            UnderlyingDataManager.UpdateUnderlying(underlying);
                        }

                        UnderlyingDataManager.SetTransactionSuccessful();
                        Logger.Log(this, "Update underlying successed after " + (System.currentTimeMillis() - startedtime) + " ms");
                        successed = true;
                    } catch (Exception e) {
                        Logger.Log(this, "Update underlying failed " + e.getMessage());
                    } finally {
                        UnderlyingDataManager.EndTransaction();

                        // Update data update time
                        if (successed && !_hasIds) {
                            UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled = true;
                            DictionaryStorageHelper.SetLastDataUpdateTime(_activity, DateHelper.GetCurrentTime("UTC"), 0);
                        }
                    }
                }
            }

            // These settings are written whenever the JSON is not null, whatever the outcome of
            // the database step.
            DictionaryStorageHelper.SetPdiStartTime(_activity, json.optString("pdie"));
            DictionaryStorageHelper.SetPdiEndTime(_activity, json.optString("pdis"));

            JSONArray holidays = json.optJSONArray("hol");
            if (holidays != null) {
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < holidays.length(); index++) {
                    // Entries are joined with "#", e.g. ["a","b"] becomes "a#b"; an empty array
                    // stores "".
                    builder.append(index == 0 ? "" : "#");
                    builder.append(holidays.optString(index));
                }

                // Store the holidays
                DictionaryStorageHelper.SetHolidays(_activity, builder.toString());
            }

            JSONArray noOhlcArray = json.optJSONArray("noi");
            if (noOhlcArray != null) {
                // Every entry ends up between commas, e.g. [5,9] becomes ",5,9,"; an empty array
                // stores ",".
                StringBuilder builder = new StringBuilder(",");
                for (int i = 0; i < noOhlcArray.length(); i++) {
                    builder.append(noOhlcArray.optString(i));
                    builder.append(",");
                }

                DictionaryStorageHelper.SetNoOhlcInstruments(_activity, builder.toString());
            }
        }
        // The result carries no data; all output goes to the database and storage.
        return "";
    }

    // region Private Method

    private void UpdateWatchlistList(JSONObject jsonRealTab, String tabName) {
        // Fills the overview list only when the user has not chosen an own watchlist (null counts
        // as not chosen) and no overview is stored yet. It reads the "list" of the tab's first
        // object and joins the ints with commas, e.g. [3,8,12] becomes "3,8,12".
        Boolean useOwnWatchlist = DictionaryStorageHelper.GetUseOwnWatchlist(_activity);

        if ((useOwnWatchlist == null || !useOwnWatchlist) && StringHelper.StringIsNullOrEmpty(DictionaryStorageHelper.GetRealtimeUnderlyingOverview(_activity))) {
            JSONArray jtabUnderlyings = jsonRealTab.optJSONArray(tabName);
            if (jtabUnderlyings != null) {
                JSONObject overviewObject = jtabUnderlyings.optJSONObject(0);
                if (overviewObject != null) {
                    JSONArray jlist = overviewObject.optJSONArray("list");
                    if (jlist != null && jlist.length() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (int j = 0; j < jlist.length(); j++) {
                            if (j == 0) {
                                builder.append(jlist.optInt(j));
                            } else {
                                builder.append("," + jlist.optInt(j));
                            }
                        }

                        DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(_activity, builder.toString());
                    }
                }
            }
        }
    }

    // endregion
}
