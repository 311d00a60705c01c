/*
 * Builds the search URL for one underlying id and turns the JSON response into a Snapshot holding
 * open, close, low and high as strings, plus a news flag and a message; missing keys become empty
 * strings through optString.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Snapshot;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import org.json.JSONObject;

public class UnderlyingSnapshotRequestManager extends JsonBaseRequestManager<Long, Snapshot>{
	@Override
	public String GetUrl(Long id) {
		String currentUrl = "https://www.product-data.example/DE/Handler/";
		
		currentUrl += "MobileUnderlyingSearch.ashx?searchtype=1&id=";
		// The Long is appended by string concatenation, so a null id yields "id=null".
		currentUrl += id;
		
		Logger.Log(this, "GetUrl = " + currentUrl);
		
		return currentUrl;
	}

	@Override
	protected IBackgroundFunction<Long, Snapshot, JSONObject> GetBackgroundFuction() {
		return new IBackgroundFunction<Long, Snapshot, JSONObject>() {
			@Override
			public Snapshot HandleResult(
					Tuple<Long, JSONObject> input) {
				return ImportFromJson(input.getS());
			}
		};
	}
	
	protected Snapshot ImportFromJson(JSONObject json) {
		Snapshot snapshot = new Snapshot();
		
		snapshot.Open = json.optString("open");
		snapshot.Close = json.optString("close");
		snapshot.Low = json.optString("low");
		snapshot.High = json.optString("high");
		// Only the exact, case-sensitive string "True" sets the flag; "true" or a missing key
		// gives false.
		snapshot.setHasNews("True".equals(json.optString("hn")));
		snapshot.SetMessage(json.optString("msg"));
		
		return snapshot;
	}
}
