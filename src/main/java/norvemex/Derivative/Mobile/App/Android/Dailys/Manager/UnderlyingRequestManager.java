/*
 * Downloads the underlying master list as JSON from a fixed handler URL and loads it into the
 * local underlying store. The constructor builds the query suffix from the stored underlyings
 * version and optional ids, and GetUrl appends it to the base URL. The background handler compares
 * the response version "v" with the version read at construction time. If they differ, or the
 * version is ignored, it rebuilds every underlying row; otherwise it updates prices only. Both
 * paths hold DatabaseOpenHelper.LockObject around one transaction and then save holidays, the PDI
 * times and the no-OHLC list through UpdateOtherInfo.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Common.DateHelper;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Context;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingDisplayType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DatabaseOpenHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.JSONImporterHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.UnderlyingFilter;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Void type arguments mean GetUrl receives no input and the background handler returns no
 * result; all output goes to the database and DictionaryStorageHelper.
 */
public class UnderlyingRequestManager extends JsonBaseRequestManager<Void, Void> {
    private static final String _URL = "https://www.product-data.example/DE/Handler/UnderlyingProvider.ashx?getMinMaxValues=true";

    /**
     * Held weakly so a pending request does not keep the Context alive; once it is collected, both
     * import methods return false without writing anything.
     */
    private WeakReference<Context> _contextReference;

    /**
     * When true, the constructor leaves out the UnderlyingVersion parameter and HandleResult
     * always takes the full rebuild path.
     */
    private boolean _ignoreVersion;
    /**
     * Read once in the constructor, so a version saved by another import after construction is not
     * seen by this request's comparison.
     */
    private String _currentVersion;
    /**
     * True when specific ids were requested; a successful import of such a partial list does not
     * raise IsNewUnderlyingUpdateUnhandled or touch the last data update time.
     */
    private boolean _hasIds;
    private String _parameters;

    /**
     * Example: stored version "12", ids "5,7" and ignoreVersion false give the suffix
     * "&UnderlyingVersion=12&id=5,7"; with ignoreVersion true it is "&id=5,7". The ids are
     * appended as given, without URL encoding.
     */
    public UnderlyingRequestManager(Context context, String ids,
                                    boolean ignoreVersion) {
        this._contextReference = new WeakReference<Context>(context);
        this._currentVersion = DictionaryStorageHelper
                .GetUnderlyingsVersion(context);
        String parameter = "";
        if (this._currentVersion != null && !ignoreVersion) {
            parameter += "&UnderlyingVersion=" + this._currentVersion;
        }
        if (!StringHelper.StringIsNullOrEmpty(ids)) {
            this._hasIds = true;
            parameter += "&id=" + ids;
        }
        this._ignoreVersion = ignoreVersion;
        this.SetParameters(parameter);
    }

    /**
     * Replaces the whole suffix, including what the constructor built, so any caller must supply
     * the version and id parameters itself if they are still wanted.
     */
    public void SetParameters(String parameter) {
        this._parameters = parameter;
    }

    @Override
    public String GetUrl(Void input) {
        // The base URL already has a query string, so every suffix must start with "&"; without a
        // suffix the base URL is returned unchanged.
        if (this._parameters != null && this._parameters != "") {
            return _URL + this._parameters;
        } else {
            return _URL;
        }
    }

    @Override
    protected IBackgroundFunction<Void, Void, JSONObject> GetBackgroundFuction() {
        return new IBackgroundFunction<Void, Void, JSONObject>() {
            @Override
            public Void HandleResult(Tuple<Void, JSONObject> input) {
                if (input.getS() != null) {
                    // Example: stored "12" and response "13" rebuild all rows; response "12", or a
                    // missing or empty "v", updates prices only unless _ignoreVersion is set.
                    String newVersion = input.getS().optString("v");

                    // A new or forced version replaces all underlyings, otherwise only prices are updated
                    if (_ignoreVersion
                            || (!StringHelper.StringIsNullOrEmpty(newVersion) && !newVersion
                            .equals(_currentVersion))) {
                        DoUnderlyingInsert(input.getS());
                    } else {
                        DoUnderlyingUpdate(input.getS());
                    }
                }
                return null;
            }
        };
    }

