/*
 * Looks up a single product by query text (searchType=4) and builds a Derivative from the reply's
 * "p1" entry with DerivativeImporter.ReadDerivate. It then fetches the matching Underlying from
 * local data through the held Activity. The product is returned only when it has an underlying id
 * and passes IsValid; otherwise a blank Derivative is returned.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Activity;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;

import org.json.JSONObject;

public class DirectProductImporter extends JsonImporter<Derivative, String> {

    private final Activity activity;

    public DirectProductImporter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String GetUrl(String input) {
        String url = "https://mobile.products.example/DE/Handler/";
        url += "MobileProductSearch.ashx";
        // The query text is appended unchanged after "query=".
        url += "?searchType=4&query=";
        url += input;
        Logger.Log(this, "GetUrl =" + url);
        return url;
    }

    @Override
    protected Derivative ImportFromJson(JSONObject object, String input) {
        Derivative derivative;
        int underlyingID;
        JSONObject derivativeObject;
        if (object.has("p1")) {
            derivativeObject = object.optJSONObject("p1");
            derivative = new Derivative();
            DerivativeImporter.ReadDerivate(derivativeObject, derivative);
            underlyingID = derivativeObject.optInt("fui", -1);
            // Without an "fui" id no underlying is looked up, and the method falls through to the
            // blank result.
            if (underlyingID != -1) {
                Logger.Log(this, "reading database for underlyingID" + underlyingID);
                Underlying underlying = UnderlyingDataManager.GetUnderlyingByID(activity, underlyingID);
                derivative.SetUnderlying(underlying);

                if (derivative.IsValid())
                    return derivative;
            }

        }

        // A blank Derivative rather than null; it is also returned when "p1" is absent.
        derivative = new Derivative();
        return derivative;
    }
}
