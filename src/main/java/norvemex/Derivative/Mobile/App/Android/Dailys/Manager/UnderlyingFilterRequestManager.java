/*
 * Fetches the minimum and maximum filter values for a single underlying and turns them into an
 * UnderlyingFilter. GetUrl appends the requested id to a fixed handler URL. The background
 * callback hands the parsed JSON and the same id to ImportFromJson. ImportFromJson builds a filter
 * only when the first underlying in the response carries that id.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.JSONImporterHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.UnderlyingFilter;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnderlyingFilterRequestManager extends JsonBaseRequestManager<Long, UnderlyingFilter> {

    private static final String _URL = "https://www.quotes-backend.example/DE/Handler/UnderlyingProvider.ashx?getMinMaxValues=true";

    @Override
    public String GetUrl(Long underlyingId) {
        // The base URL already holds a query string, so the id is appended with "&", e.g. id 42
        // gives "...?getMinMaxValues=true&id=42".
        return _URL + "&id=" + underlyingId;
    }

    @Override
    protected IBackgroundFunction<Long, UnderlyingFilter, JSONObject> GetBackgroundFuction() {
        return new IBackgroundFunction<Long, UnderlyingFilter, JSONObject>() {
            @Override
            public UnderlyingFilter HandleResult(Tuple<Long, JSONObject> input) {
                // From the tuple, getS is the parsed JSON and getT is the id that was requested.
                return input == null ? null : ImportFromJson(input.getS(), input.getT());
            }
        };
    }

    /**
     * Gives null when the JSON is null, when the "u" array is missing or empty, or when the first
     * entry's "i" differs from the requested id; for example, requesting 42 and getting i=7 yields
     * null.
     */
    protected UnderlyingFilter ImportFromJson(JSONObject json, Long underlyingId) {
        UnderlyingFilter underlyingFilter = null;
        if (json != null) {
            JSONArray undeljsonArray = json.optJSONArray("u");

            if (undeljsonArray != null && undeljsonArray.length() != 0) {
                // Only the first array element is checked, because the request names a single id.
                JSONObject undelObject = undeljsonArray.optJSONObject(0);
                if (undelObject != null) {
                    long id = undelObject.optLong("i");
                    if (id == underlyingId) {
                        underlyingFilter = new UnderlyingFilter();
                        // "ml" fills max leverage, "maxs" max strike and "mins" min strike; any
                        // value that GetBigDeicmal returns as null stays null on the filter rather
                        // than becoming 0.
                        BigDecimal bigDec = JSONImporterHelper.GetBigDeicmal(undelObject, "ml");
                        underlyingFilter.setMaxLeverage(bigDec != null ? bigDec.doubleValue() : null);
                        bigDec = JSONImporterHelper.GetBigDeicmal(undelObject, "maxs");
                        underlyingFilter.setMaxStrike(bigDec != null ? bigDec.doubleValue() : null);
                        bigDec = JSONImporterHelper.GetBigDeicmal(undelObject, "mins");
                        underlyingFilter.setMinStrike(bigDec != null ? bigDec.doubleValue() : null);
                    }
                }
            }
        }

        return underlyingFilter;
    }
}