    /**
     * Returns true only when the whole delete-and-reinsert transaction completed. Realtime tab
     * lists are saved before the lock is taken, so they are stored even if the underlying list is
     * missing or the database work fails.
     */
    private boolean DoUnderlyingInsert(JSONObject jsonObject) {
        Logger.Log(this, "start insert underlying");
        boolean result = false;
        Context context = this._contextReference.get();

        if (context == null) {
            return false;
        }
        long startTime = System.currentTimeMillis();

        JSONObject tabInfos = jsonObject.optJSONObject("r");
        if (tabInfos != null) {
            JSONArray channelName = tabInfos.names();
            for (int i = 0; channelName != null && i < channelName.length(); i++) {
                String channel = channelName.optString(i);
                if (!StringHelper.StringIsNullOrEmpty(channel)) {
                    // Every key of "r" is stored under its lowercased name, except tab_overview,
                    // which is skipped in any letter case.
                    if (!channel.toLowerCase().equals("tab_overview")) {
                        DictionaryStorageHelper.SaveRealtimeTabJSONArray(context, tabInfos.optJSONArray(channel), channel.toLowerCase());
                    }
                }
            }
        }


        ArrayList<JSONObject> underlyings = JSONImporterHelper
                .GetArrayListOfJSONObject(jsonObject, "u");
        // A missing "u" list leaves the existing rows untouched and also skips UpdateOtherInfo.
        if (underlyings == null) {
            return false;
        }

        // The delete and all inserts share one transaction; an exception skips
        // SetTransactionSuccessful, so EndTransaction in the finally block closes a transaction
        // that was never marked successful.
        synchronized (DatabaseOpenHelper.LockObject) {
            UnderlyingDataManager.BeginTransaction(context);
            try {
                UnderlyingDataManager.DeletetAllUnderlyings();

                // The column map from PrepareInsertHelper is passed to every InsertUnderlying call
                // and belongs to the helper that CloseInsertHelper releases after the loop.
                HashMap<String, Integer> colMap = UnderlyingDataManager
                        .PrepareInsertHelper();

                for (JSONObject underlyingJson : underlyings) {
                    // Entries without a name are skipped entirely, so they never reach the rebuilt
                    // table.
                    if (StringHelper.StringIsNullOrEmpty(underlyingJson
                            .optString("n"))) {
                        continue;
                    }

                    Underlying underlying = new Underlying();

                    underlying.SetID(underlyingJson.optInt("i"));
                    underlying.SetFullName(underlyingJson.optString("n"));
                    underlying.SetRealtimeAdatper(underlyingJson.optString("da"));
                    underlying.SetRealtimeIdentifier(underlyingJson.optString("pr"));
                    underlying.SetRealtimeSchema(underlyingJson.optString("f"));

                    underlying.SetPrice(JSONImporterHelper.GetBigDeicmal(
                            underlyingJson, "upp"));
                    underlying.SetPriceDayClosed(JSONImporterHelper
                            .GetBigDeicmal(underlyingJson, "updc"));

                    // A missing "dt" passes -1 to ParseInt.
                    underlying.SetDisplayType(UnderlyingDisplayType
                            .ParseInt(underlyingJson.optInt("dt", -1)));
                    underlying.SetImage(underlyingJson.optString("img"));

                    // optDouble yields NaN when "srt" is absent or not numeric, so the ranking is
                    // set only for a real number.
                    double ranking = underlyingJson.optDouble("srt");
                    if (!Double.isNaN(ranking)) {
                        underlying.SetRanking(ranking);
                    }

                    underlying.SetRic(underlyingJson.optString("r"));
                    underlying.SetValor(underlyingJson.optString("v"));
                    underlying.SetOlsenIdentifier(underlyingJson.optString("oi"));

                    underlying.SetCurrency(underlyingJson.optString("c"));

                    BigDecimal maxLeverage = JSONImporterHelper
                            .GetBigDeicmal(underlyingJson, "ml");
                    BigDecimal maxStrike = JSONImporterHelper.GetBigDeicmal(
                            underlyingJson, "maxs");
                    BigDecimal minStrike = JSONImporterHelper.GetBigDeicmal(
                            underlyingJson, "mins");
                    // A filter is attached only when at least one of "ml", "maxs" or "mins" is
                    // present; the absent bounds stay null inside it.
                    if (maxLeverage != null || maxStrike != null
                            || minStrike != null) {
                        UnderlyingFilter underlyingFilter = new UnderlyingFilter();
                        underlyingFilter
                                .setMaxLeverage(maxLeverage != null ? maxLeverage
                                        .doubleValue() : null);
                        underlyingFilter
                                .setMaxStrike(maxStrike != null ? maxStrike
                                        .doubleValue() : null);
                        underlyingFilter
                                .setMinStrike(minStrike != null ? minStrike
                                        .doubleValue() : null);
                        underlying.setFilter(underlyingFilter);
                    }

                    // "dp" defaults to 2, giving "#,##0.00"; a value of 4 gives "#,##0.0000".
                    int decimalCounter = underlyingJson.optInt("dp", 2);
                    String preFormat = "#,##0.";
                    for (int i = 0; i < decimalCounter; i++) {
                        preFormat += "0";
                    }
                    underlying.SetFormat(preFormat);

                    // Builds the search text: a leading space, the lowercased name, then one copy
                    // for each separator with that character replaced by a space. Example: name
                    // "EUR/USD" and keywords "Euro" give " eur/usd eur usd euro". Each separator
                    // is replaced in its own copy, so "a/b-c" adds "a b-c" and "a/b c" rather than
                    // one copy with both replaced.
                    StringBuilder sb = new StringBuilder(" ");

                    String fullName = underlying.GetFullNameOriginal()
                            .toLowerCase();
                    sb.append(fullName);

                    if (fullName.contains("/")) {
                        sb.append(" ").append(fullName.replace('/', ' '));
                    }
                    if (fullName.contains("-")) {
                        sb.append(" ").append(fullName.replace('-', ' '));
                    }
                    if (fullName.contains("+")) {
                        sb.append(" ").append(fullName.replace('+', ' '));
                    }
                    if (fullName.contains("&")) {
                        sb.append(" ").append(fullName.replace('&', ' '));
                    }

                    String keyWords = underlyingJson.optString("kw");
                    if (!StringHelper.StringIsNullOrEmpty(keyWords)) {
                        sb.append(" ").append(keyWords.toLowerCase());
                    }
                    underlying.SetKeyWords(sb.toString());

                    UnderlyingDataManager.InsertUnderlying(underlying, colMap);
                }

                UnderlyingDataManager.SetTransactionSuccessful();
                UnderlyingDataManager.CloseInsertHelper();

                // The new version is saved only after the transaction body succeeded, so a failed
                // rebuild leaves the old version and the next request will ask again.
                DictionaryStorageHelper.SetUnderlyingsVersion(context,
                        jsonObject.optString("v"));

                Logger.Log(this, "Insert underlying successed after " + (System.currentTimeMillis() - startTime) + " ms");


                result = true;
            } catch (Exception e) {
                Logger.Log(this,
                        "Insert underlying failed " + e.getMessage());

                result = false;
            } finally {
                // The transaction is always ended here; the new-update flag and the last update
                // time are set only after a successful full load without ids.
                UnderlyingDataManager.EndTransaction();
                if (result && !this._hasIds) {
                    UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled = true;
                    DictionaryStorageHelper.SetLastDataUpdateTime(context,
                            DateHelper.GetCurrentTime("UTC"), 0);
                }
            }
        }

        // Runs after the lock is released and whether or not the rebuild succeeded.
        UpdateOtherInfo(context, jsonObject);

        return result;
    }

