/*
 * Turns a JSON array of settings texts into a list of SettingsText, each built from an object's
 * id, h and d fields; GetUrl gives the fixed address.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SettingsText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsTextImporter extends JsonArrayImporter<List<SettingsText>, String>
{
    public String GetUrl(String s)
    {
        return "https://www.mobile-api.example/DE/Handler/SettingsText.ashx";
    }

    @Override
    protected List<SettingsText> ImportFromJson(JSONArray json, String s)
    {
        // Never null from here; a missing or empty array yields an empty list.
        List<SettingsText> result = new ArrayList<SettingsText>();

        if(json != null)
        {
            for(int i = 0; i < json.length(); i++)
            {
                JSONObject settingTextObject = json.optJSONObject(i);
                // Only objects with an id are kept, so [{"id":"a","h":"x","d":"y"}, 5, {"h":"z"}]
                // yields one entry; a missing h or d becomes an empty string.
                if (settingTextObject != null && settingTextObject.has("id"))
                {

                    SettingsText settingsText = new SettingsText(
                            settingTextObject.optString("id"),
                            settingTextObject.optString("h"),
                            settingTextObject.optString("d"));
                    result.add(settingsText);
                }
            }
        }
        return result;
    }
}
