/*
 * Turns the trading-partner JSON response into a list of TradingPartner objects, one per entry of
 * the "tp" array. The request base class is expected to call GetUrl to fetch the data and then
 * pass the parsed response to the HandleResult callback returned by GetBackgroundFuction. Each
 * partner gets its names and links from short keys and a 1-based position that reflects the order
 * of the response.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.JSONImporterHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import java.util.ArrayList;

import org.json.JSONObject;

public class TradingPartnerRequestManager extends JsonBaseRequestManager<Void, ArrayList<TradingPartner>> {

    private static final String _URL = "https://www.quotes-backend.example/DE/Handler/TradingPartner.ashx";

    @Override
    public String GetUrl(Void input) {
        return _URL;
    }

    @Override
    protected IBackgroundFunction<Void, ArrayList<TradingPartner>, JSONObject> GetBackgroundFuction() {
        return new IBackgroundFunction<Void, ArrayList<TradingPartner>, JSONObject>() {
            @Override
            public ArrayList<TradingPartner> HandleResult(Tuple<Void, JSONObject> input) {

                // A missing response body gives null rather than an empty list, so callers can
                // tell a failed request from a response with no partners.
                if (input.getS() == null)
                    return null;

                final ArrayList<JSONObject> list = JSONImporterHelper.GetArrayListOfJSONObject(input.getS(), "tp");
                // Counts the entries already read, so the first partner gets 1, the second 2, and
                // so on.
                int count = 0;
                ArrayList<TradingPartner> partners = new ArrayList<TradingPartner>();

                for (JSONObject object : list) {
                    count++;
                    TradingPartner partner = new TradingPartner();
                    // optString returns an empty string for a missing key, so absent fields become
                    // "" rather than null.
                    partner.SetName(object.optString("n"));
                    partner.SetExternalLinkBuy(object.optString("lb"));
                    partner.SetExternalLinkSell(object.optString("ls"));
                    partner.SetImageLink(object.optString("i"));

                    // The app links are nested objects and are stored as their JSON text; when a
                    // key is missing, that setter is not called.
                    JSONObject appObject = object.optJSONObject("alb");
                    if (appObject != null) {
                        partner.SetAppLinkBuy(appObject.toString());
                    }

                    appObject = object.optJSONObject("als");
                    if (appObject != null) {
                        partner.SetAppLinkSell(appObject.toString());
                    }

                    partner.SetAppStoreLink(object.optString("alstore"));

                    partner.SetActive(true);
                    // The current and original sort order start equal, e.g. the third entry gets 3
                    // for both.
                    partner.SetSortingOrder(count);
                    partner.SetOriginalSortingOrder(count);

                    partners.add(partner);
                }

                return partners;
            }
        };
    }
}