    /**
     * Price-only path: no rows are deleted and the stored version is not changed. Each "u" entry
     * becomes an Underlying holding only its id and two prices, which UpdateUnderlying applies to
     * the existing row.
     */
    private boolean DoUnderlyingUpdate(JSONObject jsonObject) {
        boolean result = false;
        Logger.Log(this, "start update underlying");

        Context context = this._contextReference.get();
        if (context == null) {
            return false;
        }

        long startTime = System.currentTimeMillis();

        ArrayList<JSONObject> underlyings = JSONImporterHelper
                .GetArrayListOfJSONObject(jsonObject, "u");

        synchronized (DatabaseOpenHelper.LockObject) {
            UnderlyingDataManager.BeginTransaction(context);

            try {
                for (JSONObject underlyingJson : underlyings) {
                    Underlying underlying = new Underlying();
                    underlying.SetID(underlyingJson.optInt("i"));

                    underlying.SetPrice(JSONImporterHelper.GetBigDeicmal(
                            underlyingJson, "upp"));

                    underlying.SetPriceDayClosed(JSONImporterHelper
                            .GetBigDeicmal(underlyingJson, "updc"));

                    UnderlyingDataManager.UpdateUnderlying(underlying);
                }

                UnderlyingDataManager.SetTransactionSuccessful();
                Logger.Log(this, "Update underlying successed after " + (System.currentTimeMillis() - startTime) + " ms");

                result = true;
            } catch (Exception e) {
                Logger.Log(this, "Update underlying failed " + e.getMessage());
                result = false;
            } finally {
                UnderlyingDataManager.EndTransaction();
                // Same rule as the full rebuild: only successful loads without ids raise the flag
                // and record the update time.
                if (result && !this._hasIds) {
                    UnderlyingDataManager.IsNewUnderlyingUpdateUnhandled = true;
                    DictionaryStorageHelper.SetLastDataUpdateTime(context,
                            DateHelper.GetCurrentTime("UTC"), 0);
                }
            }
        }

        UpdateOtherInfo(context, jsonObject);

        return result;
    }

    /**
     * optString yields an empty string for a missing key, so both PDI times are overwritten even
     * when the response omits them; holidays and the no-OHLC list keep their stored values when
     * their arrays are absent.
     */
    private void UpdateOtherInfo(Context context, JSONObject jsonObject) {
        DictionaryStorageHelper.SetPdiStartTime(context,
                jsonObject.optString("pdie"));
        DictionaryStorageHelper.SetPdiEndTime(context,
                jsonObject.optString("pdis"));

        JSONArray holidays = jsonObject.optJSONArray("hol");
        if (holidays != null) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < holidays.length(); i++) {
                // Joins the entries with "#": ["a","b","c"] becomes "a#b#c".
                sb.append(i == 0 ? "" : "#").append(holidays.optString(i));
            }

            DictionaryStorageHelper.SetHolidays(context, sb.toString());
        }

        JSONArray noOhlcArray = jsonObject.optJSONArray("noi");
        if (noOhlcArray != null) {
            // Starts and ends every entry with a comma: ["X","Y"] becomes ",X,Y,", and an empty
            // array becomes ",".
            StringBuilder sb = new StringBuilder(",");

            for (int i = 0; i < noOhlcArray.length(); i++) {
                sb.append(noOhlcArray.optString(i)).append(",");
            }

            DictionaryStorageHelper.SetNoOhlcInstruments(context, sb.toString());
        }
    }
}
