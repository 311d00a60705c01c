/*
 * Loads the settings text entries from a fixed endpoint as a JSON array and turns them into a list
 * of SettingsText. The background function passes the array (getS) and the request parameter
 * (getT) to ImportFromJson. The parameter is not used when building the entries.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SettingsText;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SettingsText Request Manager class
 * 
 *
 */
public class SettingsTextRequestManager extends
		JsonArrayBaseRequestManager<String, List<SettingsText>> {

	@Override
	public String GetUrl(String parameters) {
		return "https://www.mobile-data.example/DE/Handler/SettingsText.ashx";
	}

    @Override
    protected IBackgroundFunction<String, List<SettingsText>, JSONArray> GetBackgroundFuction()
    {
        return new IBackgroundFunction<String, List<SettingsText>, JSONArray>()
        {
            @Override
            public List<SettingsText> HandleResult(Tuple<String, JSONArray> requestResult)
            {
                // A null tuple returns null, whereas a null array inside a tuple returns an empty
                // list.
                if (requestResult == null)
                {
                    return null;
                }

                return ImportFromJson(requestResult.getS(), requestResult.getT());
            }
        };
    }
	
    
	protected List<SettingsText> ImportFromJson(JSONArray jsonArray, String parameter) {
		
		List<SettingsText> settingsTextList = new ArrayList<SettingsText>();
		
		if(jsonArray != null) {
			JSONObject jsonObject;
			
			for(int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				
				// Entries that are not objects, or that lack "id", are skipped. Missing "h" or "d"
				// become empty strings through optString. Kept entries stay in array order.
				if(jsonObject != null && jsonObject.has("id")) {
					settingsTextList.add(new SettingsText(jsonObject.optString("id"), jsonObject.optString("h"), jsonObject.optString("d")));
				}
			}
		}
		
		return settingsTextList;
	}
}
