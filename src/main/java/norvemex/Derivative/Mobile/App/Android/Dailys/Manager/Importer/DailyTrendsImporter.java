/*
 * Turns a JSON array of single-field objects into one DailyTrendsData, where each element supplies
 * at most one property. The inherited Import reads and parses the array and hands it to
 * ImportFromJson. ImportFromJson walks the elements in order and calls the setter that matches
 * each element's first key. The partner element is mapped from a nested object into a
 * DailyTrendsPartner, and GetUrl gives the fixed feed address.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyTrendsData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyTrendsPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converter from JSON array into DailyTrendsData contract
 */
public class DailyTrendsImporter extends JsonArrayImporter<DailyTrendsData, String> {

    @Override
    protected DailyTrendsData ImportFromJson(JSONArray entries, String s) {
        // Stays null only when no array is given; an empty array still yields an object with
        // nothing set.
        DailyTrendsData value = null;
        if (entries != null) {
            value = new DailyTrendsData();
            
            for (int i = 0; i < entries.length(); i++) {

                // Elements that are not objects, such as a bare string or number, give null here
                // and are skipped.
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null) {
                    // Each entry carries a single field; only its first key is evaluated
                    Iterator<String> keys = entry.keys();
                    if (keys.hasNext()) {

                        String key = keys.next().toString();

                        // Keys match case-insensitively and unknown keys are ignored; if two
                        // elements carry the same key, its setter is called twice, with the later
                        // element applied last.
                        if (key.equalsIgnoreCase("published")) {
                            String string = entry.optString(key);
                            // The text is parsed with the pattern yyyy-MM-dd HH:mm:ss, so date and
                            // time are separated by a space.
                            value.SetPublished(DateHelper.ToDateFromStringWithFormat(string, "yyyy-MM-dd HH:mm:ss"));
                        } else if (key.equalsIgnoreCase("headline")) {
                            value.SetHeadline(entry.optString(key));
                        } else if (key.equalsIgnoreCase("teaser")) {
                            value.Teaser(entry.optString(key));
                        } else if (key.equalsIgnoreCase("partner")) {

                            // A partner is set even when the nested object is missing, and then
                            // none of its four fields is filled.
                            DailyTrendsPartner partner = new DailyTrendsPartner();
                            JSONObject subElement = entry.optJSONObject("partner");

                            if (subElement != null) {
                                partner.SetSalutation(subElement.optString("anrede"));
                                partner.SetFirstName(subElement.optString("vorname"));
                                partner.SetLastName(subElement.optString("name"));
                                partner.SetTitle(subElement.optString("titel"));
                            }
                            value.SetPartner(partner);

                        } else if (key.equalsIgnoreCase("dauer")) {
                            value.SetDuration(entry.optString(key));
                        } else if (key.equalsIgnoreCase("portrait")) {
                            value.SetPortrait(entry.optString(key));
                        } else if (key.equalsIgnoreCase("mp3")) {
                            value.SetMp3(entry.optString(key));
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * The argument is not used; every call returns the same feed address.
     */
    public String GetUrl(String xmlPath) {
        return "http://trends-feed.example/appfeed.php";
    }
}
