/*
 * Fetches the min and max values for one underlying id and turns them into an UnderlyingFilter.
 * GetUrl appends the id to the fixed handler address. ImportFromJson reads the first element of
 * the response's u array and accepts it only when its id matches the one requested.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.JSONImporterHelper;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnderlyingFilterImporter extends JsonImporter<UnderlyingFilter, Long>
{

    private static final String _URL = "https://www.mobile-api.example/DE/Handler/UnderlyingProvider.ashx?getMinMaxValues=true";


    public UnderlyingFilterImporter()
    {

    }


    @Override
    public String GetUrl(Long underlyingId)
    {

        // For id 42 this gives the fixed address followed by &id=42.
        return _URL + "&id=" + underlyingId;
    }


    @Override
    protected UnderlyingFilter ImportFromJson(JSONObject json, Long underlyingId)
    {
        UnderlyingFilter resultFilter = null;
        if(json != null)
        {
            JSONArray maxminJsonArray = json.optJSONArray("u");

            // Only the first element is read; any further elements are ignored.
            if(maxminJsonArray != null && maxminJsonArray.length() != 0)
            {
                JSONObject jsonObject = maxminJsonArray.optJSONObject(0);

                if(jsonObject != null)
                {
                    // optLong gives 0 when i is missing, so such an element matches only a request
                    // for id 0.
                    long underlyingIdFromJSon = jsonObject.optLong("i");

                    if(underlyingIdFromJSon == underlyingId)
                    {
                        resultFilter = new UnderlyingFilter();

                        // ml, maxs and mins fill maximum leverage, maximum strike and minimum
                        // strike; a null from the helper is stored as null.
                        BigDecimal maxStrike = JSONImporterHelper.GetBigDeicmal(jsonObject, "ml");

                        resultFilter.setMaxLeverage(maxStrike != null ? maxStrike.doubleValue() : null);

                        maxStrike = JSONImporterHelper.GetBigDeicmal(jsonObject, "maxs");

                        resultFilter.setMaxStrike(maxStrike != null ? maxStrike.doubleValue() : null);

                        BigDecimal minStrike = JSONImporterHelper.GetBigDeicmal(jsonObject, "mins");

                        resultFilter.setMinStrike(minStrike != null ? minStrike.doubleValue() : null);
                    }
                }
            }
        }

        // Null when json is null, u is absent or empty, its first element is not an object, or the
        // ids differ.
        return resultFilter;
    }

}
