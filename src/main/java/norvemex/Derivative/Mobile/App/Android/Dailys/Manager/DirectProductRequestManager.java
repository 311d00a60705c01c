/*
 * Looks up a single product by query text (searchType=4) through the JsonBaseRequestManager
 * background function. ImportFromJson reads the reply's "p1" entry with
 * DerivativeRequestManager.ReadDerivate and attaches the Underlying found in local data for its
 * "fui" id. The context is held weakly, so the manager does not keep it alive. The product is
 * returned only when an underlying id exists and IsValid holds; otherwise a blank Derivative comes
 * back.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Context;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DirectProductRequestManager extends JsonBaseRequestManager<String,Derivative> {

    /**
     * Weak, so a pending request does not keep the context alive; it may be cleared by the time
     * the reply is parsed.
     */
    private WeakReference<Context> _context;

    public DirectProductRequestManager(Context context) {
        _context = new WeakReference<>(context);
    }

    @Override
    public String GetUrl(String input) {
        String url = "https://mobile.products.example/DE/Handler/";
        url += "MobileProductSearch.ashx";
        url += "?searchType=4&query=";
        url += input;
        Logger.Log(this, "GetUrl =" + url);
        return url;
    }

    @Override
    protected IBackgroundFunction<String, Derivative, JSONObject> GetBackgroundFuction() {
        return new IBackgroundFunction<String, Derivative, JSONObject>() {
            @Override
            public Derivative HandleResult(Tuple<String, JSONObject> input) {
                // getS carries the parsed reply; the String input is not used here.
                return ImportFromJson(input.getS());
            }
        };
    }

    protected Derivative ImportFromJson(JSONObject object) {
        Derivative derivative;
        int underlyingID;
        JSONObject derivativeObject;
        if (object.has("p1")) {
            derivativeObject = object.optJSONObject("p1");
            derivative = new Derivative();
            DerivativeRequestManager.ReadDerivate(derivativeObject, derivative);
            underlyingID = derivativeObject.optInt("fui", -1);
            if (underlyingID != -1) {
                // If the context is gone, the underlying is not set, yet IsValid is still checked,
                // so the result depends on what IsValid requires.
                if (_context.get() != null) {
                    Logger.Log(this, "reading database for underlyingID" + underlyingID);
                    Underlying underlying = UnderlyingDataManager.GetUnderlyingByID(_context.get(), underlyingID);
                    derivative.SetUnderlying(underlying);
                }
                if (derivative.IsValid())
                    return derivative;
            }

        }

        // A blank Derivative rather than null when "p1" or "fui" is missing or validation fails.
        derivative = new Derivative();
        return derivative;
    }
}
