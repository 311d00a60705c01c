/*
 * Builds the search URL for an underlying and reads the response object into a Snapshot. The
 * Snapshot holds the open, close, low and high prices, a news flag and a message.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Snapshot;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;

import org.json.JSONObject;

public class UnderlyingSnapshotImporter extends JsonImporter<Snapshot, Underlying> {

    @Override
    protected Snapshot ImportFromJson(JSONObject json, Underlying dummy)
    {
        Snapshot result = new Snapshot();

        Snapshot snapShot = new Snapshot();

        // Prices are kept as text; a missing field becomes an empty string.
        snapShot.Open = json.optString("open");
        snapShot.Close =   json.optString("close");
        snapShot.Low =  json.optString("low");
        snapShot.High =  json.optString("high");
        // Only the exact string True sets the flag; "true" or a JSON boolean true leaves it false.
        snapShot.setHasNews("True".equals(json.optString("hn")));
        snapShot.SetMessage(json.optString("msg"));

        return snapShot;
    }

    @Override
    public String GetUrl(Underlying input) {
        String url = "https://www.mobile-api.example/DE/Handler/";
        url += "MobileUnderlyingSearch.ashx?searchtype=1&id=";
        // For an underlying with id 7, the URL ends in searchtype=1&id=7.
        url +=input.GetID();

        Logger.Log(this, "GetUrl = " + url);
        return url;
    }
}
